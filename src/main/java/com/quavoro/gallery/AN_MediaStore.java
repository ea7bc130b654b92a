package com.quavoro.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.quavoro.core.interfaces.AN_ActivityResultCallback;
import com.quavoro.core.interfaces.AN_CallbackJsonHandler;
import com.quavoro.core.utility.AN_BitmapFactory;
import com.quavoro.core.utility.AN_Logger;
import com.quavoro.core.utility.AN_ProxyActivity;
import com.quavoro.core.utility.AN_UnityBridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera capture through MediaStore.ACTION_IMAGE_CAPTURE, reported to Unity through
 * AN_UnityBridge.
 */
public class AN_MediaStore {

    /**
     * Path of the most recent file from createImageFile, overwritten on each call.
     */
    private static String mCurrentPhotoPath;

    /**
     * Creates the file in the app-specific external Pictures directory. createTempFile inserts
     * random characters before ".jpg", so two calls within the same second still get distinct
     * names.
     */
    private static File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = AN_UnityBridge.currentActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );


        } catch (IOException e) {
            e.printStackTrace();
            AN_Logger.Log("Failed to create a file");
            return null;
        }

        mCurrentPhotoPath = image.getAbsolutePath();
        AN_Logger.Log("Created File Path: " + mCurrentPhotoPath);

        return image;
    }

    /**
     * No EXTRA_OUTPUT is given here, so the camera returns only a small bitmap in the "data"
     * extra. The callback receives a bare AN_Media, not an AN_GalleryPickResult. If no camera app
     * resolves the intent, or the user cancels, the callback is never called.
     */
    public static void TakePicture(final AN_CallbackJsonHandler callback) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        PackageManager packageManager = AN_UnityBridge.currentActivity.getPackageManager();

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(packageManager) != null) {

            AN_ProxyActivity.startForResult(takePictureIntent, new AN_ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode != Activity.RESULT_OK) {
                        return;
                    }
                    // The camera returns the picture as a bitmap in the "data" extra
                    Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");

                    AN_Media imageInfo = new AN_Media();
                    imageInfo.m_type = AN_Gallery.IMAGE_TYPE;
                    imageInfo.m_base64String = AN_BitmapFactory.EncodeToBase64(imageBitmap);

                    AN_UnityBridge.sendCallback(callback, imageInfo, true);

                }
            });
        }
    }


    /**
     * Has the camera write a full-size JPEG into a file created beforehand. The file is decoded
     * without scaling and sent as an AN_GalleryPickResult holding one image, or with code 1 when
     * the file holds no picture (the user cancelled), or 100 when it cannot be created.
     */
    public static void TakePicture2(final AN_CallbackJsonHandler callback) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        PackageManager packageManager = AN_UnityBridge.currentActivity.getPackageManager();
        // Ensure that there's a camera activity to handle the intent

        final File photoFile = createImageFile();
        if (photoFile == null) {
            AN_UnityBridge.sendCallback(callback, new AN_GalleryPickResult(100, "Failed to create a file"), true);
            return;
        }
        Uri photoURI = FileProvider.getUriForFile(AN_UnityBridge.currentActivity,
                "com.quavoro.android.fileprovider", photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);



        if (takePictureIntent.resolveActivity(packageManager) != null) {

            AN_ProxyActivity.startForResult(takePictureIntent, new AN_ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    Bitmap bitmap = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();


                    try {
                        // The picture is read from the output file, because the returned intent
                        // does not carry it when EXTRA_OUTPUT is set.
                        FileInputStream in = new FileInputStream(photoFile);
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                        in.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (bitmap == null) {
                        AN_UnityBridge.sendCallback(callback, new AN_GalleryPickResult(1, "No picture was taken"), true);
                        return;
                    }

                    AN_Media imageInfo = new AN_Media();
                    imageInfo.m_type = AN_Gallery.IMAGE_TYPE;
                    imageInfo.m_base64String = AN_BitmapFactory.EncodeToBase64(bitmap);

                    AN_GalleryPickResult result = new AN_GalleryPickResult();

                    result.AddImage(imageInfo);
                    AN_UnityBridge.sendCallback(callback, result, true);

                }
            });
        }
    }


}
