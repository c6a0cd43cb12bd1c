/*
 * Edits one scheduler task on two pager pages built from the same task object: either a stored
 * task found by the "id" extra, or a new one numbered after the last stored task. The task is
 * saved once per visit: onResume clears isAlreadySaved, and whichever of onBackPressed or
 * onDestroy runs first saves it. When back was pressed first, onDestroy instead raises a "load"
 * event so listeners such as the task list reload.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.communication.IFragmentSchedulerListener;
import phone.cleaner.clean.master.cleaner.main.PageAdapter;
import phone.cleaner.clean.master.cleaner.utils.SchedulerUtilsIO;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

public class SchedulerEditActivity extends FragmentActivity implements IFragmentSchedulerListener {
	private static ViewPager mPager;
	private PageAdapter mPageAdapter;
	protected static int color;
	/**
	 * Static and shared; cleared on every resume and set to true once the current task has been
	 * saved.
	 */
	public static boolean isAlreadySaved;
	private SchedulerTask schTask;
	private Context context;
	public static SchedulerEditActivity activity;
	
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scheduler_fragment_holder);
		context = getBaseContext();
		
		Intent intent = getIntent();
		color = intent.getIntExtra("phone.cleaner.clean.master.cleaner.color", 0);
		
		int nextId;
		ArrayList<SchedulerTask> tasks = SchedulerUtilsIO.getSchedulerTasks(context);
		if(intent.hasExtra("id")){
			Bundle extras = intent.getExtras();
			int id = extras.getInt("id");
			for (SchedulerTask task : tasks) {
				if(task.getId() == id){
					schTask = task;
					break;
				}
			}
			schTask.setIsCreating(false);
		} else {
			if(tasks.size() > 0){
				// New ids continue from the last task in the stored list: a list ending in id 4
				// gives 5, and an empty list gives 0.
				int lastTaskId = tasks.get(tasks.size() - 1).getId();
				nextId = lastTaskId + 1;
			} else {
				nextId = 0;
			}
			schTask = new SchedulerTask(nextId);
			schTask.setIsCreating(true);
		}
		setUpFragments();

		ViewUtils.setUpTitle(this, findViewById(R.id.reLaTitle), this);
		// Registers so that a "back pressed" event reaches onEventRaised.
		IFragmentSchedulerListener.AppListenerSchedulerDispatcher.add(this);
	}

	
	@Override
	public void onResume(){
		super.onResume();
		isAlreadySaved = false;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// updateSchTask runs before the save or reload on this path, as it does in onBackPressed.
		FragmentSchedulerCreator.updateSchTask();
		if(!isAlreadySaved){
			SchedulerTask.saveThisTask(context, schTask);
			isAlreadySaved = true;
		} else {
			IFragmentSchedulerListener.AppListenerSchedulerDispatcher.raiseMyEvent("load");
		}
	}
	
	private void setUpFragments(){
		List<Fragment> fragments = getFragments();
		mPageAdapter = new PageAdapter(getSupportFragmentManager(), fragments);
		mPager = (ViewPager) findViewById(R.id.viewPagerSchedulerHolder);
		mPager.setAdapter(mPageAdapter);
	}
	
	private List<Fragment> getFragments(){
		List<Fragment> fList = new ArrayList<Fragment>();
		// Both pages are created from the same schTask and are told apart only by the name string.
		fList.add(FragmentSchedulerCreator.newInstance("FragmentSchedulerTime", schTask));
		fList.add(FragmentSchedulerCreator.newInstance("FragmentSchedulerSettings", schTask));
		
		return fList;
	}

	@Override
	public void onEventRaised(Object o) {
		// A "back pressed" event goes through onBackPressed, so it uses the same save path as the
		// back key.
		if(o.equals("back pressed")){
			onBackPressed();
		}
	}
	
	/**
	 * Uses the static pager, so it works only after onCreate has run setUpFragments.
	 */
	public static void setCurrentPagerItem(int pos){
		mPager.setCurrentItem(pos);
	}
	
	@Override
	public void onBackPressed(){
		FragmentSchedulerCreator.updateSchTask();
		if(!isAlreadySaved){
			SchedulerTask.saveThisTask(context, schTask);
			isAlreadySaved = true;
		}
		
		super.onBackPressed();
	}

}
