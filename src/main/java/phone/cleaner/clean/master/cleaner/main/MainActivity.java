/*
 * Hosts the main screen. onCreate loads a banner ad and an interstitial ad, wires the info,
 * recommend and settings buttons, and fills a ViewPager with the fragments from getFragments.
 * Static fields share state with other code: autoUpdate is true from onResume until onPause,
 * staticContext holds the most recently created instance, and onBackPressedFunction chooses what
 * Back does. onResume and onPause raise "start" and "stop" through
 * IFragmentListener.AppListenerDispatcher.
 */
package phone.cleaner.clean.master.cleaner.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.ads.AdManager;
import phone.cleaner.clean.master.cleaner.communication.IFragmentListener;
import phone.cleaner.clean.master.cleaner.dialog.DialogAbout;
import phone.cleaner.clean.master.cleaner.dialog.DialogLike;
import phone.cleaner.clean.master.cleaner.dialog.DialogPermissionAsker;
import phone.cleaner.clean.master.cleaner.main.fragments.FragmentActions;
import phone.cleaner.clean.master.cleaner.main.fragments.FragmentCreator;
import phone.cleaner.clean.master.cleaner.notification.ReminderService;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Statistics;
import phone.cleaner.clean.master.cleaner.utils.PermissionUtils;
import phone.cleaner.clean.master.cleaner.utils.VersionUtils;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

public class MainActivity extends FragmentActivity {

    /**
     * These are the values of onBackPressedFunction. DEFAULT makes Back finish the activity, and
     * CLOSE_RESULT_INFO makes Back raise a close-result event instead.
     */
    public static final int DEFAULT = 0;
    public static final int CLOSE_RESULT_INFO = 1;

