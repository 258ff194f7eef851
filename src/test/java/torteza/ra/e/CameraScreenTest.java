/*
 * Robolectric tests of the camera screen's lifecycle, using the camera shadows from Host. They
 * check that starting opens camera 0 and saves its photo size, that switching releases it and
 * opens camera 1, and that pausing releases while resuming reopens. They also check
 * configureCamera's size choice against given lists of offered sizes. Host supplies the faked
 * device, surface, GL-thread and idle helpers these tests rely on.
 */
package torteza.ra.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Cameras.class)
public class CameraScreenTest {

    private static SharedPreferences prefs(WC_MainActivity a) {
        // The same preferences file the activity saves to, read back to check what it stored.
        return a.getSharedPreferences("prefName", Context.MODE_PRIVATE);
    }

    @Test
    public void startOpensTheBackCameraAndRunsThePreview() {
        WC_MainActivity a = Host.start();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Sizes are saved as width, hyphen, height.
        assertEquals("800-600", prefs(a).getString("backCameraPhotoResolution", ""));
        assertTrue(a.previewActive);
        assertTrue(shadowOf(a.camera).isPreviewing());
    }

    @Test
    public void switchCameraOpensTheOtherOneAndKeepsIt() {
        WC_MainActivity a = Host.start();
        Camera back = a.camera;
        a.switchCameraButton.performClick();
        // The back camera is released before the front one is checked.
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, a.currentCamera);
        assertEquals(1, prefs(a).getInt("currentWhichCamera", 0));
        assertEquals("800-600", prefs(a).getString("frontCameraPhotoResolution", ""));
        assertTrue(a.previewActive);
        assertTrue(shadowOf(a.camera).isPreviewing());
    }

    @Test
    public void pauseReleasesTheCameraResumeReopensItBackLeaves() {
        // The device is faked before building, since setup() drives the activity through create,
        // start and resume.
        Host.device();
        ActivityController<WC_MainActivity> controller = Robolectric.buildActivity(WC_MainActivity.class).setup();
        WC_MainActivity a = controller.get();
        Host.surface(a);
        Camera first = a.camera;
        controller.pause();
        // An empty task goes through Host.gl before the checks, which expect the surface texture
        // cleared.
        Host.gl(a, () -> { });
        assertNull(a.camera);
        assertTrue(shadowOf(first).isReleased());
        assertFalse(a.previewActive);
        assertNull(a.previewRenderer.surfaceTexture);

        controller.resume();
        // After resume, the surface must be supplied again before the preview counts as active.
        Host.surface(a);
        assertTrue(a.previewActive);
        assertTrue(shadowOf(a.camera).isPreviewing());

        // Back finishes the activity, but the orientation listener stays registered until destroy.
        a.backButton.performClick();
        assertTrue(a.isFinishing());
        SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(a.orientationSensorListener));
        controller.pause().stop().destroy();
        assertFalse(shadowOf(sensors).hasListener(a.orientationSensorListener));
    }

    @Test
    public void configureCameraPrefersTheUsualSizesThenTheLargestOfARatio() {
        WC_MainActivity a = Host.start();
        a.cameraMode = 1;
        // In video mode, 1920x1080 is expected from the first list, 640x480 over 800x450 from the
        // second, and 960x540, the larger 16:9 size, from the third.
        assertSizes(a, "1920x1080,640x480,800x450", "1920-1080", "backCameraVideoResolution");
        assertSizes(a, "640x480,800x450", "640-480", "backCameraVideoResolution");
        assertSizes(a, "800x450,960x540,720x720", "960-540", "backCameraVideoResolution");
        assertEquals("true", a.camera.getParameters().get("recording-hint"));
        // The preview width follows the chosen video size.
        assertEquals(960, a.previewWidth);
        // no separate video sizes: the preview sizes serve; none that the preview offers: none
        Camera.Parameters parms = a.camera.getParameters();
        parms.remove("video-size-values");
        parms.set("preview-size-values", "1280x720,320x240");
        a.camera.setParameters(parms);
        a.configureCamera(0, 0);
        // With no video-size-values, the preview sizes are used, giving 1280x720.
        assertEquals("1280-720", prefs(a).getString("backCameraVideoResolution", ""));
        parms.set("video-size-values", "1920x1080");
        a.camera.setParameters(parms);
        a.configureCamera(0, 0);
        // A video size the preview does not offer leaves nothing to choose, saved as "0-0".
        assertEquals("0-0", prefs(a).getString("backCameraVideoResolution", ""));

        a.cameraMode = 0;
        // In photo mode, 1600x1200 is preferred over 1920x1080, and it also becomes the picture
        // size.
        assertSizes(a, "1920x1080,1600x1200,1024x768", "1600-1200", "backCameraPhotoResolution");
        assertEquals(1600, a.camera.getParameters().getPictureSize().width);
        assertSizes(a, "1920x1080,1280x720", "1920-1080", "backCameraPhotoResolution");
        assertEquals("false", a.camera.getParameters().get("recording-hint"));
    }

    /** The camera offers these sizes (as video and picture sizes); the choice is saved under key. */
    private static void assertSizes(WC_MainActivity a, String sizes, String chosen, String key) {
        Camera.Parameters parms = a.camera.getParameters();
        parms.set("video-size-values", sizes);
        parms.set("picture-size-values", sizes);
        // The preview offers every size plus a small one, so the preview never limits the choice
        // here.
        parms.set("preview-size-values", sizes + ",320x240");
        a.camera.setParameters(parms);
        a.configureCamera(0, 0);
        assertEquals(chosen, prefs(a).getString(key, ""));
    }
}
