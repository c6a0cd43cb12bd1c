/*
 * Tests SchedulerEditActivity by opening it the way SchedulerManagerActivity does: with its add
 * button's intent, plus an "id" extra when a stored task is edited. Tasks are set up and read back
 * through SchedulerTaskTest's helpers and SchedulerUtilsIO, and at() sets the clock before each
 * test. The default time zone is reset after each test. Leaving the editor is expected to make the
 * list plan every stored task as daily alarms, and leave() turns those alarms into the hours they
 * fire at.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerTaskTest.at;
import static phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerTaskTest.save;
import static phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerTaskTest.saveRunning;
import static phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerTaskTest.stored;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.appmanager.AppManagerActivity;
import phone.cleaner.clean.master.cleaner.utils.SchedulerUtilsIO;

@RunWith(RobolectricTestRunner.class)
public class SchedulerEditActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<SchedulerEditActivity> editor;

    @After
    public void realClock() {
        // Passing null restores the JVM's own default zone, so the next test starts from the
        // system setting.
        TimeZone.setDefault(null);
    }

    /** The list, then the editor with the intent the list starts it with: a new task, or the tapped row's id. */
    private SchedulerEditActivity edit(int id) {
        // The add button's intent is reused for editing too: a negative id leaves it as a new-task
        // intent, while any other id is added as the "id" extra. Idling lets the editor's posted
        // setup work finish before it is returned.
        SchedulerManagerActivity list = Robolectric.buildActivity(SchedulerManagerActivity.class).setup().get();
        list.findViewById(R.id.btnAddScheduler).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        editor = Robolectric.buildActivity(SchedulerEditActivity.class, id < 0 ? intent : intent.putExtra("id", id)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return editor.get();
    }

    /** The editor goes, the list plans the tasks: the hours the daily alarms are set for. */
    private List<Integer> leave() {
        // Tearing the editor down is what leads to planning; every alarm must repeat daily, and
        // each trigger time is turned into its hour of day in the default zone.
        editor.pause().stop().destroy();
        List<Integer> hours = new ArrayList<>();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            hours.add(at.get(Calendar.HOUR_OF_DAY));
        }
        return hours;
    }

    private static boolean checked(SchedulerEditActivity editor, int... ids) {
        // True only when every listed checkbox is checked, and true when no ids are given.
        boolean all = true;
        for (int id : ids) {
            all &= ((CheckBox) editor.findViewById(id)).isChecked();
        }
        return all;
    }

    @Test
    public void newTaskFromPresetIsCreatedAndPlanned() {
        // The clock is fixed before the editor opens; "Night" is the name a new task starts with.
        at(2, 10, 0);
        SchedulerEditActivity editor = edit(-1);
        EditText name = editor.findViewById(R.id.edName);
        assertEquals("Night", name.getText().toString());
        name.setText("Sleep");
        editor.findViewById(R.id.chkboxSunday).performClick();

        ViewPager pager = editor.findViewById(R.id.viewPagerSchedulerHolder);
        // The arrow moves the pager to the second page, where the new task's six action boxes
        // start ticked and the airplane box is hidden.
        editor.findViewById(R.id.viewPagerArro).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(checked(editor, R.id.chkboxEndApps, R.id.chkboxWiFi, R.id.chkboxBluetooth,
                R.id.chkboxDataConnection, R.id.chkboxAutoSync, R.id.chkboxShowNotification));
        // No root here: airplane mode is not offered.
        assertEquals(View.GONE, editor.findViewById(R.id.chkboxAirplane).getVisibility());
        // Unticking data connection changes the stored settings string checked below, and the
        // whitelist button opens the app manager in whitelist mode.
        editor.findViewById(R.id.chkboxDataConnection).performClick();
        ((EditText) editor.findViewById(R.id.edNotificationText)).setText("Good night");
        editor.findViewById(R.id.btnManageWhitelistScheduler).performClick();
        Intent whitelist = shadowOf(editor).getNextStartedActivity();
        assertEquals(AppManagerActivity.class.getName(), whitelist.getComponent().getClassName());
        assertTrue(whitelist.getBooleanExtra("whitelist", false));
        editor.findViewById(R.id.viewPagerArroToLeft).performClick();
        assertEquals(0, pager.getCurrentItem());

        // Creating saves the task and finishes the editor; after leaving, one task is stored, its
        // alarms fire at hours 7 and 23, and its stored strings must match exactly.
        editor.findViewById(R.id.btnCreateSchedulerTask).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(List.of(7, 23), leave());
        assertEquals(1, SchedulerUtilsIO.getSchedulerTasks(app).size());
        SchedulerTask task = stored(app, 0);
        assertEquals("Sleep", task.getName());
        assertEquals("234567", task.getWeekDays());
        assertEquals("13867", task.getSchedulerSettings());
        assertEquals("Good night", task.getNotificationText());
    }

    @Test
    public void editedTaskIsSavedInPlaceWithItsDigits() {
        at(1, 12, 0);
        // Two tasks are stored, and the editor opens the second by id 1; its boxes are shown as
        // its stored settings set them.
        save(app, 0, 8, 17, "23456", "");
        save(app, 1, 17, 23, "23456", "13467");
        SchedulerEditActivity editor = edit(1);
        assertEquals("Task 1", ((EditText) editor.findViewById(R.id.edName)).getText().toString());
        assertTrue(checked(editor, R.id.chkboxEndApps, R.id.chkboxWiFi, R.id.chkboxDataConnection,
                R.id.chkboxAutoSync, R.id.chkboxShowNotification));
        assertFalse(checked(editor, R.id.chkboxBluetooth) || checked(editor, R.id.chkboxSunday));
        // The create button is hidden while editing, so leaving with back is what saves the
        // changes in place.
        assertEquals(View.GONE, editor.findViewById(R.id.btnCreateSchedulerTask).getVisibility());
        editor.findViewById(R.id.chkboxBluetooth).performClick();
        editor.findViewById(R.id.chkboxWiFi).performClick();
        editor.findViewById(R.id.chkboxSunday).performClick();

        // Back saves without adding a task: still two tasks and four alarms, two per task, and the
        // Sunday digit is written after the existing days.
        editor.onBackPressed();
        assertEquals(4, leave().size());
        assertEquals(2, SchedulerUtilsIO.getSchedulerTasks(app).size());
        assertEquals("18467", stored(app, 1).getSchedulerSettings());
        assertEquals("234561", stored(app, 1).getWeekDays());
    }

    @Test
    public void deleteEndsAndRemovesTheTask() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off first so that ending the running task can be seen switching it
        // back on.
        wifi.setWifiEnabled(false);
        at(2, 10, 0);
        saveRunning(app, 0, 8, 17, "23456", "3");
        save(app, 1, 18, 20, "23456", "");
        SchedulerEditActivity editor = edit(0);

        // Delete ends the running task, and idling lets posted work finish; only the other task's
        // alarms at 18 and 20 remain, and slot 0 reads back null.
        editor.findViewById(R.id.btnDeleteSchedulerTask).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertTrue(wifi.isWifiEnabled());
        assertEquals(List.of(18, 20), leave());
        assertNull(stored(app, 0));
        assertEquals(1, SchedulerUtilsIO.getSchedulerTasks(app).size());
    }
}
