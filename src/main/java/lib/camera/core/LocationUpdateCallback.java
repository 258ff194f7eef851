/*
 * For each location result, stores the newest fix and the local update time on the activity, then
 * lets the activity react and refresh its location text.
 */
package lib.camera.core;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.text.DateFormat;
import java.util.Date;

import torteza.ra.e.WC_MainActivity;

/**
 * Hands each location update to the activity.
 */
public class LocationUpdateCallback extends LocationCallback {
    public final WC_MainActivity activity;

    public LocationUpdateCallback(WC_MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        // Of the locations in one result, only the most recent is used.
        Location location = result.getLastLocation();
        activity.currentLocation = location;
        activity.lastUpdatedTime = DateFormat.getTimeInstance().format(new Date());
        activity.onLocationChanged(location);
        activity.refreshLocationText();
    }
}
