/*
 * Lets the user configure the repeating automatic cleanup: an interval from hour and minute
 * spinners, which tasks to run, whitelist use, the notification, and whether it is active. The
 * screen works on one AppSettings object; spinner listeners write their positions into it at once,
 * while checkbox states are copied in only by updateSettings. When the screen is left, that object
 * and the checkboxes are compared with values snapshotted in onCreate. If any differ, the
 * AlarmManager alarm that starts AutoCleanService is cancelled and re-armed, and the settings are
 * saved. The activate checkbox saves on each toggle, and the restart button re-arms the alarm and
 * runs one cleanup at once.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.autocleanup;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.appmanager.AppManagerActivity;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

public class AutoCleanUpActivity extends Activity {

	private AppSettings poSettings, oldSettings;
	private Context context;
	private Spinner spinHour, spinMinute;
	private CheckBox cbCleanCache, cbEndApps, chkboxActivate, cbDeleteBrowserFiles, cbUseWhitelist, cbShowNotifcation;
	private Button btnRestart, btnManageWhitelistAutoClean;
	private int oldHours = 0, oldMinutes = 0;
	private boolean oldIsAutoCleanUpActivated = false;
	private PendingIntent pintent;
	private AlarmManager alarm;
	private TextView tvInfoDetails;
	private long oldFirstTimeAutoClean;
	InterstitialAd mInterstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auto_clean_up);
		context = this;

		poSettings = new AppSettings();
		poSettings.loadSettings(this);
		oldSettings = poSettings;
		oldHours = poSettings.getValueSpinHours();
		oldMinutes = poSettings.getValueSpinMinutes();
		oldIsAutoCleanUpActivated = poSettings.isAutoCleanUpActivated();
		// These snapshots are what onPause compares against; they are taken once per creation, not
		// on each resume.
		oldFirstTimeAutoClean = poSettings.getFirstTimeAutoClean();
		MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

		// A new interstitial is requested after each close so one stays loaded.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_video_ad));
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views, adapters and listeners are rebuilt on every resume.
		setUpUI();
		ViewUtils.setUpStatusBarColor(this, getResources().getColor(R.color.indigo_purple_primary));
		ViewUtils.setUpTitle(this, findViewById(R.id.reLaTitle), this);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Nothing is written or re-armed unless hasAnythingChanged reports a difference.
		if (!hasAnythingChanged()) return;
		updateSettings();
		// The alarm set earlier is cancelled before the new one is set, so one schedule stays
		// active.
		stopAutoCleanUp();
		startAutoCleanUp();
		poSettings.saveSettings(getInstance());
	}

	/**
	 * Spinner positions and the first-run time are compared with the onCreate snapshot, but
	 * checkboxes are compared with the settings, since checkbox states reach the settings only in
	 * updateSettings. The activation flag is not compared; its listener saves it directly. After
	 * the restart button runs, the first-run time differs from the snapshot, so leaving the screen
	 * re-arms the alarm from that moment.
	 */
	private boolean hasAnythingChanged() {
		if (poSettings.getValueSpinHours() != oldHours || poSettings.getValueSpinMinutes() != oldMinutes || poSettings.isAutoCleanCleanCacheChecked() != cbCleanCache.isChecked()
				|| poSettings.isAutoCleanEndAppsChecked() != cbEndApps.isChecked() || poSettings.isAutoCleanDeleteBrowserFileChecked() != cbDeleteBrowserFiles.isChecked()
				|| poSettings.isAutoCleanUseWhitelistChecked() != cbUseWhitelist.isChecked() || poSettings.isToastShown() != cbShowNotifcation.isChecked()
				|| poSettings.getFirstTimeAutoClean() != oldFirstTimeAutoClean)
			return true;
		else
			return false;
	}

	private void setUpUI() {
		spinHour = (Spinner) findViewById(R.id.spinnerHour);
		spinMinute = (Spinner) findViewById(R.id.spinnerMinute);
		ArrayAdapter<CharSequence> adapterSpinnerHour = ArrayAdapter.createFromResource(this, R.array.spinner_hours, android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<CharSequence> adapterSpinnerMinute = ArrayAdapter.createFromResource(this, R.array.spinner_minutes, android.R.layout.simple_spinner_dropdown_item);
		adapterSpinnerHour.setDropDownViewResource(R.layout.spinner_dropdown_item_white);
		adapterSpinnerMinute.setDropDownViewResource(R.layout.spinner_dropdown_item_white);

		// With both positions at zero, the hour spinner falls back to position 1, so the screen
		// does not open with both at zero.
		if (poSettings.getValueSpinHours() == 0 && poSettings.getValueSpinMinutes() == 0)
			poSettings.setValueSpinHours(1);

		spinHour.setAdapter(adapterSpinnerHour);
		// Settings store spinner positions, not the numbers shown; getValueSpinMilli maps them
		// back through the adapters.
		spinHour.setSelection(poSettings.getValueSpinHours());
		spinHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {
				// The position goes straight into the settings, where hasAnythingChanged sees it
				// against the snapshot.
				poSettings.setValueSpinHours(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinMinute.setAdapter(adapterSpinnerMinute);
		spinMinute.setSelection(poSettings.getValueSpinMinutes());
		spinMinute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {
				poSettings.setValueSpinMinutes(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		cbEndApps = (CheckBox) findViewById(R.id.cbEndApps);
		cbCleanCache = (CheckBox) findViewById(R.id.cbCleanCache);
		chkboxActivate = (CheckBox) findViewById(R.id.chkboxActivateAutoCleanUp);
		cbDeleteBrowserFiles = (CheckBox) findViewById(R.id.cbDeleteBrowserFiles);
		cbUseWhitelist = (CheckBox) findViewById(R.id.cbUseWhitelist);
		cbShowNotifcation = (CheckBox) findViewById(R.id.chkboxShowToast);
		btnRestart = (Button) findViewById(R.id.btnRestart);
		btnManageWhitelistAutoClean = (Button) findViewById(R.id.btnManageWhitelistAutoClean);
		tvInfoDetails = (TextView) findViewById(R.id.tvInfoDetails);

		cbEndApps.setChecked(poSettings.isAutoCleanEndAppsChecked());
		cbCleanCache.setChecked(poSettings.isAutoCleanCleanCacheChecked());
		cbDeleteBrowserFiles.setChecked(poSettings.isAutoCleanDeleteBrowserFileChecked());
		cbUseWhitelist.setChecked(poSettings.isAutoCleanUseWhitelistChecked());
		cbShowNotifcation.setChecked(poSettings.isToastShown());
		// States are restored before the activation listener is attached below, so restoring them
		// neither cancels the alarm nor saves.
		chkboxActivate.setChecked(poSettings.isAutoCleanUpActivated());

		// Only one of the info text and the restart button is hidden here; toggling activation
		// later changes the restart button but not the info text.
		if (poSettings.isAutoCleanUpActivated()) {
			tvInfoDetails.setVisibility(View.GONE);
		} else {
			btnRestart.setVisibility(View.INVISIBLE);
		}

		chkboxActivate
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {

						// The alarm is cancelled on every toggle. Switching on only saves
						// the flag; the alarm is armed by the restart button, or by onPause when
						// another setting changed.
						stopAutoCleanUp();
						if (isChecked) {
							poSettings.setActivatedChecked(true);
							btnRestart.setVisibility(View.VISIBLE);
							findViewById(R.id.tvNextTime).setVisibility(View.VISIBLE);
						} else {
							poSettings.setActivatedChecked(false);
							btnRestart.setVisibility(View.INVISIBLE);
							findViewById(R.id.tvNextTime).setVisibility(View.GONE);
							stopAutoCleanUp();
						}
						poSettings.saveSettings(getInstance());
					}
				});

		btnManageWhitelistAutoClean
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						ViewUtils.fadeInView(context, v, true);
						Intent appManager = new Intent(context, AppManagerActivity.class);

						// The colour extra is passed on, defaulting to 0 when absent, together
						// with a flag asking the app manager for the whitelist.
						appManager.putExtra("phone.cleaner.clean.master.cleaner.color", getIntent().getIntExtra("phone.cleaner.clean.master.cleaner.color", 0));
						appManager.putExtra("whitelist", true);
						context.startActivity(appManager);

						ViewUtils
								.fadeInOrOutAlphaOnlyVisible(context,
										findViewById(R.id.tvTitle), false);


					}
				});

		btnRestart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Checkboxes are copied and saved, the old alarm is cancelled and a new one set,
				// then the service is started so a cleanup runs now and counts as a run. The new
				// first-run time that startAutoCleanUp records is saved later by onPause.
				updateSettings();
				poSettings.saveSettings(getInstance());
				stopAutoCleanUp();
				startAutoCleanUp();

				startService(new Intent(getInstance(), AutoCleanService.class));

				ViewUtils.fadeInView(context, v, true);
				ViewUtils.fadeInView(context, findViewById(R.id.tvNextTime), true);
			}
		});

		// Remaining time is the interval minus the time since the first run, folded into one
		// interval. For a 2-hour interval (7,200,000 ms) with 5 hours elapsed, 18,000,000 %
		// 7,200,000 leaves 3,600,000, so 3,600,000 ms remain. With a zero interval the modulo is
		// skipped to avoid dividing by zero, and the result is negative.
		long msAfterStart = System.currentTimeMillis() - poSettings.getFirstTimeAutoClean();
		if (getValueSpinMilli() != 0)
			msAfterStart = msAfterStart % getValueSpinMilli();

		long remainingTime = getValueSpinMilli() - msAfterStart;
		setUpTvNextTime(remainingTime);
	}

	private void startAutoCleanUp() {
		// Nothing is armed when auto cleanup is off or the selected interval is zero.
		if (poSettings.isAutoCleanUpActivated()) {
			long time = getTimeFromSpinners();

			if (time != 0) {
				pintent = PendingIntent.getService(this, 0, new Intent(this, AutoCleanService.class), 0);
				alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
				// The first cleanup fires one interval from now and then repeats at that interval,
				// waking the device if needed.
				alarm.setRepeating(AlarmManager.RTC_WAKEUP,
						(System.currentTimeMillis() + time), time, pintent);

				// This start time drives the countdown computed in setUpUI.
				poSettings.setFirstTimeAutoClean(System.currentTimeMillis());
				setUpTvNextTime(getTimeFromSpinners());
			}
		}
	}

	private void setUpTvNextTime(long timeInMilli) {
		// Milliseconds are cut to whole minutes and then split: 3,600,000 ms gives 60 minutes, so
		// hours 1 and minutes 0, shown as 1:00 with the zero pad. Anything under a minute shows as
		// 0 minutes.
		timeInMilli = timeInMilli / 1000 / 60;
		long hours = timeInMilli / 60;
		long minutes = timeInMilli % 60;
		String leadingZero = "";

		if (hours > 0 && minutes < 10)
			leadingZero = "0";
		String minutesStr = leadingZero + minutes;

		// A negative remaining time of a minute or more makes hours or minutes negative, because
		// Java division and remainder keep the sign, and that hides the line.
		if (hours >= 0 && minutes >= 0) {
			findViewById(R.id.tvNextTime).setVisibility(View.VISIBLE);
			if (hours > 0)
				((TextView) findViewById(R.id.tvNextTime)).setText(getString(R.string.next_time) + " " + hours + ":" + minutesStr + " " + getString(R.string.hours) + ".");
			else
				((TextView) findViewById(R.id.tvNextTime)).setText(getString(R.string.next_time) + " " + minutesStr + " " + getString(R.string.minutes) + ".");
		} else
			findViewById(R.id.tvNextTime).setVisibility(View.GONE);

		// Whatever the time, the line is hidden while the activate checkbox is off.
		if (!chkboxActivate.isChecked())
			findViewById(R.id.tvNextTime).setVisibility(View.GONE);
	}

	private long getTimeFromSpinners() {

		long time = 0;
		// The selected item texts are parsed as whole hours and minutes, whereas getValueSpinMilli
		// reads the stored positions.
		time += (1000 * 60 * 60 * Integer.parseInt(spinHour.getSelectedItem().toString()));
		time += (1000 * 60 * Integer.parseInt(spinMinute.getSelectedItem().toString()));
		return time;
	}

	private void stopAutoCleanUp() {
		// The alarm may come from an earlier visit or from boot; the same intent finds it.
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(
				PendingIntent.getService(this, 0, new Intent(this, AutoCleanService.class), 0));
	}

	/**
	 * Update the settings with values from checkboxes
	 */
	private void updateSettings() {

		// Spinner positions are already in the settings through their listeners, so only
		// checkboxes are copied here; activation is only ever switched off in this method, never
		// on.
		poSettings.setAutoCleanCleanCacheChecked(cbCleanCache.isChecked());
		poSettings.setAutoCleanEndAppsChecked(cbEndApps.isChecked());
		poSettings.setAutoCleanDeleteBrowserFileChecked(cbDeleteBrowserFiles.isChecked());
		poSettings.setAutoCleanUseWhitelistChecked(cbUseWhitelist.isChecked());
		poSettings.setShowToast(cbShowNotifcation.isChecked());

		// disable auto clean up if nothing is checked or no interval is set
		if (!cbCleanCache.isChecked() && !cbEndApps.isChecked() && !cbDeleteBrowserFiles.isChecked()
				|| poSettings.getValueSpinMinutes() == 0 && poSettings.getValueSpinHours() == 0)
			poSettings.setAutoCleanUpActivated(false);
	}

	public long getValueSpinMilli() {
		// The long cast on the first factor makes the hour product a long. For example, hour text
		// 2 and minute text 30 give 7,200,000 + 1,800,000 = 9,000,000 ms.
		return (long) 1000 * 60 * 60
				* Integer.parseInt(spinHour.getItemAtPosition(
				poSettings.getValueSpinHours()).toString())
				+ 1000 * 60
				* Integer.parseInt(spinMinute.getItemAtPosition(
				poSettings.getValueSpinMinutes()).toString());
	}

	public AutoCleanUpActivity getInstance() {
		// Inner listeners call this to reach the activity, since inside them this means the
		// listener.
		return this;
	}

}
