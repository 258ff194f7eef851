package torteza.ra.e;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part of a device under Robolectric: two cameras with video sizes and zoom, storage
 * stats for the media folder, and the GL thread's surface and frame calls. Tests that use it run
 * with {@code @Config(shadows = Host.Cameras.class)}.
 */
public final class Host {

    /** The shadow camera, with the video sizes, zoom and focus modes a real camera reports. */
    @Implements(Camera.class)
    public static class Cameras extends ShadowCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parms = super.getParameters();
            if (parms.get("max-zoom") == null) {
                parms.set("preview-size-values", "320x240,640x480,1280x720");
                parms.set("video-size-values", "1280x720,640x480");
                parms.set("focus-mode-values", "auto,continuous-picture,continuous-video");
                parms.set("zoom-supported", "true");
                parms.set("max-zoom", "30");
                parms.set("zoom", "0");
            }
            return parms;
        }
    }

    /** A back camera (id 0), a front camera (id 1), 1 GB free in the media folder, and sound. */
    public static void device() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        freeSpace(1L << 30);
        // the device plays the record button's sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
    }

    public static void freeSpace(long bytes) {
        ShadowStatFs.registerStats(WC_MainActivity.photoDirectory, 1 << 20, (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /** Starts the screen as the launcher does, then lets the GL thread create its surface. */
    public static WC_MainActivity start() {
        device();
        WC_MainActivity activity = Robolectric.buildActivity(WC_MainActivity.class).setup().get();
        surface(activity);
        return activity;
    }

    /** What a device's GL thread does once the preview surface exists. */
    public static void surface(WC_MainActivity activity) {
        gl(activity, () -> {
            activity.previewRenderer.onSurfaceCreated(null, null);
            activity.previewRenderer.onSurfaceChanged(null, 1080, 1440);
        });
    }

    /** One preview frame drawn on the GL thread. */
    public static void frame(WC_MainActivity activity) {
        gl(activity, () -> activity.previewRenderer.onDrawFrame(null));
    }

    /** Runs a task on the activity's GL thread after what it has queued, then idles the UI thread. */
    public static void gl(WC_MainActivity activity, Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        activity.previewSurfaceView.queueEvent(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            done.countDown();
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("GL thread did not run the task");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
