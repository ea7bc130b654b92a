package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the chooser library, which no registry serves: a small working replacement of only
 * the members that AN_Gallery calls, written from its callers.
 *
 * choose() starts the gallery (291 pictures, 295 videos, 300 both) or the camera (294 a picture,
 * 292 a video, written into a new file) for a result, with the chooser type as request code.
 * submit() keeps each chosen file in external storage's bichooser folder, writes a frame of each
 * video there as its thumbnail, and hands the items to the listener: one alone, several together,
 * pictures and videos apart. What it cannot handle goes to onError.
 */
public abstract class BChooser {

    private static final int CAPTURE_VIDEO = 292;
    private static final int CAPTURE_PICTURE = 294;
    private static final int PICK_VIDEO = 295;
    private static final int PICK_PICTURE_OR_VIDEO = 300;

    private final Activity activity;
    private final int type;
    private Bundle extras;
    private File captureFile;
    ImageChooserListener imageListener;
    VideoChooserListener videoListener;

    BChooser(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void choose() {
        Intent intent;
        if (type == CAPTURE_PICTURE || type == CAPTURE_VIDEO) {
            captureFile = newFile(System.currentTimeMillis() + (type == CAPTURE_PICTURE ? ".jpg" : ".mp4"));
            intent = new Intent(type == CAPTURE_PICTURE ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        } else if (type == PICK_PICTURE_OR_VIDEO) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type == PICK_VIDEO ? "video/*" : "image/*");
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, type);
    }

    /**
     * Errors of the chooser's own work go to onError; what the listener throws goes to the caller.
     */
    public void submit(int requestCode, Intent data) {
        ChosenImages images = new ChosenImages();
        ChosenVideos videos = new ChosenVideos();
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clip = data == null ? null : data.getClipData();
            if (captureFile != null) {
                if (captureFile.length() == 0) {
                    throw new IOException("Nothing was captured");
                }
                uris.add(Uri.fromFile(captureFile));
            } else if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            } else {
                throw new IOException("Nothing was chosen");
            }
            for (Uri uri : uris) {
                File file = captureFile != null ? captureFile : copy(uri);
                if (isVideo(uri)) {
                    videos.add(new ChosenVideo(file.getPath(), thumbnail(uri, file)));
                } else {
                    images.add(new ChosenImage(file.getPath()));
                }
            }
        } catch (Exception e) {
            if (imageListener != null) {
                imageListener.onError(e.getMessage());
            } else {
                videoListener.onError(e.getMessage());
            }
            return;
        }

        if (images.size() == 1) {
            imageListener.onImageChosen(images.getImage(0));
        } else if (images.size() > 1) {
            imageListener.onImagesChosen(images);
        }
        if (videos.size() == 1) {
            videoListener.onVideoChosen(videos.getImage(0));
        } else if (videos.size() > 1) {
            videoListener.onVideosChosen(videos);
        }
    }

    private boolean isVideo(Uri uri) {
        if (type != PICK_PICTURE_OR_VIDEO) {
            return type == PICK_VIDEO || type == CAPTURE_VIDEO;
        }
        String mimeType = activity.getContentResolver().getType(uri);
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        return mimeType != null && mimeType.startsWith("video/");
    }

    private File copy(Uri uri) throws IOException {
        File file = newFile(System.currentTimeMillis() + "_" + uri.getLastPathSegment());
        InputStream in = activity.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
        return file;
    }

    /**
     * Writes a frame of the video beside its file, or answers null when the video gives none.
     */
    private String thumbnail(Uri uri, File video) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(activity, uri);
        Bitmap frame = retriever.getFrameAtTime(0);
        retriever.release();
        if (frame == null) {
            return null;
        }
        File file = new File(video.getPath() + "_thumb.jpg");
        OutputStream out = new FileOutputStream(file);
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }

    private static File newFile(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "bichooser");
        dir.mkdirs();
        return new File(dir, name);
    }
}
