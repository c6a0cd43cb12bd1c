/*
 * Builds the list of storage locations: the primary external storage plus each dev_mount line of
 * /etc/vold.fstab. Entries that report the same free space as an earlier one are then dropped.
 * When the primary storage is neither mounted nor mounted read-only, only the vold entries are
 * returned. writeStorageInfo turns the final list into a text report saved through AppSettings.
 */
package phone.cleaner.clean.master.cleaner.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import phone.cleaner.clean.master.cleaner.settings.AppSettings;

/**
 * This class provides the means for retrieving the app-relevant storage locations
 * on a users phone.
 */

public class StorageUtils {
    public static List<StorageInfo> getStorageList() {

        List<StorageInfo> list = new ArrayList<>();

        final String MY_SDCARD_ID = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        final boolean MY_SDCARD_INTERNAL = !Environment.isExternalStorageRemovable();

        //Primary storage not mounted: only the vold.fstab entries are listed
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                && !Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED_READ_ONLY)) {
            // The HashSet removes identical lines, but its iteration order is not fixed, so the
            // display numbers of vold entries follow that order.
            HashSet<String> mountLines = new HashSet<>();
            for (final String element : StorageUtils.extStorageLoc()) {
                mountLines.add(element);
            }
            //The mount point is the part from the first "/" up to the next space
            for (String s : mountLines) {
                // E.g. "dev_mount sdcard /mnt/sdcard 29 /devices/x" gives "/mnt/sdcard 29
                // /devices/x" here and "/mnt/sdcard" after the cut below.
                String mountPoint = s.substring(s.indexOf("/"));
                if (mountPoint == null || mountPoint.indexOf(" ") == -1) {
                    //SANITY failed for this item, skip
                    continue;
                }
                mountPoint = mountPoint.substring(0, mountPoint.indexOf(" "));
                // displayNumber is the list size before the add, so entries are numbered 0, 1, 2
                // in the order they are added; vold entries are marked not internal and writable.
                list.add(new StorageInfo(mountPoint, false, false,
                        list.size()));
            }
            return checkStoragesDuplicates(list);
        }
        final boolean readonly = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED_READ_ONLY);
        HashSet<String> mountLines = new HashSet<>();
        for (final String element : StorageUtils.extStorageLoc()) {
            mountLines.add(element);
        }
        //The mount point is the part from the first "/" up to the next space
        for (String s : mountLines) {
            String mountPoint = s.substring(s.indexOf("/"));
            if (mountPoint == null || mountPoint.indexOf(" ") == -1) {
                //SANITY failed for this item, skip
                continue;
            }
            mountPoint = mountPoint.substring(0, mountPoint.indexOf(" "));
            list.add(new StorageInfo(mountPoint, false, false,
                    list.size()));
        }
        //The primary storage always comes first
        list.add(0, new StorageInfo(MY_SDCARD_ID,
                MY_SDCARD_INTERNAL, readonly, -1));
        return checkStoragesDuplicates(list);
    }

    //Storages reporting the same free space are treated as duplicates
    private static List<StorageInfo> checkStoragesDuplicates(List<StorageInfo> list) {
        List<StorageInfo> result = new ArrayList<>();
        HashSet<Float> freeSpaces = new HashSet<>();
        for (StorageInfo info : list) {
            // Keeps the first entry for each free-space value, e.g. primary and vold entries both
            // reporting 2.5 keep only the primary. Two different volumes with equal free space
            // also count as one.
            float freeSpace = MemoryUtils.getFreeSpaceFromPath(info.path);
            if (!freeSpaces.contains(freeSpace)) {
                freeSpaces.add(freeSpace);
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Returns an empty set when /etc/vold.fstab is absent; on a read error it returns the lines
     * gathered so far.
     */
    private static HashSet<String> extStorageLoc() {
        final HashSet<String> set = new HashSet<>();
        BufferedReader bufReader;
        try {
            bufReader = new BufferedReader(new FileReader("/etc/vold.fstab"));
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            return set;
        }
        String line;
        try {
            while ((line = bufReader.readLine()) != null) {
                // indexOf == 0 keeps only lines that start with "dev_mount".
                if (line.indexOf("dev_mount") == 0) {
                    set.add(line);
                }
            }
            bufReader.close();
        } catch (IOException ignore) {
        }
        return set;
    }

    /**
     * One line per storage, e.g. "Nr. -1, Name: Internal SD card, ...". Space shows total space,
     * while duplicates were found by free space.
     */
    public static void writeStorageInfo(Context c) {
        String res = "";
        List<StorageInfo> list = StorageUtils.getStorageList();
        for (StorageInfo i : list) {
            res += "Nr. " + i.displayNumber + ", Name: " + i.getDisplayName()
                    + ", Internal=" + i.internal + ", Path=" + i.path
                    + ", ReadOnly=" + i.readonly + ", Space=" + MemoryUtils.formatSizeToString(MemoryUtils.getTotalSpaceFromPath(i.path)) + "\n";
        }
        AppSettings.quickWriteFile(c, res, "sdcardproblemchen");
    }

    /**
     * Value holder for one storage location; all fields are final and set once in the constructor.
     */
    public static class StorageInfo {
        public final String path;
        public final boolean internal;
        public final boolean readonly;
        public final int displayNumber;

        StorageInfo(String path, boolean internal, boolean readonly, int displayNumber) {
            this.path = path;
            this.internal = internal;
            this.readonly = readonly;
            this.displayNumber = displayNumber;
        }

        /**
         * E.g. internal gives "Internal SD card", displayNumber 2 gives "SD card 2", and 0, 1 or
         * the primary's -1 on a removable card give "SD card"; read-only adds " (Read only)".
         */
        public String getDisplayName() {
            StringBuilder res = new StringBuilder();
            if (internal) {
                res.append("Internal SD card");
            } else if (displayNumber > 1) {
                res.append("SD card " + displayNumber);
            } else {
                res.append("SD card");
            }
            if (readonly) {
                res.append(" (Read only)");
            }
            return res.toString();
        }
    }
}
