/*
 * Runs JunkFinderActivity over a fake external storage: setUp creates a "sdcard" folder in the
 * test's temp directory and writes files of chosen sizes, among them app cache files, an APK, an
 * archive and media. start() opens the activity, waits up to 5 s of looper time for the scan's
 * progress bar to hide, and the tests then read the scan's groups from the JunkListAdapter of its
 * ExpandableListView. Rows are found by their text in the laid-out view tree, so only rows on
 * screen count, and the tall screen in @Config keeps the groups on it. The tests cover grouping,
 * the big-file size and media filters, ticking and deleting, the whitelist, the long-press popup
 * and the help dialog.
 */
package phone.cleaner.clean.master.cleaner.actions.junkfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import phone.cleaner.clean.master.cleaner.Device;
import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Statistics;
import phone.cleaner.clean.master.cleaner.utils.Cryptic;

/** The junk finder from its start: a user app, a system app and files on the external storage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp-mdpi")
public class JunkFinderActivityTest {

    /**
     * Kept so a test can pause, stop and destroy the activity it started last.
     */
    private ActivityController<JunkFinderActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Robolectric's own external storage folder is named "external-cache": every path would hold "cache"
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("sdcard"));
        Device.setUp(1, 1);
        // Maps the mp4 extension so that opening the video gives the intent the type "video/mp4".
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        // Sizes in bytes; n << 20 is n MiB, e.g. 2 << 20 = 2,097,152 bytes, which the screen shows
        // as 2.00 MB.
        file("Android/data/org.sample.app1/cache/thumbs.db", 3000);
        file("Android/data/android.sample.system2/cache/log.bin", 1000);
        file(".cache/stale.tmp", 500);
        file("Download/old.apk", 2 << 20);
        file("Download/backup.zip", 8 << 20);
        file("Download/scan.jpg", 4 << 20);
        file("Music/song.mp3", 4 << 20);
        file("Pictures/photo.jpg", 6 << 20);
        file("Movies/clip.mp4", 12 << 20);
        file("Documents/notes.txt", 100);
    }

    @Test
    public void scanListsGroupsAndWarnsOnce() {
        JunkFinderActivity activity = start();
        // After the scan the progress text keeps its last value but is hidden, like the progress
        // bar.
        assertEquals("Almost done…", text(activity, R.id.tvProgressUpdate));
        assertEquals(View.GONE, activity.findViewById(R.id.tvProgressUpdate).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        ShadowAlertDialog warning = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Caution", warning.getTitle().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        assertEquals(4, adapter(activity).getGroupCount());
        // cache files by app; the system app is not one of the user apps the finder knows
        assertEquals(Map.of("App 1", List.of("thumbs.db"), "More", List.of("log.bin", "stale.tmp")), appJunk(activity));
        // No file here falls in the last group, so MORE_JUNK is empty.
        assertEquals(List.of(), names(items(activity, JunkListAdapter.MORE_JUNK)));
        assertEquals(List.of("old.apk"), names(items(activity, JunkListAdapter.OLD_APKS)));
        // With the media boxes unticked the 8 MiB backup.zip is the only big file; the jpg, mp3
        // and mp4 files need their boxes.
        assertEquals(List.of("backup.zip"), names(items(activity, JunkListAdapter.BIG_FILES)));
        View apks = row(activity, "Old APK files");
        assertEquals("1 files", text(apks, R.id.tvGroupInfos));
        assertEquals("2.00 MB", text(apks, R.id.tvGroupMbInfo));
        // App junk counts its three files across the App 1 and More subgroups.
        assertEquals("3 files", text(row(activity, "App junk"), R.id.tvGroupInfos));

        controller.pause().stop().destroy();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The caution is closed and the dialogs counted, so showing it again on the second start
        // would raise the count; it stays the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void boxesAndSpinnerChooseTheBigFiles() {
        JunkFinderActivity activity = start();
        expand(activity, "Big files");
        row(activity, "backup.zip").findViewById(R.id.chkboxFile).performClick();
        activity.findViewById(R.id.cbShowMusic).performClick();
        // the rebuilt list shows no tick, and Delete and the checked size go by what shows
        assertFalse(((CheckBox) row(activity, "backup.zip").findViewById(R.id.chkboxFile)).isChecked());
        assertEquals(List.of(), adapter(activity).getListCheckedFiles());
        assertEquals(View.GONE, activity.findViewById(R.id.tvCheckedMB).getVisibility());
        assertEquals(List.of("backup.zip", "song.mp3"), names(items(activity, JunkListAdapter.BIG_FILES)));
        activity.findViewById(R.id.cbShowPictures).performClick();
        activity.findViewById(R.id.cbShowVideo).performClick();
        assertEquals(List.of("backup.zip", "clip.mp4", "photo.jpg", "scan.jpg", "song.mp3"),
                names(items(activity, JunkListAdapter.BIG_FILES)));
        ((Spinner) activity.findViewById(R.id.spinBigNumber)).setSelection(2);
        // Position 2 is the 10 MB entry, as the next test's sizes show; only clip.mp4 at 12 MiB is
        // larger.
        Device.frames(activity, 1000);
        assertEquals(List.of("clip.mp4"), names(items(activity, JunkListAdapter.BIG_FILES)));
    }

    @Test
    public void bigFilesAreThoseOverTheChosenSize() throws Exception {
        // The spinner's entries in MB, in order; each size gets a file of exactly that many MiB
        // and one a byte larger.
        int[] sizes = {3, 5, 10, 50, 100};
        for (int mb : sizes) {
            file("Big/" + mb + ".bin", (long) mb << 20);
            file("Big/" + mb + "+.bin", ((long) mb << 20) + 1);
        }
        JunkFinderActivity activity = start();
        for (int position = 0; position < sizes.length; position++) {
            ((Spinner) activity.findViewById(R.id.spinBigNumber)).setSelection(position);
            Device.frames(activity, 1000);
            // A file counts only when strictly larger than the chosen size, so mb+.bin passes at
            // mb while mb.bin needs a smaller choice. At position 1 (5 MB): 5+.bin, 10.bin,
            // 10+.bin and the larger ones, plus backup.zip, whose 8 MiB passes only for 3 and 5.
            List<String> expected = new ArrayList<>(sizes[position] < 8 ? List.of("backup.zip") : List.of());
            for (int mb : sizes) {
                if (mb >= sizes[position]) {
                    expected.add(mb + "+.bin");
                }
                if (mb > sizes[position]) {
                    expected.add(mb + ".bin");
                }
            }
            expected.sort(null);
            assertEquals(expected, names(items(activity, JunkListAdapter.BIG_FILES)));
        }
    }

    @Test
    public void checkedFilesAreDeletedAfterTheCautionForMedia() throws Exception {
        JunkFinderActivity activity = start();
        TextView checked = activity.findViewById(R.id.tvCheckedMB);
        // Ticking a group ticks all its files, and the checked size shows once anything is ticked.
        row(activity, "Old APK files").findViewById(R.id.chkboxGroup).performClick();
        assertEquals(View.VISIBLE, checked.getVisibility());
        assertEquals("Checked files: 2.00 MB", checked.getText().toString());
        row(activity, "App junk").findViewById(R.id.chkboxGroup).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // None of these files are media, so Delete needs no caution: the latest dialog is still
        // the scan's warning.
        activity.findViewById(R.id.btnDeleteCheckedFiles).performClick();
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
        for (String path : List.of("Download/old.apk", "Android/data/org.sample.app1/cache/thumbs.db", ".cache/stale.tmp")) {
            assertFalse(path, new File(Environment.getExternalStorageDirectory(), path).exists());
        }
        // 4 files: old.apk plus the 3000, 1000 and 500 byte app files; 2,097,152 + 4,500 bytes
        // still round to 2.00 MB.
        assertEquals("Deleted files: 4 (2.00 MB)", text(activity, R.id.tvDeletedMB));
        assertEquals(Map.of(), appJunk(activity));
        assertEquals(List.of(), names(items(activity, JunkListAdapter.OLD_APKS)));

        activity.findViewById(R.id.cbShowPictures).performClick();
        // With pictures shown the big files are backup.zip (8 MiB), photo.jpg (6 MiB) and scan.jpg
        // (4 MiB), 18 MiB in all.
        row(activity, "Big files").findViewById(R.id.chkboxGroup).performClick();
        activity.findViewById(R.id.btnDeleteCheckedFiles).performClick();
        AlertDialog caution = ShadowAlertDialog.getLatestAlertDialog();
        // Media among the checked files brings the caution first, and nothing is deleted until its
        // positive button.
        assertEquals(activity.getString(R.string.delete_critical_files), shadowOf(caution).getMessage().toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/photo.jpg").exists());
        caution.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures/photo.jpg").exists());
        // Seven files in all: 2 + 18 = 20 MiB plus the 4,500 bytes, shown as 20.00 MB.
        assertEquals("Deleted files: 7 (20.00 MB)", text(activity, R.id.tvDeletedMB));
        // Destroying the activity writes the statistics file; its deleted-megabytes line holds the
        // whole number 20.
        controller.pause().stop().destroy();
        String stats = Cryptic.decrypt(new String(Files.readAllBytes(
                new File(AppSettings.getAppDataDirPath(activity), "stats.s").toPath())));
        assertEquals("20", stats.split("\n")[Statistics.DELETED_FILES_MB]);
    }

    @Test
    public void whitelistedFilesLeaveTheBigFiles() throws Exception {
        JunkFinderActivity activity = start();
        activity.findViewById(R.id.cbShowMusic).performClick();
        expand(activity, "Big files");
        row(activity, "song.mp3").findViewById(R.id.chkboxFile).performClick();
        // The whitelist file gets the absolute path, one per line, and the file leaves the big
        // files at once.
        activity.findViewById(R.id.btnAddtoJunkWhitelist).performClick();
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        assertEquals(List.of(song.getAbsolutePath()),
                Files.readAllLines(new File(AppSettings.getAppDataDirPath(activity), "junkwhitelist.txt").toPath()));
        assertEquals(List.of("backup.zip"), names(items(activity, JunkListAdapter.BIG_FILES)));
        // a second addition keeps the first
        row(activity, "backup.zip").findViewById(R.id.chkboxFile).performClick();
        activity.findViewById(R.id.btnAddtoJunkWhitelist).performClick();
        File zip = new File(Environment.getExternalStorageDirectory(), "Download/backup.zip");
        // Compared as a set, since the order of the two paths is not checked.
        assertEquals(Set.of(song.getAbsolutePath(), zip.getAbsolutePath()), new HashSet<>(
                Files.readAllLines(new File(AppSettings.getAppDataDirPath(activity), "junkwhitelist.txt").toPath())));
        assertEquals(List.of(), names(items(activity, JunkListAdapter.BIG_FILES)));
        // Showing whitelisted files brings both back.
        activity.findViewById(R.id.cbShowWhitelist).performClick();
        assertEquals(List.of("backup.zip", "song.mp3"), names(items(activity, JunkListAdapter.BIG_FILES)));
    }

    @Test
    public void longPressPopupActsOnTheFile() {
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/trip.2023.mp4");
        // A name with a second dot; the type still comes from the mp4 extension.
        new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4").renameTo(clip);
        JunkFinderActivity activity = start();
        activity.findViewById(R.id.cbShowPictures).performClick();
        activity.findViewById(R.id.cbShowVideo).performClick();
        expand(activity, "Big files");
        // photo.jpg's "same files" ticks photo.jpg and scan.jpg, the two .jpg files shown, and
        // nothing else.
        popup(activity, "photo.jpg").getBtnCheckSameFiles().performClick();
        assertEquals(List.of("photo.jpg", "scan.jpg"), names(adapter(activity).getListCheckedFiles()));
        // backup.zip's folder, Download, also holds scan.jpg, already ticked, so only backup.zip
        // is added.
        popup(activity, "backup.zip").getBtnCheckAllFilesFromThisFolder().performClick();
        assertEquals(List.of("backup.zip", "photo.jpg", "scan.jpg"), names(adapter(activity).getListCheckedFiles()));

        popup(activity, "trip.2023.mp4").getBtnOpenWith().performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertEquals(Uri.fromFile(clip), view.getData());
        // From here Robolectric starts only activities that resolve; none handles the video, so
        // the second attempt shows the cannot-open toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        popup(activity, "trip.2023.mp4").getBtnOpenWith().performClick();
        assertEquals(activity.getString(R.string.cannot_open_file), ShadowToast.getTextOfLatestToast());

        // Deleting from the popup removes the file and its row.
        popup(activity, "trip.2023.mp4").getBtnDelete().performClick();
        assertFalse(clip.exists());
        assertEquals(List.of("backup.zip", "photo.jpg", "scan.jpg"), names(items(activity, JunkListAdapter.BIG_FILES)));
    }

    @Test
    public void appJunkOpensByAppAndItsFilesTakeThePopup() {
        JunkFinderActivity activity = start();
        expand(activity, "App junk");
        // the app list inside takes the height of its rows: the groups below stay on the screen
        assertNotNull(row(activity, "Big files"));
        // Tapping the More and App 1 subgroup rows opens them, so their files are on screen.
        row(activity, "More").performClick();
        row(activity, "App 1").performClick();
        popup(activity, "thumbs.db").getBtnDelete().performClick();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/data/org.sample.app1/cache/thumbs.db").exists());
        // Its only file gone, App 1 is no longer listed.
        assertNull(row(activity, "App 1"));
        row(activity, "More").findViewById(R.id.chkboxFile).performClick();
        assertEquals(List.of("log.bin", "stale.tmp"), names(adapter(activity).getListCheckedFiles()));
        // 1,000 + 500 = 1,500 bytes, and 1500 / 1024 = 1.46 KB.
        assertEquals("Checked files: 1.46 KB", text(activity, R.id.tvCheckedMB));
    }

    @Test
    public void appJunkTakesTmpFilesAndShortNames() throws Exception {
        // a tmp file outside any cache folder, and a cache file with a name of two characters
        file("Download/render.tmp", 4 << 20);
        file("Android/data/org.sample.app1/cache/ab", 10);
        JunkFinderActivity activity = start();
        // A .tmp file outside any cache folder lands in the Temp subgroup of app junk.
        assertEquals(List.of("render.tmp"), appJunk(activity).get("Temp"));
        expand(activity, "App junk");
        row(activity, "App 1").performClick();
        popup(activity, "ab").getBtnCheckSameFiles().performClick();
        // Only the two-character file itself is ticked.
        assertEquals(List.of("ab"), names(adapter(activity).getListCheckedFiles()));
    }

    @Test
    public void aFileThatStaysIsNotCountedAsDeleted() throws Exception {
        JunkFinderActivity activity = start();
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/old.apk");
        // a folder with content in its place cannot be deleted, as a file on a write-protected storage
        apk.delete();
        file("Download/old.apk/part", 10);
        row(activity, "Old APK files").findViewById(R.id.chkboxGroup).performClick();
        activity.findViewById(R.id.btnDeleteCheckedFiles).performClick();
        // The folder survives the delete, stays in the old APK list and is not counted.
        assertTrue(apk.exists());
        assertEquals(List.of("old.apk"), names(items(activity, JunkListAdapter.OLD_APKS)));
        assertEquals("Deleted files: 0 (0.00 B)", text(activity, R.id.tvDeletedMB));
    }

    @Test
    public void filterReopensTheOpenGroupsOnly() throws Exception {
        // Twenty-four 4 MiB files make the big-file list longer than the screen.
        for (int i = 0; i < 24; i++) {
            file("Big/" + i + ".bin", 4 << 20);
        }
        JunkFinderActivity activity = start();
        expand(activity, "Old APK files");
        expand(activity, "Big files");
        activity.findViewById(R.id.cbShowMusic).performClick();
        // groups 2 and 3 open again, not a group 23 past the four, and the list does not run to its end
        ExpandableListView list = activity.findViewById(R.id.listJunkFiles);
        assertTrue(list.isGroupExpanded(2) && list.isGroupExpanded(3));
        assertFalse(list.isGroupExpanded(23));
        assertNotNull(row(activity, "Big files"));
    }

    @Test
    public void helpShowsTheCautionAndFilterSlidesTheBoxesOutAndIn() {
        JunkFinderActivity activity = start();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.dismiss();
        // With the scan warning dismissed, the help button opens a new dialog with the same
        // Caution title.
        activity.findViewById(R.id.btnJunkFinderHelp).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(warning, help);
        assertTrue(help.isShowing());
        assertEquals("Caution", shadowOf(help).getTitle().toString());

        View boxes = activity.findViewById(R.id.liLaBoxes);
        // The button slides the boxes in and out; the visibility is read after Device.frames has
        // run.
        activity.findViewById(R.id.btnShowCheckboxes).performClick();
        Device.frames(activity, 1000);
        assertEquals(View.VISIBLE, boxes.getVisibility());
        activity.findViewById(R.id.btnShowCheckboxes).performClick();
        Device.frames(activity, 1000);
        assertEquals(View.GONE, boxes.getVisibility());
    }

    private JunkFinderActivity start() {
        controller = Robolectric.buildActivity(JunkFinderActivity.class).setup();
        JunkFinderActivity activity = controller.get();
        // Idles the looper 10 ms at a time, at most 500 times (5 s), until the scan hides the
        // progress bar.
        for (int i = 0; i < 500 && activity.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        Device.frames(activity, 1000);
        return activity;
    }

    /** Taps the list's group header with the text. */
    private static void expand(Activity activity, String group) {
        ExpandableListView list = activity.findViewById(R.id.listJunkFiles);
        View header = row(activity, group);
        // Clicks the header at its flat position in the list, as a tap would, which opens or
        // closes the group.
        list.performItemClick(header, list.getPositionForView(header), 0);
        Device.frames(activity, 1000);
    }

    /** Long-presses the file's row; the popup it opens. */
    private static DialogFileFinderPopUp popup(Activity activity, String name) {
        row(activity, name).performLongClick();
        // The long press opens the popup as the latest dialog.
        return (DialogFileFinderPopUp) ShadowDialog.getLatestDialog();
    }

    private static File file(String path, long size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // setLength gives the file its size without writing content; the parent folders are made
        // first.
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(size);
        }
        return file;
    }

    private static JunkListAdapter adapter(Activity activity) {
        return (JunkListAdapter) ((ExpandableListView) activity.findViewById(R.id.listJunkFiles)).getExpandableListAdapter();
    }

    private static List<JunkItem> items(Activity activity, int group) {
        return ((JunkGroup) adapter(activity).getGroup(group)).getAlJunkItems();
    }

    /** Names of the files (checked lists hold their groups too), sorted: the scan keeps the file system's order. */
    private static List<String> names(List<JunkItem> items) {
        List<String> names = new ArrayList<>();
        for (JunkItem item : items) {
            // Group entries are skipped, so checked lists give file names only.
            if (!(item instanceof JunkGroup)) {
                names.add(item.getName());
            }
        }
        names.sort(null);
        return names;
    }

    /** The app junk group's subgroups by name, each with its file names. */
    private static Map<String, List<String>> appJunk(Activity activity) {
        // A HashMap compared with Map.of, so the order of the subgroups does not matter.
        Map<String, List<String>> groups = new HashMap<>();
        for (JunkGroup group : ((JunkGroup) adapter(activity).getGroup(JunkListAdapter.APP_JUNK)).getAlJunkGroup()) {
            groups.put(group.getName(), names(group.getAlJunkItems()));
        }
        return groups;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The list row showing the text, or null when no row on screen shows it. */
    private static View row(Activity activity, String text) {
        Device.frames(activity, 1000);
        return row(activity.getWindow().getDecorView(), text);
    }

    private static View row(View view, String text) {
        // Depth-first search: the first TextView with the text wins, and its row is the ancestor
        // whose parent is the AdapterView.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!(view.getParent() instanceof AdapterView)) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
