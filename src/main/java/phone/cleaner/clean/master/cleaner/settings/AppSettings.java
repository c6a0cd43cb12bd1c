/*
 * Keeps user settings in memory and persists them, plus several string lists, as small text files
 * in the app's private data directory. loadSettings reads settings.txt and hands its text to
 * getContentFromFile, which assigns fields by the order of '#'-terminated entries, so saveSettings
 * must write them in that same order. Static helpers save and read the whitelist, junk whitelist,
 * not-suspicious list and autostart list one entry per line, and a remembered app as one encrypted
 * line. checkOldDirectory copies files from the legacy external-storage folder into the data
 * directory when the data directory is missing or holds fewer entries.
 */
package phone.cleaner.clean.master.cleaner.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.appmanager.AppManagerRow;
import phone.cleaner.clean.master.cleaner.utils.CleanUtils;
import phone.cleaner.clean.master.cleaner.utils.Cryptic;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;

/**
 * One instance holds a settings snapshot; its fields keep the defaults below until loadSettings
 * assigns them from the file.
 */
public class AppSettings {

	// SETTINGS
	private boolean isAutoCleanUpActivated = false;
	private boolean isEndAppsChecked = true;
	private boolean isCleanCacheChecked = true;
	private boolean showToast = true;

	/**
	 * The OneClick and AutoClean groups hold separate flags for the same kinds of action, each
	 * persisted and parsed on its own.
	 */
	private boolean isOneClickEndAppsChecked = true;
	private boolean isOneClickCleanCacheChecked = true;
	private boolean isOneClickDeleteBrowserFileChecked = false;
	private boolean isUseWhitelistChecked = true;
	private boolean isWidgetEnabled = false;

	/**
	 * Both spinner values start at 0 and are read back with Integer.parseInt, so a non-numeric
	 * stored value makes loading fail.
	 */
	private int valueSpinHours = 0;
	private int valueSpinMinutes = 0;
	private boolean isAutoCleanEndAppsChecked = true;
	private boolean isAutoCleanCleanCacheChecked = true;
	private boolean isAutoCleanDeleteBrowserFileChecked = false;
	private boolean isAutoCleanUseWhitelistChecked = true;

	/**
	 * Stored as a long and parsed back with Long.parseLong; stays 0 until set or loaded.
	 */
	private long firstTimeAutoClean = 0;
	private boolean endEverythingOnAutoStart = false;
	/**
	 * The default of 3 holds until a saved value is parsed.
	 */
	private int widgetUpdateInterval = 3;

	/**
	 * Distinct ids 1 through 8, one per action or device toggle name.
	 */
	public static final int END_APPS = 1;
	public static final int AIRPLANE = 2;
	public static final int WIFI = 3;
	public static final int MOBILE_DATA = 4;
	public static final int AUTO_ROTATE = 5;
	public static final int BG_SYNC = 6;
	public static final int NOTIFICATION = 7;
	public static final int BLUETOOTH = 8;

	/**
	 * Set only by loadSettings; the static helpers take their own Context instead.
	 */
	private Context context;
	
	private static final String TAG = "PO (set)";

	/**
	 * Example: internal missing and external with 4 entries copies; internal with 2 and external
	 * with 5 copies; internal with 5 and external with 5 returns false without copying. listFiles
	 * gives null for a missing directory, so its count is 0. Returns whether a copy ran and
	 * finished without an IOException.
	 */
	public static boolean checkOldDirectory(Context context) {

		File internalDir = new File(getAppDataDirPath(context));
		File externalDir = new File(getOldAppDataDirPath(context));

		// Count files
		int internalDirCount = internalDir.listFiles() != null ? internalDir.listFiles().length : 0;
		int externalDirCount = externalDir.listFiles() != null ? externalDir.listFiles().length : 0;

		/*
		 * if internal app dir does not exist && external app dir exist OR
		 * external app dir exist && it has MORE files than the internal app dir
		 * then we want to copy all the files to the internal app dir.
		 */
		if ((!internalDir.exists() && externalDir.exists()) ||
		    (externalDir.exists() && internalDirCount < externalDirCount)) {
			// Files are copied, not moved; the legacy folder is left in place.
			return copyOldFilesToNewDirectory(context);
		}

		return false;
	}

