/*
 * Holds one installed app's data for the app manager list: identity, icon, version and install
 * times, requested permissions, services, sizes with their formatted strings, and flags for the
 * whitelist, SD card, system, checked, suspicious and disabled states. Formatted size strings are
 * computed once in the constructor, and the adapter reads them together with the flags when it
 * draws rows. checkPermissions reloads the app's requested permissions from the package manager,
 * records which entries of criticalPermissions they match, and colours a given layout red or green
 * when any match.
 */
package phone.cleaner.clean.master.cleaner.actions.appmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;

public class AppManagerRow {

	private Drawable launcherIcon;
	private String name;
	private ImageView ivAppLauncherIcon;
	private String packageName;
	private String versionName;
	private long lastUpdateTime, firstInstallTime;
	private String[] requestedPermissions;
	private ServiceInfo[] services;
	private long packageSize;
	private String sPackageSize;
	private long cacheSize;
	private String sCacheSize;
	private long usedSpace;
	private String sUsedSpace;
	private boolean isOnWhiteList;
	private boolean isInstalledOnSdCard;
	private boolean isSystemApp = false;
	private CheckBox checkBox;
	private int position = 0;
	private AppManagerListAdapter listAdapter;
	private boolean isChecked;
	private ArrayList<Integer> alRequestedPermissionsCritical;
	private boolean notSuspicious;
	private boolean isDisabled;

	/**
	 * Reloads requested permissions from PackageManager; on NameNotFoundException the earlier
	 * array is kept. System apps and this app's own package are skipped, as is an app whose
	 * permission array is null. With no match the background is left unchanged.
	 */
	public void checkPermissions(RelativeLayout reLa, Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					this.packageName,
					PackageManager.GET_PERMISSIONS);
			this.setRequestedPermissions(pi.requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		isSystemApp();

		if (!isSystemApp()
				&& !this.getPackageName().contains("phone.cleaner.clean.master.cleaner")) {
			if (requestedPermissions == null) {
				return;
			}
			// Recreated on each call, so indices from an earlier check never accumulate.
			alRequestedPermissionsCritical = new ArrayList<Integer>();

			for (String requestedPermission : requestedPermissions) {

				for (int i = 0; i < criticalPermissions.length; i++) {

					// Substring match: for example, "android.permission.READ_CONTACTS" contains
					// "READ_CONTACTS" and adds index 2.
					if (requestedPermission.contains(criticalPermissions[i])) {
						alRequestedPermissionsCritical.add(i);
						// placeholder that matches no further critical permission
						requestedPermission = "1.0";
					}

				}

			}

			if (alRequestedPermissionsCritical.size() <= 0) {

				return;

			} else {// the app is critical
				// notSuspicious picks light green over the critical red background; a null layout
				// is skipped, so the method can also be called only to record matches.
				if (notSuspicious) {
					if (reLa != null)
						reLa.setBackgroundColor(context.getResources()
								.getColor(R.color.light_green));
				} else {
					if (reLa != null)
						reLa.setBackgroundColor(context.getResources()
								.getColor(R.color.critical_red_bg));
				}
			}

		}
	}

	/**
	 * Indices into criticalPermissions; they must stay in the same order as that array.
	 */
	private static final int MANAGE_ACCOUNTS = 0;
	private static final int ACCESS_FINE_LOCATION = 1;
	private static final int READ_CONTACTS = 2;
	private static final int WRITE_CONTACTS = 3;

	private static final int CALL_PHONE = 4;
	private static final int WRITE_SECURE_SETTINGS = 5;
	private static final int WRITE_HISTORY_BOOKMARKS = 6;
	private static final int READ_LOGS = 7;
	private static final int SEND_SMS = 8;
	private static final int PROCESS_OUTGOING_CALLS = 9;
	private static final int INSTALL_SHORTCUT = 10;
	private static final int READ_SOCIAL_STREAM = 11;

	/**
	 * Matched by substring, so a name matches any permission string containing it; the
	 * INSTALL_SHORTCUT entry keeps its launcher prefix. An entry's position here is the index
	 * stored in alRequestedPermissionsCritical.
	 */
	private static final String[] criticalPermissions = {
			"MANAGE_ACCOUNTS",
			"ACCESS_FINE_LOCATION",
			"READ_CONTACTS",
			"WRITE_CONTACTS",

			"CALL_PHONE",
			"WRITE_SECURE_SETTINGS",
			"WRITE_HISTORY_BOOKMARKS",
			"READ_LOGS",
			"SEND_SMS",
			"PROCESS_OUTGOING_CALLS",
			"launcher.permission.INSTALL_SHORTCUT",
			"READ_SOCIAL_STREAM"
	};

