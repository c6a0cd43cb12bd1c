/*
 * Measures storage, RAM and app cache sizes, and turns byte or megabyte counts into display
 * strings. Storage space comes from StatFs as block count times block size. StatFs reads the data
 * directory, primary external storage, the sdcard2 path or each entry of
 * StorageUtils.getStorageList. Total RAM is parsed from /proc/meminfo in kB, while available RAM
 * comes from ActivityManager in bytes, so getFreeMemoryPercentage rescales before dividing.
 * setSpaceInfo collects per-volume totals into a ResultInfoContainer.
 */
package phone.cleaner.clean.master.cleaner.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.List;

import phone.cleaner.clean.master.cleaner.main.resultinfo.ResultInfoContainer;

public class MemoryUtils {

    /**
     * Only MEDIA_MOUNTED counts, so a card mounted read-only is treated as absent by the
     * external-storage methods here.
     */
    public static boolean externalStorageAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableInternalStorageSize() {

        final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The int block figures are held in longs so the product is computed in 64 bits. For
        // example, 4,096-byte blocks times 1,000,000 blocks is 4,096,000,000 bytes, which is
        // beyond int range.
        final long bSize = stat.getBlockSize();
        final long availBlocks = stat.getAvailableBlocks();

        return availBlocks * bSize;
    }

    public static long getTotalInternalStorageSize() {

        final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        final long bSize = stat.getBlockSize();
        final long totalBlocks = stat.getBlockCount();

        return totalBlocks * bSize;
    }

    public static String getTotalInternalStorageSizeString() {
        return formatSizeToString(getTotalInternalStorageSize());
    }

    /**
     * 100 / (total / available) equals available * 100 / total. With 4,000,000 kB total and
     * 1,024,000,000 bytes available, available becomes 1,000,000 kB and the result is 25.
     */
    public static int getFreeMemoryPercentage(Context context) {
        // *** RAM ***
        double ramTotal = getTotalRam(); // in KB
        double ramAvailable = getAvailableMemory(context) / 1024; // in KB
        return (int) Math.round(100f / (ramTotal / ramAvailable));
    }

    public static String getAvailableExternalStorageSizeString() {
        // Returns the text "ERROR" instead of a size when nothing is mounted, while the long
        // variants below return 0.
        if (!externalStorageAvailable())
            return "ERROR";

        final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        final long bSize = stat.getBlockSize();
        final long availBlocks = stat.getAvailableBlocks();

        return formatSizeToString(availBlocks * bSize);
    }

    public static long getAvailableExternalStorageSize() {
        if (!externalStorageAvailable())
            return 0;

        final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        final long bSize = stat.getBlockSize();
        final long availBlocks = stat.getAvailableBlocks();

        return availBlocks * bSize;
    }

    public static long getTotalExternalStorageSize() {
        if (!externalStorageAvailable())
            return 0;

        final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        final long bSize = stat.getBlockSize();
        final long totalBlocks = stat.getBlockCount();

        return totalBlocks * bSize;
    }

    public static String getTotalExternalStorageSizeString() {
        if (externalStorageAvailable())
            return formatSizeToString(getTotalExternalStorageSize());
        else
            return "NO SD";
    }

    /**
     * Sums totals over every volume StorageUtils lists; a path that StatFs rejects adds 0.
     */
    public static long getTotalStorageSize() {
        long storageSize = 0;

        for (StorageUtils.StorageInfo storageInfo : StorageUtils.getStorageList()) {
            storageSize += getTotalSpaceFromPath(storageInfo.path);
        }

        return storageSize;
    }

    public static long getAvailableStorageSize() {
        long storageSize = 0;

        for (StorageUtils.StorageInfo storageInfo : StorageUtils.getStorageList()) {
            storageSize += getFreeSpaceFromPath(storageInfo.path);
        }

        return storageSize;
    }

