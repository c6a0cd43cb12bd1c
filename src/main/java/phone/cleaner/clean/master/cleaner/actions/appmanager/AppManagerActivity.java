/*
 * Lists the installed apps so the user can act on them. It has three modes, chosen by the
 * launching intent: a normal manager with sort and filter spinners, a privacy view (extra
 * "privacy") that holds only non-system apps sorted by critical permissions, and a whitelist
 * picker (extra "whitelist"). onCreate wires the buttons and starts AsyncAppManagerLoader, which
 * builds one AppManagerRow per installed package off the UI thread and then installs an
 * AppManagerListAdapter. After that, button actions and onResume call updateList, which matches
 * the cached rows against the packages still installed and replaces the adapter. These paths share
 * the row list, the package-to-row map, the whitelist and the critical-permission count.
 */
package phone.cleaner.clean.master.cleaner.actions.appmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Statistics;
import phone.cleaner.clean.master.cleaner.utils.CleanUtils;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;
import phone.cleaner.clean.master.cleaner.utils.ImageCacheUtils;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

/**
 * Activity for the app manager, showing user and system installed apps.
 */
public class AppManagerActivity extends Activity {
	protected ExpandableListView appList;
	/**
	 * Filter codes handed to AppManagerListAdapter; the filter spinner's position is stored in
	 * filterApps as is, so these must match the order of R.array.spinner_show.
	 */
	public static final int SHOW_ALL = 0;
	public static final int SHOW_USER = 1;
	public static final int SHOW_SYSTEM = 2;
	public static final int SHOW_RUNNING = 3;
	public static final int SHOW_WHITELIST = 4;
	public static final int SHOW_EXTERNAL = 5;
	public static final int SHOW_INTERNAL = 6;
	public static final int SHOW_FROZEN = 7;

	private Context context;
	private CheckBox chkboxCheckAll;
	/**
	 * Scroll state captured in onPause from the adapter and reapplied by updateList, so a rebuilt
	 * list reopens where the user left it.
	 */
	public int scrollPosition = 0;
	public int scrollY = 0;
	/**
	 * Spinner position restored after the power usage screen is opened; nothing in this class
	 * assigns it, so it stays 0, the name sort.
	 */
	private int lastSelection = 0;
	private int sortBy = 0;
	private int filterApps = 0;
	/**
	 * Stays true until the first onPause, so the first onResume does not rebuild the list while
	 * the loader is still filling it. Later ones wait for the loader's adapter as well.
	 */
	private boolean creating = true;
	public int appsCount = 0;
	private int deletedApps = 0;
	private int criticalPermissionsApps = 0;
	private boolean isPrivacy = false;
	/**
	 * Static, so it is reset to false on every onCreate before the intent extras are read;
	 * otherwise a previous whitelist launch would carry over.
	 */
	public static boolean whitelistAdder = false;
	private TextView tvLoadedApps;
	private ImageView ivLoadedApps;
	private ImageButton btnDeleteAll;
	private TextView tvDisableAll;
	private LinearLayout liLaButtonsForSelectedApps;
	private Spinner spinnerSortBy;
	private Spinner spinnerFilter;
	/**
	 * Rows in package-manager order, paired with hashAppManagerRow, which maps each package name
	 * to the same row object so updateList can keep existing rows without reloading them.
	 */
	private List<AppManagerRow> listAppManagerRow;
	private HashMap<String, AppManagerRow> hashAppManagerRow;
	private ArrayList<String> notSuspiciousList;
	protected AppManagerListAdapter listAdapter;
	private ArrayList<String> whiteList;
	private Statistics stats;
	LottieAnimationView roundicon;
	boolean rooted= false;

	InterstitialAd mInterstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		setContentView(R.layout.app_manager);

		context = this;

		stats = new Statistics(this);
		// Root access decides two things: whether the disable-all action is shown and wired, and
		// whether loadAppInfo queries each app's disabled state.
		rooted = GeneralUtils.hasAppRootAccess(context);
		liLaButtonsForSelectedApps = (LinearLayout)findViewById(R.id.liLaButtonsForSelectedApps);
		ivLoadedApps = (ImageView)findViewById(R.id.ivLoadedApps);
		tvLoadedApps = (TextView)findViewById(R.id.tvLoadedApps);
		spinnerSortBy = findViewById(R.id.spinnerSorter);
		spinnerFilter = findViewById(R.id.spinnerFilter);

