/*
 * Checks the scheduler's alarm path: startScheduler sets AlarmManager alarms whose broadcasts
 * carry a task "id" and a "command", and fire() sends the matching ones as the system would, then
 * idles the main looper so the receiver runs. radios() puts WiFi, data, Bluetooth, sync and
 * airplane mode in a known state, and on() reads them back and fails unless all moved together.
 * The tests follow a task from start to end, a repeated start, a start on a day the task does not
 * list, and commands for a task that is no longer saved; the clock set by at() is reset after each
 * test.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerTaskTest.at;
import static phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerTaskTest.save;
import static phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerTaskTest.stored;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.FileWriter;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import phone.cleaner.clean.master.cleaner.Device;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Tracking;
import phone.cleaner.clean.master.cleaner.utils.CleanUtils;

@RunWith(RobolectricTestRunner.class)
public class SchedulerReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @After
    public void realClock() {
        TimeZone.setDefault(null);
    }

    /** WiFi and data on, Bluetooth and sync as given, airplane mode off. */
    private void radios(boolean on) {
        wifi.setWifiEnabled(true);
        shadowOf(phone).setDataEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        ContentResolver.setMasterSyncAutomatically(on);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
    }

    /** True when WiFi, data, Bluetooth and sync are all on and airplane mode off; false when it is the other way round. */
    private boolean on() {
        // A missing airplane setting reads as 0, off.
        boolean airplane = Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        boolean[] all = {wifi.isWifiEnabled(), phone.isDataEnabled(), BluetoothAdapter.getDefaultAdapter().isEnabled(),
                ContentResolver.getMasterSyncAutomatically(), !airplane};
        // Each value is compared with the first, so a mixed state fails here instead of passing as
        // on or off; airplane is negated so that every entry is true in the all-on state.
        for (boolean b : all) {
            assertEquals(all[0], b);
        }
        return all[0];
    }

    /** AlarmManager fires the task's START or END alarm. */
    private void fire(int id, int command) throws Exception {
        // Every scheduled alarm whose intent matches both extras is sent; the idle afterwards runs
        // the broadcast delivery and whatever the receiver posts.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1) == id
                    && shadowOf(alarm.operation).getSavedIntent().getIntExtra("command", 0) == command) {
                alarm.operation.send();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startSwitchesOffAndClosesAppsEndRestores() throws Exception {
        Device.setUp(3, 0);
        // Whitelisted app1 must survive the start: afterwards only app1 and this app's own process
        // run, and app3 is recorded as stopped.
        try (FileWriter whitelist = new FileWriter(AppSettings.getAppDataDirPath(app) + "/whitelist.txt")) {
            whitelist.write("org.sample.app1\n");
        }
        radios(true);
        // Noon is outside 23 to 7, but Wednesday (4) is the task's day, and its START command runs
        // it, as the assertions show; the off-day start in the next test leaves its task idle.
        at(4, 12, 0);
        SchedulerTask.startScheduler(app, save(app, 5, 23, 7, "4", "1234678"));

        fire(5, SchedulerTask.START);
        assertFalse(on());
        assertEquals(List.of("org.sample.app1", app.getPackageName()), CleanUtils.getRunningProcesses(app, 0));
        assertTrue(Tracking.getStoppedAppsList(app).containsKey("org.sample.app3"));
        assertTrue(stored(app, 5).isRunning());
        // The saved start time is checked against the real clock to within a minute, since at()
        // shifts only the time zone, not System.currentTimeMillis().
        assertTrue(Math.abs(System.currentTimeMillis() - stored(app, 5).getSchedulerStart()) < 60000);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 0 shows the task's text, and tapping it opens the scheduler
        // list.
        Notification sleeping = shadowOf(notifications).getNotification(0);
        assertEquals("Sleeping 5", shadowOf(sleeping).getContentText());
        assertEquals(SchedulerManagerActivity.class.getName(),
                shadowOf(sleeping.contentIntent).getSavedIntent().getComponent().getClassName());

        // A start command while it runs keeps what the first one recorded.
        fire(5, SchedulerTask.START);
        // The end switches everything back on, clears the running flag, resets the start time to 0
        // and cancels the notification.
        fire(5, SchedulerTask.END);
        assertTrue(on());
        assertFalse(stored(app, 5).isRunning());
        assertEquals(0, stored(app, 5).getSchedulerStart());
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void fallbackDaysAndUnknownTasks() throws Exception {
        // WiFi and data on, Bluetooth and sync off, so only part of the task's settings find
        // something to switch off.
        radios(false);
        at(4, 12, 0);
        // A task no longer saved has its alarms cancelled by its first command. (This comes first:
        // Robolectric keeps one receiver instance, where Android makes one per broadcast.)
        SchedulerTask.startScheduler(app, new SchedulerTask(9));
        fire(9, SchedulerTask.END);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // Task 1 lists Monday and Friday (2 and 6); on Wednesday its START leaves it not running.
        SchedulerTask.startScheduler(app, save(app, 1, 8, 17, "26", "368"));
        fire(1, SchedulerTask.START);
        assertFalse(stored(app, 1).isRunning());
        // On its day only what was on is recorded, so the end leaves Bluetooth and sync off.
        at(6, 12, 0);
        fire(1, SchedulerTask.START);
        assertEquals("3", stored(app, 1).getSchedulerFallback());
        fire(1, SchedulerTask.END);
        // WiFi is back on after the end, while Bluetooth and sync, off before the start, stay off.
        assertTrue(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled() || ContentResolver.getMasterSyncAutomatically());
    }
}
