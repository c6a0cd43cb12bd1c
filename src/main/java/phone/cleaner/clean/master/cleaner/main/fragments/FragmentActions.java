/*
 * Drives the main dashboard screen. It looks up the views inside a given layout and starts an
 * interstitial ad load. It then attaches tap handlers that either open another activity, passing
 * the current background colour as an extra, or fill the shared result panel with RAM, space,
 * battery or one-tap clean results. The constructor's steps depend on their order: stats must
 * exist before isFirstStart runs, and updateHandler must exist before the one-tap button can be
 * pressed. The RAM and space rings are first drawn from a 1 ms post, then refreshed every seven
 * seconds by a self-posting runnable while the autoUpdate flag is set. Events named "start",
 * "stop" and "back_pressed_close_result", plus any other string, arrive through onEventRaised;
 * they toggle that flag or redraw the rings.
 */
package phone.cleaner.clean.master.cleaner.main.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.CleanUpActivity;
import phone.cleaner.clean.master.cleaner.actions.appmanager.AppManagerActivity;
import phone.cleaner.clean.master.cleaner.actions.autoactions.actions.autocleanup.AutoCleanUpActivity;
import phone.cleaner.clean.master.cleaner.actions.junkfinder.JunkFinderActivity;
import phone.cleaner.clean.master.cleaner.actions.oneclicksettings.OneClickCleanUpSettingsActivity;
import phone.cleaner.clean.master.cleaner.communication.IFragmentListener;
import phone.cleaner.clean.master.cleaner.dialog.DialogLike;
import phone.cleaner.clean.master.cleaner.dialog.DialogPermissionAsker;
import phone.cleaner.clean.master.cleaner.dialog.DialogShareRankAchievement;
import phone.cleaner.clean.master.cleaner.main.MainActivity;
import phone.cleaner.clean.master.cleaner.main.resultinfo.ResultInfo;
import phone.cleaner.clean.master.cleaner.main.resultinfo.ResultInfoContainer;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Statistics;
import phone.cleaner.clean.master.cleaner.utils.CleanUtils;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;
import phone.cleaner.clean.master.cleaner.utils.VersionUtils;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;
import phone.cleaner.clean.master.cleaner.views.ColoredBackgroundView;
import phone.cleaner.clean.master.cleaner.views.RoundInfoView;

public class FragmentActions implements IFragmentListener {

    /**
     * Intent extra key that the privacy tile sets to true when it opens the app manager screen.
     */
    public static final String PRIVACY = "privacy";
    /**
     * Updates every 7s
     */
    private static final long UPDATE_INTERVALL = 7000;
    /**
     * Colour read from the coloured background after each RAM update; static, so it holds the last
     * value written by any instance.
     */
    public static int backgroundColor;
    /**
     * Rating dialog shown after a one-tap clean when the rate-us statistic equals 2; static, so it
     * outlives the handler that creates it.
     */
    public static DialogLike dialogLike;
    public static DialogShareRankAchievement dialogShareAchievement;
    /**
     * Ring parameters passed to RoundInfoView.create for the rank, RAM and space rings; the three
     * start/end pairs hold the same numbers.
     */
    private static final int INFO_VIEW_RANK_START = 90;
    private static final int INFO_VIEW_RANK_END = 360;
    private static final int INFO_VIEW_FREE_RAM_START = 90;
    private static final int INFO_VIEW_FREE_RAM_END = 360;
    private LinearLayout btnCleanUp;
    private LinearLayout btnPrivacy;
    private RelativeLayout reLaHelpScreen;
    private RelativeLayout reLaResult;
    private ImageButton btnCloseReLaResult;
    private RoundInfoView infoViewRank;
    private TextView tvInfoViewRankPercentage;
    private TextView tvRank;
    private TextView tvRankPoints;
    private TextView tvMorePoints;
    private ImageView ivRank;
    private ColoredBackgroundView vColoredBackground;
    LottieAnimationView btnCleanUpSettings;
    private LinearLayout btnManageInstalledApps;
    private LinearLayout btnAutoCleanUp;
    /**
     * Refresh switch, cleared by the "stop" event and set again by "start"; autoUpdate and
     * updateLastAction do nothing while it is false.
     */
    private boolean autoUpdate = true;
    private static final int INFO_VIEW_FREE_SPACE_START = 90;
    private static final int INFO_VIEW_FREE_SPACE_END = 360;
    /**
     * Last argument of create for the RAM ring and the space ring respectively.
     */
    private static final double INFO_VIEW_FREE_RAM_DIM = 2.3;
    private static final double INFO_VIEW_FREE_SPACE_DIM = 2.7;
    private TextView tvOneClickPercentage;
    private TextView tvOneClickMemoryTotalValue;
    private TextView tvOneClickMemoryFreeValue;
    private TextView tvInfoViewSpacePercentage;
    private TextView tvInfoViewSpacePercentage1;
    private TextView tvLastAction;
    private ImageButton btnBatteryStats;
    /**
     * Free RAM in whole percent, 100 until updateInfoViewRam first computes it.
     */
    private int percentage = 100;
    LottieAnimationView iconRisk;
    private long oldPoints = 0;
    private DialogPermissionAsker dialogPermissionAsker;
    /**
     * Handler for updating the Infoviews
     */
    private Handler updateHandler;
    /**
     * Runnable that calls autoUpdate again; rebuilt on each refresh.
     */
    private Runnable updateRunnable;
    /**
     * Time of the last refresh in epoch milliseconds; starting at 0 lets the first autoUpdate call
     * pass the interval test at once.
     */
    private long lastAutoUpdate = 0;
    private RoundInfoView infoViewSpace;
    private RoundInfoView infoViewFreeRam;
    private View faLayout;
    private Context fragContext;
    /**
     * Supplies the activity whose status bar colour is set after each RAM update.
     */
    private FragmentCreator fragmentParent;
    private TextView btnOneClick;
    /**
     * Statistics snapshot, replaced with a freshly loaded one on each updateLastAction call.
     */
    private Statistics stats;
    /**
     * Interstitial shown after the clean-up, privacy, app manager and junk finder tiles open their
     * activities.
     */
    InterstitialAd mInterstitialAd;
    LottieAnimationView iconring,ivOneTouch1,waveanim;
    LinearLayout liLaRAM;
    private AppSettings poSettings;

