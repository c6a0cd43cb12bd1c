/*
 * Walks the user through two grants: usage-stats access and runtime permissions. The constructor
 * stores the context and the askWhat mode. onCreate inflates the layout, setUpViews finds the
 * views, and setUpAskWhat styles the two rows for that mode. setUpAskWhat then puts one click
 * listener on both the Next button and the permission row through setUpNextAction. The usage modes
 * open the system usage-access settings. PERMISSIONS mode requests the list in
 * PermissionUtils.alPermissionsToBeAsked from the hosting Activity. Each of these listeners
 * dismisses the dialog after acting.
 */
package phone.cleaner.clean.master.cleaner.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.utils.PermissionUtils;
import phone.cleaner.clean.master.cleaner.utils.VersionUtils;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

public class DialogPermissionAsker extends Dialog {

    private TextView tvUsageStats;
    private TextView tvPermissions;
    private ImageView imgAllDone;
    private ImageView imgPermissionsActive;
    private ImageView imgUsageStatsActive;
    private Button btnNext;
    private LinearLayout liLaPermissions;
    public DialogInterface.OnClickListener clickBtnNextAction;

    /**
     * Row statuses for changeTextViewLook: ACTIVE is 0, INACTIVE is 1, DONE is 2.
     */
    private static final int INACTIVE = 1;
    private static final int ACTIVE = 0;
    private static final int DONE = 2;
    /**
     * Modes for askWhat. Any other value installs no listener, but imgAllDone is still hidden.
     */
    public static final int ASK_BOTH = 0, USAGE_STATS = 1, PERMISSIONS = 2;
    Context context;
    /**
     * Kept until onCreate, because the views it styles exist only after setContentView.
     */
    int askWhat;

    /**
     * sets what the dialog is asking for (permissions, stats)
     *
     * @param context
     * @param askWhat
     */
    public DialogPermissionAsker(Context context, int askWhat) {
        super(context);
        this.context = context;
        this.askWhat = askWhat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Outside taps do not close this dialog, so the user has to use Next or back.
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dialog_permission);

        // Passes version id 0 rather than the current version.
        setTitle(VersionUtils.getAppName(context, 0));

        setUpViews();
        // Must run after setUpViews, which fills every view field it touches.
        setUpAskWhat(askWhat);
    }

    private void setUpViews() {

        tvUsageStats = (TextView) findViewById(R.id.tvUsageStats);
        tvPermissions = (TextView) findViewById(R.id.tvPermissions);

        imgAllDone = (ImageView) findViewById(R.id.imgAllDone);
        imgPermissionsActive = (ImageView) findViewById(R.id.imgPermissionsActive);
        imgUsageStatsActive = (ImageView) findViewById(R.id.imgUsageStatsActive);

        btnNext = (Button) findViewById(R.id.btnNext);
        liLaPermissions = (LinearLayout) findViewById(R.id.liLaPermissions);
    }

    /**
     * requestPermissions on Activity exists only from API 23, which this annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void setUpAskWhat(final int askWhat) {

        Log.d("%%%", "askWhat = " + askWhat);


        View.OnClickListener ac;
        // Both still pending: usage access is the current step (black text, next icon) and
        // permissions is greyed with a warning icon; Next opens usage-access settings.
        if (askWhat == ASK_BOTH) {
            changeTextViewLook(ACTIVE, tvUsageStats, imgUsageStatsActive);
            changeTextViewLook(INACTIVE, tvPermissions, imgPermissionsActive);

            ac = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));

                    DialogPermissionAsker.this.dismiss();
                }
            };
            setUpNextAction(ac);

        } else if (askWhat == USAGE_STATS) {
            // Only usage access is missing, so the permission row is hidden as DONE.
            changeTextViewLook(ACTIVE, tvUsageStats, imgUsageStatsActive);
            changeTextViewLook(DONE, tvPermissions, imgPermissionsActive);

            ac = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));

                    DialogPermissionAsker.this.dismiss();
                }
            };
            setUpNextAction(ac);

        } else if (askWhat == PERMISSIONS) {
            // Only permissions are missing, so the usage row is hidden directly without a fade.
            imgUsageStatsActive.setVisibility(View.GONE);
            tvUsageStats.setVisibility(View.GONE);
            changeTextViewLook(ACTIVE, tvPermissions, imgPermissionsActive);


            ac = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the list is null, the click only logs a message and then dismisses.
                    if (PermissionUtils.alPermissionsToBeAsked != null) {

                        // The array is sized to the list, so a list of two permissions gives a
                        // two-element array filled in order.
                        String[] asArrayRequest = new String[PermissionUtils.alPermissionsToBeAsked.size()];
                        PermissionUtils.alPermissionsToBeAsked.toArray(asArrayRequest);

                        Log.d("%%%", "asking now= " + asArrayRequest);

                        ((Activity) context).requestPermissions(asArrayRequest, 22);

                    } else
                        Log.d("%%%", "asking .. no. is null");

                    DialogPermissionAsker.this.dismiss();

                }
            };
            setUpNextAction(ac);
        }

        // imgAllDone is hidden in every mode.
        imgAllDone.setVisibility(View.GONE);
    }

    /**
     * DONE hides both views and an unknown status changes nothing. The fades run for every status
     * but DONE, whose fade-in would show the hidden row again.
     */
    private void changeTextViewLook(int status, TextView tv, ImageView img) {
        // ACTIVE and INACTIVE differ only in text color and icon; both then go through the shared
        // fades at the end.
        if (ACTIVE == status) {
            tv.setTextColor(context.getResources().getColor(R.color.black));
            img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_next_white));

        } else if (DONE == status) {
            tv.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            return;

        } else if (INACTIVE == status) {
            tv.setTextColor(context.getResources().getColor(R.color.white_grey));
            img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_permission_warning));

        }
        ViewUtils.fadeInOrOutAlphaOnlyVisible(getContext(), tv, true);
        ViewUtils.fadeOutAndIn(getContext(), img);
    }

    /**
     * The getters return null until onCreate has run setUpViews.
     */
    public Button getBtnNext() {
        return btnNext;
    }

    public LinearLayout getLiLaPermissions() {
        return liLaPermissions;
    }

    /**
     * The same listener goes on the row and the button, so a tap on either one does the same
     * thing; the button is faded out and back in to mark the new action.
     */
    public void setUpNextAction(View.OnClickListener ac) {
        ViewUtils.fadeOutAndIn(getContext(), btnNext);
        liLaPermissions.setOnClickListener(ac);
        btnNext.setOnClickListener(ac);
    }
}
