package phone.cleaner.clean.master.cleaner.actions.autostartmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

import phone.cleaner.clean.master.cleaner.actions.autoactions.actions.autocleanup.AutoCleanService;
import phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerTask;
import phone.cleaner.clean.master.cleaner.notification.ReminderService;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Tracking;
import phone.cleaner.clean.master.cleaner.utils.CleanUtils;
import phone.cleaner.clean.master.cleaner.utils.SchedulerUtilsIO;

/**
 * Is called on start up by the operating system
 */
public class AutoStartReceiver extends BroadcastReceiver {

    /**
     * The delayed pass runs after onReceive has returned, so it happens only if the process is
     * still alive 4 s later.
     */
    private Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            final ArrayList<String> endOnAutoStartList = AppSettings.getEndOnAutoStartList(context);
            final AppSettings settings = new AppSettings();
            settings.loadSettings(context);
            // if end everything is active or the user want to close some apps on start up
            if (settings.isEndEverythingOnAutoStart()
                    || endOnAutoStartList != null
                    && endOnAutoStartList.size() > 0) {

                // close apps
                closeAppsAsWished(settings, context, endOnAutoStartList);

                //repeat closing after a short delay
                handler.postDelayed(new Runnable() {

                    public void run() {
                        closeAppsAsWished(settings, context, endOnAutoStartList);
                    }
                }, 4000);
            }

            // Alarms do not survive a reboot, so scheduled tasks are registered again here whether
            // or not any apps were closed.
            restartSchedulers(context);

            // if auto clean up is activated -> reactivate it
            restartAutoCleanUp(settings, context);

            // reminder
            ReminderService.setUpReminder(context);
        }

    }

    /**
     * Restart auto clean up
     */
    private void restartAutoCleanUp(AppSettings poSettings, Context context) {
        if (poSettings.isAutoCleanUpActivated()) {
            // Interval in ms. For example, 1 h 30 min gives 3,600,000 + 1,800,000 = 5,400,000.
            long intervall = poSettings.getValueSpinHours() * 3600000 + (long) (poSettings.getValueSpinMinutes() * 60000);
            // A zero interval schedules nothing and leaves the first-run time untouched.
            if (intervall != 0) {
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent siIntent = new Intent(context, AutoCleanService.class);
                PendingIntent piIntent = PendingIntent.getService(context, 0, siIntent, 0);
                // set up alarm manager
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervall, intervall, piIntent);
                poSettings.setFirstTimeAutoClean(System.currentTimeMillis());
                poSettings.saveSettings(context);
            }
        }

    }

    /**
     * If schedulers are activated -> reschedule them again
     */
    private void restartSchedulers(Context context) {
        // if Scheduler is activated -> add it again
        if (SchedulerUtilsIO.isSchedulerActivated(context)) {
            ArrayList<SchedulerTask> alTasks = SchedulerUtilsIO.getSchedulerTasks(context);
            for (SchedulerTask task : alTasks) {
                if (task.isActivated()) {
                    SchedulerTask.startScheduler(context, task);
                }
            }
        }
    }

    /**
     * Close apps depending on settings
     */
    private void closeAppsAsWished(AppSettings settings, Context context, ArrayList<String> endOnAutoStartList) {
        // Collects only names that were actually closed. In list mode, that means only those for
        // which killProcess returned true.
        ArrayList<String> alAppNames = new ArrayList<>();
        // if end everything on auto start is activated
        if (settings.isEndEverythingOnAutoStart()) {
            // end all apps
            alAppNames = CleanUtils.closeAppsAndGetNames(context, false, null);
            // else end application which are listed
        } else {
            for (String strAppName : endOnAutoStartList) {
                if (CleanUtils.killProcess(context, strAppName)) {
                    alAppNames.add(strAppName);
                }
            }
        }
        // save the closed apps for tracking
        HashMap<String, Integer> map = Tracking.getStoppedAppsList(context);
        Tracking.addAllToStoppedAppsList(map, alAppNames);
        Tracking.saveStoppedAppsList(map, context);
    }

}
