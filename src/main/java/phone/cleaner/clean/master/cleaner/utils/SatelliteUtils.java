/*
 * Two shared static values, a flag starting false and a count starting at 0.
 */
package phone.cleaner.clean.master.cleaner.utils;

public class SatelliteUtils {
    public static boolean showAd = false;
    public static int showAdCount = 0;

}
