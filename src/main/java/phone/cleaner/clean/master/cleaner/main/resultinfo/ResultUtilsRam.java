/*
 * Fills a RAM result panel with one icon per running app from the result container, sorted into a
 * system-app row and a user-app row, and wires the panel's buttons. Each icon stores its package
 * name as its view tag. The stop-all button reads that tag back from every icon and kills each
 * package not on the whitelist, then raises an "update" event. Tapping an icon opens a detail
 * panel after a 300 ms delay, with a dark overlay and the close button as the two ways to dismiss
 * it. setUpAppInfos fills such a detail panel with the app's label, closed count and whitelist
 * state, and runs a timed sequence of animations and statistics updates when one app is stopped.
 */
package phone.cleaner.clean.master.cleaner.main.resultinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.appmanager.AppUtils;
import phone.cleaner.clean.master.cleaner.communication.IFragmentListener;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Statistics;
import phone.cleaner.clean.master.cleaner.settings.Tracking;
import phone.cleaner.clean.master.cleaner.utils.CleanUtils;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;
import phone.cleaner.clean.master.cleaner.utils.ListUtils;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;
import phone.cleaner.clean.master.cleaner.views.FlowLayout;

/**
 * Has no fields, so both methods keep their state only in the views they are given, in captured
 * locals and in the settings they load and save.
 */
public class ResultUtilsRam {

    /*****************************
     * setting up the content for the RAM view with the real data
     *
     * @param context
     * @param ramInfoView  the top RAM info view
     * @param ramResultContainer
     * @param infosContainer
     */
    public static void setUpRamInfo(final Context context, final RelativeLayout ramInfoView, final LinearLayout ramResultContainer, final ResultInfoContainer infosContainer) {
        // The panel is slid in and the container shown first, then filled synchronously, so the
        // icons are built on the calling thread before any tap can reach them.
        ViewUtils.slideIn(context, ramInfoView);
        ramResultContainer.setVisibility(View.VISIBLE);


        // appsInfos refers to the container's own list, not a copy, so whatever
        // ResultUtils.deleteDoubles does to it below is also seen through the container.
        final ArrayList<ApplicationInfo> appsInfos = infosContainer.appsInfos;

        // System Apps
        final FlowLayout flLaClosedSystemApps = (FlowLayout) ramInfoView.findViewById(R.id.flLaClosedSystemAppsLayoutContainer);
        // User Apps
        final FlowLayout flLaClosedUserApps = (FlowLayout) ramInfoView.findViewById(R.id.flLaClosedUserAppsLayoutContainer);
        final LinearLayout liLaCloseApps = (LinearLayout) ramInfoView.findViewById(R.id.liLaResultCloseApps);

        final TextView tvMemoryReleased = (TextView) ramInfoView.findViewById(R.id.tvResultCache);

        // The detail panel starts hidden and only becomes visible after an icon tap has waited 300
        // ms.
        final RelativeLayout reLaAdditionalAppInfoRAM = (RelativeLayout) ramInfoView.findViewById(R.id.reLaAdditionalAppInfoRam);
        final LinearLayout btnStopAllApps = (LinearLayout) ramInfoView.findViewById(R.id.btnStopAllApps);

        final LinearLayout.LayoutParams layLaRAM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        final ImageButton btnClose = (ImageButton) ramInfoView.findViewById(R.id.btnCloseAppInfosRam);
        reLaAdditionalAppInfoRAM.setVisibility(View.GONE);

        liLaCloseApps.setVisibility(View.GONE);
        // Both rows are cleared so that calling this method again rebuilds the icons instead of
        // appending a second set after the first.
        flLaClosedSystemApps.removeAllViews();
        flLaClosedUserApps.removeAllViews();

        // One LayoutParams object is shared by every icon, and its 100 by 100 pixel size is
        // overwritten with appIconSize inside the loop. Every icon therefore ends up the same
        // square size.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
        // the dp padding bottom
        final float dpScaledPaddingBot = GeneralUtils.getDpSize(context, 6);
        // the dp padding top
        final float dpScaledPaddingTop = GeneralUtils.getDpSize(context, 5);
        // set dp size for app icons
        int appIconSize = (int) GeneralUtils.getDpSize(context, 34);
        int iconPadding = (int) GeneralUtils.getDpSize(context, 3);

        // set visible
        btnStopAllApps.setVisibility(View.VISIBLE);

        // create whitelist array
        final ArrayList<String> whiteList = AppSettings.getWhiteList(context);
        // Runs before the loop so the icons are built from the list as ResultUtils.deleteDoubles
        // leaves it.
        ResultUtils.deleteDoubles(appsInfos);
        for (final ApplicationInfo info : appsInfos) {
            // A new ImageView per app, captured by its own click listener, so each listener refers
            // to the icon it was attached to.
            final ImageView ivAppIcon = new ImageView(context);
            // The tag holds the package name. The stop-all button reads it back from each child as
            // the name to check against the whitelist and to kill.
            ivAppIcon.setTag(info.packageName);
            // the drawable for the app icon
            final Drawable drawable = info.loadIcon(context.getPackageManager());

            // Falls back to the ic_apk_dark drawable when loadIcon returns null, so no icon is
            // left empty.
            if (drawable != null)
                ivAppIcon.setImageDrawable(drawable);
            else
                ivAppIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_apk_dark));