	/**
	 * Children go first because File.delete removes a directory only when it is empty; delete
	 * results are ignored, so a failure leaves that entry in place with no signal.
	 */
	public static void deleteRecursive(File fileOrDirectory) {

		// Delete the contents of a directory first
		if (fileOrDirectory.isDirectory()) {

			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * mkdirs creates the whole data path if absent; any IOException during the recursive copy
	 * turns into false, possibly after some files were already written.
	 */
	private static boolean copyOldFilesToNewDirectory(Context context) {

		File oldDirectory = new File(getOldAppDataDirPath(context));
		File newDirectory = new File(getAppDataDirPath(context));

		// Make sure new directory exist
		newDirectory.mkdirs();

		try {
			copyDirectoryOneLocationToAnotherLocation(oldDirectory, newDirectory);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Recurses through directories, creating each missing target directory with mkdir, whose
	 * parent must already exist; plain files are copied byte for byte and replace any file of the
	 * same name at the target.
	 */
	public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation) throws IOException {

		if (sourceLocation.isDirectory()) {

			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}

			String[] filesPathes = sourceLocation.list();

			// Names come from list() and the bound from a second listFiles() call on the same
			// directory; child paths on both sides are built from those names.
			for (int i = 0; i < sourceLocation.listFiles().length; i++) {
				copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, filesPathes[i]),
				                                          new File(targetLocation, filesPathes[i]));
			}

		} else {

			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);

			// Copy the bits from input stream to output stream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
	}

	/**
	 * Ensures the data directory and settings.txt exist, then concatenates every line onto a fixed
	 * prefix and parses the result. A new empty file yields only the prefix, which has no '#', so
	 * every field keeps its default. Returns false if any step throws, including a parse error;
	 * fields assigned before the error keep their new values.
	 */
	public boolean loadSettings(Context context) {
		this.context = context;

		FileInputStream fIn;
		InputStream iS;
		InputStreamReader iSR;
		BufferedReader bufferedReader;
		String line;
		String fContent = "1.0";

		String FILENAME = getAppDataDirPath(context) + "/settings.txt";

		try {

			File dataDir = new File(getAppDataDirPath(context));
			if (!dataDir.exists()) dataDir.mkdirs();

			File file = new File(FILENAME);

			// createNewFile does nothing when the file already exists, so existing settings are
			// read rather than cleared.
			file.createNewFile();

			fIn = new FileInputStream(file);
			iS = fIn;
			iSR = new InputStreamReader(iS);
			bufferedReader = new BufferedReader(iSR);

			// readLine drops line breaks, so several lines join into one string; saveSettings
			// writes no breaks, so the file is normally a single line.
			while ((line = bufferedReader.readLine()) != null)
				fContent += line;

			getContentFromFile(fContent);

			bufferedReader.close();
			iSR.close();
			iS.close();
			fIn.close();
		} catch (Exception ex) {
			return false;
		}

		return true;
	}

	/**
	 * Writes all eighteen settings as key=value pairs, each ending in '#', replacing the whole
	 * file. The parser ignores the key text and uses only position, so a new setting must be
	 * appended at the end here and given the next countSettings number in getContentFromFile.
	 * Write errors are swallowed, so callers get no signal of failure.
	 */
	public void saveSettings(Context context) {

		String FILENAME = getAppDataDirPath(context) + "/settings.txt";
		String string = "isAutoCleanUpActivated=" + isAutoCleanUpActivated + "#" +
		                "isEndAppsChecked=" + isEndAppsChecked + "#" +
		                "isCleanCacheChecked=" + isCleanCacheChecked + "#" +
		                "showToast=" + showToast + "#" +
		                "firstTimeAutoClean=" + firstTimeAutoClean + "#" +
		                "isOneClickEndAppsChecked=" + isOneClickEndAppsChecked + "#" +
		                "isOneClickCleanCacheChecked=" + isOneClickCleanCacheChecked + "#" +
		                "isOneClickDeleteBrowserFileChecked=" + isOneClickDeleteBrowserFileChecked + "#" +
		                "isUseWhitelistChecked=" + isUseWhitelistChecked + "#" +
		                "valueSpinHours=" + valueSpinHours + "#" +
		                "valuespinMinutes=" + valueSpinMinutes + "#" +
		                "isWidgetEnabled=" + isWidgetEnabled + "#" +
		                "widgetUpdateInterval=" + widgetUpdateInterval + "#" +
		                "endEverythingOnAutoStart=" + endEverythingOnAutoStart + "#" +
		                "isAutoCleanEndAppsChecked=" + isAutoCleanEndAppsChecked + "#" +
		                "isAutoCleanCleanCacheChecked=" + isAutoCleanCleanCacheChecked + "#" +
		                "isAutoCleanDeleteBrowserFileChecked=" + isAutoCleanDeleteBrowserFileChecked + "#" +
		                "isAutoCleanUseWhitelistChecked=" + isAutoCleanUseWhitelistChecked + "#";
		FileOutputStream fOut;
		OutputStream s;
		OutputStreamWriter oSW;

		try {
			File file = new File(FILENAME);
			// A fresh install may lack the data directory, so parents are created before the file.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// FileOutputStream truncates the file, so no text from a longer earlier write survives
			// past the new content.
			fOut = new FileOutputStream(file);
			s = fOut;

			oSW = new OutputStreamWriter(s);
			oSW.write(string.toCharArray());

			oSW.close();
			s.close();
			fOut.close();
		} catch (Exception ex) {
		}
	}

