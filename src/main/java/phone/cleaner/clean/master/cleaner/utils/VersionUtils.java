/*
 * Derives a version number from substrings of the package name and maps a version to an app name,
 * launcher icon and store link. The name is the same string resource for every version, and only
 * version 0 gets its own icon.
 */
package phone.cleaner.clean.master.cleaner.utils;

import android.content.Context;

import phone.cleaner.clean.master.cleaner.R;

/**
 * This utility class maps the package name to an app version
 * and provides the name, icon and store link per version.
 */

public class VersionUtils {

    public static final int VERSION_DROID_OPTIMIZER = 0;

    public static final int VERSION_APP_MANAGER = 1;

    public static final int VERSION_JUNK_FINDER = 2;

    public static final int VERSION_AUTO_CLEAN_UP = 3;

    public static final int VERSION_SCHEDULER = 4;

    public static final int VERSION_PRIVACY_ADVISOR = 5;

    /**
     * The tests run in order and the first match wins, e.g. a name containing both "junk" and
     * "auto" gives VERSION_JUNK_FINDER.
     */
    public static int getCurrentVersion(Context c) {
        final String packageName = c.getPackageName();
        if (packageName.contains("optimizer")) {
            return VERSION_DROID_OPTIMIZER;
        } else if (packageName.contains("manager")) {
            return VERSION_APP_MANAGER;
        } else if (packageName.contains("junk")) {
            return VERSION_JUNK_FINDER;
        } else if (packageName.contains("auto")) {
            return VERSION_AUTO_CLEAN_UP;
        } else if (packageName.contains("scheduler")) {
            return VERSION_SCHEDULER;
        } else if (packageName.contains("privacy")) {
            return VERSION_PRIVACY_ADVISOR;
        } else {
            //Default is DroidOptimizer version
            return VERSION_DROID_OPTIMIZER;
        }
    }

    /**
     * Every case, default included, returns R.string.app_name, so the result does not depend on
     * version.
     */
    public static String getAppName(Context c, int version) {
        switch (version) {
            case VERSION_DROID_OPTIMIZER:
                return c.getString(R.string.app_name);
            case VERSION_APP_MANAGER:
                return c.getString(R.string.app_name);
            case VERSION_JUNK_FINDER:
                return c.getString(R.string.app_name);
            case VERSION_AUTO_CLEAN_UP:
                return c.getString(R.string.app_name);
            case VERSION_SCHEDULER:
                return c.getString(R.string.app_name);
            case VERSION_PRIVACY_ADVISOR:
                return c.getString(R.string.app_name);
            default:
                return c.getString(R.string.app_name);
        }
    }

    /**
     * Only VERSION_DROID_OPTIMIZER maps to ic_launcher_small; every other value, unknown ones
     * included, maps to ic_launcher_2.
     */
    public static int getAppDrawableResID(int version) {
        switch (version) {
            case VERSION_DROID_OPTIMIZER:
                return R.drawable.ic_launcher_small;
            case VERSION_APP_MANAGER:
                return R.drawable.ic_launcher_2;
            case VERSION_JUNK_FINDER:
                return R.drawable.ic_launcher_2;
            case VERSION_AUTO_CLEAN_UP:
                return R.drawable.ic_launcher_2;
            case VERSION_SCHEDULER:
                return R.drawable.ic_launcher_2;
            case VERSION_PRIVACY_ADVISOR:
                return R.drawable.ic_launcher_2;
            default:
                return R.drawable.ic_launcher_2;
        }
    }

    /**
     * Returns the same relative "details?id=..." path for any version; it has no scheme or host.
     */
    public static String getPlayStoreLinkFromVersionID(int version) {
        return "details?id=phone.cleaner.clean.master.cleaner";

    }
}
