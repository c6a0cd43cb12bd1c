/*
 * Gathers the device cleaning actions behind static helpers: killing background processes and
 * measuring the memory that frees, asking the package manager to trim storage, listing running
 * apps by a method chosen by API level, and disabling, enabling or uninstalling apps. The
 * one-click methods read AppSettings to decide which steps run, sample available memory before and
 * after, and add the totals to Statistics. Root work goes through an su shell that runs pm
 * commands, and after an uninstall a delayed Handler task rechecks which packages are really gone
 * and stores them through AppSettings. Several methods post work to a new Handler, so they must be
 * called on a thread with a Looper.
 */
package phone.cleaner.clean.master.cleaner.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.appmanager.AppManagerActivity;
import phone.cleaner.clean.master.cleaner.actions.appmanager.AppManagerListAdapter;
import phone.cleaner.clean.master.cleaner.actions.appmanager.AppManagerRow;
import phone.cleaner.clean.master.cleaner.actions.appmanager.AppUtils;
import phone.cleaner.clean.master.cleaner.dialog.DialogAlert;
import phone.cleaner.clean.master.cleaner.main.resultinfo.ResultInfoContainer;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Statistics;
import phone.cleaner.clean.master.cleaner.z_utils.ProcessManager;

/**
 * Holds only static methods and constants; it has no instance fields.
 */
public class CleanUtils {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("M-d-yyyy HH:mm:ss");
    /**
     * Log tag shared by every Log.d call in this class.
     */
    public static final String TAG = "%%%";
    /**
     * Values for the showresult argument of oneClickClean: SHOW_TOAST posts a toast, SHOW_DIALOG
     * returns the text without the free memory line, and any other value such as SHOW_NIX appends
     * that line to the returned text.
     */
    public static final int SHOW_DIALOG = 0, SHOW_TOAST = 1, SHOW_NIX = 2;