            ivAppIcon.setLayoutParams(params);
            // Writes straight into the shared params object rather than calling setLayoutParams
            // again, which is why requestLayout is needed at the end of each pass.
            ivAppIcon.getLayoutParams().height = appIconSize;
            ivAppIcon.getLayoutParams().width = appIconSize;

            // With iconPadding at 7 px the icon gets 7 px left and right, 3 px on top and none
            // below. Integer division rounds the top value down.
            ivAppIcon.setPadding(iconPadding, iconPadding / 2, iconPadding, 0);

            // btn "more infos"
            View.OnClickListener ac = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every icon hands over the same whitelist list object, loaded once before the
                    // loop, together with its own drawable and icon view.
                    ResultUtils.setUpAppInfos(context, reLaAdditionalAppInfoRAM, info, drawable, ResultUtils.TYPE_RUNNING_APP, ivAppIcon, whiteList);

                    ViewUtils.fadeInFadeOutViewStayVisibleOnce(context, ivAppIcon);

                    // The 300 ms delay lets the icon's fade start before the overlay appears, the
                    // close button fades and the stop-all button slides away.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.fadeInOrOutAlphaOnlyVisible(context, ramInfoView.findViewById(R.id.vBlackRam), true);
                            ViewUtils.fadeInOrOutAlphaOnlyVisible(context, ramInfoView.findViewById(R.id.btnClose), false);

