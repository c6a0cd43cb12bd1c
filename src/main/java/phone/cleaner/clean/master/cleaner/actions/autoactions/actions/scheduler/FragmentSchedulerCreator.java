/*
 * Builds one of two scheduler editing pages from a text argument: a time page handled by
 * FragmentSchedulerTime or a settings page handled by FragmentSchedulerSettings. The task being
 * edited and both page helpers are held in static fields, so every instance and both helpers read
 * and write the same SchedulerTask. Call newInstance before the view is created, and call
 * updateSchTask afterwards to collect the edits.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.communication.IFragmentSchedulerListener;

public class FragmentSchedulerCreator extends Fragment {

    /**
     * Key for the argument whose text picks the page in onCreateView.
     */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private static FragmentSchedulerTime fcFragmentSchedulerTime;
    private static FragmentSchedulerSettings fcFragmentSchedulerSettings;
    private Context containerContext;
    /**
     * Shared by every instance and by both helpers; each call to newInstance replaces it, so the
     * most recent call decides which task all pages edit.
     */
    public static SchedulerTask schTask;
    View layout;
    public static FragmentSchedulerCreator newInstance(String text, SchedulerTask st) {
        FragmentSchedulerCreator f = new FragmentSchedulerCreator();
        Bundle b = new Bundle(1);
        b.putString(EXTRA_MESSAGE, text);
        f.setArguments(b);
        schTask = st;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is only set by newInstance, so a fragment made any other way has no
        // arguments to read here.
        String extraText = getArguments().getString(EXTRA_MESSAGE);
        containerContext = container.getContext();
        View view;
        // Only the exact text "FragmentSchedulerTime" gives the time page; any other text gives
        // the settings page.
        if(extraText.equals("FragmentSchedulerTime")) {
            view = inflater.inflate(R.layout.scheduler_fragment_time, container, false);
            fcFragmentSchedulerTime = new FragmentSchedulerTime(containerContext,view,this);
             } else  {
            layout = inflater.inflate(R.layout.scheduler_fragment_settings, container, false);
            fcFragmentSchedulerSettings = new FragmentSchedulerSettings(containerContext,layout,schTask.isCreating());
            // The settings helper is added to the dispatcher each time this view is created, so it
            // can receive later SchedulerTask events.
            IFragmentSchedulerListener.AppListenerSchedulerDispatcher.add(fcFragmentSchedulerSettings);
            return layout;
        }
        return view;
    }

    /**
     * Copies the on-screen values into schTask, times first and then settings, skipping any page
     * whose helper has not been built yet.
     */
    public static void updateSchTask(){
        if(fcFragmentSchedulerTime!=null){
            fcFragmentSchedulerTime.fillSchedulerTask(schTask);

        }
        if(fcFragmentSchedulerSettings!=null){
            fcFragmentSchedulerSettings.fillSchedulerTaskWithSettings(schTask);
        }
    }
}
