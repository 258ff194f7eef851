/*
 * Shows the thumbnail through PreviewBitmapRunnable, then marks recording as stopped and restores
 * the record button, gallery, mode pager and camera switch.
 */
package lib.camera.core;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;

import torteza.ra.e.R;
import torteza.ra.e.WC_MainActivity;

/**
 * After a recording stops: shows its thumbnail and puts the controls back.
 */
public class BitmapRunnable extends PreviewBitmapRunnable {

    public BitmapRunnable(WC_MainActivity activity, Bitmap bitmap) {
        super(activity, bitmap);
    }

    @Override
    public void run() {
        super.run();
        activity.recordingStarted = false;
        activity.toggleRecordingButton.setEnabled(true);
        activity.toggleRecordingButton.setBackgroundResource(R.drawable.recordingbutton_normal);
        activity.galleryLayout.setVisibility(View.VISIBLE);
        activity.cameraModePager.setVisibility(View.VISIBLE);
        // The switch button is shown again only when the device has at least two cameras.
        if (Camera.getNumberOfCameras() >= 2) {
            activity.switchCameraButton.setVisibility(View.VISIBLE);
        }
        activity.switchCameraButton.setAlpha(255);
    }
}
