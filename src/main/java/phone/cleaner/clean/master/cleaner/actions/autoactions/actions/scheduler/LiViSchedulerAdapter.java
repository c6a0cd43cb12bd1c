/*
 * Backs a ListView of scheduler tasks: each row shows a task's name, time window, week days and
 * running marker, plus a checkbox bound to its activated flag. Ticking or unticking saves that
 * task and then re-plans every task in the list, starting the scheduler for activated ones and
 * cancelling the rest. Drawing a row also reconciles the task's running state with its activation
 * and the current time, so rendering a row can start or end a task.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import phone.cleaner.clean.master.cleaner.R;

/**
 * Populating the list with the SchedulerTasks and receiving if a checkbox in a list item is ticked or not.
 * If a checkbox is ticked, only then, the SchedulerTask will be activated
 */
public class LiViSchedulerAdapter extends BaseAdapter {
	ArrayList<SchedulerTask> alSchTasks;
	Context context;

	/**
	 *
	 * @param context
	 * @param alSchTask an ArrayList of {@link SchedulerTask}S to display in the list.
	 */
	public LiViSchedulerAdapter(Context context, ArrayList<SchedulerTask> alSchTask) {
		this.context = context;
		this.alSchTasks = alSchTask;
	}

	@Override
	public int getCount() {
		return alSchTasks.size();
	}

	@Override
	public Object getItem(int position) {
		return alSchTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; the task itself is reached through getItem.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.schedulers_entry, null);
        
        final SchedulerTask task = alSchTasks.get(position);
        TextView tvSchedulerTime = (TextView) rowView.findViewById(R.id.tvSchedulerTime);
        TextView tvWeekdays = (TextView) rowView.findViewById(R.id.tvWeekdays);
        CheckBox chkboxActivateScheduler = (CheckBox) rowView.findViewById(R.id.chkboxActivateScheduler);
        TextView tvRunning = (TextView) rowView.findViewById(R.id.tvRunning);
        
        TextView tvSchedulerName = (TextView) rowView.findViewById(R.id.tvSchedulerName);
        tvSchedulerName.setText(task.getName());
        
        // Builds the window label as from-hours:from-minutes - until-hours:until-minutes, each
        // part passed through convertIntTimeToNiceString.
        String sSchedulerTime = SchedulerTask.convertIntTimeToNiceString(task.getFromHours()) + ":" + SchedulerTask.convertIntTimeToNiceString(task.getFromMinutes()) + " - " 
        						+ SchedulerTask.convertIntTimeToNiceString(task.getUntilHours()) + ":" + SchedulerTask.convertIntTimeToNiceString(task.getUntilMinutes());
        tvSchedulerTime.setText(sSchedulerTime);
        tvWeekdays.setText(task.getWeekDaysToNiceString(context));
        
        if(task.isRunning())
        	tvRunning.setVisibility(View.VISIBLE);
        else
        	tvRunning.setVisibility(View.INVISIBLE);
        
        // The checked state is set before the listener is attached, so filling in the row does not
        // trigger a save.
        chkboxActivateScheduler.setChecked(task.isActivated());
        
        chkboxActivateScheduler.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				task.setActivated(isChecked);
				SchedulerTask.checkIfFallbackChanged(context, task);
				// The task is saved before planTasks runs, so the stored copy matches the flag
				// that planTasks acts on.
				SchedulerTask.saveThisTask(context, task);
				planTasks();
			}
		});
        
        // Runs after the marker was set above, so that marker is overwritten here when the task is
        // started or ended.
        checkIfRunningShouldBeChanged(task, tvRunning);
        
        return rowView;
	}
	 
	/**
	 * @return whether the task was stopped or started
	 */
	private boolean checkIfRunningShouldBeChanged(SchedulerTask task, TextView tvRunning){
		// Ends the task if it is marked running but is either deactivated or outside its schedule;
		// starts it if it is activated, not running and due now. Example: an activated task
		// flagged running whose window has passed is set not running, ended, and its marker
		// hidden.
		if((!task.isActivated() && task.isRunning()) || (task.isActivated() && task.isRunning() && !SchedulerTask.shouldBeRunningRightNow(context, task))) {
			task.setRunning(false);
			SchedulerTask.endSchedulerTask(context, task);
        	tvRunning.setVisibility(View.INVISIBLE);
        	
        	return true;
		} else if(task.isActivated() && !task.isRunning() && SchedulerTask.shouldBeRunningRightNow(context, task)) {
			task.setRunning(true);
			SchedulerTask.startSchedulerTask(context, task);
        	tvRunning.setVisibility(View.VISIBLE);
        	
        	return true;
		}
		
		return false;
	}
	
	/**
	 * Walks the whole list, not only the changed task, starting the scheduler for every activated
	 * task and cancelling it for every other one.
	 */
	private void planTasks(){
		for(SchedulerTask task : alSchTasks){
			if(task.isActivated())
				SchedulerTask.startScheduler(context, task);
			else
				SchedulerTask.cancelScheduler(context, task);
		}
	}
}
