/*
 * Holds one schedule, made of a daily time window, a set of Calendar day-of-week digits and a
 * string of action codes, together with the static helpers that act on it. startScheduler
 * registers two daily repeating wake-up alarms that broadcast to SchedulerReceiver with the task
 * id and a START or END command. cancelScheduler removes those alarms, and startSchedulerTask and
 * endSchedulerTask send the same broadcasts at once. Storage goes through SchedulerUtilsIO:
 * saveThisTask replaces the stored task or appends it, and checkIfFallbackChanged copies a stored
 * fallback into an in-memory copy that lacks one. shouldBeRunningRightNow reads the clock to
 * decide whether the window covers the present minute, including windows that cross midnight.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.utils.SchedulerUtilsIO;

/**
 * The constructor sets only the id and leaves weekDays null, so weekDays must be set before
 * getWeekDaysToNiceString or shouldBeRunningRightNow is called.
 */
public class SchedulerTask implements Serializable {

    public static final int NOTIFICATION = 7;
    /**
     * Values of the "command" extra sent to SchedulerReceiver; START broadcasts also carry "do
     * now" = true.
     */
    public static final int START = 1;
    public static final int END = 2;

    /**
     * Action codes; the preset settings strings are made of these same digit values, e.g. "13467"
     * holds 1, 3, 4, 6 and 7.
     */
    public static final int END_APPS = 1;
    public static final int AIRPLANE = 2;
    public static final int WIFI = 3;
    public static final int MOBILE_DATA = 4;
    public static final int AUTO_ROTATE = 5;
    public static final int BG_SYNC = 6;
    public static final int BLUETOOTH = 8;
    /**
     * Kept fixed so instances stored earlier still deserialize after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Request-code bases: immediate sends use 40+id (start) and 80+id (end), and daily alarms use
     * 400+id and 800+id, so each task's PendingIntents are told apart by id.
     */
    private static final int INTENT_CODE_NOW = 40;
    private static final int INTENT_CODE_PLAN = 400;
    protected static final int PRESET_NIGHT = 0;
    protected static final int PRESET_WEEKEND = 1;
    protected static final int PRESET_WORK = 2;
    protected static final int PRESET_HOME = 3;
    private String name;
    private boolean activated;
    private int fromHours;
    private int fromMinutes;
    private int untilHours;
    private int untilMinutes;
    /**
     * Digits of Calendar.DAY_OF_WEEK, from 1 = Sunday to 7 = Saturday; their order in the string
     * does not matter because callers only use contains.
     */
    private String weekDays;
    /**
     * Both default to the empty string, which checkIfFallbackChanged treats as having no fallback.
     */
    private String schedulerSettings = "";
    private String schedulerFallback = "";
    private boolean notificationOn;
    private String notificationText;
    private boolean running;
    private long schedulerStart;
    private int id;
    /**
     * Marks a task that is not yet stored; saveThisTask appends such a task without looking for
     * one to replace.
     */
    private boolean isCreating = false;

    public SchedulerTask(int id) {
        this.setId(id);
    }

    /**
     * Fills the given task in place from a PRESET_ constant and returns the same object; an
     * unknown preset matches no case and comes back unchanged. Night is the only preset whose
     * window crosses midnight (23:00 to 07:00), which shouldBeRunningRightNow handles in its
     * wrap-around branch.
     */
    public static SchedulerTask setPreset(final Context context, SchedulerTask schedulerTask, int preset) {
        switch (preset) {
            case PRESET_NIGHT:
                schedulerTask.setName(context.getString(R.string.scheduler_name_night));
                schedulerTask.setNotificationText(context.getString(R.string.scheduler_notif_night));
                schedulerTask.setFromHours(23);
                schedulerTask.setFromMinutes(0);
                schedulerTask.setUntilHours(7);
                schedulerTask.setUntilMinutes(0);
                schedulerTask.setWeekDays("1234567");
                schedulerTask.setActivated(true);
                schedulerTask.setNotificationOn(true);
                schedulerTask.setSchedulerSettings("12345678");
                break;
            case PRESET_WEEKEND:
                schedulerTask.setName(context.getString(R.string.scheduler_name_weekend));
                schedulerTask.setNotificationText(context.getString(R.string.scheduler_notif_weekend));
                schedulerTask.setFromHours(0);
                schedulerTask.setFromMinutes(0);
                schedulerTask.setUntilHours(23);
                schedulerTask.setUntilMinutes(59);
                // Saturday (7) and Sunday (1), all day.
                schedulerTask.setWeekDays("71");
                schedulerTask.setActivated(true);
                schedulerTask.setNotificationOn(true);
                schedulerTask.setSchedulerSettings("13467");
                break;
            case PRESET_WORK:
                schedulerTask.setName(context.getString(R.string.scheduler_name_work));
                schedulerTask.setNotificationText(context.getString(R.string.scheduler_notif_work));
                schedulerTask.setFromHours(8);
                schedulerTask.setFromMinutes(0);
                schedulerTask.setUntilHours(17);
                schedulerTask.setUntilMinutes(0);
                // Monday (2) to Friday (6).
                schedulerTask.setWeekDays("23456");
                schedulerTask.setActivated(true);
                schedulerTask.setNotificationOn(true);
                schedulerTask.setSchedulerSettings("14567");
                break;
            case PRESET_HOME:
                schedulerTask.setName(context.getString(R.string.scheduler_name_home));
                schedulerTask.setNotificationText(context.getString(R.string.scheduler_notif_home));
                schedulerTask.setFromHours(17);
                schedulerTask.setFromMinutes(0);
                schedulerTask.setUntilHours(23);
                schedulerTask.setUntilMinutes(0);
                schedulerTask.setWeekDays("23456");
                schedulerTask.setActivated(true);
                schedulerTask.setNotificationOn(true);
                schedulerTask.setSchedulerSettings("14567");
        }
        return schedulerTask;
    }

