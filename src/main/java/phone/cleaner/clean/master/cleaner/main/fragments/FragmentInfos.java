/*
 * Fills the info screen with memory figures, scheduler and auto-clean-up state and stored
 * statistics, and can refresh them on a timer. The constructor calls createInfos, which looks up
 * the views in the given layout and then runs updateInfos once. updateInfos rereads every source
 * on each call. Dispatcher events control refreshing: "start" turns on a loop that refreshes every
 * seven seconds, "stop" ends it at its next tick, and any other string forces a single refresh.
 */
package phone.cleaner.clean.master.cleaner.main.fragments;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.communication.IFragmentListener;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Statistics;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;
import phone.cleaner.clean.master.cleaner.utils.SchedulerUtilsIO;
import phone.cleaner.clean.master.cleaner.views.InfoView;

public class FragmentInfos implements IFragmentListener {

	/**
	 * Delay in milliseconds between automatic refreshes.
	 */
	private static final long UPDATE_INTERVAL = 7000;

	private InfoView memInfoView;

	private TextView tvMemInfo, totalMemory, availableMemory,
			tvSchedulerEnabled, tvAutoCleanUpEnabled, tvTotalFreedMem,
			tvTotalAppsClosed, tvAutoCleanUpTimes, tvTotalAppsInstalledInMB,
			tvSchedulerTotalHours;

	private View fiLayout;
	private Context fragContext;
	/**
	 * Guards the refresh loop; only onEventRaised changes it.
	 */
	private boolean autoUpdate = false;

	/**
	 * Replaced with a new Handler on each tick of the loop.
	 */
	private Handler updateHandler;

	public FragmentInfos(Context fragContext, View fiLayout) {
		this.fiLayout = fiLayout;
		this.fragContext = fragContext;
		createInfos();
	}

	/**
	 * Can run again on an existing layout, e.g. from FragmentCreator.updateInfos; it then re-finds
	 * the views before refreshing.
	 */
	protected void createInfos() {

		memInfoView = fiLayout.findViewById(R.id.memInfoView);
		memInfoView.create();

		tvMemInfo = fiLayout.findViewById(R.id.tvMemInfo);
		totalMemory = fiLayout.findViewById(R.id.tvTotalMemory);
		availableMemory = fiLayout.findViewById(R.id.tvFreeMemory);
		tvSchedulerEnabled = fiLayout.findViewById(R.id.tvSchedulerEnabled);
		tvAutoCleanUpEnabled = fiLayout.findViewById(R.id.tvAutoCleanUpEnabled);
		tvTotalFreedMem = fiLayout.findViewById(R.id.tvTotalFreedMem);
		tvTotalAppsClosed = fiLayout.findViewById(R.id.tvTotalAppsClosed);
		tvAutoCleanUpTimes = fiLayout.findViewById(R.id.tvAutoCleanUpTimes);
		tvTotalAppsInstalledInMB = fiLayout
				.findViewById(R.id.tvTotalAppsInstalledInMB);
		tvSchedulerTotalHours = fiLayout
				.findViewById(R.id.tvSchedulerTotalHours);

		updateInfos();
	}

	private void updateInfos() {

		double totalRam = MemoryUtils.getTotalRam();
		// Available memory comes in bytes and total RAM in kB, so bytes are divided into kB.
		double availRam = MemoryUtils.getAvailableMemory(fragContext) / 1024L;

		// 100 / (total / avail) equals avail * 100 / total; e.g. a total of 4,000,000 kB and
		// 1,000,000 kB available gives 100 / 4.0 = 25.
		int percentage = (int) Math.round(100 / (totalRam / availRam));
		tvMemInfo.setText(percentage + "% " + fragContext.getString(R.string.is_free));

		// Both values are in kB here, so dividing by 1024 gives rounded MB; e.g. 4,000,000 kB
		// shows as 3906 MB.
		totalMemory.setText(Math.round(totalRam / 1024) + " MB");
		availableMemory.setText(Math.round(availRam
				/ 1024) + " MB");

		memInfoView.setRamFullPercentageToDegrees(percentage);

		// Settings are loaded afresh on each refresh, so changes made elsewhere show up at the
		// next tick.
		AppSettings appSettings = new AppSettings();
		appSettings.loadSettings(fragContext);

		// Without a scheduler the field reads off. With one it reads on or off, and when the
		// scheduler is running the running text is appended after " / ".
		if (SchedulerUtilsIO.hasScheduler(fragContext)) {
			if (SchedulerUtilsIO.isSchedulerActivated(fragContext)) {
				tvSchedulerEnabled.setText(fragContext.getString(R.string.on));
			} else {
				tvSchedulerEnabled.setText(fragContext.getString(R.string.off));
			}
			if (SchedulerUtilsIO.isSchedulerRunning(fragContext)) {
				tvSchedulerEnabled.setText(tvSchedulerEnabled.getText() + " / "
						+ fragContext.getString(R.string.running));
			}
		} else {
			tvSchedulerEnabled.setText(fragContext.getString(R.string.off));
		}

		if (appSettings.isAutoCleanUpActivated()) {
			tvAutoCleanUpEnabled.setText(fragContext.getString(R.string.on));
		} else {
			tvAutoCleanUpEnabled.setText(fragContext.getString(R.string.off));
		}

		Statistics statistics = new Statistics(fragContext);

		// Freed memory is set even when the statistics map is null; in that case the four fields
		// below keep their previous text.
		tvTotalFreedMem.setText("" + MemoryUtils.formatSizeToString(statistics
				.getFreedMemoryEver()));

		if (statistics.getHmStatistics() != null) {
			tvTotalAppsClosed.setText("" + statistics.getClosedAppsEver());

			tvAutoCleanUpTimes.setText("" + statistics.getAutoCleanUpTimes());

			tvTotalAppsInstalledInMB.setText(""
					+ MemoryUtils.formatSizeToString(statistics
							.getAppsInstalledSize()));

			tvSchedulerTotalHours.setText(""
					+ statistics.getGoodNightSchedulerTotalHours());
		}
	}

	/**
	 * Each tick refreshes at once, then schedules itself again after UPDATE_INTERVAL. Once
	 * autoUpdate is false, the next tick does nothing and the chain ends.
	 */
	private void autoUpdate() {
		if (autoUpdate) {
			updateInfos();
			updateHandler = new Handler();
			updateHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					autoUpdate();
				}
			}, UPDATE_INTERVAL);
		}
	}

	@Override
	public void onEventRaised(Object data) {
		// The cast means events must be sent as strings.
		String dataString = (String) data;
		if (dataString.equals("start")) {
			autoUpdate = true;
			autoUpdate();
		} else if (dataString.equals("stop")) {
			autoUpdate = false;
		} else {
			updateInfos();
		}
	}
}
