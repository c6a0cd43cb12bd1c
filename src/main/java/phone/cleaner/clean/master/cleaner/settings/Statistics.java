/*
 * Keeps counters and timestamps as a map from integer keys to long values, stored in stats.s in
 * the app data directory after passing through Cryptic.encrypt. The constructor loads the file or,
 * if that fails, seeds defaults and writes them at once. Getters read the map, most of them first
 * storing 0 for an absent key. Setters change only memory until saveStatistics writes the whole
 * map back, one line for each key from 0 to the highest.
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
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.utils.Cryptic;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;

public class Statistics {
    /**
     * A key's number is its line position in stats.s, so renumbering a key makes existing files
     * load their values into the wrong counters. RATE_US_NEUTRAL, RATE_US_NEVER and RATE_US_ASK
     * are not keys but values stored under RATE_US.
     */
    public static final int CLOSED_APPS_EVER = 1;
    public static final int AUTO_CLEAN_UP_TIMES = 5;
    public static final int GOOD_NIGHT_SCHEDULER_MILLI_SEC = 4;
    public static final int DELETED_FILES_MB = 8;
    public static final long RATE_US_NEVER = 1;
    public static final long RATE_US_NEUTRAL = 0;
    public static final long RATE_US_ASK = 2;
    private static final int RATE_US = 10;

    private static final String TAG = "PO (stats)";
    private static final int GOOD_NIGHT_SCHEDULER_TOTAL_HOURS = 3;
    private static final int APPS_INSTALLED_SIZE = 2;
    private static final int FREED_MEMORY_EVER = 0;
    private static final int TELL_ABOUT_ACHIEVEMENT = 9;
    private static final int DELETED_APPS = 7;
    private static final int HIGHEST_PERCENTAGE_EVER = 12;
    private static final int LAST_BATTERY_CHARGE = 11;
    private static final int LAST_TIME_SENT = 14;
    private static final int LAST_RANK = 13;
    private static final int SENT_CLOSED_APPS = 15;
    private static final int SENT_FREED_RAM = 16;
    private static final int SENT_DELETED_SPACE = 17;
    private static final int PLUS_POINTS = 21;
    private static final int REMEMBERED_APPS = 20;
    private static final int INSTALLED_AD_APPS = 19;
    private static final int ATT_COUNT = 22;
    private static final int HINT_SHOWN = 18;
    private static final int LAST_ACTION_TIME = 6;
    /**
     * Non-null once the constructor returns, unless setHmStatistics(null) is called; every getter
     * and setter dereferences it directly.
     */
    private HashMap<Integer, Long> hmStatistics;
    private Context context;

    public Statistics(Context context) {
        this.context = context;
        // The counters saved earlier are read back. Only without a readable stats.s does the
        // instance start from the defaults and write them to stats.s straight away.
        loadStatistics();
        if(hmStatistics == null)
            initStats();
    }

    /**
     * Reads stats.s, one encrypted value per line in key order. A missing, empty or unreadable
     * file leaves the map null.
     */
    private void loadStatistics() {
        // Values go into a local map first, so a read that fails part way leaves hmStatistics
        // untouched rather than half loaded.
        HashMap<Integer, Long> hmRead = new HashMap<>();
        try {
            BufferedReader br = new BufferedReader(new FileReader(AppSettings.getAppDataDirPath(context) + "/stats.s"));
            String readLine;
            for (int i = 0; (readLine = br.readLine()) != null; i++) {
                hmRead.put(i, Long.parseLong(Cryptic.decrypt(readLine)));
            }
            br.close();
        } catch (IOException | NumberFormatException e) {
            return;
        }
        if (!hmRead.isEmpty())
            hmStatistics = hmRead;
    }

    /**
     * DELETED_FILES_MB is not set here, so after this runs key 8 is absent and a save writes 0 on
     * its line.
     */
    private void initStats() {
        hmStatistics = new HashMap<>();
        setFreedMemoryEver(0);
        setClosedAppsEver(0);
        setAppsInstalledSize(0);
        setGoodNightSchedulerMilliSec(0);
        setGoodNightSchedulerTotalHours(0);
        setAutoCleanUpTimes(0);
        // The 100 set here never reaches the file, because saveStatistics(true) below replaces
        // LAST_ACTION_TIME and LAST_BATTERY_CHARGE with the current time before writing.
        setLastActionTime(100);
        setDeletedApps(0);
        setAchievements(0);
        setLastBatteryCharge(0);
        setHintShown(0);
        setRememberedApps(0);
        setInstalledAdApps(0);
        setPlusPoints(0);
        saveStatistics(true);
    }

    /**
     * With updateTimes true, LAST_ACTION_TIME and LAST_BATTERY_CHARGE are first set to
     * System.currentTimeMillis(). Synchronized, so two saves on one instance do not interleave
     * their writes. Nothing is written while the map is null, and I/O errors are printed but not
     * passed to the caller.
     */
    public synchronized void saveStatistics(boolean updateTimes) {
        if(hmStatistics != null) {
            if (updateTimes) {
                setLastActionTime(System.currentTimeMillis());
                setLastBatteryCharge(System.currentTimeMillis());
            }
            String textToEncrypt = "";
            // Every key up to the highest one is written; an absent key is written as 0, the value
            // its getter gives, so each later value keeps its line.
            int highestKey = Collections.max(hmStatistics.keySet());
            for (int i = 0; i <= highestKey; i++) {
                Long value = hmStatistics.get(i);
                textToEncrypt = textToEncrypt + (value != null ? value : 0L) + "\n";
            }
            String encrypted = Cryptic.encrypt(textToEncrypt);

            FileWriter fw;
            try {
                File fStats = new File(AppSettings.getAppDataDirPath(context) + "/stats.s");
                // Parent directories are created on the first save, so a missing data directory
                // still ends up holding the file.
                if (!fStats.exists()) {
                    fStats.getParentFile().mkdirs();
                    fStats.createNewFile();
                }

                // FileWriter without an append flag truncates the file, so each save replaces the
                // previous contents.
                fw = new FileWriter(fStats);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(encrypted);
                bw.flush();
                bw.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like most getters here, this stores 0 for an absent key before reading, so a plain read adds
     * the key and the next save writes it.
     */
    public long getFreedMemoryEver() {
        if(!hmStatistics.containsKey(FREED_MEMORY_EVER)) {
            setFreedMemoryEver(0);
        }
        return hmStatistics.get(FREED_MEMORY_EVER);
    }

    public void setFreedMemoryEver(long freedMemoryEver) {
        hmStatistics.put(FREED_MEMORY_EVER, freedMemoryEver);
    }

    public long getClosedAppsEver() {
        if(!hmStatistics.containsKey(CLOSED_APPS_EVER)) {
            setClosedAppsEver(0);
        }
        return hmStatistics.get(CLOSED_APPS_EVER);
    }

    public void setClosedAppsEver(long closedAppsEver) {
        hmStatistics.put(CLOSED_APPS_EVER, closedAppsEver);
    }

    public void setDeletedApps(long deletedApps) {
        hmStatistics.put(DELETED_APPS, deletedApps);
    }

    /**
     * Unlike most getters, an absent key yields 0 without being added to the map.
     */
    public long getDeletedApps() {
        if(hmStatistics.containsKey(DELETED_APPS)) {
            return hmStatistics.get(DELETED_APPS);
        }
        return 0;
    }

    public void setDeletedFilesMB(long deletedFilesMB) {
        hmStatistics.put(DELETED_FILES_MB, deletedFilesMB);
    }

    public long getDeletedFilesMB() {
        if(hmStatistics.containsKey(DELETED_FILES_MB)) {
            return hmStatistics.get(DELETED_FILES_MB);
        }
        return 0;
    }

    public void setAppsInstalledSize(long appsInstalledSize) {
        hmStatistics.put(APPS_INSTALLED_SIZE, 0L);
    }

    public long getAppsInstalledSize() {
        return 0l;
    }

    /**
     * Reads GOOD_NIGHT_SCHEDULER_MILLI_SEC, not the key that setGoodNightSchedulerTotalHours
     * writes, and returns it as hours text via milliSecToHoursString.
     */
    public String getGoodNightSchedulerTotalHours() {
        if(!hmStatistics.containsKey(GOOD_NIGHT_SCHEDULER_MILLI_SEC)) {
            setGoodNightSchedulerMilliSec(0);
        }
        return milliSecToHoursString(hmStatistics.get(GOOD_NIGHT_SCHEDULER_MILLI_SEC));
    }

    /**
     * Float division keeps the fraction and "#0.0" rounds to one decimal. For example, 5,400,000
     * ms gives 5400 s, then 90 min, then "1.5 " followed by the hours string; 0 gives "0.0".
     */
    public String milliSecToHoursString(long milliSec) {
        return new DecimalFormat("#0.0").format(((milliSec / 1000f) / 60f) / 60f)
                + " " + context.getString(R.string.hours);
    }

    /**
     * Each integer division truncates, so 5,400,000 ms gives 1, not 1.5.
     */
    public static int milliSecToHours(long milliSec) {
        return (int) (((milliSec / 1000L) / 60L) / 60L);
    }

    public void setGoodNightSchedulerTotalHours(long goodNightSchedulerTotalHours) {
        hmStatistics.put(GOOD_NIGHT_SCHEDULER_TOTAL_HOURS, goodNightSchedulerTotalHours);
    }

    public long getGoodNightSchedulerMilliSec() {
        if(!hmStatistics.containsKey(GOOD_NIGHT_SCHEDULER_MILLI_SEC)) {
            setGoodNightSchedulerMilliSec(0);
        }
        return hmStatistics.get(GOOD_NIGHT_SCHEDULER_MILLI_SEC);
    }

    public void setGoodNightSchedulerMilliSec(long goodNightSchedulerMilliSec) {
        hmStatistics.put(GOOD_NIGHT_SCHEDULER_MILLI_SEC, goodNightSchedulerMilliSec);
    }

    public long getAutoCleanUpTimes() {
        if(!hmStatistics.containsKey(AUTO_CLEAN_UP_TIMES)) {
            setAutoCleanUpTimes(0);
        }
        return hmStatistics.get(AUTO_CLEAN_UP_TIMES);
    }

    public void setAutoCleanUpTimes(long autoCleanUpTimes) {
        hmStatistics.put(AUTO_CLEAN_UP_TIMES, autoCleanUpTimes);
    }

    public long getLastActionTime() {
        if(!hmStatistics.containsKey(LAST_ACTION_TIME)) {
            setLastActionTime(0);
        }
        return hmStatistics.get(LAST_ACTION_TIME);
    }

    public void setLastActionTime(long lastActionTime) {
        hmStatistics.put(LAST_ACTION_TIME, lastActionTime);
    }

    /**
     * Returns the live map, so any change made through it is what the next saveStatistics writes.
     */
    public HashMap<Integer, Long> getHmStatistics() {
        return hmStatistics;
    }

    /**
     * Replaces the map wholesale. With null, getters and setters throw NullPointerException and
     * saveStatistics writes nothing.
     */
    public void setHmStatistics(HashMap<Integer, Long> hmStatistics) {
        this.hmStatistics = hmStatistics;
    }

    /**
     * setAchievements reads this value against RATE_US_NEVER (1) and may set it to RATE_US_ASK
     * (2); the default is RATE_US_NEUTRAL (0).
     */
    public void setRateUs(long rateUs) {
        hmStatistics.put(RATE_US, rateUs);
    }

    public long getRateUs() {
        if(!hmStatistics.containsKey(RATE_US)) {
            setRateUs(0);
        }
        return hmStatistics.get(RATE_US);
    }

    /**
     * checkAndSet adds 0 for an absent key, the same effect as the inline check in the other
     * getters.
     */
    public long getAchievements() {
        checkAndSet(TELL_ABOUT_ACHIEVEMENT);
        return hmStatistics.get(TELL_ABOUT_ACHIEVEMENT);
    }

    /**
     * A non-zero value also moves the rate state to RATE_US_ASK unless it is RATE_US_NEVER: state
     * 0 becomes 2, while state 1 stays 1. getRateUs may first add RATE_US as 0. A zero value, as
     * initStats passes, leaves the rate state alone.
     */
    public void setAchievements(long isAchievementsChanged) {
        hmStatistics.put(TELL_ABOUT_ACHIEVEMENT, isAchievementsChanged);
        if(isAchievementsChanged != 0 && (getRateUs() != RATE_US_NEVER)) {
            setRateUs(RATE_US_ASK);
        }
    }

    /**
     * Puts 0 under the key only when the key is absent and never overwrites an existing value.
     */
    public void checkAndSet(int key) {
        if(!hmStatistics.containsKey(key)) {
            hmStatistics.put(key, 0l);
        }
    }

    public int getHighestPercentageEver() {
        if(!hmStatistics.containsKey(HIGHEST_PERCENTAGE_EVER)) {
            setHighestPercentageEver(0);
        }
        // The value is stored as a long, and GeneralUtils.safeLongToInt turns it into the int
        // returned here.
        return GeneralUtils.safeLongToInt(hmStatistics.get(HIGHEST_PERCENTAGE_EVER));
    }

    public void setHighestPercentageEver(int highestPercentageEver) {
        hmStatistics.put(HIGHEST_PERCENTAGE_EVER, (long) highestPercentageEver);
    }

    public int getLastRank() {
        if(!hmStatistics.containsKey(LAST_RANK)) {
            setLastRank(0);
        }
        return GeneralUtils.safeLongToInt(hmStatistics.get(LAST_RANK));
    }

    public void setLastRank(int lastRank) {
        hmStatistics.put(LAST_RANK, (long) lastRank);
    }

    public long getLastBatteryCharge() {
        if(!hmStatistics.containsKey(LAST_BATTERY_CHARGE)) {
            setLastBatteryCharge(0L);
        }
        return hmStatistics.get(LAST_BATTERY_CHARGE);
    }

    public void setLastBatteryCharge(long lastBatteryCharge) {
        hmStatistics.put(LAST_BATTERY_CHARGE, lastBatteryCharge);
    }

    /**
     * Selector 0 gives "0", 1 gives good-night hours with "h", 2 gives deleted megabytes, 3 gives
     * closed apps and 4 gives auto clean-ups; any other value gives "0".
     */
    public String getAchievementStat(int achiveInfo) {
        switch (achiveInfo) {
            case 0:
                return "0";
            case 4:
                return getAutoCleanUpTimes() + "";
            case 1:
                if(getGoodNightSchedulerMilliSec() != 0) {
                    // Integer division truncates, so 9,000,000 ms gives 9000 s, then 150 min, then
                    // 2, shown as "2h".
                    return ((getGoodNightSchedulerMilliSec() / 1000) / 60) / 60 + "h";
                }
                return "0h";
            case 3:
                return getClosedAppsEver() + "";
            case 2:
                long deletedFilesMB = getDeletedFilesMB();
                // Up to 1000 the raw number gets an "MB" suffix, so 1000 gives "1000MB"; from 1001
                // on, MemoryUtils.formatSizeMBToString formats it. An absent key shows as "0MB".
                if(deletedFilesMB > 1000L) {
                    return MemoryUtils.formatSizeMBToString(deletedFilesMB);
                } else {
                    return getDeletedFilesMB() + "MB";
                }
        }
        return "0";
    }

    public long getLastTimeSent() {
        if(!hmStatistics.containsKey(LAST_TIME_SENT)) {
            setLastTimeSent(0L);
        }
        return hmStatistics.get(LAST_TIME_SENT);
    }

    public void setLastTimeSent(long lastTimeSent) {
        hmStatistics.put(LAST_TIME_SENT, lastTimeSent);
    }

    public long getSentClosedApps() {
        if(!hmStatistics.containsKey(SENT_CLOSED_APPS)) {
            setSentClosedApps(0L);
        }
        return hmStatistics.get(SENT_CLOSED_APPS);
    }

    public void setSentClosedApps(long sentClosedApps) {
        hmStatistics.put(SENT_CLOSED_APPS, sentClosedApps);
    }

    public long getSentFreedRAM() {
        if(!hmStatistics.containsKey(SENT_FREED_RAM)) {
            setSentFreedRAM(0L);
        }
        return hmStatistics.get(SENT_FREED_RAM);
    }

    public void setSentFreedRAM(long sentFreedRAM) {
        hmStatistics.put(SENT_FREED_RAM, sentFreedRAM);
    }

    public long getSentDeletedSpace() {
        if(!hmStatistics.containsKey(SENT_DELETED_SPACE)) {
            setSentDeletedSpace(0L);
        }
        return hmStatistics.get(SENT_DELETED_SPACE);
    }

    public void setSentDeletedSpace(long sentDeletedSpace) {
        hmStatistics.put(SENT_DELETED_SPACE, sentDeletedSpace);
    }

    public long getHintShown() {
        if(!hmStatistics.containsKey(HINT_SHOWN)) {
            setHintShown(0L);
        }
        return hmStatistics.get(HINT_SHOWN);
    }

    public void setHintShown(long hintShown) {
        hmStatistics.put(HINT_SHOWN, hintShown);
    }

    public long getInstalledAdApps() {
        if(!hmStatistics.containsKey(INSTALLED_AD_APPS)) {
            setInstalledAdApps(0L);
        }
        return hmStatistics.get(INSTALLED_AD_APPS);

    }

    public void setInstalledAdApps(long installedAdApps) {
        hmStatistics.put(INSTALLED_AD_APPS, installedAdApps);
    }

    public long getRememberedApps() {
        if(!hmStatistics.containsKey(REMEMBERED_APPS)) {
            setRememberedApps(0L);
        }
        return hmStatistics.get(REMEMBERED_APPS);
    }

    public void setRememberedApps(long rememberedApps) {
        hmStatistics.put(REMEMBERED_APPS, rememberedApps);
    }

    public long getPlusPoints() {
        if(!hmStatistics.containsKey(PLUS_POINTS)) {
            setPlusPoints(0L);
        }
        return hmStatistics.get(PLUS_POINTS);
    }

    public void setPlusPoints(long plusPoints) {
        hmStatistics.put(PLUS_POINTS, plusPoints);
    }

    /**
     * Returns this object itself; no shared instance is kept.
     */
    public Statistics getInstance() {
        return this;
    }
}
