package com.quavoro.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.quavoro.core.interfaces.AN_CallbackJsonHandler;
import com.quavoro.core.utility.AN_ProxyActivity;
import com.quavoro.core.utility.AN_UnityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Unity, run by the README's start command; the plain test command does not run it.
 * It plays the host: sets AN_UnityBridge.currentActivity, hands in a handler that prints each JSON
 * that comes back, and calls the job with inputs from the command line. Where Robolectric has no
 * device it plays the device too: it launches the activity that was started and answers the
 * gallery's or camera's intent with the given files. The tests use its device part.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    static final List<String> answers = new ArrayList<>();
    static final AN_CallbackJsonHandler handler = new AN_CallbackJsonHandler() {
        @Override
        public void OnResult(String json) {
            answers.add(json);
        }
    };

    @Test
    public void run() throws Exception {
        String storage = System.getProperty("storage", "target/device");
        startHost(storage);
        File[] files = files(System.getProperty("files", ""));
        File frame = System.getProperty("frame") == null ? null : new File(System.getProperty("frame"));
        switch (System.getProperty("job", "")) {
            case "save":
                byte[] picture = Files.readAllBytes(files[0].toPath());
                AN_Gallery.SaveImageToGallery(android.util.Base64.encodeToString(picture, android.util.Base64.DEFAULT),
                        System.getProperty("dir", "Example"), System.getProperty("name", "picture"),
                        Integer.parseInt(System.getProperty("format", "0")), handler);
                break;
            case "pick":
                AN_Gallery.PickImageFromGallery(Integer.parseInt(System.getProperty("maxSize", "1024")),
                        Integer.parseInt(System.getProperty("type", "291")),
                        Boolean.parseBoolean(System.getProperty("multi", "false")), handler);
                answer(frame, files);
                break;
            case "deleteTmp":
                AN_Gallery.DeleteChooserTmpDirectory();
                File tmp = new File(storage, "bichooser");
                System.out.println(tmp + (tmp.exists() ? " holds " + Arrays.toString(tmp.list()) : " is gone"));
                break;
            case "takePicture":
                installCamera();
                AN_MediaStore.TakePicture(handler);
                answer(frame, files);
                break;
            case "takePicture2":
                installCamera();
                AN_MediaStore.TakePicture2(handler);
                answer(frame, files);
                break;
            default:
                System.out.println("job: save, pick, deleteTmp, takePicture or takePicture2");
        }
        for (String json : answers) {
            System.out.println(json);
        }
    }

    static File[] files(String list) {
        ArrayList<File> files = new ArrayList<>();
        for (String name : list.split(",")) {
            if (!name.isEmpty()) {
                files.add(new File(name).getAbsoluteFile());
            }
        }
        return files.toArray(new File[0]);
    }

    /**
     * Keeps the device's external storage in the given folder and runs the activity Unity would.
     */
    static void startHost(String storage) {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage).toAbsolutePath());
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(storage).toAbsolutePath());
        AN_UnityBridge.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        answers.clear();
    }

    /**
     * The device: a camera app that resolves ACTION_IMAGE_CAPTURE.
     */
    static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(AN_UnityBridge.currentActivity.getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /**
     * The device: launches the proxy activity that was started and answers the intent it started
     * for a result, as the gallery (the files, several only when multi-select was asked) or the
     * camera (the first file written to the output, or as the "data" bitmap without one) would;
     * with no files the user cancels.
     * Each file also gets the frame picture as its video frame, which Robolectric cannot make.
     * Answers the proxy.
     */
    static Activity answer(File frame, File... files) throws Exception {
        Intent started = shadowOf(AN_UnityBridge.currentActivity).getNextStartedActivity();
        Activity proxy = Robolectric.buildActivity(AN_ProxyActivity.class, started).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(proxy).getNextStartedActivityForResult();
        if (request == null || request.requestCode < 0) {
            return proxy; // the proxy started nothing; the latest start is the host's own
        }
        if (files.length == 0) {
            shadowOf(proxy).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            return proxy;
        }
        Intent result = new Intent();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ClipData clip = null;
        if (output != null) {
            OutputStream out = proxy.getContentResolver().openOutputStream(output);
            out.write(Files.readAllBytes(files[0].toPath()));
            out.close();
            addFrame(proxy, output, frame);
        } else if (!Intent.ACTION_GET_CONTENT.equals(request.intent.getAction())) {
            result.putExtra("data", BitmapFactory.decodeFile(files[0].getPath()));
        } else {
            for (File file : files) {
                Uri uri = Uri.fromFile(file);
                addFrame(proxy, uri, frame);
                if (clip == null) {
                    result.setData(uri);
                    clip = ClipData.newRawUri(null, uri);
                } else {
                    clip.addItem(new ClipData.Item(uri));
                }
            }
            if (request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                result.setClipData(clip);
            }
        }
        shadowOf(proxy).receiveResult(request.intent, Activity.RESULT_OK, result);
        return proxy;
    }

    private static void addFrame(Activity activity, Uri uri, File frame) {
        if (frame != null) {
            ShadowMediaMetadataRetriever.addFrame(activity, uri, 0, BitmapFactory.decodeFile(frame.getPath()));
        }
    }
}
