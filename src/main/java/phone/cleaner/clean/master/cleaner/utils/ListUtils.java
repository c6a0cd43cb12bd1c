/*
 * Sorts and filters the app-manager rows and totals the sizes of junk files. sortBy and filterApps
 * each take a mode code defined in AppManagerActivity. Apart from sort code -1 and the default
 * filter, each returns a new list, so the caller's list is never reordered or trimmed. Junk totals
 * read each item's current file length from disk through File, so the results change as files are
 * removed. The Nice variants pass the byte sum to MemoryUtils.formatSizeToString.
 */
package phone.cleaner.clean.master.cleaner.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import phone.cleaner.clean.master.cleaner.actions.appmanager.AppManagerActivity;
import phone.cleaner.clean.master.cleaner.actions.appmanager.AppManagerRow;
import phone.cleaner.clean.master.cleaner.actions.junkfinder.JunkGroup;
import phone.cleaner.clean.master.cleaner.actions.junkfinder.JunkItem;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;

public class ListUtils {

    private static final int INSTALL_TIME_BUFFER = 240000000;

    /**
     * Orders rows by name ascending, or by size, first install time, last update time or
     * critical-permission count descending. Code -1 returns the same list instance, and a code
     * that matches no case returns the new empty list. Each descending case sorts ascending and
     * then reverses. Because Collections.sort is stable, rows with equal keys end up in reverse
     * input order. For example, sizes 5, 20, 10 become 5, 10, 20 and then 20, 10, 5.
     */
    public static List<AppManagerRow> sortBy(List<AppManagerRow> listApps, int sortBy,
                                             Context context) {

        List<AppManagerRow> sortedList = new ArrayList<>();

        switch (sortBy) {
            case -1:
                return listApps;
            case AppManagerActivity.SORT_BY_NAME: // NAME

                // Copy first so that sorting leaves the caller's list untouched.
                for (AppManagerRow row : listApps) {
                    sortedList.add(row);
                }

                Collections.sort(sortedList, new Comparator<AppManagerRow>() {
                    @Override
                    public int compare(AppManagerRow app1, AppManagerRow app2) {
                        // Plain String.compareTo is case-sensitive by UTF-16 code unit, so "Zoom"
                        // sorts before "alarm". String.valueOf turns a null first name into the
                        // text "null".
                        return String.valueOf(app1.getName()).compareTo(app2.getName());
                    }
                });

                break;

            case AppManagerActivity.SORT_BY_SIZE: // SIZE

                for (AppManagerRow row : listApps) {
                    sortedList.add(row);
                }

                Collections.sort(sortedList, new Comparator<AppManagerRow>() {
                    @Override
                    public int compare(AppManagerRow app1, AppManagerRow app2) {
                        return Long.valueOf(app1.getPackageSize()).compareTo(app2.getPackageSize());
                    }
                });

                // Turns the ascending order into largest-first.
                Collections.reverse(sortedList);

                break;

            case AppManagerActivity.SORT_BY_INSTALL_TIME: // INSTALL TIME

                for (AppManagerRow row : listApps) {
                    sortedList.add(row);
                }

                Collections.sort(sortedList, new Comparator<AppManagerRow>() {
                    @Override
                    public int compare(AppManagerRow app1, AppManagerRow app2) {
                        return Long.valueOf(app1.getFirstInstallTime()).compareTo(app2.getFirstInstallTime());
                    }
                });

                Collections.reverse(sortedList);

                break;

            case AppManagerActivity.SORT_BY_LAST_UPDATE: // UPDATE TIME

                for (AppManagerRow row : listApps) {
                    sortedList.add(row);
                }

                Collections.sort(sortedList, new Comparator<AppManagerRow>() {
                    @Override
                    public int compare(AppManagerRow app1, AppManagerRow app2) {
                        return Long.valueOf(app1.getLastUpdateTime()).compareTo(app2.getLastUpdateTime());
                    }
                });

                Collections.reverse(sortedList);

                break;

            case AppManagerActivity.SORT_BY_PERMISSIONS: //RISK

                for (AppManagerRow row : listApps) {
                    sortedList.add(row);
                }

                Collections.sort(sortedList, new Comparator<AppManagerRow>() {
                    @Override
                    public int compare(AppManagerRow app1, AppManagerRow app2) {
                        // Ranks by how many critical permissions are requested, not by the total
                        // permission count.
                        return Integer.valueOf(app1.getAlRequestedPermissionsCritical().size()).compareTo(app2.getAlRequestedPermissionsCritical().size());
                    }
                });

                Collections.reverse(sortedList);

                break;

        }

        return sortedList;
    }

    /**
     * Returns the given array's length when an array is passed. Otherwise it returns the number of
     * permissions PackageManager reports for the installed package. An unknown package and a
     * package that requests none both yield 0, so a caller cannot tell these cases apart.
     */
    public static int getPermissionLength(String[] permissions, Context context, String packageName) {

        if (permissions != null) {
            return permissions.length;
        } else {
            String[] permissionString;
            try {
                permissionString = context.getPackageManager()
                        .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return 0;
            }
            if (permissionString != null) {
                return permissionString.length;
            } else {
                return 0;
            }
        }
    }

