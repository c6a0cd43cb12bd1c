/*
 * Runs one automatic cleanup each time it is started. It reloads the settings, optionally closes
 * running apps and records their names, optionally clears cache, shows a tray notification, and
 * adds to the stored run count and freed-memory total. A start whose action is the app-widget
 * update takes the same path but skips the run count, redraws every one-click widget and stops the
 * service; other starts leave it running. Bound clients can call autoCleanUp through the local
 * binder, which uses the settings loaded by the last start.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.autocleanup;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.HashMap;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.notification.TrayNotification;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Statistics;
import phone.cleaner.clean.master.cleaner.settings.Tracking;
import phone.cleaner.clean.master.cleaner.utils.CleanUtils;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;
import phone.cleaner.clean.master.cleaner.widget.OneClickWidgetService;

public class AutoCleanService extends Service {

	private final IBinder serviceBinder = new LocalBinder();
	private AppSettings poSettings;

	public class LocalBinder extends Binder {
		public AutoCleanService getService() {
			return AutoCleanService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Settings are reloaded on every start, so changes saved by the settings screen apply to
		// the next alarm.
		poSettings = new AppSettings();
		poSettings.loadSettings(this);

		// A null intent, as a sticky restart by the system delivers, returns without running a
		// cleanup.
		if (intent == null)
			return START_STICKY_COMPATIBILITY;

		if (intent.getAction() != null && AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
			autoCleanUp(true);
		} else {
			autoCleanUp(false);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return serviceBinder;
	}

	public void autoCleanUp(boolean isWidgetUpdate) {
		String cleanUpMessage = "";
		// Memory is sampled before apps are closed, so the difference afterwards is the amount
		// freed; for example, 300 MB available before and 420 MB after reports 120 MB.
		long oldAvailableMemory = MemoryUtils.getAvailableMemory(this);
		long newAvailableMemory;

		if (poSettings.isAutoCleanEndAppsChecked()) {
			ArrayList<String> closedApps = CleanUtils.closeAppsAndGetNames(this, poSettings.isAutoCleanUseWhitelistChecked(), null);
			HashMap<String, Integer> stoppedAppsStatistics = Tracking.getStoppedAppsList(getBaseContext());
			Tracking.addAllToStoppedAppsList(stoppedAppsStatistics, closedApps);
			Tracking.saveStoppedAppsList(stoppedAppsStatistics, getBaseContext());

			newAvailableMemory = MemoryUtils.getAvailableMemory(this);
			long freedMem = newAvailableMemory - oldAvailableMemory;
			cleanUpMessage += closedApps.size() + " " + getString(R.string.apps_closed) + "\n" +
					getString(R.string.new_free_memory) + ": " +
					MemoryUtils.formatSizeToString(freedMem) + ". ";
			// From here the variable holds the freed amount, which the statistics total adds
			// below; a run that closes no apps adds nothing.
			oldAvailableMemory = freedMem;
		}

		if (poSettings.isAutoCleanCleanCacheChecked()) {

			// A line break separates the cache line from the app summary only when both parts are
			// present.
			if (poSettings.isAutoCleanEndAppsChecked())
				cleanUpMessage += "\n";
			cleanUpMessage += getString(R.string.cleared_cache) + ": "
					+ CleanUtils.cleanCache(this);
		}
		if (poSettings.isToastShown())
			TrayNotification.showNotification(this, TrayNotification.AUTO_CLEAN_UP, cleanUpMessage);
		Statistics statistics = new Statistics(this);
		// Widget-triggered runs add to the freed-memory total but not to the run count.
		if (!isWidgetUpdate)
			statistics.setAutoCleanUpTimes(statistics.getAutoCleanUpTimes() + 1);
		statistics.setFreedMemoryEver(statistics.getFreedMemoryEver() + (poSettings.isAutoCleanEndAppsChecked() ? oldAvailableMemory : 0));
		statistics.saveStatistics(true);
		if (isWidgetUpdate) {
			ComponentName thisWidget = new ComponentName(getApplicationContext(), OneClickWidgetService.class);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			for (int widgetId : allWidgetIds) {
				// Each widget gets a fresh layout that replaces its previous views.
				RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_layout);
				appWidgetManager.updateAppWidget(widgetId, remoteViews);
			}
			// Only the widget path stops the service.
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