    /**
     * Always lists days in Monday-to-Sunday order, whatever the digit order in weekDays, taking
     * the first two characters of each localized day name plus a space. "71" yields the Saturday
     * abbreviation and then the Sunday one, and a string with no matching digit yields an empty
     * result. Each day name must be at least two characters long, or substring throws.
     */
    public CharSequence getWeekDaysToNiceString(Context context) {

        String niceString = "";
        if (weekDays.contains("2")) {
            niceString += context.getString(R.string.monday).substring(0, 2) + " ";
        }
        if (weekDays.contains("3")) {
            niceString += context.getString(R.string.tuesday).substring(0, 2) + " ";
        }
        if (weekDays.contains("4")) {
            niceString += context.getString(R.string.wednesday).substring(0, 2) + " ";
        }
        if (weekDays.contains("5")) {
            niceString += context.getString(R.string.thursday).substring(0, 2) + " ";
        }
        if (weekDays.contains("6")) {
            niceString += context.getString(R.string.friday).substring(0, 2) + " ";
        }
        if (weekDays.contains("7")) {
            niceString += context.getString(R.string.saturday).substring(0, 2) + " ";
        }
        if (weekDays.contains("1")) {
            niceString += context.getString(R.string.sunday).substring(0, 2) + " ";
        }

        return niceString;
    }

    /**
     * Pads a time part to two digits for display: 7 gives "07" and 23 stays "23"; any value under
     * 10, negatives included, gets the leading zero.
     */
    public static String convertIntTimeToNiceString(int timeValue) {
        if (timeValue < 10) {
            return "0" + timeValue;
        } else {
            return timeValue + "";
        }
    }

