/*
 * Dialog with social actions: rate the app in the store, open a web page, or share a store link as
 * plain text. onCreate stores the context, sets a left-icon title with the app name, inflates the
 * layout and calls setUpViews. setUpViews wires three rows; each click first fades the tapped view
 * and then starts its intent through the stored context. showMessage reveals an extra line and,
 * like setUpViews, needs the layout inflated first.
 */
package phone.cleaner.clean.master.cleaner.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;
import phone.cleaner.clean.master.cleaner.utils.VersionUtils;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

public class DialogLike extends Dialog {
	private TextView tvLikeOnFb;
	private TextView tvRateUs;
	private TextView tvRecommend;
	private TextView tvGetWinOptimizer;
	private Button btnGetSnap;
	/**
	 * Set only in onCreate from getContext(), so any method here that uses it before the dialog is
	 * created would see null.
	 */
	private Context context;

	public DialogLike(Context context) {

		super(context);
	}

	public DialogLike(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// get the context
		this.context = getContext();
		// The version id is read before super.onCreate and is used for the title below.
		int versionID = VersionUtils.getCurrentVersion(context);
		super.onCreate(savedInstanceState);
		// FEATURE_LEFT_ICON is requested before setContentView; setFeatureDrawableResource then
		// fills that slot with the launcher icon.
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);

		// touching outside cancels the dialog
		setCanceledOnTouchOutside(true);

		// set the feature
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_launcher_2);

		setContentView(R.layout.dialog_like);

		// set the title
		setTitle(VersionUtils.getAppName(context, versionID));

		// set up the views
		setUpViews();
	}

	/**
	 * finds the views and sets their click listeners
	 */
	public void setUpViews() {

		tvLikeOnFb = (TextView) findViewById(R.id.tvFacebook);
		tvRateUs = (TextView) findViewById(R.id.tvRateUs);

		// The cast needs the layout view to be a Button. The field is a TextView, which Button
		// extends, so the assignment compiles.
		tvRecommend = (Button) findViewById(R.id.tvRecommend);

		tvLikeOnFb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtils.fadeInView(context, v, true);
				like();
			}
		});
		tvRateUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtils.fadeInView(context, v, true);
				rateUs();
			}
		});
		tvRecommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewUtils.fadeInView(context, v, true);
				recommend();
			}
		});

	}

	/**
	 * searches the activity in google play and opens it.
	 */
	private void linkToPlayStoreSnap() {
		// Tries the market: scheme first so the store app opens directly.
		final Intent goToMarket = new Intent(Intent.ACTION_VIEW);
		goToMarket.setData(Uri.parse("market://"
				+ "details?id=com.example.screenshot.free"));

		// try
		try {
			context.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			// No activity handles market: links, so the same details page is opened as an https
			// address instead.
			goToMarket
					.setData(Uri.parse("https://play.google.com/store/apps/"
							+ "details?id=com.example.screenshot.free"));
			context.startActivity(goToMarket);
		}
	}

	/**
	 * links to the google play site of the app
	 */
	private void rateUs() {
		// GeneralUtils chooses the store page from the current version id.
		GeneralUtils.linkToPlayStore(context,
				VersionUtils.getCurrentVersion(context));
	}

	private void getWinOptimizer() {
		GeneralUtils.linkToWinOptimizer(context);
	}

	private void like() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("https://www.facebook.com/example.page/"));
		context.startActivity(intent);
	}

	private void recommend() {
		// The path after the store base address comes from VersionUtils for the current version
		// id.
		String playStoreLink = "https://play.google.com/store/apps/"
				+ VersionUtils.getPlayStoreLinkFromVersionID(VersionUtils
						.getCurrentVersion(context));

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources()
				.getString(R.string.try_this_subject));
		// The body reads: newline, the try-this text, a blank line, the store link, a blank line.
		sharingIntent.putExtra(Intent.EXTRA_TEXT, "\n"
				+ context.getResources().getString(R.string.try_this_text)
				+ "\n\n" + playStoreLink + "\n\n");
		// The share intent is started directly, without a chooser.
		context.startActivity(sharingIntent);
	}

	public void showMessage() {
		// tvRecommendNow is looked up only now, so this works only after onCreate has inflated the
		// layout.
		this.findViewById(R.id.tvRecommendNow).setVisibility(View.VISIBLE);
	}

	private Dialog getInstance(){return getInstance();}
}
