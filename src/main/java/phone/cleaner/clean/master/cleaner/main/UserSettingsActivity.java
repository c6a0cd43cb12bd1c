/*
 * Shows the settings screen. onCreate loads AppSettings first, then sets up the spinner for the
 * widget update interval, the buttons and the root checkbox; the spinner's first selection reads
 * the loaded settings. The buttons open the help page, open the one-click clean-up settings with a
 * forwarded colour, create a shortcut and reset two counters. The interval is saved only in
 * onPause, and only when the spinner position differs from the stored value; then each of four
 * widget kinds is told that the configuration changed.
 */
package phone.cleaner.clean.master.cleaner.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.oneclicksettings.OneClickCleanUpSettingsActivity;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Statistics;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;
import phone.cleaner.clean.master.cleaner.utils.PermissionUtils;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;
import phone.cleaner.clean.master.cleaner.widget.OneClickWidget;
import phone.cleaner.clean.master.cleaner.widget.OneClickWidgetDark;
import phone.cleaner.clean.master.cleaner.widget.OneClickWidgetDarkSmall;
import phone.cleaner.clean.master.cleaner.widget.OneClickWidgetSmall;

public class UserSettingsActivity extends Activity {

	/**
	 * The help button opens this address through an ACTION_VIEW intent.
	 */
	private static final String HELP_URL = "https://docs.google.com/document/d/DOCUMENT_ID/edit?usp=sharing";
	private AppSettings poSettings;
	private Spinner spinMinutesWidgetUpdate;
	private Context context;

	/**
	 * The box's checked state mirrors whether the app has root access.
	 */
	private CheckBox cbRootEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.user_settings);
		this.poSettings = new AppSettings();
		this.poSettings.loadSettings(this);
		this.context = this;
		ViewUtils.setUpTitle(this, this.findViewById(R.id.reLaTitle), this);
		this.setUpSpinner();
		this.setUpButtons();
		this.setUpCheckBox();
	}

	private void setUpCheckBox() {
		this.cbRootEnabled = (CheckBox) findViewById(R.id.cbRootEnabled);
		// The box is made VISIBLE only on a rooted device; otherwise it keeps the visibility set
		// in the layout.
		if (GeneralUtils.isDeviceRooted()) this.cbRootEnabled.setVisibility(View.VISIBLE);
		this.cbRootEnabled.setChecked(GeneralUtils.hasAppRootAccess(context));
		this.cbRootEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On a rooted device, checking the box requests root, and the stored flag follows
                // the box in both directions. Unchecking only stores false.
                if (GeneralUtils.isDeviceRooted()) {
                    if (isChecked) {
                        GeneralUtils.requestRoot(context);
                    }
                    GeneralUtils.setSharedPrefsRooted(context, isChecked);
                } else {
                    if (isChecked) {
                        Toast.makeText(context, context.getString(R.string.not_rooted), Toast.LENGTH_LONG).show();
                    }
                    // Forcing the box off fires this listener once more with false. That call
                    // finds nothing to change, so no further calls follow.
                    cbRootEnabled.setChecked(false);
                }
            }
        });
	}

	private void setUpButtons() {
		// Button to show help link & button for one click clean up settings
		Button btn = (Button) this.findViewById(R.id.btnShowHelp);
		btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UserSettingsActivity.HELP_URL));
                UserSettingsActivity.this.startActivity(intent);
            }
        });
		btn = (Button) this.findViewById(R.id.btnOneTouchSettings);
		btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, OneClickCleanUpSettingsActivity.class);
                // The colour is forwarded only when the launching intent carries it, so the
                // default of 0 is never used.
                if (UserSettingsActivity.this.getIntent().hasExtra("phone.cleaner.clean.master.cleaner.color")) {
                    i.putExtra("phone.cleaner.clean.master.cleaner.color", UserSettingsActivity.this.getIntent().getIntExtra("phone.cleaner.clean.master.cleaner.color", 0));
                }
                context.startActivity(i);
            }
        });
		btn = (Button) this.findViewById(R.id.btnCreateShortcut);
		btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralUtils.createShortcutIcon(context);
            }
        });
		btn = (Button) this.findViewById(R.id.btnResetKilledAppsCounter);
		btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the counter file in both the current and the old data folder. The toast
                // appears even if neither file existed.
                File fi = new File(AppSettings.getAppDataDirPath(context) + "/stpdapps.s");
                File fiOld = new File(AppSettings.getOldAppDataDirPath(context) + "/stpdapps.s");
                if (fi.exists()) {
                    fi.delete();
                }
                if (fiOld.exists()) {
                    fiOld.delete();
                }
                Toast.makeText(context, context.getString(R.string.reset_killed_apps_counter_done), Toast.LENGTH_LONG).show();
            }
        });
		btn = (Button) this.findViewById(R.id.btnResetHighestRamEver);
		btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics stats = new Statistics(context);
                // Resets the record to 1, not 0, and then saves the statistics.
                stats.setHighestPercentageEver(1);
                stats.saveStatistics(false);
                Toast.makeText(context, context.getString(R.string.done), Toast.LENGTH_LONG).show();
            }
        });
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The status bar colour is set again on every resume.
		ViewUtils.setUpStatusBarColor(this, this.getResources().getColor(R.color.blue_grey_dark));
	}

	@Override
	protected void onPause() {
		// Save setting
		if (this.poSettings.getWidgetUpdateInterval() != this.spinMinutesWidgetUpdate.getSelectedItemPosition()) {
			// The stored value is a spinner position, not a number of minutes, because
			// setUpSpinner selects it directly. For example, with 2 stored and position 3 chosen,
			// 3 is saved and the widgets are notified; choosing 2 again skips both steps.
			this.poSettings.setWidgetUpdateInterval(this.spinMinutesWidgetUpdate.getSelectedItemPosition());
			this.poSettings.saveSettings(this);
			// Sends one broadcast per widget class. Each carries that class's widget ids and the
			// config-changed action from OneClickWidget.
			for (Class<?> widget : new Class<?>[]{OneClickWidget.class, OneClickWidgetDark.class, OneClickWidgetSmall.class, OneClickWidgetDarkSmall.class}) {
				// Collects every placed widget of the kind. The array may be empty, and the
				// broadcast is still sent.
				int[] ids = AppWidgetManager.getInstance(this.getApplicationContext()).getAppWidgetIds(new ComponentName(this.getApplicationContext(), widget));
				Intent appWidgetUpdate = new Intent(this, widget);
				appWidgetUpdate.setAction(OneClickWidget.ACTION_CONFIG_CHANGED);
				appWidgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
				this.getApplicationContext().sendBroadcast(appWidgetUpdate);
			}
		}
		super.onPause();
	}

	/**
	 * Setup spinner.
	 */
	private void setUpSpinner() {
		this.spinMinutesWidgetUpdate = (Spinner) this.findViewById(R.id.spinWidgetUpdateInterval);
		// Items come from the spinner_minutes_widget array, so every stored value must be a valid
		// position in it.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.spinner_minutes_widget, android.R.layout.simple_spinner_dropdown_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinMinutesWidgetUpdate.setAdapter(adapter);
		// poSettings must already be loaded here; onCreate loads it before calling this method.
		this.spinMinutesWidgetUpdate.setSelection(this.poSettings.getWidgetUpdateInterval());
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Lets PermissionUtils handle the results of permission requests made from this screen.
		PermissionUtils.handleRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
