/*
 * Checks end to end that the one-click settings decide what the home-screen widgets' buttons do.
 * One helper opens the settings screen, asserts the ticks left by the previous round, unticks one
 * box and tears the screen down so the change is saved. Another helper taps a button on each
 * widget while an app runs, then reads the process list. The test runs two rounds, so the second
 * settings call depends on what the first one saved.
 */
package phone.cleaner.clean.master.cleaner.actions.oneclicksettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import phone.cleaner.clean.master.cleaner.Device;
import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.widget.OneClickWidgetTest;

/** What is ticked on the one-click settings screen is what the widgets' buttons then do. */
@RunWith(RobolectricTestRunner.class)
public class OneClickSettingsFollowedTest {

    /**
     * The test's application and its activity manager, whose process list shows which apps the
     * widget taps stopped.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

    /** Opens the screen as the main screen's settings button does, lets the user change it and leaves. */
    private void settings(boolean endApps, boolean cleanCache, boolean useWhitelist, int untick) {
        // The screen is built straight from an intent rather than from the main screen, so the
        // colour extra is supplied by hand.
        ActivityController<OneClickCleanUpSettingsActivity> screen = Robolectric.buildActivity(OneClickCleanUpSettingsActivity.class,
                new Intent(app, OneClickCleanUpSettingsActivity.class).putExtra("phone.cleaner.clean.master.cleaner.color", 0xFF00796B)).setup();
        CheckBox[] boxes = {screen.get().findViewById(R.id.cbOneClickEndApps), screen.get().findViewById(R.id.cbOneClickCleanCache),
                screen.get().findViewById(R.id.cbOneClickUseWhitelist)};
        // Comparing lists reports all three ticks at once; the expected ticks are the defaults in
        // the first round and what the previous round saved after that.
        assertEquals(List.of(endApps, cleanCache, useWhitelist), List.of(boxes[0].isChecked(), boxes[1].isChecked(), boxes[2].isChecked()));
        // untick indexes boxes: 0 is end-apps, 1 is clean-cache, 2 is whitelist. A click on a
        // ticked box clears it.
        boxes[untick].performClick();
        // Leaving through pause is what stores the change for the widgets to read.
        screen.pause().stop().destroy();
    }

    /** Taps the button of each of the four widgets with the app running, and says which stayed running. */
    private void tapEachWidget(String app1, boolean keptRunning) {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        for (Object[] widget : OneClickWidgetTest.widgets()) {
            // Each entry gives the provider class in slot 0, the layout id in slot 2 and the
            // button's view id in slot 3; every pass creates a new widget instance.
            int id = host.createWidget((Class) widget[0], (int) widget[2]);
            // The app is started again before each tap because the previous widget's tap may have
            // stopped it.
            Device.run(app1);
            host.getViewFor(id).findViewById((int) widget[3]).performClick();
            // Idling the main looper lets the work posted by the click finish before the process
            // list is read.
            shadowOf(Looper.getMainLooper()).idle();
            List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
            // A null process list counts as the app not running.
            assertEquals(widget[0] + " kept it running", keptRunning,
                    running != null && running.stream().anyMatch(p -> p.processName.equals(app1)));
        }
    }

    @Test
    public void theWidgetsFollowTheTickedOneClickSettings() {
        Device.setUp(0, 0);
        // app1 is on the whitelist, so only the whitelist setting decides whether a tap spares it.
        AppSettings.saveWhiteList(new ArrayList<>(List.of("org.sample.app1")), app);
        // Round one starts with all three boxes ticked; unticking the whitelist means every tap
        // must stop app1 even though it is listed.
        settings(true, true, true, 2);
        tapEachWidget("org.sample.app1", false);
        // Round two finds the whitelist off as saved; unticking end-apps means every tap must
        // leave app2 running.
        settings(true, true, false, 0);
        tapEachWidget("org.sample.app2", true);
    }
}
