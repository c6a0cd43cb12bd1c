/*
 * Static helpers that fill in and animate the result screens shown after a cleaning run. App
 * lists, one-click and RAM results are passed on to ResultUtilsOneTouch or ResultUtilsRam, and
 * setUpAppInfos picks between them by type and loads the stopped-apps map from Tracking for them.
 * setUpSpaceInfo writes the storage figures from a ResultInfoContainer at once, then in two
 * delayed steps draws the round diagrams and moves the used-space bar. The remaining helpers wrap
 * icons into rows, trim sibling views and remove repeated apps from a list in place.
 */
package phone.cleaner.clean.master.cleaner.main.resultinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.settings.Tracking;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;
import phone.cleaner.clean.master.cleaner.views.RoundInfoView;

/**
 * Utils, which are called by the core layer after cleaning process
 * to show the user, what happened on his phone
 */
public class ResultUtils {
    /**
     * Type codes for setUpAppInfos: only TYPE_CLOSED_APP goes to the one-touch helper; any other
     * value, this one included, goes to the RAM helper.
     */
    public static final int TYPE_CLOSED_APP = 0;
    public static final int TYPE_RUNNING_APP = 1;


    /**
     * Shows a list of the closed apps by handing them to the one touch result utils.
     *
     * @param context
     * @param rootView  in nearly every Utils method, which changes the view a View, which is the root of the view and will be changed must be given
     * @param apps      The closed apps, which will be added to the list
     */
    public static void setUpClosedApps(Context context, RelativeLayout rootView, ArrayList<ApplicationInfo> apps) {
        ResultUtilsOneTouch.setUpClosedApps(context, rootView, apps);
    }

    /**
     * The stopped-apps map is read from Tracking on every call and passed to whichever helper
     * handles the type.
     */
    public static void setUpAppInfos(Context context, RelativeLayout rootView, ApplicationInfo app, Drawable appIcon, int type, ImageView ivAppIconSmall, ArrayList<String> appNamesOfConfirmedApps) {
        HashMap<String, Integer> stoppedApps = Tracking.getStoppedAppsList(context);

        if (type == TYPE_CLOSED_APP) {
            ResultUtilsOneTouch.setUpAppInfos(context, rootView, app, appIcon, type, ivAppIconSmall, appNamesOfConfirmedApps, stoppedApps);
        } else {
            //every other type is shown by the ram result utils
            ResultUtilsRam.setUpAppInfos(context, rootView, app, appIcon, type, ivAppIconSmall, appNamesOfConfirmedApps, stoppedApps);
        }
    }

    public static void setUpOneClickInfo(Context context, RelativeLayout rootView, ResultInfoContainer infoContainer, LinearLayout oneClickLayout) {
        ResultUtilsOneTouch.setUpOneClickInfo(context, rootView, infoContainer, oneClickLayout);
    }

    /**
     * BatteryInfo fills its views before the root slides in, so the layout never appears empty.
     */
    public static void setUpBatteryInfo(Context context, RelativeLayout rootView, LinearLayout mainLinearLayout) {
        BatteryInfo batteryInfo = new BatteryInfo();
        batteryInfo.setUpViews(context, rootView);
        ViewUtils.slideIn(context, rootView);
        mainLinearLayout.setVisibility(View.VISIBLE);
    }

    public static void setUpRamInfo(Context context, RelativeLayout rootView, LinearLayout ramLayout, ResultInfoContainer infoContainer) {
        ResultUtilsRam.setUpRamInfo(context, rootView, ramLayout, infoContainer);
    }

    /**
     * Works on the parent of llRoot, not llRoot itself: it removes index 1 until one child is
     * left, so whatever child sits at index 0 survives. The parent must be a LinearLayout or the
     * cast throws.
     */
    protected static void removeAllOtherChildren(LinearLayout llRoot) {
        //keep only the first child of the parent
        while (((ViewGroup) llRoot.getParent()).getChildCount() > 1) {
            ((LinearLayout) llRoot.getParent()).removeViewAt(1);
        }
    }
    /**
     * Places an icon in the last row of llAllApps, which must not be empty or get(size - 1)
     * throws, and opens a new row when that one is full.
     */
    protected static void addToCorrectLinearLayout(Context context, ApplicationInfo app, ArrayList<LinearLayout> llAllApps, ImageView imageView, DisplayMetrics metrics
            , ViewGroup llRoot, LinearLayout.LayoutParams layoutParams_ll_apps_liLa) {
        LinearLayout llApps = llAllApps.get(llAllApps.size() - 1);

        // Portrait uses the full width as the row limit; landscape uses half the width less 30 dp.
        float size = metrics.widthPixels;
        if (metrics.widthPixels > metrics.heightPixels) {
            //screen is turned
            size = metrics.widthPixels/2 - GeneralUtils.getDpSize(context,30);
        }

        // An empty last row means no icon has been placed yet, so the icon goes into llRoot rather
        // than into the row.
        if (llApps.getChildCount() <= 0) {
            //add to the root
            llRoot.addView(imageView);
        } else {
            // Each icon counts as the sum of the two getDpSize values; if they sum to 168 with
            // size 1080, six icons give 1008 and a seventh still fits, while seven give 1176 and
            // the next one starts a new row.
            if ( (llApps.getChildCount() * (GeneralUtils.getDpSize(context, 22) + GeneralUtils.getDpSize(context, 34) )) <= size) {
                //end of the row is NOT reached
                llApps.addView(imageView);
            } else {
                //end of the row reached
                LinearLayout ll_apps = new LinearLayout(context);
                // The new row is tracked in llAllApps so the next call sees it as the last row,
                // and it is added to the same parent as the full row.
                ll_apps.setLayoutParams(layoutParams_ll_apps_liLa);
                llAllApps.add(ll_apps); //add the new list to the main ll
                ((LinearLayout) llApps.getParent()).addView(ll_apps);
                ll_apps.addView(imageView);
            }
        }
    }