    /**
     * Method starts schedulerTask
     */
    public static void startScheduler(Context context, SchedulerTask schedulerTask) {
        int fromHours = schedulerTask.getFromHours();
        int fromMinutes = schedulerTask.getFromMinutes();
        int untilHours = schedulerTask.getUntilHours();
        int untilMinutes = schedulerTask.getUntilMinutes();

        //Start alarm
        Calendar calendarFrom = Calendar.getInstance();
        // Today's date at the start hour and minute. If that time has already passed today, the
        // trigger lies in the past and AlarmManager fires the alarm at once, then repeats it every
        // INTERVAL_DAY.
        calendarFrom.setTime(new Date());
        calendarFrom.set(Calendar.HOUR_OF_DAY, fromHours);
        calendarFrom.set(Calendar.MINUTE, fromMinutes);
        calendarFrom.set(Calendar.SECOND, 0);

        Intent intentForStart = new Intent(context, SchedulerReceiver.class);
        Bundle intentStartExtras = new Bundle();
        intentStartExtras.putInt("id", schedulerTask.getId());
        intentStartExtras.putInt("command", START);
        intentStartExtras.putBoolean("do now", true);
        intentForStart.putExtras(intentStartExtras);
        AlarmManager startAM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code, so
        // rescheduling a task gives its alarm the current extras.
        PendingIntent startPI =
                PendingIntent.getBroadcast(context, INTENT_CODE_PLAN + schedulerTask.getId(), intentForStart, PendingIntent.FLAG_CANCEL_CURRENT);
        startAM.setRepeating(AlarmManager.RTC_WAKEUP, calendarFrom.getTimeInMillis(), AlarmManager.INTERVAL_DAY, startPI);

        //Until to end
        Calendar calendarUntil = Calendar.getInstance();
        calendarUntil.setTime(new Date());
        calendarUntil.set(Calendar.HOUR_OF_DAY, untilHours);
        calendarUntil.set(Calendar.MINUTE, untilMinutes);
        calendarUntil.set(Calendar.SECOND, 0);
        // The end broadcast carries no "do now" extra, unlike the start one.
        Intent intentForEnd = new Intent(context, SchedulerReceiver.class);
        Bundle intentExtras = new Bundle();
        intentExtras.putInt("id", schedulerTask.getId());
        intentExtras.putInt("command", END);
        intentForEnd.putExtras(intentExtras);
        // Request code 800+id keeps the end alarm from replacing the same task's start alarm at
        // 400+id.
        PendingIntent endPI =
                PendingIntent.getBroadcast(context, INTENT_CODE_PLAN * 2 + schedulerTask.getId(), intentForEnd, PendingIntent.FLAG_CANCEL_CURRENT);



        //Until to end
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(new Date());
        calendarEnd.set(Calendar.HOUR_OF_DAY, untilHours);
        calendarEnd.set(Calendar.MINUTE, untilMinutes);
        calendarEnd.set(Calendar.SECOND, 0);

        AlarmManager endAM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Same daily repetition as the start alarm; for an overnight window such as 23:00–07:00,
        // the end alarm's first trigger comes earlier in the day than the start's.
        endAM.setRepeating(AlarmManager.RTC_WAKEUP, calendarEnd.getTimeInMillis(), AlarmManager.INTERVAL_DAY, endPI);
    }

    /**
     * Method cancel schedulerTask
     */
    public static void cancelScheduler(Context context, SchedulerTask schedulerTask) {
        // Rebuilds broadcasts with the same request codes and receiver class that startScheduler
        // used; extras are left out because intent matching ignores them.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(context, schedulerTask.getId() + INTENT_CODE_PLAN, new Intent(context, SchedulerReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getBroadcast(context, schedulerTask.getId() + INTENT_CODE_PLAN * 2, new Intent(context, SchedulerReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT));

    }

