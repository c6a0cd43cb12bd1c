/*
 * Stores two package lists in the app data directory, each record run through Cryptic.encrypt and
 * written on its own line. delapps.s holds package records, built as "?key=<package>&days=<days>;"
 * when an installed-app list is given; stpdapps.s holds "?key=<package>&count=<n>;" stop counts.
 * Stop counts live in a caller's HashMap that addToStoppedAppsList updates, saveStoppedAppsList
 * writes and getStoppedAppsList rebuilds. Every method is static and shares only these files, each
 * save replaces the whole file, and I/O errors are printed rather than thrown.
 */
package phone.cleaner.clean.master.cleaner.settings;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import phone.cleaner.clean.master.cleaner.actions.appmanager.AppManagerRow;
import phone.cleaner.clean.master.cleaner.utils.Cryptic;

public class Tracking {

    /**
     * Entries already containing "?key", as the lines returned by getDeletedAppsList do, are
     * written unchanged, so a read followed by a save keeps each record intact. With listApps
     * null, every entry is written as given, and an empty list leaves an empty file.
     */
    public static void saveDeletedAppsList(ArrayList<String> appsToDelete, Context context, List<AppManagerRow> listApps) {
        String appsToDeleteAsString;
        String locationPath = AppSettings.getAppDataDirPath(context) + "/delapps.s";
        try {
            File file = new File(locationPath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            // Opening without append truncates, so the previous list is replaced rather than
            // extended.
            FileWriter fw = new FileWriter(locationPath);
            BufferedWriter bw = new BufferedWriter(fw);
            for (String s : appsToDelete) {
                if (listApps == null || s.contains("?key")) {
                    appsToDeleteAsString = s;
                } else {
                    appsToDeleteAsString = "?key=" + s + "&days=" + getHowLongInstalled(s, listApps) + ";";
                }
                bw.write(Cryptic.encrypt(appsToDeleteAsString));
                bw.newLine();
                bw.flush();
            }
            bw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whole days since the install: an app installed 12 whole days ago gives "12". A package not in
     * the list gives "1.0".
     */
    private static String getHowLongInstalled(String s, List<AppManagerRow> listApps) {
        for (AppManagerRow app : listApps) {
            if(app.getPackageName().equals(s)) {
                return "" + ((System.currentTimeMillis() - app.getFirstInstallTime()) / 1000L / 60L / 60L / 24L);
            }
        }
        return "1.0";
    }

    // get list of apps that will be uninstalled
    public static ArrayList<String> getDeletedAppsList(Context context) {
        BufferedReader br;
        ArrayList<String> resp = new ArrayList<>();
        String readLine = "";
        try {
            br = new BufferedReader(new FileReader(AppSettings.getAppDataDirPath(context) + "/delapps.s"));
            // Empty lines are skipped. A non-empty line with no ';' is joined with the next line
            // and the two are decrypted as one record; with no next line, it is decrypted alone.
            while((readLine = br.readLine()) != null) {
                if (readLine.length() > 0) {
                    if(!readLine.contains(";")) {
                        String line2 = br.readLine();
                        if(line2 != null)
                            readLine = readLine + line2;
                    }
                    resp.add(Cryptic.decrypt(readLine));
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ArrayList<String> list = new ArrayList<>();
            Tracking.saveDeletedAppsList(list, context, null);
            return list;
        } catch (IOException e) {
            e.printStackTrace();
            ArrayList<String> list = new ArrayList<>();
            Tracking.saveDeletedAppsList(list, context, null);
            return list;
        }
        return resp;
    }

    /**
     * Map iteration order is unspecified, so the order of lines can differ between saves; an empty
     * map leaves an empty file.
     */
    public static void saveStoppedAppsList(HashMap<String, Integer> appsToBeStopped, Context context) {
        String locationPath = AppSettings.getAppDataDirPath(context) + "/stpdapps.s";
        File file = new File(locationPath);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            for (String s : appsToBeStopped.keySet()) {
                bw.write(Cryptic.encrypt("?key=" + s + "&count=" + String.valueOf(appsToBeStopped.get(s)) + ";"));
                bw.newLine();
                bw.flush();
            }
            bw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // get how often each stopped app was closed
    public static HashMap<String, Integer> getStoppedAppsList(Context context) {
        BufferedReader br;
        HashMap<String, Integer> resp = new HashMap<>();
        String readLine = "";

        try {
            br = new BufferedReader(new FileReader(AppSettings.getAppDataDirPath(context) + "/stpdapps.s"));
            while((readLine = br.readLine()) != null) {
                if (readLine.length() > 0) {
                    if(!readLine.contains(";")) {
                        String line2 = br.readLine();
                        if(line2 != null)
                            readLine = readLine + line2;
                    }
                    readLine = Cryptic.decrypt(readLine);
                    // With "?key=com.a.b&count=3;", the name runs from index 5 up to the '&' at
                    // 12, giving "com.a.b", and the count runs from 19 up to the ';' at 20, giving
                    // "3".
                    int indexBeginName = readLine.lastIndexOf("?key=");
                    int indexEndName = readLine.lastIndexOf("&");
                    String appName = readLine.substring(indexBeginName + 5, indexEndName);
                    int indexEndCount = readLine.lastIndexOf(";");
                    // count starts after "&count="
                    String countString = readLine.substring(indexEndName + 7, indexEndCount);
                    int count = Integer.parseInt(countString);
                    resp.put(appName, count);
                }
            }
            br.close();
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Returns decrypted records such as "?key=com.a.b&count=3;" without parsing them; lines are
     * joined as in getDeletedAppsList.
     */
    public static ArrayList<String> getStoppedAppsListStrings(Context context) {
        BufferedReader br;
        ArrayList<String> resp = new ArrayList<>();
        String readLine = "";

        try {
            br = new BufferedReader(new FileReader(AppSettings.getAppDataDirPath(context) + "/stpdapps.s"));
            while((readLine = br.readLine()) != null) {
                if (readLine.length() > 0) {
                    if(!readLine.contains(";")) {
                        String line2 = br.readLine();
                        if(line2 != null)
                            readLine = readLine + line2;
                    }
                    readLine = Cryptic.decrypt(readLine);
                    resp.add(readLine);
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Changes only the map in memory: an absent package starts at 1 and a present one goes up by
     * 1; saveStoppedAppsList is needed to persist it.
     */
    public static void addToStoppedAppsList(HashMap<String, Integer> stoppedAppsList, String s) {
        if(stoppedAppsList.get(s) != null) {
            stoppedAppsList.put(s, (stoppedAppsList.get(s) + 1));
        } else {
            stoppedAppsList.put(s, 1);
        }
    }

    /**
     * A package absent from the map gives 0.
     */
    public static int getHowOftenAppWasClosed(HashMap<String, Integer> stoppedAppsList, String s) {
        int closedTimes = 0;
        if(stoppedAppsList.get(s) != null) {
            closedTimes = stoppedAppsList.get(s);
        }
        return closedTimes;
    }

    /**
     * Each occurrence counts, so a name listed twice goes up by 2.
     */
    public static void addAllToStoppedAppsList(HashMap<String, Integer> stoppedAppsList, ArrayList<String> appPackageNames) {
        for (String packageName : appPackageNames) {
            addToStoppedAppsList(stoppedAppsList, packageName);
        }
    }

    public static void deleteAppsList(Context context) {
        String locationPathAppsStopped = AppSettings.getAppDataDirPath(context) + "/stpdapps.s";
        File fileAppsStopped = new File(locationPathAppsStopped);

        String locationPathAppsDeleted = AppSettings.getAppDataDirPath(context) + "/delapps.s";
        File fileAppsDeleted = new File(locationPathAppsDeleted);
        // The next getDeletedAppsList then finds no file and recreates it empty.
        if (fileAppsDeleted.exists()) {
            fileAppsDeleted.delete();
        }
    }
}
