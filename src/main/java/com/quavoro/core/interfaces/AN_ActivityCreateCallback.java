package com.quavoro.core.interfaces;

/**
 * Called once the activity that was asked for has been created.
 */
public interface AN_ActivityCreateCallback<T> {
    void OnCreate(T activity);
}
