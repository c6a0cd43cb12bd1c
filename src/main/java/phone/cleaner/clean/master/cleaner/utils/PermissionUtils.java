/*
 * Checks and requests Android runtime permissions and the usage-stats app-op, and passes
 * permission results back to actions that wait for them. checkPermissions tests MAIN_PERMISSIONS
 * and usage access and shows one of three DialogPermissionAsker kinds. checkAndRequestPermissions
 * asks for a whole array at once, while checkPermissionAndAsk asks for one permission and parks
 * its action. The Activity must forward its results to handleRequestPermissionsResult, which runs
 * that action on a grant or shows a Toast on denial. The static fields are shared across all
 * calls, so only one action can wait at a time and a newer ask replaces it.
 */
package phone.cleaner.clean.master.cleaner.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.dialog.DialogPermissionAsker;

/**
 * This class manages the application permissions handling.
 */

public class PermissionUtils {

    /**
     * Empty, so checkAndRequestPermissions given this array finds nothing missing and sends no
     * request.
     */
    public static final String[] SCHEDULER_PERMISSIONS = new String[]{
    };

    /**
     * The permissions checkPermissions tests; each one not granted is added to
     * alPermissionsToBeAsked and leads to a dialog.
     */
    public static final String[] MAIN_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NOTIFICATION_POLICY,
    };
    /**
     * Code used by checkAndRequestPermissions; handleRequestPermissionsResult only logs the
     * outcome for it.
     */
    public static final int MY_PERMISSION_REQUEST_ALL = 666;
    /**
     * These small codes differ from 666, so results for the batch request and for single requests
     * reach different switch cases.
     */
    public static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
    public static final int MY_PERMISSION_REQUEST_CLEAR_APP_CACHE = 1;
    public static final int MY_PERMISSION_REQUEST_KILL_BACKGROUND_PROCESSES = 2;
    public static final int MY_PERMISSION_REQUEST_WAKE_LOCK = 3;
    public static final int MY_PERMISSION_REQUEST_WRITE_HISTORY_BOOKMARKS = 4;
    public static final int MY_PERMISSION_REQUEST_READ_HISTORY_BOOKMARKS = 5;
    public static final int MY_PERMISSION_REQUEST_EXPAND_STATUS_BAR = 6;
    public static final int MY_PERMISSION_REQUEST_WRITE_SETTINGS = 7;
    public static final int MY_PERMISSION_REQUEST_CHANGE_WIFI_STATE = 8;
    public static final int MY_PERMISSION_REQUEST_ACCESS_WIFI_STATE = 9;
    public static final int MY_PERMISSION_REQUEST_ACCESS_NETWORK_STATE = 10;
    public static final int MY_PERMISSION_REQUEST_CHANGE_NETWORK_STATE = 11;
    public static final int MY_PERMISSION_REQUEST_WRITE_SYNC_SETTINGS = 12;
    public static final int MY_PERMISSION_REQUEST_READ_SYNC_SETTINGS = 13;
    public static final int MY_PERMISSION_REQUEST_BLUETOOTH = 14;
    public static final int MY_PERMISSION_REQUEST_BLUETOOTH_ADMIN = 15;
    /**
     * checkPermissionAndAsk sends every request under this code, whatever the permission; a grant
     * under it runs the action that call was given.
     */
    public static final int MY_PERMISSION_REQUEST_INSTALL_SHORTCUT = 16;
    public static final int MY_PERMISSION_REQUEST_RECEIVE_BOOT_COMPLETED = 17;
    public static final int MY_PERMISSION_REQUEST_INTERNET = 18;
    /**
     * Follows the order of the request codes but skips the two bookmark codes, and ends with
     * GET_TASKS, which has no code.
     */
    public static final String[] ALL_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CLEAR_APP_CACHE,
            Manifest.permission.KILL_BACKGROUND_PROCESSES,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.EXPAND_STATUS_BAR,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.WRITE_SYNC_SETTINGS,
            Manifest.permission.READ_SYNC_SETTINGS,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            "com.android.launcher.permission.INSTALL_SHORTCUT",
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.INTERNET,
            Manifest.permission.GET_TASKS,
    };
    /**
     * Set to true each time checkPermissions shows a dialog; nothing in this class sets it back to
     * false.
     */
    public static boolean hasJustAsked;
    /**
     * Set back to null by each checkPermissions and created on its first missing permission, so it
     * holds only the permissions the last check found missing.
     */
    public static ArrayList<String> alPermissionsToBeAsked;
    /**
     * The action of the last checkPermissionAndAsk that had to ask, run once the user grants.
     */
    private static Runnable runWhenGranted;

    /**
     * On API 23 and up, asks for the whole array, granted entries included, as soon as one entry
     * is missing. Its result goes to the MY_PERMISSION_REQUEST_ALL case, which only logs.
     */
    public static void checkAndRequestPermissions(Activity activity,
                                                  String[] permissions) {
        // LOLLIPOP_MR1 is API 22, so this is the same API 23 threshold that checkPermissions tests
        // with M.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            boolean requestPermissions = false;
            for (final String permission : permissions) {
                if (activity.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions = true;
                    // One missing permission is enough to request the full array, so the scan
                    // stops there.
                    break;
                }
            }
            if (requestPermissions) {
                activity.requestPermissions(permissions, MY_PERMISSION_REQUEST_ALL);
            }
        }
    }

    /**
     * True only when the usage-stats app-op for this app's own uid is MODE_ALLOWED; any other
     * mode, such as MODE_DEFAULT, gives false.
     */
    public static boolean checkUsageStatsEnabled(Context c) {
        // Below N (API 24) this always returns true, so on API 23 checkPermissions can only show
        // the PERMISSIONS dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //Usage access is only checked on SDK N and above
            return true;
        }
        boolean result;
        try {
            final ApplicationInfo info = c.getPackageManager().getApplicationInfo(
                    c.getPackageName(), 0);
            final AppOpsManager appOpsManager = (AppOpsManager) c.getSystemService(Context.APP_OPS_SERVICE);
            final int mode = appOpsManager.checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    info.uid, info.packageName);
            result = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (final PackageManager.NameNotFoundException e) {
            // The app's own package could not be found, so usage access counts as not granted.
            result = false;
        }
        return result;
    }

    /**
     * Returns the dialog it showed, for the caller to hand in on the next check, which dismisses
     * it. It returns null when everything is granted or below API 23.
     */
    public static DialogPermissionAsker checkPermissions(Context c, DialogPermissionAsker dpa) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //Runtime permissions exist only from API 23 on
            if (dpa != null && dpa.isShowing()) {
                //If old dialog is showing we must dismiss it
                dpa.dismiss();
            }
            boolean showDialog = false;
            alPermissionsToBeAsked = null;
            //If one permission is not granted...
            for (String permission : MAIN_PERMISSIONS) {
                if (c.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (alPermissionsToBeAsked == null) {
                        alPermissionsToBeAsked = new ArrayList<>();
                    }
                    alPermissionsToBeAsked.add(permission);
                    showDialog = true;
                }
            }
            //Dialog type: 0 = permissions and usage access, 1 = usage access only, 2 = permissions only
            if (showDialog && !checkUsageStatsEnabled(c)) {
                // Permissions are missing and usage access is off.
                dpa = new DialogPermissionAsker(c, DialogPermissionAsker.ASK_BOTH);
                hasJustAsked = true;
                // The dialog was just created, so it is not yet showing and show() is called.
                if (!dpa.isShowing()) {
                    dpa.show();
                }
                return dpa;
            } else if (!checkUsageStatsEnabled(c)) {
                dpa = new DialogPermissionAsker(c, DialogPermissionAsker.USAGE_STATS);
                hasJustAsked = true;
                if (!dpa.isShowing()) {
                    dpa.show();
                }
                return dpa;
            } else if (showDialog) {
                // Usage access is on but at least one of MAIN_PERMISSIONS is missing.
                dpa = new DialogPermissionAsker(c, DialogPermissionAsker.PERMISSIONS);
                hasJustAsked = true;
                if (!dpa.isShowing()) {
                    dpa.show();
                }
                return dpa;
            } else {
                if (dpa != null && dpa.isShowing()) {
                    dpa.dismiss();
                }
            }
        }
        // Reached below API 23, or when everything is granted.
        return null;
    }

    /**
     * Runs r at once and returns false if the permission is held or the API is below 23. Otherwise
     * it requests the permission and returns true; r runs when the user grants it. On API 23 and
     * up, c must be an Activity that hands its results to handleRequestPermissionsResult.
     */
    public static boolean checkPermissionAndAsk(final Context c, final String permission, final Runnable r) {
        // API 22 and below grant permissions at install time, so the action runs at once.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            r.run();
            return false;
        } else {
            boolean showDialog = false;
            if (c.checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                showDialog = true;
            }
            if (showDialog) {
                String[] permissions = new String[1];
                permissions[0] = permission;
                // Replaces any action still waiting from an earlier ask, so only the latest one
                // runs on a grant.
                runWhenGranted = r;
                ((Activity) c).requestPermissions(permissions, MY_PERMISSION_REQUEST_INSTALL_SHORTCUT);
                return true;
            } else {
                r.run();
                return false;
            }
        }
    }

    /**
     * Only grantResults[0] is read. For a single-permission request that is its only result, but
     * for the batch request the log reflects only the first permission.
     */
    public static void handleRequestPermissionsResult(final Context c, final int requestCode,
                                                      final String permissions[],
                                                      final int[] grantResults) {
        Log.d("%%%", "handleRequestPermissionsResult");
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_ALL:
                // An empty grantResults counts as denied here.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("%%%", "granted");
                } else {
                    Log.d("%%%", "denied");
                }
                break;
            case MY_PERMISSION_REQUEST_INSTALL_SHORTCUT: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("%%%", "granted");
                    // runWhenGranted is not cleared after it runs, so it stays set until the next
                    // ask replaces it.
                    if (runWhenGranted != null) {
                        runWhenGranted.run();
                    }
                } else {
                    Log.d("%%%", "denied");
                    // Joins the requested names with ", " after the denial text, e.g. "<text>
                    // android.permission.WRITE_EXTERNAL_STORAGE".
                    Toast.makeText(c, c.getString(R.string.permission_denied) + " " + TextUtils.join(", ", permissions), Toast.LENGTH_LONG).show();
                    Log.d("%%%", "denied");
                }
                break;
            }
            default:
                break;
        }
    }

}
