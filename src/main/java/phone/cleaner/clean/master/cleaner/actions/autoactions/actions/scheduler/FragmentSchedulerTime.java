/*
 * Manages the time page of the scheduler editor as a plain helper built on an inflated layout, not
 * as an attached fragment. It fills the name, the two 24-hour time pickers and seven weekday
 * checkboxes from the shared FragmentSchedulerCreator.schTask. fillSchedulerTask writes them back,
 * storing weekdays as a digit string where Sunday is 1 and Monday to Saturday are 2 to 7. A preset
 * spinner replaces the shared task with a preset copy. The delete button removes a stored task by
 * id, stopping it first if it is running. It also cancels its schedule before leaving the editor
 * through the dispatcher.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.communication.IFragmentSchedulerListener;
import phone.cleaner.clean.master.cleaner.utils.SchedulerUtilsIO;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

public class FragmentSchedulerTime extends Fragment {
    private String sWeekDays = "";
    private TimePicker tpFrom, tpUntil;
    private CheckBox chkboxMonday, chkboxTuesday, chkboxWednesday, chkboxThursday, chkboxFriday, chkboxSaturday, chkboxSunday, chkboxActivateSch;
    private TextView tvMon, tvTue, tvWed, tvThu, tvFri, tvSat, tvSun;
    private EditText edName;
    private ImageButton btnDelete;
    private View faLayout;
    private Context fragContext;
    private ImageView viewPagerArro;
    private Spinner spinPresets;
    private FragmentSchedulerCreator fragmentSchedulerCreator;
    /**
     * Fragment subclasses need a public no-argument constructor; this one leaves every field
     * unset.
     */
    public FragmentSchedulerTime() {
    }

    /**
     * The lint suppression covers this non-default constructor. Views and the spinner must be set
     * up before setSelection is called on spinPresets.
     */
    @SuppressLint("ValidFragment")
    public FragmentSchedulerTime(Context context, View v,FragmentSchedulerCreator fragmentSchedulerCreator) {
        faLayout = v;
        fragContext = context;
        this.fragmentSchedulerCreator=fragmentSchedulerCreator;
        setUpViews();
        setUpPresetSpinner();
        // For a new task, position 1 is selected. The spinner listener then applies PRESET_NIGHT
        // to the shared task.
        if (FragmentSchedulerCreator.schTask.isCreating()) {
            spinPresets.setSelection(1);
        }
    }


    void setUpViews() {
        tpFrom = (TimePicker) faLayout.findViewById(R.id.tpFrom);
        tpUntil = (TimePicker) faLayout.findViewById(R.id.tpUntil);
        chkboxMonday = (CheckBox) faLayout.findViewById(R.id.chkboxMonday);
        chkboxTuesday = (CheckBox) faLayout.findViewById(R.id.chkboxTuesday);
        chkboxWednesday = (CheckBox) faLayout.findViewById(R.id.chkboxWednesday);
        chkboxThursday = (CheckBox) faLayout.findViewById(R.id.chkboxThursday);
        chkboxFriday = (CheckBox) faLayout.findViewById(R.id.chkboxFriday);
        chkboxSaturday = (CheckBox) faLayout.findViewById(R.id.chkboxSaturday);
        chkboxSunday = (CheckBox) faLayout.findViewById(R.id.chkboxSunday);
        tvMon = (TextView) faLayout.findViewById(R.id.tvMon);
        tvTue = (TextView) faLayout.findViewById(R.id.tvTue);
        tvWed = (TextView) faLayout.findViewById(R.id.tvWed);
        tvThu = (TextView) faLayout.findViewById(R.id.tvThu);
        tvFri = (TextView) faLayout.findViewById(R.id.tvFri);
        tvSat = (TextView) faLayout.findViewById(R.id.tvSat);
        tvSun = (TextView) faLayout.findViewById(R.id.tvSun);
        edName = (EditText) faLayout.findViewById(R.id.edName);
        btnDelete = (ImageButton) faLayout.findViewById(R.id.btnDeleteSchedulerTask);
        viewPagerArro = (ImageView) faLayout.findViewById(R.id.viewPagerArro);
        chkboxActivateSch = (CheckBox) faLayout.findViewById(R.id.chkboxActivateScheduler);
        // Day labels are cut to their first two characters, for example "Monday" becomes "Mo"; a
        // label shorter than two characters would make substring throw.
        tvMon.setText(tvMon.getText().toString().substring(0, 2));
        tvTue.setText(tvTue.getText().toString().substring(0, 2));
        tvWed.setText(tvWed.getText().toString().substring(0, 2));
        tvThu.setText(tvThu.getText().toString().substring(0, 2));
        tvFri.setText(tvFri.getText().toString().substring(0, 2));
        tvSat.setText(tvSat.getText().toString().substring(0, 2));
        tvSun.setText(tvSun.getText().toString().substring(0, 2));
        tpFrom.setIs24HourView(true);
        tpUntil.setIs24HourView(true);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.fadeInView(fragContext,view,true);
                // The task is marked as saved and deleted before "back pressed" is raised, so
                // leaving the editor sees the deletion already done.
                SchedulerEditActivity.isAlreadySaved=true;
                deleteSchedulerTask();
                IFragmentSchedulerListener.AppListenerSchedulerDispatcher.raiseMyEvent("back pressed");
            }
        });
        viewPagerArro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.fadeInView(fragContext,view,true);
                // Page index 1 is the settings page.
                SchedulerEditActivity.setCurrentPagerItem(1);
            }
        });
        // fillViewsWithSchedulerSettings runs last because it needs every view looked up above.
        ViewUtils.fadeForAttention(fragContext, viewPagerArro);
        fillViewsWithSchedulerSettings();
    }
    private void deleteSchedulerTask(){
        // A task still being created is skipped. Otherwise the stored task with the same id is
        // looked up.
        if (!FragmentSchedulerCreator.schTask.isCreating()) {
            ArrayList<SchedulerTask> tasks = SchedulerUtilsIO.getSchedulerTasks(fragContext);
            for(SchedulerTask st:tasks){
                if(st.getId()==FragmentSchedulerCreator.schTask.getId()) {
                    if (st.isRunning()) {
                        // A running task is first sent the END command directly through
                        // SchedulerReceiver, so whatever it started is ended before its schedule
                        // is cancelled.
                        new SchedulerReceiver().onReceive(fragContext, new Intent().putExtra("id", st.getId()).putExtra("command", SchedulerTask.END));
                    }
                    SchedulerTask.cancelScheduler(fragContext, st);
                    tasks.remove(st);
                    SchedulerUtilsIO.saveSchedulerTasksToFile(fragContext, tasks);
                    // the list was modified, so iteration must stop here
                    break;
                }
            }
            // Writes the list again after the loop; when no id matched, the stored list is written
            // back unchanged.
            SchedulerUtilsIO.saveSchedulerTasksToFile(fragContext, tasks);
        }
    }

    void fillViewsWithSchedulerSettings() {

        tpFrom.setCurrentHour(FragmentSchedulerCreator.schTask.getFromHours());
        tpUntil.setCurrentHour(FragmentSchedulerCreator.schTask.getUntilHours());
        tpFrom.setCurrentMinute(FragmentSchedulerCreator.schTask.getFromMinutes());
        tpUntil.setCurrentMinute(FragmentSchedulerCreator.schTask.getUntilMinutes());
        sWeekDays = FragmentSchedulerCreator.schTask.getWeekDays();

        // With a null weekday string the checkboxes keep their current states. Otherwise each box
        // mirrors its digit, for example "267" ticks Monday, Friday and Saturday and clears the
        // other four.
        if (sWeekDays != null) {

            if (sWeekDays.contains("2")) {
                chkboxMonday.setChecked(true);
            } else {
                chkboxMonday.setChecked(false);
            }

            if (sWeekDays.contains("3")) {
                chkboxTuesday.setChecked(true);
            } else {
                chkboxTuesday.setChecked(false);
            }

            if (sWeekDays.contains("4")) {
                chkboxWednesday.setChecked(true);
            } else {
                chkboxWednesday.setChecked(false);
            }

            if (sWeekDays.contains("5")) {
                chkboxThursday.setChecked(true);
            } else {
                chkboxThursday.setChecked(false);
            }

            if (sWeekDays.contains("6")) {
                chkboxFriday.setChecked(true);
            } else {
                chkboxFriday.setChecked(false);
            }

            if (sWeekDays.contains("7")) {
                chkboxSaturday.setChecked(true);
            } else {
                chkboxSaturday.setChecked(false);
            }

            if (sWeekDays.contains("1")) {
                chkboxSunday.setChecked(true);
            } else {
                chkboxSunday.setChecked(false);
            }
        }
        edName.setText(FragmentSchedulerCreator.schTask.getName());
    }

    /**
     * Copies name, times and weekdays into the given task. Weekday digits are appended Monday
     * first and Sunday last, so Monday and Sunday give "21", and no day gives "". The task then
     * becomes the shared schTask.
     */
    protected void fillSchedulerTask(SchedulerTask schTask) {
        schTask.setName(edName.getText().toString());
        schTask.setFromHours(tpFrom.getCurrentHour());
        schTask.setFromMinutes(tpFrom.getCurrentMinute());
        schTask.setUntilHours(tpUntil.getCurrentHour());
        schTask.setUntilMinutes(tpUntil.getCurrentMinute());
        sWeekDays = "";
        if (chkboxMonday.isChecked()) sWeekDays += 2 + "";
        if (chkboxTuesday.isChecked()) sWeekDays += 3 + "";
        if (chkboxWednesday.isChecked()) sWeekDays += 4 + "";
        if (chkboxThursday.isChecked()) sWeekDays += 5 + "";
        if (chkboxFriday.isChecked()) sWeekDays += 6 + "";
        if (chkboxSaturday.isChecked()) sWeekDays += 7 + "";
        if (chkboxSunday.isChecked()) sWeekDays += 1 + "";
        schTask.setWeekDays(sWeekDays);
        FragmentSchedulerCreator.schTask=schTask;
    }

    private void setUpPresetSpinner() {
        spinPresets = (Spinner) faLayout.findViewById(R.id.spinPresets);
        //Adapter
        ArrayAdapter<CharSequence> presetsAdapter = ArrayAdapter.createFromResource(fragContext, R.array.spinner_presets, android.R.layout.simple_spinner_dropdown_item);
        presetsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinPresets.setAdapter(presetsAdapter);

        //listener
        spinPresets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The name is read before a preset replaces the shared task, so the check below
                // looks at the task as it was.
                String sName = FragmentSchedulerCreator.schTask.getName();
                // Positions 1 to 4 map to the night, weekend, work and home presets; any other
                // position, including 0, leaves the task unchanged.
                switch (position) {
                    case 1:
                        FragmentSchedulerCreator.schTask = SchedulerTask.setPreset(fragContext, FragmentSchedulerCreator.schTask, SchedulerTask.PRESET_NIGHT);
                        break;
                    case 2:
                        FragmentSchedulerCreator.schTask = SchedulerTask.setPreset(fragContext, FragmentSchedulerCreator.schTask, SchedulerTask.PRESET_WEEKEND);
                        break;
                    case 3:
                        FragmentSchedulerCreator.schTask = SchedulerTask.setPreset(fragContext, FragmentSchedulerCreator.schTask, SchedulerTask.PRESET_WORK);
                        break;
                    case 4:
                        FragmentSchedulerCreator.schTask = SchedulerTask.setPreset(fragContext, FragmentSchedulerCreator.schTask, SchedulerTask.PRESET_HOME);
                        break;
                }
                // Views are refreshed only when the task had no name. Then a preset picked for a
                // new, unnamed task shows at once, while a named task keeps its displayed values
                // even though the shared task was replaced.
                if (sName==null|| sName.equals("")) {
                    fillViewsWithSchedulerSettings();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Returns this same object.
     */
    public FragmentSchedulerTime getInstance() {
        return this;
    }

}
