/*
 * Tests the photo path from the capture press to the saved JPEG and the album. The Shooter camera
 * shadow returns a prepared 640x480 JPEG, dark with a blue left half, to the picture callback.
 * shoot() presses the capture control and polls until the save task raises the day's photo count
 * and swaps the gallery thumbnail, then returns the new TimePhoto_ file. blue() locates the blue
 * half in a decoded bitmap to tell how the image was turned, and text() locates the bright overlay
 * pixels to tell where the text landed. The last test opens the album from the gallery button and
 * checks the order of its files, their thumbnails and the way back.
 */
package torteza.ra.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Shooter extends Host.Cameras, so the camera parameters stay the same while takePicture is
 * replaced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoTest.Shooter.class)
public class PhotoTest {

    /** Host.Cameras whose takePicture hands the JPEG callback a real picture. */
    @Implements(Camera.class)
    public static class Shooter extends Host.Cameras {
        /**
         * jpeg must be set before any capture; start() fills it. shots is never reset, so tests
         * compare its value before and after a press rather than its absolute value.
         */
        static byte[] jpeg;
        static int shots;
        /**
         * The Camera this shadow stands for, handed to the callback as the camera that took the
         * picture.
         */
        @RealObject Camera real;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpg) {
            shots++;
            // The shutter callback runs only when one is given, and the raw callback is ignored.
            // The JPEG callback then runs at once on the calling thread.
            if (shutter != null) {
                shutter.onShutter();
            }
            jpg.onPictureTaken(jpeg, real);
        }
    }

    /** A dark 640x480 picture: left half blue, right half red. */
    private static Bitmap picture() {
        // Every channel stays at 90 or below, well under the 150 that text() treats as bright. The
        // blue half beats red by 90, clearing blue()'s margin of 30 even after JPEG compression.
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(90, 0, 0));
        Bitmap left = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        left.eraseColor(Color.rgb(0, 0, 90));
        new Canvas(b).drawBitmap(left, 0, 0, null);
        return b;
    }

    private static WC_MainActivity start(int position) {
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("prefName", 0);
        // Text size and position are committed before Host.start, so the screen reads them while
        // it is being built.
        p.edit().putFloat("textSize", 120).putInt("textPosition", position).commit();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.JPEG, 95, out);
        Shooter.jpeg = out.toByteArray();
        WC_MainActivity a = Host.start();
        // Set once the activity is built, so the overlay text in the saved photos is HELLO.
        WC_MainActivity.customText = "HELLO";
        return a;
    }

    /** Presses, waits for the save task to count the photo and show its thumbnail; the new file. */
    private static File shoot(WC_MainActivity a, Runnable press) throws Exception {
        // photo names go down to the second: earlier ones from this second would be overwritten
        for (String name : names()) {
            if (name.startsWith("TimePhoto_")) {
                new File(WC_MainActivity.mediaDirectory, name).delete();
            }
        }
        // Baselines: the loop below waits until both the day's count and the thumbnail drawable
        // differ from these.
        int count = a.getTodayPhotoCount();
        Drawable thumb = a.galleryButton.getDrawable();
        press.run();
        long deadline = System.currentTimeMillis() + 10000;
        // The press only starts the save; idling each pass runs the UI work the background save
        // posts. The loop stops only when both the count and the thumbnail have changed, or fails
        // after 10 seconds.
        while (a.getTodayPhotoCount() == count || a.galleryButton.getDrawable() == thumb) {
            assertTrue("photo not saved", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            Host.idle();
        }
        // Exactly one photo per press; a double save would show up here.
        assertEquals(count + 1, a.getTodayPhotoCount());
        // After the clean-out above, the only TimePhoto_*.jpg left is the one just saved.
        for (String name : names()) {
            if (name.startsWith("TimePhoto_") && name.endsWith(".jpg")) {
                return new File(WC_MainActivity.mediaDirectory, name);
            }
        }
        throw new AssertionError("no new TimePhoto_*.jpg");
    }

    private static String[] names() {
        // File.list returns null when the folder does not exist; an empty array keeps the callers'
        // loops simple.
        String[] n = new File(WC_MainActivity.mediaDirectory).list();
        return n == null ? new String[0] : n;
    }

    /** Where the bright (text) pixels are: "bottom right", "top centre"... */
    private static String text(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        int x0 = w, x1 = -1, y0 = h, y1 = -1;
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // A pixel counts as text only if its weakest channel is above 150, i.e. near-white;
            // the dark picture never qualifies.
            if (Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c))) > 150) {
                x0 = Math.min(x0, i % w);
                x1 = Math.max(x1, i % w);
                y0 = Math.min(y0, i / w);
                y1 = Math.max(y1, i / w);
            }
        }
        // The bright box must be more than 20 pixels wide; a few stray pixels are not taken for
        // text.
        assertTrue("no text drawn", x1 > x0 + 20);
        // The row is decided by the whole box: "top" only if it ends above a quarter of the
        // height, "bottom" only if it starts below three quarters. For a 480x640 photo that means
        // y1 < 160 or y0 > 480; anything else is "middle".
        String row = y1 < h / 4 ? "top" : y0 > h * 3 / 4 ? "bottom" : "middle";
        // The column follows the same idea with the middle: "right" if the box starts past it,
        // "left" if it ends before it, otherwise "centre".
        String col = x0 > w / 2 ? "right" : x1 < w / 2 ? "left" : "centre";
        return row + " " + col;
    }

    /** Which side the camera image's left (blue) half ended up on. */
    private static String blue(Bitmap b) {
        long sx = 0, sy = 0, n = 0;
        // Sampling every fourth pixel in each direction is enough to place the centroid of the
        // blue half.
        for (int y = 0; y < b.getHeight(); y += 4) {
            for (int x = 0; x < b.getWidth(); x += 4) {
                int c = b.getPixel(x, y);
                if (Color.blue(c) > Color.red(c) + 30 && Color.green(c) < 100) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        assertTrue(n > 0);
        double dx = (double) sx / n - b.getWidth() / 2.0, dy = (double) sy / n - b.getHeight() / 2.0;
        // The larger offset from the centre decides the side. In the unturned 640x480 picture the
        // blue centroid is near x 160, so dx is about -160 and dy about 0, which gives "left".
        return Math.abs(dy) > Math.abs(dx) ? (dy < 0 ? "top" : "bottom") : (dx < 0 ? "left" : "right");
    }

    private static Bitmap decode(File f) {
        Bitmap b = BitmapFactory.decodeFile(f.getPath());
        assertNotNull("not a picture: " + f, b);
        return b;
    }

    @Test
    public void captureSavesTheTurnedPhotoWithTheTextAndShowsItsThumbnail() throws Exception {
        WC_MainActivity a = start(5);
        File photo = shoot(a, () -> a.captureButton.performClick());
        Bitmap b = decode(photo);
        // 480 wide and 640 high means the 640x480 picture was turned a quarter turn. Blue ending
        // on "top" shows that its left half went up.
        assertEquals(480, b.getWidth());
        assertEquals(640, b.getHeight());
        assertEquals("top", blue(b));
        assertEquals("top left", text(b));
        // After the save the preview is running again and the capture button is enabled for the
        // next shot.
        assertTrue(a.previewActive);
        assertTrue(a.captureButton.isEnabled());

        Bitmap shown = ((BitmapDrawable) a.galleryButton.getDrawable()).getBitmap();
        assertEquals("top", blue(shown));
        // The thumbnail is kept as Base64 in "libraryThumbnail", decoded here with flags 0
        // (Base64.DEFAULT). It must match the shown one in width and turn.
        byte[] kept = Base64.decode(a.getSharedPreferences("prefName", 0).getString("libraryThumbnail", ""), 0);
        Bitmap restored = BitmapFactory.decodeByteArray(kept, 0, kept.length);
        assertEquals(shown.getWidth(), restored.getWidth());
        assertEquals("top", blue(restored));
    }

    @Test
    public void positionAndOrientationPlaceAndTurnTheTextAndTheDailyLimitHolds() throws Exception {
        WC_MainActivity a = start(0);
        // Index i is the textPosition value, so position 0 puts the text at the bottom right and
        // position 5 at the top left.
        String[] where = {"bottom right", "bottom centre", "bottom left", "top right", "top centre", "top left"};
        // displayOrientation 0..3 turns the camera image 90, 0, 270, 180: its left half ends up here
        String[] turned = {"top", "left", "bottom", "right"};
        for (int i = 0; i < 6; i++) {
            a.setTextPosition(i);
            a.displayOrientation = i % 4;
            // Both volume keys trigger a capture on key up; alternating them covers each.
            int key = i % 2 == 0 ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
            File photo = shoot(a, () -> a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
            Bitmap b = decode(photo);
            // Orientations 0 and 2 turn by 90 or 270, swapping width and height to 480x640.
            // Orientations 1 and 3 keep 640 wide.
            assertEquals("orientation " + (i % 4), i % 2 == 0 ? 480 : 640, b.getWidth());
            assertEquals("orientation " + (i % 4), turned[i % 4], blue(b));
            assertEquals("position " + i, where[i], text(b));
            // The files are deleted, yet the count stays at 6 further on, so the day's count does
            // not come from the files in the folder.
            assertTrue(photo.delete());
        }

        // more than 5 photos today: without the package nothing more is taken
        shadowOf(a.getPackageManager()).removePackage("torteza.ra.e");
        int shots = Shooter.shots;
        a.captureButton.performClick();
        Host.idle();
        // An unchanged shots count shows that takePicture was never called for this press.
        assertEquals(shots, Shooter.shots);
        assertEquals(6, a.getTodayPhotoCount());
    }

    @Test
    public void galleryOpensTheAlbumNewestFirstWithThumbnailsBackReturns() throws Exception {
        WC_MainActivity a = start(0);
        File dir = new File(WC_MainActivity.mediaDirectory);
        // Backdated by a minute so the video sorts after the photo taken below.
        long old = System.currentTimeMillis() - 60000;
        File video = new File(dir, "TimeVideo_old.mp4");
        File other = new File(dir, "notes.txt");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(1);
        }
        assertTrue(other.createNewFile() || other.exists());
        assertTrue(video.setLastModified(old));
        // The video's frame is the unturned picture, so its album thumbnail keeps the blue half on
        // the "left".
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, picture());
        // shoot() deletes only TimePhoto_ files, so the video and notes.txt survive the shot.
        File photo = shoot(a, () -> a.captureButton.performClick());

        a.galleryButton.performClick();
        // Opening the gallery finishes the camera screen.
        assertTrue(a.isFinishing());
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(WC_MyAlbumActivity.class.getName(), intent.getComponent().getClassName());
        // The album is built from the intent the camera screen started, as a real launch would do.
        WC_MyAlbumActivity album = Robolectric.buildActivity(WC_MyAlbumActivity.class, intent).setup().get();

        List<File> files = album.files;
        // Newest first: the photo just taken comes before the backdated video.
        assertEquals(photo.getName(), files.get(0).getName());
        assertTrue(files.indexOf(video) > 0);
        // Only .jpg and .mp4 files are listed; the loop below checks every entry.
        assertFalse(files.contains(other));
        for (File f : files) {
            assertTrue(f.getName(), f.getName().endsWith(".jpg") || f.getName().endsWith(".mp4"));
        }
        for (int i : new int[] {0, files.indexOf(video)}) {
            // Each row's first child is the thumbnail ImageView: the photo's is the turned picture
            // ("top"), the video's its unturned frame ("left").
            LinearLayout row = (LinearLayout) album.listView.getAdapter().getView(i, null, album.listView);
            Drawable d = ((ImageView) row.getChildAt(0)).getDrawable();
            assertEquals(i == 0 ? "top" : "left", blue(((BitmapDrawable) d).getBitmap()));
        }

        album.onBackPressed();
        // Back finishes the album and starts the camera screen again.
        assertTrue(album.isFinishing());
        assertEquals(WC_MainActivity.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        // The removals clean up so later tests find only their own files in the media folder.
        assertTrue(video.delete() && other.delete());
    }
}
