/*
 * Handles a broadcast carrying a task id and a START or END command, holding a partial wake lock
 * while it works. A START for an activated task that is not running starts it when today is one of
 * its week days: startSaveEnergy switches off what the task's settings string asks for and builds
 * the task's fallback string from those toggles. An END for a running task reads that fallback
 * back, restores the listed features and adds the elapsed time to statistics. An id with no stored
 * task has its scheduling cancelled.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import phone.cleaner.clean.master.cleaner.notification.TrayNotification;
import phone.cleaner.clean.master.cleaner.settings.Statistics;
import phone.cleaner.clean.master.cleaner.settings.Tracking;
import phone.cleaner.clean.master.cleaner.utils.CleanUtils;
import phone.cleaner.clean.master.cleaner.utils.EnergyUtils;
import phone.cleaner.clean.master.cleaner.utils.SchedulerUtilsIO;

/**
 * {@link BroadcastReceiver} for starting/stopping a {@link SchedulerTask}.
 */
public class SchedulerReceiver extends BroadcastReceiver {
	private SchedulerTask schTask;
	private String sFallback;
	private Context context;
	private int id = 0;
	
	@Override
	public void onReceive(Context context, Intent intent){
		 PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		 PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		 wl.acquire();	// keeps the CPU awake while the task is handled
		this.context = context;
		if(intent.getExtras() != null){
			Bundle extras = intent.getExtras();
			// Bundle.getInt returns 0 for a missing key, so a broadcast without "id" or "command"
			// is treated as id 0 and command 0.
			id = extras.getInt("id");
			// Only the presence of the "do now" key matters, not its value.
			boolean doNow = extras.containsKey("do now");
			
			ArrayList<SchedulerTask> tasks = SchedulerUtilsIO.getSchedulerTasks(context);
			for (SchedulerTask task : tasks) {
				if(task.getId() == id){
					schTask = task;
					break;
				}
			}
			
			if(schTask != null && extras.getInt("command") == SchedulerTask.START && schTask.isActivated()){
				// A running task is not started again, so the fallback it recorded is kept.
				// Otherwise, whichever branch is taken, a start command starts the task exactly when
				// today is one of its selected days.
				if((doNow || !tooLongAgoStart()) && !schTask.isRunning()){
					if(isTodaySelectedDay() && doNow){
						startSaveEnergy();
					} else if(isTodaySelectedDay()){
						startSaveEnergy();
					}
				} else if(!schTask.isRunning() && isTodaySelectedDay()){
					startSaveEnergy();
				}
			} else if(schTask != null && extras.getInt("command") == SchedulerTask.END && schTask.isRunning()){
				endSaveEnergy();
			} else if(schTask == null){
				// Builds a bare task holding just the id, so cancelScheduler can be called for an
				// id that has no stored task.
				schTask = new SchedulerTask(id);
				SchedulerTask.cancelScheduler(context, schTask);
			}
		}
		wl.release();
	}
	
	private boolean tooLongAgoStart(){
		if(schTask == null)
			return true;
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		
		// Compares whole hours only: a start hour of 22 counts as too long ago from 23:00 on, but
		// not at 22:59.
		return schTask.getFromHours() < cal.get(Calendar.HOUR_OF_DAY);
	}
	
