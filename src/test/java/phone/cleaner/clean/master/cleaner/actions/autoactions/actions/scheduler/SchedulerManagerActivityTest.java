/*
 * Opens SchedulerManagerActivity under Robolectric over tasks saved with SchedulerTaskTest's
 * helpers and reads the rows of its scheduler ListView. Each test first sets the local clock with
 * at(), which shifts the default time zone, then saves its tasks, then opens the list, because
 * opening it reads the saved tasks and acts on the clock. The checks cover what a row shows, the
 * editor intents from the add button and from a row, ticks that are saved and move the alarms, and
 * tasks that the list ends or starts by their window.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerTaskTest.at;
import static phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerTaskTest.save;
import static phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerTaskTest.saveRunning;
import static phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerTaskTest.stored;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.cleaner.clean.master.cleaner.R;

@RunWith(RobolectricTestRunner.class)
public class SchedulerManagerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void realClock() {
        // A null default makes TimeZone go back to the system zone, undoing at(), so the next test
        // does not start on a shifted clock.
        TimeZone.setDefault(null);
    }

    /**
     * setup() takes the activity through create, start and resume; idling the main looper then
     * runs whatever it posted, so the rows exist before the list is returned.
     */
    private static ListView open() {
        SchedulerManagerActivity list = Robolectric.buildActivity(SchedulerManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewById(R.id.lvScheduler);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Uses the position as a child index, which matches only while the list shows its rows from
     * the top, as with the two rows in these tests.
     */
    private static CheckBox box(ListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.chkboxActivateScheduler);
    }

    /**
     * An activated overnight task (23 to 7, days 1 and 7) is saved, then saved again with the tick
     * cleared; the second save replaces the first by its id.
     */
    private void saveOff(int id) {
        SchedulerTask task = save(app, id, 23, 7, "17", "3");
        task.setActivated(false);
        SchedulerTask.saveThisTask(app, task);
    }

    @Test
    public void listShowsTasksAndOpensEditor() {
        // Monday 10:00 lies inside task 0's 8 to 17 window on one of its days, so its running
        // label stays visible; task 1 is unticked and shows none.
        at(2, 10, 0);
        saveRunning(app, 0, 8, 17, "23456", "3");
        saveOff(1);
        ListView list = open();

        View first = list.getChildAt(0);
        assertEquals("Task 0", text(first, R.id.tvSchedulerName));
        assertEquals("08:00 - 17:00", text(first, R.id.tvSchedulerTime));
        assertEquals("Mo Tu We Th Fr ", text(first, R.id.tvWeekdays));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvRunning).getVisibility());
        assertTrue(box(list, 0).isChecked());
        View second = list.getChildAt(1);
        // Days print from Monday on, each followed by a space, so "17" comes out as Saturday then
        // Sunday.
        assertEquals("Sa Su ", text(second, R.id.tvWeekdays));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.tvRunning).getVisibility());
        assertFalse(box(list, 1).isChecked());

        list.getRootView().findViewById(R.id.btnAddScheduler).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(SchedulerEditActivity.class.getName(), add.getComponent().getClassName());
        // The add button starts the editor with no id; a row click passes that row's task id, 1
        // for the second row.
        assertFalse(add.hasExtra("id"));
        list.performItemClick(second, 1, 0);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(SchedulerEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("id", -1));
    }

    @Test
    public void tickIsSavedAndAlarmsFollow() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        at(4, 12, 0);
        save(app, 0, 23, 7, "17", "3");
        saveOff(1);
        ListView list = open();

        box(list, 1).performClick();
        assertTrue(stored(app, 1).isActivated());
        // Each activated task holds two alarms in these checks: four after the tick means both
        // tasks are scheduled, and once task 0 is unticked the two left carry id 1.
        assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());
        box(list, 0).performClick();
        assertFalse(stored(app, 0).isActivated());
        assertEquals(1, shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("id", -1));
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // Back on the list the ticks are still there.
        list = open();
        // A fresh activity reads the ticks from the saved tasks, not from the first activity's
        // views.
        assertFalse(box(list, 0).isChecked());
        assertTrue(box(list, 1).isChecked());
    }

    @Test
    public void rowsEndAndStartTasksByTheirWindow() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // WiFi on and Bluetooth off beforehand make both changes visible: the start must turn WiFi
        // off and the end must turn Bluetooth on.
        wifi.setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Monday 18:00 is past task 0's 17:00 end but inside task 1's 18 to 20 Monday window, so
        // opening the list ends the first task and starts the second.
        at(2, 18, 0);
        saveRunning(app, 0, 8, 17, "23456", "8");
        save(app, 1, 18, 20, "2", "3");
        ListView list = open();

        // Ending task 0 restores what its fallback records, which the next assertion sees as
        // Bluetooth on again, and its row's running label hides.
        assertFalse(stored(app, 0).isRunning());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.tvRunning).getVisibility());
        assertTrue(stored(app, 1).isRunning());
        assertFalse(wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tvRunning).getVisibility());
    }
}
