/*
 * Robolectric tests of the location text shown over the camera preview. A GPS fix goes to the
 * activity, which looks up an address through a Geocoder shadow that returns the static
 * Addresses.found list for any coordinates. The chosen part of that address becomes the text in
 * three places: the activity, the shared WC_MainActivity.cameraSettings, and the "prefName"
 * preferences. Tests switch the GPS provider on or off on the shadow LocationManager, then either
 * simulate fixes or call onLocationChanged directly. When the lookup runs in the background,
 * settle waits for it before the assertions.
 */
package torteza.ra.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.Settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Both shadows are needed: Host.Cameras supplies the camera parameters the screen reads at setup,
 * and Addresses replaces every Geocoder the screen creates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Cameras.class, LocationTest.Addresses.class})
public class LocationTest {

    /** The device's geocoder: the address it finds for any fix (ShadowGeocoder's is per instance). */
    @Implements(Geocoder.class)
    public static class Addresses {
        /**
         * Static, so one list serves every Geocoder instance and carries over from one test to the
         * next until a test sets it again; the empty default means no address is found.
         */
        static List<Address> found = Collections.emptyList();

        /**
         * Reports a geocoder as present, so the screen can take its address-lookup path under the
         * test runtime.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * The coordinates and max are ignored: every fix gets the same list, whatever lat and lng
         * are.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return found;
        }
    }

    // Only country, admin area and locality are filled in; every other part of the Address stays
    // unset.
    static Address address(String country, String admin, String locality) {
        Address a = new Address(Locale.US);
        a.setCountryName(country);
        a.setAdminArea(admin);
        a.setLocality(locality);
        return a;
    }

    // The fix carries the GPS provider and the current time as well as its coordinates.
    static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    // The same preferences file the screen writes to, so tests can read back the stored
    // textLocation.
    static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("prefName", Context.MODE_PRIVATE);
    }

    // Switching the shadow's GPS provider decides which branch the screen takes. The manager is
    // returned so tests can count the listeners registered on it.
    static LocationManager gps(WC_MainActivity a, boolean on) {
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        return lm;
    }

    /** Waits (with a deadline) for the AsyncTasks started so far, then runs what they posted. */
    static void settle() throws InterruptedException {
        // SERIAL_EXECUTOR runs its tasks one at a time in submission order, so this countdown runs
        // only after every AsyncTask already queued there has finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue("background task did not finish", done.await(10, TimeUnit.SECONDS));
        // The finished tasks post their results to the main looper; idling it runs them before the
        // caller asserts.
        Host.idle();
    }