    /**
     * Formats bytes with two decimals, dividing by 1024 at each step up to GB. 1,536 gives "1.50
     * KB" and 5,242,880 gives "5.00 MB", while values below 1024 stay in B. Negative input is
     * shown by its magnitude. GB is the largest unit, so 2 TiB reads "2048.00 GB".
     */
    public static String formatSizeToString(long bytes) {
        float filesize = bytes;

        if (filesize < 0) filesize *= -1;

        String displaySize;

        if (filesize >= 1024) {
            displaySize = "KB";
            filesize /= 1024;
            if (filesize >= 1024) {
                displaySize = "MB";
                filesize /= 1024;
            }
            if (filesize >= 1024) {
                displaySize = "GB";
                filesize /= 1024;
            }
        } else {
            displaySize = "B";
        }

        DecimalFormat decimalFormat = new DecimalFormat("#0.00");

        return decimalFormat.format(filesize) + " " + displaySize;
    }

    /**
     * Takes a size already in megabytes. Below 1024 it stays in MB; from 1024 up it is divided
     * once, so 2,048 gives "2.00 GB". Negative sizes give "0 MB".
     */
    public static String formatSizeMBToString(long size) {
        float filesize = size;

        String displaySize = "";

        if (filesize < 0) return "0 MB";

        if (filesize >= 1024) {
            filesize /= 1024;
            displaySize = "GB";
        } else {
            displaySize = "MB";
        }

        DecimalFormat decimalFormat = new DecimalFormat("#0.00");

        return decimalFormat.format(filesize) + " " + displaySize;
    }

    /**
     * Reads only the first line of /proc/meminfo, the MemTotal entry, such as "MemTotal:  3875120
     * kB". Splitting at " kB" and then at spaces leaves 3875120 as the last token. The result is
     * in kB, and an IOException leaves it at 0. The method is synchronized on the class, so
     * concurrent callers read the file one at a time.
     */
    public synchronized static int getTotalRam() {
        RandomAccessFile reader = null;
        String load = null;
        int totRam = 0;
        String lastValue = "";
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();
            reader.close();
            String[] beforeUnit = load.split(" kB");
            String[] fields = beforeUnit[0].split(" ");
            lastValue = fields[fields.length - 1];

            totRam = Integer.parseInt(lastValue);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return totRam;
    }

