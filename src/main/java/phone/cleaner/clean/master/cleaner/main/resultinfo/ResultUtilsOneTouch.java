/*
 * Builds the result screen shown after a one-touch clean-up. setUpOneClickInfo fills the title,
 * free-memory and cache texts, and uses showAllDoneMessage to choose between an all-done panel and
 * a details panel. When there is something to report, it hands the closed apps to a helper.
 * setUpClosedApps places one icon per closed app into a system or a user flow layout, and wires
 * each icon to open a bottom info panel over a dark overlay. setUpAppInfos fills that panel with
 * an app's label, package and close count, and offers a whitelist button. Panel animations wait on
 * the shared ViewUtils flags animTagAusblenden and slideOut.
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

import java.util.ArrayList;
import java.util.HashMap;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.dialog.DialogShareRankAchievement;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Tracking;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;
import phone.cleaner.clean.master.cleaner.utils.ListUtils;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;
import phone.cleaner.clean.master.cleaner.views.FlowLayout;
import phone.cleaner.clean.master.cleaner.views.ShareRankAchievementView;

public class ResultUtilsOneTouch {
	/**
	 * Both flow layouts are emptied first, so a repeat call replaces the icons instead of adding
	 * to them. Only apps whose loadIcon result is non-null get an icon.
	 */
	public static void setUpClosedApps(final Context context,
			final RelativeLayout resultLayout,
			ArrayList<ApplicationInfo> closedApps) {
		// The count map is read once before the loop, updated per app inside it, and saved once
		// after it.
		HashMap<String, Integer> closedAppsHowOften = Tracking
				.getStoppedAppsList(context);

		final FlowLayout flLaClosedSystemApps = (FlowLayout) resultLayout
				.findViewById(R.id.flLaClosedSystemAppsIcons);
		final FlowLayout flLaClosedUserApps = (FlowLayout) resultLayout
				.findViewById(R.id.flLaClosedUserAppsIcons);
		flLaClosedSystemApps.removeAllViews();
		flLaClosedUserApps.removeAllViews();

		// One LayoutParams object is shared by every icon. Its width and height are then
		// overwritten through getLayoutParams, so each icon ends up appIconSize square rather than
		// 100 by 100 pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 100);
		lp.setMargins(8, 5, 8, 10);

		final RelativeLayout reLaAdditionalInfos = (RelativeLayout) resultLayout
				.findViewById(R.id.reLaAdditionalAppInfo);
		final ImageButton btnCloseInfos = (ImageButton) resultLayout
				.findViewById(R.id.btnCloseAppInfos);

		int appIconSize = (int) GeneralUtils.getDpSize(context, 34);
		// Read once and captured by every icon listener, so all icons hand the same list instance
		// to the info panel.
		final ArrayList<String> whiteList = AppSettings.getWhiteList(context);
		int iconPadding = (int) GeneralUtils.getDpSize(context, 3);

		// Removing duplicates before the loop means an app listed twice yields one icon and one
		// increment of countApps.
		ResultUtils.deleteDoubles(closedApps);
		int countApps = 0;
		for (final ApplicationInfo closedApp : closedApps) {
			Tracking.addToStoppedAppsList(closedAppsHowOften,
					closedApp.packageName);
			ImageView iv = new ImageView(context);
			Drawable appIcon = closedApp.loadIcon(context.getPackageManager());
			if (appIcon != null) {
				iv.setImageDrawable(appIcon);
				iv.setLayoutParams(lp);
				iv.getLayoutParams().height = appIconSize;
				iv.getLayoutParams().width = appIconSize;
				iv.setPadding(iconPadding, iconPadding / 2, iconPadding,
						0);

				// Final copies let the anonymous listener capture this iteration's app and view.
				final ApplicationInfo app = closedApp;
				final ImageView ivAppIcon = iv;
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewUtils.fadeInFadeOutViewStayVisibleOnce(context,
								ivAppIcon);
						ResultUtils.setUpAppInfos(context,
								reLaAdditionalInfos, app,
								ivAppIcon.getDrawable(), ResultUtils.TYPE_CLOSED_APP, null,
								whiteList);

						// Posting the slide-in 100 ms later lets the icon fade start and the panel
						// be filled first. It is skipped if a fade-out is still running.
						new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										if (!ViewUtils.animTagAusblenden) {
											ViewUtils.fadeInOrOutAlphaOnlyVisible(
													context,
													resultLayout.findViewById(R.id.vBlack), true);
											ViewUtils.fadeInOrOutAlphaOnlyVisible(
													context,
													resultLayout.findViewById(R.id.btnClose), false);

											ViewUtils
													.slideInFromBottom(
															context,
															reLaAdditionalInfos);
										}
									}

								}, 100);

						// This overlay listener is reassigned on every icon tap. It clears itself
						// on first use, so further overlay taps during the slide-out do nothing.
						resultLayout.findViewById(R.id.vBlack).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Both flags must be clear, so closing cannot start while
										// a fade or a slide-out is still in progress.
										if (!ViewUtils.animTagAusblenden
												&& !ViewUtils.slideOut) {
											resultLayout
													.findViewById(R.id.vBlack)
													.setOnClickListener(null);

											ViewUtils
													.fadeInOrOutAlphaOnlyVisible(
															context,
															resultLayout.findViewById(R.id.btnClose),
															true);
											ViewUtils.fadeInView(context, v,
													true);
											ViewUtils
													.fadeInOrOutAlphaOnlyVisible(
															context,
															resultLayout.findViewById(R.id.vBlack),
															false);

											ViewUtils
													.slideOutToBottom(
															context,
															reLaAdditionalInfos);
										}
									}
								});
					}
				});

				// System apps go into the flLaClosedSystemAppsIcons layout and all others into
				// flLaClosedUserAppsIcons.
				if (ListUtils.isSystemApp(app)) {
					// The icon is added only after its listener is set, so it is clickable as soon
					// as it appears.
					flLaClosedSystemApps.addView(iv);
				} else {
					flLaClosedUserApps.addView(iv);
				}
				iv.requestLayout();
				countApps++;

				// Set inside the loop, so it is reassigned with identical behaviour once per icon.
				// If no icon is added, this listener is never set by this method.
				btnCloseInfos.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// This reverses the open sequence: the overlay fades out, the
								// close button returns and the panel slides down.
								if (!ViewUtils.animTagAusblenden) {
									ViewUtils.fadeInView(context, v, true);
									ViewUtils.fadeInOrOutAlphaOnlyVisible(
											context,
											resultLayout.findViewById(R.id.vBlack), false);
									ViewUtils.fadeInOrOutAlphaOnlyVisible(
											context,
											resultLayout.findViewById(R.id.btnClose), true);
									ViewUtils.slideOutToBottom(context,
											reLaAdditionalInfos);
								}
							}
						});
			}
		}
		// Written after all updates, so one save covers every app in this run.
		Tracking.saveStoppedAppsList(closedAppsHowOften, context);

		// The count is icons placed, not apps passed in. For example, 5 apps with one duplicate
		// and one lacking an icon show 3.
		resultLayout.findViewById(R.id.tvClosedAppsCountText).setVisibility(View.VISIBLE);
		resultLayout.findViewById(R.id.tvClosedAppsCount).setVisibility(View.VISIBLE);
		((TextView) resultLayout.findViewById(R.id.tvClosedAppsCount)).setText("" + countApps);

		// Each group's label follows its layout, so an empty group leaves no heading behind.
		if (flLaClosedUserApps.getChildCount() == 0) {
			flLaClosedUserApps.setVisibility(View.GONE);
			resultLayout.findViewById(R.id.tvClosedUserAppsLabel).setVisibility(View.GONE);
		} else {
			flLaClosedUserApps.setVisibility(View.VISIBLE);
			resultLayout.findViewById(R.id.tvClosedUserAppsLabel).setVisibility(View.VISIBLE);
		}

		if (flLaClosedSystemApps.getChildCount() == 0) {
			resultLayout.findViewById(R.id.tvClosedSystemAppsLabel).setVisibility(View.GONE);
			flLaClosedSystemApps.setVisibility(View.GONE);
		} else {
			resultLayout.findViewById(R.id.tvClosedSystemAppsLabel).setVisibility(View.VISIBLE);
			flLaClosedSystemApps.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * container.clearedCache must be non-empty, because its first character is read twice below.
	 */
	public static void setUpOneClickInfo(final Context context,
	final RelativeLayout resultLayout,
	final ResultInfoContainer container,
	LinearLayout reLaBackground) {
		((TextView) resultLayout.findViewById(R.id.tvTitle))
				.setText(context.getString(R.string.one_click_speed_up));

        TextView tvClosedApps = (TextView) resultLayout
                .findViewById(R.id.tvClosedAppsCount);
       	TextView tvClosedAppsText = (TextView) resultLayout
       			 .findViewById(R.id.tvClosedAppsCountText);
        TextView tvClearHistory = (TextView) resultLayout
                .findViewById(R.id.tvHistoryIsCleared);
        TextView tvFreedText = (TextView) resultLayout
                .findViewById(R.id.tvFreedCache);
        TextView tvFreed = (TextView) resultLayout
                .findViewById(R.id.tvFreedCacheText);
		LinearLayout liLaHoriScrollviews = (LinearLayout) resultLayout
				.findViewById(R.id.liLaHoriScrollviews);
		ImageButton btnShare = (ImageButton) resultLayout.findViewById(R.id.btnShareOneTouch);

		((TextView) resultLayout.findViewById(R.id.tvNewFreeMemory)).setText(container.newFreeRAM);

		// A leading '0' counts as nothing freed, and hides both cache texts.
		if (container.clearedCache.charAt(0) == '0') {
			tvFreed.setVisibility(View.GONE);
			tvFreedText.setVisibility(View.GONE);
		} else {
			tvFreed.setVisibility(View.VISIBLE);
			tvFreedText.setVisibility(View.VISIBLE);
			tvFreedText.setText(container.clearedCache);
		}

		// The history line is hidden unconditionally on this screen, whatever
		// container.historyCleared holds.
		tvClearHistory.setVisibility(View.GONE);
		ViewUtils.slideIn(context, resultLayout);

		reLaBackground.setVisibility(View.VISIBLE);
		if (container.appsInfos.size() < 1) {
			btnShare.setVisibility(View.GONE);
		} else {
			btnShare.setVisibility(View.GONE);
		}

		//all done?
		if (container.appsInfos.size() == 0
		&& container.clearedCache.charAt(0) == '0'
		&& !container.historyCleared) {
			// The all-done panel appears only when no apps were closed, the cache text starts with
			// '0', and history was not cleared. Any one of these being false shows the details and
			// closed-app icons instead.
			showAllDoneMessage(context, resultLayout, true);
			liLaHoriScrollviews.setVisibility(View.GONE);
			tvClosedAppsText.setVisibility(View.GONE);
			tvClosedApps.setVisibility(View.GONE);
		} else {
			showAllDoneMessage(context, resultLayout, false);
			liLaHoriScrollviews.setVisibility(View.VISIBLE);
			ResultUtils.setUpClosedApps(context, resultLayout, container.appsInfos);
		}

		// The share dialog receives the whole container, so it reflects the same results shown
		// here.
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogShareRankAchievement(context, null, ShareRankAchievementView.RANK_1_TOUCH_CLEAN_UP, container).show();
			}
		});
	}

	/**
	 * The two panels are exclusive: after any call exactly one of them is visible.
	 */
	public static void showAllDoneMessage(Context context,
	RelativeLayout resultLayout,
	boolean showAllDone) {
		LinearLayout liLaAllDone = (LinearLayout) resultLayout
				.findViewById(R.id.liLaAllDone);
		RelativeLayout reLaResultDetails = (RelativeLayout) resultLayout
				.findViewById(R.id.reLaResultInfoOneTouchDetails);
		if (showAllDone) {
			liLaAllDone.setVisibility(View.VISIBLE);
			reLaResultDetails.setVisibility(View.GONE);
		} else {
			liLaAllDone.setVisibility(View.GONE);
			reLaResultDetails.setVisibility(View.VISIBLE);
		}
	}

	public static void setUpAppInfos(final Context context,
			RelativeLayout resultLayout,
			ApplicationInfo appInfo,
			Drawable icon,
			int type,
			ImageView ivAppIcon,
			final ArrayList<String> whiteList,
			HashMap<String, Integer> closedAppsHowOften) {
		// The whitelist row is reset to its "add" text and icon each time, because a previous tap
		// may have left it showing the "on whitelist" state for another app.
		TextView tvWhitelist = (TextView) resultLayout.findViewById(R.id.tvAddToWhitelist);
		Drawable drawable_whitelist = context.getResources().getDrawable(R.drawable.ic_whitelist_add);
		tvWhitelist.setPadding(20, 0, 0, 0);
		tvWhitelist.setCompoundDrawablesWithIntrinsicBounds(drawable_whitelist, null, null, null);
		tvWhitelist.setText(context.getString(R.string.add_to_whitelist));

		((ImageView) resultLayout.findViewById(R.id.ivTitleAppIcon)).setImageDrawable(icon);
		((TextView) resultLayout.findViewById(R.id.tvAppName)).setText(context.getPackageManager().getApplicationLabel(appInfo));
		((TextView) resultLayout.findViewById(R.id.tvPackageName))
				.setText(appInfo.packageName
						+ " ("
						+ Tracking.getHowOftenAppWasClosed(closedAppsHowOften,
						appInfo.packageName) + "x )");

		final ApplicationInfo app = appInfo;
		// This listener is replaced for every app shown, so a tap always acts on the app currently
		// in the panel.
		resultLayout.findViewById(R.id.tvAddToWhitelist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The contains check avoids duplicate entries and a needless save. The label still
				// switches to "on whitelist" when the package was already listed.
				if (!whiteList.contains(app.packageName)) {
					whiteList.add(app.packageName);
					AppSettings.saveWhiteList(whiteList, context);
				}
				TextView tvTemp = (TextView) v;
				tvTemp.setText(context.getString(R.string.on_whitelist));
				tvTemp.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_whitelist),null, null, null);
			}
		});
	}
}