                            ViewUtils.slideOutToBottom(context, btnStopAllApps);
                            // black view on click
                            ramInfoView.findViewById(R.id.vBlackRam).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // When either ViewUtils flag animTagAusblenden or slideOut is
                                    // set, the tap is ignored and the listener stays in place for
                                    // a later tap.
                                    if (!ViewUtils.animTagAusblenden && !ViewUtils.slideOut) {
                                        ramInfoView.findViewById(R.id.vBlackRam).setOnClickListener(null);
                                        // These steps reverse the opening sequence: the overlay
                                        // fades out, the close button returns, the stop-all button
                                        // slides back in and the detail panel slides out.
                                        ViewUtils.fadeInView(context, v, true);
                                        ViewUtils.fadeInOrOutAlphaOnlyVisible(context, ramInfoView.findViewById(R.id.vBlackRam), false);
                                        ViewUtils.fadeInOrOutAlphaOnlyVisible(context, ramInfoView.findViewById(R.id.btnClose), true);
                                        ViewUtils.slideInFromBottom(context, btnStopAllApps);
                                        ViewUtils.slideOutToBottom(context, reLaAdditionalAppInfoRAM);
                                    }
                                }
                            });

                            // Made visible before the slide starts so the animation runs on a
                            // shown view.
                            reLaAdditionalAppInfoRAM.setVisibility(View.VISIBLE);
                            ViewUtils.slideInFromBottom(context, reLaAdditionalAppInfoRAM);
                        }
                    }, 300);
                }
            };
            ivAppIcon.setOnClickListener(ac);

            // determine if user app or system app
            if (ListUtils.isSystemApp(info))
                flLaClosedSystemApps.addView(ivAppIcon);
            else
                flLaClosedUserApps.addView(ivAppIcon);

            // close the additional App Info Window
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the panel with the same steps as the overlay tap, but without the
                    // animation-flag guard and without clearing the overlay's listener.
                    ViewUtils.fadeInView(context, v, true);
                    ViewUtils.fadeInOrOutAlphaOnlyVisible(context, ramInfoView.findViewById(R.id.vBlackRam), false);
                    ViewUtils.fadeInOrOutAlphaOnlyVisible(context, ramInfoView.findViewById(R.id.btnClose), true);

                    ViewUtils.slideInFromBottom(context, btnStopAllApps);
                    ViewUtils.slideOutToBottom(context, reLaAdditionalAppInfoRAM);
                }
            });

            // Needed because the size was changed on the params object directly, which does not by
            // itself request a new layout pass.
            ivAppIcon.requestLayout();
        }

        // Stop all apps => except apps on whitelist
        btnStopAllApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // reload the whitelist, it may have changed since the view was set up
                final ArrayList<String> currentWhiteList = AppSettings.getWhiteList(context);
                MemoryUtils.getFreeMemoryPercentage(context);

                // Both rows are checked against currentWhiteList, which is re-read on each press
                // rather than taken from the copy loaded before the loop.
                stopAllAppsInThisLayout(flLaClosedSystemApps, currentWhiteList);
                stopAllAppsInThisLayout(flLaClosedUserApps, currentWhiteList);

                // The button is hidden after a press, so stop-all runs once per setup of the
                // panel.
                ViewUtils.changeViewAppearance(context, v, false, View.INVISIBLE);
                ViewUtils.fadeInOrOutAlphaOnlyVisible(context, v, false);

                // send event to update views and textviews
                IFragmentListener.AppListenerDispatcher.raiseMyEvent("update");
            }

            /*******************
             * stops all Apps in this layout except the whitelisted ones
             *
             * @param layout
             * @return the number of whitelisted apps that were skipped
             */
            private int stopAllAppsInThisLayout(FlowLayout layout, ArrayList<String> whiteList) {
                // Counts the children whose tag is on the whitelist. For example, three icons with
                // one whitelisted cause two killProcess calls and return 1. The icons themselves
                // stay in the layout here.
                int skippedProcesses = 0;

                for (int i = 0; i < layout.getChildCount(); i++) {
                    // The cast relies on every child having been given a String package-name tag
                    // when it was built.
                    String processName = (String) layout.getChildAt(i).getTag();

                    // contains compares by equals, so only an exact package-name match is skipped.
                    if (whiteList.contains(processName))
                        skippedProcesses++;
                    else
                        CleanUtils.killProcess(context, processName);
                }

                return skippedProcesses;
            }

            /*******************
             * reads the running processes and the tags of this layout; the returned list stays empty
             *
             * @param layout
             * @return
             */
            private ArrayList<String> checkStopAllAppsInThisLayout(FlowLayout layout) {
                ArrayList<String> closedProcesses = new ArrayList<>();
                CleanUtils.getRunningProcesses(context, 0);

                for (int i = 0; i < layout.getChildCount(); i++) {
                    String processName = (String) layout.getChildAt(i).getTag();
                }

                return closedProcesses;
            }
        });

    }

    /********************************
     * setting up the app info view with the real app stuff etc...
     * @param context
     * @param appInfosView
     * @param info
     * @param drawable the drawable for the app icon
     * @param type not used
     * @param appIcon the app icon to update count
     * @param whitelist the whitelist array to check if its in there
     * @param closedCounts the hashmap containing the app name and closed count
     */
    public static void setUpAppInfos(final Context context, final RelativeLayout appInfosView, final ApplicationInfo info, Drawable drawable,
                                     final int type, final ImageView appIcon, final ArrayList<String> whitelist,
                                     final HashMap<String, Integer> closedCounts) {

        final ImageButton button = (ImageButton) appInfosView.findViewById(R.id.btnAddToWhitelist);
        final TextView tvAppWasClosedCount = (TextView) appInfosView.findViewById(R.id.tvAppWasClosedCount);

        ((ImageView) appInfosView.findViewById(R.id.ivRamTitleAppIcon)).setImageDrawable(drawable);
        ((TextView) appInfosView.findViewById(R.id.tvAppNameRam)).setText(context.getPackageManager().getApplicationLabel(info));
        ((TextView) appInfosView.findViewById(R.id.tvPackageNameRam)).setText(info.packageName);

        // Looks up how often this package was closed in the closedCounts map passed in, and shows
        // it as, for example, "3x".
        final int howOftenAppWasClosed = Tracking.getHowOftenAppWasClosed(closedCounts, info.packageName);
        tvAppWasClosedCount.setText(howOftenAppWasClosed + "x");

        // The button shows ic_whitelist_remove when the package is already listed and
        // ic_whitelist_add otherwise, matching what a tap will do.
        if (whitelist.contains(info.packageName))
            button.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_whitelist_remove));
        else
            button.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_whitelist_add));

        appInfosView.findViewById(R.id.btnRamStartApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.fadeInView(context, v, true);
                AppUtils.launchApp(context, info.packageName);
            }
        });

        appInfosView.findViewById(R.id.btnRamMoreInfos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.fadeInView(context, v, true);
                AppUtils.moreInfos(context, info.packageName);
            }
        });

        appInfosView.findViewById(R.id.btnRamStopApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.fadeInView(context, v, true);
                // stop app
                MemoryUtils.getAvailableMemory(context);

                // The kill is treated as failed if killProcess returns false or the package still
                // appears in a freshly read list of running processes. It is also treated as
                // failed when the package is this cleaner's own.
                final boolean isProcessKilled = CleanUtils.killProcess(context, info.packageName);
                final ArrayList<String> processList = CleanUtils.getRunningProcesses(context, 0);
                if (!isProcessKilled || (CleanUtils.isAppRunning(context, info.packageName, 0, processList)) || info.packageName.equals("phone.cleaner.clean.master.cleaner")) {
                    // Requires the panel's parent to be a RelativeLayout that contains
                    // ivRamTitleAppIcon. Any other parent type throws ClassCastException.
                    ViewUtils.rotate(context, ((RelativeLayout) appInfosView.getParent()).findViewById(R.id.ivRamTitleAppIcon));
                    Toast.makeText(context, context.getString(R.string.not_killed), Toast.LENGTH_LONG).show();
                } else {
                    // set closed apps count textview and fade out app icon from view
                    final Context c = context;
                    // Adds one to the count read when the panel was set up, not to a freshly read
                    // value. A shown "3x" becomes "4x".
                    final int numberOfClosedAppsNew = howOftenAppWasClosed + 1;

                    // .. Fade Out
                    Handler handler = new Handler();
                    final Runnable quickSlideUp = new Runnable() {
                        @Override
                        public void run() {
                            // Set text animation
                            tvAppWasClosedCount.setText(numberOfClosedAppsNew + "x");
                            ViewUtils.fadeInView(c, tvAppWasClosedCount, true);
                        }
                    };
                    final Runnable sideSlideAdditionalInfos = new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.fadeInOrOutAlphaOnlyVisible(context, ((RelativeLayout) appInfosView.getParent()).findViewById(R.id.vBlackRam), false);
                            // Looks three levels up for btnClose, so the view nesting must keep a
                            // RelativeLayout at that depth.
                            ViewUtils.fadeInOrOutAlphaOnlyVisible(context, ((RelativeLayout) appInfosView.getParent().getParent().getParent()).findViewById(R.id.btnClose), true);
                            ViewUtils.slideInFromBottom(c, ((RelativeLayout) appInfosView.getParent()).findViewById(R.id.btnStopAllApps));
                            ViewUtils.slideOutToBottom(c, appInfosView);
                        }
                    };
                    final Runnable fadeOut = new Runnable() {
                        @Override
                        public void run() {
                            // Passes View.GONE, so the stopped app's icon leaves the row instead
                            // of leaving a gap.
                            ViewUtils.changeViewAppearance(c, appIcon, false, View.GONE);

                            // adjust apps closed and app closed text
                            Statistics stats = new Statistics(context);
                            // Adds one to the lifetime closed-apps total and saves it before the
                            // "update" event asks listeners to refresh.
                            stats.setClosedAppsEver(stats.getClosedAppsEver() + 1L);
                            stats.saveStatistics(true);
                            // update all
                            IFragmentListener.AppListenerDispatcher.raiseMyEvent("update");

                            // add app to listOfStoppedApps
                            // get list & add app & save
                            HashMap<String, Integer> stoppedAppList = Tracking.getStoppedAppsList(c);
                            // The stopped-apps map is loaded, changed and saved in one pass, so
                            // the change is persisted right after it is made.
                            Tracking.addToStoppedAppsList(stoppedAppList, info.packageName);
                            Tracking.saveStoppedAppsList(stoppedAppList, c);
                        }
                    };

                    // All three steps go to one Handler on the calling thread. The count text
                    // changes at 200 ms, the panel closes at 500 ms, and the icon is removed and
                    // statistics are saved at 1200 ms.
                    handler.postDelayed(quickSlideUp, 200);
                    handler.postDelayed(sideSlideAdditionalInfos, 500);
                    handler.postDelayed(fadeOut, 1200L);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if in whitelist and remove or add
                if (whitelist.contains(info.packageName)) {
                    // Changes the list object the caller passed in, so anyone else holding that
                    // list sees the change. The whole list is saved after every toggle.
                    whitelist.remove(info.packageName);
                    button.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_whitelist_add));
                    AppSettings.saveWhiteList(whitelist, context);
                } else {
                    whitelist.add(info.packageName);
                    button.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_whitelist_remove));
                    AppSettings.saveWhiteList(whitelist, context);
                }
            }
        });
    }
}