    /**
     * Needs every view that loadAllViews looks up to exist in faLayout, since that method casts
     * and dereferences them at once.
     */
    public FragmentActions(Context context, View faLayout, FragmentCreator fragmentParent) {
        /*
         * get init data from fragment
         */
        this.faLayout = faLayout;
        fragContext = context;
        this.fragmentParent = fragmentParent;

        /*
         * load all views, stats and settings
         */
        loadAllViews();
        // Statistics must be loaded here, before isFirstStart reads the closed-apps count from it.
        stats = new Statistics(context);
        poSettings = new AppSettings();
        poSettings.loadSettings(context);

        // The handlers registered here only run on a tap, by which time updateInNearFuture below
        // has created updateHandler, which the one-tap handler posts to.
        setUpResultInfos();

        // On first launch the help overlay is shown, and tapping it or the optimize button fades
        // it out. The check also records that the first start has happened, so the overlay appears
        // at most once.
        if (isFirstStart()) {
            ViewUtils.changeViewAppearance(context, reLaHelpScreen, true, View.GONE);
            final View.OnClickListener helpListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ViewUtils.fadeInOrOutAlphaOnlyVisible(context, reLaHelpScreen, false);

                }
            };

        reLaHelpScreen.setOnClickListener(helpListener);
        this.faLayout.findViewById(R.id.btnOptimize).setOnClickListener(helpListener);

        }

        // create actions
        createActions(context);

        // Ring drawing is posted rather than done now, since the ring views may have no height
        // before layout.
        updateInNearFuture();
        // Starts the seven-second refresh chain; the time test passes at once because
        // lastAutoUpdate is still 0.
        autoUpdate();

        updateLastAction();

    }

    /**
     * Finds every view the other methods use, so it must run before them; it also starts three
     * Lottie animations and the first interstitial load.
     */
    private void loadAllViews() {

        MobileAds.initialize(fragContext, fragContext.getResources().getString(R.string.admob_app_id));
        mInterstitialAd = new InterstitialAd(fragContext);
        mInterstitialAd.setAdUnitId(fragContext.getResources().getString(R.string.big_ads_id));
        // Loads the next interstitial once one is closed, so the tiles can show it again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        infoViewFreeRam = (RoundInfoView) faLayout.findViewById(R.id.oneClickRingColor);
        iconRisk=(LottieAnimationView) faLayout.findViewById(R.id.iconRisk);
        iconring=(LottieAnimationView) faLayout.findViewById(R.id.iconring);
        iconring.playAnimation();
        liLaRAM=(LinearLayout)faLayout.findViewById(R.id.liLaRAM);
        ivOneTouch1=(LottieAnimationView) faLayout.findViewById(R.id.ivOneTouch1);
        ivOneTouch1.playAnimation();
        waveanim=(LottieAnimationView) faLayout.findViewById(R.id.waveanim);
        waveanim.playAnimation();
        infoViewSpace = (RoundInfoView) faLayout.findViewById(R.id.infoViewSpace);
        infoViewRank = (RoundInfoView) faLayout.findViewById(R.id.infoViewRank);
        btnOneClick = (TextView) faLayout.findViewById(R.id.btnOneClick);
        tvOneClickPercentage = (TextView) faLayout.findViewById(R.id.tvOneClickPercentage);
        tvOneClickMemoryTotalValue = (TextView) faLayout.findViewById(R.id.tvOneClickMemoryTotalValue);
        tvOneClickMemoryFreeValue = (TextView) faLayout.findViewById(R.id.tvOneClickMemoryFreeValue);
        tvInfoViewSpacePercentage = (TextView) faLayout.findViewById(R.id.tvInfoViewSpacePercentage);
        tvInfoViewSpacePercentage1=(TextView) faLayout.findViewById(R.id.tvInfoViewSpacePercentage1);
        tvLastAction = (TextView) faLayout.findViewById(R.id.tvLastAction);
        tvRank = (TextView) faLayout.findViewById(R.id.tvRank);
        tvRankPoints = (TextView) faLayout.findViewById(R.id.tvRankPoints);
        tvMorePoints = (TextView) faLayout.findViewById(R.id.tvPoints);
        ivRank = (ImageView) faLayout.findViewById(R.id.ivRank);
        tvInfoViewRankPercentage = (TextView) faLayout.findViewById(R.id.tvInfoViewRankPercentage);
        reLaHelpScreen = (RelativeLayout) faLayout.findViewById(R.id.reLaHelpScreen);
        reLaResult = (RelativeLayout) faLayout.findViewById(R.id.reLaResult);
        btnCloseReLaResult = (ImageButton) faLayout.findViewById(R.id.btnClose);
        tvMorePoints.setShadowLayer(5, 0, 0, Color.BLACK);
        vColoredBackground = (ColoredBackgroundView) faLayout.findViewById(R.id.vColoredBackground);
        // Marks the third ring as a rank ring for RoundInfoView.
        infoViewRank.type = RoundInfoView.RANK;
        // The root label is shown only when root access is detected, and hidden otherwise.
        if (GeneralUtils.hasAppRootAccess(fragContext)) {
            faLayout.findViewById(R.id.tvRoot).setVisibility(View.VISIBLE);
        } else {
            faLayout.findViewById(R.id.tvRoot).setVisibility(View.GONE);
        }

        fadeInViews();

    }

    /**
     * Fades in the five tile icons in one call.
     */
    private void fadeInViews() {
        Fader.fadeInArrayOfViews(fragContext, new View[]{
                faLayout.findViewById(R.id.ivOneTouch1),
                faLayout.findViewById(R.id.ivCleanUp),
                faLayout.findViewById(R.id.ivAuto),
                faLayout.findViewById(R.id.ivAppMan),
                faLayout.findViewById(R.id.ivPrivacyAdvisor)

        });

    }

    private void setUpResultInfos() {
        // The close button resets the back-press override to the default, then slides the panel
        // out; the "back_pressed_close_result" event slides it out the same way.
        btnCloseReLaResult.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.onBackPressedFunction = MainActivity.DEFAULT;
                ViewUtils.fadeInView(fragContext, v, true);
                ViewUtils.slideOut(fragContext, reLaResult);

            }
        });

        // A tap delivers a down, maybe moves, and an up; only the down cleans, so one tap cleans
        // once. Returning false leaves the event unconsumed.
        btnOneClick.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                // Running processes are read at touch time, so the delayed clean works on the list
                // that existed before the animation started.
                final ActivityManager activityManager = (ActivityManager) fragContext
                        .getSystemService(Context.ACTIVITY_SERVICE);
                final ArrayList<String> runningProcessesList = CleanUtils.getRunningProcesses(
                        fragContext, 0);

                ViewUtils.fadeInView(fragContext, v, true);
                View ivWoosh = faLayout.findViewById(R.id.ivWoosh);
                ivWoosh.setVisibility(View.VISIBLE);
                ViewUtils.slideOutBoost(fragContext, ivWoosh);
                // The clean runs 3000 ms after the touch, letting the woosh animation play first;
                // it is posted on whichever handler updateHandler holds at that moment.
                updateHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        final ResultInfoContainer resultContainer = CleanUtils
                                .oneClickCleanResultInfo(fragContext, CleanUtils.SHOW_NIX,
                                        poSettings.isUseWhitelistChecked(), runningProcessesList);

                        // RAM is re-read after the clean, so the ring and the panel show the new
                        // values.
                        updateInfoViewRam();
                        // Closed process names are turned into application info entries for the
                        // result panel.
                        resultContainer.appsInfos = GeneralUtils
                                .getApplicationInfolistFromArrayListString(fragContext,
                                        resultContainer.closedApps);

                        ResultInfo.setUpResultInfo(fragContext, reLaResult,
                                ResultInfo.ONE_TOUCH, resultContainer, null);
                        updateLastAction();
                        // A rate-us value of 2 shows the rating dialog; setting it to 1 and saving
                        // means later cleans skip the dialog.
                        if (stats.getRateUs() == 2L) {
                            dialogLike = new DialogLike(fragContext);
                            dialogLike.show();
                            dialogLike.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, VersionUtils
                                    .getAppDrawableResID(VersionUtils.getCurrentVersion(fragContext)));
                            dialogLike.showMessage();

                            // set rate us statistics
                            stats.setRateUs(1L);
                            stats.saveStatistics(false);
                        }
                        // Announces the change to listeners; onEventRaised treats any name other
                        // than the three it checks, such as "update", as a request to redraw the
                        // RAM and rank rings.
                        IFragmentListener.AppListenerDispatcher.raiseMyEvent("update");
                    }
                }, 3000L);
                // Also returns false here, so the down event stays unconsumed after the clean is
                // scheduled.
                return false;
            }
        });

        infoViewSpace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Space details are gathered on each tap, so the panel reflects storage at that
                // moment.
                final ResultInfoContainer resultContainer = MemoryUtils
                        .setSpaceInfo(fragContext);

                ViewUtils.fadeInView(fragContext, infoViewSpace, true);

                ResultInfo.setUpResultInfo(fragContext, reLaResult,
                        ResultInfo.SPACE, resultContainer, null);
            }
        });

        infoViewFreeRam.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewUtils.fadeInView(fragContext, infoViewFreeRam, true);


                // Lists running apps for the RAM panel each time the ring is tapped.
                ResultInfoContainer resultContainer = CleanUtils.setUpResultInfoContainerRunningApps(fragContext);

                ResultInfo.setUpResultInfo(fragContext, reLaResult,
                        ResultInfo.RAM, resultContainer, null);
            }
        });
        // The RAM row opens the junk finder with the current background colour, then shows the
        // interstitial if one has loaded; otherwise it only logs.
        liLaRAM.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragContext,
                        JunkFinderActivity.class);
                intent.putExtra("phone.cleaner.clean.master.cleaner.color",
                        vColoredBackground.getColor());
                fragContext.startActivity(intent);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        });


    }


    /**
     * Recreates and updates the RAM and space infoviews shortly
     */

    private void updateInNearFuture() {
        // A new handler is created on each call and stored in updateHandler; posts already made on
        // earlier handlers still run.
        updateHandler = new Handler();
        updateHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // After the 1 ms delay the rings are rebuilt with their measured heights and then
                // refilled. If the RAM ring still has zero height, updateInfoViewRam posts this
                // method again, so it keeps retrying until layout has run.
                infoViewFreeRam.create(infoViewFreeRam.getHeight(),
                        INFO_VIEW_FREE_RAM_START, INFO_VIEW_FREE_RAM_END, INFO_VIEW_FREE_RAM_DIM);
                infoViewSpace.create(infoViewSpace.getHeight(), INFO_VIEW_FREE_SPACE_START,
                        INFO_VIEW_FREE_SPACE_END, INFO_VIEW_FREE_SPACE_DIM);

                updateInfoViewRam();
                updateInfoViewFreeSpace();

            }
        }, 1);

    }

    /**
     * Refreshes only when both this instance's flag and MainActivity.autoUpdate are set and at
     * least 7000 ms have passed since the last refresh. Each refresh posts a runnable that calls
     * this method again after 7000 ms, forming a chain that ends the first time a flag is found
     * cleared. The time check stops a second chain from starting: if "start" calls this 3000 ms
     * after a refresh, it returns without posting, and the runnable already queued carries the
     * chain on.
     */
    private void autoUpdate() {
        if (autoUpdate && MainActivity.autoUpdate
                && System.currentTimeMillis() - lastAutoUpdate >= UPDATE_INTERVALL) {

            lastAutoUpdate = System.currentTimeMillis();

            recreateAll();

            updateInfoViewRam();

            // The percentage label is made visible again if it was left invisible.
            if (tvOneClickPercentage.getVisibility() == View.INVISIBLE) {
                tvOneClickPercentage.setVisibility(View.VISIBLE);
            }

            updateRunnable = new Runnable() {

                @Override
                public void run() {
                    autoUpdate();

                }
            };

            updateHandler = new Handler();
            updateHandler.postDelayed(updateRunnable, UPDATE_INTERVALL);
        }
    }

    /**
     * Adds Actions to the Action Buttons
     */
    public void createActions(final Context context) {

        btnBatteryStats = (ImageButton) faLayout.findViewById(R.id.btnBatteryStats);
        btnBatteryStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ViewUtils.fadeInView(context, v, true);

                // The battery panel is built with no result container.
                ResultInfo.setUpResultInfo(context, reLaResult,
                        ResultInfo.BATTERY, null, null);

            }
        });

        btnCleanUp = (LinearLayout) faLayout.findViewById(R.id.btnCleanUp);
        btnCleanUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, CleanUpActivity.class);
                intent.putExtra("phone.cleaner.clean.master.cleaner.color",
                        vColoredBackground.getColor());
                context.startActivity(intent);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

            }
        });
        btnCleanUpSettings = (LottieAnimationView) faLayout.findViewById(R.id.btnOneClickSettings);
        btnCleanUpSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewUtils.fadeInView(context, v, true);
                Intent intent = new Intent(context, OneClickCleanUpSettingsActivity.class);
                intent.putExtra("phone.cleaner.clean.master.cleaner.color",
                        vColoredBackground.getColor());
                context.startActivity(intent);

            }
        });
        btnPrivacy = (LinearLayout) faLayout.findViewById(R.id.btnPrivacy);
        btnPrivacy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, AppManagerActivity.class);
                intent.putExtra("phone.cleaner.clean.master.cleaner.color",
                        vColoredBackground.getColor());
                // Differs from the app manager tile only by this PRIVACY extra set to true.
                intent.putExtra(PRIVACY, true);
                context.startActivity(intent);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        });

        btnManageInstalledApps = (LinearLayout) faLayout.findViewById(R.id.btnAppManager);
        btnManageInstalledApps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                final Intent intent = new Intent(context, AppManagerActivity.class);
                intent.putExtra("phone.cleaner.clean.master.cleaner.color",
                        vColoredBackground.getColor());
                context.startActivity(intent);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

            }
        });


        btnAutoCleanUp = (LinearLayout) faLayout.findViewById(R.id.btnAutoCleanUp);
        btnAutoCleanUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, AutoCleanUpActivity.class);
                intent.putExtra("phone.cleaner.clean.master.cleaner.color",
                        vColoredBackground.getColor());
                context.startActivity(intent);


            }
        });



    }

    /**
     * Updates the infoview of the RAM
     */
    private void updateInfoViewRam() {

        // A zero height means the ring is not laid out yet, so a redraw is posted; this pass still
        // computes and sets the values.
        if (infoViewFreeRam.getHeight() == 0) {
            updateInNearFuture();
        }
        // Worked example: a total of 4194304 divided by 1024 gives 4096, and 1073741824 available
        // bytes divided by 1048576 give 1024, so percentage is 1024 * 100 / 4096 = 25.
        double totalRam = MemoryUtils.getTotalRam();

        totalRam /= 1024; // kb->mb
        double availRam = MemoryUtils.getAvailableMemory(fragContext) / 1048576L;

        percentage = (int) ((availRam * 100) / totalRam);
        infoViewFreeRam.setPercentage(percentage, tvOneClickPercentage, vColoredBackground, 0);
        // The cast binds to availRam before the multiply, so whole megabytes are turned back into
        // bytes: 1024 becomes 1073741824.
        infoViewFreeRam.setUpTextViews(tvOneClickMemoryFreeValue, tvOneClickMemoryTotalValue,
                (long) availRam * 1048576L, (long) totalRam * 1048576L);
        // The colour is read after setPercentage, which was passed vColoredBackground, and is then
        // copied to the parent activity's status bar.
        backgroundColor = vColoredBackground.getColor();
        ViewUtils.setUpStatusBarColor(fragmentParent.getActivity(), backgroundColor);
        updateLastAction();
    }

    /**
     * Recreates the RAM and space infoviews
     */
    private void recreateAll() {

        infoViewFreeRam.create(infoViewFreeRam.getHeight(), INFO_VIEW_FREE_RAM_START,
                INFO_VIEW_FREE_RAM_END, INFO_VIEW_FREE_RAM_DIM);
        infoViewSpace.create(infoViewSpace.getHeight(), INFO_VIEW_FREE_SPACE_START,
                INFO_VIEW_FREE_SPACE_END, INFO_VIEW_FREE_SPACE_DIM);
    }

    /**
     * Updates the infoview of the free Space
     */
    private void updateInfoViewFreeSpace() {

        // The percentage is computed in float, so 16 GB free of 64 GB gives 0.25 * 100 = 25. A
        // total of 0 would give infinity or NaN, which the int cast turns into Integer.MAX_VALUE
        // or 0.
        long availSpace = MemoryUtils.getAvailableStorageSize();

        int spacePercentage = (int) (((float) availSpace / MemoryUtils.getTotalStorageSize()) * 100);

        infoViewSpace.setPercentage(spacePercentage, tvInfoViewSpacePercentage, null, 0);

        // Storage sizes are queried again here rather than reused from above.
        infoViewSpace.setUpTextViews((TextView) faLayout.findViewById(R.id.tvSdFreeValue),
                (TextView) faLayout.findViewById(R.id.tvSdTotalValue),
                MemoryUtils.getAvailableStorageSize(),
                MemoryUtils.getTotalStorageSize());
    }

    public View getLayout() {
        return faLayout;
    }

    /**
     * Updates the highest percentage and the text of the last action
     */
    private void updateLastAction() {
        // Runs only while refreshing is on; Statistics is reloaded so that the highest percentage
        // and the last action time are current.
        if (autoUpdate) {
            String dateOfLastAction = "";
            stats = new Statistics(fragContext);

            infoViewFreeRam.setHighestPercentageEver(stats.getHighestPercentageEver());

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTimeInMillis(stats.getLastActionTime());
            // A time of 0 or less is shown as "0". Any other time is formatted as abbreviated
            // weekday, two-digit day, abbreviated month, four-digit year and 24-hour time, in the
            // default locale.
            if (stats.getLastActionTime() > 0) {
                SimpleDateFormat fmt =
                        new SimpleDateFormat("EEE dd MMM yyyy HH:mm");
                dateOfLastAction = fmt.format(calendar.getTime());

            } else {
                dateOfLastAction = "0";
            }
            tvLastAction.setText(dateOfLastAction);
        }
    }

    /**
     * The sender must not be null, since equals is called on it. "start" restarts the refresh
     * chain if it was stopped, then refreshes the last-action label and both rings right away.
     */
    @Override
    public void onEventRaised(Object sender) {
        if (sender.equals("start")) {
            if (!autoUpdate) {
                autoUpdate = true;
                updateInNearFuture();
                autoUpdate();
            }
            updateLastAction();
            updateInfoViewRam();
            updateInfoViewFreeSpace();

        } else if (sender.equals("stop")) {
            // Clearing the flag ends the refresh chain at its next check and freezes the
            // last-action label.
            if (autoUpdate) {
                autoUpdate = false;
            }

        } else if (sender.equals("back_pressed_close_result")) {
            ViewUtils.slideOut(fragContext, reLaResult);

        } else {

            // Any other event rebuilds the RAM and rank rings at their current heights and then
            // refreshes the RAM values.
            infoViewFreeRam.create(infoViewFreeRam.getHeight(), INFO_VIEW_FREE_RAM_START,
                    INFO_VIEW_FREE_RAM_END, INFO_VIEW_FREE_RAM_DIM);
            infoViewRank.create(infoViewRank.getHeight(), INFO_VIEW_RANK_START,
                    INFO_VIEW_RANK_END, INFO_VIEW_FREE_SPACE_DIM);
            updateInfoViewRam();
        }
    }

    /**
     * Returns if this is the first run
     */
    public boolean isFirstStart() {
        // Reading the flag also clears it, committed synchronously, so only the first call ever
        // sees true and later calls return false. The result is true only when the flag was set
        // and no apps have ever been closed, so stats must be loaded first.
        final SharedPreferences pref = fragContext.getSharedPreferences(
                "AshPreferences", Context.MODE_PRIVATE);

        boolean firstStart = pref.getBoolean("firstStart", true);

        if (firstStart) {

            final SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("firstStart", false);
            edit.commit();
        }

        return stats.getClosedAppsEver() == 0 && firstStart;
    }

}
