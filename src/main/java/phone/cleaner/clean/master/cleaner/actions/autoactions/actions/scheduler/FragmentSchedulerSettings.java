/*
 * Drives the settings page of the scheduler editor: it ticks checkboxes and fills the notification
 * text from the shared FragmentSchedulerCreator.schTask, and writes them back as a settings
 * string. The string is read by testing for single digit characters. It is written by appending
 * SchedulerTask constants in a fixed checkbox order. It also wires the create button, the arrow
 * back to the time page and the whitelist manager button. As a dispatcher listener it reloads its
 * views when a new SchedulerTask is raised, and it can append the shared task to the stored task
 * list.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.appmanager.AppManagerActivity;
import phone.cleaner.clean.master.cleaner.communication.IFragmentSchedulerListener;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;
import phone.cleaner.clean.master.cleaner.utils.SchedulerUtilsIO;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

public class FragmentSchedulerSettings implements IFragmentSchedulerListener {
    private View faLayout;
    private Context fragContext;
    private Button btnCreateSchedulerTask,btnManageWhitelistScheduler;
    private CheckBox chkboxEndApps, chkboxAirplane, chkboxWiFi, chkboxBluetooth, chkboxData, chkboxAutoSync, chkboxShowNotification;
    private EditText edNotificationText;
    private ImageView viewPagerArroToLeft;
    private boolean isCreating;

    public FragmentSchedulerSettings(Context fragMContext, View faLayoutIn,boolean isCreating) {
        faLayout = faLayoutIn;
        fragContext = fragMContext;
        this.isCreating=isCreating;
        setUpViews();
    }

    private void setUpViews() {
        // Views are looked up only on the first call; later calls from onEventRaised reuse them
        // and only refresh their states and listeners.
        if (chkboxEndApps ==null) {
            chkboxEndApps = faLayout.findViewById(R.id.chkboxEndApps);
            chkboxAirplane = faLayout.findViewById(R.id.chkboxAirplane);
            chkboxWiFi = faLayout.findViewById(R.id.chkboxWiFi);
            chkboxBluetooth = faLayout.findViewById(R.id.chkboxBluetooth);
            chkboxData= faLayout.findViewById(R.id.chkboxDataConnection);
            chkboxAutoSync = faLayout.findViewById(R.id.chkboxAutoSync);
            chkboxShowNotification = faLayout.findViewById(R.id.chkboxShowNotification);
            edNotificationText = faLayout.findViewById(R.id.edNotificationText);
            viewPagerArroToLeft=faLayout.findViewById(R.id.viewPagerArroToLeft);
        }
        btnCreateSchedulerTask = faLayout.findViewById(R.id.btnCreateSchedulerTask);
        btnManageWhitelistScheduler = faLayout.findViewById(R.id.btnManageWhitelistScheduler);
        // With no settings string the checkboxes keep their layout defaults. Otherwise each box is
        // ticked when its digit appears anywhere in the string, for example "13" ticks end apps
        // and Wi-Fi and clears the rest.
        if (FragmentSchedulerCreator.schTask.getSchedulerSettings() != null) {
            chkboxEndApps.setChecked(FragmentSchedulerCreator.schTask.getSchedulerSettings().contains("1"));
            chkboxAirplane.setChecked(FragmentSchedulerCreator.schTask.getSchedulerSettings().contains("2"));
            chkboxWiFi.setChecked(FragmentSchedulerCreator.schTask.getSchedulerSettings().contains("3"));
            chkboxBluetooth.setChecked(FragmentSchedulerCreator.schTask.getSchedulerSettings().contains("8"));
            chkboxData.setChecked(FragmentSchedulerCreator.schTask.getSchedulerSettings().contains("4"));
            chkboxAutoSync.setChecked(FragmentSchedulerCreator.schTask.getSchedulerSettings().contains("6"));
            chkboxShowNotification.setChecked(FragmentSchedulerCreator.schTask.getSchedulerSettings().contains("7"));
            edNotificationText.setText(FragmentSchedulerCreator.schTask.getNotificationText());
        }

        // From JELLY_BEAN_MR2 on, without root access the airplane option is hidden and also
        // unticked, so a hidden box never adds its constant when the settings are written back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !GeneralUtils.hasAppRootAccess(fragContext)) {
            chkboxAirplane.setVisibility(View.GONE);
            chkboxAirplane.setChecked(false);
        }

        // The create button is only shown while a new task is being created; editing an existing
        // task hides it.
        if (!isCreating) {
            btnCreateSchedulerTask.setVisibility(View.GONE);
        }
        // Raises "back pressed" through the dispatcher and then marks the task as saved in
        // SchedulerEditActivity.
        btnCreateSchedulerTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.fadeInView(fragContext,view,true);
                IFragmentSchedulerListener.AppListenerSchedulerDispatcher.raiseMyEvent("back pressed");
                SchedulerEditActivity.isAlreadySaved=true;
            }
        });
        viewPagerArroToLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.fadeInView(fragContext,view,true);
                // Page index 0 is the time page.
                SchedulerEditActivity.setCurrentPagerItem(0);
            }
        });
        btnManageWhitelistScheduler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.fadeInView(fragContext,view,true);
                Intent iManageWhitelistScheduler=new Intent(fragContext, AppManagerActivity.class);
                iManageWhitelistScheduler.putExtra("phone.cleaner.clean.master.cleaner.color",SchedulerEditActivity.color);
                iManageWhitelistScheduler.putExtra("whitelist",true);
                fragContext.startActivity(iManageWhitelistScheduler);
            }
        });


    }

    /**
     * Reads the stored list, appends the shared task and writes the whole list back; nothing
     * checks for an existing entry, so calling it twice stores the task twice.
     */
    protected void saveScheduler() {
        ArrayList<SchedulerTask> schTasks= SchedulerUtilsIO.getSchedulerTasks(fragContext);
        schTasks.add(FragmentSchedulerCreator.schTask);
        SchedulerUtilsIO.saveSchedulerTasksToFile(fragContext, schTasks);
    }

    /**
     * Rebuilds the settings string from scratch, so unticked boxes drop out, and an empty string
     * means no action is chosen. For example, end apps and Wi-Fi ticked gives END_APPS followed by
     * WIFI. The notification text is copied even when the notification box is unticked.
     */
    public SchedulerTask fillSchedulerTaskWithSettings(SchedulerTask schTask) {
        String sSchedulerSettings = "";
        if (chkboxEndApps.isChecked()) sSchedulerSettings += SchedulerTask.END_APPS + "";
        if (chkboxAirplane.isChecked()) sSchedulerSettings += SchedulerTask.AIRPLANE + "";
        if (chkboxWiFi.isChecked()) sSchedulerSettings += SchedulerTask.WIFI + "";
        if (chkboxBluetooth.isChecked()) sSchedulerSettings += SchedulerTask.BLUETOOTH + "";
        if (chkboxData.isChecked()) sSchedulerSettings += SchedulerTask.MOBILE_DATA + "";
        if (chkboxAutoSync.isChecked()) sSchedulerSettings += SchedulerTask.BG_SYNC + "";
        if (chkboxShowNotification.isChecked()) sSchedulerSettings += SchedulerTask.NOTIFICATION + "";
        schTask.setSchedulerSettings(sSchedulerSettings);
        schTask.setNotificationText(edNotificationText.getText().toString());
        return schTask;
    }

    @Override
    public void onEventRaised(Object data) {
        // Only objects whose runtime class is exactly SchedulerTask are handled; a raised string
        // such as "back pressed" falls through. The new task replaces the shared one, and the
        // views refresh only if it carries a settings string.
        if (data.getClass() == SchedulerTask.class) {
            FragmentSchedulerCreator.schTask = (SchedulerTask) data;
            if (FragmentSchedulerCreator.schTask.getSchedulerSettings() != null) {
                setUpViews();
            }
        }
    }
}
