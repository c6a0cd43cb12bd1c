package phone.cleaner.clean.master.cleaner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.main.resultinfo.ResultInfoContainer;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Statistics;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;
import phone.cleaner.clean.master.cleaner.views.ShareRankAchievementView;

/**
 * Shows a rank achievement picture and shares it as a PNG through a chooser; the dialog closes
 * after any share attempt.
 */
public class DialogShareRankAchievement extends Dialog {
	private Context context;

	private TextView tvTitleView;
	private int rankEvent = 0;
	private ShareRankAchievementView shareAchievementView;
	private Statistics stats;
	private ResultInfoContainer resInfCon;

	public DialogShareRankAchievement(Context context, Statistics stats, int rankEvent, ResultInfoContainer resInfCon) {
		super(context);
		this.stats = stats;
		this.context = context;
		this.rankEvent = rankEvent;
		this.resInfCon = resInfCon;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_share_achievement);

		setCanceledOnTouchOutside(true);

		setTitle(R.string.app_name);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Views are built here rather than in onCreate because reLaDia reports its width and
		// height only after layout; in onCreate both would be 0. Focus changes again when the
		// share chooser or the notification shade comes and goes, so they are built only once.
		if (shareAchievementView == null) {
			setUpViews(context, stats);
		}
	}

	/**
	 * set up views
	 * 
	 * @param context
	 * @param stats
	 */
	public void setUpViews(final Context context, Statistics stats) {

		tvTitleView = (TextView) findViewById(R.id.tvTitleView);


		Button btnShare = (Button) findViewById(R.id.btnShare);

		// The picture view is sized from reLaDia's measured height and width.
		shareAchievementView = new ShareRankAchievementView(context, 500, findViewById(R.id.reLaDia).getHeight(),
				rankEvent, stats, findViewById(R.id.reLaDia).getWidth(), resInfCon);
		((LinearLayout) findViewById(R.id.liLaSharePicAndTv))
				.addView(shareAchievementView);

		// rankEvent 5 and 6 pick their own titles; every other value gets the congratulations
		// title.
		if (rankEvent == ShareRankAchievementView.RANK_EVENT_RANK) {
			tvTitleView.setText(context.getString(R.string.brag_about_it));
		} else if (rankEvent == ShareRankAchievementView.RANK_1_TOUCH_CLEAN_UP) {
			tvTitleView.setText(context.getString(R.string.share));
		} else {
			tvTitleView.setText(context.getString(R.string.congratulations));
		}

		// set clickListener
		View.OnClickListener ac = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * On click, the app restructures the bitmap, so that it
				 * can be used as an external content uri. Several steps
				 * need to be taken in order to use the Intent
				 * correctly, that is why there are some explaining
				 * comments
				 */
				// fade in the button event

				ViewUtils.fadeInView(context, v, true);

				// get the bitmap of the achievement view
				Bitmap bitmapToSend = shareAchievementView
						.getShareAchievementBitmap();
								/*
								 * put the picture in a baos (Byte array
								 * output stream) in order to write - in the
								 * end an array of bytes which is used for an
								 * Uri
								 */
				Intent intent = new Intent(Intent.ACTION_SEND);

				AppSettings settings = new AppSettings();
				settings.loadSettings(context);

				// Without a bitmap nothing is shared, yet the dialog is still cancelled below.
				if (bitmapToSend != null) {
					intent.setType("image/png");
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 100 has no effect.
					bitmapToSend.compress(Bitmap.CompressFormat.PNG, 100,
							bytes);

					/**
					 * write the bitmap into a temp file in the external
					 * cache and share it by its file uri
					 */
					try {
						// createTempFile puts a random part between prefix and suffix, so repeated
						// shares write new files; a null external cache dir falls back to the
						// default temp directory.
						File sendFile = File.createTempFile("ash_do_shared", ".png",
								context.getExternalCacheDir());
						FileOutputStream fos = new FileOutputStream(
								sendFile);
						try {
							fos.write(bytes.toByteArray());
						} finally {
							fos.close();
						}

						// Receivers get a file: path, so they must be able to read the external
						// cache.
						Uri bmpUri = Uri.parse("file://"
								+ sendFile.toString());

						// the intent by now
						intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
						intent.putExtra(Intent.EXTRA_SUBJECT,
								context.getString(R.string.see_what_i_have_done));
						intent.putExtra(
								Intent.EXTRA_TEXT,
								context.getString(R.string.can_you_do_better)
										+ " "
										+ context
												.getString(R.string.get_droid_optimizer)
										+ ": https://play.google.com/store/apps/details?id=phone.cleaner.clean.master.cleaner");
						// The chooser asks every time instead of using a default share target.
						context.startActivity(Intent.createChooser(
								intent, context.getString(R.string.share)));

					} catch (IOException e) {
						// On a write failure nothing is shared and the dialog still closes.
						e.printStackTrace();
					}
				}
				// auto dismissed
				getInstance().cancel();
			}
		};
		btnShare.setOnClickListener(ac);
		shareAchievementView.setOnClickListener(ac);
	}

	/**
	 * Lets the click listener reach the dialog, since inside the listener this means the listener.
	 */
	public Dialog getInstance() {
		return this;
	}

}
