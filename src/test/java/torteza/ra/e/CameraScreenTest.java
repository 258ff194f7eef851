package torteza.ra.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Cameras.class)
public class CameraScreenTest {

    @Test
    public void startOpensTheBackCameraAndRunsThePreview() {
        WC_MainActivity a = Host.start();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals("800-600", a.getSharedPreferences("prefName", Context.MODE_PRIVATE)
                .getString("backCameraPhotoResolution", ""));
        assertTrue(a.previewActive);
        assertTrue(shadowOf(a.camera).isPreviewing());
    }
}
