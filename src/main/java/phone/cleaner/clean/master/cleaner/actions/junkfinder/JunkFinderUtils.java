package phone.cleaner.clean.master.cleaner.actions.junkfinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.dialog.DialogAlert;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;
import phone.cleaner.clean.master.cleaner.utils.VersionUtils;

/**
 * Static helpers for the junk scan. The progress fields below are shared by all calls: findFiles
 * overwrites them at the start of each scan, and the recursive walk reports through them.
 */
public class JunkFinderUtils {

    // possible music file types
    private static String[] arrayAudioFormats = {"mp3", "wav", "wma", "ogg", "au", "ra", "m4p"};
    // possible picture file types
    private static String[] arrayPicFormats = {"png", "jpg", "tif", "bmp", "raw"};
    // possible video file types
    private static String[] arrayVideoFormats = {"wmv", "mpg", "mp4", "avi", "mov", "flv", "swf", "rm", "3gp", "mts"};


    /**
     * 1024 * 512 = 524,288 bytes. The test in findBigFiles is a strict greater-than, so a file of
     * exactly 524,288 bytes is not counted as big.
     */
    private static long BIG_FILE_SIZE = 1024 * 512; // 512 KB
    private static int count;
    /**
     * List of forbidden paths in file scan
     * we don't need to scan in there
     */
    private static String[] forbiddenDirs = {".android_secure", ".data", "DCIM", "Android/data"};
    /**
     * Set by findFiles(Context, ...) before the walk starts. The recursive findFiles(File[], ...)
     * reads these two fields, so it must not run before they are assigned.
     */
    private static JunkFinderProgressItem progressItem;
    private static JunkFinderActivity.AsyncFileLoader staticAsyncFileLoader;

    /**
     * Finds all the files that meet specific criteria and creates rows for the associated files
     *
     * @param context     needed for the info and disk dir
     * @param installedPN needed to get icons and names
     * @param dirs        only the required dirs needed
     * @param asyncLoader easiest way to convey update info back to the app
     * @return array list ready for filtering
     */
    public static ArrayList<JunkItem> findFiles(Context context, List<PackageInfo> installedPN, ArrayList<String> dirs, JunkFinderActivity.AsyncFileLoader asyncLoader) {
        String sDirs = "";
        ArrayList<File[]> alFilesGot = new ArrayList<>();

        progressItem = new JunkFinderProgressItem();
        // Operation 0 is the file walk. It switches to 1 once the walk ends and row building
        // begins.
        progressItem.currentOperation = JunkFinderProgressItem.FINDING_FILES;

        staticAsyncFileLoader = asyncLoader;

        for (String fName : dirs) {
            sDirs = sDirs + fName + ", ";
            File f = new File(fName);
            // listFiles() gives null for a missing or unreadable path or a plain file. The null is
            // still stored, and the recursive walk skips it.
            alFilesGot.add(f.listFiles());
        }

        ArrayList<File> alTempWorkingList = new ArrayList<>();
        for (File[] fArray : alFilesGot) {
            // The same list is passed through for every root and keeps the order of dirs.
            // Overlapping or repeated dirs produce duplicate entries, because nothing removes
            // them.
            alTempWorkingList = findFiles(fArray, alTempWorkingList);
        }

        progressItem.currentOperation = JunkFinderProgressItem.CREATING_ROWS;
        // A single update after the walk, telling the UI that row building has begun.
        staticAsyncFileLoader.doProgress(progressItem);

        // Create full row objects in the list
        return createRows(context, alTempWorkingList, installedPN);

    }

