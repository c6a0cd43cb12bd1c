/*
 * Scans the device's writable storages for junk files on a background task, shows them in an
 * expandable list, and lets the user delete checked entries or add them to a whitelist. onCreate
 * loads the user-installed packages, starts a thread that caches their icons, builds one checkbox
 * per storage, and then starts AsyncFileLoader. The loader fills listFiles off the main thread and
 * reports progress. When it finishes, updateFiles builds the adapter and updateViews reveals the
 * result controls. Each filter change rebuilds the adapter through updateFiles, with expanded
 * groups and scroll offset carried across in static fields. Bytes removed during the session are
 * added to the stored statistics when the screen is destroyed.
 */
package phone.cleaner.clean.master.cleaner.actions.junkfinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.dialog.DialogAlert;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Statistics;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;
import phone.cleaner.clean.master.cleaner.utils.ImageCacheUtils;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;
import phone.cleaner.clean.master.cleaner.utils.StorageUtils;
import phone.cleaner.clean.master.cleaner.utils.StorageUtils.StorageInfo;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

/**
 * The static fields hmAppIcons, sExpandedGroups and scrollY belong to the class, not the instance,
 * so their values outlive a destroyed and recreated activity.
 */
public class JunkFinderActivity extends Activity {

    // google ads
    InterstitialAd mInterstitialAd;

    /**
     * Set by createWhichStoragesCheckboxes when fewer than two unique writable storages exist; in
     * that case no checkboxes are built and loadStoragePaths falls back to the first filtered
     * storage.
     */
    private boolean justOneStorage = false;
    private ExpandableListView lvBigFiles;
    private Button btnFindBigFiles;
    private ProgressBar progressBar;
    private Spinner spinBigNumber;
    private ImageButton btnDeleteCheckedFiles;
    private CheckBox cbShowMusic;
    private CheckBox cbShowPics;
    private CheckBox cbShowVids;
    private CheckBox cbShowWhitelist;
    private TextView tvDeletedMB;
    private ImageButton btnJunkFinderHelp;
    private TextView btnShowCheckboxes;
    private LinearLayout lilaBoxes;
    private ImageButton btnAddtoJunkWhitelist;

    /**
     * Saves map of pics <app,icon>
     * */
    public static HashMap<String, Drawable> hmAppIcons = new HashMap<String, Drawable>();

    /**
     * Writable storages with duplicate paths dropped, kept in the order
     * StorageUtils.getStorageList returns them.
     */
    private ArrayList<StorageUtils.StorageInfo> listFilteredStorages;

    // async task to search through folders
    public AsyncFileLoader fileLoader;

    /**
     * Replaced by a new instance on every updateFiles call, so listeners must read this field at
     * click time rather than keep a reference.
     */
    private JunkListAdapter fileListAdapter;
    /**
     * Created during construction of the activity, which happens on the main thread, so runnables
     * posted here run on the UI thread.
     */
    private Handler han = new Handler();
    /**
     * Assigned in doInBackground on the worker thread; updateFiles first reads it from
     * onPostExecute, after the scan has returned.
     */
    private ArrayList<JunkItem> listFiles;
    /**
     * Becomes true in updateViews. Until then the spinner's selection callback, which fires once
     * the spinner is first laid out, does not rebuild the list.
     */
    private boolean hasSearchedForFiles = false;
    /**
     * Running total of bytes removed by deleteFiles during this activity's life; onDestroy
     * converts it to whole megabytes for the statistics.
     */
    private long deletedFilesInBytes = 0;
    private int deletedFiles = 0;
    /**
     * Filtered down to user apps in onCreate; both the icon thread and the scan iterate this list.
     */
    private List<PackageInfo> installedPackages;
    /**
     * Stays null when justOneStorage is true. Each box's tag holds the storage path that
     * loadStoragePaths reads back.
     */
    private ArrayList<CheckBox> alStorageCheckboxes;
    /**
     * Rewritten for each storage in the checkbox loop, so afterwards it holds the last filtered
     * storage.
     */
    StorageInfo currentStorage;

