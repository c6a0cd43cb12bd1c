/*
 * Round-trips every AppSettings value through saveSettings and loadSettings on the Robolectric
 * application, after first checking that a load with nothing saved keeps the defaults.
 * roundTrip(n) fills the 14 flags from bit patterns and the timestamp and three integers from
 * values offset by n. Each of the four passes therefore writes a different file, and a value read
 * from the wrong place shows up as a mismatch.
 */
package phone.cleaner.clean.master.cleaner.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** settings.txt: every value is read back from its own place. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Saves a settings object and checks a fresh load. Flag i is bit n of i + 1, so over n = 0..3
     * each flag is saved both true and false and no two flags always share a value.
     */
    private void roundTrip(int n) {
        boolean[] b = new boolean[14];
        for (int i = 0; i < b.length; i++) {
            // Shift binds tighter than &, so this is bit n of i + 1; for n = 0, flag 0 gets bit 0
            // of 1 (true) and flag 1 gets bit 0 of 2 (false).
            b[i] = ((i + 1) >> n & 1) == 1;
        }
        AppSettings out = new AppSettings();
        out.setAutoCleanUpActivated(b[0]);
        out.setEndAppsChecked(b[1]);
        out.setCleanCacheChecked(b[2]);
        out.setShowToast(b[3]);
        // Adding n gives each pass its own timestamp, so a value left over from the previous save
        // cannot pass.
        out.setFirstTimeAutoClean(1797000000000L + n);
        out.setOneClickEndAppsChecked(b[4]);
        out.setOneClickCleanCacheChecked(b[5]);
        out.setOneClickDeleteBrowserFileChecked(b[6]);
        out.setUseWhitelistChecked(b[7]);
        // Offsets of 1, 2 and 3 keep the three integers different within a pass, so swapped fields
        // are caught.
        out.setValueSpinHours(n + 1);
        out.setValueSpinMinutes(n + 2);
        out.setWidgetEnabled(b[8]);
        out.setWidgetUpdateInterval(n + 3);
        out.setEndEverythingOnAutoStart(b[9]);
        out.setAutoCleanEndAppsChecked(b[10]);
        out.setAutoCleanCleanCacheChecked(b[11]);
        out.setAutoCleanDeleteBrowserFileChecked(b[12]);
        out.setAutoCleanUseWhitelistChecked(b[13]);
        out.saveSettings(app);

        AppSettings in = new AppSettings();
        // A fresh object reads only what was just written, not state held in memory.
        assertTrue(in.loadSettings(app));
        boolean[] flags = {in.isAutoCleanUpActivated(), in.isEndAppsChecked(), in.isCleanCacheChecked(),
                in.isToastShown(), in.isOneClickEndAppsChecked(), in.isOneClickCleanCacheChecked(),
                in.isOneClickDeleteBrowserFileChecked(), in.isUseWhitelistChecked(), in.isWidgetEnabled(),
                in.isEndEverythingOnAutoStart(), in.isAutoCleanEndAppsChecked(), in.isAutoCleanCleanCacheChecked(),
                in.isAutoCleanDeleteBrowserFileChecked(), in.isAutoCleanUseWhitelistChecked()};
        for (int i = 0; i < flags.length; i++) {
            // The message carries the flag's index, matching the order of b and of the setters
            // above.
            assertEquals("flag " + i, b[i], flags[i]);
        }
        assertEquals(1797000000000L + n, in.getFirstTimeAutoClean());
        assertEquals(n + 1, in.getValueSpinHours());
        assertEquals(n + 2, in.getValueSpinMinutes());
        assertEquals(n + 3, in.getWidgetUpdateInterval());
    }

    @Test
    public void everyValueIsSavedAndLoaded() {
        // Nothing saved yet: the defaults stay.
        AppSettings first = new AppSettings();
        // Loading succeeds even before anything is saved, leaving interval 3 and the auto-clean
        // end-apps flag true.
        assertTrue(first.loadSettings(app));
        assertEquals(3, first.getWidgetUpdateInterval());
        assertTrue(first.isAutoCleanEndAppsChecked());

        // Four passes suffice because i + 1 runs from 1 to 14, which needs only bits 0 to 3.
        for (int n = 0; n < 4; n++) {
            roundTrip(n);
        }
    }
}