	/* Get only the settings*/
	public void getContentFromFile(String fContent) {
		// Scans for '=' and '#': the last '=' seen marks where a value starts, and each '#' closes
		// the entry numbered by countSettings. Flags look only at the first character of the
		// value. Example: for 'showToast=false#', adjPosStart points at 'f',
		// substring(adjPosStart, pos - 1) is 'fals', and showToast becomes false; 'true' gives
		// 'tru' and true.
		int pos = 1;
		int adjPosStart = 0;
		int countSettings = 0;

		// Each of the seven passes resets countSettings and adjPosStart and rescans the whole
		// string, so every pass assigns the same values.
		for (int i = 0; i < 7; i++) {
			// Loop through each setting, starting with #settings
			// Check for the next "="
			countSettings = 1;
			adjPosStart = 0;

			// Scanning starts at index 1; the fixed prefix contains no '=' or '#', so counting
			// begins at the first stored entry.
			for (pos = 1; pos < fContent.length(); pos++) {
				if (fContent.charAt(pos) == '=') {
					adjPosStart = pos + 1; // Create position after match
					// so we can get the value
				}
				if (fContent.charAt(pos) == '#') {
					if (countSettings == 1) {
						// The substring stops one character short of '#', so a one-character value
						// gives an empty string and charAt(0) throws, which loadSettings reports
						// as false.
						if (fContent.substring(adjPosStart, pos - 1).charAt(0) == 't')
							isAutoCleanUpActivated = true;
						else
							isAutoCleanUpActivated = false;
					}
					if (countSettings == 2) {
						if (fContent.substring(adjPosStart, pos - 1).charAt(0) == 't')
							isEndAppsChecked = true;
						else isEndAppsChecked = false;
					}
					if (countSettings == 3) {
						if (fContent.substring(adjPosStart, pos - 1).charAt(0) == 't')
							isCleanCacheChecked = true;
						else
							isCleanCacheChecked = false;
					}

					if (countSettings == 4) {
						if (fContent.substring(adjPosStart, pos - 1).charAt(0) == 't')
							showToast = true;
						else
							showToast = false;
					}

					// Numeric values keep their last character: 'firstTimeAutoClean=120#' yields
					// '120'. A non-numeric value throws NumberFormatException.
					if (countSettings == 5) firstTimeAutoClean = Long.parseLong(fContent.substring(adjPosStart, pos));

					if (countSettings == 6) {
						if (fContent.substring(adjPosStart, pos - 1).charAt(0) == 't')
							isOneClickEndAppsChecked = true;
						else
							isOneClickEndAppsChecked = false;
					}
					if (countSettings == 7) {
						if (fContent.substring(adjPosStart, pos - 1).charAt(0) == 't')
							isOneClickCleanCacheChecked = true;
						else
							isOneClickCleanCacheChecked = false;
					}
					if (countSettings == 8) {
						if (fContent.substring(adjPosStart, pos - 1).charAt(0) == 't')
							isOneClickDeleteBrowserFileChecked = true;
						else
							isOneClickDeleteBrowserFileChecked = false;
					}
					if (countSettings == 9) {
						if (fContent.substring(adjPosStart, pos - 1).charAt(0) == 't')
							isUseWhitelistChecked = true;
						else
							isUseWhitelistChecked = false;
					}

					// Hours and minutes go through their setters, which assign without any range
					// check.
					if (countSettings == 10) setValueSpinHours(Integer.parseInt(fContent.substring(adjPosStart, pos)));

					if (countSettings == 11) setValueSpinMinutes(Integer.parseInt(fContent.substring(adjPosStart, pos)));

					if (countSettings == 12) {
						if (fContent.substring(adjPosStart, pos - 1).charAt(0) == 't')
							isWidgetEnabled = true;
						else
							isWidgetEnabled = false;
					}

					if (countSettings == 13) setWidgetUpdateInterval(Integer.parseInt(fContent.substring(adjPosStart, pos)));

					if (countSettings == 14) {
						if (fContent.substring(adjPosStart, pos - 1).charAt(0) == 't')
							endEverythingOnAutoStart = true;
						else
							endEverythingOnAutoStart = false;
					}

					if (countSettings == 15) {
						if (fContent.substring(adjPosStart, pos - 1).charAt(0) == 't')
							isAutoCleanEndAppsChecked = true;
						else
							isAutoCleanEndAppsChecked = false;
					}
					if (countSettings == 16) {
						if (fContent.substring(adjPosStart, pos - 1).charAt(0) == 't')
							isAutoCleanCleanCacheChecked = true;
						else
							isAutoCleanCleanCacheChecked = false;
					}
					if (countSettings == 17) {
						if (fContent.substring(adjPosStart, pos - 1).charAt(0) == 't')
							isAutoCleanDeleteBrowserFileChecked = true;
						else
							isAutoCleanDeleteBrowserFileChecked = false;
					}
					if (countSettings == 18) {
						if (fContent.substring(adjPosStart, pos - 1).charAt(0) == 't')
							isAutoCleanUseWhitelistChecked = true;
						else
							isAutoCleanUseWhitelistChecked = false;
					}

					// Counted only on '#', so any entries after the eighteenth are scanned but
					// assigned to nothing.
					countSettings++;
				}
			}
		}
	}

