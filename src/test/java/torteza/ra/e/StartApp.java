/*
 * Launches the camera activity once through Host with the camera shadow installed and prints,
 * right after launch, the opened camera, preview size and state, mode, which controls are visible,
 * the overlay text and the media folder; it checks nothing.
 */
package torteza.ra.e;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/**
 * Starts the camera screen under Robolectric (the README's start command) and prints what it holds.
 * Not a test: surefire's default includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Cameras.class)
public class StartApp {
    @Test
    public void start() {
        WC_MainActivity a = Host.start();
        System.out.println("camera screen started");
        // Camera id 0 prints as back and any other id as front.
        System.out.println("  camera:        " + (ShadowCamera.getLastOpenedCameraId() == 0 ? "back" : "front")
                + " (id " + ShadowCamera.getLastOpenedCameraId() + ")");
        System.out.println("  preview size:  " + a.previewWidth + "x" + a.previewHeight
                + ", preview running: " + a.previewActive);
        System.out.println("  mode:          " + (a.cameraMode == 0 ? "photo" : "video"));
        System.out.println("  capture:       " + shown(a.captureButton) + ", record: " + shown(a.toggleRecordingButton)
                + ", gallery: " + shown(a.galleryLayout) + ", switch camera: " + shown(a.switchCameraButton));
        // Newlines become ' | ' so a multi-line overlay text prints on one line.
        System.out.println("  overlay text:  " + WC_MainActivity.customText.replace("\n", " | "));
        System.out.println("  media folder:  " + WC_MainActivity.mediaDirectory);
    }

    private static String shown(View v) {
        return v.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
