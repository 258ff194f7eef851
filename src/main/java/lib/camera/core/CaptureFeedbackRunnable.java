package lib.camera.core;

import torteza.ra.e.WC_MainActivity;

/**
 * Enables the capture-while-recording button again once its photo is saved.
 */
public class CaptureFeedbackRunnable implements Runnable {
    public final WC_MainActivity activity;

    public CaptureFeedbackRunnable(WC_MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.captureWhenRecordButton.setEnabled(true);
    }
}