	/**
	 * Writes content to the given name plus '.txt' in the data directory, replacing earlier
	 * content; unlike the list savers it does not create missing parent directories, and errors
	 * are only printed.
	 */
	public static void quickWriteFile(Context context, String content, String filename) {
		BufferedWriter out;
		try {
			out = new BufferedWriter(new FileWriter(getAppDataDirPath(context) + "/" + filename + ".txt"));
			out.write(content);

			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Whitelist manager
	public static void saveWhiteList(ArrayList<String> whiteList, Context context) {
		// Overwrites whitelist.txt with one entry per line in list order; an empty list leaves an
		// empty file.
		try {
			BufferedWriter out;
			File file = new File(getAppDataDirPath(context) + "/whitelist.txt");
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			out = new BufferedWriter(new FileWriter(file));
			for (String entry : whiteList) {
				out.write(entry);
				out.newLine();
				out.flush();
			}
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns each line of whitelist.txt in file order. If the file cannot be read, a default list
	 * is built, written back so later calls find it, and returned; it holds the value from
	 * GeneralUtils.whatSnapInstalled unless that value equals the fixed string checked below.
	 */
	public static ArrayList<String> getWhiteList(Context context) {

		BufferedReader in;
		ArrayList<String> result = new ArrayList<String>();

		try {
			in = new BufferedReader(new FileReader(getAppDataDirPath(context)+"/whitelist.txt"));
			String inLine;
			while ((inLine = in.readLine()) != null) {
				// Each line read is also echoed to standard output.
				System.out.println("LINE: " + inLine + "\n");
				result.add(inLine);
			}

			in.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Start a new whitelist, holding the installed Snap package if there is one
			ArrayList<String> defaultList = new ArrayList<String>();
			String installedSnap = GeneralUtils.whatSnapInstalled(context);
			if (!installedSnap.equals("1.0")) defaultList.add(installedSnap);
			saveWhiteList(defaultList, context);
			return defaultList;
		} catch (IOException e) {
			e.printStackTrace();
			// Same recovery as the missing-file case, so a read error partway through discards
			// lines already read.
			ArrayList<String> defaultList = new ArrayList<String>();
			String installedSnap = GeneralUtils.whatSnapInstalled(context);
			if (!installedSnap.equals("1.0")) defaultList.add(installedSnap);
			saveWhiteList(defaultList, context);
			return defaultList;
		}

		return result;
	}

	/**
	 * Reads junkwhitelist.txt into a set, so duplicate lines collapse to one entry. On a read
	 * failure an empty set is saved, creating the file, and returned.
	 */
	public static HashSet<String> getJunkWhitelist(Context context) {

		BufferedReader in;

		HashSet<String> result = new HashSet<String>();

		try {
			in = new BufferedReader(new FileReader(getAppDataDirPath(context)+"/junkwhitelist.txt"));
			String inLine;
			while ((inLine = in.readLine()) != null) {
				System.out.println("LINE: " + inLine + "\n");
				result.add(inLine);
			}

			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			HashSet<String> emptySet = new HashSet<String>();
			saveJunkWhitelist(emptySet, context);
			return emptySet;
		} catch (IOException e) {
			e.printStackTrace();
			HashSet<String> emptySet = new HashSet<String>();
			saveJunkWhitelist(emptySet, context);
			return emptySet;
		}

		return result;
	}

	/**
	 * HashSet iteration order is not defined, so the saved line order can differ from the order
	 * entries were added.
	 */
	public static void saveJunkWhitelist(HashSet<String> whiteList, Context context) {
		try {
			BufferedWriter out;
			File file = new File(getAppDataDirPath(context) + "/junkwhitelist.txt");
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			out = new BufferedWriter(new FileWriter(file));
			for (String entry : whiteList) {
				out.write(entry);
				out.newLine();
				out.flush();
			}

			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Ignore Suspicious App Manager

	public static ArrayList<String> getNotSuspiciousList(Context context) {

		// Same pattern as the junk whitelist but kept as an ordered list that keeps duplicates;
		// any read failure saves and returns an empty list, discarding lines already read.
		BufferedReader in;
		ArrayList<String> result = new ArrayList<String>();

		try {
			in = new BufferedReader(new FileReader(getAppDataDirPath(context)+"/notsuspicious.txt"));
			String inLine;
			while ((inLine = in.readLine()) != null) {
				System.out.println("LINE: " + inLine + "\n");
				result.add(inLine);
			}

			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ArrayList<String> emptyList = new ArrayList<String>();
			saveNotSuspiciousList(emptyList, context);
			return emptyList;
		} catch (IOException e) {
			e.printStackTrace();
			ArrayList<String> emptyList = new ArrayList<String>();
			saveNotSuspiciousList(emptyList, context);
			return emptyList;
		}

		return result;
	}

	/**
	 * Overwrites notsuspicious.txt with one entry per line; errors are printed, not reported.
	 */
	public static void saveNotSuspiciousList(ArrayList<String> notSuspiciousList, Context context) {
		try {
			BufferedWriter out;
			File file = new File(getAppDataDirPath(context) + "/notsuspicious.txt");
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			out = new BufferedWriter(new FileWriter(file));
			for (String entry : notSuspiciousList) {
				out.write(entry);
				out.newLine();
				out.flush();
			}
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Deleted Apps List
	public static void saveDeletedAppsList(ArrayList<String> deletedAppsList, Context context, List<AppManagerRow> fewApps) {
		// Both overloads forward to Tracking.saveDeletedAppsList with a list of rows.
		Tracking.saveDeletedAppsList(deletedAppsList, context, fewApps);
	}

	public static void saveDeletedAppsList(ArrayList<String> deletedAppsList, Context context, AppManagerRow app) {

		// Wraps the single app in a one-element list so it can use the list form.
		ArrayList<AppManagerRow> fewApps = new ArrayList<AppManagerRow>();
		fewApps.add(app);
		Tracking.saveDeletedAppsList(deletedAppsList, context, fewApps);
	}

	public static ArrayList<String> getDeletedAppsList(Context context) {

		// Reading is delegated to Tracking as well.
		return Tracking.getDeletedAppsList(context);
	}

	// SAVE END ON AUTOSTART LIST
	public static void saveEndOnAutoStartList(ArrayList<String> list, Context context) {

		BufferedWriter out;
		// Overwrites autostartlist.txt with one entry per line; write errors are printed and not
		// reported to the caller.
		File file = new File(getAppDataDirPath(context) + "/autostartlist.txt");

		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			out = new BufferedWriter(new FileWriter(file));
			for (String entry : list) {
				out.write(entry);
				out.newLine();
				out.flush(); // Writes the buffer.
			}

			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other list readers, returns null rather than a default when the file is missing
	 * or unreadable, and creates no file, so callers must check for null before iterating.
	 */
	public static ArrayList<String> getEndOnAutoStartList(Context context) {
		BufferedReader in;
		ArrayList<String> result = new ArrayList<String>();

		try {
			in = new BufferedReader(new FileReader(getAppDataDirPath(context)+"/autostartlist.txt"));
			String inLine;
			while ((inLine = in.readLine()) != null) {
				result.add(inLine);
			}

			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return result;
	}

	// Remember clicked Apps
	public static void rememberClickedApp(Context context, String pckgName, String appName) {

		// Check if app is still installed
		boolean notInstalled = true;
		// Compares against every installed package; the record is written only when no match is
		// found.
		for (PackageInfo pAppInfo : CleanUtils.getInstalledApps(context)) {
			if (pAppInfo.packageName.equals(pckgName)) notInstalled = false;
		}

		if (notInstalled) {
			// A Statistics object is built from the context, given 1 through setRememberedApps,
			// and saved with false before the file is written.
			Statistics stat = new Statistics(context);
			stat.setRememberedApps(1);
			stat.saveStatistics(false);

			BufferedWriter out;
			try {
				// The file holds a single record: FileWriter replaces its content, so each call
				// keeps only the latest app.
				File file = new File(getAppDataDirPath(context) + "/remapp.s");
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				out = new BufferedWriter(new FileWriter(file));
				// The record before encryption is package name, '#', app name, ';', passed through
				// Cryptic.encrypt and written as one line.
				out.write(Cryptic.encrypt(pckgName + '#' + appName + ';'));

				out.newLine();
				out.flush(); // Writes the buffer.

				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads only the first line of remapp.s and returns it after Cryptic.decrypt. Returns null if
	 * the file does not exist or reading throws.
	 */
	public static String getRememberedClickedApp(Context context) {
		File file = new File(getAppDataDirPath(context) + "/remapp.s");
		BufferedReader in;

		if (file.exists()) {

			try {
				in = new BufferedReader(new FileReader(file));
				String inLine;
				inLine = in.readLine();

				in.close();
				return Cryptic.decrypt(inLine);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;

	}

	/**
	 * ApplicationInfo.dataDir is the app's private data directory; every file helper in this class
	 * builds its path on it.
	 */
	public static String getAppDataDirPath(Context context) {
		return context.getApplicationInfo().dataDir;
	}

	/**
	 * The path is the external storage root joined with the app_name string resource, so it
	 * changes if that resource text changes.
	 */
	public static String getOldAppDataDirPath(Context context) {
		// Legacy data location on the external storage
		return Environment.getExternalStorageDirectory().toString() + "/"
		       + context.getString(R.string.app_name);
	}

	/**
	 * isActivatedChecked and isAutoCleanUpActivated read the same field, and both matching setters
	 * write it.
	 */
	public boolean isActivatedChecked() {
		return isAutoCleanUpActivated;
	}

	public void setActivatedChecked(boolean isAutoCleanUpActivated) {
		this.isAutoCleanUpActivated = isAutoCleanUpActivated;
	}

	public boolean isEndAppsChecked() {
		return isEndAppsChecked;
	}

	public void setEndAppsChecked(boolean isEndAppsChecked) {
		this.isEndAppsChecked = isEndAppsChecked;
	}

	public boolean isCleanCacheChecked() {
		return isCleanCacheChecked;
	}

	public void setCleanCacheChecked(boolean isCleanCacheChecked) {
		this.isCleanCacheChecked = isCleanCacheChecked;
	}

	public boolean isToastShown() {
		return showToast;
	}

	public void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}

	public long getFirstTimeAutoClean() {
		return firstTimeAutoClean;
	}

	public void setFirstTimeAutoClean(long firstTimeAutoClean) {
		this.firstTimeAutoClean = firstTimeAutoClean;
	}

	public boolean isAutoCleanUpActivated() {
		return isAutoCleanUpActivated;
	}

	public void setAutoCleanUpActivated(boolean isAutoCleanUpActivated) {
		this.isAutoCleanUpActivated = isAutoCleanUpActivated;
	}

	public boolean isOneClickEndAppsChecked() {
		return isOneClickEndAppsChecked;
	}

	public void setOneClickEndAppsChecked(boolean isOneClickEndAppsChecked) {
		this.isOneClickEndAppsChecked = isOneClickEndAppsChecked;
	}

	public boolean isOneClickCleanCacheChecked() {
		return isOneClickCleanCacheChecked;
	}

	public void setOneClickCleanCacheChecked(boolean isOneClickCleanCacheChecked) {
		this.isOneClickCleanCacheChecked = isOneClickCleanCacheChecked;
	}

	public boolean isOneClickDeleteBrowserFileChecked() {
		return isOneClickDeleteBrowserFileChecked;
	}

	public void setOneClickDeleteBrowserFileChecked(boolean isOneClickDeleteBrowserFileChecked) {
		this.isOneClickDeleteBrowserFileChecked = isOneClickDeleteBrowserFileChecked;
	}

	public boolean isUseWhitelistChecked() {
		return isUseWhitelistChecked;
	}

	public void setUseWhitelistChecked(boolean isUseWhitelistChecked) {
		this.isUseWhitelistChecked = isUseWhitelistChecked;
	}

	/**
	 * No range check; any int, including a negative one, is stored and later saved.
	 */
	public int getValueSpinMinutes() {
		return valueSpinMinutes;
	}

	public void setValueSpinMinutes(int valueSpinMinutes) {
		this.valueSpinMinutes = valueSpinMinutes;
	}

	public int getValueSpinHours() {
		return valueSpinHours;
	}

	public void setValueSpinHours(int valueSpinHours) {
		this.valueSpinHours = valueSpinHours;
	}

	public boolean isWidgetEnabled() {
		return isWidgetEnabled;
	}

	public void setWidgetEnabled(boolean isWidgetEnabled) {
		this.isWidgetEnabled = isWidgetEnabled;
	}

	/**
	 * Stored as given; it reaches disk only when saveSettings runs.
	 */
	public void setWidgetUpdateInterval(int widgetUpdateInterval) {
		this.widgetUpdateInterval = widgetUpdateInterval;
	}

	public int getWidgetUpdateInterval() {
		return widgetUpdateInterval;
	}

	public boolean isEndEverythingOnAutoStart() {
		return endEverythingOnAutoStart;
	}

	public void setEndEverythingOnAutoStart(boolean endOnAutoStart) {
		this.endEverythingOnAutoStart = endOnAutoStart;
	}

	// Auto Clean Variables
	public boolean isAutoCleanUseWhitelistChecked() {
		return isAutoCleanUseWhitelistChecked;
	}

	public void setAutoCleanUseWhitelistChecked(boolean isAutoCleanUseWhitelistChecked) {
		this.isAutoCleanUseWhitelistChecked = isAutoCleanUseWhitelistChecked;
	}

	public boolean isAutoCleanEndAppsChecked() {
		return isAutoCleanEndAppsChecked;
	}

	public void setAutoCleanEndAppsChecked(boolean isAutoCleanEndAppsChecked) {
		this.isAutoCleanEndAppsChecked = isAutoCleanEndAppsChecked;
	}

	public boolean isAutoCleanCleanCacheChecked() {
		return isAutoCleanCleanCacheChecked;
	}

	public void setAutoCleanCleanCacheChecked(boolean isAutoCleanCleanCacheChecked) {
		this.isAutoCleanCleanCacheChecked = isAutoCleanCleanCacheChecked;
	}

	public boolean isAutoCleanDeleteBrowserFileChecked() {
		return isAutoCleanDeleteBrowserFileChecked;
	}

	public void setAutoCleanDeleteBrowserFileChecked(boolean isAutoCleanDeleteBrowserFileChecked) {
		this.isAutoCleanDeleteBrowserFileChecked = isAutoCleanDeleteBrowserFileChecked;
	}

}