    @Test
    public void gpsFixPutsTheLocalityIntoTheOverlay() throws Exception {
        Addresses.found = Arrays.asList(address("Chile", "Region Metropolitana", "Santiago"));
        Host.device();
        ActivityController<WC_MainActivity> c = Robolectric.buildActivity(WC_MainActivity.class).setup();
        WC_MainActivity a = c.get();
        LocationManager lm = gps(a, true);
        // The location icon in the settings dialog turns GPS updates on; the listener count
        // asserted after the fix shows that exactly one was registered.
        a.settingsIcon.performClick();
        assertTrue(a.settingDialog.isShowing());
        a.settingDialog.findViewById(R.id.imgloc).performClick();
        Host.idle();
        // simulateLocation delivers the fix to the registered listener. The idle then runs the
        // work it posted, and settle waits for the address lookup that work started.
        shadowOf(lm).simulateLocation(fix(-33.45, -70.66));
        Host.idle();
        settle();
        // With the default locationType "Locality", Santiago is the part chosen from the Chile
        // address.
        assertEquals("Santiago", a.textLocation);
        assertEquals("Santiago", WC_MainActivity.cameraSettings.textLocation);
        assertEquals("Santiago", prefs(a).getString("textLocation", ""));

        // the updates stop while the screen is paused and when turned off
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        c.pause();
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // The permission is granted before resuming; with it the resumed screen registers its
        // listener again, as the next assertion checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        c.resume();
        Host.idle();
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // btnStart in the dialog turns the updates off, leaving no listener on the GPS provider.
        a.settingDialog.findViewById(R.id.btnStart).performClick();
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void gpsOffAsksForTheLocationSettings() {
        WC_MainActivity a = Host.start();
        LocationManager lm = gps(a, false);
        a.settingsIcon.performClick();
        // With GPS off, the same button opens the system location settings for a result instead of
        // registering a listener.
        a.settingDialog.findViewById(R.id.btnStart).performClick();
        Host.idle();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        // Request code 100 is the code the screen uses for the location-settings result.
        assertEquals(100, asked.requestCode);
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void locationTypeChoosesTheAddressPart() {
        Address paris = address("France", "Ile-de-France", "Paris");
        paris.setAddressLine(0, "1 Rue de Rivoli");
        Addresses.found = Arrays.asList(paris);
        WC_MainActivity a = Host.start();
        assertEquals("Locality", a.locationType);

        // the part locationType names (as the preference gives it) becomes the text
        a.locationType = "AdminArea";
        // Called directly, and checked without settle, so the list, the map and the text are all
        // filled in by the time it returns.
        a.onLocationChanged(fix(48.85, 2.35));
        // Order is "None", the degree text, country, admin area, locality, then the address line.
        // 48.85 and 2.35 are both positive, giving N and E.
        assertEquals(Arrays.asList("None", "48.85N 2.35E", "France", "Ile-de-France", "Paris", "1 Rue de Rivoli"),
                a.locationList);
        // locationMap runs backwards, from each shown text to the name of the part it came from.
        assertEquals("Address", a.locationMap.get("1 Rue de Rivoli"));
        assertEquals("CountryName", a.locationMap.get("France"));
        assertEquals("Locality", a.locationMap.get("Paris"));
        assertEquals("Ile-de-France", a.textLocation);
        assertEquals("Ile-de-France", WC_MainActivity.cameraSettings.textLocation);
        assertEquals("Ile-de-France", prefs(a).getString("textLocation", ""));

        // a text still among the parts stays
        a.locationType = "CountryName";
        // Changing locationType alone does not switch the text while the old text is still one of
        // the parts.
        a.onLocationChanged(fix(48.85, 2.35));
        assertEquals("Ile-de-France", a.textLocation);

        // an old text, and a part the address lacks: no location text
        a.setTextLocation("Lyon");
        a.locationType = "SubLocality";
        a.onLocationChanged(fix(48.85, 2.35));
        assertEquals("", a.textLocation);
        assertEquals("", WC_MainActivity.cameraSettings.textLocation);

        // no address found: the text is left as it is
        a.setTextLocation("Lyon");
        // An empty result from the geocoder leaves textLocation untouched, rather than clearing
        // it.
        Addresses.found = Collections.emptyList();
        a.onLocationChanged(fix(48.85, 2.35));
        assertEquals("Lyon", a.textLocation);
    }

    @Test
    public void degreeTextNamesTheHemispheres() {
        Addresses.found = Arrays.asList(address("Chile", "Region Metropolitana", "Santiago"));
        Host.device();
        // Committed before the activity is built, so the screen reads "Degree" when it starts.
        prefs(RuntimeEnvironment.getApplication()).edit()
                .putString("locationType", "Degree").commit();
        WC_MainActivity a = Robolectric.buildActivity(WC_MainActivity.class).setup().get();
        a.onLocationChanged(fix(-33.5, -70.25));
        // Negative latitude -33.5 becomes 33.5S and negative longitude -70.25 becomes 70.25W: the
        // value is shown without its sign, followed by the hemisphere letter.
        assertEquals("Degree", a.locationMap.get("33.5S 70.25W"));
        assertEquals("33.5S 70.25W", a.textLocation);
        assertEquals("33.5S 70.25W", WC_MainActivity.cameraSettings.textLocation);
    }
}
