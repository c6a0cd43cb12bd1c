/*
 * Screen for choosing apps to end at auto start and for the end-everything switch. Each onResume
 * reloads the settings and the stored list, then builds a new adapter over a fresh package scan.
 * onPause writes the adapter's edited list back and saves the switch only when it differs from the
 * loaded setting. prepareViews relies on poSettings being loaded first.
 */
package phone.cleaner.clean.master.cleaner.actions.autostartmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.communication.IFragmentListener;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

/**
 * Activity to manage auto start settings
 */
public class AutoStartManagerActivity extends Activity {
    private IFragmentListener.AppListenerDispatcher items;
    private AutoStartListViewAdapter lvAdapter;
    private ListView lvAutoStart;
    /**
     * Handed to the adapter, whose checkboxes edit this same list object.
     */
    private ArrayList<String> alEndOnAutoStartList;
    private CheckBox cbShowAllApps, cbEndEverything;
    private AppSettings poSettings;
    private Context context;
    private ArrayList userAutoStartedApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide the window title.
        setContentView(R.layout.autostart_manager);
        context = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded before prepareViews, which reads the end-everything setting from it.
        poSettings = new AppSettings();
        poSettings.loadSettings(context);
        alEndOnAutoStartList = AppSettings.getEndOnAutoStartList(this);
        prepareViews();
        ViewUtils.setUpTitle(this, findViewById(R.id.reLaTitle), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // save end on autostart list
        saveEndOnAutoStartList();
        // if end on auto start has changed -> save
        if (poSettings.isEndEverythingOnAutoStart() != cbEndEverything.isChecked()) {
            poSettings.setEndEverythingOnAutoStart(cbEndEverything.isChecked());
            poSettings.saveSettings(context);
        }
    }

    /**
     * Save end on auto start list
     */
    private void saveEndOnAutoStartList() {
        // The adapter returns the list it edited, so this holds the user's latest ticks.
        alEndOnAutoStartList = lvAdapter.getEndOnAutoStartList();
        AppSettings.saveEndOnAutoStartList(alEndOnAutoStartList, this);
    }

    /**
     * Prepares views
     */
    private void prepareViews() {
        lvAutoStart = findViewById(R.id.lvAutoStart);
        cbShowAllApps = findViewById(R.id.cbShowAllApps);
        cbEndEverything = findViewById(R.id.cbEndEverything);

        lvAdapter = new AutoStartListViewAdapter(this, alEndOnAutoStartList);
        // The box keeps its state when the screen comes back, and the list follows it.
        lvAdapter.showAllApps(cbShowAllApps.isChecked());
        lvAutoStart.setAdapter(lvAdapter);

        cbShowAllApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                lvAdapter.showAllApps(isChecked);
                // The adapter does not notify the list of the swap, so setting it again makes the
                // ListView read the new count and rows.
                lvAutoStart.setAdapter(lvAdapter);
            }
        });

        // Set from the stored settings on each resume; onPause compares against the same loaded
        // value to decide whether to save.
        cbEndEverything.setChecked(poSettings.isEndEverythingOnAutoStart());
    }
}
