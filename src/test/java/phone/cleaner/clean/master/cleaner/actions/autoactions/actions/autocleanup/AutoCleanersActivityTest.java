/*
 * Opens AutoCleanersActivity with a colour extra and clicks its two buttons in turn, checking that
 * one opens AutoCleanUpActivity and the other SchedulerManagerActivity, each carrying the same
 * colour.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.autocleanup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerManagerActivity;

@RunWith(RobolectricTestRunner.class)
public class AutoCleanersActivityTest {

    @Test
    public void buttonsOpenAutoCleanUpAndSchedulers() {
        Intent start = new Intent().putExtra("phone.cleaner.clean.master.cleaner.color", 0xff3f51b5);
        AutoCleanersActivity activity = Robolectric.buildActivity(AutoCleanersActivity.class, start).setup().get();

        activity.findViewById(R.id.btnStartAutoCleanUpActivity).performClick();
        // getNextStartedActivity takes started intents in order, so each one is read right after
        // the click that started it.
        Intent autoCleanUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoCleanUpActivity.class.getName(), autoCleanUp.getComponent().getClassName());
        assertEquals(0xff3f51b5, autoCleanUp.getIntExtra("phone.cleaner.clean.master.cleaner.color", 0));
        activity.findViewById(R.id.btnStartSchedulersActivity).performClick();
        Intent schedulers = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchedulerManagerActivity.class.getName(), schedulers.getComponent().getClassName());
        assertEquals(0xff3f51b5, schedulers.getIntExtra("phone.cleaner.clean.master.cleaner.color", 0));
    }
}
