/*
 * A Robolectric test of the one-click settings screen. It clicks the main screen's settings
 * button, builds the settings activity from the intent that click started, and ticks boxes. It
 * then checks that pausing writes the ticks through AppSettings and that a fresh screen built from
 * the same intent shows them again.
 */
package phone.cleaner.clean.master.cleaner.actions.oneclicksettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import phone.cleaner.clean.master.cleaner.Device;
import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.main.MainActivity;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class OneClickCleanUpSettingsActivityTest {

    /** Opened from the main screen's settings button; what the boxes show is saved on pause. */
    @Test
    public void savesWhatTheBoxesShow() {
        Device.setUp(2, 1);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnOneClickSettings).performClick();
        // The click only asks for an activity to start, so the test takes that intent back from
        // the shadow and reuses it below, extras and all.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OneClickCleanUpSettingsActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<OneClickCleanUpSettingsActivity> screen =
                Robolectric.buildActivity(OneClickCleanUpSettingsActivity.class, intent).setup();
        Activity activity = screen.get();
        // The title bar's background must equal the colour extra the main screen put in the
        // intent; 1 is only the fallback used when the extra is absent.
        assertEquals(intent.getIntExtra("phone.cleaner.clean.master.cleaner.color", 1),
                ((ColorDrawable) activity.findViewById(R.id.reLaTitle).getBackground()).getColor());
        CheckBox cbEndApps = (CheckBox) activity.findViewById(R.id.cbOneClickEndApps);
        CheckBox cbCleanCache = (CheckBox) activity.findViewById(R.id.cbOneClickCleanCache);
        CheckBox cbUseWhitelist = (CheckBox) activity.findViewById(R.id.cbOneClickUseWhitelist);
        // the defaults
        assertTrue(cbEndApps.isChecked() && cbCleanCache.isChecked() && cbUseWhitelist.isChecked());

        // Unticking end-apps and whitelist leaves clean-cache as the only ticked box, so the three
        // saved values each have a different expected state.
        cbEndApps.performClick();
        cbUseWhitelist.performClick();
        // The whole teardown runs before AppSettings reads from storage, so whatever the screen
        // saves on leaving is on disk.
        screen.pause().stop().destroy();

        // A new AppSettings holds nothing from the screen; loadSettings fills it from what was
        // written through the activity's context.
        AppSettings settings = new AppSettings();
        settings.loadSettings(activity);
        assertFalse(settings.isOneClickEndAppsChecked());
        assertTrue(settings.isOneClickCleanCacheChecked());
        assertFalse(settings.isUseWhitelistChecked());

        // A second screen from the same intent must start from the saved ticks, not from the
        // defaults.
        screen = Robolectric.buildActivity(OneClickCleanUpSettingsActivity.class, intent).setup();
        activity = screen.get();
        assertFalse(((CheckBox) activity.findViewById(R.id.cbOneClickEndApps)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbOneClickCleanCache)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.cbOneClickUseWhitelist)).isChecked());
        ((CheckBox) activity.findViewById(R.id.cbOneClickEndApps)).performClick();
        ((CheckBox) activity.findViewById(R.id.cbOneClickCleanCache)).performClick();
        // Only pause is run here, so the save must already happen on pause, before stop or
        // destroy.
        screen.pause();
        settings.loadSettings(activity);
        assertTrue(settings.isOneClickEndAppsChecked());
        assertFalse(settings.isOneClickCleanCacheChecked());
        // The whitelist stays off because only the other two boxes were tapped in this round.
        assertFalse(settings.isUseWhitelistChecked());
    }
}
