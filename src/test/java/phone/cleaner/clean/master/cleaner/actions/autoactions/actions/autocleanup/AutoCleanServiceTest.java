/*
 * Runs AutoCleanService under Robolectric against the fake device set up before each test, and
 * checks what the run leaves behind: the running process list, the stopped-apps tally from
 * Tracking, the encrypted stats file, the posted notification and whether the service stopped
 * itself. Each test starts the service through start(), so one clean-up run has finished before
 * any assertion reads state. Settings saved with AppSettings before start() choose what that run
 * does. The whitelist saved in setUp keeps org.sample.app2 alive while the whitelist setting is
 * on.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.autocleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.cleaner.clean.master.cleaner.Device;
import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Tracking;
import phone.cleaner.clean.master.cleaner.utils.Cryptic;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;

/** The auto clean-up service, started as its alarm (or a widget update) starts it. */
@RunWith(RobolectricTestRunner.class)
public class AutoCleanServiceTest {

    /**
     * The service under test and every lookup here share this application, so settings, files and
     * system services all see the same state.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        // Rebuilds the fake device before each test, then saves a whitelist so that only
        // org.sample.app2 is protected when the whitelist is used.
        Device.setUp(3, 1);
        AppSettings.saveWhiteList(new ArrayList<>(Arrays.asList("org.sample.app2")), app);
    }

    private AutoCleanService start(Intent intent) {
        // create() and then startCommand(0, 1) run onCreate and one onStartCommand synchronously,
        // with flags 0 and start id 1, so the returned service has already done its work.
        return Robolectric.buildService(AutoCleanService.class, intent).create().startCommand(0, 1).get();
    }

    private static boolean running(Context context, String pkg) {
        // Looks for an exact process-name match in the ActivityManager's running list and returns
        // false when no entry matches.
        for (ActivityManager.RunningAppProcessInfo p : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (p.processName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /** stats.s, one value per line in key order: 0 freed memory, 5 auto clean-up runs. */
    private List<String> stats() throws Exception {
        // The whole file is decrypted and split on newlines, and it is read again on each call so
        // later runs show up.
        return Arrays.asList(Cryptic.decrypt(new String(Files.readAllBytes(
                Paths.get(AppSettings.getAppDataDirPath(app), "stats.s")))).split("\n"));
    }

    @Test
    public void alarmRunClosesAppsCleansCacheCountsAndNotifies() throws Exception {
        // Available memory is read before the run so the stored freed amount can be checked
        // against how much it grew.
        long memoryBefore = MemoryUtils.getAvailableMemory(app);
        AutoCleanService service = start(new Intent(app, AutoCleanService.class));

        // A plain Intent counts as an alarm start: with the whitelist on by default, app2 survives
        // while each of the other three is closed and tallied once.
        assertTrue(running(app, "org.sample.app2"));
        HashMap<String, Integer> stopped = Tracking.getStoppedAppsList(app);
        for (String pkg : new String[]{"org.sample.app1", "org.sample.app3", "android.sample.system4"}) {
            assertFalse(running(app, pkg));
            assertEquals(Integer.valueOf(1), stopped.get(pkg));
        }
        assertFalse(stopped.containsKey("org.sample.app2"));
        // This is the first run, so the freed total must equal exactly the growth in available
        // memory, and the run counter must be 1.
        assertEquals(String.valueOf(MemoryUtils.getAvailableMemory(app) - memoryBefore), stats().get(0));
        assertEquals("1", stats().get(5));

        // The notification's first line counts the three closed apps and its last line reports the
        // cleared cache; tapping it opens AutoCleanUpActivity.
        Notification notification = shadowOf(notifications).getNotification(69);
        assertEquals(app.getString(R.string.auto_clean_up), notification.extras.getString(Notification.EXTRA_TITLE));
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("3 " + app.getString(R.string.apps_closed), lines[0].toString());
        assertTrue(lines[lines.length - 1].toString().startsWith(app.getString(R.string.cleared_cache) + ": "));
        assertEquals(AutoCleanUpActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // An alarm start leaves the service running, unlike the widget update below.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void settingsChooseWhatARunDoes() throws Exception {
        // A fresh AppSettings is saved over the stored one with the whitelist, the notification
        // and cache cleaning off, so app2 is closed as well and nothing is posted.
        AppSettings settings = new AppSettings();
        settings.setAutoCleanUseWhitelistChecked(false);
        settings.setShowToast(false);
        settings.setAutoCleanCleanCacheChecked(false);
        settings.saveSettings(app);
        start(new Intent(app, AutoCleanService.class));
        assertFalse(running(app, "org.sample.app2"));
        assertEquals(Integer.valueOf(1), Tracking.getStoppedAppsList(app).get("org.sample.app2"));
        assertNull(shadowOf(notifications).getNotification(69));

        // Only the cache: nothing is closed, and the notification tells the cleared cache.
        Device.run("org.sample.app2");
        // The freed total from the first run is kept so a later check can show that a cache-only
        // run leaves it unchanged.
        String freed = stats().get(0);
        // The same settings object keeps the whitelist off, but closing apps is now off too, so
        // app2 stays running.
        settings.setAutoCleanEndAppsChecked(false);
        settings.setAutoCleanCleanCacheChecked(true);
        settings.setShowToast(true);
        settings.saveSettings(app);
        start(new Intent(app, AutoCleanService.class));
        assertTrue(running(app, "org.sample.app2"));
        // This run's notification is read through the single EXTRA_TEXT, not the line array used
        // in the first test, and it must not mention closed apps.
        String text = shadowOf(notifications).getNotification(69).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text.startsWith(app.getString(R.string.cleared_cache) + ": "));
        assertFalse(text.contains(app.getString(R.string.apps_closed)));
        // Nothing is freed, so the freed total stays as it was.
        assertEquals(freed, stats().get(0));
    }

    @Test
    public void widgetUpdateIsNotCountedAndStopsTheService() throws Exception {
        // The widget-update action is set on an explicit Intent to the service: apps are still
        // closed, but the counter at index 5 stays 0 and the service stops itself.
        AutoCleanService service = start(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, AutoCleanService.class));
        assertFalse(running(app, "org.sample.app1"));
        assertEquals("0", stats().get(5));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
