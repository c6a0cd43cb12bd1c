/*
 * Runs every test once for each widget variant, with its provider, the service its alarm starts,
 * its layout and the ids of its button, percentage text, progress bar and body. Robolectric's
 * widget host creates the widgets and holds their views. The shadow alarm manager exposes the
 * scheduled refresh. The main looper's clock moves only through idle, so each check on a view
 * follows an explicit idle. Free memory comes from Device.memory via freeMemory, and the whitelist
 * and refresh interval come from AppSettings, all set before the broadcasts that read them.
 */
package phone.cleaner.clean.master.cleaner.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import phone.cleaner.clean.master.cleaner.Device;
import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.main.MainActivity;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;

/** Each home-screen widget as the host places it and sends its broadcasts. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OneClickWidgetTest {

    /**
     * Four rows, one per variant, each named after its provider class. The small variants pass 0
     * as the body, which the tests read as having no body.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> widgets() {
        return Arrays.asList(new Object[][]{
                {OneClickWidget.class, OneClickWidgetService.class, R.layout.widget_layout,
                        R.id.liLaWidgetButton, R.id.tvWidgetPercentage, R.id.progressBarWidget, R.id.reLaWidget},
                {OneClickWidgetDark.class, OneClickWidgetDarkService.class, R.layout.widget_layout_dark,
                        R.id.liLaWidgetButtonDark, R.id.tvWidgetPercentageDark, R.id.progressBarWidgetDark, R.id.reLaWidgetDark},
                {OneClickWidgetSmall.class, OneClickWidgetSmallService.class, R.layout.widget_layout_small,
                        R.id.liLaWidgetButtonSmall, R.id.tvWidgetPercentageSmall, R.id.progressBarWidgetSmall, 0},
                {OneClickWidgetDarkSmall.class, OneClickWidgetDarkSmallService.class, R.layout.widget_layout_dark_small,
                        R.id.liLaWidgetButtonDarkSmall, R.id.tvWidgetPercentageDarkSmall, R.id.progressBarWidgetDarkSmall, 0}});
    }

    /**
     * The runner fills these fields from the row's entry at the matching index before each test.
     */
    @ParameterizedRobolectricTestRunner.Parameter(0)
    public Class<? extends AppWidgetProvider> provider;
    @ParameterizedRobolectricTestRunner.Parameter(1)
    public Class<? extends Service> service;
    @ParameterizedRobolectricTestRunner.Parameter(2)
    public int layout;
    @ParameterizedRobolectricTestRunner.Parameter(3)
    public int button;
    @ParameterizedRobolectricTestRunner.Parameter(4)
    public int percentage;
    @ParameterizedRobolectricTestRunner.Parameter(5)
    public int bar;
    /** The body that opens the app; the small widgets have none. */
    @ParameterizedRobolectricTestRunner.Parameter(6)
    public int body;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow widget manager acts as the host: it creates widgets for the provider and returns
     * the views it inflated for them.
     */
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Used to inspect, and in one test to consume, the refresh alarm the provider schedules.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Sends a broadcast the host sends to this provider, and lets the main thread run it. */
    private void hostSends(String action, int... id) {
        // The intent names the provider class, so it goes to this provider and not to any receiver
        // that merely matches the action.
        Intent intent = new Intent(action).setClass(app, provider);
        // ENABLED and DISABLED carry no widget id, so the id is optional.
        if (id.length > 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id[0]);
        }
        app.sendBroadcast(intent);
        // Delivering the broadcast queues work on the main looper; idle(0) runs what is due
        // without advancing the clock.
        idle(0);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void freeMemory(int percent) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Divides before multiplying. For example, a total of 4,000,000,000 bytes at 25 gives
        // 40,000,000 * 25 = 1,000,000,000.
        Device.memory(info.totalMem / 100 * percent);
    }

    private View shown(int id, int view) {
        return host.getViewFor(id).findViewById(view);
    }

    @Test
    public void showsFreeRamCleansOnItsButtonRefreshesOnItsAlarmAndStopsWhenDeleted() {
        // Robolectric gives a broadcast that names this provider to every provider whose filter takes
        // its action; a device gives it to the named one only.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Leaves only the provider under test registered, so the other variants don't also
            // react to its broadcasts.
            if (receiver.broadcastReceiver instanceof AppWidgetProvider && receiver.broadcastReceiver.getClass() != provider) {
                app.unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        Device.setUp(2, 0);
        // The whitelisted process is the one the clean has to spare.
        AppSettings.saveWhiteList(new ArrayList<>(List.of("org.sample.app1")), app);
        freeMemory(25);
        int[] ids = host.createWidgets(provider, layout, 2);
        // A new widget already shows the free share, here on the second widget.
        assertEquals("25%", ((TextView) shown(ids[1], percentage)).getText().toString());

        shown(ids[0], button).performClick();
        idle(0);
        String running = String.valueOf(((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses().stream().map(p -> p.processName).collect(Collectors.toList()));
        // After the clean, the whitelisted process is still listed and org.sample.app2 is not.
        assertTrue(running, running.contains("org.sample.app1") && !running.contains("org.sample.app2"));
        assertEquals(View.VISIBLE, shown(ids[0], bar).getVisibility());
        // Free memory rises before the delay, so the percentage shown next shows whether the
        // widget read memory again.
        freeMemory(60);
        // At 1299 ms after the click the text still shows the old value; at 1300 ms it shows the
        // new one.
        idle(1299);
        assertEquals("25%", ((TextView) shown(ids[0], percentage)).getText().toString());
        idle(1);
        assertEquals("60%", ((TextView) shown(ids[0], percentage)).getText().toString());
        // The bar stays for another 3500 ms, so it hides 4800 ms after the click.
        idle(3499);
        assertEquals(View.VISIBLE, shown(ids[0], bar).getVisibility());
        idle(1);
        assertEquals(View.GONE, shown(ids[0], bar).getVisibility());

        // Only the large layouts have a body that opens the app.
        if (body != 0) {
            shown(ids[0], body).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        // A changed-options broadcast is enough to make the provider schedule its repeating
        // refresh.
        hostSends(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, ids[0]);
        ShadowAlarmManager.ScheduledAlarm refresh = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, refresh.getType());
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, refresh.getIntervalMs());
        // The alarm's pending intent starts the variant's own service.
        Intent start = shadowOf(refresh.operation).getSavedIntent();
        assertEquals(service.getName(), start.getComponent().getClassName());
        freeMemory(50);
        // Runs the service with that intent directly, as the alarm would; flags 0 and start id 1.
        Robolectric.buildService(service, start).create().startCommand(0, 1);
        idle(0);
        // A single refresh updates every widget of this provider, not only the one whose options
        // changed.
        for (int id : ids) {
            assertEquals("50%", ((TextView) shown(id, percentage)).getText().toString());
        }
        // The refresh's own update leaves the alarm as it was.
        assertEquals(refresh, alarms.peekNextScheduledAlarm());

        // One of two removed: the other keeps refreshing; the last removed: the refresh stops.
        hostSends(AppWidgetManager.ACTION_APPWIDGET_DELETED, ids[0]);
        // Deleting one of the two widgets leaves the alarm unchanged.
        assertEquals(refresh, alarms.peekNextScheduledAlarm());
        hostSends(AppWidgetManager.ACTION_APPWIDGET_DELETED, ids[1]);
        // The host sends DISABLED once the last widget is gone, and that cancels the refresh.
        hostSends(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void aRefreshLeavesNoFileOpen() {
        // One widget is enough; the service refreshes it once.
        host.createWidgets(provider, layout, 1);
        Robolectric.buildService(service).create().startCommand(0, 1);
        idle(0);
        // What this process's open file descriptors point to
        List<String> open = new ArrayList<>();
        // Each entry is a symbolic link to the file that descriptor has open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // A descriptor closed between listing and reading throws here and is skipped.
                open.add(Files.readSymbolicLink(fd.toPath()).toString());
            } catch (IOException closedMeanwhile) {
            }
        }
        // Only a file still held open after the refresh would appear here.
        assertFalse("/proc/meminfo left open", open.contains("/proc/meminfo"));
    }

    @Test
    public void theRefreshAlarmTakesTheIntervalTheSettingsGive() {
        long minute = 60 * 1000;
        // Choices 0 to 5 give 1, 5, 15, 30, 45 and 60 minutes; choice 6 falls back to 30 minutes.
        long[] expected = {minute, 5 * minute, 15 * minute, 30 * minute, 45 * minute, 60 * minute, 30 * minute};
        AppSettings settings = new AppSettings();
        for (int choice = 0; choice < expected.length; choice++) {
            settings.setWidgetUpdateInterval(choice);
            settings.saveSettings(app);
            // Settings are saved first, because the enabled broadcast reads the interval from them
            // when it schedules.
            hostSends(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
            // getNextScheduledAlarm also removes the alarm, so each pass sees the one its own
            // broadcast scheduled.
            assertEquals(expected[choice], alarms.getNextScheduledAlarm().getIntervalMs());
        }
    }
}
