package phone.cleaner.clean.master.cleaner.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.appmanager.AppUtils;
import phone.cleaner.clean.master.cleaner.main.MainActivity;

public class GeneralUtils {

    private static final String TAG = "PO (gUtils)";
    /**
     * The app's shared preferences file, the same one FragmentActions keeps its first start flag
     * in.
     */
    private static final String PREFS_NAME = "AshPreferences";
    private static final String PREFS_ROOTED = "rooted";
    private static final String PREFS_JUNK_FINDER_ALERT_SHOWN = "junkFinderAlertShown";
    /**
     * The Snap app that DialogLike links to.
     */
    private static final String SNAP_PACKAGE = "com.example.screenshot.free";
    /**
     * Placeholder address, like the code's other outside links.
     */
    private static final String WIN_OPTIMIZER_URL = "https://www.example.com/";
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/su/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su",
            "/data/local/bin/su", "/data/local/xbin/su"};

    /**
     * Converts dp to pixels for the screen's density, for example 24 dp give 48 px at density 2.
     */
    public static float getDpSize(Context context, int dp) {
        return ViewUtils.getDpSize(dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Throws an IllegalArgumentException for a value outside the int range instead of cutting it.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    /**
     * The logistic function, rising from 0 to 1: sigmoid(0) is 0.5.
     */
    public static double sigmoid(double x) {
        return 1 / (1 + Math.exp(-x));
    }

    /**
     * Names that are not an installed package, such as "com.a.b:remote", are left out.
     */
    public static ArrayList<ApplicationInfo> getApplicationInfolistFromArrayListString(Context context, ArrayList<String> packageNames) {
        PackageManager pm = context.getPackageManager();
        ArrayList<ApplicationInfo> appsInfos = new ArrayList<ApplicationInfo>();
        for (String packageName : packageNames) {
            try {
                appsInfos.add(pm.getApplicationInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "not installed: " + packageName);
            }
        }
        return appsInfos;
    }

    /**
     * Returns the names in before that are no longer in after, in the order of before.
     */
    public static ArrayList<String> compareListsAndReturnAlClosedApps(Context context, ArrayList<String> before, ArrayList<String> after) {
        ArrayList<String> closedApps = new ArrayList<String>();
        for (String processName : before) {
            if (!after.contains(processName)) {
                closedApps.add(processName);
            }
        }
        return closedApps;
    }

    /**
     * Returns the package of the installed Snap app, or "1.0" when it is not installed.
     */
    public static String whatSnapInstalled(Context context) {
        return AppUtils.isAppInstalled(context, SNAP_PACKAGE) ? SNAP_PACKAGE : "1.0";
    }

    /**
     * A device counts as rooted when it was built with test keys or an su binary is in one of the
     * usual places.
     */
    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Root is used only on a rooted device whose user switched it on in the settings.
     */
    public static boolean hasAppRootAccess(Context context) {
        return isDeviceRooted() && context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREFS_ROOTED, false);
    }

    /**
     * Starts su, which makes the root manager ask the user, and waits for it to end. Without su,
     * or when it is refused, this is only logged.
     */
    public static void requestRoot(Context context) {
        Log.d(TAG, "su exit value = " + runAsRoot(""));
    }

    /**
     * Runs the commands, each ending in a line break, in a su shell and waits for it to end.
     * Returns su's exit value, or -1 when su could not be run.
     */
    static int runAsRoot(String commands) {
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(commands + "exit\n");
            os.flush();
            return process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static void setSharedPrefsRooted(Context context, boolean rooted) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean(PREFS_ROOTED, rooted);
        edit.commit();
    }

    public static boolean getSharedPrefsJunkFinderAlertShown(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREFS_JUNK_FINDER_ALERT_SHOWN, false);
    }

    public static void setSharedPrefsJunkFinderAlertShown(Context context, boolean shown) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean(PREFS_JUNK_FINDER_ALERT_SHOWN, shown);
        edit.commit();
    }

    /**
     * Asks the launcher for a home screen shortcut that opens MainActivity.
     */
    public static void createShortcutIcon(Context context) {
        Intent shortcutIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
                context.getApplicationContext(), VersionUtils.getAppDrawableResID(VersionUtils.getCurrentVersion(context))));
        context.sendBroadcast(addIntent);
    }

    /**
     * Opens the version's page in the store app, or on the web when no store app handles market:.
     */
    public static void linkToPlayStore(Context context, int version) {
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        goToMarket.setData(Uri.parse("market://" + VersionUtils.getPlayStoreLinkFromVersionID(version)));
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            goToMarket.setData(Uri.parse("https://play.google.com/store/apps/"
                    + VersionUtils.getPlayStoreLinkFromVersionID(version)));
            context.startActivity(goToMarket);
        }
    }

    public static void linkToWinOptimizer(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WIN_OPTIMIZER_URL));
        context.startActivity(intent);
    }
}
