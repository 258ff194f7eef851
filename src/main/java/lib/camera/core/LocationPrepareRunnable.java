package lib.camera.core;

import torteza.ra.e.WC_MainActivity;

/**
 * Clears the location text before a LocationNameTask sets the new one.
 */
public class LocationPrepareRunnable extends LocationTextRunnable {

    public LocationPrepareRunnable(WC_MainActivity.LocationNameTask task) {
        super(task, "");
    }
}
