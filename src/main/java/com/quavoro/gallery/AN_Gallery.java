/*
 * Saves a base64-encoded picture as a JPEG or PNG file under the public Pictures directory and
 * asks the media scanner to index it. It also runs an image-chooser library's pick and capture
 * flows through a proxy activity. Both paths report back only through AN_UnityBridge.sendCallback
 * with a result object. For picking, PickImageFromGallery sets the shared MAX_IMAGE_SIZE, creates
 * a proxy activity, builds a chooser from the request code, registers a result listener and then
 * starts the chooser. The activity result goes back to the chooser, whose listener funnels single
 * or multiple images and videos into list handlers that build one AN_GalleryPickResult with
 * downscaled, base64-encoded bitmaps.
 */
package com.quavoro.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.kbeanie.imagechooser.api.BChooser;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ChosenVideo;
import com.kbeanie.imagechooser.api.ChosenVideos;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.kbeanie.imagechooser.api.MediaChooserListener;
import com.kbeanie.imagechooser.api.MediaChooserManager;
import com.kbeanie.imagechooser.api.VideoChooserListener;
import com.kbeanie.imagechooser.api.VideoChooserManager;
import com.quavoro.core.interfaces.AN_ActivityCreateCallback;
import com.quavoro.core.interfaces.AN_ActivityResultCallback;
import com.quavoro.core.interfaces.AN_CallbackJsonHandler;
import com.quavoro.core.utility.AN_Base64;
import com.quavoro.core.utility.AN_BitmapFactory;
import com.quavoro.core.utility.AN_Logger;
import com.quavoro.core.utility.AN_ProxyActivity;
import com.quavoro.core.utility.AN_UnityBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class AN_Gallery {

    /**
     * Size limit passed to AN_BitmapFactory.DecodeFile for every picked image and video thumbnail.
     * It is static and read only when a result arrives, so each PickImageFromGallery call changes
     * it for any pick still waiting on an earlier call.
     */
    private static int MAX_IMAGE_SIZE = 1024;

    /**
     * Request codes that arrive as chooserType and are handed on to the chooser managers
     * unchanged; generateChooser picks the manager by these values.
     */
    private static final int PICK_PICTURE       = 291;
    private static final int CAPTURE_VIDEO      = 292;
    private static final int CAPTURE_PICTURE    = 294;
    private static final int PICK_VIDEO         = 295;
    private static final int PICK_PICTURE_OR_VIDEO         = 300;


    /**
     * Values for AN_Media.m_type.
     */
    public static final int IMAGE_TYPE = 0;
    public static final int VIDEO_TYPE = 1;

    /**
     * Sends the callback exactly once on every path. It sends code 100 when the folder cannot be
     * created, 101 when an existing file cannot be deleted, -1 for any thrown exception, and
     * otherwise a success result holding the absolute path. Format 0 gives JPEG and any other
     * value gives PNG; for example, "MyApp", "shot" and 0 write Pictures/MyApp/shot.jpg.
     */
    public static void SaveImageToGallery(String ImageBase64, String appDirectory, String imageName, int format, AN_CallbackJsonHandler callback) {
        AN_GallerySaveResult result;
        try {
            byte[] ImageData = AN_Base64.decode(ImageBase64);

            CompressFormat compressFormat;

            if(format == 0) {
                AN_Logger.Log("SaveImageToGallery: JPEG format");
                compressFormat =  CompressFormat.JPEG;
            } else {
                AN_Logger.Log("SaveImageToGallery: PNG format");
                compressFormat =  CompressFormat.PNG;
            }

            // If the bytes are not a decodable image, bmp is null. That is reported as -1 before a
            // file of the same name is replaced.
            Bitmap bmp = BitmapFactory.decodeByteArray(ImageData, 0, ImageData.length);
            if (bmp == null) {
                throw new IllegalArgumentException("ImageBase64 is not a picture");
            }

            // appDirectory is a child path of the public Pictures folder, so nested names such as
            // "A/B" are created by mkdirs below.
            final File imageRootDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appDirectory);
            AN_Logger.Log("imageRootDirectory.exists(): " +imageRootDirectory.exists());

            // check directory existence
            if (!imageRootDirectory.exists()) {
                AN_Logger.Log("appDirectory does not exists. let's create one");

                boolean dirsCreated = imageRootDirectory.mkdirs();

                if(!dirsCreated) {
                    result = new AN_GallerySaveResult(100, "Not able to create directory with path: " + imageRootDirectory.getPath());
                    AN_UnityBridge.sendCallback(callback, result, true);
                    return;
                }
            }

            // The extension comes only from the format, so a name already ending in ".png" gets a
            // second extension appended.
            String fileName = imageName + ((compressFormat == CompressFormat.JPEG)? ".jpg":".png");
            File file = new File(imageRootDirectory, fileName);

            // When the delete fails, code 101 is sent and no bytes are written, so the old file
            // stays as it was.
            if(file.exists()) {
                AN_Logger.Log("The file with the same name already exists. Let's remove it");
                boolean isDeleted = file.delete();

                if(!isDeleted) {
                    result = new AN_GallerySaveResult(101, "Unable to delete file: " + file.getAbsolutePath());
                    AN_UnityBridge.sendCallback(callback, result, true);
                    return;
                }
            }

            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 100 gives the best JPEG; PNG is lossless and ignores the quality value.
                bmp.compress(compressFormat, 100, out);
                out.flush();
            } catch (Exception ex) {
                // No empty or partly written file is left behind
                file.delete();
                throw ex;
            } finally {
                // The stream is closed on both success and failure. A rethrown write error reaches
                // the outer catch and is reported as -1.
                out.close();
            }

            // The scan starts only after the stream is closed, so the scanner sees the complete
            // file. The success callback below does not wait for the scan to finish.
            addImageToGallery(file, AN_UnityBridge.currentActivity);
            result =  new AN_GallerySaveResult(file.getAbsolutePath());
        } catch(Exception ex) {
            result =  new AN_GallerySaveResult(-1, ex.getMessage());
        }

        AN_UnityBridge.sendCallback(callback, result, true);
    }

    /**
     * Indexes one file so gallery apps can list it. A null MIME type array lets the scanner infer
     * the type from the extension. Completion is only logged, and callers are never told the
     * outcome.
     */
    public static void addImageToGallery(File file, Context context) {
        MediaScannerConnection.scanFile(context,
                new String[] { file.toString() },
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        AN_Logger.Log("Scanned " + path + ":");
                        AN_Logger.Log("-> uri=" + uri);
                    }
                });
    }

    /**
     * Errors raised by any chooser listener go to the caller as a pick result with code 1 and the
     * library's message. This keeps them apart from code 100, which PickImageFromGallery uses for
     * exceptions.
     */
    private static void BChooser_onError(String s, AN_CallbackJsonHandler callback) {
        AN_GalleryPickResult result = new AN_GalleryPickResult(1, s);
        AN_UnityBridge.sendCallback(callback, result, true);
    }

    /**
     * Wraps a single choice in a one-element list, so single and multiple selections share the
     * same handler and produce the same result shape.
     */
    private static void BChooser_onImageChosen(ChosenImage chosenImage, AN_CallbackJsonHandler callback) {
        ArrayList<ChosenImage> images = new ArrayList();
        images.add(chosenImage);
        BChooser_OnImagesPicked(images, callback);

    }
    private static void BChooser_onImagesChosen(ChosenImages chosenImages, AN_CallbackJsonHandler callback) {
        ArrayList<ChosenImage> images = new ArrayList();

        for (int i = 0; i < chosenImages.size(); i++) {
            ChosenImage image = chosenImages.getImage(i);
            images.add(image);
        }

        BChooser_OnImagesPicked(images, callback);
    }

    /**
     * For each image, m_path is the original file, while m_base64String is a bitmap decoded within
     * MAX_IMAGE_SIZE and then encoded. One callback carries the whole batch, and an empty list
     * still sends an empty result.
     */
    private static void BChooser_OnImagesPicked(ArrayList<ChosenImage> images, AN_CallbackJsonHandler callback) {

        AN_GalleryPickResult result = new AN_GalleryPickResult();
        for (final ChosenImage image : images) {
            AN_Media imageInfo = new AN_Media();
            imageInfo.m_type = IMAGE_TYPE;
            imageInfo.m_path = image.getFilePathOriginal();
            Bitmap bmp = AN_BitmapFactory.DecodeFile(image.getFilePathOriginal(), MAX_IMAGE_SIZE);
            imageInfo.m_base64String = AN_BitmapFactory.EncodeToBase64(bmp);
            result.AddImage(imageInfo);
        }
        AN_UnityBridge.sendCallback(callback, result, true);

    }

    /**
     * Same wrapping as for images, so one video and many videos reach BChooser_OnVideosPicked
     * alike.
     */
    private static void BChooser_onVideoChosen(ChosenVideo chosenVideo, AN_CallbackJsonHandler callback) {
        ArrayList<ChosenVideo> videos = new ArrayList();
        videos.add(chosenVideo);
        BChooser_OnVideosPicked(videos, callback);

    }
    private static void BChooser_onVideosChosen(ChosenVideos chosenVideos, AN_CallbackJsonHandler callback) {
        ArrayList<ChosenVideo> videos = new ArrayList();

        for (int i = 0; i < chosenVideos.size(); i++) {
            ChosenVideo video = chosenVideos.getImage(i);
            videos.add(video);
        }

        BChooser_OnVideosPicked(videos, callback);


    }

    /**
     * m_path points to the video file, but m_base64String holds the encoded thumbnail image, not
     * video data. The receiver tells these entries apart from images only by m_type VIDEO_TYPE.
     */
    private static void BChooser_OnVideosPicked(ArrayList<ChosenVideo> videos, AN_CallbackJsonHandler callback) {

        AN_GalleryPickResult result = new AN_GalleryPickResult();
        for (final ChosenVideo video : videos) {
            AN_Media videoInfo = new AN_Media();

            videoInfo.m_type = VIDEO_TYPE;
            videoInfo.m_path = video.getVideoFilePath();

            Bitmap bmp = AN_BitmapFactory.DecodeFile(video.getThumbnailPath(), MAX_IMAGE_SIZE);
            videoInfo.m_base64String = AN_BitmapFactory.EncodeToBase64(bmp);
            result.AddImage(videoInfo);
        }
        AN_UnityBridge.sendCallback(callback, result, true);
    }

    /**
     * The listener captures callback, so every outcome of this chooser reaches the same caller.
     * Returning the manager as BChooser lets generateChooser and PickImageFromGallery treat all
     * three manager kinds alike.
     */
    private static BChooser pickPicture(final AN_ProxyActivity activity, int chooserType, final AN_CallbackJsonHandler callback) {
        ImageChooserManager chooserManager = new ImageChooserManager(activity, chooserType);

        chooserManager.setImageChooserListener(new ImageChooserListener() {
            @Override
            public void onImageChosen(ChosenImage chosenImage) {
                BChooser_onImageChosen(chosenImage, callback);
            }

            @Override
            public void onImagesChosen(ChosenImages chosenImages) {
                BChooser_onImagesChosen(chosenImages, callback);
            }

            @Override
            public void onError(String s) {
                BChooser_onError(s, callback);

            }

            public void OnImagesPicked(ArrayList<ChosenImage> images) {
                BChooser_OnImagesPicked(images, callback);

            }
        });

        return chooserManager;
    }

    /**
     * Unlike the picture and mixed choosers, this listener only receives video events and errors.
     */
    private static BChooser pickVideos(AN_ProxyActivity activity, int chooserType, final AN_CallbackJsonHandler callback) {

        VideoChooserManager chooserManager = new VideoChooserManager(activity, chooserType);

        chooserManager.setVideoChooserListener(new VideoChooserListener() {
            @Override
            public void onVideoChosen(ChosenVideo chosenVideo) {
                BChooser_onVideoChosen(chosenVideo, callback);
            }

            @Override
            public void onVideosChosen(ChosenVideos chosenVideos) {
                BChooser_onVideosChosen(chosenVideos, callback);

            }

            @Override
            public void onError(String s) {
                BChooser_onError(s, callback);
            }
        });

        return chooserManager;
    }


    /**
     * Used for the mixed request, so one pick may end in either the image handler or the video
     * handler, each sending its own callback.
     */
    private static BChooser pickImageOrVideo(AN_ProxyActivity activity, int chooserType, final AN_CallbackJsonHandler callback) {

        MediaChooserManager chooserManager = new MediaChooserManager(activity, chooserType);

        chooserManager.setMediaChooserListener(new MediaChooserListener() {

            @Override
            public void onImageChosen(ChosenImage chosenImage) {
                BChooser_onImageChosen(chosenImage, callback);
            }

            @Override
            public void onImagesChosen(ChosenImages chosenImages) {
                BChooser_onImagesChosen(chosenImages, callback);
            }

            @Override
            public void onVideoChosen(ChosenVideo chosenVideo) {
                BChooser_onVideoChosen(chosenVideo, callback);
            }

            @Override
            public void onVideosChosen(ChosenVideos chosenVideos) {
                BChooser_onVideosChosen(chosenVideos, callback);
            }

            @Override
            public void onError(String s) {
                BChooser_onError(s, callback);

            }
        });

        return chooserManager;
    }



    /**
     * The picture codes fall through to one branch, and so do the video codes. Any other code
     * leaves chooser null, which makes PickImageFromGallery throw inside its try and report code
     * 100.
     */
    private static BChooser generateChooser(final AN_ProxyActivity activity, int chooserType, final AN_CallbackJsonHandler callback) {

        AN_Logger.Log("chooserType: " + chooserType);

        BChooser chooser = null;
        switch (chooserType) {
            case PICK_PICTURE:

            case CAPTURE_PICTURE:
                chooser = pickPicture(activity, chooserType, callback);
                break;

            case PICK_VIDEO:

            case CAPTURE_VIDEO:
                chooser = pickVideos(activity, chooserType, callback);
                break;
            case PICK_PICTURE_OR_VIDEO:
                chooser = pickImageOrVideo(activity, chooserType, callback);

                break;
        }

        return chooser;

    }

    /**
     * maxSize replaces the shared limit before the activity exists. EXTRA_ALLOW_MULTIPLE requires
     * API 18, which is why the method is marked with that target. Inside OnCreate, the result
     * listener is registered before choose(), so it is already in place when the chooser starts
     * its intent.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void PickImageFromGallery(int maxSize, final int chooserType, final boolean allowMultiSelect, final AN_CallbackJsonHandler callback) {
        MAX_IMAGE_SIZE = maxSize;

        AN_ProxyActivity.Create(new AN_ActivityCreateCallback<AN_ProxyActivity>() {
            @Override
            public void OnCreate(final AN_ProxyActivity activity) {
                try {
                    final BChooser chooser = generateChooser(activity, chooserType, callback);

                    if (allowMultiSelect)

                            {

                        AN_Logger.Log("Multiselect allowed!");

                        Bundle bundle = new Bundle();
                        // This only asks the picking app to allow multiple selection. A single
                        // choice still arrives through the onImageChosen or onVideoChosen path.
                        bundle.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);

                        chooser.setExtras(bundle);
                    }

                    activity.AddActivityResultListener(new AN_ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                            try {
                                // The proxy activity is finished before the result is handed to
                                // the chooser. Any exception from submit is reported to the caller
                                // as code 100.
                                activity.finish();
                                chooser.submit(requestCode, data);
                            }
                            catch(Exception e) {
                                AN_GalleryPickResult pickResult = new AN_GalleryPickResult(100, e.getMessage());
                                AN_UnityBridge.sendCallback(callback, pickResult, true);
                            }
                        }
                    });


                    chooser.choose();
                } catch(Exception e) {
                    // A failure while building or starting the chooser closes the proxy activity
                    // as well as reporting code 100 with the exception message.
                    activity.finish();
                    AN_GalleryPickResult pickResult = new AN_GalleryPickResult(100, e.getMessage());
                    AN_UnityBridge.sendCallback(callback, pickResult, true);
                }
            }
        });


    }

    /**
     * Removes the direct children of the "bichooser" folder in external storage and then the
     * folder itself. The return values of delete are not checked, so a subfolder that still holds
     * files stays in place, and so does the parent folder.
     */
    public static void DeleteChooserTmpDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/bichooser");

        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                AN_Logger.Log("chooser file deleted " + children[i]);
                new File(dir, children[i]).delete();
            }
        }

        dir.delete();
    }
}
