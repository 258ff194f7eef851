package lib.camera.core;

import torteza.ra.e.WC_MainActivity;

/**
 * Sets the location text found by a LocationNameTask (on the UI thread).
 */
public class LocationTextRunnable implements Runnable {
    public final String locality;

    public LocationTextRunnable(WC_MainActivity.LocationNameTask task, String locality) {
        this.locality = locality;
    }

    @Override
    public void run() {
        WC_MainActivity.cameraSettings.activity.setTextLocation(locality);
    }
}
