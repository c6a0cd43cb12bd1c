/*
 * Checks ReminderService by firing its weekly alarm by hand: alarmFires schedules through
 * setUpReminder, takes the saved intent off the alarm's PendingIntent and starts the service with
 * it. The first test covers the case with no statistics file, the notification's title, text and
 * tap target, and the alarm the service sets next. The second varies only the modification time of
 * stats.s to locate the one-week threshold. The notification and alarm shadows are fields taken
 * from the same application, so they see everything the service posts or schedules.
 */
package phone.cleaner.clean.master.cleaner.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.main.MainActivity;

/** The weekly alarm starts ReminderService, which reminds the user when nothing was cleaned for a week. */
@RunWith(RobolectricTestRunner.class)
public class ReminderServiceTest {

    /**
     * One day in milliseconds, 86,400,000; seven days is 604,800,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager tray = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Starts the service the way its alarm does (the PendingIntent MainActivity and the boot receiver set up). */
    private void alarmFires() {
        ReminderService.setUpReminder(app);
        // getNextScheduledAlarm removes the alarm from the shadow, so whatever remains afterwards
        // was scheduled by the service itself.
        Intent start = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        // Flags 0 and start id 1 mimic a single ordinary start.
        Robolectric.buildService(ReminderService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void withoutStatisticsTheReminderOpensTheAppAndTheNextAlarmIsAWeekAway() {
        long now = System.currentTimeMillis();
        alarmFires();
        Notification reminder = tray.getNotification(TrayNotification.REMINDER);
        assertEquals(app.getString(R.string.app_name), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.reminder_text), reminder.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // After taking the service's alarm, peek returning null shows exactly one alarm was left.
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(AlarmManager.RTC, next.getType());
        // One minute of slack covers the time between reading now and the service scheduling.
        assertTrue(Math.abs(next.getTriggerAtMs() - now - 7 * DAY) < 60000);
        assertEquals(ReminderService.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theReminderComesOnlyWhenTheLastCleanUpIsOverAWeekOld() throws Exception {
        // Only the file's last-modified time is varied, so an empty file is enough.
        File stats = new File(app.getApplicationInfo().dataDir, "stats.s");
        stats.getParentFile().mkdirs();
        stats.createNewFile();
        // Ages of 0, 6 days and one minute under 7 days must all post nothing; the tray is still
        // empty after each pass, so no reset is needed between them.
        for (long age : new long[]{0, 6 * DAY, 7 * DAY - 60000}) {
            stats.setLastModified(System.currentTimeMillis() - age);
            alarmFires();
            assertEquals(0, tray.size());
        }
        // One minute past seven days is enough to post exactly one notification.
        stats.setLastModified(System.currentTimeMillis() - 7 * DAY - 60000);
        alarmFires();
        assertEquals(1, tray.size());
    }
}
