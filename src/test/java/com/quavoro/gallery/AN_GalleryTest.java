/*
 * Drives AN_Gallery through UnityHostExample under Robolectric. Each test calls a save or a pick,
 * lets UnityHostExample.answer play the gallery or camera with generated PNG files, then reads the
 * JSON strings that the shared handler collected in answers. startHost runs before each test, so
 * external storage points at the temporary folder and answers starts empty. json(i) then reads the
 * i-th answer in the order the answers arrived.
 */
package com.quavoro.gallery;

import static com.quavoro.gallery.UnityHostExample.answer;
import static com.quavoro.gallery.UnityHostExample.answers;
import static com.quavoro.gallery.UnityHostExample.handler;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AN_GalleryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * External storage root of the simulated device: saved pictures are expected under
     * Pictures/<dir> and chosen copies under bichooser beneath it.
     */
    private File storage;

    @Before
    public void startHost() {
        storage = folder.getRoot();
        UnityHostExample.startHost(storage.getPath());
    }

    /**
     * Writes a blank ARGB_8888 PNG of the given size; the tests only check its dimensions after a
     * save, scale or capture.
     */
    static File picture(File dir, String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * i counts callbacks in arrival order, so a test that expects a single answer reads json(0).
     */
    static JsonObject json(int i) {
        return JsonParser.parseString(answers.get(i)).getAsJsonObject();
    }

    /** Width and height of each answered item's base64 picture. */
    static int[] sizes(JsonArray media) {
        // Pairs are laid out flat: item i's width goes to 2i and its height to 2i+1, so two items
        // give {w0, h0, w1, h1}.
        int[] sizes = new int[media.size() * 2];
        for (int i = 0; i < media.size(); i++) {
            byte[] png = Base64.decode(media.get(i).getAsJsonObject().get("m_base64String").getAsString(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
            sizes[2 * i] = bitmap.getWidth();
            sizes[2 * i + 1] = bitmap.getHeight();
        }
        return sizes;
    }

    private String base64(File file) throws Exception {
        return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.DEFAULT);
    }

    /**
     * Asks for a pick with maxSize 100 and answers it with the files. The 80x40 frame.png becomes
     * each answered file's video frame, so any video thumbnail decodes as 80x40. Returns only the
     * first answer.
     */
    private JsonObject pick(int type, boolean multi, File... files) throws Exception {
        AN_Gallery.PickImageFromGallery(100, type, multi, handler);
        answer(picture(folder.getRoot(), "frame.png", 80, 40), files);
        return json(0);
    }

    @Test
    public void savesJpegOrPngReplacingTheOldFileOnlyWithAPictureAndQueuesAScan() throws Exception {
        String picture = base64(picture(folder.getRoot(), "in.png", 30, 20));
        File png = new File(storage, "Pictures/Game/shot.png");
        png.getParentFile().mkdirs();
        Files.write(png.toPath(), "old".getBytes());

        // Format 1 yields shot.png and format 0 yields shot.jpg, as the asserted paths show; the
        // PNG save replaces the file that held "old" with the 30x20 picture.
        AN_Gallery.SaveImageToGallery(picture, "Game", "shot", 1, handler);
        AN_Gallery.SaveImageToGallery(picture, "Game", "shot", 0, handler);

        assertEquals(png.getPath(), json(0).get("m_path").getAsString());
        assertEquals(20, BitmapFactory.decodeFile(png.getPath()).getHeight());
        File jpeg = new File(storage, "Pictures/Game/shot.jpg");
        assertEquals(jpeg.getPath(), json(1).get("m_path").getAsString());
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(jpeg.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(jpeg.getPath()));

        // Text bytes are no picture, so saving them under the same name must leave the earlier
        // JPEG intact, still 20 pixels high.
        AN_Gallery.SaveImageToGallery(base64(folder.newFile("text.txt")), "Game", "shot", 0, handler);
        assertEquals(20, BitmapFactory.decodeFile(jpeg.getPath()).getHeight());
    }

    @Test
    public void saveErrorsAnswerOnceWithTheirCode() throws Exception {
        String picture = base64(picture(folder.getRoot(), "in.png", 30, 20));
        // Each call provokes one failure: bytes that are no picture, a directory standing where
        // shot.jpg must go, and a plain file Pictures/File standing where a folder is needed.
        AN_Gallery.SaveImageToGallery(base64(folder.newFile("text.txt")), "Game", "text", 0, handler);
        new File(storage, "Pictures/Game/shot.jpg/inside").mkdirs();
        AN_Gallery.SaveImageToGallery(picture, "Game", "shot", 0, handler);
        Files.write(new File(storage, "Pictures/File").toPath(), "x".getBytes());
        AN_Gallery.SaveImageToGallery(picture, "File/Game", "shot", 0, handler);

        // Exactly one answer per failed call, with codes -1, 101 and 100 in call order.
        assertEquals(3, answers.size());
        assertEquals(-1, json(0).get("m_errorCode").getAsInt());
        assertEquals(101, json(1).get("m_errorCode").getAsInt());
        assertEquals(100, json(2).get("m_errorCode").getAsInt());
    }

    @Test
    public void picksSeveralPicturesScaledWithinMaxSize() throws Exception {
        // 400x200 is over maxSize 100 and keeps its 2:1 ratio, giving 100x50; 50x60 already fits
        // within 100 and keeps its size.
        JsonObject result = pick(291, true, picture(folder.getRoot(), "wide.png", 400, 200),
                picture(folder.getRoot(), "small.png", 50, 60));

        assertEquals(1, answers.size());
        assertArrayEquals(new int[] {100, 50, 50, 60}, sizes(result.getAsJsonArray("m_media")));
        String path = result.getAsJsonArray("m_media").get(0).getAsJsonObject().get("m_path").getAsString();
        // Chosen files are copied into bichooser under external storage, so the answered path
        // points at the copy and not at the original in folder.
        assertTrue(path.startsWith(new File(storage, "bichooser").getPath()));
    }

    @Test
    public void capturesAPicture() throws Exception {
        // 294 asks the camera for a picture; the 40x30 result is under maxSize 100 and comes back
        // unscaled.
        JsonObject result = pick(294, false, picture(folder.getRoot(), "shot.png", 40, 30));

        assertArrayEquals(new int[] {40, 30}, sizes(result.getAsJsonArray("m_media")));
    }

    @Test
    public void picksSeveralVideosWithTheirThumbnails() throws Exception {
        // The .mp4 files are empty. Each video's m_base64String is its thumbnail, made from the
        // 80x40 frame that pick hands in, hence 80x40 for both.
        JsonObject result = pick(295, true, folder.newFile("a.mp4"), folder.newFile("b.mp4"));

        JsonObject video = result.getAsJsonArray("m_media").get(1).getAsJsonObject();
        assertEquals(1, video.get("m_type").getAsInt());
        assertTrue(video.get("m_path").getAsString().endsWith("b.mp4"));
        assertArrayEquals(new int[] {80, 40, 80, 40}, sizes(result.getAsJsonArray("m_media")));
    }

    @Test
    public void capturesAVideo() throws Exception {
        // The clip gets content because a zero-length capture file counts as nothing captured.
        File clip = folder.newFile("clip.mp4");
        Files.write(clip.toPath(), "video".getBytes());
        JsonObject result = pick(292, false, clip);

        assertEquals(1, result.getAsJsonArray("m_media").get(0).getAsJsonObject().get("m_type").getAsInt());
        assertArrayEquals(new int[] {80, 40}, sizes(result.getAsJsonArray("m_media")));
    }

    @Test
    public void picksAPictureAndAVideoEachAsItsKind() throws Exception {
        // Type 300 allows mixed kinds. Pictures and videos come back as two separate answers: the
        // picture first with m_type 0, then the video with m_type 1.
        pick(300, true, picture(folder.getRoot(), "p.png", 20, 20), folder.newFile("v.mp4"));

        assertEquals(2, answers.size());
        assertEquals(0, json(0).getAsJsonArray("m_media").get(0).getAsJsonObject().get("m_type").getAsInt());
        assertEquals(1, json(1).getAsJsonArray("m_media").get(0).getAsJsonObject().get("m_type").getAsInt());
    }

    @Test
    public void deletesTheChooserTmpDirectory() throws Exception {
        // The pick creates bichooser by copying p.png into it, so the folder exists before the
        // delete.
        pick(291, false, picture(folder.getRoot(), "p.png", 20, 20));

        AN_Gallery.DeleteChooserTmpDirectory();

        // The whole folder must be gone, not just emptied.
        assertFalse(new File(storage, "bichooser").exists());
    }

    @Test
    public void unknownTypeAnswers100AndAnEmptyChoiceAnswers1() throws Exception {
        // 293 is no chooser type and is expected to answer 100. The later pick with no files has
        // the gallery cancel, which comes back as code 1.
        AN_Gallery.PickImageFromGallery(100, 293, false, handler);
        answer(null);
        pick(291, false);

        assertEquals(100, json(0).get("m_errorCode").getAsInt());
        assertEquals(1, json(1).get("m_errorCode").getAsInt());
    }
}