	/**
	 * The first block sets defaults, but the following assignments overwrite all of them except
	 * isChecked, which stays false, and the critical-permission list, which starts empty.
	 */
	public AppManagerRow(Context context, AppManagerListAdapter listAdapter,
			int position, Drawable launcherIcon, String name, String packageName,
			long lastUpdateTime, long firstInstallTime, String versionName,
			String[] requestedPermissions, ServiceInfo[] services,
			long packageSize, long usedSpace, boolean isOnWhiteList,
			boolean isInstalledOnSdCard, boolean isSystemApp, boolean notSuspicious, boolean isDisabled) {

		this.packageName = packageName;
		this.versionName = "1.0";
		this.alRequestedPermissionsCritical = new ArrayList<Integer>();
		this.isChecked = false;
		this.notSuspicious = false;
		this.isDisabled = false;

		this.listAdapter = listAdapter;
		this.name = name;
		this.packageName = packageName;
		this.lastUpdateTime = lastUpdateTime;
		this.firstInstallTime = firstInstallTime;
		this.versionName = versionName;
		this.requestedPermissions = requestedPermissions;
		this.services = services;
		this.isOnWhiteList = isOnWhiteList;
		// Formatted once here; setPackageSize later replaces only this string, not the numeric
		// size.
		this.sPackageSize = MemoryUtils.formatSizeToString(packageSize);
		this.packageSize = packageSize;
		this.position = position;
		this.launcherIcon = launcherIcon;
		this.usedSpace = usedSpace;
		this.sCacheSize = MemoryUtils.formatSizeToString(cacheSize);
		this.sUsedSpace = MemoryUtils.formatSizeToString(usedSpace);
		this.isInstalledOnSdCard = isInstalledOnSdCard;
		this.isSystemApp = isSystemApp;
		this.notSuspicious = notSuspicious;
		this.isDisabled = isDisabled;

	}

	public Drawable getLauncherIcon() {
		return launcherIcon;
	}

	public String getName() {
		return name;
	}

	public ImageView getIvAppLauncherIcon() {
		return ivAppLauncherIcon;
	}

	public void setIvAppLauncherIcon(ImageView ivAppLauncherIcon) {
		this.ivAppLauncherIcon = ivAppLauncherIcon;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public long getFirstInstallTime() {
		return firstInstallTime;
	}

	public void setFirstInstallTime(long firstInstallTime) {
		this.firstInstallTime = firstInstallTime;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public ServiceInfo[] getServices() {
		return services;
	}

	public void setServices(ServiceInfo[] services) {
		this.services = services;
	}

	public String getPackageSizeString() {
		return sPackageSize;
	}

	public long getPackageSize() {
		return packageSize;
	}

	/**
	 * Sets only the display string; getPackageSize still returns the size given to the
	 * constructor.
	 */
	public void setPackageSize(String sPackageSize) {
		this.sPackageSize = sPackageSize;
	}

	public AppManagerListAdapter getListAdapter() {
		return listAdapter;
	}

	public void setListAdapter(AppManagerListAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}

	public String[] getRequestedPermissions() {
		return requestedPermissions;
	}

	public void setRequestedPermissions(String[] requestedPermissions) {
		this.requestedPermissions = requestedPermissions;
	}

	public void setLauncherIcon(Drawable launcherIcon) {
		this.launcherIcon = launcherIcon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCacheSize() {
		return cacheSize;
	}

	public String getCacheSizeString() {
		return sCacheSize;
	}

	public String getUsedSpaceString() {
		return sUsedSpace;
	}

	public long getUsedSpace() {
		return usedSpace;
	}

	public boolean isOnWhiteList() {
		return isOnWhiteList;
	}

	public void setOnWhiteList(boolean isOnWhiteList) {
		this.isOnWhiteList = isOnWhiteList;
	}

	public boolean isInstalledOnSdCard() {
		return isInstalledOnSdCard;
	}

	public void setInstalledOnSdCard(boolean isInstalledOnSdCard) {
		this.isInstalledOnSdCard = isInstalledOnSdCard;
	}

	/**
	 * Creates a new CheckBox on each call, with its id set to the row's position, and replaces the
	 * stored one.
	 */
	public CheckBox getCheckBox(Context context) {
		this.checkBox = new CheckBox(context);
		this.checkBox.setId(position);
		return checkBox;
	}

	public void setCheckBox(final CheckBox checkBox) {
		this.checkBox = checkBox;

	}

	public boolean isChecked() {
		return this.isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * Holds indices into criticalPermissions filled by checkPermissions; empty until that method
	 * finds a match.
	 */
	public ArrayList<Integer> getAlRequestedPermissionsCritical() {
		return alRequestedPermissionsCritical;

	}

	public void setAlRequestedPermissionsCritical(
			ArrayList<Integer> alRequestedPermissionsCritical) {
		this.alRequestedPermissionsCritical = alRequestedPermissionsCritical;
	}

	public boolean isSystemApp() {
		return isSystemApp;
	}

	public void setNotSuspicious(boolean notSuspicious) {
		this.notSuspicious = notSuspicious;
	}

	public boolean isNotSuspicious() {
		return notSuspicious;
	}

	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}

	public boolean isDisabled() {
		return isDisabled;
	}

	/**
	 * Returns this row itself, not a copy.
	 */
	public AppManagerRow getInstance() {
		return this;
	}

}
