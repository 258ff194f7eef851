/*
 * Tests video recording on the camera screen and the encoder held in the static
 * WC_MainActivity.cameraSettings. A recording is driven like the device drives it. The record
 * button is clicked, then frames are drawn on the GL thread through Host.frame, and the renderer
 * starts or stops the encoder on a frame. The encoder works on its own handler thread. onEncoder
 * waits for the messages it has already queued, and await polls a condition while idling the main
 * looper. The FrameTime shadow keeps the presentation time stamped on each frame. Other helpers
 * locate new files in the media folder.
 */
package torteza.ra.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.encoder.CameraSettings;
import app.encoder.Constants;
import app.encoder.Drawable2d;
import app.encoder.GlTexture;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * FrameTime replaces EGLExt for every test here, so the encoder's frame stamps go to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Cameras.class, RecordingTest.FrameTime.class})
public class RecordingTest {

    /** The host's EGL: keeps the presentation time the encoder stamps on each video frame. */
    @Implements(EGLExt.class)
    public static class FrameTime {
        /**
         * Volatile because the encoder thread writes it and the test thread reads it.
         */
        static volatile long last;

        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay d, EGLSurface s, long nanos) {
            // Keeps the stamp and reports success.
            last = nanos;
            return true;
        }
    }

    // An instance field, so each test gets its own accelerometer; videoScreen registers it with
    // the sensor manager.
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    static CameraSettings enc() {
        // One static settings object is shared by the screen and the tests; it holds the current
        // recording's state and output.
        return WC_MainActivity.cameraSettings;
    }

    /** The camera screen in video mode, the device with an accelerometer. */
    WC_MainActivity videoScreen() {
        Host.device();
        Context app = RuntimeEnvironment.getApplication();
        // cameraMode 1 is committed before the activity is built, so the screen opens in video
        // mode.
        app.getSharedPreferences("prefName", Context.MODE_PRIVATE).edit().putInt("cameraMode", 1).commit();
        // The sensor is added before the screen is built, so it is there when the screen looks for
        // the accelerometer.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        WC_MainActivity a = Robolectric.buildActivity(WC_MainActivity.class).setup().get();
        Host.surface(a);
        return a;
    }

    /** Record button pressed, then the first frame (which starts the encoder) handled. */
    static void record(WC_MainActivity a) {
        // checkedPerformClick fails if the button cannot be clicked, rather than clicking a hidden
        // or disabled view.
        shadowOf(a.toggleRecordingButton).checkedPerformClick();
        Host.frame(a);
        // An empty task on the encoder thread: once it runs, the start queued by the frame has
        // been handled.
        onEncoder(() -> { });
    }

    /** A second later the record button again; the next frame stops the encoder. */
    static void stop(WC_MainActivity a) throws Exception {
        // Moves the main looper clock on a second, running the timer updates due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(a.toggleRecordingButton).checkedPerformClick();
        Host.frame(a);
        // The stop request reaches the encoder through the frame; polling waits until it reports
        // not recording.
        await(() -> !enc().isRecording());
        Host.idle();
    }

    static void await(BooleanSupplier done) throws Exception {
        // Polls every 10 ms for up to 10 seconds. Each pass idles the main looper, since the
        // condition often depends on posted UI work.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            Host.idle();
        }
    }

    /** Runs r on the encoder thread after the messages it has queued. */
    static void onEncoder(Runnable r) {
        CountDownLatch ran = new CountDownLatch(1);
        // The handler runs its messages in order, so r runs after everything already queued to the
        // encoder.
        enc().mHandler.post(() -> {
            r.run();
            ran.countDown();
        });
        try {
            assertTrue("encoder thread stuck", ran.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static File newest(String prefix, long since) {
        File found = null;
        for (File f : new File(WC_MainActivity.mediaDirectory).listFiles()) {
            // The file must start with the prefix and be modified at or after since. Among
            // several, the latest modification wins, and on equal times the one listed later.
            if (f.getName().startsWith(prefix) && f.lastModified() >= since
                    && (found == null || f.lastModified() >= found.lastModified())) {
                found = f;
            }
        }
        return found;
    }

    @Test
    public void recordVideoWritesTheMovieWithSoundAndRestoresTheControls() throws Exception {
        // The AAC encoder copies its input to its output unchanged, so the microphone bytes pass
        // straight through.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(512, 512, (in, out) -> out.put(in)));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int n;

            @Override
            public int readInDirectBuffer(ByteBuffer b, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // Each read continues one running counter, so the bytes go 0, 1, 2… and wrap
                    // at 256.
                    b.put(i, (byte) n++);
                }
                return size;
            }
        });
        WC_MainActivity a = videoScreen();
        record(a);
        assertTrue(a.recordingStarted);
        // While recording, the gallery is hidden and the switch-camera icon is fully transparent.
        assertEquals(View.INVISIBLE, a.galleryLayout.getVisibility());
        assertEquals(0, a.switchCameraButton.getImageAlpha());
        TextView timer = a.findViewById(R.id.control_text_top);
        assertEquals(" 00:00:00 ", timer.getText().toString());
        // await idles the main looper, so the timer advances to between one and nine seconds.
        await(() -> timer.getText().toString().matches(" 00:00:0[1-9] "));
        File movie = new File(enc().outputPath);
        // Eight digits, an underscore, then six digits.
        assertTrue(movie.getName().matches("TimeVideo_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(new File(WC_MainActivity.mediaDirectory).getCanonicalFile(), movie.getParentFile().getCanonicalFile());
        Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // Registers a red frame for the movie's path, so the thumbnail made after stopping is red.
        ShadowMediaMetadataRetriever.addFrame(enc().outputPath, 1L, frame);
        stop(a);

        // the microphone's samples reach the file in order
        byte[] data = Files.readAllBytes(movie.toPath());
        assertTrue(data.length > 1000);
        for (int i = 1; i < data.length; i++) {
            // Each byte must be the previous one plus one (mod 256), so the samples arrived
            // complete and in order.
            assertEquals((byte) (data[i - 1] + 1), data[i]);
        }
        assertFalse(a.recordingStarted);
        assertTrue(a.toggleRecordingButton.isEnabled());
        assertEquals(View.VISIBLE, a.galleryLayout.getVisibility());
        assertEquals(View.VISIBLE, a.cameraModePager.getVisibility());
        assertEquals(255, a.switchCameraButton.getImageAlpha());
        assertEquals(View.INVISIBLE, a.dotViewTop.getVisibility());
        Bitmap thumb = ((BitmapDrawable) a.galleryButton.getDrawable()).getBitmap();
        // The thumbnail is 80 pixels wide, and pixel (40, 40) lies inside it.
        assertEquals(80, thumb.getWidth());
        assertEquals(Color.RED, thumb.getPixel(40, 40));
    }

    @Test
    public void photoWhileRecordingSavesTheRecordedFrame() throws Exception {
        WC_MainActivity a = videoScreen();
        record(a);
        // Rounded down to the whole second: for example 12345678 ms becomes 12345000.
        long since = System.currentTimeMillis() / 1000 * 1000;
        shadowOf(a.captureWhenRecordButton).checkedPerformClick();
        // The button stays disabled until the photo is saved, and is enabled again when it is.
        assertFalse(a.captureWhenRecordButton.isEnabled());
        // The photo is taken from a frame, so one must be drawn.
        Host.frame(a);
        await(() -> a.captureWhenRecordButton.isEnabled());
        File jpg = newest("TimePhoto_", since);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpg.getPath(), o);
        // the frame turned upright for the device held upright
        assertEquals(enc().mVideoHeight, o.outWidth);
        assertEquals(enc().mVideoWidth, o.outHeight);
        assertFalse(WC_MainActivity.captureWhileRecording);
        stop(a);
    }

    @Test
    public void runningOutOfStorageStopsTheRecordingWithAToast() throws Exception {
        WC_MainActivity a = videoScreen();
        record(a);
        // 1 << 20 bytes is 1 MiB, which Host.freeSpace registers as 256 blocks of 4096.
        Host.freeSpace(1 << 20);
        String noSpace = a.getString(R.string.nospace);
        await(() -> noSpace.equals(ShadowToast.getTextOfLatestToast()));
        // The stop takes effect only when a frame is drawn, as in stop().
        Host.frame(a);
        await(() -> !enc().isRecording());
        Host.idle();
        assertFalse(a.recordingStarted);
        assertTrue(a.toggleRecordingButton.isEnabled());
    }

    @Test
    public void encoderThatCannotStartEndsTheRecordingAndTheNextOneRuns() throws Exception {
        WC_MainActivity a = videoScreen();
        File media = new File(WC_MainActivity.mediaDirectory);
        File aside = new File(media.getPath() + ".aside");
        // With the media folder moved aside, the encoder cannot create its file and fails to
        // start.
        assertTrue(media.renameTo(aside));
        shadowOf(a.toggleRecordingButton).checkedPerformClick();
        Host.frame(a);
        // All three must settle: the encoder, the screen's own flag, and the re-enabled button.
        await(() -> !enc().isRecording() && !a.isRecording && a.toggleRecordingButton.isEnabled());
        assertFalse(a.recordingStarted);
        assertEquals(View.VISIBLE, a.galleryLayout.getVisibility());
        Host.frame(a); // the renderer lets go of the encoder that never ran
        assertTrue(aside.renameTo(media));
        record(a);
        assertTrue(enc().isRecording());
        // The second recording's file exists once recording has started.
        assertTrue(new File(enc().outputPath).exists());
        stop(a);
    }

    @Test
    public void encoderDropsMessagesUntilReadyAndRebuildsTheFrameTime() throws Exception {
        // A CameraSettings that was never started takes these calls without throwing and still
        // reports not recording.
        CameraSettings notStarted = new CameraSettings();
        notStarted.setFrameTexture(1);
        notStarted.frameAvailable(new SurfaceTexture(0));
        notStarted.stopRecording();
        assertFalse(notStarted.isRecording());

        WC_MainActivity a = videoScreen();
        record(a);
        // The value uses both 32-bit halves, so the stamp must carry all 64 bits unchanged.
        long t = 0x123456789ABCDEF0L;
        enc().frameAvailable(new SurfaceTexture(0) {
            @Override
            public long getTimestamp() {
                return t;
            }
        });
        // Waits until the encoder has handled this frame and stamped it.
        onEncoder(() -> { });
        assertEquals(t, FrameTime.last);
        stop(a);
    }

    @Test
    public void overlayTextIsRebuiltOnlyWhenTextOrAnAttributeChanges() throws Exception {
        WC_MainActivity a = videoScreen();
        record(a);
        // Each edit is followed by one frame, and the bitmap's generation id shows whether the
        // text bitmap was redrawn.
        Runnable[] edits = {
            () -> { },
            () -> WC_MainActivity.customText = "Hello\n2024-01-02",
            () -> WC_MainActivity.customText = "HELLO\n2024-01-02",
            () -> a.setTextLocation("Main St"),
            () -> a.setTextColor(0xff00ff00),
            () -> a.setTextPosition(4),
            () -> a.setTextSize(60),
            () -> a.setTextSize(60.4f),
            () -> WC_MainActivity.textAlphaMask = 0x80000000,
        };
        // Empty edit: no rebuild. A case-only change: rebuild. Size 60 to 60.4: no rebuild, so a
        // change of 0.4 in size does not count.
        boolean[] rebuilds = {false, true, true, true, true, true, true, false, true};
        // A Bitmap's generation id changes whenever its pixels are modified.
        long generation = enc().textBitmap.getGenerationId();
        for (int i = 0; i < edits.length; i++) {
            edits[i].run();
            Host.frame(a);
            onEncoder(() -> { });
            long now = enc().textBitmap.getGenerationId();
            assertEquals("edit " + i, rebuilds[i], now != generation);
            generation = now;
        }
        // The location line comes first, then the custom text.
        assertEquals("Main St\nHELLO\n2024-01-02", enc().lastText);
        stop(a);
    }

    @Test
    public void overlaySitsAtItsPositionUprightForEachOrientation() throws Exception {
        WC_MainActivity a = videoScreen();
        float g = SensorManager.GRAVITY_EARTH;
        float[][] held = {{0, g, 0}, {g, 0, 0}, {0, -g, 0}, {-g, 0, 0}};
        // Gravity along +y (upright) gives 270, along +x gives 0, along -y gives 90, and along -x
        // gives 180.
        int[] degrees = {270, 0, 90, 180};
        for (int o = 0; o < 4; o++) {
            // The reading sent before each recording decides the orientation the encoder takes for
            // it.
            shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, held[o]).build());
            record(a);
            int deg = enc().orientation;
            assertEquals(degrees[o], deg);
            double r = Math.toRadians(deg);
            float c = (float) Math.cos(r);
            float s = (float) Math.sin(r);
            for (int p = 0; p < 6; p++) {
                a.setTextPosition(p);
                Host.frame(a);
                float[] m = new float[16];
                // The texture's draw is replaced to copy the MVP matrix instead of drawing, so the
                // overlay's placement can be checked.
                onEncoder(() -> enc().rectDrawer.draw(new GlTexture(GlTexture.Target.TEXTURE_2D) {
                    @Override
                    public void draw(float[] mvp, Drawable2d shape, int texture, float[] tex) {
                        System.arraycopy(mvp, 0, m, 0, 16);
                    }
                }, Constants.identityMatrix));
                // where the viewer sees it (right/centre/left, bottom/top), in the frame the
                // encoder writes: the player turns that frame clockwise by deg
                float hx = 1 - p % 3;
                // hx is 1, 0 or -1 for right, centre or left (p % 3); hy is -1 for bottom (p < 3),
                // otherwise 1.
                float hy = p < 3 ? -1 : 1;
                // Turns the viewer's direction back into the frame the encoder writes. For deg 90
                // (c 0, s 1) and p 0 (hx 1, hy -1), edge is (1, 1).
                float[] edge = {Math.round(hx * c - hy * s), Math.round(hx * s + hy * c)};
                for (int axis = 0; axis < 2; axis++) {
                    float lo = 9;
                    float hi = -9;
                    for (int k = 0; k < 4; k++) {
                        // The matrix is column-major with translation in m[12..13]. The k loop
                        // maps the corners (±0.5, ±0.5) of the unit quad and keeps their extent
                        // along this axis.
                        float v = m[axis] * (k % 2 - 0.5f) + m[4 + axis] * (k / 2 - 0.5f) + m[12 + axis];
                        lo = Math.min(lo, v);
                        hi = Math.max(hi, v);
                    }
                    String at = deg + "/" + p + "/" + axis;
                    // A +1 edge needs hi to be 1, and a -1 edge needs lo to be -1. A 0 edge needs
                    // the centre (lo + hi) / 2 to be 0. In every case the value checked is 1.
                    float touch = edge[axis] > 0 ? hi : edge[axis] < 0 ? -lo : 1 - (lo + hi) / 2;
                    assertEquals(at, 1, touch, 1e-3);
                    // The quad must stay inside clip space, within a small tolerance.
                    assertTrue(at, lo >= -1.001 && hi <= 1.001);
                }
                // text reads left to right with its top up once the player has turned it
                assertTrue(m[0] * c + m[1] * s > 0);
                // Turned back by deg, the first column must point along +x with no y part. The
                // next two lines require the second column to have no x part and a negative y.
                assertEquals(0, -m[0] * s + m[1] * c, 1e-4);
                assertTrue(m[4] * s - m[5] * c > 0);
                assertEquals(0, -m[4] * c - m[5] * s, 1e-4);
            }
            // Stopping before the next orientation makes the next record() start a new recording
            // that takes the new reading.
            stop(a);
        }
    }
}
