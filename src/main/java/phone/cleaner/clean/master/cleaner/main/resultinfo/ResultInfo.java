/*
 * Switches a sliding result panel between five kinds of content, chosen by the int constants.
 * setUpResultInfo sets the back-press mode and decides how to show. If the panel is already
 * visible, it slides the panel out and, only when a different type is requested, shows the new
 * content after 500 ms. Otherwise it shows the content at once. showNewInfo hides every section
 * and shared overlay, then hands off to ResultUtils or shows the rank section; last_type is static
 * and shared across calls.
 */
package phone.cleaner.clean.master.cleaner.main.resultinfo;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.main.MainActivity;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

public class ResultInfo {

	public static final int ONE_TOUCH = 0;
	public static final int SPACE = 1;
	public static final int RANK = 2;
	public static final int BATTERY = 3;
	public static final int RAM = 4;

	/**
	 * Type from the previous call; it starts at 5, which matches none of the constants, so the
	 * first request never equals it.
	 */
	public static int last_type = 5;

	public static void setUpResultInfo(final Context context, final RelativeLayout main, final int type_to_show,
									   final ResultInfoContainer resultContainer, final Context app_context) {

		final LinearLayout oneClickLayout = (LinearLayout) main
				.findViewById(R.id.liLaResultInfoOneTouch);
		final LinearLayout rankLayout = (LinearLayout) main
				.findViewById(R.id.liLaResultInfoOneTouch);
		final LinearLayout spaceLayout = (LinearLayout) main
				.findViewById(R.id.liLaResultSpace);
		final LinearLayout batteryLayout = (LinearLayout) main
				.findViewById(R.id.liLaResultBattery);
		final LinearLayout ramLayout = (LinearLayout) main
				.findViewById(R.id.lilaResultRam);

		// Sets MainActivity's shared back-press mode to CLOSE_RESULT_INFO on every call, whichever
		// branch follows.
		MainActivity.onBackPressedFunction = MainActivity.CLOSE_RESULT_INFO;

		if (main.getVisibility() == View.VISIBLE && main.getTag() != "slidein") {
			ViewUtils.slideOut(context, main);
			// Asking for the same type while the panel is visible only slides it out, so a
			// repeated request acts as a toggle.
			if (type_to_show != last_type) {
				// The 500 ms delay lets the slide-out run before new content appears; this delayed
				// call passes context for both context arguments, while the direct call below
				// passes app_context.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showNewInfo(context, main, type_to_show, resultContainer, oneClickLayout, rankLayout, spaceLayout, batteryLayout,
								context, ramLayout);
					}
				}, 500);
			}
		}
		else {
			showNewInfo(context, main, type_to_show, resultContainer, oneClickLayout, rankLayout, spaceLayout, batteryLayout,
					app_context, ramLayout);
		}
		// Updated even when nothing new is shown.
		last_type = type_to_show;
	}

	private static void showNewInfo(final Context context, final RelativeLayout main, final int type_to_show,
									final ResultInfoContainer resultContainer, final LinearLayout oneClickLayout,
									final LinearLayout rankLayout, final LinearLayout spaceLayout,
									final LinearLayout batteryLayout, final Context app_context,
									final LinearLayout ramLayout) {

		oneClickLayout.setVisibility(LinearLayout.GONE);
		spaceLayout.setVisibility(LinearLayout.GONE);
		rankLayout.setVisibility(LinearLayout.GONE);
		batteryLayout.setVisibility(LinearLayout.GONE);
		ramLayout.setVisibility(LinearLayout.GONE);

		main.findViewById(R.id.vBlack).setVisibility(View.GONE);
		main.findViewById(R.id.vBlackRam).setVisibility(View.GONE);
		main.findViewById(R.id.reLaAdditionalAppInfo).setVisibility(View.GONE);
		main.findViewById(R.id.reLaAdditionalAppInfoRam).setVisibility(View.GONE);

		// Each display starts these overlays hidden and tagged "1.0", whatever an earlier display
		// left.
		main.findViewById(R.id.vBlackRam).setTag("1.0");
		main.findViewById(R.id.vBlack).setTag("1.0");
		main.findViewById(R.id.reLaAdditionalAppInfo).setTag("1.0");
		main.findViewById(R.id.reLaAdditionalAppInfoRam).setTag("1.0");

		LinearLayout alldone = (LinearLayout) main.findViewById(R.id.liLaAllDone);
		// The all-done section is hidden only if the layout contains it.
		if (alldone != null) {
			alldone.setVisibility(View.GONE);
		}

		TextView tvTitle = main.findViewById(R.id.tvTitle);
		// Clears the title drawables and hides the achievement icon, so only the RANK branch shows
		// it again.
		tvTitle.setCompoundDrawables(null, null, null, null);
		ImageView ivTitleAchievement = main.findViewById(R.id.ivTitleAchievement);
		ivTitleAchievement.setVisibility(View.GONE);

		// Only the RANK branch slides the panel in here; the others hand the layout to
		// ResultUtils. A type matching no constant leaves every section hidden.
		if (type_to_show == ONE_TOUCH) {
			ResultUtils.setUpOneClickInfo(context, main, resultContainer, oneClickLayout);
		}

		else if (type_to_show == SPACE) {
			ResultUtils.setUpSpaceInfo(main, context, resultContainer, spaceLayout);
		}

		else if (type_to_show == RANK) {
			ivTitleAchievement.setVisibility(View.VISIBLE);
			ViewUtils.slideIn(context, main);
			rankLayout.setVisibility(LinearLayout.VISIBLE);
		}

		else if (type_to_show == BATTERY) {
			tvTitle.setText(context.getString(R.string.battery_info));
			ResultUtils.setUpBatteryInfo(context, main, batteryLayout);
		}

		else if (type_to_show == RAM) {
			tvTitle.setText(context.getString(R.string.running_background_processes));
			ResultUtils.setUpRamInfo(context, main, ramLayout, resultContainer);
		}
	}
}
