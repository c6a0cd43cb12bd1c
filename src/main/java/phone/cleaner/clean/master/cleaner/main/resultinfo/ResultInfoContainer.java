/*
 * Mutable holder handed to ResultInfo and ResultUtils that carries clean-up and scan results for
 * display: closed app names, formatted cache and RAM strings, app infos, flags, storage sizes and
 * storage entries.
 */
package phone.cleaner.clean.master.cleaner.main.resultinfo;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

import phone.cleaner.clean.master.cleaner.utils.StorageUtils;

public class ResultInfoContainer {

	public ArrayList<String> closedApps = new ArrayList<>();
	public String clearedCache = "0 B";
	public String newFreeRAM = "0 B";
	/**
	 * Stays null until filled, unlike closedApps, which starts as an empty list.
	 */
	public ArrayList<ApplicationInfo> appsInfos = null;
	public boolean historyCleared = false;
	public boolean noSdCard = false;
	public long spaceInternalTotal, spaceInternalFree, spaceExternalTotal, spaceExternalFree;
	public List<StorageUtils.StorageInfo> listStorage;

}
