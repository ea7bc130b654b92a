/*
 * Checks AN_MediaStore's two camera paths through UnityHostExample, with a camera app installed
 * that resolves ACTION_IMAGE_CAPTURE. TakePicture answers with a single media object. TakePicture2
 * answers with a pick result holding m_media, and leaves its file in the app's external Pictures
 * directory.
 */
package com.quavoro.gallery;

import static com.quavoro.gallery.AN_GalleryTest.json;
import static com.quavoro.gallery.AN_GalleryTest.picture;
import static com.quavoro.gallery.AN_GalleryTest.sizes;
import static com.quavoro.gallery.UnityHostExample.answer;
import static com.quavoro.gallery.UnityHostExample.handler;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.quavoro.core.utility.AN_UnityBridge;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AN_MediaStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startHost() {
        UnityHostExample.startHost(folder.getRoot().getPath());
        // Without this resolver entry the device would have no camera to answer the capture
        // intent.
        UnityHostExample.installCamera();
    }

    @Test
    public void takesASmallPictureAfterACancelledOne() throws Exception {
        AN_MediaStore.TakePicture(handler);
        // json(0) below is the picture, so the cancelled first take adds no answer.
        answer(null);
        AN_MediaStore.TakePicture(handler);
        // answer hands back the proxy, which must already be finishing once its result is
        // delivered.
        assertTrue(answer(null, picture(folder.getRoot(), "small.png", 40, 30)).isFinishing());

        // sizes reads an array of media, so the single media answer is wrapped in one.
        JsonArray media = new JsonArray();
        media.add(json(0));
        assertEquals(0, json(0).get("m_type").getAsInt());
        assertArrayEquals(new int[] {40, 30}, sizes(media));
    }

    @Test
    public void takesAFullSizePictureThroughTheFileProviderOrAnswers1WhenCancelled() throws Exception {
        AN_MediaStore.TakePicture2(handler);
        answer(null, picture(folder.getRoot(), "full.png", 1500, 1000));

        assertArrayEquals(new int[] {1500, 1000}, sizes(json(0).getAsJsonArray("m_media")));
        // Exactly one non-empty file must be in the app's external Pictures directory after the
        // full-size capture.
        File[] taken = AN_UnityBridge.currentActivity.getExternalFilesDir("Pictures").listFiles();
        assertEquals(1, taken.length);
        assertTrue(taken[0].length() > 0);

        // Unlike TakePicture, a cancelled TakePicture2 does answer, with code 1.
        AN_MediaStore.TakePicture2(handler);
        answer(null);
        assertEquals(1, json(1).get("m_errorCode").getAsInt());
    }
}
