/*
 * Drives the app's main screen under Robolectric with native graphics, so drawn pixels and a saved
 * PNG can be checked. Each test starts from the device setUp prepares: the clock set to now,
 * sample apps running, usage access left at its default mode, half the RAM free and a quarter of
 * the storage free. start() builds the activity from the launcher intent and runs it on for a
 * while. The helpers then click or touch views, advance time through Device.frames, and read
 * texts, the process list, started intents and files in the app's data directory. Settings and
 * whitelists a test needs are saved before start() so the screen reads them when it is built.
 */
package phone.cleaner.clean.master.cleaner.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import phone.cleaner.clean.master.cleaner.Device;
import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.CleanUpActivity;
import phone.cleaner.clean.master.cleaner.actions.appmanager.AppManagerActivity;
import phone.cleaner.clean.master.cleaner.actions.autoactions.actions.autocleanup.AutoCleanUpActivity;
import phone.cleaner.clean.master.cleaner.actions.junkfinder.JunkFinderActivity;
import phone.cleaner.clean.master.cleaner.actions.oneclicksettings.OneClickCleanUpSettingsActivity;
import phone.cleaner.clean.master.cleaner.dialog.DialogPermissionAsker;
import phone.cleaner.clean.master.cleaner.dialog.DialogShareRankAchievement;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Tracking;
import phone.cleaner.clean.master.cleaner.utils.Cryptic;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;
import phone.cleaner.clean.master.cleaner.utils.PermissionUtils;
import phone.cleaner.clean.master.cleaner.views.ColoredBackgroundView;

