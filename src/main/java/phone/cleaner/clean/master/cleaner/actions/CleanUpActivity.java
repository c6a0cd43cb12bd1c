/*
 * Screen offering four cleanup actions: clearing cache, ending background apps, and opening the
 * junk finder or auto-start manager screens. onCreate inflates the layout and binds views and
 * click handlers through setUpViews. It then prepares an interstitial ad and a rewarded ad, which
 * the button handlers show after their own work if loaded. The cache and end-apps handlers first
 * collapse any visible result panel via hideOtherViews, then fill and reveal their own panel,
 * which collapses again when tapped. Ending apps also adds the measured memory gain to the
 * lifetime total kept by Statistics.
 */
package phone.cleaner.clean.master.cleaner.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.autostartmanager.AutoStartManagerActivity;
import phone.cleaner.clean.master.cleaner.actions.junkfinder.JunkFinderActivity;
import phone.cleaner.clean.master.cleaner.settings.Statistics;
import phone.cleaner.clean.master.cleaner.utils.CleanUtils;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

public class CleanUpActivity extends Activity {

    /**
     * Log tag for this class.
     */
    protected static final String TAG = "PO (cuAct)";

    /**
     * Result panels revealed after an action and collapsed on tap or by hideOtherViews;
     * liLaResultHistory is only ever hidden here, never filled or revealed.
     */
    private LinearLayout liLaResultCache, liLaResultHistory, liLaResultEndApps;
    private TextView tvRunningBackgroundProcesses, tvResultCache, tvResultHistory, tvResultEndApps;
    private TextView btnCleanCache, btnFindBigFiles, btnEndApps, btnAutoStartManager;
    /**
     * Kept so the anonymous listeners can hand this activity to ViewUtils without qualifying the
     * outer class.
     */
    private Context context;
    /**
     * Shared interstitial; every button except auto-start shows it when loaded, and its listener
     * starts a new load after each close.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Reassigned to a fresh instance after each close, since the auto-start handler reads whatever
     * this field holds at click time.
     */
    private RewardedAd rewardedAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.clean_up);
        this.context = this;
        // Binds every view field and listener; the listeners read mInterstitialAd and rewardedAd
        // only when clicked, so assigning those after this call works.
        setUpViews();
        ViewUtils.setUpTitle(this, findViewById(R.id.reLaTitle), this);
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        this.mInterstitialAd = new InterstitialAd(this);
        this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.big_ads_id));
        // A shown interstitial is used up, so the next one is requested when it closes.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest1);
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        // The load callback ignores both success and failure; readiness is checked later through
        // isLoaded in the auto-start handler.
        rewardedAd = new RewardedAd(this,
                getString(R.string.awarded_ad));

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
            }
        };

        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

        requestNewInterstitial();
    }

    /**
     * Starts a fresh load on the shared interstitial; called at the end of onCreate and from
     * onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    private void setUpViews() {
        setUpButtons();
        setUpTextView();
    }

    @Override
    protected void onResume() {
        // Reapplied on every resume, so the colour is restored when returning from the junk finder
        // or auto-start screens.
        ViewUtils.setUpStatusBarColor(this, getResources().getColor(R.color.amber_purple_dark));
        super.onResume();
    }

    private void setUpTextView() {
        tvRunningBackgroundProcesses = (TextView) findViewById(R.id.tvRunningBackgroundProcesses);
        // Count taken once at setup; the end-apps handler refreshes this text after closing apps.
        String runningBackgroundProcesses = getString(R.string.running_background_processes) + ": " + CleanUtils.getRunningBackgroundProcessesCount(getBaseContext());
        tvRunningBackgroundProcesses.setText(runningBackgroundProcesses);
    }

    private void setUpButtons() {
        btnCleanCache = (TextView) findViewById(R.id.btnCleanCache);
        btnEndApps = (TextView) findViewById(R.id.btnEndApps);
        btnFindBigFiles = (TextView) findViewById(R.id.btnFindJunkFiles);
        btnAutoStartManager = (TextView) findViewById(R.id.btnAutoStartManager);

        tvResultCache = (TextView) findViewById(R.id.tvResultCache);
        tvResultHistory = (TextView) findViewById(R.id.tvResultHistory);
        tvResultEndApps = (TextView) findViewById(R.id.tvResultEndApps);

        liLaResultCache = (LinearLayout) findViewById(R.id.liLaResultCache);
        liLaResultHistory = (LinearLayout) findViewById(R.id.liLaResultHistory);
        liLaResultEndApps = (LinearLayout) findViewById(R.id.liLaResultEndApps);

        btnCleanCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOtherViews();
                // Runs on the click thread, so the result text is set only after cleanCache
                // returns.
                String clearedCache = CleanUtils.cleanCache(getApplicationContext());
                // The cleared amount comes back as text; a leading '0', as in a result like "0
                // KB", shows the all-done message, while anything else is appended after the
                // cleared-cache label.
                if (clearedCache.charAt(0) == '0') {
                    tvResultCache.setText(getString(R.string.all_done));
                } else {
                    tvResultCache.setText(getString(R.string.cleared_cache) + ": " + clearedCache);
                }
                // Replaced on every click; tapping the shown panel collapses it.
                liLaResultCache.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.changeViewAppearance(context, liLaResultCache, false, View.GONE);
                    }
                });
                ViewUtils.changeViewAppearance(context, liLaResultCache, true, View.GONE);
                if ( mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        } );

        btnEndApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOtherViews();
                // Available memory is sampled before and after closeApps, and the difference is
                // the reported gain, e.g. 800 MB before and 950 MB after gives 150 MB; it can be
                // zero or negative if other processes take memory in between.
                long memoryBefore = MemoryUtils.getAvailableMemory(getBaseContext());

                // Only the size of the returned collection is used, as the count of closed apps.
                int killedProcesses = CleanUtils.closeApps(getBaseContext(), false, null).size();

                // gain in available memory after closing the apps
                long memoryGain = MemoryUtils.getAvailableMemory(getBaseContext()) - memoryBefore;
                String memoryOut = MemoryUtils.formatSizeToString(memoryGain);

                // Refreshed here so the count reflects the apps just closed.
                tvRunningBackgroundProcesses.setText(getString(R.string.running_background_processes) + ": " + CleanUtils.getRunningBackgroundProcessesCount(getBaseContext()));

                // Zero closed apps shows the all-done message even if the memory reading changed.
                if (killedProcesses == 0) {
                    tvResultEndApps.setText(getString(R.string.all_done));
                } else {
                    tvResultEndApps.setText(killedProcesses + " " + getString(R.string.apps_closed) + "\n" + getString(R.string.new_free_memory) + ": " + memoryOut + ".");
                }
                liLaResultEndApps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.changeViewAppearance(context, liLaResultEndApps, false, View.GONE);
                    }
                });
                ViewUtils.changeViewAppearance(context, liLaResultEndApps, true, View.GONE);

                // Reads the stored lifetime total, adds this gain (negative gains lower it) and
                // writes it back.
                Statistics statistics = new Statistics(getInstance());
                long ever = statistics.getFreedMemoryEver() + memoryGain;
                statistics.setFreedMemoryEver(ever);
                statistics.saveStatistics(false);
                if ( mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        btnFindBigFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent junkFinderActivity = new Intent(getInstance(), JunkFinderActivity.class);
                // Forwards the colour extra only when the caller supplied one; the 0 default is
                // never used because of the hasExtra check.
                if (getIntent().hasExtra("phone.cleaner.clean.master.cleaner.color")) {
                    junkFinderActivity.putExtra("phone.cleaner.clean.master.cleaner.color", getIntent().getIntExtra("phone.cleaner.clean.master.cleaner.color", 0));
                }
                startActivity(junkFinderActivity);
                if ( mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        btnAutoStartManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent autoStartManagerActivity = new Intent(getInstance(), AutoStartManagerActivity.class);
                if (getIntent().hasExtra("phone.cleaner.clean.master.cleaner.color")) {
                    autoStartManagerActivity.putExtra("phone.cleaner.clean.master.cleaner.color", getIntent().getIntExtra("phone.cleaner.clean.master.cleaner.color", 0));
                }
                // The auto-start screen is started first, then the rewarded ad, if loaded, is
                // shown over it.
                startActivity(autoStartManagerActivity);
                if (rewardedAd.isLoaded()) {
                    // An explicit outer reference is needed because this inside the listener is
                    // the OnClickListener.
                    Activity activityContext = CleanUpActivity.this;
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                        }

                        // A shown rewarded ad is used up, so a new one is loaded for the next tap.
                        @Override
                        public void onRewardedAdClosed() {
                            // The context field supplies the Context here, and the new load uses a
                            // callback that reacts to nothing.
                            rewardedAd = new RewardedAd(context, getString(R.string.awarded_ad));
                            rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {});
                        }

                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem reward) {

                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {
                        }
                    };
                    rewardedAd.show(activityContext, adCallback);
                } else {
                    Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                }

            }
        });

    }

    /**
     * Collapses each visible result panel before a new result is shown, so only the panel of the
     * latest action ends up visible; panels already hidden are skipped.
     */
    private void hideOtherViews() {
        if (liLaResultEndApps.getVisibility() == View.VISIBLE) {
            ViewUtils.changeViewAppearance(context, liLaResultEndApps, false, View.GONE);
        }
        if (liLaResultCache.getVisibility() == View.VISIBLE) {
            ViewUtils.changeViewAppearance(context, liLaResultCache, false, View.GONE);
        }
        if (liLaResultHistory.getVisibility() == View.VISIBLE) {
            ViewUtils.changeViewAppearance(context, liLaResultHistory, false, View.GONE);
        }
    }

    /**
     * Returns this activity for use inside anonymous listeners, where this means the listener, as
     * the Context for Intents and Statistics.
     */
    public CleanUpActivity getInstance() {
        return this;
    }
}