		if(rooted) {
			tvDisableAll = (TextView) findViewById(R.id.tvDisableAll);
			tvDisableAll.setVisibility(View.VISIBLE);
		}

		roundicon = findViewById(R.id.waveanim);
		roundicon.playAnimation();


		ImageButton btnStopAll = (ImageButton) liLaButtonsForSelectedApps.findViewById(R.id.btnStopAll);
		btnStopAll.setEnabled(true);

		// Stops the checked apps, rebuilds the list from the installed packages, and clears the
		// check-all box so no row stays selected.
		btnStopAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listAdapter.stopApps();
				updateList();
				chkboxCheckAll.setChecked(false);
			}
		});
		if(rooted) {
			// Registered only when rooted, because tvDisableAll is only looked up in that case and
			// would otherwise be null.
			tvDisableAll.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					ViewUtils.fadeInView(context, v, true);
					listAdapter.disableApps();

					updateList();
				}
			});
		}
		chkboxCheckAll = (CheckBox)findViewById(R.id.chkboxCheckAll);
		// Applies the box to every row the current adapter holds. It keeps listCheckedRows in
		// step: checking adds each package name once (the contains test stops duplicates), and
		// unchecking removes them. The guard skips the loop while the adapter has no items.
		chkboxCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(listAdapter.getItems() != null) {
					for(AppManagerRow appManagerRow : listAdapter.getItems()) {
						appManagerRow.setChecked(isChecked);
						if(!isChecked) {
							listAdapter.getListCheckedRows().remove(appManagerRow.getPackageName());
						} else {
							if(!listAdapter.getListCheckedRows().contains(appManagerRow.getPackageName())) {
								listAdapter.getListCheckedRows().add(appManagerRow.getPackageName());
							}
						}

					}
				}
				// Rows are changed in place, so the views are redrawn instead of the adapter being
				// rebuilt.
				appList.invalidateViews();

			}
		});
		appList = (ExpandableListView)findViewById(R.id.listInstalledApps);
		whitelistAdder = false;
		// The privacy extra takes precedence; when both extras are present, whitelistAdder stays
		// false.
		if(getIntent().hasExtra("privacy")) {
			isPrivacy = true;
		} else if(getIntent().hasExtra("whitelist")) {
			whitelistAdder = true;
		}
		// Loading runs in the background; the adapter, spinners and mode-specific UI are set up
		// only in its onPostExecute.
		new AsyncAppManagerLoader().execute();
	}
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mInterstitialAd.loadAd(adRequest);
	}
	@Override
	protected void onResume() {
		super.onResume();
		ViewUtils.setUpStatusBarColor(this, getResources().getColor(R.color.light_blue_dark));
		// The creating flag skips the rebuild on the first resume, and the null check skips it
		// until the loader has created an adapter.
		if(!creating && listAdapter != null) {
			updateList();
		}

	}

	@Override
	protected void onPause() {
		if(listAdapter != null) {
			// Saved before super.onPause so updateList can restore the same position after the
			// next rebuild.
			scrollPosition = listAdapter.getScrollPosition();
			scrollY = listAdapter.getScrollY();
			appsCount = listAdapter.getGroupCount();
		}
		super.onPause();
		creating = false;


	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Update the apps info in the list.
	 * This is done to refresh the end user, if changes in the underlying data has been detected (e.g.: one app uninstalled..)
	 */
	public void updateList() {
		addAppsToInstalledAppsList();
		if(isPrivacy) {
			listAdapter = new AppManagerListAdapter(this, listAppManagerRow, SORT_BY_PERMISSIONS, SHOW_USER, whiteList, liLaButtonsForSelectedApps);
		} else {
			listAdapter = new AppManagerListAdapter(this, listAppManagerRow, sortBy, filterApps, whiteList, liLaButtonsForSelectedApps);
		}
		appList.setAdapter(listAdapter);
		// Both calls use the group index saved in onPause; setSelectionFromTop also restores the
		// pixel offset of that group from the top.
		appList.scrollTo(0, scrollPosition);
		appList.setSelectionFromTop(scrollPosition, scrollY);
	}

	/**
	 * Setup and show spinners for sort by and filter options, as well as add listener for click and selection actions.
	 * The listeners read the activity's current list of all apps.
	 */
	private void setUpSpinners() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.spinner_sort_by, android.R.layout.simple_spinner_dropdown_item);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_white);
		spinnerSortBy.setAdapter(adapter);

		ArrayAdapter<CharSequence> filterAdapter = ArrayAdapter.createFromResource(this,
				R.array.spinner_show, android.R.layout.simple_spinner_dropdown_item);
		filterAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_white);
		spinnerFilter.setAdapter(filterAdapter);


		spinnerSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case SORT_BY_NAME:
						sortBy = position;
						listAdapter = new AppManagerListAdapter(getInstance(), listAppManagerRow, sortBy, filterApps, whiteList, liLaButtonsForSelectedApps);
						appList.setAdapter(listAdapter);
						break;
					case SORT_BY_SIZE:
						sortBy = position;
						listAdapter = new AppManagerListAdapter(getInstance(), listAppManagerRow, sortBy, filterApps, whiteList, liLaButtonsForSelectedApps);
						appList.setAdapter(listAdapter);
						break;
					case SORT_BY_INSTALL_TIME:
						sortBy = SORT_BY_INSTALL_TIME;
						listAdapter = new AppManagerListAdapter(getInstance(), listAppManagerRow, sortBy, filterApps, whiteList, liLaButtonsForSelectedApps);
						appList.setAdapter(listAdapter);
						break;
					case SORT_BY_LAST_UPDATE:
						sortBy = SORT_BY_LAST_UPDATE;
						listAdapter = new AppManagerListAdapter(getInstance(), listAppManagerRow, sortBy, filterApps, whiteList, liLaButtonsForSelectedApps);
						appList.setAdapter(listAdapter);
						break;
					// Each row's critical permissions are worked out first, as the privacy
					// advisor's load does, so the sort has them.
					case SORT_BY_PERMISSIONS:
						sortBy = SORT_BY_PERMISSIONS;
						for (AppManagerRow row : listAppManagerRow) {
							row.checkPermissions(null, getInstance());
						}
						listAdapter = new AppManagerListAdapter(getInstance(), listAppManagerRow, sortBy, filterApps, whiteList, liLaButtonsForSelectedApps);
						appList.setAdapter(listAdapter);
						break;
					// Not a real sort: it opens the system battery usage screen when a handler
					// exists and then moves the spinner back to lastSelection. sortBy is left
					// unchanged, and resetting the spinner fires this listener again for that
					// position.
					case SORT_BY_POWER_USAGE:
						Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
						if(getPackageManager().resolveActivity(intent, 0) != null) {
							startActivity(intent);
							spinnerSortBy.setSelection(lastSelection);
						}
						break;

				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		spinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				filterApps = position;
				listAdapter = new AppManagerListAdapter(getInstance(), listAppManagerRow, sortBy, filterApps, whiteList, liLaButtonsForSelectedApps);
				appList.setAdapter(listAdapter);
			}

			public void onNothingSelected(AdapterView<?> arg0) {}


		});

		// The privacy branch cannot reach here from onPostExecute, which calls this method only
		// outside privacy mode.
		if(isPrivacy) {
			spinnerSortBy.setSelection(SORT_BY_PERMISSIONS);
		}

		// Selecting SHOW_USER fires the filter listener, so the list opens showing user apps.
		spinnerFilter.setSelection(SHOW_USER);
	}

	/**
	 * Sort codes that match the positions of R.array.spinner_sort_by; the switch above compares
	 * spinner positions against them directly.
	 */
	public static final int SORT_BY_NAME = 0;
	public static final int SORT_BY_SIZE = 1;
	public static final int SORT_BY_INSTALL_TIME = 2;
	public static final int SORT_BY_LAST_UPDATE = 3;
	public static final int SORT_BY_PERMISSIONS = 4;
	public static final int SORT_BY_POWER_USAGE = 5;

	/**
	 * Return the context, for use by inner classes.
	 * @return context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Add apps to the list of app data objects.
	 *
	 * @return newAppList List containing all apps
	 */
	private List<AppManagerRow> addAppsToInstalledAppsList() {
		long startTime = System.currentTimeMillis();
		//If List does not exist yet, create it and the hashmap
		if(listAppManagerRow == null) {
			listAppManagerRow = new ArrayList<AppManagerRow>();
			hashAppManagerRow = new HashMap<String, AppManagerRow>();

			//Get PackageManager
			PackageManager pm = this.getPackageManager();



			//Get list with all applications
			List<PackageInfo> appList = CleanUtils.getInstalledApps(this);

			//List of the apps that are on the whitelist
			whiteList = AppSettings.getWhiteList(this);
			if(whiteList == null) {
				whiteList = new ArrayList<String>();
			}

			criticalPermissionsApps = 0;

			//Go through all apps, and create the app data objects
			final Iterator<PackageInfo> iterator = appList.iterator();
			while(iterator.hasNext()) {
				final PackageInfo packageInfo = iterator.next();
				loadAppInfo(packageInfo, pm, 0L);
			}
			// The size is zeroed here and later filled by the reconcile branch; privacy mode
			// leaves the saved statistic alone.
			if(!isPrivacy) {
				//Reset apps size to refill later on
				stats.setAppsInstalledSize(0);
				stats.saveStatistics(false);
			}
		} else {
			//Get list with all applications
			List<PackageInfo> appList = CleanUtils.getInstalledApps(this);

			//Create a new list, for the apps still there
			List<AppManagerRow> newAppList = new ArrayList<AppManagerRow>();
			HashMap newHashAppManagerRow = new HashMap<String, AppManagerRow>();
			File filePackage;
			long totalAppsSize = 0;

			// Keep the rows of installed apps and sum up the size of all apps
			for(int i = 0;i<appList.size();i++) {
				PackageInfo appInfo = appList.get(i);
				if(hashAppManagerRow.containsKey(appInfo.packageName)) {
					newAppList.add(hashAppManagerRow.get(appInfo.packageName));
					newHashAppManagerRow.put(appInfo.packageName, hashAppManagerRow.get(appInfo.packageName));
				}
				// The total covers every installed package, including those with no row such as
				// system apps skipped in privacy mode; File.length gives 0 for a missing APK path.
				filePackage = new File(appInfo.applicationInfo.publicSourceDir);
				totalAppsSize += filePackage.length();


			}
			// The count is recomputed from the surviving rows because the not-suspicious list may
			// have grown since loading. A row is only ever marked not suspicious here, never
			// cleared. This path relies on notSuspiciousList, which loadApps sets in privacy mode.
			if(isPrivacy) {
				criticalPermissionsApps = 0;
				for(AppManagerRow appRow : newAppList) {

					if(notSuspiciousList.contains(appRow.getPackageName())) {
						appRow.setNotSuspicious(true);
					}


					if(appRow.getAlRequestedPermissionsCritical()!=null && appRow.getAlRequestedPermissionsCritical().size()>0 && !appRow.isNotSuspicious()) {
						criticalPermissionsApps++;
					}


				}
				updateSuspiciousAppsFoundTitle();

			}

			// Swapping in both new collections drops rows for removed packages from the list and
			// from the map together, so the two stay consistent.
			hashAppManagerRow = newHashAppManagerRow;
			listAppManagerRow = newAppList;

			Statistics statistics = new Statistics(this);
			statistics.setAppsInstalledSize(totalAppsSize);
			statistics.saveStatistics(false);
		}
		return listAppManagerRow;
	}

	/**
	 * Show Privacy advsior related UI changes
	 */
	private void setUpPrivacyStuff() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.privacy_advisor));
		ImageView btnNotSuspiciousApp = (ImageView) findViewById(R.id.btnNotSuspiciousApp);
		btnNotSuspiciousApp.setVisibility(View.VISIBLE);
		updateSuspiciousAppsFoundTitle();

		btnNotSuspiciousApp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AppUtils.addAppsToNotSuspiciousList(listAdapter.getListCheckedRows(), getInstance(), notSuspiciousList, listAdapter.getItems());

				updateList();
				chkboxCheckAll.setChecked(false);
			}
		});
		updateList();
	}

	/**
	 * Show total privacy advisor count title
	 *
	 */

	private void updateSuspiciousAppsFoundTitle() {

		TextView tvPermissionCount = (TextView) findViewById(R.id.tvPermissionCount);

		TextView tvPermissionCountValue = (TextView)findViewById(R.id.tvPermissionCountValue);
		tvPermissionCountValue.setText(Integer.toString(criticalPermissionsApps));
		if (criticalPermissionsApps>0){
			tvPermissionCountValue.setBackgroundResource(R.drawable.style_circle);
		}
		else tvPermissionCountValue.setBackgroundResource(R.drawable.style_circle_green);

		if(criticalPermissionsApps == 1) {
			tvPermissionCount.setText(R.string.permission_count_singular);
		} else {
			tvPermissionCount.setText(R.string.permission_count);
		}

		tvPermissionCount.setVisibility(View.VISIBLE);
		tvPermissionCountValue.setVisibility(View.VISIBLE);

	}

	/**
	 * Load app specific data to the app manager row object.
	 *
	 * @param packageInfo Meta information about the app
	 * @param pm Package manager
	 * @return drawableIcon The icon of the app
	 */
	private Drawable loadAppInfo(PackageInfo packageInfo, PackageManager pm, long size) {
		Drawable drawableIcon = ImageCacheUtils.getSafeAppIcon(packageInfo, getBaseContext(), this.getPackageManager());

		String name = (String) pm.getApplicationLabel(packageInfo.applicationInfo);
		String packageName = packageInfo.applicationInfo.packageName;
		long updated = packageInfo.lastUpdateTime;
		long installed = packageInfo.firstInstallTime;
		String version = packageInfo.versionName;

		// True when the package is on notSuspiciousList, so "!notSuspicious" below means the user
		// has not cleared the app.
		boolean notSuspicious = false;

		if(notSuspiciousList != null) {
			notSuspicious = notSuspiciousList.contains(packageName);
		}

		//Check if the app is on the whitelist
		boolean whitelist = false;
		if(whiteList.contains(packageName)) {
			whitelist = true;
		}

		boolean sdcard = CleanUtils.isInstalledOnSd(packageInfo.applicationInfo);

		boolean disabled = false;
		if (rooted){
			disabled = CleanUtils.isAppDisabled(context, packageName);
		}

		boolean system = false;
		// Either flag makes an app count as system, so updated preinstalled apps are grouped with
		// the built-in ones.
		if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ) {
			system = true;
		}

		if(!isPrivacy || system == false) {
			long apkLength = new File(packageInfo.applicationInfo.publicSourceDir).length();
			// The position argument is computed before the add, so the row receives the list size
			// minus one at that moment.
			final AppManagerRow localAppManagerRow = new AppManagerRow(
					context,
					listAdapter,
					listAppManagerRow.size() - 1,
					drawableIcon,
					name,
					packageName,
					updated,
					installed,
					version,
					null,
					null,
					apkLength,
					0,
					whitelist,
					sdcard,
					system,
					notSuspicious,
					disabled
			);
			listAppManagerRow.add(localAppManagerRow);

			// Permissions are read only in privacy mode, and an app adds to
			// criticalPermissionsApps only if it has at least one critical permission and is not
			// on notSuspiciousList.
			if(isPrivacy) {
				if(packageInfo != null) {
					localAppManagerRow.checkPermissions(null, getInstance());
				}
				if(localAppManagerRow.getAlRequestedPermissionsCritical()!=null && localAppManagerRow.getAlRequestedPermissionsCritical().size()>0 && !notSuspicious) {
					criticalPermissionsApps++;
				}
			}

			hashAppManagerRow.put(packageName, localAppManagerRow);

		}

		return drawableIcon;
	}

	/**
	 * Get the instance of the app. Use with caution!
	 * @return The current activity
	 */
	private AppManagerActivity getInstance() {
		return this;
	}

	/**
	 * Utility class for loading the apps info list in the background.
	 */
	private class AsyncAppManagerLoader extends AsyncTask<Void, DrawString, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			loadApps();
			return null;
		}

		@Override
		protected void onProgressUpdate(DrawString... values) {
			super.onProgressUpdate(values);
			// Each publish carries exactly one DrawString, so only the first element is read.
			ivLoadedApps.setImageDrawable(values[0].getDrawable());
			tvLoadedApps.setText(values[0].getString());
		}

		@Override
		protected void onPostExecute(Void result) {
			listAdapter = new AppManagerListAdapter(getInstance(), listAppManagerRow, sortBy, filterApps, whiteList, liLaButtonsForSelectedApps);
			appList.setAdapter(listAdapter);
			ivLoadedApps.setVisibility(View.GONE);
			tvLoadedApps.setVisibility(View.GONE);
			roundicon.setVisibility(View.GONE);
			// Privacy mode replaces this first adapter through setUpPrivacyStuff's updateList.
			// Normal mode gets a replacement from the spinner listeners once setUpSpinners sets
			// their selections.
			if(isPrivacy) {
				setUpPrivacyStuff();
			} else {
				spinnerFilter.setVisibility(View.VISIBLE);
				spinnerSortBy.setVisibility(View.VISIBLE);
				setUpSpinners();
			}
			appList.setVisibility(View.VISIBLE);
			liLaButtonsForSelectedApps.setVisibility(View.VISIBLE);
			findViewById(R.id.reLaTitle).setVisibility(View.VISIBLE);
			ViewUtils.setUpTitle(getInstance(), findViewById(R.id.reLaTitle), getInstance());
			btnDeleteAll = (ImageButton) liLaButtonsForSelectedApps.findViewById(R.id.btnDeleteAll);
			// In whitelist mode the delete button is repurposed to add the checked apps to the
			// whitelist, and both spinners are hidden after setUpSpinners has already run.
			if(whitelistAdder) {

				btnDeleteAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_whitelist_add));
				btnDeleteAll.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						ViewUtils.fadeInView(getInstance(), v, true);
						btnDeleteAll.setEnabled(false);
						AppUtils.addAppsToWhitelist(listAdapter.getListCheckedRows(), getInstance(), whiteList, listAdapter.getItems());

						updateList();
					}
				});
				spinnerSortBy.setVisibility(View.INVISIBLE);
				spinnerFilter.setVisibility(View.INVISIBLE);
				findViewById(R.id.tvWhiteListExplanation).setVisibility(View.VISIBLE);
				final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
				tvTitle.setText(context.getString(R.string.whitelist));
			}


		}

		/**
		 * Replaces any existing rows and reloads the whitelist; the not-suspicious list is loaded
		 * only in privacy mode. It resets criticalPermissionsApps before loadAppInfo counts into
		 * it. The counter starts at 1, so with 120 packages the label runs from "1 / 120" to "120
		 * / 120".
		 */
		private void loadApps() {
			listAppManagerRow = new ArrayList<AppManagerRow>();
			hashAppManagerRow = new HashMap<String, AppManagerRow>();

			//Get PackageManager
			PackageManager pm = getPackageManager();

			//Get list with all applications
			List<PackageInfo> appList = CleanUtils.getInstalledApps(getInstance());

			//List of the apps that are on the whitelist
			whiteList = AppSettings.getWhiteList(getInstance());
			if(whiteList == null) {
				whiteList = new ArrayList<String>();
			}

			if(isPrivacy) {
				notSuspiciousList = AppSettings.getNotSuspiciousList(context);
				if(notSuspiciousList == null) {
					notSuspiciousList = new ArrayList<String>();
				}
			}

			int count_total = appList.size();
			int count = 1;

			criticalPermissionsApps = 0;

			//Go through all apps, and create the app data objects
			final Iterator<PackageInfo> iterator = appList.iterator();
			while(iterator.hasNext()) {
				final PackageInfo packageInfo = iterator.next();
				publishProgress(new DrawString(loadAppInfo(packageInfo, pm, 0L), count + " / " + count_total));
				count++;
			}
			// The stored apps size is zeroed here and rewritten with the real total the next time
			// updateList reconciles the list.
			if(!isPrivacy) {
				//Reset apps size to refill later on
				Statistics statistics = new Statistics(getInstance());
				statistics.setAppsInstalledSize(0);
				statistics.saveStatistics(false);
			}


		}
	}



}