    /************ STATE VARIABLES *****************/
    // remembers expanded groups, used when notifying adapter to keep expanded groups as they are
    protected static String sExpandedGroups = "0";
    /**
     * Vertical pixel offset from getScrollY, saved by rememberState and reapplied after the list
     * is rebuilt.
     */
    protected static int scrollY = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.junk_finder);

        // initialize views
        lvBigFiles = (ExpandableListView) findViewById(R.id.listJunkFiles);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        btnFindBigFiles = (Button) findViewById(R.id.btnFindJunkFiles);
        spinBigNumber = (Spinner) findViewById(R.id.spinBigNumber);
        btnDeleteCheckedFiles = (ImageButton) findViewById(R.id.btnDeleteCheckedFiles);
        cbShowMusic = (CheckBox) findViewById(R.id.cbShowMusic);
        cbShowPics = (CheckBox) findViewById(R.id.cbShowPictures);
        cbShowVids = (CheckBox) findViewById(R.id.cbShowVideo);
        cbShowWhitelist = (CheckBox) findViewById(R.id.cbShowWhitelist);
        tvDeletedMB = (TextView) findViewById(R.id.tvDeletedMB);
        btnJunkFinderHelp = (ImageButton) findViewById(R.id.btnJunkFinderHelp);
        btnShowCheckboxes = (TextView) findViewById(R.id.btnShowCheckboxes);
        lilaBoxes = (LinearLayout) findViewById(R.id.liLaBoxes);
        btnAddtoJunkWhitelist = (ImageButton) findViewById(R.id.btnAddtoJunkWhitelist);


        // create dropdown spinner with numbers
        ArrayAdapter<CharSequence> adapterForSpinner = ArrayAdapter.createFromResource(JunkFinderActivity.this,
                R.array.spinner_big_numbers,
                android.R.layout.simple_spinner_dropdown_item);
        // The closed spinner uses the platform dropdown item, while the open dropdown uses the
        // app's white layout.
        adapterForSpinner.setDropDownViewResource(R.layout.spinner_dropdown_item_white);
        spinBigNumber.setAdapter(adapterForSpinner);

        // setup adapter
        fileListAdapter = new JunkListAdapter(getInstance(), lvBigFiles, hmAppIcons,
                (TextView) findViewById(R.id.tvCheckedMB));


        // get list of installed apps
        installedPackages = getPackageManager().getInstalledPackages(0);
        // keep user apps only
        installedPackages = JunkFinderUtils.userAppsOnly(installedPackages);

        // create icons before to optimize speed
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Caches app icons by package name in the static map the adapter receives. This
                // runs on its own thread so onCreate does not wait for it; the scan reads the map
                // at the same time, so both hold its lock.
                for (PackageInfo installedPackage : installedPackages) {
                    Drawable icon = ImageCacheUtils.getSafeAppIcon(installedPackage, getBaseContext(),
                            getPackageManager());
                    synchronized (hmAppIcons) {
                        hmAppIcons.put(installedPackage.packageName, icon);
                    }
                }
            }
        }).start();

        // create onclick listeners and behaviour
        createClickListener();

        // add checkboxes for which storages to look for junk
        createWhichStoragesCheckboxes();

        // view setup
        ViewUtils.setUpTitle(this, findViewById(R.id.reLaTitle), this);
        // The search controls are hidden because a scan starts right away; btnFindBigFiles hides
        // them the same way before it starts a new scan.
        findViewById(R.id.infoView).setVisibility(View.GONE);
        findViewById(R.id.lilaSelectStorages).setVisibility(View.GONE);
        spinBigNumber.setVisibility(View.GONE);
        btnFindBigFiles.setVisibility(View.GONE);

        // search for files
        searchFiles();

        // have init ads here and start right away
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        // The interstitial is created and loaded here; the listener below loads a fresh ad after
        // each one is closed, so another is ready.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.big_ads_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // request ads ready
        requestNewInterstitial();

    }

    /**
     * Request a new interstitial to be loaded.
     */
    private void requestNewInterstitial() {
        // A default request with no targeting options.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * create checkboxes for all writable unique storages, pre checked, so the user can choose where
     * to look for the files
     */
    private void createWhichStoragesCheckboxes() {
        LinearLayout lilaSelectStorages = (LinearLayout) findViewById(R.id.lilaSelectStorages);
        List<StorageInfo> listStorages = StorageUtils.getStorageList();
        listFilteredStorages = new ArrayList<>();
        for (StorageInfo storageInfo : listStorages) {
            // unwritables can be system stuff
            if (!storageInfo.readonly) {
                // filter duplicates
                boolean uniquePath = true;
                for (StorageInfo filteredInfo : listFilteredStorages) {
                    if (storageInfo.path.equals(filteredInfo.path)) {
                        uniquePath = false;
                        break;
                    }
                }
                if (uniquePath) {
                    listFilteredStorages.add(storageInfo);
                }
            }
        }

        // if just one unique storage
        if (listFilteredStorages.size() < 2) {
            justOneStorage = true;
            return;
        } else {
            justOneStorage = false;
        }

        // onCreate hides this container again right after this method returns, so it appears only
        // where other code makes it visible.
        lilaSelectStorages.setVisibility(View.VISIBLE);

        alStorageCheckboxes = new ArrayList<>();

        // A single params object, full width and wrap-content height, is shared by every storage
        // checkbox.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // create checkboxes with correct name and path
        for (StorageInfo sInfo : listFilteredStorages) {
            currentStorage = sInfo;

            CheckBox checkBox = new CheckBox(getInstance());

            checkBox.setText(currentStorage.getDisplayName());
            checkBox.setTag(currentStorage.path);
            // Removes the default check button and draws style_checkbox as the left compound
            // drawable instead, so the box takes the app's style.
            checkBox.setButtonDrawable(null);
            checkBox.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.style_checkbox), null, null, null);
            checkBox.setLayoutParams(param);
            checkBox.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            // Pre-checked, so by default the scan covers every listed storage.
            checkBox.setChecked(true);

            lilaSelectStorages.addView(checkBox);
            alStorageCheckboxes.add(checkBox);
        }
    }

    @Override
    protected void onDestroy() {
        if (deletedFilesInBytes > 0) {
            // save deleted MBs
            Statistics statistics = new Statistics(this);
            // Two 10-bit shifts divide by 1,048,576 and drop the remainder. For example, 5,767,168
            // bytes (5.5 MB) adds 5, and under 1 MB adds 0.
            statistics.setDeletedFilesMB(statistics.getDeletedFilesMB() + ((deletedFilesInBytes >> 10) >> 10));
            statistics.saveStatistics(true);
        }
        // a scan still running does not come back to this closed screen
        if (fileLoader != null) {
            fileLoader.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Saves expansion and scroll before the activity leaves the foreground; onResume reads
        // them back through resetState.
        rememberState();
        super.onPause();
    }

    @Override
    protected void onResume() {
        ViewUtils.setUpStatusBarColor(this, getResources().getColor(R.color.green_primary));

        // Re-expands the groups recorded in sExpandedGroups on the current adapter, which onCreate
        // has already created.
        resetState();
        super.onResume();
    }

    /**
     * Called once from onCreate. It wires every control to the methods that rebuild, delete from
     * or whitelist the list.
     */
    private void createClickListener() {
        btnFindBigFiles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.infoView).setVisibility(View.GONE);
                findViewById(R.id.lilaSelectStorages).setVisibility(View.GONE);
                spinBigNumber.setVisibility(View.GONE);
                btnFindBigFiles.setVisibility(View.GONE);
                searchFiles();
            }
        });

        spinBigNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips the selection callback that fires before any scan has produced listFiles.
                if (hasSearchedForFiles) {
                    updateFiles();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnDeleteCheckedFiles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // warn the user before deleting pictures, music or videos
                if (checkForCriticalFiles().size() > 0) {
                    AlertDialog.Builder deleteDialog = DialogAlert.getAlertDialogBuilder(getContext(),
                            getContext().getString(R.string.caution),
                            getContext().getString(R.string.delete_critical_files));
                    deleteDialog.setPositiveButton(getContext().getString(R.string.proceed),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // view is declared final so this dialog callback can pass it
                                    // to deleteFiles.
                                    deleteFiles(view);
                                }
                            });
                    deleteDialog.setNegativeButton(getContext().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            });
                    deleteDialog.show();
                } else {
                    deleteFiles(view);
                }
            }
        });

        // One listener is shared by the four filter checkboxes; any toggle rebuilds the adapter
        // with the new flag values.
        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                updateFiles();
            }
        };
        cbShowMusic.setOnCheckedChangeListener(checkListener);
        cbShowPics.setOnCheckedChangeListener(checkListener);
        cbShowVids.setOnCheckedChangeListener(checkListener);
        cbShowWhitelist.setOnCheckedChangeListener(checkListener);

        btnJunkFinderHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.fadeInView(getContext(), v, true);
                JunkFinderUtils.showWarningDialog(getContext());
            }
        });

        // Chooses its direction at run time: it fades lilaBoxes out if the panel is visible and
        // fades it in otherwise.
        final Runnable animcb = new Runnable() {
            @Override
            public void run() {
                if (lilaBoxes.getVisibility() == View.VISIBLE) {
                    ViewUtils.fadeInOrOutAlphaOnlyVisible(getContext(), lilaBoxes, false);
                } else {
                    ViewUtils.fadeInOrOutAlphaOnlyVisible(getContext(), lilaBoxes, true);
                }
            }
        };

        btnShowCheckboxes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lilaBoxes.getVisibility() == View.VISIBLE) {
                    // Closing: after 1 ms animcb still sees VISIBLE and starts the fade-out while
                    // the panel slides away; the deleted and checked totals fade out too.
                    han.postDelayed(animcb, 1);
                    ViewUtils.slideNHide(getContext(), lilaBoxes);
                    ViewUtils.slide(getContext(), btnShowCheckboxes);

                    if (tvDeletedMB.getVisibility() == View.VISIBLE) {
                        ViewUtils.fadeInOrOutAlphaOnlyVisible(getContext(), tvDeletedMB, false);
                    }

                    if (findViewById(R.id.tvCheckedMB).getVisibility() == View.VISIBLE) {
                        ViewUtils.fadeInOrOutAlphaOnlyVisible(getContext(), findViewById(R.id.tvCheckedMB), false);
                    }
                } else {
                    // Opening: INVISIBLE keeps the panel out of sight while the button slides in.
                    // After 300 ms animcb sees a state other than VISIBLE and fades the panel in.
                    lilaBoxes.setVisibility(View.INVISIBLE);
                    ViewUtils.slideInFromBottom(getContext(), v);
                    han.postDelayed(animcb, 300);
                }
            }
        });

        btnAddtoJunkWhitelist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.fadeInView(getContext(), v, true);
                // Adds each checked item's location to the stored whitelist set, skipping null
                // locations; the set ignores repeats. The set is then saved and the list rebuilt
                // so the whitelist filter applies.
                HashSet<String> hsWhitelistLocations = AppSettings.getJunkWhitelist(getContext());
                ArrayList<JunkItem> checkedFiles = fileListAdapter.getListCheckedFiles();
                for (JunkItem junkItem : checkedFiles) {
                    String currentLocation = junkItem.getLocation();
                    if (currentLocation != null) {
                        hsWhitelistLocations.add(currentLocation);
                    }
                }
                AppSettings.saveJunkWhitelist(hsWhitelistLocations, getContext());

                updateFiles();
            }
        });

    }

    /**
     * Deletes the checked files and shows the deleted count and size
     */
    private void deleteFiles(View view) {
        // Deletes each checked item's file and marks it deleted, then shows the running deleted
        // count and size and rebuilds the list.
        ViewUtils.fadeInView(getBaseContext(), view, true);
        ArrayList<JunkItem> checkedFiles = fileListAdapter.getListCheckedFiles();
        for (JunkItem junkItem : checkedFiles) {
            if (junkItem.getLocation() != null) {
                File currentFile = new File(junkItem.getLocation());
                // The size is read before delete(), since length() of a removed file is 0. A file
                // that could not be removed is neither counted nor marked deleted.
                long length = currentFile.length();
                if (currentFile.delete()) {
                    deletedFilesInBytes += length;
                    deletedFiles += 1;
                    junkItem.setDeleted(true);
                }
            } else {
                // An item with no location has no file on disk; it is only marked deleted and adds
                // nothing to the count or byte total.
                junkItem.setDeleted(true);
            }
        }
        // The count and size are cumulative for this activity, since deletedFiles and
        // deletedFilesInBytes are never reset.
        tvDeletedMB.setText(JunkFinderActivity.this.getInstance().getResources().getString(R.string.deleted_files) + ": " +
                deletedFiles + " (" + MemoryUtils.formatSizeToString(deletedFilesInBytes) + ")");
        tvDeletedMB.setVisibility(View.VISIBLE);
        // The adapter is rebuilt from listFiles, whose items now carry their deleted flags;
        // invalidateViews then redraws the rows.
        updateFiles();
        lvBigFiles.invalidateViews();
        // Hidden because updateFiles has just cleared every tick, so no checked total applies.
        findViewById(R.id.tvCheckedMB).setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the paths of checked items whose names JunkFinderUtils classifies as picture, audio
     * or video. Items without a location are skipped; the caller only tests whether the list is
     * empty.
     */
    private ArrayList<String> checkForCriticalFiles() {
        ArrayList<String> listCriticalPaths = new ArrayList<>();
        ArrayList<JunkItem> checkedFiles = fileListAdapter.getListCheckedFiles();
        for (JunkItem junkItem : checkedFiles) {
            if (junkItem.getLocation() != null) {
                File currentFile = new File(junkItem.getLocation());
                if (JunkFinderUtils.isPictureFile(currentFile.getPath()) || JunkFinderUtils.isAudioFile(currentFile.getPath()) ||
                        JunkFinderUtils.isVideoFile(currentFile.getPath())) {
                    listCriticalPaths.add(currentFile.getPath());
                }
            }
        }
        return listCriticalPaths;
    }

    /**
     * Rebuilds the adapter from listFiles on every filter change. Group 0 comes from
     * filterFilesGroup and groups 1 and 2 from filterFiles. The last group uses the spinner's size
     * threshold and the four show checkboxes. Expanded groups and scroll are saved before the swap
     * and restored after it. Ticks are cleared, as the new adapter starts with no checked files.
     */
    private void updateFiles() {
        // remember expanded groups etc
        rememberState();
        for (JunkItem checked : fileListAdapter.getListCheckedFiles()) {
            checked.setChecked(false);
        }

        // setup adapter
        fileListAdapter = new JunkListAdapter(getInstance(),
                lvBigFiles, hmAppIcons, (TextView) findViewById(R.id.tvCheckedMB));

        // The fourth group applies the spinner's size threshold together with the music, picture,
        // video and whitelist flags.
        fileListAdapter.setUpJunkItems(
                JunkFinderUtils.filterFilesGroup(this, 0, listFiles),
                JunkFinderUtils.filterFiles(1, listFiles),
                JunkFinderUtils.filterFiles(2, listFiles),
                JunkFinderUtils.filterFiles(getInstance(), listFiles,
                        positionToBytes(spinBigNumber.getSelectedItemPosition()),
                        cbShowMusic.isChecked(), cbShowPics.isChecked(),
                        cbShowVids.isChecked(), cbShowWhitelist.isChecked())
        );
        // A second call with identical arguments builds a separate list, which is passed to
        // setBigFilesFiltered.
        fileListAdapter.setBigFilesFiltered(JunkFinderUtils.filterFiles(getInstance(), listFiles,
                positionToBytes(spinBigNumber.getSelectedItemPosition()),
                cbShowMusic.isChecked(), cbShowPics.isChecked(),
                cbShowVids.isChecked(), cbShowWhitelist.isChecked()));

        // attach adapter
        lvBigFiles.setAdapter(fileListAdapter);
        // Refreshes the checked-size label for the new adapter.
        fileListAdapter.updateCheckedMb();

        // bring back expanded groups etc
        resetState();
        // Scroll is restored after groups are re-expanded, since expanding changes the list height
        // the offset refers to.
        lvBigFiles.scrollTo(0, scrollY);
    }

    /**
     * Called only from onPostExecute. It swaps the progress views for the result controls and sets
     * hasSearchedForFiles.
     */
    private void updateViews() {
        lvBigFiles.setVisibility(View.VISIBLE);
        btnDeleteCheckedFiles.setVisibility(View.VISIBLE);
        btnAddtoJunkWhitelist.setVisibility(View.VISIBLE);
        btnShowCheckboxes.setVisibility(View.VISIBLE);
        spinBigNumber.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.tvProgressUpdate).setVisibility(View.GONE);
        // Uses the adapter's own scrollY field, not the static one that rememberState saves.
        lvBigFiles.scrollTo(0, fileListAdapter.scrollY);
        hasSearchedForFiles = true;
        // The warning dialog appears once; a shared-preferences flag stops it on later scans.
        if (!GeneralUtils.getSharedPrefsJunkFinderAlertShown(this)) {
            JunkFinderUtils.showWarningDialog(this);
            GeneralUtils.setSharedPrefsJunkFinderAlertShown(this, true);
        }
    }

    /**
     * Writes each expanded group index as a digit; for example, with groups 0 and 2 expanded the
     * string becomes "02".
     */
    private void rememberState() {
        sExpandedGroups = "";
        for (int i = 0; i < fileListAdapter.getGroupCount(); i++) {
            if (lvBigFiles.isGroupExpanded(i)) {
                sExpandedGroups += i;
            }
        }
        scrollY = lvBigFiles.getScrollY();
    }

    /**
     * Expands every group whose index appears in sExpandedGroups and leaves the others unchanged;
     * expandGroup with an animate flag exists only from API 14.
     */
    private void resetState() {
        for (int i = 0; i < fileListAdapter.getGroupCount(); i++) {
            if (sExpandedGroups.contains("" + i)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    lvBigFiles.expandGroup(i, true);
                } else {
                    lvBigFiles.expandGroup(i);
                }
            }
        }
    }

    /**
     * A new AsyncFileLoader is created on every call, because an AsyncTask instance may be
     * executed only once.
     */
    private void searchFiles() {
        // create new task
        fileLoader = new AsyncFileLoader();

        // start task
        fileLoader.execute();

    }

    /**
     * Inner class, so it reaches the activity's views and fields directly; it is cancelled in
     * onDestroy.
     */
    public class AsyncFileLoader extends AsyncTask<Void, JunkFinderProgressItem, Void> {

        private String sProgress;
        TextView tvProgressUpdate;

        public AsyncFileLoader() {
            // Runs on the UI thread, since searchFiles creates the task there.
            tvProgressUpdate = (TextView) JunkFinderActivity.this.findViewById(R.id.tvProgressUpdate);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            tvProgressUpdate.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread. It passes this task so the search can report through
            // doProgress, and it reads the storage paths when the scan starts.
            listFiles = JunkFinderUtils.findFiles(getInstance(), installedPackages, loadStoragePaths(), this);
            return null;
        }

        /**
         * publishProgress is protected in AsyncTask; this public method lets outside code report
         * progress, which is then delivered to onProgressUpdate on the UI thread.
         */
        public void doProgress(JunkFinderProgressItem junkFinderProgressItem) {
            publishProgress(junkFinderProgressItem);
        }

        @Override
        protected void onProgressUpdate(JunkFinderProgressItem... junkfinderItems) {
            super.onProgressUpdate(junkfinderItems);

            // While finding files it shows two lines, for example "120 <scanned>" and "7 <found>";
            // any other operation, such as CREATING_ROWS, shows the almost-done text.
            if (junkfinderItems[0].currentOperation == JunkFinderProgressItem.FINDING_FILES) {
                tvProgressUpdate.setText(junkfinderItems[0].filesScanned + " " + getString(R.string.files_scanned) + "\n" +
                        junkfinderItems[0].filesFound + " " + getString(R.string.files_found));
            } else {
                tvProgressUpdate.setText(getString(R.string.almost_done));
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask skips this after cancel. updateFiles must run before updateViews, because
            // updateViews reads the new adapter's scrollY.
            progressBar.setVisibility(View.GONE);
            updateFiles();
            updateViews();
        }
    }

    private void decideWhichPathsToTake() {
        List<StorageInfo> listStorages = StorageUtils.getStorageList();
        ArrayList<String> storagePaths = new ArrayList<>();
        for (StorageInfo storageInfo : listStorages) {
            // unwritables can be system stuff
            if (!storageInfo.readonly) {
                // filter duplicates
                boolean uniquePath = true;
                for (String existingPath : storagePaths) {
                    if (storageInfo.path.equals(existingPath)) {
                        uniquePath = false;
                        break;
                    }
                }
                if (uniquePath) {
                    storagePaths.add(storageInfo.path);
                }
            }
        }
    }

    /**
     * With several storages only checked boxes count, so unticking all of them yields an empty
     * list; with one storage its path is used, and with none the list is empty.
     */
    private ArrayList<String> loadStoragePaths() {
        ArrayList<String> listSearchPaths = new ArrayList<>();
        if (!justOneStorage) {
            for (CheckBox checkBox : alStorageCheckboxes) {
                if (checkBox.isChecked()) {
                    listSearchPaths.add(checkBox.getTag().toString());
                }
            }
        } else {
            if (listFilteredStorages.size() > 0) {
                listSearchPaths.add(listFilteredStorages.get(0).path);
            }
        }
        return listSearchPaths;
    }

    /**
     * Returns the activity itself for use inside anonymous listeners, where this refers to the
     * listener.
     */
    private Context getContext() {
        return this;
    }

    /**
     * Each value shifted left by 20 is multiplied by 1,048,576; position 2 gives 10,485,760 bytes.
     * Any other position, including -1 when nothing is selected, gives 100 MB.
     */
    private int positionToBytes(int position) {
        if (position == 0) {
            return 3 << 20;
        }
        else if (position == 1) {
            return 5 << 20;
        }
        else if (position == 2) {
            return 10 << 20;
        }
        else if (position == 3) {
            return 50 << 20;
        }
        return 100 << 20;
    }

    /**
     * Same purpose as getContext, typed as Activity for the adapter and the JunkFinderUtils calls.
     */
    Activity getInstance() {
        return this;
    }

}