    /**
     * Runs the enabled one-click steps and returns a text report. Available memory is sampled
     * before the steps and again after both, so the freed amount covers the killed apps and the
     * cache trim together; it is added to the lifetime statistics along with the number of apps
     * counted as closed.
     */
    public static String oneClickClean(final Context context, int showresult, boolean whiteList) {
        AppSettings settings = new AppSettings();
        settings.loadSettings(context);

        long freeRam = MemoryUtils.getAvailableMemory(context);
        int closedAppsSize = 0;
        // The report starts as the text "0", the SHOW_DIALOG value, and each enabled step appends
        // one line after it.
        String resultInfo = SHOW_DIALOG + "";
        // kill apps
        if (settings.isOneClickEndAppsChecked()) {
            // Passing null makes closeApps query the running processes itself.
            ArrayList<String> closedApps = closeApps(context, whiteList, null);
            closedAppsSize = closedApps.size();
            resultInfo = resultInfo + closedAppsSize + " "
                    + context.getString(R.string.apps_closed) + "\n";
        }
        if (settings.isOneClickCleanCacheChecked()) {
            String clearedCache = cleanCache(context);
            resultInfo = resultInfo + context.getString(R.string.cleared_cache) + ": "
                    + clearedCache + "\n";
        }

        // show result of action
        long freedRam = MemoryUtils.getAvailableMemory(context) - freeRam;
        final String newRam = MemoryUtils.formatSizeToString(freedRam);
        if (showresult == SHOW_TOAST) {
            // The Handler binds to the calling thread's Looper. The toast appears 500 ms later,
            // and a formatted size whose first character is 0 shows the plain done message instead
            // of the amount.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (newRam.charAt(0) == '0') {
                        Toast.makeText(context, context.getString(R.string.all_done),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.new_free_memory)
                                + ": " + newRam + ".", Toast.LENGTH_LONG).show();
                    }
                }
            }, 500);
        } else if (showresult != SHOW_DIALOG) {
            // Reached only for showresult values other than SHOW_TOAST and SHOW_DIALOG.
            resultInfo = resultInfo + "\n" + context.getString(R.string.new_free_memory)
                    + ": " + newRam + ".";
        }

        Statistics stats = new Statistics(context);
        stats.setFreedMemoryEver(stats.getFreedMemoryEver() + freedRam);
        stats.setClosedAppsEver(stats.getClosedAppsEver() + closedAppsSize);
        stats.saveStatistics(true);
        return resultInfo;
    }

    /**
     * Variant that fills a ResultInfoContainer instead of a string. A non-null closedApps list is
     * used as the set of processes to kill, while null lets closeApps look them up. Memory freed
     * is measured right after the kill step and before the cache step, so it reflects only the
     * kills.
     */
    public static ResultInfoContainer oneClickCleanResultInfo(final Context context, int showresult, boolean whiteList, ArrayList<String> closedApps) {
        long freeRam = MemoryUtils.getAvailableMemory(context);
        AppSettings settings = new AppSettings();
        settings.loadSettings(context);
        ResultInfoContainer resultInfoContainer = new ResultInfoContainer();
        // kill apps
        if (settings.isOneClickEndAppsChecked()) {
            // The statistics step below calls size() on resultInfoContainer.closedApps whether or
            // not this branch runs.
            resultInfoContainer.closedApps = closeApps(context, whiteList, closedApps);
        }

        long freedRam = MemoryUtils.getAvailableMemory(context) - freeRam;
        // The difference is stored as a magnitude, so a drop of 200 MB during the kills is
        // recorded as 200 MB freed.
        if (freedRam < 0) {
            freedRam = freedRam * (-1);
        }
        final String newRam = MemoryUtils.formatSizeToString(freedRam);
        resultInfoContainer.newFreeRAM = newRam;

        if (settings.isOneClickCleanCacheChecked()){
            String clearedCache = cleanCache(context);
            resultInfoContainer.clearedCache = clearedCache;
        }

        // update statistics
        Statistics stats = new Statistics(context);
        stats.setFreedMemoryEver(stats.getFreedMemoryEver() + freedRam);
        stats.setClosedAppsEver(stats.getClosedAppsEver() + resultInfoContainer.closedApps.size());

        double totalRam = MemoryUtils.getTotalRam();
        // Available memory, in bytes, is divided by 1024 (shift by 10) into KB, the unit of
        // getTotalRam().
        double availableRam = MemoryUtils.getAvailableMemory(context) >> 10;

        // 100/(totalRam/availableRam) equals 100*availableRam/totalRam, the available share in
        // percent. For example, totalRam 4096 and availableRam 1024 give 25. Only a new maximum
        // is stored.
        int percentage = (int)Math.round(100/(totalRam/availableRam));
        int highestPercentage = stats.getHighestPercentageEver();
        if (highestPercentage < percentage) {
            stats.setHighestPercentageEver(percentage);
        }

        stats.saveStatistics(true);
        return resultInfoContainer;
    }

    /**
     * Asks the package manager, through reflection, to free storage, and reports how much internal
     * storage became available by comparing free space before and after. The target is found by
     * scanning the declared methods of the runtime PackageManager class for the name
     * freeStorageAndNotify.
     */
    public static String cleanCache(Context context) {
        PackageManager mPm = context.getPackageManager();

        Method[] methods = mPm.getClass().getDeclaredMethods();
        long cacheSize = MemoryUtils.getAvailableInternalStorageSize();
        for (Method mMethod : methods) {
            if (mMethod.getName().equals("freeStorageAndNotify")) {
                try {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Object[] args = new Object[3];
                        args[0] = String.valueOf(Long.MAX_VALUE);
                        args[1] = 0L;
                    } else {
                        long dataSize = Long.MAX_VALUE;
                        // Before Lollipop the method is invoked with Long.MAX_VALUE as the size
                        // and null as the second argument.
                        mMethod.invoke(mPm, dataSize, null);

                    }
                    // Leaves the loop after the first matching method that does not throw; a
                    // throwing match is logged and the scan goes on to any other method with the
                    // same name.
                    break;
                } catch (InvocationTargetException e) {
                    // Reflection wraps the callee's exception, so the cause is the one logged.
                    Throwable cause = e.getCause();
                    cause.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Free space is read again only after the loop, so the result is the change in available
        // internal storage over the whole call.
        long newFreeCacheSize = MemoryUtils.getAvailableInternalStorageSize() - cacheSize;
        return MemoryUtils.formatSizeToString(newFreeCacheSize);
    }

    /**
     * Kills background processes and returns only those whose kill was followed by a rise in
     * available memory. When closedApps is null the current list from getRunningProcesses is used.
     * Each reading is compared with the last one that rose: with 1000 before, killing A raising it
     * to 1200 adds A and makes 1200 the baseline, and killing B leaving it at 1200 leaves B out.
     */
    public static ArrayList<String> closeApps(Context context, boolean whiteList, ArrayList<String> closedApps) {
        if (closedApps == null) {
            closedApps = getRunningProcesses(context, 0);
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<String> whitelist = AppSettings.getWhiteList(context);
        ArrayList<String> processList = closedApps;
        ArrayList<String> closedProcesses = new ArrayList<>();
        long ramBeforeCleaning = MemoryUtils.getAvailableMemory(context);
        long ramAfterCleaning;
        // Whitelist mode needs both the flag and a stored list; it skips whitelisted names, while
        // the other mode skips any name containing this app's package name. A null stored list
        // falls back to the other mode even when whiteList is true.
        if (whitelist != null && whiteList) {
            for (String processName : processList) {
                if (!whitelist.contains(processName)) {
                    am.killBackgroundProcesses(processName);
                    ramAfterCleaning = MemoryUtils.getAvailableMemory(context);
                    if (ramBeforeCleaning < ramAfterCleaning) {
                        closedProcesses.add(processName);
                        ramBeforeCleaning = ramAfterCleaning;
                    }
                }
            }
        } else {
            for (String processName : processList) {
                if (processName.contains("phone.cleaner.clean.master.cleaner")) {
                    continue;
                } else {
                    am.killBackgroundProcesses(processName);
                    ramAfterCleaning = MemoryUtils.getAvailableMemory(context);
                    if (ramBeforeCleaning < ramAfterCleaning) {
                        closedProcesses.add(processName);
                        ramBeforeCleaning = ramAfterCleaning;
                    }
                }
            }
        }
        return closedProcesses;
    }

    /**
     * Builds the list of running process or package names with a method chosen by API level:
     * getRunningAppProcesses below Lollipop, ProcessManager from Lollipop through Marshmallow, and
     * running services plus app processes above Marshmallow. timeframe is checked only against 99
     * in the newest branch, which switches to packages used in the last 100 seconds; any other
     * value, such as the 30000 passed elsewhere, acts like 0.
     */
    public static ArrayList<String> getRunningProcesses(Context context, int timeframe) {
        final ArrayList<String> procList = new ArrayList<>();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                procList.add(info.processName);
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Log.d(TAG, "TASKS");
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Asks for at most 1000 running services.
                List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(1000);
                if (timeframe == 99) {
                    // Passing 0 makes getUsageStatsList use its 100 second default, and the names
                    // added here are package names from usage stats rather than process names.
                    List<UsageStats> usages = getUsageStatsList(context, 0);
                    for (UsageStats usageStats : usages) {
                        procList.add(usageStats.getPackageName());
                    }
                } else {
                    for (ActivityManager.RunningServiceInfo singleTask : runningServices) {
                        Log.d(TAG, " task = " + singleTask.process);
                        // Checking contains before adding keeps each name once when several
                        // services share a process.
                        if (!procList.contains(singleTask.process)) {
                            procList.add(singleTask.process);
                        }
                    }
                    List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
                    // only own processes
                    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                        if (!procList.contains(info.processName)) {
                            procList.add(info.processName);
                        }
                    }
                }
            } else {
                List<ProcessManager.Process> runningApps = ProcessManager.getRunningApps();
                for (ProcessManager.Process process : runningApps) {
                    Log.d(TAG, "runnin processes = " + process.name);
                    procList.add(process.name);
                }
            }
        }
        return procList;
    }

    // clean ram
    public static ArrayList<String> closeAppsAndGetNames(Context context, boolean whiteList, ArrayList<String> processList) {
        // Kills the same way as closeApps but decides which apps closed by listing running
        // processes again afterwards and passing the before and after lists to
        // GeneralUtils.compareListsAndReturnAlClosedApps, instead of watching free memory after
        // each kill. The processList argument, or a fresh list when it is null, serves as the
        // before list.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<String> whitelist = AppSettings.getWhiteList(context);
        ArrayList<String> processListBefore;
        ArrayList<String> processListAfter;
        if (processList == null) {
            processList = getRunningProcesses(context, 0);
        }
        if (whitelist != null && whiteList) {
            for (String processName : processList) {
                if (!whitelist.contains(processName)) {
                    am.killBackgroundProcesses(processName);
                }
            }
        } else {
            for (String processName : processList) {
                if (processName.contains("phone.cleaner.clean.master.cleaner")) {
                    continue;
                } else {
                    am.killBackgroundProcesses(processName);
                }
            }
        }
        processListAfter = getRunningProcesses(context, 0);
        processListBefore = processList;
        processList = GeneralUtils.compareListsAndReturnAlClosedApps(context, processListBefore, processListAfter);
        return processList;
    }

    /**
     * Returns true after a kill request and also when the name contains this app's package name
     * and is skipped; false only when something in the try throws, for example a null pkg failing
     * at the contains call.
     */
    public static boolean killProcess(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            if (!pkg.contains("phone.cleaner.clean.master.cleaner")) {
                am.killBackgroundProcesses(pkg);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Counts entries from getRunningProcesses with timeframe 0, so on the newest APIs this is
     * services plus app processes, not usage stats.
     */
    public static int getRunningBackgroundProcessesCount(Context context) {
        return getRunningProcesses(context, 0).size();
    }


    // package manager
    public static int getInstalledAppsCount(Context context) {
        final PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        return packages.size();
    }

    public static List<PackageInfo> getInstalledApps(Context context) {
        // GET_META_DATA asks the package manager to include each package's meta-data in the
        // returned info.
        return context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
    }

    /**
     * Requests an uninstall of each package through AppUtils.deleteApp, then schedules
     * checkIfReallyDeleted, which decides from the package manager which ones are gone.
     */
    public static void deleteApps(ArrayList<String> pkgNames, Context context, List<AppManagerRow> rows) {
        for (String pkg : pkgNames) {
            AppUtils.deleteApp(context, pkg);
        }
        // check if apps are really deleted after 10 seconds
        checkIfReallyDeleted(pkgNames, context, rows);
    }

    /**
     * After 10000 ms on the calling thread's Looper, treats a package as deleted when
     * getApplicationInfo throws NameNotFoundException and adds it once to the stored deleted list,
     * then saves that list along with rows. Packages still installed are left out, and the list is
     * saved even when nothing was added.
     */
    private static void checkIfReallyDeleted(final ArrayList<String> pkgNames, final Context context, final List<AppManagerRow> rows) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                ArrayList<String> deletedList = AppSettings.getDeletedAppsList(context);
                PackageManager pm = context.getPackageManager();
                for (String pack : pkgNames) {
                    try {
                        pm.getApplicationInfo(pack, 0);
                    } catch (NameNotFoundException e) {
                        if (!deletedList.contains(pack)) {
                            deletedList.add(pack);
                        }
                    }
                }
                AppSettings.saveDeletedAppsList(deletedList, context, rows);
            }
        }, 10000);
    }

    /**
     * Single-package form of checkIfReallyDeleted, with the same 10 second delay and the same rule
     * for what counts as deleted.
     */
    public static void checkIfReallyDeletedOneApp(final String pkgName, final Context context, final AppManagerRow row) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                ArrayList<String> deletedList = AppSettings.getDeletedAppsList(context);
                PackageManager pm = context.getPackageManager();
                try {
                    pm.getApplicationInfo(pkgName, 0);
                } catch (NameNotFoundException e) {
                    if (!deletedList.contains(pkgName)) {
                        deletedList.add(pkgName);
                    }
                }
                AppSettings.saveDeletedAppsList(deletedList, context, row);
            }
        }, 10000);
    }

    /**
     * Requests a kill for every package and reports each one whose request did not throw; the list
     * says nothing about whether the process really ended. Unlike the other kill helpers it does
     * not skip this app's own package.
     */
    public static ArrayList<String> stopApps(ArrayList<String> pkgNames, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<String> stopped = new ArrayList<>();
        for (String pack : pkgNames) {
            try {

                am.killBackgroundProcesses(pack);
                stopped.add(pack);
            } catch (Exception e) {
            }
        }
        return stopped;
    }

    /**
     * Toggles each package with root pm commands: a disabled app gets enabled, any other gets
     * disabled, and isAppDisabled is read again after each command to see whether the state
     * changed. The returned list holds every package whose state changed either way. enabled
     * counts disable attempts and disabled counts confirmed ones: with three apps to disable and
     * one confirmed the toast shows 1, with none confirmed it shows the failure text, and a run
     * that only enables shows no toast.
     */
    public static ArrayList<String> disableApps(ArrayList<String> pkgNames, Context context, List<AppManagerRow> rows) {
        ArrayList<String> disabledApps = new ArrayList<>();
        try {
            int disabled = 0;
            int enabled = 0;
            for (String pack : pkgNames) {
                if (isAppDisabled(context, pack)) {
                    startDisableAppProcess(pack, false);
                    if (!isAppDisabled(context, pack)) {
                        disabledApps.add(pack);
                    }
                } else {
                    startDisableAppProcess(pack, true);
                    ++enabled;
                    if (isAppDisabled(context, pack)) {
                        disabledApps.add(pack);
                        ++disabled;
                    }
                }
            }
            if (disabled > 0) {
                Toast.makeText(context, context.getString(R.string.disabled_apps) + ": " + disabled, Toast.LENGTH_LONG).show();
            } else if (enabled > 0) {
                Toast.makeText(context, context.getString(R.string.could_not_disable), Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return disabledApps;
    }

    public static boolean isInstalledOnSd(ApplicationInfo app) {
        // Any source path outside /data/ counts as external, so a path under /system/ also returns
        // true.
        return !app.sourceDir.startsWith("/data/");
    }

    // -- ResultInfoContainer
    public static ResultInfoContainer setUpResultInfoContainerRunningApps(Context context) {
        // Collects ApplicationInfo for each running name from getRunningProcesses. Names that are
        // not installed package names, such as a process name with a suffix after a colon, throw
        // NameNotFoundException and are skipped, so the result can be shorter than the running
        // list.
        ResultInfoContainer resultInfoContainer = new ResultInfoContainer();

        ArrayList<String> items = getRunningProcesses(context, 30000);

        ArrayList<ApplicationInfo> apps = new ArrayList<>();
        for (String pkgName : items) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                apps.add(applicationInfo);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        resultInfoContainer.appsInfos = apps;
        return resultInfoContainer;
    }

    public static boolean isAppRunning(Context context, String pkg, int timeframe, ArrayList<String> items) {
        // True exactly when items holds a string equal to pkg.
        if (items.contains(pkg)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queries usage stats over the last 10 minutes (1000*60*10 ms) and keeps the entries last used
     * less than timeframe ms ago. A timeframe of 0 means 100000 ms, so an entry used 50 s ago
     * stays and one used 150 s ago is dropped.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static List<UsageStats> getUsageStatsList(Context context, int timeframe) {
        long time = System.currentTimeMillis();
        // Reading usage stats requires usage access granted to this app; needPermissionForBlocking
        // checks for it.
        List<UsageStats> appList = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                .queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - (1000 * 60 * 10), time);

        if (timeframe == 0) timeframe = 1000 * 100;

        List<UsageStats> appListCurrent = new ArrayList<>();
        for (UsageStats item : appList) {
            if (time - item.getLastTimeUsed() < timeframe) {
                appListCurrent.add(item);
            }
        }
        return appListCurrent;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static void printUsageStats(List<UsageStats> usageStatsList) {
        // Writes one debug line per entry with the package name and its total foreground time in
        // milliseconds.
        Log.d(TAG, "print usage");
        for (UsageStats u : usageStatsList) {
            Log.d(TAG, "Pkg: " + u.getPackageName() + "\t" + "ForegroundTime: " + u.getTotalTimeInForeground());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static UsageStatsManager getUsageStatsManager(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        }
        return (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static boolean needPermissionForBlocking(Context context) {
        // Returns true when this app lacks usage access: the get_usage_stats app op is checked for
        // the app's own uid and package, and any mode other than MODE_ALLOWED, MODE_DEFAULT
        // included, counts as needing permission. A failed lookup of the own package also returns
        // true.
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName);
            return (mode != AppOpsManager.MODE_ALLOWED);
        } catch (NameNotFoundException e) {
            return true;
        }
    }

    public static void disableApp(final Context context, final AppManagerRow row, final TextView disableBtn) {
        // Icon size for the button: 32 dp converted to pixels by GeneralUtils.getDpSize and
        // truncated to int.
        final int dpSize = (int) GeneralUtils.getDpSize(context, 32);

        // A disabled app is enabled at once, with no confirmation, and the button is switched to
        // offer disabling again with the close icon.
        if (isAppDisabled(context, row.getPackageName())) {
            try {
                startDisableAppProcess(row.getPackageName(), false);
                Drawable img = context.getResources().getDrawable(R.drawable.ic_close);
                // setCompoundDrawables draws with the bounds already set on the drawable, so they
                // must be set first or the icon has no size.
                img.setBounds(0, 0, dpSize, dpSize);
                disableBtn.setCompoundDrawables(img, null, null, null);
                disableBtn.setText(context.getResources().getString(R.string.disable_this_app));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, "exit code err = " + e, Toast.LENGTH_LONG).show();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Toast.makeText(context, "exit code err = " + e, Toast.LENGTH_LONG).show();
            }
        } else {
            Log.d(TAG, "dis 0");
            // Disabling needs confirmation: only the Proceed button runs pm disable and switches
            // the button to the check icon with the enable label, while Cancel just closes the
            // dialog.
            AlertDialog.Builder builder = DialogAlert.getAlertDialogBuilder(context, context.getString(R.string.caution), context.getString(R.string.disable_app_warning));
            // Add action buttons
            builder.setPositiveButton(context.getString(R.string.proceed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        startDisableAppProcess(row.getPackageName(), true);
                        Drawable img = context.getResources().getDrawable(R.drawable.ic_check);
                        img.setBounds(0, 0, dpSize, dpSize);
                        disableBtn.setCompoundDrawables(img, null, null, null);
                        disableBtn.setText(context.getResources().getString(R.string.enable_this_app));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "exit code err = " + e, Toast.LENGTH_LONG).show();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
        }
    }

    // runs "pm disable" (disable == true) or "pm enable" as root
    public static void startDisableAppProcess(String packageName, boolean disable) throws IOException, InterruptedException {
        // only plain package names may reach the root shell
        if (packageName != null && !packageName.matches("[A-Za-z0-9._]+")) {
            return;
        }
        String cmd;
        if (disable) {
            cmd = "pm disable " + packageName + "\n";
            Process p1;
            DataOutputStream os;
            // Starts an su shell and feeds it the pm command followed by exit on standard input,
            // so the shell runs the command and then ends, which lets waitFor return.
            p1 = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(p1.getOutputStream());
            os.writeBytes(cmd);
            os.writeBytes("exit\n");
            os.flush();
            // Blocks the calling thread until the root shell ends. The exit code is not read, so
            // callers learn the outcome only by querying isAppDisabled() afterwards. destroy()
            // then closes the shell's three streams.
            p1.waitFor();
            p1.destroy();
        } else {
            // Same steps as the disable branch, with pm enable as the command.
            cmd = "pm enable " + packageName + "\n";
            Process p1;
            DataOutputStream os;
            p1 = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(p1.getOutputStream());
            os.writeBytes(cmd);
            os.writeBytes("exit\n");
            os.flush();
            p1.waitFor();
            p1.destroy();
        }
    }

    public static boolean isAppDisabled(Context context, String packageName) {
        // Only COMPONENT_ENABLED_STATE_DISABLED counts; the default, enabled, disabled-by-user and
        // disabled-until-used states all return false.
        int appStatus = context.getPackageManager().getApplicationEnabledSetting(packageName);
        return appStatus == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /**
     * Uninstalls packages through AppUtils.deleteAppRoot. If any selected package is a system app
     * according to ListUtils.isSystemApp, deletion waits for confirmation in a dialog; otherwise
     * it starts at once. Any success schedules checkIfReallyDeleted to record what is really gone.
     */
    public static void deleteAppsRoot(final ArrayList<String> pkgNames, final AppManagerActivity activity, final List<AppManagerRow> rows, final AppManagerListAdapter listAdapter) {
        Toast.makeText(activity, activity.getString(R.string.uninstalling), Toast.LENGTH_LONG).show();
        PackageManager pm = activity.getPackageManager();
        boolean containsSystem = false;

        try {
            // The scan stops at the first system app. A package that cannot be found throws out of
            // the whole try, so nothing is deleted and no dialog is shown.
            for (String pkg : pkgNames) {
                ApplicationInfo appInfo = pm.getPackageInfo(pkg, 0).applicationInfo;
                if (ListUtils.isSystemApp(appInfo)) {
                    containsSystem = true;
                    break;
                }
            }
            if (containsSystem) {
                // Show advice
                AlertDialog.Builder builder = DialogAlert.getAlertDialogBuilder(activity, activity.getString(R.string.caution), activity.getString(R.string.do_you_really_want_to_delete_root));
                // Add action buttons
                builder.setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int delApps = 0;
                        for (String pkg : pkgNames) {
                            boolean deleted = AppUtils.deleteAppRoot(activity, pkg);
                            if (deleted) {
                                ++delApps;
                                // The running count is shown after each success, so three
                                // deletions give toasts for 1, 2 and 3.
                                Toast.makeText(activity, activity.getString(R.string.deleted_apps) + ": " + delApps, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (delApps > 0) {
                            Toast.makeText(activity, activity.getString(R.string.total_deleted_apps) + ": " + delApps, Toast.LENGTH_SHORT).show();
                            CleanUtils.checkIfReallyDeleted(pkgNames, activity, rows);
                        } else {
                            // With no success the message depends on whether one package or
                            // several were chosen.
                            if (pkgNames.size() == 1) {
                                Toast.makeText(activity, activity.getString(R.string.could_not_delete_one), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.could_not_delete), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            } else {
                int delApps = 0;
                for (String pkg : pkgNames) {
                    boolean deleted = AppUtils.deleteAppRoot(activity, pkg);
                    if (deleted) {
                        ++delApps;
                        Toast.makeText(activity, activity.getString(R.string.deleted_apps) + ": " + delApps, Toast.LENGTH_LONG).show();
                    }
                }
                if (delApps != 0) {
                    // A partial result reports both counts: with five packages and three deleted,
                    // the toast shows 3 deleted and 2 not deleted.
                    if (pkgNames.size() > delApps) {
                        Toast.makeText(activity, activity.getString(R.string.total_deleted_apps) + ": " + delApps + ". "
                                + activity.getString(R.string.not_deleted_apps) + ": " + (pkgNames.size() - delApps), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.done), Toast.LENGTH_LONG).show();
                    }
                    checkIfReallyDeleted(pkgNames, activity, rows);
                } else {
                    if (pkgNames.size() > 1) {
                        Toast.makeText(activity, activity.getString(R.string.could_not_delete), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.could_not_delete_one), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs right after either path; in the dialog path that is before the user answers, so
        // this refresh does not include the dialog's deletions.
        activity.scrollPosition = listAdapter.getScrollPosition();
        activity.updateList();
    }
}