    public static List<AppManagerRow> filterApps(Context context, List<AppManagerRow> listApps, int filterBy) {
        try {
            long firstInstallTimeSystemUi = context.getPackageManager().getPackageInfo("com.android.systemui", 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each named mode builds a new list in input order, while any other code returns the input
        // list itself. The running, whitelist and frozen modes query the system or settings on
        // every call.
        switch (filterBy) {
            case AppManagerActivity.SHOW_USER: //Non system
                List<AppManagerRow> alNonSystem = new ArrayList<>();
                for (AppManagerRow app : listApps) {
                    if (!app.isSystemApp()) {
                        alNonSystem.add(app);
                    }
                }
                return alNonSystem;
            case AppManagerActivity.SHOW_SYSTEM: //System
                List<AppManagerRow> alSystem = new ArrayList<>();
                for (AppManagerRow app : listApps) {
                    if (app.isSystemApp()) {
                        alSystem.add(app);
                    }
                }
                return alSystem;

            case AppManagerActivity.SHOW_RUNNING: //Running apps
                ArrayList<String> alRunning = CleanUtils.getRunningProcesses(context, 0);

                ArrayList<String> alRunningPackages = new ArrayList<>();
                for (String process : alRunning) {
                    alRunningPackages.add(process);
                }

                List<AppManagerRow> alRunningApps = new ArrayList<AppManagerRow>();
                for (AppManagerRow app : listApps) {
                    // A row is kept only when its package name exactly equals one of the strings
                    // from CleanUtils.getRunningProcesses. The contains check is linear, so the
                    // cost grows with apps times processes.
                    if (alRunningPackages.contains(app.getPackageName())) {
                        alRunningApps.add(app);
                    }
                }

                return alRunningApps;

            case AppManagerActivity.SHOW_WHITELIST: // Whitelisted

                ArrayList<String> alWhitelist = AppSettings.getWhiteList(context);

                List<AppManagerRow> alWhitelistedApps = new ArrayList<>();

                // A null whitelist means nothing is whitelisted, giving an empty result rather
                // than an exception.
                if (alWhitelist == null) {
                    return alWhitelistedApps;
                }

                for (AppManagerRow app : listApps) {
                    if (alWhitelist.contains(app.getPackageName())) {
                        alWhitelistedApps.add(app);
                    }
                }

                return alWhitelistedApps;
            case AppManagerActivity.SHOW_EXTERNAL: //Installed on SDCard
                List<AppManagerRow> alInstalledOnSdCard = new ArrayList<>();
                for (AppManagerRow app : listApps) {
                    if (app.isInstalledOnSdCard()) {
                        alInstalledOnSdCard.add(app);
                    }
                }
                return alInstalledOnSdCard;
            case AppManagerActivity.SHOW_INTERNAL: // Installed on device
                List<AppManagerRow> alInstalledOnDevice = new ArrayList<>();
                for (AppManagerRow app : listApps) {
                    if (!app.isInstalledOnSdCard()) {
                        alInstalledOnDevice.add(app);
                    }
                }
                return alInstalledOnDevice;
            case AppManagerActivity.SHOW_FROZEN: // Disabled apps
                List<AppManagerRow> alDisabled = new ArrayList<>();
                for (AppManagerRow app : listApps) {
                    // Asks CleanUtils once per row, so this mode makes one system query for each
                    // app in the list.
                    if (CleanUtils.isAppDisabled(context, app.getPackageName())) {
                        alDisabled.add(app);
                    }
                }
                return alDisabled;

            default: //Show all
                return listApps;
        }
    }

    /**
     * True when either the system flag or the updated-system-app flag is set.
     */
    public static boolean isSystemApp(ApplicationInfo appInfo) {
        return ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    /**
     * Each file is converted to whole megabytes before it is added, so fractions are lost per
     * file. Three 1.5 MB files give 1 + 1 + 1 = 3, and any file under 1 MB adds 0. A path with no
     * file has length 0.
     */
    public static int getArrayListItemsSizeInMB(ArrayList<JunkItem> alJunkItems) {
        int size = 0;
        for (JunkItem junkItem : alJunkItems) {
            size += new File(junkItem.getLocation()).length() / 1024 / 1024;
        }
        return size;
    }

    /**
     * Sums exact byte lengths first and formats once, so small files still count. For example, 512
     * KB plus 512 KB is 1,048,576 bytes, shown as "1.00 MB".
     */
    public static String getArrayListItemsSizeInNice(ArrayList<JunkItem> alJunkItems) {
        long size = 0;
        for (JunkItem junkItem : alJunkItems) {
            size += new File(junkItem.getLocation()).length();
        }
        return MemoryUtils.formatSizeToString(size);
    }


    /**
     * Same byte total as the item version, taken across the items of every group.
     */
    public static String getArrayListGroupsSizeInNice(ArrayList<JunkGroup> alJunkGroups) {
        long size = 0;
        for (JunkGroup junkGroup : alJunkGroups) {
            ArrayList<JunkItem> alJunkItems = junkGroup.getAlJunkItems();
            for (JunkItem junkItem : alJunkItems) {
                size += new File(junkItem.getLocation()).length();
            }
        }
        return MemoryUtils.formatSizeToString(size);
    }


    /**
     * Megabyte total across all groups, truncated per file as in getArrayListItemsSizeInMB.
     */
    public static int getArrayListGroupsSizeInMB(ArrayList<JunkGroup> alJunkGroups) {
        int size = 0;
        for (JunkGroup junkGroup : alJunkGroups) {
            ArrayList<JunkItem> alJunkItems = junkGroup.getAlJunkItems();
            for (JunkItem junkItem : alJunkItems) {
                size += new File(junkItem.getLocation()).length() / 1024 / 1024;
            }
        }
        return size;
    }



}
