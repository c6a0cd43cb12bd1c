/*
 * Drives the settings screen under Robolectric and checks what it leaves behind. Every test opens
 * a fresh screen through open(), which passes a color extra that the one-touch button is expected
 * to forward. The first test persists a new widget interval through AppSettings on pause, then
 * follows it through a broadcast per widget provider class to one repeating alarm each. Later
 * tests click the help, one-touch, shortcut and reset buttons, the permission callback path and
 * the root checkbox. Results are read only through shadows: started activities, the broadcast
 * list, toasts, scheduled alarms and files in the app's data directory.
 */
package phone.cleaner.clean.master.cleaner.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import phone.cleaner.clean.master.cleaner.Device;
import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.oneclicksettings.OneClickCleanUpSettingsActivity;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.utils.Cryptic;
import phone.cleaner.clean.master.cleaner.utils.PermissionUtils;
import phone.cleaner.clean.master.cleaner.widget.OneClickWidget;
import phone.cleaner.clean.master.cleaner.widget.OneClickWidgetDark;
import phone.cleaner.clean.master.cleaner.widget.OneClickWidgetDarkSmall;
import phone.cleaner.clean.master.cleaner.widget.OneClickWidgetSmall;

/** The settings screen as MainActivity's settings button opens it. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsActivityTest {

    /**
     * Extra key that is both handed to the screen and expected, with the same value, on the intent
     * that starts the one-touch settings activity.
     */
    private static final String COLOR = "phone.cleaner.clean.master.cleaner.color";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume, so views are inflated and their listeners attached
     * before a test clicks; each call builds a new activity instance.
     */
    private ActivityController<UserSettingsActivity> open() {
        return Robolectric.buildActivity(UserSettingsActivity.class,
                new Intent(app, UserSettingsActivity.class).putExtra(COLOR, 0xFF00796B)).setup();
    }

    @Test
    public void aNewWidgetIntervalIsSavedOnPauseAndSetsEachWidgetKindsAlarm() {
        Device.setUp(0, 0);
        AppSettings settings = new AppSettings();
        settings.loadSettings(app);
        // Stored index 1 is what the spinner starts on, and the assertion below shows it displays
        // as "5 minutes".
        settings.setWidgetUpdateInterval(1);
        settings.saveSettings(app);
        List<Class<? extends AppWidgetProvider>> kinds = List.of(OneClickWidget.class, OneClickWidgetDark.class,
                OneClickWidgetSmall.class, OneClickWidgetDarkSmall.class);
        // One widget per provider class, so ids[i] belongs to kinds.get(i); the broadcast loop
        // below relies on that pairing.
        int[] ids = new int[kinds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = shadowOf(AppWidgetManager.getInstance(app)).createWidget(kinds.get(i), R.layout.widget_layout);
        }
        ActivityController<UserSettingsActivity> screen = open();
        Spinner spinner = screen.get().findViewById(R.id.spinWidgetUpdateInterval);
        assertEquals("5 minutes", spinner.getSelectedItem());
        // Index 4 is expected back as the stored interval and as a 45-minute alarm period: 45 * 60
        // * 1000 = 2,700,000 ms.
        spinner.setSelection(4);
        // The interval is only written on pause, so reloading before this line would still read 1.
        screen.pause();
        settings.loadSettings(app);
        assertEquals(4, settings.getWidgetUpdateInterval());
        // Each widget kind is told, with its own widgets' ids, and sets its alarm at the new interval.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (int i = 0; i < ids.length; i++) {
            // The last four broadcasts are matched to kinds in order; with 4 ids, i = 0 reads
            // index size - 4 and i = 3 reads the last one.
            Intent sent = broadcasts.get(broadcasts.size() - ids.length + i);
            assertEquals(OneClickWidget.ACTION_CONFIG_CHANGED, sent.getAction());
            assertEquals(ids[i], sent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
        }
        // Running the queued main-looper work lets the widget receivers schedule their alarms
        // before the alarm list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(ids.length, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(45 * 60 * 1000, alarm.getIntervalMs());
        }
    }

    @Test
    public void helpOneTouchShortcutAndResetButtons() throws Exception {
        UserSettingsActivity screen = open().get();
        screen.findViewById(R.id.btnShowHelp).performClick();
        // getNextStartedActivity takes the intent off the queue, so each button's intent is
        // checked right after its own click.
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertTrue(help.getData().toString().startsWith("https://docs.google.com/document/"));
        screen.findViewById(R.id.btnOneTouchSettings).performClick();
        Intent oneTouch = shadowOf(app).getNextStartedActivity();
        assertEquals(OneClickCleanUpSettingsActivity.class.getName(), oneTouch.getComponent().getClassName());
        // Default 0 makes a missing extra fail the assertion instead of passing by accident.
        assertEquals(0xFF00796B, oneTouch.getIntExtra(COLOR, 0));
        screen.findViewById(R.id.btnCreateShortcut).performClick();
        // The shortcut is sent as a broadcast, not started, so it is taken as the last broadcast
        // sent.
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(MainActivity.class.getName(), ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        // The counter file is created both in the current data directory and in the old directory
        // AppSettings reports, so the reset must remove both copies.
        File counter = new File(app.getApplicationInfo().dataDir, "stpdapps.s");
        File oldCounter = new File(AppSettings.getOldAppDataDirPath(app), "stpdapps.s");
        for (File f : new File[]{counter, oldCounter}) {
            // mkdirs is needed because the old directory need not exist in a fresh test
            // environment.
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        screen.findViewById(R.id.btnResetKilledAppsCounter).performClick();
        assertFalse(counter.exists() || oldCounter.exists());
        assertEquals(app.getString(R.string.reset_killed_apps_counter_done), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btnResetHighestRamEver).performClick();
        assertEquals(app.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        // stats.s holds one value per line in key order; the highest free RAM share is key 12.
        String stats = Cryptic.decrypt(new String(Files.readAllBytes(new File(app.getApplicationInfo().dataDir, "stats.s").toPath())));
        assertEquals("1", stats.split("\n")[12]);
    }

    @Test
    public void aPermissionAskedForFromTheScreenRunsTheCallersActionOnceGranted() {
        UserSettingsActivity screen = open().get();
        // With the permission denied, checkPermissionAndAsk has to request it instead of running
        // the action at once.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean[] ran = {false};
        // True is returned while the action stays pending, as the next assertion shows.
        assertTrue(PermissionUtils.checkPermissionAndAsk(screen, Manifest.permission.WRITE_EXTERNAL_STORAGE, () -> ran[0] = true));
        assertFalse(ran[0]);
        // The broadcast count is noted so the grant can be shown to send none.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Feeding back the request code the activity recorded lets it match the result to the
        // stored callback.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ran[0]);
        // and no launcher shortcut in its place
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void theRootBoxShowsOnARootedDeviceOnly() {
        CheckBox root = open().get().findViewById(R.id.cbRootEnabled);
        // Robolectric's default build tags lack test-keys, so the box starts hidden.
        assertEquals(View.GONE, root.getVisibility());
        // A click on the hidden box still reaches its listener, which leaves it unchecked and
        // shows the not_rooted toast.
        root.performClick();
        assertFalse(root.isChecked());
        assertEquals(app.getString(R.string.not_rooted), ShadowToast.getTextOfLatestToast());
        // Only a screen opened after the tags change is checked; the first screen is not
        // re-evaluated.
        ShadowBuild.setTags("release-keys,test-keys");
        assertEquals(View.VISIBLE, open().get().findViewById(R.id.cbRootEnabled).getVisibility());
    }
}
