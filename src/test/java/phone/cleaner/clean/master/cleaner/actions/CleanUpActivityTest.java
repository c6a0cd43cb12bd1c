package phone.cleaner.clean.master.cleaner.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.cleaner.clean.master.cleaner.Device;
import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.autostartmanager.AutoStartManagerActivity;
import phone.cleaner.clean.master.cleaner.actions.junkfinder.JunkFinderActivity;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.utils.Cryptic;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;

@RunWith(RobolectricTestRunner.class)
public class CleanUpActivityTest {

    private static final String COLOR = "phone.cleaner.clean.master.cleaner.color";

    /** Opened from the main screen's clean-up tile: count, clean cache, end apps, the two screens it opens. */
    @Test
    public void cleanUpScreen() throws Exception {
        Device.setUp(3, 2);
        Intent intent = new Intent().putExtra(COLOR, 0xff7b1fa2);
        Activity activity = Robolectric.buildActivity(CleanUpActivity.class, intent).setup().get();
        TextView tvCount = activity.findViewById(R.id.tvRunningBackgroundProcesses);
        String count = activity.getString(R.string.running_background_processes) + ": ";
        // the five apps and this app's own process
        assertEquals(count + 6, tvCount.getText().toString());

        // The cache call frees nothing here, so the result is "all done"; a tap hides it.
        click(activity, R.id.btnCleanCache);
        assertShown(activity, R.id.liLaResultCache, activity.getString(R.string.all_done), R.id.tvResultCache);
        click(activity, R.id.liLaResultCache);
        assertEquals(View.GONE, activity.findViewById(R.id.liLaResultCache).getVisibility());

        // Ending the apps closes the five and keeps this app; the cache panel is gone meanwhile.
        click(activity, R.id.btnCleanCache);
        click(activity, R.id.btnEndApps);
        assertEquals(View.GONE, activity.findViewById(R.id.liLaResultCache).getVisibility());
        assertShown(activity, R.id.liLaResultEndApps, "5 " + activity.getString(R.string.apps_closed) + "\n"
                + activity.getString(R.string.new_free_memory) + ": "
                + MemoryUtils.formatSizeToString(5 * Device.PROCESS_MEMORY) + ".", R.id.tvResultEndApps);
        assertEquals(count + 1, tvCount.getText().toString());
        String stats = Cryptic.decrypt(new String(Files.readAllBytes(
                Paths.get(AppSettings.getAppDataDirPath(activity), "stats.s"))));
        assertEquals(String.valueOf(5 * Device.PROCESS_MEMORY), stats.split("\n")[0]);

        // Nothing left to close: "all done".
        click(activity, R.id.btnEndApps);
        assertShown(activity, R.id.liLaResultEndApps, activity.getString(R.string.all_done), R.id.tvResultEndApps);

        click(activity, R.id.btnFindJunkFiles);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(JunkFinderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0xff7b1fa2, started.getIntExtra(COLOR, 0));
        click(activity, R.id.btnAutoStartManager);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoStartManagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0xff7b1fa2, started.getIntExtra(COLOR, 0));
    }

    /** Without a colour from the caller none is passed on, so the next screen keeps its own. */
    @Test
    public void noColourIsPassedOnWhenNoneCame() {
        Device.setUp(1, 0);
        Activity activity = Robolectric.buildActivity(CleanUpActivity.class, new Intent()).setup().get();
        click(activity, R.id.btnFindJunkFiles);
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra(COLOR));
        click(activity, R.id.btnAutoStartManager);
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra(COLOR));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // frames for 0.5 s, so the 300 ms fades run to their end
        Device.frames(activity, 500);
    }

    private static void assertShown(Activity activity, int panel, String text, int tv) {
        assertEquals(View.VISIBLE, activity.findViewById(panel).getVisibility());
        assertEquals(text, ((TextView) activity.findViewById(tv)).getText().toString());
    }
}
