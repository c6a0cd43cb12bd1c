/*
 * Drives AutoCleanUpActivity through its lifecycle with an ActivityController and checks the
 * screen against AppSettings loaded back from storage and against the alarms ShadowAlarmManager
 * records. The screen fills its views from saved settings at setup and saves them when paused.
 * While active, it schedules a repeating RTC_WAKEUP alarm that starts AutoCleanService at the
 * chosen interval, counted from a first-run time saved with it. Switching auto clean-up off
 * cancels that alarm, and the next-time label counts down from the saved first run. Every screen
 * is opened through open(), whose colour extra is expected to be passed on to the screens it
 * starts.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.autocleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.appmanager.AppManagerActivity;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;

/** The auto clean-up screen, opened as the main screen's tile opens it. */
@RunWith(RobolectricTestRunner.class)
public class AutoCleanUpActivityTest {

    /**
     * The extra key for the colour; the same value is checked on the intents this screen starts.
     */
    private static final String COLOR = "phone.cleaner.clean.master.cleaner.color";
    /**
     * One hour in milliseconds, the unit used to build the expected intervals and first-run times.
     */
    private static final long HOUR = 3600000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private ActivityController<AutoCleanUpActivity> open() {
        // setup() takes the activity through create, start, resume and visible, so the views are
        // filled from saved settings before the test reads them.
        return Robolectric.buildActivity(AutoCleanUpActivity.class,
                new Intent(app, AutoCleanUpActivity.class).putExtra(COLOR, 0xff3f51b5)).setup();
    }

    private static AppSettings saved(Context context) {
        // Loads a fresh copy from storage, so the assertions see only what the screen actually
        // saved and not its in-memory state.
        AppSettings settings = new AppSettings();
        settings.loadSettings(context);
        return settings;
    }

