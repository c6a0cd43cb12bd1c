package phone.cleaner.clean.master.cleaner.actions.oneclicksettings;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;
import phone.cleaner.clean.master.cleaner.views.ColoredBackgroundView;

/**
 * Settings of the one-tap boost, which the main screen's button and the widgets follow: end apps,
 * clean the cache, and keep the whitelisted apps running.
 */
public class OneClickCleanUpSettingsActivity extends Activity {

	private AppSettings poSettings;
	private CheckBox cbEndApps, cbCleanCache, cbUseWhitelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.one_click_settings);
		this.poSettings = new AppSettings();
		this.poSettings.loadSettings(this);

		this.cbEndApps = (CheckBox) this.findViewById(R.id.cbOneClickEndApps);
		this.cbCleanCache = (CheckBox) this.findViewById(R.id.cbOneClickCleanCache);
		this.cbUseWhitelist = (CheckBox) this.findViewById(R.id.cbOneClickUseWhitelist);
		this.cbEndApps.setChecked(this.poSettings.isOneClickEndAppsChecked());
		this.cbCleanCache.setChecked(this.poSettings.isOneClickCleanCacheChecked());
		this.cbUseWhitelist.setChecked(this.poSettings.isUseWhitelistChecked());

		// The title takes the colour the opening screen passed along; without it the layout's
		// colour stays.
		ColoredBackgroundView.setUpTitleColor(this.getIntent(), this.findViewById(R.id.reLaTitle));
		ViewUtils.setUpTitle(this, this.findViewById(R.id.reLaTitle), this);
	}

	@Override
	protected void onPause() {
		// Saved only when a box differs from the loaded settings.
		if (this.poSettings.isOneClickEndAppsChecked() != this.cbEndApps.isChecked()
				|| this.poSettings.isOneClickCleanCacheChecked() != this.cbCleanCache.isChecked()
				|| this.poSettings.isUseWhitelistChecked() != this.cbUseWhitelist.isChecked()) {
			this.poSettings.setOneClickEndAppsChecked(this.cbEndApps.isChecked());
			this.poSettings.setOneClickCleanCacheChecked(this.cbCleanCache.isChecked());
			this.poSettings.setUseWhitelistChecked(this.cbUseWhitelist.isChecked());
			this.poSettings.saveSettings(this);
		}
		super.onPause();
	}
}
