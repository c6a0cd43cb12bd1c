/*
 * Sends BOOT_COMPLETED, which Robolectric delivers to the receivers in the app's manifest, and
 * checks what the boot leaves: the running processes, the stopped-apps counts in Tracking and the
 * AlarmManager alarms, grouped by the class their intents target. What is saved beforehand (the
 * end-on-boot list, the end-everything setting, scheduler tasks and the auto clean-up interval)
 * decides what is closed and which alarms return. Each test expects one reminder a week ahead.
 */
package phone.cleaner.clean.master.cleaner.actions.autostartmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import phone.cleaner.clean.master.cleaner.Device;
import phone.cleaner.clean.master.cleaner.actions.autoactions.actions.autocleanup.AutoCleanService;
import phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerReceiver;
import phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerTask;
import phone.cleaner.clean.master.cleaner.notification.ReminderService;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Tracking;
import phone.cleaner.clean.master.cleaner.utils.SchedulerUtilsIO;

@RunWith(RobolectricTestRunner.class)
public class AutoStartReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * After a boot the listed app is closed, again 4 s later, and recorded; the activated
     * scheduler, the auto clean-up (1 h 30 min) and the weekly reminder are set again.
     */
    @Test
    public void bootClosesListedAppsAndRestartsAlarms() {
        Device.setUp(2, 0);
        // Only app1 is listed, so app2 must keep running.
        AppSettings.saveEndOnAutoStartList(new ArrayList<>(List.of("org.sample.app1")), app);
        // Task 1 is activated over night; task 2 is saved with no tick and gets no alarm, so both
        // scheduler alarms found below belong to task 1 and repeat daily.
        SchedulerTask night = new SchedulerTask(1);
        night.setActivated(true);
        night.setFromHours(23);
        night.setUntilHours(7);
        SchedulerUtilsIO.saveSchedulerTasksToFile(app, new ArrayList<>(List.of(night, new SchedulerTask(2))));
        // 1 h 30 min of auto clean-up: (60 + 30) × 60,000 ms = 5,400,000 ms, the repeat interval
        // checked below.
        saveSettings(true, 1, 30, false);

        boot();
        assertEquals(List.of("org.sample.app2"), running());
        // The boot itself closes app1 once; idling the looper for 4 s runs the delayed second
        // pass, which brings the count to 2.
        assertEquals(Map.of("org.sample.app1", 1), Tracking.getStoppedAppsList(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Map.of("org.sample.app1", 2), Tracking.getStoppedAppsList(app));

        List<ScheduledAlarm> scheduler = alarms(SchedulerReceiver.class);
        assertEquals(2, scheduler.size());
        for (ScheduledAlarm alarm : scheduler) {
            assertEquals(1, shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        }
        List<ScheduledAlarm> autoClean = alarms(AutoCleanService.class);
        assertEquals(1, autoClean.size());
        assertEquals(5400000L, autoClean.get(0).interval);
        AppSettings saved = new AppSettings();
        saved.loadSettings(app);
        // The first run the screen counts down from is the new alarm's, saved.
        assertTrue(Math.abs(autoClean.get(0).triggerAtTime - 5400000L - saved.getFirstTimeAutoClean()) < 1000);
        assertReminder();
    }

    /**
     * With end everything set (and no list saved) all background apps but this one are closed;
     * an auto clean-up with no interval sets no alarm.
     */
    @Test
    public void bootEndsEverything() {
        // With end everything on and no list saved, all three background apps are closed once each
        // and none keeps running; auto clean-up is on but at 0 h 0 min, so it sets no alarm.
        Device.setUp(2, 1);
        saveSettings(true, 0, 0, true);

        boot();
        assertEquals(List.of(), running());
        assertEquals(Map.of("org.sample.app1", 1, "org.sample.app2", 1, "android.sample.system3", 1),
                Tracking.getStoppedAppsList(app));
        assertEquals(0, alarms(AutoCleanService.class).size());
        assertReminder();
    }

    /** Nothing to close on a new phone: apps keep running, only the reminder is set. */
    @Test
    public void bootWithNothingToClose() {
        Device.setUp(2, 0);

        boot();
        assertEquals(List.of("org.sample.app1", "org.sample.app2"), running());
        assertTrue(Tracking.getStoppedAppsList(app).isEmpty());
        // Nothing was saved, so the reminder is the only alarm of any kind.
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertReminder();
    }

    /**
     * Loads the stored settings first, so the fields not set here keep their saved values when
     * written back.
     */
    private void saveSettings(boolean autoCleanUp, int hours, int minutes, boolean endEverything) {
        AppSettings settings = new AppSettings();
        settings.loadSettings(app);
        settings.setAutoCleanUpActivated(autoCleanUp);
        settings.setValueSpinHours(hours);
        settings.setValueSpinMinutes(minutes);
        settings.setEndEverythingOnAutoStart(endEverything);
        settings.saveSettings(app);
    }

    /** The system's BOOT_COMPLETED, delivered through the manifest. */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // idle() runs only what is due now; a delayed pass needs idleFor, as the first test does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Running processes other than this app's. */
    private List<String> running() {
        List<String> names = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process
                : ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            // This app's own process is left out.
            if (!process.processName.equals(app.getPackageName())) {
                names.add(process.processName);
            }
        }
        return names;
    }

    private List<ScheduledAlarm> alarms(Class<?> target) {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms are matched by the class name of their intent's component.
            if (target.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    private void assertReminder() {
        List<ScheduledAlarm> reminder = alarms(ReminderService.class);
        assertEquals(1, reminder.size());
        long week = 7 * AlarmManager.INTERVAL_DAY;
        // The reminder fires about seven days from now, within a minute of 7 × 86,400,000 ms.
        assertTrue(Math.abs(reminder.get(0).triggerAtTime - System.currentTimeMillis() - week) < 60000);
    }
}