/** The main screen, started as the launcher starts it, on a phone with three user apps and one system app running. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", instrumentedPackages = "phone.cleaner.clean.master.cleaner.main")
public class MainActivityTest {

    /**
     * The intent extra key under which each screen opened from the main screen receives the
     * background colour.
     */
    private static final String COLOR = "phone.cleaner.clean.master.cleaner.color";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both fields are set by start() and replaced when a test starts the screen a second time.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The phone's clock shows the time; the main screen's classes (instrumentedPackages) see it advance.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // Runs ahead of any start(), so the screen's first read sees three user apps and one
        // system app.
        Device.setUp(3, 1);
        // Usage access is not allowed until the user allows it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // Half the RAM free, which the dashboard shows as 50% until a test changes it.
        ram(50);
        // 4 GB of storage, 1 GB of it free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
    }

    /** Free RAM at this share of this machine's total, plus 8 MB so whole-MB rounding keeps it. */
    private static void ram(int percent) {
        // getTotalRam times 1024 gives bytes, the same scaling the dashboard's total check uses.
        // Dividing by 100 before multiplying drops a little, which the 8 MB covers. For a total of
        // 4,194,304 and 50%: 4,294,967,296 / 100 = 42,949,672, times 50 is 2,147,483,600, plus
        // 8,388,608 makes 2,155,872,208 bytes, just over half.
        Device.memory(MemoryUtils.getTotalRam() * 1024L / 100 * percent + (8 << 20));
    }

    private void start() {
        // The package manager's launch intent gives the screen the same action and category a
        // launcher tap would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        // Device.frames gets the activity and a time in milliseconds; 3000 ms lets the opening
        // work run before any check.
        Device.frames(activity, 3000);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id, int ms) {
        // performClick calls the view's click listener directly, even when the view is hidden.
        view(id).performClick();
        Device.frames(activity, ms);
    }

    /** A tap: down, a move and up, as the button gets them when it takes the touch. */
    private void boost() {
        // All three events have down time and event time 0 and hit the point (1, 1), inside the
        // button, so the up lands on the button that got the down.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view(R.id.btnOneClick).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        // 4000 ms leaves time for the boost and its result panel before the caller checks.
        Device.frames(activity, 4000);
    }

    private int background() {
        // The colour behind the dashboard, which the colour checks and the tile intents are
        // compared against.
        return ((ColoredBackgroundView) view(R.id.vColoredBackground)).getColor();
    }

    private String file(String name) throws Exception {
        // Reads a whole file from the app's data directory, decoded with the platform's default
        // charset.
        return new String(Files.readAllBytes(Paths.get(AppSettings.getAppDataDirPath(app), name)));
    }

    private boolean running(String pkg) {
        for (ActivityManager.RunningAppProcessInfo p : ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (p.processName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    private Intent started() {
        // Each call takes the next started intent off the shadow's queue, so repeated calls see
        // successive starts and get null once none are left; the battery test relies on that null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void dashboardShowsRamStorageAndHelpAndRefreshesWhileResumed() {
        start();
        assertEquals("50%", text(R.id.tvOneClickPercentage));
        // Free RAM is cut to whole megabytes by shifting right and back by 20 bits before
        // formatting. The 2,155,872,208 bytes in the ram() example become 2,154,823,680, which is
        // 2,055 MB.
        assertEquals(MemoryUtils.formatSizeToString(MemoryUtils.getAvailableMemory(app) >> 20 << 20), text(R.id.tvOneClickMemoryFreeValue));
        assertEquals(MemoryUtils.formatSizeToString(MemoryUtils.getTotalRam() * 1024L >> 20 << 20), text(R.id.tvOneClickMemoryTotalValue));
        // ShadowStatFs counts 4096-byte blocks, so setUp's 2^20 blocks make 4 GiB and its 2^18
        // free blocks make 1 GiB; 2^18 of 2^20 is 25%.
        assertEquals("25%", text(R.id.tvInfoViewSpacePercentage));
        assertEquals("1.00 GB", text(R.id.tvSdFreeValue));
        assertEquals("4.00 GB", text(R.id.tvSdTotalValue));
        // The last-action stamp is three letters, a two-digit day, three letters, a four-digit
        // year and hours:minutes; only its shape is checked.
        assertTrue(text(R.id.tvLastAction).matches("\\w{3} \\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d"));
        assertEquals(View.GONE, view(R.id.tvRoot).getVisibility());

        assertEquals(View.VISIBLE, view(R.id.reLaHelpScreen).getVisibility());
        // btnOptimize dismisses the help overlay, and the 1000 ms covers its hiding.
        click(R.id.btnOptimize, 1000);
        assertEquals(View.GONE, view(R.id.reLaHelpScreen).getVisibility());

        // While the screen is resumed, a refresh within 9000 ms must pick up the new free RAM.
        ram(25);
        Device.frames(activity, 9000);
        assertEquals("25%", text(R.id.tvOneClickPercentage));
        // While paused the screen must not refresh, so the percentage still reads 25% after RAM
        // moves to 75%.
        controller.pause();
        ram(75);
        Device.frames(activity, 9000);
        assertEquals("25%", text(R.id.tvOneClickPercentage));
        // Resuming restarts the refresh, and 3000 ms is enough for the first one to land.
        controller.resume();
        Device.frames(activity, 3000);
        assertEquals("75%", text(R.id.tvOneClickPercentage));
        // From 100% and from 9% the ring still follows; the colours at 100% (blue at its top) and
        // 9% (rescaled to 64, red at its bottom) keep each channel in its own byte.
        ram(100);
        Device.frames(activity, 9000);
        assertEquals("100%", text(R.id.tvOneClickPercentage));
        assertEquals(Color.rgb(31, 140, 255), background());
        ram(9);
        Device.frames(activity, 9000);
        assertEquals("9%", text(R.id.tvOneClickPercentage));
        assertEquals(Color.rgb(0, 181, 161), background());
        ram(50);
        Device.frames(activity, 9000);
        assertEquals("50%", text(R.id.tvOneClickPercentage));

        // Only the first start shows the help.
        start();
        assertEquals(View.GONE, view(R.id.reLaHelpScreen).getVisibility());
    }

    @Test
    public void oneTapBoostClosesAllButTheWhitelistedAndShowsThem() throws Exception {
        // Saved before start so the boost reads app2 as whitelisted.
        AppSettings.saveWhiteList(new ArrayList<>(List.of("org.sample.app2")), app);
        start();
        boost();
        // With the default settings, one tap closes everything outside the whitelist, the system
        // app included.
        assertFalse(running("org.sample.app1") || running("org.sample.app3") || running("android.sample.system4"));
        assertTrue(running("org.sample.app2"));
        assertEquals(View.VISIBLE, view(R.id.reLaResult).getVisibility());
        assertEquals(activity.getString(R.string.one_click_speed_up), text(R.id.tvTitle));
        ViewGroup users = (ViewGroup) view(R.id.flLaClosedUserAppsIcons);
        ViewGroup systems = (ViewGroup) view(R.id.flLaClosedSystemAppsIcons);
        // Two user icons (app1 and app3) and one system icon, matching the three closed apps
        // counted below.
        assertEquals(2, users.getChildCount());
        assertEquals(1, systems.getChildCount());
        assertEquals("3", text(R.id.tvClosedAppsCount));
        // The freed memory is three processes' worth, each of Device.PROCESS_MEMORY.
        assertEquals(MemoryUtils.formatSizeToString(3 * Device.PROCESS_MEMORY), text(R.id.tvNewFreeMemory));
        // The stop tracker has counted each closed package once.
        assertEquals(Map.of("org.sample.app1", 1, "org.sample.app3", 1, "android.sample.system4", 1), Tracking.getStoppedAppsList(app));
        // stats.s, key 12: the highest free RAM share seen, in percent
        assertEquals(String.valueOf(MemoryUtils.getFreeMemoryPercentage(app)), Cryptic.decrypt(file("stats.s")).split("\n")[12]);

        // Tapping a closed app's icon opens its detail panel, whose package line carries the close
        // count from the tracker.
        systems.getChildAt(0).performClick();
        Device.frames(activity, 1000);
        assertEquals(View.VISIBLE, view(R.id.reLaAdditionalAppInfo).getVisibility());
        assertEquals("System app 4", text(R.id.tvAppName));
        assertEquals("android.sample.system4 (1x )", text(R.id.tvPackageName));
        // The whitelist file keeps one package per line in the order added, each line ending in a
        // newline.
        click(R.id.tvAddToWhitelist, 0);
        assertEquals("org.sample.app2\nandroid.sample.system4\n", file("whitelist.txt"));
        // After adding, the button's text says the app is on the whitelist.
        assertEquals(activity.getString(R.string.on_whitelist), text(R.id.tvAddToWhitelist));
    }

    @Test
    public void withTheWhitelistOffBoostClosesItsAppsTooAndAgainClosesThePanelThenFindsAllDone() {
        // Whitelist use is switched off and saved before start while app2 is still listed, so the
        // first boost must close app2 as well.
        AppSettings settings = new AppSettings();
        settings.setUseWhitelistChecked(false);
        settings.saveSettings(app);
        AppSettings.saveWhiteList(new ArrayList<>(List.of("org.sample.app2")), app);
        start();
        boost();
        assertFalse(running("org.sample.app2"));
        // A boost while the result panel is open closes the panel instead of boosting again.
        boost();
        assertEquals(View.GONE, view(R.id.reLaResult).getVisibility());
        // With every app already closed, the third boost shows the all-done view and hides the
        // details.
        boost();
        assertEquals(View.VISIBLE, view(R.id.liLaAllDone).getVisibility());
        assertEquals(View.GONE, view(R.id.reLaResultInfoOneTouchDetails).getVisibility());
    }

    @Test
    public void ramRingListsRunningAppsEachWithItsPanelAndStopAllKeepsTheWhitelisted() throws Exception {
        // A launcher activity is registered for app1 so the start-app button has something to
        // resolve to.
        ComponentName launcher = new ComponentName("org.sample.app1", "org.sample.app1.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        start();
        // The RAM ring lists the running processes instead of closing them.
        click(R.id.oneClickRingColor, 1000);
        assertEquals(activity.getString(R.string.running_background_processes), text(R.id.tvTitle));
        ViewGroup users = (ViewGroup) view(R.id.flLaClosedUserAppsLayoutContainer);
        assertEquals(4, users.getChildCount()); // the three apps and this one
        assertEquals(1, ((ViewGroup) view(R.id.flLaClosedSystemAppsLayoutContainer)).getChildCount());

        // Each row is tagged with its package name.
        users.findViewWithTag("org.sample.app1").performClick();
        Device.frames(activity, 1000);
        assertEquals(View.VISIBLE, view(R.id.reLaAdditionalAppInfoRam).getVisibility());
        assertEquals("App 1", text(R.id.tvAppNameRam));
        assertEquals("org.sample.app1", text(R.id.tvPackageNameRam));
        // The start button sends the launcher component registered above.
        click(R.id.btnRamStartApp, 0);
        assertEquals(launcher, started().getComponent());
        // More infos opens the system's details page for the package, addressed by a package: URI.
        click(R.id.btnRamMoreInfos, 0);
        Intent infos = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, infos.getAction());
        assertEquals(Uri.parse("package:org.sample.app1"), infos.getData());
        // The whitelist was empty in this test, so the file holds only app1.
        click(R.id.btnAddToWhitelist, 0);
        assertEquals("org.sample.app1\n", file("whitelist.txt"));
        click(R.id.btnCloseAppInfosRam, 1000);
        assertEquals(View.GONE, view(R.id.reLaAdditionalAppInfoRam).getVisibility());

        // The row is kept so the test can check that stopping hides it.
        View app3 = users.findViewWithTag("org.sample.app3");
        app3.performClick();
        Device.frames(activity, 1000);
        // 0x means app3 has not been closed before in this test.
        assertEquals("0x", text(R.id.tvAppWasClosedCount));
        // Stopping closes the process, raises the tracker count shown in the panel to 1x, hides
        // the row and closes the panel.
        click(R.id.btnRamStopApp, 2000);
        assertFalse(running("org.sample.app3"));
        assertEquals("1x", text(R.id.tvAppWasClosedCount));
        assertEquals(View.GONE, app3.getVisibility());
        assertEquals(Integer.valueOf(1), Tracking.getStoppedAppsList(app).get("org.sample.app3"));

        assertEquals(View.GONE, view(R.id.reLaAdditionalAppInfoRam).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btnStopAllApps).getVisibility());
        // Stop all spares app1, whitelisted above, and closes app2 and the system app; app3 was
        // already stopped.
        click(R.id.btnStopAllApps, 1000);
        assertTrue(running("org.sample.app1"));
        assertFalse(running("org.sample.app2") || running("android.sample.system4"));
    }

    @Test
    public void storageRingShowsTheSpacePanel() {
        start();
        // The storage ring opens the space panel, which repeats setUp's 4 GB total and 1 GB free.
        click(R.id.infoViewSpace, 1500);
        assertEquals(activity.getString(R.string.free_space), text(R.id.tvTitle));
        assertEquals(View.VISIBLE, view(R.id.liLaResultSpace).getVisibility());
        assertEquals("4.00 GB", text(R.id.tvResultSpaceTotalInternal));
        assertEquals("1.00 GB free (25%)", text(R.id.tvResultSpaceFreeInternal));
        assertEquals(View.GONE, view(R.id.liLaExternal).getVisibility()); // the one storage is not removable
        assertEquals(activity.getString(R.string.total_free) + ": 1.00 GB", text(R.id.tvTotalFree));
    }

    @Test
    public void batteryButtonShowsTheBatteryPanelAndOpensPowerUsageWhenItResolves() {
        start();
        click(R.id.btnBatteryStats, 1500);
        assertEquals(activity.getString(R.string.battery_info), text(R.id.tvTitle));
        assertEquals("76% (" + activity.getString(R.string.battery_status_discharging) + ")", text(R.id.tvCurrentBatteryStateText));
        assertEquals("28 °C", text(R.id.tvCurrentBatteryTemperatureText2));
        assertEquals("3900 mV", text(R.id.tvCurrentBatteryVoltText));
        assertTrue(text(R.id.tvLastTimeChargedText).matches("\\w{3} \\d\\d \\w{3}"));
        // While nothing resolves the power-usage intent, the button starts nothing.
        click(R.id.btnOpenAppBatteryStats, 0);
        assertNull(started());
        // Once a ResolveInfo answers that intent, the same tap starts it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), new ResolveInfo());
        click(R.id.btnOpenAppBatteryStats, 0);
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, started().getAction());
    }

    @Test
    public void closeButtonAndBackClosePanelsAndBackThenFinishes() {
        start();
        activity.onBackPressed(); // the help first
        assertEquals(View.GONE, view(R.id.reLaHelpScreen).getVisibility());
        click(R.id.btnBatteryStats, 1500);
        // The close button hides the panel within its 1000 ms.
        click(R.id.btnClose, 1000);
        assertEquals(View.GONE, view(R.id.reLaResult).getVisibility());
        click(R.id.infoViewSpace, 1500);
        // Back closes an open panel rather than the screen.
        activity.onBackPressed();
        Device.frames(activity, 1000);
        assertEquals(View.GONE, view(R.id.reLaResult).getVisibility());
        assertFalse(activity.isFinishing());
        // With no help and no panel open, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoButtonShowsAboutAndRecommendButtonTheLikeDialog() {
        start();
        click(R.id.btnInfo, 0);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.about), shadowOf(about).getTitle().toString());
        assertTrue(((TextView) shadowOf(about).getView()).getText().toString()
                .startsWith(activity.getString(R.string.app_name) + " 1.0\nCopyright"));

        click(R.id.btnRecommendThisApp, 0);
        Dialog like = ShadowDialog.getLatestDialog();
        // Each of the like dialog's three actions starts one intent, taken off the queue in turn:
        // a social page, a store rating, then a plain-text share of the store page.
        like.findViewById(R.id.tvFacebook).performClick();
        assertEquals(Uri.parse("https://www.facebook.com/example.page/"), started().getData());
        like.findViewById(R.id.tvRateUs).performClick();
        assertEquals(Uri.parse("market://details?id=phone.cleaner.clean.master.cleaner"), started().getData());
        like.findViewById(R.id.tvRecommend).performClick();
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=phone.cleaner.clean.master.cleaner"));

        // Without a store app the store's web page opens.
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes starting an unresolved intent throw, so the store-scheme
        // rating fails and only this web intent, answered by a sample browser, can start.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=phone.cleaner.clean.master.cleaner"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.sample.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        like.findViewById(R.id.tvRateUs).performClick();
        assertEquals(web.getData(), started().getData());
    }

    @Test
    public void resumeAsksForUsageAccessAndPermissionsStepByStep() {
        start();
        // The asker is the latest dialog the screen showed while resuming.
        DialogPermissionAsker asker = (DialogPermissionAsker) ShadowDialog.getLatestDialog();
        assertTrue(asker.isShowing());
        // Usage access and the runtime permissions are both listed as missing.
        assertEquals(View.VISIBLE, asker.findViewById(R.id.tvUsageStats).getVisibility());
        assertEquals(View.VISIBLE, asker.findViewById(R.id.tvPermissions).getVisibility());
        // Home and back: the open asker gives way to the new one, never two at a time.
        controller.pause().stop().restart().start().resume();
        assertFalse(asker.isShowing());
        asker = (DialogPermissionAsker) ShadowDialog.getLatestDialog();
        assertTrue(asker.isShowing());
        // Next deals with usage access first: it opens the system's usage access settings and
        // dismisses the asker.
        asker.getBtnNext().performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().getAction());
        assertFalse(asker.isShowing());

        // Granting usage access and resuming again leaves only the permissions step.
        Device.grant(Manifest.permission.PACKAGE_USAGE_STATS);
        controller.pause().resume();
        asker = (DialogPermissionAsker) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, asker.findViewById(R.id.tvUsageStats).getVisibility());
        asker.getBtnNext().performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Next now requests permissions with request code 22, covering every entry of
        // PermissionUtils.MAIN_PERMISSIONS.
        assertEquals(22, request.requestCode);
        assertTrue(List.of(request.requestedPermissions).containsAll(List.of(PermissionUtils.MAIN_PERMISSIONS)));

        // With everything granted, resuming shows no new asker, so the latest dialog is still the
        // old one.
        Device.grant(PermissionUtils.MAIN_PERMISSIONS);
        controller.pause().resume();
        assertEquals(asker, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withThePermissionsGrantedOnlyUsageAccessIsAsked() {
        Device.grant(PermissionUtils.MAIN_PERMISSIONS);
        start();
        DialogPermissionAsker asker = (DialogPermissionAsker) ShadowDialog.getLatestDialog();
        // When the permissions were granted before start, only the usage access line shows.
        assertEquals(View.GONE, asker.findViewById(R.id.imgPermissionsActive).getVisibility());
        assertEquals(View.GONE, asker.findViewById(R.id.tvPermissions).getVisibility());
        assertEquals(View.VISIBLE, asker.findViewById(R.id.tvUsageStats).getVisibility());
        asker.getBtnNext().performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().getAction());
    }

    @Test
    public void tilesOpenTheirScreensWithTheBackgroundColour() {
        start();
        Device.frames(activity, 7000); // the settings button passes the colour the last refresh stored
        int color = ((ColoredBackgroundView) view(R.id.vColoredBackground)).getColor();
        // Each tile's button paired with the activity it must start; privacy and app manager both
        // open AppManagerActivity.
        Object[][] tiles = {{R.id.btnCleanUp, CleanUpActivity.class}, {R.id.liLaRAM, JunkFinderActivity.class},
                {R.id.btnAppManager, AppManagerActivity.class}, {R.id.btnPrivacy, AppManagerActivity.class},
                {R.id.btnAutoCleanUp, AutoCleanUpActivity.class}, {R.id.btnOneClickSettings, OneClickCleanUpSettingsActivity.class},
                {R.id.btnSettings, UserSettingsActivity.class}};
        for (Object[] tile : tiles) {
            click((Integer) tile[0], 0);
            Intent intent = started();
            assertEquals(((Class<?>) tile[1]).getName(), intent.getComponent().getClassName());
            // The intent's text is the failure message, so a wrong colour names the tile's intent.
            assertEquals(intent.toString(), color, intent.getIntExtra(COLOR, 0));
            // Only the privacy tile sets the privacy extra to true.
            assertEquals(tile[0].equals(R.id.btnPrivacy), intent.getBooleanExtra("privacy", false));
        }
    }

    @Test
    public void theOneTouchPanelsShareListenerSharesTheCardAsPng() throws Exception {
        List<String> apps = new ArrayList<>(List.of("org.sample.app1", "org.sample.app2", "org.sample.app3", "android.sample.system4"));
        for (int i = 5; i <= 7; i++) { // seven closed apps need several rows of icons on the card
            apps.add("org.sample.app" + i);
            Device.installApp("org.sample.app" + i, "App " + i, false);
            Device.run("org.sample.app" + i);
        }
        start();
        boost();
        // The share button is hidden after the boost, yet performClick still runs its listener,
        // which is what this test exercises.
        assertEquals(View.GONE, view(R.id.btnShareOneTouch).getVisibility());
        click(R.id.btnShareOneTouch, 100);
        DialogShareRankAchievement share = (DialogShareRankAchievement) ShadowDialog.getLatestDialog();
        share.onWindowFocusChanged(true); // its window gets the focus once laid out
        share.onWindowFocusChanged(false); // the shade pulled down and up again
        share.onWindowFocusChanged(true);
        // Focus coming back must not add the picture and text a second time.
        assertEquals(1, ((ViewGroup) share.findViewById(R.id.liLaSharePicAndTv)).getChildCount());
        View card = share.getWindow().getDecorView();
        // A bitmap the size of the dialog's window, drawn three times 50 ms apart so posted layout
        // and drawing get to run.
        Canvas canvas = new Canvas(Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            card.draw(canvas);
        }
        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        // The stream URI is a file path. Its bytes must be a PNG, whose signature spells PNG in
        // bytes 1 to 3.
        byte[] png = Files.readAllBytes(Paths.get(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        assertEquals("PNG", new String(png, 1, 3));
        // Sharing dismisses the dialog.
        assertFalse(share.isShowing());
        // Every closed app's icon is on the picture.
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Every pixel of the decoded picture is collected so each icon's colour can be looked up.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        List<Integer> colours = new ArrayList<>();
        for (int pixel : pixels) {
            colours.add(pixel);
        }
        for (String pkg : apps) {
            // One pixel at (24, 24) of each closed app's icon must appear somewhere in the
            // picture, which shows that icon was drawn.
            int icon = ((BitmapDrawable) app.getPackageManager().getApplicationIcon(pkg)).getBitmap().getPixel(24, 24);
            assertTrue(pkg, colours.contains(icon));
        }
    }

    @Test
    public void turnedSidewaysOnlyTheNewDashboardRefreshes() {
        start();
        // The percentage view shown before the rotation, kept to compare with the one shown after
        // it.
        TextView old = (TextView) view(R.id.tvOneClickPercentage);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After the change the screen shows a new percentage view; the next refresh must reach
        // that view and leave the kept one at 50%.
        controller.configurationChange(landscape);
        Device.frames(activity, 1000);
        ram(25);
        Device.frames(activity, 9000);
        assertEquals("25%", text(R.id.tvOneClickPercentage));
        assertEquals("50%", old.getText().toString());
    }
}
