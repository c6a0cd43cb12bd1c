/*
 * Checks when SchedulerTask counts a task as running and how saveThisTask stores an edited task,
 * and holds the static helpers the other scheduler tests import: at() fakes the local clock,
 * save() and saveRunning() write tasks through saveThisTask, and stored() reads one back through
 * SchedulerUtilsIO. Because at() changes the JVM's default time zone, each class that uses it
 * resets the zone after every test.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.cleaner.clean.master.cleaner.utils.SchedulerUtilsIO;

/** The rules the scheduler rests on; also the clock and the saved tasks the scheduler tests use. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTaskTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The phone's local clock shows day (a task's day digit: 1 Sunday .. 7 Saturday) at hour:minute. */
    static void at(int day, int hour, int minute) {
        // Moves the zone, not the clock: builds the wanted moment on today's UTC calendar, pushes
        // it 0 to 6 days forward to the wanted weekday, and makes its distance from now the zone's
        // offset. Example: now Tuesday 09:30 UTC and at(6, 12, 0) give Tuesday 12:00, plus (6 - 3
        // + 7) % 7 = 3 days, Friday 12:00; the offset is 3 days 2 h 30 min, so local time now
        // reads Friday 12:00.
        long now = System.currentTimeMillis();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(now);
        utc.set(Calendar.HOUR_OF_DAY, hour);
        utc.set(Calendar.MINUTE, minute);
        utc.set(Calendar.SECOND, 0);
        // The + 7 keeps the remainder from going negative when the wanted day comes earlier in the
        // week than today.
        utc.add(Calendar.DAY_OF_MONTH, (day - utc.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        // The offset stays under about seven days, 604,800,000 ms, which fits the int cast.
        TimeZone.setDefault(new SimpleTimeZone((int) (utc.getTimeInMillis() - now), "Phone"));
    }

    /** Saves an activated task "Task id" with the notification text "Sleeping id". */
    static SchedulerTask save(Context context, int id, int fromHours, int untilHours, String weekDays, String settings) {
        SchedulerTask task = new SchedulerTask(id);
        task.setName("Task " + id);
        task.setFromHours(fromHours);
        task.setUntilHours(untilHours);
        task.setWeekDays(weekDays);
        task.setSchedulerSettings(settings);
        task.setNotificationText("Sleeping " + id);
        task.setActivated(true);
        SchedulerTask.saveThisTask(context, task);
        return task;
    }

    /** Saves a task running as the receiver leaves it: what it switched off is its fallback. */
    static void saveRunning(Context context, int id, int fromHours, int untilHours, String weekDays, String switched) {
        // The same string serves as settings and fallback, and the second save replaces the first
        // by id.
        SchedulerTask task = save(context, id, fromHours, untilHours, weekDays, switched);
        task.setRunning(true);
        task.setSchedulerFallback(switched);
        SchedulerTask.saveThisTask(context, task);
    }

    /**
     * Reads the saved tasks on each call and returns null when no task has the id.
     */
    static SchedulerTask stored(Context context, int id) {
        for (SchedulerTask task : SchedulerUtilsIO.getSchedulerTasks(context)) {
            if (task.getId() == id) {
                return task;
            }
        }
        return null;
    }

    private boolean runs(SchedulerTask task, int day, int hour, int minute) {
        at(day, hour, minute);
        return SchedulerTask.shouldBeRunningRightNow(app, task);
    }

    @After
    public void realClock() {
        TimeZone.setDefault(null);
    }

    @Test
    public void shouldBeRunningRightNowAcrossMidnightAndDays() {
        // 8:00 counts as inside and 17:00 as outside; Sunday (1) is not in "23456".
        SchedulerTask work = save(app, 0, 8, 17, "23456", "");
        assertTrue(runs(work, 2, 8, 0));
        assertTrue(runs(work, 6, 16, 59));
        assertFalse(runs(work, 2, 17, 0));
        assertFalse(runs(work, 1, 10, 0));
        // 23:00 to 07:00 on Saturday night: the morning after midnight belongs to Saturday.
        SchedulerTask night = save(app, 1, 23, 7, "7", "");
        assertTrue(runs(night, 7, 23, 0));
        assertTrue(runs(night, 1, 6, 59));
        assertFalse(runs(night, 1, 7, 0));
        // Saturday 6:00 is the tail of Friday night and Sunday 23:30 opens Sunday night, both on
        // days the task does not list.
        assertFalse(runs(night, 7, 6, 0));
        assertFalse(runs(night, 1, 23, 30));
        assertFalse(runs(night, 7, 12, 0));
    }

    @Test
    public void saveThisTaskReplacesInPlace() {
        save(app, 0, 8, 17, "23456", "");
        save(app, 1, 23, 7, "1234567", "");
        save(app, 2, 17, 23, "23456", "");
        // A task with only a name, saved under id 1, takes the middle place: the count stays 3 and
        // id 2 stays last.
        SchedulerTask edited = new SchedulerTask(1);
        edited.setName("Edited");
        SchedulerTask.saveThisTask(app, edited);
        ArrayList<SchedulerTask> tasks = SchedulerUtilsIO.getSchedulerTasks(app);
        assertEquals(3, tasks.size());
        assertEquals("Edited", tasks.get(1).getName());
        assertEquals(2, tasks.get(2).getId());
    }
}