	private boolean tooLongAgoEnd(){
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		
		return schTask.getUntilHours() < cal.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * @see EnergyUtils
	 */
	public void startSaveEnergy(){
		// Cleared first, so the fallback saved below holds only what this run changed.
		sFallback = "";
		String sCommand = schTask.getSchedulerSettings();
		
		if(sCommand.contains("3")){
			sFallback += EnergyUtils.toggleWiFi(context, false);
		}
		if(sCommand.contains("4")){
			sFallback += EnergyUtils.toggleMobileDataEnabled(context, false);
		}
		// Bluetooth and auto-sync are recorded only when they were on, so ending the task turns on
		// only those that had been on.
		if(sCommand.contains("8") && EnergyUtils.isBluetoothOn()){
			sFallback += "8";
			EnergyUtils.toggleBluetooth(false);
		}
		if(sCommand.contains("6") && EnergyUtils.isAutoSyncOn()){
			sFallback += "6";
			EnergyUtils.toggleAutoSync(false);
		}
		if(sCommand.contains("2")){
			sFallback += EnergyUtils.toggleAirplaneMode(context, 1);
		}
		if(sCommand.contains("1")){
			// Closed app names are merged into the tracked stopped-apps list, and their count is
			// added to the lifetime total; for example, 5 closed apps raise 20 to 25.
			ArrayList<String> closedApps = CleanUtils.closeAppsAndGetNames(context, true, null);
			HashMap<String, Integer> allStoppedApps = Tracking.getStoppedAppsList(context);
			Tracking.addAllToStoppedAppsList(allStoppedApps, closedApps);
            Tracking.saveStoppedAppsList(allStoppedApps, context);
			Statistics stats = new Statistics(context);
			stats.setClosedAppsEver(stats.getClosedAppsEver() + closedApps.size());
			stats.saveStatistics(true);
		}
		
		// Fallback, running flag and start time are saved together so a later END broadcast can
		// read them back.
		schTask.setSchedulerFallback(sFallback);
		schTask.setRunning(true);
		schTask.setSchedulerStart(System.currentTimeMillis());
		SchedulerTask.saveThisTask(context, schTask);
		Log.d("&&&", "schedulerfallback=" + sFallback);
		
		// A settings string containing 7 shows the sleeping notification; endSaveEnergy hides it
		// under the same test.
		if(schTask.getSchedulerSettings().contains("7")) {
			TrayNotification.showNotification(context, TrayNotification.SLEEPING, schTask.getNotificationText());
		}
	}
	
	/**
	 * @see EnergyUtils
	 */
	private void endSaveEnergy(){
		if(schTask != null){
			// Restoration follows the fallback recorded at start, not the current settings string.
			sFallback = schTask.getSchedulerFallback();
			if(sFallback.contains("2")){
				EnergyUtils.toggleAirplaneMode(context, 0);
			}
			if(sFallback.contains("3")){
				EnergyUtils.toggleWiFi(context, true);
			}
			if(sFallback.contains("4")){
				EnergyUtils.toggleMobileDataEnabled(context, true);
			}
			if(sFallback.contains("6")){
				EnergyUtils.toggleAutoSync(true);
			}
			if(sFallback.contains("8")){
				sFallback += "8";
				EnergyUtils.toggleBluetooth(true);
			}
			
			Statistics stats = new Statistics(context);
			long millis = 0;
			// A start time of 0 adds nothing; otherwise, for example, a start 3,600,000 ms before
			// now adds one hour.
			if(schTask.getSchedulerStart() != 0)
				millis = System.currentTimeMillis() - schTask.getSchedulerStart();
			stats.setGoodNightSchedulerMilliSec(stats.getGoodNightSchedulerMilliSec() + millis);
			stats.saveStatistics(true);
			
			schTask.setRunning(false);
			schTask.setSchedulerStart(0);
			SchedulerTask.saveThisTask(context, schTask);

			if(schTask.getSchedulerSettings().contains("7")) {
				TrayNotification.hideNotification(context, TrayNotification.SLEEPING);
			}
		}
	}
	
	/**
	 * @return whether today's day of week is one of the task's selected week days
	 */
	private boolean isTodaySelectedDay(){
		if(schTask == null){
			schTask = new SchedulerTask(id);
			SchedulerTask.cancelScheduler(context, schTask);
			return false;
		}
		String sWeekDays = schTask.getWeekDays();
		Date today = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);
		// Calendar numbers the days from Sunday as 1 to Saturday as 7, and the test is a substring
		// match: on a Wednesday (4), week days "246" match.
		if(sWeekDays.contains("" + cal.get(Calendar.DAY_OF_WEEK))){
			return true;
		}
		
		return false;
	}
}