    /**
     * The field is public and static, so other classes can switch Back to CLOSE_RESULT_INFO.
     * onBackPressed resets it to DEFAULT after one use.
     */
    public static int onBackPressedFunction = DEFAULT;
    private ViewPager mPager;
    private PageAdapter mPageAdapter;
    /**
     * This class sets it true in onResume and false in onPause.
     */
    public static boolean autoUpdate = false;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * onCreate sets this true only on API 23 and above, so onResume checks runtime permissions
     * only on those versions.
     */
    private boolean checkPermissions = false;
    private boolean checkAndRequestPermissions = false;
    private RelativeLayout reLaMoreAppsAd;
    private ScrollView svAds;
    private Button btnMoreApps;
    private ImageButton btnCloseAds;
    private AdManager adMan;
    private Statistics stats;
    private ImageButton btnSettings;
    private ImageButton btnRecommend;
    /**
     * Keeps the last created activity in a static field. The annotation silences the lint warning
     * about holding a Context statically.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context staticContext;
    private ImageButton btnInfo;
    private DialogPermissionAsker dialogPermissionAsker;
    private Context context;
    /**
     * Once it has loaded, this ad is shown after the settings button opens settings and on every
     * Back press.
     */
    InterstitialAd mInterstitialAd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        // Create the InterstitialAd and set the adUnitId (defined in values/strings.xml).
        mInterstitialAd = new InterstitialAd(this);
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.big_ads_id));
        // Loads the next interstitial once one is closed, so settings and Back can show it again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Create ad request.
        AdRequest adRequestFull = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequestFull);
        // The anonymous listeners below pass this field wherever they need a Context.
        context = this;
        MainActivity.staticContext = this;
        AppSettings.checkOldDirectory(this.context);
        this.stats = new Statistics(this.context);
        // Reminder service to remind the user to free up RAM.
        ReminderService.setUpReminder(this.context);
        // Button OnClickListener
        this.btnInfo = (ImageButton) findViewById(R.id.btnInfo);
        this.btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.fadeInView(context, v, true);
                DialogAbout.createAboutDialog(getInstance());
            }
        });

        this.btnRecommend = (ImageButton) findViewById(R.id.btnRecommendThisApp);
        this.btnRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.fadeInView(context, v, true);
                DialogLike dialog = new DialogLike(context);
                dialog.show();
                // The icon is set after show(), using the drawable that VersionUtils picks for the
                // current version.
                dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, VersionUtils.getAppDrawableResID(VersionUtils.getCurrentVersion(context)));
            }
        });

        this.btnSettings = (ImageButton) findViewById(R.id.btnSettings);
        this.btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.fadeInView(context, v, true);
                Intent i = new Intent(getInstance(), UserSettingsActivity.class);
                // Passes the fragment background colour so that UserSettingsActivity can forward
                // it to the one-click settings screen.
                i.putExtra("phone.cleaner.clean.master.cleaner.color", FragmentActions.backgroundColor);
                startActivity(i);

                // If the ad has not loaded yet, nothing is shown, and settings still opens.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

            }
        });

        this.setUpFragments();

        this.setUpAppNext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.checkPermissions = true;
        }
    }
    /**
     * Builds a new request for the next interstitial. The ad listener calls this after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("2AA3A4CC9862CB0FBB43362C386B98CF")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Only looks up the more-apps ad views. onBackPressed reads the visibility of reLaMoreAppsAd.
     */
    private void setUpAppNext() {
        this.reLaMoreAppsAd = (RelativeLayout) findViewById(R.id.reLaMoreAppsAd);
        this.svAds = (ScrollView) findViewById(R.id.svAds);
        this.btnMoreApps = (Button) findViewById(R.id.btnMoreApps);
        this.btnCloseAds = (ImageButton) findViewById(R.id.btnCloseAds);
    }

    /**
     * Each call builds a new PageAdapter over a new fragment list, so onConfigurationChanged
     * replaces the pager's adapter instead of reusing the old one.
     */
    private void setUpFragments() {
        // Instantiating PagerAdapter
        this.mPageAdapter = new PageAdapter(this.getSupportFragmentManager(), this.getFragments());
        this.mPager = (ViewPager) findViewById(R.id.viewPager);
        this.mPager.setAdapter(this.mPageAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.checkPermissions) {
           // Checks again on each resume while PermissionUtils shows an asker. Once it shows
           // none, this instance stops checking.
           this.dialogPermissionAsker = PermissionUtils.checkPermissions(this, this.dialogPermissionAsker);
           this.checkPermissions = this.dialogPermissionAsker != null;
        }
        // Pairs with onPause, which raises "stop" and then clears this flag.
        MainActivity.setAutoUpdate(true);
        IFragmentListener.AppListenerDispatcher.raiseMyEvent("start");
    }

    @Override
    protected void onPause() {
        IFragmentListener.AppListenerDispatcher.raiseMyEvent("stop");
        MainActivity.setAutoUpdate(false);
        super.onPause();
    }

    /**
     * The pager has a single page: the fragment that FragmentCreator builds for the name
     * FragmentAction.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<>();
        fList.add(FragmentCreator.newInstance("FragmentAction"));
        return fList;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setUpFragments();
    }

    public static void setAutoUpdate(boolean autoUpd) {
        MainActivity.autoUpdate = autoUpd;
    }

    @Override
    public void onBackPressed() {
        // Back is handled here only when the more-apps layout is missing or gone, or when adMan is
        // null. An open help screen is closed first; only when none is open does
        // onBackPressedFunction decide. For example, with CLOSE_RESULT_INFO set and no help
        // screen, one Back raises back_pressed_close_result and resets the field to DEFAULT, so
        // the next Back finishes the activity.
        if (this.reLaMoreAppsAd == null || this.reLaMoreAppsAd.getVisibility() == View.GONE || this.adMan == null) {
            if (this.findViewById(R.id.reLaHelpScreen) != null && this.findViewById(R.id.reLaHelpScreen).getVisibility() == View.VISIBLE) {
                this.findViewById(R.id.reLaHelpScreen).setVisibility(View.GONE);
            } else if (onBackPressedFunction == DEFAULT) {
                this.finish();
            } else if (onBackPressedFunction == CLOSE_RESULT_INFO) {
                IFragmentListener.AppListenerDispatcher.raiseMyEvent("back_pressed_close_result");
                onBackPressedFunction = DEFAULT;
            }
        }
        // Runs whichever branch was taken above, so a loaded interstitial is shown on every Back
        // press.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Hands the result to PermissionUtils together with this activity.
        PermissionUtils.handleRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Lets the anonymous listeners pass the activity itself where an Activity is needed, because
     * inside them this refers to the listener.
     */
    public MainActivity getInstance() {
        return this;
    }
}
