/*
 * Shows the stored scheduler tasks in a list and opens SchedulerEditActivity either empty, from
 * the floating button, or with the clicked task's id, forwarding the colour extra when this
 * activity received one. The list is reloaded from SchedulerUtilsIO on every resume, so changes
 * saved by the edit screen appear on return. The activity also listens for a "load" event, on
 * which it reloads the tasks and re-plans the scheduler for each of them.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.communication.IFragmentSchedulerListener;
import phone.cleaner.clean.master.cleaner.utils.SchedulerUtilsIO;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

/**
 * Main class of the Scheduler which shows the existing SchedulerTasks in a list.
 * Creating a new SchedulerTask by pressing onClick on the floating action button raises a new activity w/ the new Scheduler
 * @see SchedulerTask
 * @see SchedulerEditActivity
 */
public class SchedulerManagerActivity extends FragmentActivity implements IFragmentSchedulerListener {
	/** Request code used when starting {@link SchedulerEditActivity}. */
	protected static final int ADD_SCHEDULER_TASK = 0;
	/**
	 * Used as the list view's tag in SetAdapterRunnable.
	 */
	private static final String TAG = "PO (SMA)";
    
	private ListView lvScheduler;
	private TextView tvInfoDetails;
	private FloatingActionButton btnAddScheduler;
	private Context context;
	/**
	 * Set when a row opens the editor and cleared again on the next resume.
	 */
	private boolean isEditing = false;
	private ArrayList<SchedulerTask> alSchTasks;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.schedulers);
        context = getBaseContext();
    }

	@Override
	public void onResume(){
		super.onResume();
		// Views, click listeners and the adapter are rebuilt here rather than in onCreate, so each
		// return from the editor shows freshly loaded tasks.
		setUpViews();
		IFragmentSchedulerListener.AppListenerSchedulerDispatcher.add(this);
		isEditing = false;
		ViewUtils.setUpTitle(this, findViewById(R.id.reLaTitle), this);
	}
	
	private void setUpViews(){
		lvScheduler = (ListView) findViewById(R.id.lvScheduler);
		tvInfoDetails = (TextView) findViewById(R.id.tvInfoDetails);
		btnAddScheduler = (FloatingActionButton) findViewById(R.id.btnAddScheduler);
				
		lvScheduler.setTag("1.0");
			
		ViewUtils.changeViewAppearance(context, lvScheduler, true, View.VISIBLE);
		
		btnAddScheduler.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(context, SchedulerEditActivity.class);
	        	ViewUtils.fadeInView(context, v, true);
	    		// The colour extra is forwarded only when present; otherwise the editor falls back
	    		// to its default of 0.
	    		if(getIntent().hasExtra("phone.cleaner.clean.master.cleaner.color")){
					in.putExtra("phone.cleaner.clean.master.cleaner.color", getIntent().getIntExtra("phone.cleaner.clean.master.cleaner.color", 0));
				}
				startActivityForResult(in, ADD_SCHEDULER_TASK);
			}
		});
		
		// The adapter is given this same list, so its checkboxes change the objects held in
		// alSchTasks.
		alSchTasks = SchedulerUtilsIO.getSchedulerTasks(context);
			
		lvScheduler.setAdapter(new LiViSchedulerAdapter(context, alSchTasks));
		lvScheduler.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				isEditing = true;
				
				Intent in = new Intent(context, SchedulerEditActivity.class);
				SchedulerTask task = (SchedulerTask) lvScheduler.getItemAtPosition(position);
				// Only the id is passed; the editor reloads the stored tasks and finds the task by
				// this id.
				in.putExtra("id", task.getId());
				if(getIntent().hasExtra("phone.cleaner.clean.master.cleaner.color")){
					in.putExtra("phone.cleaner.clean.master.cleaner.color", getIntent().getIntExtra("phone.cleaner.clean.master.cleaner.color", 0));
				}
				SchedulerManagerActivity.this.startActivityForResult(in, ADD_SCHEDULER_TASK);
				
				// fade out the title while the task is being edited
				ViewUtils.fadeInOrOutAlphaOnlyVisible(context, findViewById(R.id.tvTitle), false);
			}
		});
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	/**
	 * @see SchedulerUtilsIO#getSchedulerTasks(Context)
	 */
	private void startSchedulerTasks(){
		// Every activated task is started in the scheduler and every other one cancelled, using
		// the list last loaded.
		for(SchedulerTask task : alSchTasks){
			if(task.isActivated())
				SchedulerTask.startScheduler(context, task);
			else
				SchedulerTask.cancelScheduler(context, task);
		}
	}

	@Override
	public void onEventRaised(Object o) {
		if(o.equals("load")){
			// The old count is taken before reloading, so a change such as 3 tasks becoming 4
			// after a new one is saved triggers the fade.
			int oldSize = alSchTasks.size();
			alSchTasks = SchedulerUtilsIO.getSchedulerTasks(context);
			LiViSchedulerAdapter lVListAdapter = new LiViSchedulerAdapter(context, alSchTasks);
			if(oldSize != alSchTasks.size()) {
				ViewUtils.fadeInView(context, lvScheduler, false);
			}
			startSchedulerTasks();
		}
	}

	/**
	 * When run, tags the list, fades it in and swaps in the given adapter.
	 */
	class SetAdapterRunnable implements Runnable {
		final LiViSchedulerAdapter adapter;
		
		SetAdapterRunnable(LiViSchedulerAdapter adapter){
			this.adapter = adapter;
		}
		@Override
		public void run() {
			lvScheduler.setTag(TAG);
			ViewUtils.fadeInOrOutAlphaOnlyVisible(context, lvScheduler, true);
			lvScheduler.setAdapter(adapter);
		}
		
	}
	
}