    /**
     * Create a row item for each file with its name, location, size and icon
     *
     * @param c           needed for info and disk dir
     * @param alWorkFiles list of the needed files
     * @param installedPN the installed package names
     * @return full list of folders and files
     */
    private static ArrayList<JunkItem> createRows(Context c, ArrayList<File> alWorkFiles, List<PackageInfo> installedPN) {
        ArrayList<JunkItem> alJunkRows = new ArrayList<>();

        for (File f : alWorkFiles) {
            JunkItem row = new JunkItem();

            row.setName(f.getName());

            row.setLocation(f.getAbsolutePath());

            // The size is in bytes. File.length() returns 0 if the file has disappeared since the
            // scan.
            row.setSize(f.length());

            // Name and location must be set before this call, because it reads both from the row
            // to fill in its app info.
            Drawable dIcon = JunkFinderUtils.setCorrectImageDrawable(c, f.getPath(), row, installedPN);
            row.setDrawableIcon(dIcon);

            alJunkRows.add(row);
        }

        return alJunkRows;
    }

    /**
     * locates all files that are larger than BIG_FILE_SIZE
     *
     * @param files    to process
     * @param alFoundFiles the big files will be added to this list
     * @return big files added
     */
    private static ArrayList<File> findBigFiles(File[] files, ArrayList<File> alFoundFiles) {
        // A null array (an unreadable directory) returns alFoundFiles unchanged.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // A directory is skipped when its own name contains a forbidden entry, so
                    // "DCIM_old" is skipped as well. Its whole subtree is then left out.
                    if (!isForbiddenDirectory(files[i].getName())) {
                        alFoundFiles = findBigFiles(files[i].listFiles(), alFoundFiles);
                    }
                } else if (files[i].length() > BIG_FILE_SIZE) {
                    alFoundFiles.add(files[i]);
                }
            }
        }
        return alFoundFiles;
    }

    /**
     * function used to filter out all the directories that we don't need to have checked everytime
     *
     * @param name the name of the directory in condition
     * @return true if the name contains one of the forbidden directories
     */
    private static boolean isForbiddenDirectory(String name) {
        // This is a substring test, not an equality test, so "x.data" matches ".data".
        for (String dirName : forbiddenDirs) {
            if (name.contains(dirName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A recursive function that locates all the files on the system and collects them in an array list
     *
     * @param files the files to be processed. (If this is called from another session it would be a subfolder)
     * @param alFoundFiles the found files
     * @return full list of files and folders
     */
    private static ArrayList<File> findFiles(File[] files, ArrayList<File> alFoundFiles) {
        // Unlike findBigFiles, this walk enters every subdirectory, forbidden ones included. Only
        // files are collected, never directories.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    alFoundFiles = findFiles(files[i].listFiles(), alFoundFiles);
                } else {
                    // increase
                    progressItem.filesScanned++;
                    // check condition
                    if (isFileOfInterest(files[i])) {
                        // The UI gets a progress update for every file scanned, whether or not it
                        // matched.
                        alFoundFiles.add(files[i]);
                        progressItem.filesFound++;
                    }
                    // refresh UI
                    staticAsyncFileLoader.doProgress(progressItem);
                }
            }
        }
        return alFoundFiles;
    }


    // files over 3 MB, cache files and apk files
    private static boolean isFileOfInterest(File file) {
        // toString() returns the whole path, so a "cache" anywhere in a parent folder name also
        // matches. Both "cache" and ".apk" are case-sensitive.
        String path = file.toString();
        // 1024 * 1024 * 3 = 3,145,728 bytes, tested with a strict greater-than.
        if (file.length() > 1024 * 1024 * 3 || path.contains("cache") || path.endsWith(".apk")) {
            return true;
        }
        return false;
    }

    /**
     * Filters the list to be displayed on the screen instantly. No extra work is done here
     *
     * @param minSizeFilter int used to filter the files according to user choice
     * @return final array ready for display
     */
    public static ArrayList<JunkItem> filterFiles(Activity activity,
                                                  ArrayList<JunkItem> alAllFiles,
                                                  int minSizeFilter,
                                                  boolean audioFilter,
                                                  boolean picFilter,
                                                  boolean videoFilter,
                                                  boolean whitelistedFilter) {


        // A true flag keeps that category and a false flag drops it. Sizes must be strictly above
        // minSizeFilter, and deleted items are always left out. Kept items are modified in place,
        // with their group set to 3.
        ArrayList<JunkItem> alTempFinalList = new ArrayList<>();

        // The whitelist is read once per call, not once per item.
        HashSet<String> whitelist = AppSettings.getJunkWhitelist(activity);

        for (JunkItem jr : alAllFiles) {
            if (!jr.isDeleted() && jr.getSize() > minSizeFilter) {
                boolean insertOk = true;

                if (!audioFilter) { // checking the music files
                    // The extension is matched without a dot, so a name ending in "camera" counts
                    // as audio ("ra").
                    if (isAudioFile(jr.getName())) {
                        insertOk = false;
                    }
                }

                if (!picFilter) {
                    if (isPictureFile(jr.getName())) {
                        insertOk = false;
                    }
                }

                if (!videoFilter) {
                    if (isVideoFile(jr.getName())) {
                        insertOk = false;
                    }
                }

                if (!whitelistedFilter) {
                    // Whitelist entries match only when they equal the full location exactly.
                    if (isWhitelistedFile(jr.getLocation(), whitelist)) {
                        insertOk = false;
                    }
                }

                if (insertOk) {
                    alTempFinalList.add(jr);
                    jr.setGroupId(3);
                }
            }
        }
        return alTempFinalList;
    }

    /**
     * Filters the list to be displayed on the screen instantly. No extra work is done here
     *
     * @param filterType         int used to filter the files according to user choice
     * @param adapterFilterArray the main array
     * @return final array ready for display
     */
    public static ArrayList<JunkItem> filterFiles(int filterType, ArrayList<JunkItem> adapterFilterArray) {

        // Only cases 0 and 2 collect items. Case 1 and any unknown type return an empty list.
        // Matched items keep their place in the source list and get their group id changed.
        ArrayList<JunkItem> alTempFinalList = new ArrayList<>();

        switch (filterType) {
            // temporary files
            case 0:
                for (JunkItem jr : adapterFilterArray) {
                    if (!jr.isDeleted()) {
                        if (jr.getLocation().contains("cache") || jr.getName().contains("cache")) {
                            alTempFinalList.add(jr);
                            jr.setGroupId(0);
                        } else {
                            // The length > 2 guard keeps substring(length - 3) in range. "tmp" is
                            // tested case-sensitively and without a dot, so a name like "atmp"
                            // also counts.
                            if (jr.getName().length() > 2 && jr.getName().substring(jr.getName().length() - 3, jr.getName().length()).equals("tmp")) {
                                alTempFinalList.add(jr);
                                jr.setGroupId(0);
                            }
                        }
                    }
                }
                break;
            // Big files
            case 1:
                break;
            // apk files
            case 2:
                for (JunkItem jr : adapterFilterArray) {
                    if (!jr.isDeleted() && jr.getName().length() > 2 && jr.getName().endsWith(".apk")) {
                        alTempFinalList.add(jr);
                        jr.setGroupId(2);
                    }
                }
                break;
        }
        return alTempFinalList;
    }

    /**
     * Filters the list and creates header groups
     *
     * @param filterType         int used to filter the files according to user choice
     * @param adapterFilterArray the main array
     * @return final array ready for display
     */
    public static ArrayList<JunkGroup> filterFilesGroup(Context context, int filterType, ArrayList<JunkItem> adapterFilterArray) {

        // Only case 0 builds groups. Cache items are grouped by app name, in the order each app
        // first appears. Items with no app name go into a shared "More" group, and tmp files
        // outside the cache into a last "Temp" group.
        boolean added = false;

        ArrayList<JunkGroup> alTempFinalList = new ArrayList<>();
        ArrayList<JunkItem> alTempItems = new ArrayList<>();

        switch (filterType) {
            // Temporary files
            case 0:
                for (JunkItem jr : adapterFilterArray) {
                    added = false;

                    if (!jr.isDeleted()) {
                        if (jr.getLocation().contains("cache") || jr.getName().contains("cache")) {


                            // Group files by their app
                            if (jr.getAppName() != null) {

                                // Group names stay unique, because a group is created only when no
                                // existing group matched. An app whose name is literally "More"
                                // ends up in the same group as the items with no app.
                                for (JunkGroup group : alTempFinalList) {
                                    if (group.getName().equals(jr.getAppName())) {
                                        group.getAlJunkItems().add(jr);
                                        added = true;
                                    }
                                }

                                if (!added) {
                                    // The icon of the app's first item becomes the group's icon.
                                    alTempFinalList.add(new JunkGroup(jr.getAppName(), new ArrayList<JunkItem>(), jr.getDrawableIcon()));
                                    alTempFinalList.get(alTempFinalList.size() - 1).getAlJunkItems().add(jr);
                                    added = true;
                                }
                            }

                            // files without a known app go into the "More" group
                            if (!added) {

                                for (JunkGroup group : alTempFinalList) {
                                    if (group.getName().equals("More")) {
                                        group.getAlJunkItems().add(jr);
                                        added = true;
                                    }
                                }

                                if (!added) {
                                    alTempFinalList.add(new JunkGroup("More", new ArrayList<JunkItem>(), context.getResources().getDrawable(R.drawable.ic_help)));
                                    alTempFinalList.get(alTempFinalList.size() - 1).getAlJunkItems().add(jr);
                                }
                            }

                            jr.setGroupId(0); // mark file as a part of temp collection

                        } else {
                            // Files whose name ends with tmp
                            if (!added && jr.getName().length() > 2 && jr.getName().substring(jr.getName().length() - 3, jr.getName().length()).equals("tmp")) {
                                alTempItems.add(jr);
                                jr.setGroupId(0); // mark file as a part of temp collection
                            }
                        }
                    }
                }
                // the tmp files make a group of their own
                if (!alTempItems.isEmpty()) {
                    alTempFinalList.add(new JunkGroup("Temp", alTempItems, context.getResources().getDrawable(R.drawable.ic_help)));
                }
                break;
            // Big files
            case 1:

                break;
            // apk files
            case 2:

                break;
        }

        return alTempFinalList;
    }


    /**
     * Checks if the file is a music file
     *
     * @param file the name of the file
     * @return true if the name ends with an audio extension
     */
    protected static boolean isAudioFile(String file) {
        // The match ignores case because of toLowerCase(). There is no dot boundary, so "xmp3"
        // counts as audio.
        boolean isIt = false;

        for (String s : arrayAudioFormats) {
            if (file.toLowerCase().endsWith(s)) {
                isIt = true;
                break;
            }
        }
        return isIt;
    }

    /**
     * Checks if the file is a picture file
     *
     * @param file the name of the file
     * @return true if the name ends with a picture extension
     */
    protected static boolean isPictureFile(String file) {
        boolean isIt = false;

        for (String s : arrayPicFormats) {
            if (file.toLowerCase().endsWith(s)) {
                isIt = true;
                break;
            }
        }
        return isIt;
    }

    /**
     * Checks if the file is a video file
     *
     * @param file the name of the file
     * @return true if the name ends with a video extension
     */
    protected static boolean isVideoFile(String file) {
        boolean isIt = false;

        for (String s : arrayVideoFormats) {
            if (file.toLowerCase().endsWith(s)) {
                isIt = true;
                break;
            }
        }
        return isIt;
    }


    /**
     * Checks if the file is in the whitelist
     *
     * @param location  the full path of the file
     * @param whitelist the whitelisted paths
     * @return true if the location is whitelisted
     */
    protected static boolean isWhitelistedFile(String location, HashSet<String> whitelist) {

        Log.d("%%%", "click whitelist " + whitelist.size());

        // An empty whitelist returns false straight away.
        if(whitelist.isEmpty()){
            return false;
        }

        Log.d("%%%", "click whitelist name " + location);
        Log.d("%%%", "click whitelist namelist " + whitelist.toString());

        if (whitelist.contains(location)) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * finds what type of icon must be displayed next to each filename
     *
     * @param origin      the folder the file is residing
     * @param installedPN a list of all the installed apps
     * @param caller      needed for resources
     * @return correct drawable
     */
    public static Drawable setCorrectImageDrawable(Context caller, String origin, JunkItem junkItem, List<PackageInfo> installedPN) {

        boolean isPicture = false;
        boolean isAudio = false;
        boolean isVideo = false;

        // This fills the item's package information. It has to run before the hmAppIcons lookup
        // that reads getPackageName().
        JunkListAdapter.fromWhichApp(junkItem.getLocation() + junkItem.getName(), installedPN, caller, junkItem);

        // A known app icon wins over any file-type icon.
        synchronized (JunkFinderActivity.hmAppIcons) {
            if (JunkFinderActivity.hmAppIcons.containsKey(junkItem.getPackageName())) {
                return JunkFinderActivity.hmAppIcons.get(junkItem.getPackageName());
            }
        }

        // The checks run picture, then audio, then video, against the end of the full path. The
        // first match wins.
        isPicture = JunkFinderUtils.isPictureFile(origin);

        if (isPicture) {
            return caller.getResources().getDrawable(R.drawable.ic_picture_file);
        } else {
            isAudio = JunkFinderUtils.isAudioFile(origin);
            if (isAudio) {
                return caller.getResources().getDrawable(R.drawable.ic_audio_file);
            } else {
                isVideo = JunkFinderUtils.isVideoFile(origin);
                if (isVideo) {
                    return caller.getResources().getDrawable(R.drawable.ic_video_file);
                }
            }
        }

        return caller.getResources().getDrawable(R.drawable.ic_file_dark);

    }

    /**
     * Shows a caution dialog about deleting files
     */
    public static void showWarningDialog(Context context) {
        AlertDialog.Builder alert = DialogAlert.getAlertDialogBuilder(context, context.getString(R.string.caution), "1.0");

        alert.setIcon(VersionUtils.getAppDrawableResID(VersionUtils.getCurrentVersion(context)));
        alert.setTitle(R.string.caution);
        alert.setInverseBackgroundForced(true);

        SpannableString s = new SpannableString(context.getString(R.string.attention_text_1) + "\n\n" + context.getString(R.string.attention_text_2) + "\n\n" + context.getString(R.string.attention_text_3));

        final TextView tv = new TextView(context);

        // Links are added to the spannable before setText. LinkMovementMethod is what makes them
        // clickable.
        Linkify.addLinks(s, Linkify.WEB_URLS);

        // 24 dp is converted to pixels. Padding goes on the sides and bottom only.
        int sidesPad = (int) GeneralUtils.getDpSize(context, 24);
        tv.setPadding(sidesPad, 0, sidesPad, sidesPad);

        tv.setText(s);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        alert.setView(tv);

        alert.setPositiveButton(R.string.close_btn_txt, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    /**
     * Keeps only the user installed apps
     *
     * @param installedAppsList all the apps found on the phone
     * @return a list of only the user installed apps
     */
    public static List<PackageInfo> userAppsOnly(List<PackageInfo> installedAppsList) {

        List<PackageInfo> userInstalledApps = new ArrayList<PackageInfo>();

        for (PackageInfo pn : installedAppsList) {
            // An app is kept only when both flags are clear, so updated system apps are dropped as
            // well.
            if ((pn.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 &&
                    (pn.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                userInstalledApps.add(pn);
            }
        }

        return userInstalledApps;
    }
}
