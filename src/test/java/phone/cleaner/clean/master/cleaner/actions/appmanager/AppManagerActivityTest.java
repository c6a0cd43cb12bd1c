/*
 * Robolectric tests of the app manager screen and of the ListUtils and AppManagerRow rules behind
 * it. Each test starts with four apps installed through Device, two of them running, and with
 * AsyncTask work routed to a paused executor, so nothing loads until a test calls loader.runAll().
 * Screen tests open the activity through start (or, in appManager, by hand), then act through
 * click, select, tick and expand, each of which idles the main looper afterwards. The list helpers
 * find rows by their tvAppName text, so they need activity and list to be set first. sortRules,
 * filterRules and criticalPermissionMatching build rows directly and never open the screen.
 */
package phone.cleaner.clean.master.cleaner.actions.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import phone.cleaner.clean.master.cleaner.Device;
import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Tracking;
import phone.cleaner.clean.master.cleaner.utils.CleanUtils;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;
import phone.cleaner.clean.master.cleaner.utils.ListUtils;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;

/** The app manager as its callers open it: plain, with "privacy" and with "whitelist". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AppManagerActivityTest {

    /**
     * MAPS, CHAT and NOTES are installed as user apps and SETTINGS as a system app;
     * Device.installApp derives each apk size from the package name's hash, which gives the sizes
     * the size assertions expect.
     */
    private static final String MAPS = "org.sample.maps", CHAT = "org.sample.chat", NOTES = "org.sample.notes",
            SETTINGS = "android.sample.settings";

    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();
    /** Runs the loader's background work when the test says so. */
    private final PausedExecutorService loader = new PausedExecutorService();
    /**
     * Set only by start, so appManager, which builds its activity by hand, leaves it null and must
     * not use pause or resume.
     */
    private ActivityController<AppManagerActivity> controller;
    private AppManagerActivity activity;
    /**
     * The expandable list that rows(), names(), row() and expand() read; it is assigned whenever
     * activity is.
     */
    private ExpandableListView list;

    /** Apps of 16, 15 and 8 MB with 4, 1 and no critical permissions, and a system app; chat and Settings run. */
    @Before
    public void installApps() {
        // Six permissions, of which criticalPermissionMatching expects four critical indexes, so
        // Maps leads both the permission sort and the privacy list.
        Device.installApp(MAPS, "Maps", false, Manifest.permission.INTERNET, Manifest.permission.SEND_SMS,
                "com.android.launcher.permission.INSTALL_SHORTCUT", Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS);
        // One critical permission, which puts chat second in permission order and makes it the
        // second suspicious app in privacy mode.
        Device.installApp(CHAT, "chat", false, Manifest.permission.READ_CONTACTS);
        // INTERNET alone is not critical, so Notes keeps a white background in privacy mode.
        Device.installApp(NOTES, "Notes", false, Manifest.permission.INTERNET);
        // The system flag keeps Settings out of the user filter and makes it the only row under
        // SHOW_SYSTEM.
        Device.installApp(SETTINGS, "Settings", true, Manifest.permission.WRITE_SECURE_SETTINGS);
        // Each run adds one process and one service, so chat and Settings are what the running
        // filter lists besides this app's own process.
        Device.run(CHAT);
        Device.run(SETTINGS);
        // AsyncTask work now waits in the paused executor, which lets appManager look at the
        // screen between the background load and its delivery.
        ShadowPausedAsyncTask.overrideExecutor(loader);
    }

    /** Main screen's tile: loader progress, user apps, sort and filter spinners, power usage, empty lists. */
    @Test
    public void appManager() throws Exception {
        // Built by hand instead of through start, so the half-loaded state can be checked before
        // everything settles.
        activity = Robolectric.buildActivity(AppManagerActivity.class, caller(null)).setup().get();
        list = activity.findViewById(R.id.listInstalledApps);
        loader.runAll();
        // Only one main-thread task runs here: the first progress update. The counter reads "1 /
        // N", N being every installed package, and the list stays hidden until the rest run.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("1 / " + pm.getInstalledPackages(0).size(), text(R.id.tvLoadedApps));
        assertEquals(View.GONE, list.getVisibility());
        settle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvLoadedApps).getVisibility());

        // User apps by name (upper case first), each with icon and size.
        assertEquals(List.of("Maps", "Notes", self(), "chat"), names());
        // Notes' apk is 8 MB, and the expected text uses the same MemoryUtils formatter the row
        // uses.
        assertNotNull(((ImageView) row("Notes").findViewById(R.id.ivAppLauncherIcon)).getDrawable());
        assertEquals(MemoryUtils.formatSizeToString(8 << 20), text(row("Notes").findViewById(R.id.tvPackageInfos)));
        // Maps has four critical permissions and chat has one, so they come first; Notes and this
        // app have none.
        select(R.id.spinnerSorter, AppManagerActivity.SORT_BY_PERMISSIONS);
        assertEquals(List.of("Maps", "chat"), names().subList(0, 2));
        // Largest apk first: Maps at 16 MB, chat at 15, Notes at 8.
        select(R.id.spinnerSorter, AppManagerActivity.SORT_BY_SIZE);
        assertEquals(List.of("Maps", "chat", "Notes"), names().subList(0, 3));
        select(R.id.spinnerFilter, AppManagerActivity.SHOW_SYSTEM);
        assertEquals(List.of("Settings"), names());

        // Power usage opens its screen when one resolves, and the sorter goes back.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), new ResolveInfo());
        // Power usage is not a list order: once an activity resolves for the summary intent,
        // picking it opens that screen and the sorter falls back to SORT_BY_NAME.
        select(R.id.spinnerSorter, AppManagerActivity.SORT_BY_POWER_USAGE);
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(AppManagerActivity.SORT_BY_NAME, ((Spinner) activity.findViewById(R.id.spinnerSorter)).getSelectedItemPosition());

        TextView empty = activity.findViewById(R.id.tvEmptyList);
        // No app is disabled in this test, so the frozen filter is empty and the empty-list text
        // appears.
        select(R.id.spinnerFilter, AppManagerActivity.SHOW_FROZEN);
        assertEquals(List.of(), names());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.empty_list), text(empty));
        // The whitelist is empty too, but this filter swaps in its own empty message.
        select(R.id.spinnerFilter, AppManagerActivity.SHOW_WHITELIST);
        assertEquals(app.getString(R.string.empty_list_whitelist), text(empty));
    }

    /** An expanded app: details, more infos, launch, whitelist toggle, uninstall, stop (running filter). */
    @Test
    public void appDetailsAndActions() throws Exception {
        // A MAIN/LAUNCHER activity is registered for Notes only, so btnStartApp can start Notes,
        // while chat later gets the cannot_launch_app toast.
        ComponentName main = new ComponentName(NOTES, NOTES + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
        start(null);
        View details = expand("Notes");
        // Read back from the package manager: installApp set the first install 30 days back and
        // the last update one day back, and the screen must print them as Date.toString does.
        PackageInfo pi = pm.getPackageInfo(NOTES, 0);
        assertEquals(app.getString(R.string.package_name) + ": " + NOTES, text(details.findViewById(R.id.tvPackageName)));
        assertEquals(app.getString(R.string.install_time) + ": " + new Date(pi.firstInstallTime),
                text(details.findViewById(R.id.tvFirstInstallTime)));
        assertEquals(app.getString(R.string.last_update) + ": " + new Date(pi.lastUpdateTime),
                text(details.findViewById(R.id.tvLastUpdateTime)));
        assertEquals(app.getString(R.string.version) + ": 1.0", text(details.findViewById(R.id.tvVersionName)));
        assertEquals(app.getString(R.string.package_size) + ": " + MemoryUtils.formatSizeToString(8 << 20),
                text(details.findViewById(R.id.tvPackageSize)));
        click(details.findViewById(R.id.btnServices));
        // Each service name is followed by a blank line; Notes has only the SyncService that
        // installApp gives every app.
        assertEquals(NOTES + ".SyncService\n\n", text(details.findViewById(R.id.tvServices)));
        click(details.findViewById(R.id.btnPermissions));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tvPermissions).getVisibility());
        // Only the requested INTERNET permission is listed, one per line.
        assertEquals(Manifest.permission.INTERNET + "\n", text(details.findViewById(R.id.tvPermissions)));
        // Notes is not running, so there is no stop button, and without the root setup of
        // rootedDeviceShowsDisabledApps the disable option stays hidden.
        assertEquals(View.GONE, details.findViewById(R.id.btnStopApp).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tvDisableThisApp).getVisibility());

        click(details.findViewById(R.id.btnMoreInfos));
        // The details link opens system app-details settings for a package: URI.
        assertStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, NOTES);
        click(details.findViewById(R.id.btnStartApp));
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        TextView whitelist = details.findViewById(R.id.tvAddToWhitelist);
        // A tap adds Notes to the saved whitelist and flips the label; the second tap removes it
        // and flips it back.
        click(whitelist);
        assertEquals(List.of(NOTES), AppSettings.getWhiteList(activity));
        assertEquals(app.getString(R.string.remove_from_whitelist), text(whitelist));
        click(whitelist);
        assertEquals(List.of(), AppSettings.getWhiteList(activity));
        assertEquals(app.getString(R.string.add_to_whitelist), text(whitelist));

        // The system uninstall screen; the user confirms; 10 s later the app is recorded as deleted.
        click(details.findViewById(R.id.btnUninstall));
        assertStarted(Intent.ACTION_UNINSTALL_PACKAGE, NOTES);
        assertDeletedAfter10s(NOTES);
        // Back on the refreshed list, a filter change leaves the app out.
        controller.pause().resume();
        select(R.id.spinnerFilter, AppManagerActivity.SHOW_ALL);
        assertFalse(names().contains("Notes"));

        // chat has no launcher activity.
        click(expand("chat").findViewById(R.id.btnStartApp));
        assertEquals(app.getString(R.string.cannot_launch_app), ShadowToast.getTextOfLatestToast());
        // chat runs only after Device.run in the setup, so it shows under the running filter with
        // a stop button.
        select(R.id.spinnerFilter, AppManagerActivity.SHOW_RUNNING);
        click(expand("chat").findViewById(R.id.btnStopApp));
        assertEquals(app.getString(R.string.killed), ShadowToast.getTextOfLatestToast());
        // The stop is counted once per package, and the running processes read back no longer
        // include chat.
        assertEquals(Map.of(CHAT, 1), Tracking.getStoppedAppsList(activity));
        assertFalse(CleanUtils.getRunningProcesses(activity, 0).contains(CHAT));
    }

    /** Ticked apps stopped under the running filter; all ticked, one unticked, the rest deleted. */
    @Test
    public void checkedAppsAreStoppedAndDeleted() {
        start(null);
        select(R.id.spinnerFilter, AppManagerActivity.SHOW_RUNNING);
        // Visible under the running filter but disabled until at least one row is ticked.
        View stopAll = activity.findViewById(R.id.btnStopAll);
        assertEquals(View.VISIBLE, stopAll.getVisibility());
        assertFalse(stopAll.isEnabled());
        tick("chat");
        tick("Settings");
        assertTrue(stopAll.isEnabled());
        click(stopAll);
        assertEquals(app.getString(R.string.sent_stop_command), ShadowToast.getTextOfLatestToast());
        // Both ticked apps are counted once, and the list keeps only this app's own process.
        assertEquals(Map.of(CHAT, 1, SETTINGS, 1), Tracking.getStoppedAppsList(activity));
        assertEquals(List.of(self()), names());

        select(R.id.spinnerFilter, AppManagerActivity.SHOW_USER);
        // Check-all ticks every user row; this app is unticked again so it is not sent to
        // uninstall.
        click(activity.findViewById(R.id.chkboxCheckAll));
        for (String name : names()) {
            assertTrue(name, ((CheckBox) row(name).findViewById(R.id.chkbox)).isChecked());
        }
        tick(self());
        click(activity.findViewById(R.id.btnDeleteAll));
        Set<Uri> uninstalled = new HashSet<>();
        // Every started intent is drained; each must be an uninstall, and a set makes their order
        // irrelevant.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, started.getAction());
            uninstalled.add(started.getData());
        }
        assertEquals(Set.of(Uri.parse("package:" + MAPS), Uri.parse("package:" + NOTES), Uri.parse("package:" + CHAT)),
                uninstalled);
        // Only MAPS leaves the package manager, so even though three uninstall screens opened,
        // exactly one package is recorded as deleted.
        assertDeletedAfter10s(MAPS);
    }

    /** Privacy tile: count, risk order, highlight, critical permissions and dialog, marking not suspicious. */
    @Test
    public void privacyAdvisor() {
        start("privacy");
        assertEquals(app.getString(R.string.privacy_advisor), text(R.id.tvTitle));
        // Two listed apps, Maps and chat, have critical permissions.
        assertEquals("2", text(R.id.tvPermissionCountValue));
        assertEquals(app.getString(R.string.permission_count), text(R.id.tvPermissionCount));
        // The four user apps, this app included; Settings is not listed in privacy mode.
        assertEquals(4, names().size());
        assertEquals(List.of("Maps", "chat"), names().subList(0, 2));
        assertEquals(app.getColor(R.color.critical_red_bg), background("Maps"));
        assertEquals(app.getColor(R.color.white), background("Notes"));

        View details = expand("Maps");
        // Critical permissions appear with readable labels, one per line, while the full list
        // below keeps the raw permission names.
        assertEquals("Send SMS\nInstall home screen shortcuts\nPrecise location\nRead contacts\n",
                text(details.findViewById(R.id.tvPermissionsCritical)));
        assertTrue(text(details.findViewById(R.id.tvPermissions)).startsWith(Manifest.permission.INTERNET + "\n"));
        click(details.findViewById(R.id.btnWarning));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Maps", text(dialog.findViewById(R.id.tvAppName)));
        assertTrue(text(dialog.findViewById(R.id.tvPermissions)).startsWith(
                "Send SMS\n- " + app.getResources().getStringArray(R.array.array_critical_permissions_explained)[8]));
        // A tap anywhere in the dialog dismisses it.
        dialog.findViewById(R.id.reLaAll).performClick();
        assertFalse(dialog.isShowing());

        tick("chat");
        // chat is saved as not suspicious, the count drops to one with the singular label, and its
        // row turns light green while Maps stays red.
        click(activity.findViewById(R.id.btnNotSuspiciousApp));
        assertEquals(List.of(CHAT), AppSettings.getNotSuspiciousList(activity));
        assertEquals("1", text(R.id.tvPermissionCountValue));
        assertEquals(app.getString(R.string.permission_count_singular), text(R.id.tvPermissionCount));
        assertEquals(app.getColor(R.color.light_green), background("chat"));
        assertEquals(app.getColor(R.color.critical_red_bg), background("Maps"));
    }

    /** From auto clean-up or a scheduler: ticked apps go on the whitelist, each once. */
    @Test
    public void whitelistMode() {
        start("whitelist");
        assertEquals(app.getString(R.string.whitelist), text(R.id.tvTitle));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvWhiteListExplanation).getVisibility());
        // Sorting and filtering are hidden, not removed, in whitelist mode.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.spinnerSorter).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.spinnerFilter).getVisibility());
        tick("Maps");
        tick("Notes");
        // In this mode the delete button adds the ticked apps to the whitelist instead.
        View add = activity.findViewById(R.id.btnDeleteAll);
        click(add);
        assertEquals(List.of(MAPS, NOTES), AppSettings.getWhiteList(activity));
        // After adding, the button is disabled again, and no uninstall screen is started.
        assertFalse(add.isEnabled());
        assertEquals(View.VISIBLE, row("Maps").findViewById(R.id.ivOnWhitelist).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Maps is ticked again with chat, but the whitelist gains only CHAT, so an app already on
        // it is not added twice.
        tick("Maps");
        tick("chat");
        click(add);
        assertEquals(List.of(MAPS, NOTES, CHAT), AppSettings.getWhiteList(activity));
    }

    /** With root (the root box on a test-keys build) each app's disabled state is read by its package. */
    @Test
    public void rootedDeviceShowsDisabledApps() {
        // Root needs both the test-keys build tag and the rooted flag in shared preferences.
        ShadowBuild.setTags("test-keys");
        GeneralUtils.setSharedPrefsRooted(app, true);
        pm.setApplicationEnabledSetting(NOTES, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        start(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvDisableAll).getVisibility());
        // A disabled app's name is drawn white and an enabled one black.
        assertEquals(Color.WHITE, ((TextView) row("Notes").findViewById(R.id.tvAppName)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) row("Maps").findViewById(R.id.tvAppName)).getCurrentTextColor());
        TextView disable = expand("Notes").findViewById(R.id.tvDisableThisApp);
        assertEquals(View.VISIBLE, disable.getVisibility());
        // For a disabled app the option offers to enable it.
        assertEquals(app.getString(R.string.enable_this_app), text(disable));
        select(R.id.spinnerFilter, AppManagerActivity.SHOW_FROZEN);
        assertEquals(List.of("Notes"), names());
    }

    /** ListUtils: names case-sensitively, then largest, newest install, latest update, most critical first. */
    @Test
    public void sortRules() {
        // Sizes 9, 5 and 1; install values 200, 100 and 300; row() makes the updates 800, 900 and
        // 700.
        AppManagerRow beta = row("beta", 9, 200, false, false, false), upper = row("Alpha", 5, 100, false, false, false),
                lower = row("alpha", 1, 300, false, false, false);
        upper.setAlRequestedPermissionsCritical(new ArrayList<>(List.of(0)));
        lower.setAlRequestedPermissionsCritical(new ArrayList<>(List.of(0, 1, 2)));
        List<AppManagerRow> rows = List.of(beta, upper, lower);
        // By name, "Alpha" sorts before "alpha", which sorts before "beta", so the comparison is
        // case-sensitive.
        assertEquals(List.of(upper, lower, beta), ListUtils.sortBy(rows, AppManagerActivity.SORT_BY_NAME, app));
        assertEquals(List.of(beta, upper, lower), ListUtils.sortBy(rows, AppManagerActivity.SORT_BY_SIZE, app));
        // Newest install first: 300, 200, 100.
        assertEquals(List.of(lower, beta, upper), ListUtils.sortBy(rows, AppManagerActivity.SORT_BY_INSTALL_TIME, app));
        // Latest update first: 900 (upper), 800 (beta), 700 (lower).
        assertEquals(List.of(upper, beta, lower), ListUtils.sortBy(rows, AppManagerActivity.SORT_BY_LAST_UPDATE, app));
        // By critical count, highest first: three, one, none.
        assertEquals(List.of(lower, upper, beta), ListUtils.sortBy(rows, AppManagerActivity.SORT_BY_PERMISSIONS, app));
    }

    /** ListUtils: user, system, running, whitelisted, on SD, on the device, disabled. */
    @Test
    public void filterRules() {
        // Whitelist membership and the disabled state come from saved settings and the package
        // manager, while the SD and system flags come from the rows themselves.
        AppSettings.saveWhiteList(new ArrayList<>(List.of(MAPS)), app);
        pm.setApplicationEnabledSetting(SETTINGS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        AppManagerRow maps = row(MAPS, 1, 1, true, false, false), chat = row(CHAT, 1, 1, false, false, false),
                settings = row(SETTINGS, 1, 1, false, true, false);
        List<AppManagerRow> rows = List.of(maps, chat, settings);
        assertEquals(rows, ListUtils.filterApps(app, rows, AppManagerActivity.SHOW_ALL));
        assertEquals(List.of(maps, chat), ListUtils.filterApps(app, rows, AppManagerActivity.SHOW_USER));
        assertEquals(List.of(settings), ListUtils.filterApps(app, rows, AppManagerActivity.SHOW_SYSTEM));
        // Running comes from the processes that Device.run created in the setup, not from the
        // rows.
        assertEquals(List.of(chat, settings), ListUtils.filterApps(app, rows, AppManagerActivity.SHOW_RUNNING));
        assertEquals(List.of(maps), ListUtils.filterApps(app, rows, AppManagerActivity.SHOW_WHITELIST));
        // Only maps was built with the SD flag; the internal filter returns the other two.
        assertEquals(List.of(maps), ListUtils.filterApps(app, rows, AppManagerActivity.SHOW_EXTERNAL));
        assertEquals(List.of(chat, settings), ListUtils.filterApps(app, rows, AppManagerActivity.SHOW_INTERNAL));
        assertEquals(List.of(settings), ListUtils.filterApps(app, rows, AppManagerActivity.SHOW_FROZEN));
    }

    /** Critical permissions match by name part in request order; system apps and this app's own packages are skipped. */
    @Test
    public void criticalPermissionMatching() {
        // The package name shares this app's prefix, and the test expects it to be skipped like
        // this app's own.
        Device.installApp("phone.cleaner.clean.master.cleaner.pro", "Pro", false, Manifest.permission.READ_CONTACTS);
        AppManagerRow maps = row(MAPS, 1, 1, false, false, false);
        // A null view is allowed; the critical list is still filled.
        maps.checkPermissions(null, app);
        // Four indexes for Maps' six requested permissions, following the order they were
        // requested in.
        assertEquals(List.of(8, 10, 1, 2), maps.getAlRequestedPermissionsCritical());
        RelativeLayout untouched = new RelativeLayout(app);
        for (AppManagerRow row : List.of(row(NOTES, 1, 1, false, false, false), row(SETTINGS, 1, 1, false, true, false),
                row("phone.cleaner.clean.master.cleaner.pro", 1, 1, false, false, false))) {
            // None of these rows gets a critical entry, and the layout passed in stays without a
            // background.
            row.checkPermissions(untouched, app);
            assertEquals(row.getPackageName(), List.of(), row.getAlRequestedPermissionsCritical());
        }
        assertNull(untouched.getBackground());
    }

    /** A row named after its package; the later its install, the earlier its update. */
    private AppManagerRow row(String pkg, long size, long installed, boolean sd, boolean system, boolean notSuspicious) {
        // The constructor gets 1000 - installed as the update time and installed as the install
        // time, so the two orders run opposite; the booleans go in as sd, system and
        // notSuspicious.
        return new AppManagerRow(app, null, 0, null, pkg, pkg, 1000 - installed, installed, "1.0", null, null, size, 0,
                false, sd, system, notSuspicious, false);
    }

    /** The intent as the main screen (none or "privacy") or auto clean-up and schedulers ("whitelist") build it. */
    private Intent caller(String extra) {
        // Every caller sets the colour extra; the mode is an extra named "privacy" or "whitelist"
        // with the value true.
        Intent intent = new Intent(app, AppManagerActivity.class).putExtra("phone.cleaner.clean.master.cleaner.color", 0xff0288d1);
        return extra == null ? intent : intent.putExtra(extra, true);
    }

    private void start(String extra) {
        // setup() takes the activity through create, start and resume; the load itself still waits
        // in the paused executor.
        controller = Robolectric.buildActivity(AppManagerActivity.class, caller(extra)).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.listInstalledApps);
        // The background load runs first, then settling delivers its results to the list.
        loader.runAll();
        settle();
    }

    /** Half a second of the main thread: loader results, spinner selections, list layout. */
    private static void settle() {
        // Ten steps of 50 ms make half a second; idleFor moves the main looper's clock forward and
        // runs each task that falls due.
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void click(View view) {
        view.performClick();
        settle();
    }

    /**
     * Selection callbacks are posted to the main looper, so the settle after setSelection is what
     * applies the new sort or filter.
     */
    private void select(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        settle();
    }

    private void tick(String name) {
        click(row(name).findViewById(R.id.chkbox));
    }

    /** Taps the app's row and returns the details shown below it. */
    private View expand(String name) {
        View row = row(name);
        // Clicks through the list the way a tap does, using the row's adapter position.
        list.performItemClick(row, list.getPositionForView(row), 0);
        settle();
        // The row is found again by name after settling instead of reusing the earlier view, and
        // the child just after it is taken as its details.
        return list.getChildAt(list.indexOfChild(row(name)) + 1);
    }

    private void assertStarted(String action, String pkg) {
        // The next started intent must carry the action and a package: URI for the app.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(Uri.parse("package:" + pkg), started.getData());
    }

    /** The user confirms the uninstall; the check 10 s later records the package. */
    private void assertDeletedAfter10s(String pkg) {
        // Removing the package stands for the user confirming; idling ten seconds then lets the
        // delayed check find it gone.
        shadowOf(pm).removePackage(pkg);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The entry's 30 days comes from installApp setting the first install 30 days before now.
        List<String> deleted = Tracking.getDeletedAppsList(activity);
        assertEquals(1, deleted.size());
        // The sample apps were installed 30 days ago.
        assertEquals("?key=" + pkg + "&days=30;", deleted.get(0));
    }

    /** The app rows on screen, top to bottom (expanded details left out). */
    private List<View> rows() {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Detail views have no tvAppName and are skipped, so indexes here count rows only.
            if (list.getChildAt(i).findViewById(R.id.tvAppName) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (View row : rows()) {
            names.add(text(row.findViewById(R.id.tvAppName)));
        }
        return names;
    }

    private View row(String name) {
        // An unknown name makes indexOf return -1, and get then throws, which fails the test.
        return rows().get(names().indexOf(name));
    }

    private int background(String name) {
        // Assumes the row's background is a ColorDrawable, as privacy mode sets it.
        return ((ColorDrawable) row(name).getBackground()).getColor();
    }

    private String self() {
        // The label is read from the package manager, so expectations about this app never
        // hardcode its name.
        return pm.getApplicationLabel(app.getApplicationInfo()).toString();
    }

    private String text(int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