    @Test
    public void showsSavesOnLeavingAndSchedulesTheService() {
        ActivityController<AutoCleanUpActivity> controller = open();
        AutoCleanUpActivity screen = controller.get();
        Spinner spinHour = screen.findViewById(R.id.spinnerHour);
        Spinner spinMinute = screen.findViewById(R.id.spinnerMinute);
        CheckBox activate = screen.findViewById(R.id.chkboxActivateAutoCleanUp);
        // Nothing saved: 0 h 0 min shows as 1 h; the default actions; not active.
        assertEquals("1", spinHour.getSelectedItem());
        assertEquals("0", spinMinute.getSelectedItem());
        assertTrue(((CheckBox) screen.findViewById(R.id.cbEndApps)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.cbCleanCache)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.cbDeleteBrowserFiles)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.cbUseWhitelist)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.chkboxShowToast)).isChecked());
        assertFalse(activate.isChecked());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnRestart).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvNextTime).getVisibility());

        // Ticking the box saves the activation at once, before any pause, and shows the restart
        // button and the next-time label.
        activate.performClick();
        assertTrue(saved(app).isAutoCleanUpActivated());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnRestart).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNextTime).getVisibility());

        // Selections 2 and 30 are expected to be saved as 2 h and 30 min; idling the main looper
        // delivers the spinners' selection callbacks before the pause.
        spinHour.setSelection(2);
        spinMinute.setSelection(30);
        screen.findViewById(R.id.cbCleanCache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The clock is read on both sides of pause() because the first-run time is taken while
        // saving, so it must fall between the two readings.
        long before = System.currentTimeMillis();
        controller.pause();
        long after = System.currentTimeMillis();

        AppSettings settings = saved(app);
        assertEquals(2, settings.getValueSpinHours());
        assertEquals(30, settings.getValueSpinMinutes());
        assertFalse(settings.isAutoCleanCleanCacheChecked());
        assertTrue(settings.isAutoCleanUpActivated());
        // The countdown's start is saved with the alarm it belongs to.
        assertTrue(settings.getFirstTimeAutoClean() >= before && settings.getFirstTimeAutoClean() <= after);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // For 2 h 30 min the interval is 2 × 3600000 + 30 × 60000 = 9000000 ms, and the first
        // trigger falls one interval after the saved first-run time, within a second.
        assertEquals(2 * HOUR + 30 * 60000L, alarm.getIntervalMs());
        assertEquals(settings.getFirstTimeAutoClean() + alarm.getIntervalMs(), alarm.getTriggerAtMs(), 1000);
        assertEquals(AutoCleanService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The screen is resumed before the box is unticked; unticking cancels every scheduled
        // alarm and saves the deactivation at once, hiding the restart button.
        controller.resume();
        activate.performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(saved(app).isAutoCleanUpActivated());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnRestart).getVisibility());
    }

    @Test
    public void restartSchedulesAndRunsOneCleanUpNow() {
        // Activation is saved before the screen opens, so the restart button is already visible.
        AppSettings settings = new AppSettings();
        settings.setAutoCleanUpActivated(true);
        settings.saveSettings(app);
        ActivityController<AutoCleanUpActivity> controller = open();
        AutoCleanUpActivity screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnRestart).getVisibility());

        // Restart starts the service right away and reschedules the alarm; with no hours or
        // minutes saved, the interval is one hour and the label shows " 1:00 ".
        screen.findViewById(R.id.btnRestart).performClick();
        assertEquals(AutoCleanService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(HOUR, alarms.getNextScheduledAlarm().getIntervalMs());
        assertTrue(saved(app).isAutoCleanUpActivated());
        assertTrue(((TextView) screen.findViewById(R.id.tvNextTime)).getText().toString().contains(" 1:00 "));

        // Switched off on a later visit: that alarm stops too.
        controller.pause().stop().destroy();
        // A second screen reads the activation saved by the first, and unticking there and pausing
        // must cancel the alarm the first screen set.
        ActivityController<AutoCleanUpActivity> later = open();
        later.get().findViewById(R.id.chkboxActivateAutoCleanUp).performClick();
        later.pause();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void nextTimeCountsDownFromTheFirstRun() {
        AppSettings settings = new AppSettings();
        settings.setAutoCleanUpActivated(true);
        settings.setValueSpinHours(3);
        // Two whole 3 h intervals and 55.5 min ago: 2 h 4.5 min are left.
        settings.setFirstTimeAutoClean(System.currentTimeMillis() - 2 * 3 * HOUR - 55 * 60000L - 30000L);
        settings.saveSettings(app);
        AutoCleanUpActivity screen = open().get();

        TextView tvNextTime = screen.findViewById(R.id.tvNextTime);
        assertEquals(View.VISIBLE, tvNextTime.getVisibility());
        // The remainder is shown as hours and two-digit minutes with the half minute dropped, and
        // the info details stay hidden while the countdown shows.
        assertEquals(screen.getString(R.string.next_time) + " 2:04 " + screen.getString(R.string.hours) + ".",
                tvNextTime.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.tvInfoDetails).getVisibility());

        // Under an hour left: the plain minutes.
        settings.setFirstTimeAutoClean(System.currentTimeMillis() - 2 * HOUR - 29 * 60000L - 30000L);
        settings.saveSettings(app);
        // The 3 h interval is still saved: 3 h − 2 h 29.5 min = 30.5 min, shown as 30 minutes with
        // no hours part.
        tvNextTime = open().get().findViewById(R.id.tvNextTime);
        assertEquals(screen.getString(R.string.next_time) + " 30 " + screen.getString(R.string.minutes) + ".",
                tvNextTime.getText().toString());
    }

    @Test
    public void manageWhitelistOpensTheAppManagerInWhitelistMode() {
        // The whitelist button opens AppManagerActivity with the "whitelist" flag set and passes
        // on the colour this screen was opened with.
        AutoCleanUpActivity screen = open().get();
        screen.findViewById(R.id.btnManageWhitelistAutoClean).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppManagerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("whitelist", false));
        assertEquals(0xff3f51b5, started.getIntExtra(COLOR, 0));
    }
}
