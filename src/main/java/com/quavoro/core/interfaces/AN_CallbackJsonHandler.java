package com.quavoro.core.interfaces;

/**
 * Receives every result as one JSON string. The caller hands it in: in Unity a C# proxy.
 */
public interface AN_CallbackJsonHandler {
    void OnResult(String json);
}
