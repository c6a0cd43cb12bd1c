/*
 * Installs apps with different permissions through Device.installApp, opens
 * AutoStartManagerActivity and compares the sorted labels of its list rows. One test covers the
 * whole screen: the list with and without "show all", ticking rows, the end-everything box, saving
 * through AppSettings when the activity pauses, and what the same activity instance shows after it
 * restarts.
 */
package phone.cleaner.clean.master.cleaner.actions.autostartmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import phone.cleaner.clean.master.cleaner.Device;
import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AutoStartManagerActivityTest {

    /**
     * Lists the user apps asking to start at boot or to keep the phone awake, all apps with "show
     * all"; the ticked apps, the end-everything box and "show all" are saved on pause and shown on return.
     */
    @Test
    public void autoStartManager() {
        // Only Boot and Wake (and this app) show at first: Net and None hold neither the boot nor
        // the wake-lock permission. With "show all" ticked System boot joins, while System net,
        // which also holds neither, never shows.
        Device.installApp("org.sample.boot", "Boot", false, Manifest.permission.INTERNET,
                Manifest.permission.RECEIVE_BOOT_COMPLETED);
        Device.installApp("org.sample.wake", "Wake", false, Manifest.permission.WAKE_LOCK);
        Device.installApp("org.sample.net", "Net", false, Manifest.permission.INTERNET);
        Device.installApp("org.sample.none", "None", false);
        Device.installApp("android.sample.boot", "System boot", true, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        Device.installApp("android.sample.net", "System net", true, Manifest.permission.INTERNET);
        ActivityController<AutoStartManagerActivity> controller =
                Robolectric.buildActivity(AutoStartManagerActivity.class).setup();
        Activity activity = controller.get();
        // This app is listed too, so its label is read from the package manager.
        String own = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        assertEquals(sorted("Boot", "Wake", own), labels(activity));

        CheckBox cbShowAllApps = activity.findViewById(R.id.cbShowAllApps);
        cbShowAllApps.performClick();
        assertEquals(sorted("Boot", "System boot", "Wake", own), labels(activity));
        cbShowAllApps.performClick();
        assertEquals(sorted("Boot", "Wake", own), labels(activity));

        // Tick Boot and Wake, then untick Wake; end everything.
        row(activity, "Boot").performClick();
        row(activity, "Wake").performClick();
        // Two clicks on Wake leave it unticked, so only Boot is saved.
        row(activity, "Wake").performClick();
        ((CheckBox) activity.findViewById(R.id.cbEndEverything)).performClick();
        // Pausing saves the ticked list and the end-everything setting; both are read back from
        // AppSettings, not from the views.
        controller.pause().stop();
        assertEquals(List.of("org.sample.boot"), AppSettings.getEndOnAutoStartList(activity));
        AppSettings settings = new AppSettings();
        settings.loadSettings(activity);
        assertTrue(settings.isEndEverythingOnAutoStart());

        // restart() and resume() reuse the same activity, so the checks show what it reloads on
        // return.
        controller.restart().resume();
        assertTrue(row(activity, "Boot").isChecked());
        assertFalse(row(activity, "Wake").isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbEndEverything)).isChecked());

        // "Show all" ticked: the list on return still shows all.
        cbShowAllApps.performClick();
        controller.pause().stop().restart().resume();
        assertEquals(sorted("Boot", "System boot", "Wake", own), labels(activity));
    }

    private static List<String> labels(Activity activity) {
        ListView lvAutoStart = activity.findViewById(R.id.lvAutoStart);
        // The list is measured and laid out at 1080 by 4000 pixels so that it creates a child view
        // for each row; without a layout getChildCount() is 0. Each row must also show an icon.
        lvAutoStart.measure(0, 0);
        lvAutoStart.layout(0, 0, 1080, 4000);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < lvAutoStart.getChildCount(); i++) {
            assertNotNull(((ImageView) lvAutoStart.getChildAt(i).findViewById(R.id.ivIcon)).getDrawable());
            labels.add(((TextView) lvAutoStart.getChildAt(i).findViewById(R.id.tvFileName)).getText().toString());
        }
        // Sorted, so the comparisons do not depend on the list's order.
        labels.sort(null);
        return labels;
    }

    private static List<String> sorted(String... labels) {
        List<String> list = new ArrayList<>(List.of(labels));
        list.sort(null);
        return list;
    }

    private static CheckBox row(Activity activity, String label) {
        // labels() forces the layout so the rows exist; the AssertionError names a label that no
        // row shows.
        labels(activity);
        ListView lvAutoStart = activity.findViewById(R.id.lvAutoStart);
        for (int i = 0; i < lvAutoStart.getChildCount(); i++) {
            TextView tvFileName = lvAutoStart.getChildAt(i).findViewById(R.id.tvFileName);
            if (tvFileName.getText().toString().equals(label)) {
                return lvAutoStart.getChildAt(i).findViewById(R.id.chkboxFile);
            }
        }
        throw new AssertionError(label);
    }
}