    /**
     * Bytes of RAM that ActivityManager reports as available.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        return memoryInfo.availMem;
    }


    /**
     * Adds the lengths of the top-level entries in each installed app's cache directory, reached
     * through a package context created with CONTEXT_IGNORE_SECURITY. Subdirectories are not
     * descended into, so only their own entry length counts. A package that cannot be found is
     * skipped after its stack trace is printed.
     */
    public static long getCacheSize(Context context) {
        long cacheSize = 0;
        // Collect total cache size.
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (final ApplicationInfo app : apps) {
            try {
                final Context c = context.createPackageContext(app.packageName, Context.CONTEXT_IGNORE_SECURITY);
                File cacheDir = c.getCacheDir();
                if (cacheDir != null) {
                    File[] files = cacheDir.listFiles();
                    if (files != null)
                        for (File file : files)
                            if (file != null)
                                cacheSize = cacheSize + file.length();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return cacheSize;
    }

    /**
     * Single-package form of getCacheSize with the same top-level-only sum; an unknown package
     * gives 0.
     */
    public static long getAppsCacheSize(Context context, String pkgName) {
        long cacheSize = 0;
        // Collect the app's cache size.
        try {
            final Context c = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
            File cacheDir = c.getCacheDir();
            if (cacheDir != null) {
                File[] files = cacheDir.listFiles();
                if (files != null)
                    for (File file : files)
                        if (file != null)
                            cacheSize = cacheSize + file.length();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    /**
     * Totals file lengths recursively beneath the folder. A missing path, a plain file or an
     * unreadable directory makes listFiles return null and contributes 0.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        if (f.exists()) {
            File flist[] = f.listFiles();
            if (flist != null)
                for (int i = 0; i < flist.length; i++)
                    size += flist[i].isDirectory() ? getFolderSize(flist[i]) : flist[i].length();
        }

        return size;
    }

    /**
     * Returns the free share of all storage as a percentage 0-100.
     */
    public static int getAvailableStorageSizePercentage() {

        double scaleFactor = 10;

        double available = 0;
        double total = 0;

        // When sdcard2 exists, it replaces the primary external storage in the sums rather than
        // being added to it.
        if (sdcard2exists()) {
            total = getSdCard2TotalStorageSize();
            available = getSdCard2FreeStorageSize();
        } else {
            total = total + getTotalExternalStorageSize();
            available = available + getAvailableExternalStorageSize();
        }

        available = available + getAvailableInternalStorageSize();
        total = total + getTotalInternalStorageSize();

        // Multiplying by 10 twice gives available / total * 100. For example, 30 GB free of 120 GB
        // gives 300 / 120 * 10 = 25. The cast truncates, so 25.9 becomes 25, and a zero total
        // gives NaN, which the cast turns into 0.
        double resultTemp = (available * scaleFactor / total * scaleFactor);

        return (int) (long) resultTemp;
    }

    /**
     * Sums total and free space separately for internal and external volumes and stores the volume
     * list. None of this is filled in unless primary external storage is mounted. The text built
     * in info is only written to the debug log.
     */
    public static ResultInfoContainer setSpaceInfo(Context context) {
        Log.d("%%%", "SPACE INFO");

        ResultInfoContainer r = new ResultInfoContainer();

        String info = "";

        if (externalStorageAvailable()) {

            List<StorageUtils.StorageInfo> storageInfo = StorageUtils.getStorageList();

            Log.d("%%%", "sto count = " + storageInfo.size());
            Log.d("%%%", "int = " + MemoryUtils.getTotalInternalStorageSizeString());
            Log.d("%%%", "ext = " + MemoryUtils.getTotalExternalStorageSizeString());



            for (StorageUtils.StorageInfo sInfo : storageInfo) {
                info = info + "Nr. " + sInfo.displayNumber + ", Name: " + sInfo.getDisplayName() + ", Internal=" + sInfo.internal
                        + ", Path=" + sInfo.path + ", ReadOnly=" + sInfo.readonly
                        + ", Space=" + formatSizeToString(getTotalSpaceFromPath(sInfo.path)) + "\n";

                // Each volume adds to exactly one pair of fields depending on its internal flag.
                if (sInfo.internal) {
                    r.spaceInternalTotal = r.spaceInternalTotal + getTotalSpaceFromPath(sInfo.path);
                    r.spaceInternalFree = r.spaceInternalFree + getFreeSpaceFromPath(sInfo.path);
                } else {
                    r.spaceExternalTotal = r.spaceExternalTotal + getTotalSpaceFromPath(sInfo.path);
                    r.spaceExternalFree = r.spaceExternalFree + getFreeSpaceFromPath(sInfo.path);
                }

            }

            r.listStorage = storageInfo;
        }

        Log.d("%%%", "info = " + info);

        return r;
    }


    // Total size of the file system holding the path, 0 if it can't be read
    public static long getTotalSpaceFromPath(String path) {
        long blockSize = 0;
        long totalBlocks = 0;

        try {
            File file = new File(path);
            StatFs stat = new StatFs(file.getPath());

            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();

        } catch (IllegalArgumentException e) {

        }

        return blockSize * totalBlocks;
    }

    /**
     * Free bytes on the file system holding the path, or 0 if StatFs rejects the path.
     */
    public static long getFreeSpaceFromPath(String path) {
        long blockSize = 0;
        long availableBlocks = 0;

        try {
            File file = new File(path);
            StatFs stat = new StatFs(file.getPath());

            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        } catch (IllegalArgumentException e) {

        }

        return blockSize * availableBlocks;
    }


    private static boolean sdcard2exists() {

        boolean exists = false;

        File mnt = new File("mnt/sdcard2");
        if (mnt.exists())
            exists = true;

        return exists;
    }

    /**
     * StatFs throws IllegalArgumentException for a path it cannot read, and neither sdcard2 method
     * catches it, so callers check sdcard2exists first.
     */
    public static long getSdCard2TotalStorageSize() {

        final StatFs stat = new StatFs(new File("mnt/sdcard2").getPath());
        final long bSize = stat.getBlockSize();
        final long totalBlocks = stat.getBlockCount();

        return totalBlocks * bSize;
    }

    public static long getSdCard2FreeStorageSize() {

        final StatFs stat = new StatFs(new File("mnt/sdcard2").getPath());
        final long bSize = stat.getBlockSize();
        final long availBlocks = stat.getAvailableBlocks();

        return availBlocks * bSize;
    }


}
