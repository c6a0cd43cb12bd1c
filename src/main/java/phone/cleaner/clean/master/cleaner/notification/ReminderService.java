/*
 * Reminds the user to clean up once a week. An AlarmManager alarm restarts this service, and each
 * start posts a reminder through TrayNotification when the stats file is missing or over a week
 * old. It then schedules the next start one week ahead.
 */
package phone.cleaner.clean.master.cleaner.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;

public class ReminderService extends Service {

    /**
     * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms; the L suffix keeps the product in long arithmetic.
     */
    private static final long ONE_WEEK = 1000L * 60 * 60 * 24 * 7;

    private final IBinder serviceBinder = new LocalBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent returns at once, so that start neither checks nor reschedules.
        if(intent == null){
            return START_STICKY_COMPATIBILITY;
        }
        if(isItTimeToShowNotification(getBaseContext())) {
            createNotification(getBaseContext());
        }
        setUpReminder(getBaseContext());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    public class LocalBinder extends Binder {
        public ReminderService getService() {
            return ReminderService.this;
        }
    }

    public static void setUpReminder(Context context){
        PendingIntent pi = PendingIntent.getService(context, 0,
                new Intent(context, ReminderService.class),0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same component and request code 0 match the earlier PendingIntent, so cancel drops
        // any pending alarm and one alarm stays scheduled.
        alarmManager.cancel(pi);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + ONE_WEEK, pi);
    }

    public static boolean isItTimeToShowNotification(Context context){
        File statsFile = new File(AppSettings.getAppDataDirPath(context) + "/stats.s");
        long lastCleanUp = statsFile.lastModified();
        // lastModified gives 0 for a missing or unreadable file, which counts as due, as does a
        // last write more than a week old.
        if(lastCleanUp == 0 || lastCleanUp < (System.currentTimeMillis() - ONE_WEEK)){
            return true;
        }
        return false;
    }

    public static void createNotification(Context context){
        TrayNotification.showNotification(context, TrayNotification.REMINDER, context.getString(R.string.reminder_text));
    }
}