    /**
     * Sends the START broadcast at once instead of waiting for an alarm, with request code 40+id
     * to keep it apart from the daily alarms. send throws CanceledException if the PendingIntent
     * was canceled, and that is only logged here.
     */
    public static void startSchedulerTask(Context context, SchedulerTask schedulerTask) {
        Intent intent = new Intent(context, SchedulerReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("do now", true);
        bundle.putInt("id", schedulerTask.getId());
        bundle.putInt("command", START);
        intent.putExtras(bundle);

        try {
            PendingIntent.getBroadcast(context, schedulerTask.getId() + INTENT_CODE_NOW, intent, PendingIntent.FLAG_CANCEL_CURRENT).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * END counterpart of startSchedulerTask, using request code 80+id.
     */
    public static void endSchedulerTask(Context context, SchedulerTask schedulerTask) {
        Intent intent = new Intent(context, SchedulerReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("do now", true);
        bundle.putInt("id", schedulerTask.getId());
        bundle.putInt("command", END);
        intent.putExtras(bundle);
        try {
            PendingIntent.getBroadcast(context, schedulerTask.getId() + INTENT_CODE_NOW * 2, intent, PendingIntent.FLAG_CANCEL_CURRENT).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored list and puts this task at the index of the stored task with the same id,
     * or appends it when it is new or no id matches. It then writes the whole list back. Only the
     * first stored task with a matching id is replaced.
     */
    public static void saveThisTask(Context context, SchedulerTask schedulerTask) {
        ArrayList<SchedulerTask> schedulerTasks = SchedulerUtilsIO.getSchedulerTasks(context);
        if (!schedulerTask.isCreating) {
            for (SchedulerTask storedTask : schedulerTasks) {
                if (storedTask.getId() == schedulerTask.getId()) {
                    // Inserting at index shifts the old entry to index+1, and remove then deletes
                    // it by identity, since this class does not override equals, so the new task
                    // sits at the old position. Returning straight after is needed because the
                    // list was changed inside the for-each loop.
                    int index = schedulerTasks.indexOf(storedTask);
                    schedulerTasks.add(index, schedulerTask);
                    schedulerTasks.remove(storedTask);
                    // Existing task replaced in place; do not append it again
                    schedulerTask.setIsCreating(false);
                    SchedulerUtilsIO.saveSchedulerTasksToFile(context, schedulerTasks);
                    return;
                }
            }
        }
        // Cleared before saving, so the stored copy counts as an existing task on its next save.
        schedulerTask.setIsCreating(false);
        schedulerTasks.add(schedulerTask);
        SchedulerUtilsIO.saveSchedulerTasksToFile(context, schedulerTasks);
    }

    /**
     * Compares the current minute of the day with the window measured in minutes from midnight,
     * with the start inclusive and the end exclusive. The branch is chosen on hours alone. A
     * same-day window needs today's digit in weekDays. A window that crosses midnight splits into
     * an evening part, tied to today, and a morning part, tied to the previous day.
     */
    public static boolean shouldBeRunningRightNow(Context context, SchedulerTask schedulerTask) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // E.g. 14:30 gives 14 * 60 + 30 = 870.
        long currentTimeInMinutes = minute + hourOfDay * 60;
        long fromTimeInMinutes = schedulerTask.getFromMinutes() + schedulerTask.getFromHours() * 60;
        long untilTimeInMinutes = schedulerTask.getUntilHours() * 60 + schedulerTask.getUntilMinutes();

        // This is the day before today in Calendar numbering: Monday (2) gives 1,
        // Sunday (1) gives 7. The part of an overnight window after midnight belongs to the day it
        // started on.
        int previousDayOfWeek = (dayOfWeek + 5) % 7 + 1;

        // Work preset on Monday at 12:30: 750 lies in [480, 1020) and "23456" contains "2", so the
        // result is true.
        if(schedulerTask.getFromHours() <= schedulerTask.getUntilHours()) {
            if(schedulerTask.getWeekDays().contains("" + dayOfWeek)
                    && currentTimeInMinutes >= fromTimeInMinutes
                    && currentTimeInMinutes < untilTimeInMinutes) {
                    return true;
            }
        } else {
            // Night preset on Sunday at 02:00: 120 < 420 and the previous day 7 is in "1234567",
            // so true. At 23:30 on any day, 1380 <= 1410 with today listed, which also gives true.
            if((fromTimeInMinutes <= currentTimeInMinutes && schedulerTask.getWeekDays().contains("" + dayOfWeek))
                    || (currentTimeInMinutes < untilTimeInMinutes && schedulerTask.getWeekDays().contains("" + previousDayOfWeek))) {
                    return true;
            }
        }

        return false;
    }

    public long getSchedulerStart() {
        return schedulerStart;
    }

    public void setSchedulerStart(long schedulerStart) {
        this.schedulerStart = schedulerStart;
    }

    //Getters and setters

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public int getFromHours() {
        return fromHours;
    }

    public void setFromHours(int fromHours) {
        this.fromHours = fromHours;
    }

    public int getFromMinutes() {
        return fromMinutes;
    }

    public void setFromMinutes(int fromMinutes) {
        this.fromMinutes = fromMinutes;
    }

    public int getUntilHours() {
        return untilHours;
    }

    public void setUntilHours(int untilHours) {
        this.untilHours = untilHours;
    }

    public int getUntilMinutes() {
        return untilMinutes;
    }

    public void setUntilMinutes(int untilMinutes) {
        this.untilMinutes = untilMinutes;
    }

    public String getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(String weekDays) {
        this.weekDays = weekDays;
    }

    public String getSchedulerSettings() {
        return schedulerSettings;
    }

    public void setSchedulerSettings(String schedulerSettings) {
        this.schedulerSettings = schedulerSettings;
    }

    public String getSchedulerFallback() {
        return schedulerFallback;
    }

    public void setSchedulerFallback(String schedulerFallback) {
        this.schedulerFallback = schedulerFallback;
    }

    public boolean isNotificationOn() {
        return notificationOn;
    }

    public void setNotificationOn(boolean notificationOn) {
        this.notificationOn = notificationOn;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isCreating() {
        return isCreating;
    }

    public void setIsCreating(boolean isCreating) {
        this.isCreating = isCreating;
    }

    /**
     * Looks for a stored task with the same id that has a non-empty fallback, and copies that
     * fallback into the given task if its own is empty. Once copied, the given fallback is no
     * longer empty, so later matches cannot overwrite it. Nothing is saved; only the in-memory
     * object changes.
     */
    public static void checkIfFallbackChanged(Context context, SchedulerTask schedulerTask) {
        for(SchedulerTask task : SchedulerUtilsIO.getSchedulerTasks(context)) {
            if(task.getId() == schedulerTask.getId() && !task.getSchedulerFallback().equals("") && schedulerTask.getSchedulerFallback().equals("")) {
                schedulerTask.setSchedulerFallback(task.getSchedulerFallback());
            }
        }
    }
}