    public static void setUpSpaceInfo(RelativeLayout rootView, final Context context, ResultInfoContainer infoContainer, LinearLayout spaceLayout) {
        final RoundInfoView infoViewInternal = (RoundInfoView) rootView.findViewById(R.id.infoViewInternal);
        final RoundInfoView infoViewExternal = (RoundInfoView) rootView.findViewById(R.id.infoViewExternal);
        final TextView tvExternal = (TextView) rootView.findViewById(R.id.tvExternal);
        TextView tvInternal = (TextView) rootView.findViewById(R.id.tvInternal);
        TextView tvResultSpaceTotalExternal = (TextView) rootView.findViewById(R.id.tvResultSpaceTotalExternal);
        TextView tvResultSpaceFreeExternal = (TextView) rootView.findViewById(R.id.tvResultSpaceFreeExternal);
        TextView tvResultSpaceTotalInternal = (TextView) rootView.findViewById(R.id.tvResultSpaceTotalInternal);
        TextView tvResultSpaceFreeInternal = (TextView) rootView.findViewById(R.id.tvResultSpaceFreeInternal);
        final LinearLayout liLaExternal = (LinearLayout) rootView.findViewById(R.id.liLaExternal);
        final LinearLayout liLaInternalSpacePanel = (LinearLayout) rootView.findViewById(R.id.liLaInternalSpacePanel);
        final View vTotalUsedSpace = rootView.findViewById(R.id.vTotalUsedSpace);
        final View vTotalUsedSpaceBackground = rootView.findViewById(R.id.vTotalUsedSpaceBackground);

        final double diagramPercentageInternal, diagramPercentageExternal;


        // The four totals below feed only ratios and zero checks, so their common scale cancels
        // out of the percentages.
        double totalSizeExternal = (infoContainer.spaceExternalTotal / 1L << 10) / 1L << 10;
        double totalSizeInternal = (infoContainer.spaceInternalTotal / 1L << 10) / 1L << 10;
        double totalSpaceFreeExternal = (infoContainer.spaceExternalFree / 1L << 10) / 1L << 10;
        double totalSpaceFreeInternal = (infoContainer.spaceInternalFree / 1L << 10) / 1L << 10;

        // Formatted from the raw container values, not the scaled doubles above.
        final String totalSpaceFreeFormatTotal = MemoryUtils.formatSizeToString(infoContainer.spaceExternalFree + infoContainer.spaceInternalFree);


        // Holds the sum of both total sizes, which later serves as the denominator of the bar
        // width.
        final double totalSpaceUsedMB = totalSizeExternal + totalSizeInternal;
        final double totalSpaceFreeMB = totalSpaceFreeExternal + totalSpaceFreeInternal;

        // Bar and total-free text stay hidden until the second delayed step reveals them.
        vTotalUsedSpace.setVisibility(View.INVISIBLE);
        final TextView tvTotalFree = (TextView) rootView.findViewById(R.id.tvTotalFree);
        tvTotalFree.setVisibility(View.GONE);


        tvResultSpaceTotalInternal.setText(MemoryUtils.formatSizeToString(infoContainer.spaceInternalTotal));
        tvResultSpaceFreeInternal.setText(MemoryUtils.formatSizeToString(infoContainer.spaceInternalFree) + " " + context.getString(R.string.is_free));

        tvResultSpaceTotalExternal.setText(MemoryUtils.formatSizeToString(infoContainer.spaceExternalTotal));
        tvResultSpaceFreeExternal.setText(MemoryUtils.formatSizeToString(infoContainer.spaceExternalFree) + " " + context.getString(R.string.is_free));

        // Free share in percent, e.g. 16 free of 64 total gives 16 * 10 / 64 = 2.5, times 10 = 25.
        diagramPercentageInternal = ((totalSpaceFreeInternal * 10) / totalSizeInternal) * 10;

        tvTotalFree.setText(context.getString(R.string.total_free) + ": " + totalSpaceFreeFormatTotal);
        // Built now with offset 0 but started only in the first delayed step.
        final TranslateAnimation animation = ViewUtils.moveLine(vTotalUsedSpaceBackground, vTotalUsedSpace, 0.0f);


        diagramPercentageExternal = ((totalSpaceFreeExternal * 10) / totalSizeExternal) * 10;

        // A missing internal or external volume lowers the weight sum to 0.8, otherwise it is 1.
        if (totalSizeInternal == 0 || totalSizeExternal == 0) {
            ((LinearLayout) rootView.findViewById(R.id.liLaInternalAndExternal)).setWeightSum(0.8f);
        } else {
            ((LinearLayout) rootView.findViewById(R.id.liLaInternalAndExternal)).setWeightSum(1);
        }

        infoViewExternal.setVisibility(View.VISIBLE);
        infoViewInternal.setVisibility(View.VISIBLE);

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. The 200 ms delay lets the views made visible above be laid out before create
        // reads getHeight, which is 0 before layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //this method starts the animations

                if (vTotalUsedSpace.getTag() == null) {
                    //animation has not already played
                    vTotalUsedSpace.startAnimation(animation);
                }

                // A zero total skips the diagram, so the percentage computed from it is never
                // shown, and its whole panel is hidden.
                if (totalSizeExternal != 0) {
                    infoViewExternal.create(infoViewExternal.getHeight(), 0, 360, 0);
                    // The diagram shows the used share: 25 percent free draws 75.
                    infoViewExternal.setPercentage(100 - (int) (diagramPercentageExternal), tvExternal, null, 0);

                    infoViewExternal.applySpaceStyle(tvExternal);

                    // Appends to the "is free" text set earlier, e.g. giving "... is free (25%)".
                    tvResultSpaceFreeExternal.setText(tvResultSpaceFreeExternal.getText() + " (" + (int) (diagramPercentageExternal) + "%)");
                    infoViewExternal.setVisibility(View.VISIBLE);
                    liLaExternal.setVisibility(View.VISIBLE);
                } else {
                    liLaExternal.setVisibility(View.GONE);
                }
                if (totalSizeInternal != 0) {
                    infoViewInternal.create(infoViewInternal.getHeight(), 0, 360, 0);
                    infoViewInternal.setVisibility(View.VISIBLE);
                    infoViewInternal.setPercentage(100 - (int) (diagramPercentageInternal), tvInternal, null, 0);


                    infoViewInternal.applySpaceStyle(tvInternal);
                    tvResultSpaceFreeInternal.setText(tvResultSpaceFreeInternal.getText() + " (" + (int) (diagramPercentageInternal) + "%)");
                    liLaInternalSpacePanel.setVisibility(View.VISIBLE);
                } else {
                    liLaInternalSpacePanel.setVisibility(View.GONE);
                }


                // Runs 600 ms after the diagrams, 800 ms after setup.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        double maxWidth = vTotalUsedSpaceBackground.getWidth();
                        double totalWidth = vTotalUsedSpaceBackground.getWidth();
                        // With free 25 and summed totals 100 this is 0.75; with a bar 400 wide,
                        // moveWidth is 400 - 400 * 0.75 = 100, the free fraction of the width.
                        double percentageFree = 1 - (totalSpaceFreeMB / totalSpaceUsedMB) ;
                        double moveWidth = maxWidth - totalWidth * percentageFree;

                        tvTotalFree.setVisibility(View.VISIBLE);
                        ViewUtils.fadeInView(context, tvTotalFree, true);
                        ViewUtils.moveLineTag(vTotalUsedSpaceBackground,vTotalUsedSpace, (float) moveWidth);


                    }
                }, 600);

            }
        }, 200);

        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(context.getString(R.string.free_space));
        // Slide-in and visibility happen at once, before either delayed step has run.
        ViewUtils.slideIn(context, rootView);
        spaceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the first occurrence of each app and the original order; contains compares with
     * equals. The list passed in is cleared and refilled, so callers holding it see the result.
     */
    public static void deleteDoubles(ArrayList<ApplicationInfo> runningApps) {
        ArrayList<ApplicationInfo> newApps = new ArrayList<>();
        //copy the apps without doubles
        for(ApplicationInfo app : runningApps) {
            if (!newApps.contains(app)) {
                newApps.add(app);
            }
        }
        runningApps.clear();
        runningApps.addAll(newApps);
    }


}
