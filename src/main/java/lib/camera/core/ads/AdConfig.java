package lib.camera.core.ads;

/**
 * Whether the album button shows an interstitial ad first, and the ad unit it loads.
 */
public class AdConfig {
    public static boolean enabled = true;
    public static String adUnitId = "";
}
