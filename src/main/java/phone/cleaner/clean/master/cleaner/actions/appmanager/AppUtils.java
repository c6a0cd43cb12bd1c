/*
 * Actions for the app manager: intents to uninstall a package, open its settings page or launch
 * it, a root uninstall through su, an installed check, and adding checked packages to a saved
 * whitelist or not-suspicious list. addAppsToList updates the saved list and the matching
 * in-memory rows together, then persists the whole list through AppSettings so both stay in step.
 */
package phone.cleaner.clean.master.cleaner.actions.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;

public class AppUtils {
    
    /**
     * Mode values for addAppsToList. They choose which row flag is set and which saved list is
     * written.
     */
    public static final int WHITELIST               = 0;
    public static final int NOT_SUSPICIOUS_LIST     = 1;

    public static void deleteApp(Context context, String packageName) {
        // The "package:" URI names the target package for the uninstall intent, and the same form
        // is used for the settings page below.
        Uri uri = Uri.parse("package:" + packageName);
        context.startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uri));
    }

    public static void moreInfos(Context context, String packageName) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }

    public static void launchApp(Context context, String packageName) {
        try {
            // When the package has no launch intent the lookup returns null. The failure that
            // follows, like any failure to start, is caught and shown as a toast.
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.cannot_launch_app), Toast.LENGTH_LONG).show();
        }
    }

    public static void addAppsToWhitelist(ArrayList<String> aChecked, Context context, ArrayList<String> aWhitelist, List<AppManagerRow> alAppManagerRow) {
        addAppsToList(aChecked, context, aWhitelist, alAppManagerRow, WHITELIST);
    }

    public static void addAppsToNotSuspiciousList(ArrayList<String> aChecked, Context context, ArrayList<String> aNotSuspiciousList, List<AppManagerRow> alAppManagerRow) {
        addAppsToList(aChecked, context, aNotSuspiciousList, alAppManagerRow, NOT_SUSPICIOUS_LIST);
    }

    public static void addAppsToList(ArrayList<String> aChecked, Context context, ArrayList<String> aSavedList, List<AppManagerRow> alAppManagerRow, int mode) {
        // Names already saved are skipped and leave their rows untouched. For example, checked [a,
        // b] with saved [b] appends only a, then flags and unchecks a's row.
        for(String appPackageName : aChecked) {
            if(!aSavedList.contains(appPackageName)) {
                aSavedList.add(appPackageName);
                // Every row with the same package name is updated, so duplicate rows for one
                // package all change together.
                for(AppManagerRow row : alAppManagerRow) {
                    if(row.getPackageName().equals(appPackageName)) {
                        switch (mode) {
                            case WHITELIST:
                                row.setOnWhiteList(true);
                                break;
                            case NOT_SUSPICIOUS_LIST:
                                row.setNotSuspicious(true);
                                break;
                        }
                        row.setChecked(false);
                    }
                }
            }
        }

        // The list is saved even when nothing was added. Any mode other than the two constants
        // still appends names and unchecks rows but sets no flag and saves nothing.
        switch (mode) {
            case WHITELIST:
                AppSettings.saveWhiteList(aSavedList, context);
                break;
            case NOT_SUSPICIOUS_LIST:
                AppSettings.saveNotSuspiciousList(aSavedList, context);
        }
    }

    /**
     * Runs "pm uninstall" inside an su shell and waits for the shell to exit. If su cannot be
     * started, exec throws IOException and the method returns false.
     */
    public static boolean deleteAppRoot(Context context, String appPackageName) {
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("pm uninstall " + appPackageName + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
            os.close();
            process.destroy();

            // Success is judged by whether the package is still installed, so a refused root
            // prompt or a failed uninstall both return false.
            return !isAppInstalled(context, appPackageName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses a flagless application lookup. A NameNotFoundException is the only outcome read as not
     * installed.
     */
    public static boolean isAppInstalled(Context context, String appPackageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo(appPackageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
