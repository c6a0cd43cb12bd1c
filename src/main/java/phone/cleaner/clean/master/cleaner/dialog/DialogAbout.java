package phone.cleaner.clean.master.cleaner.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;
import phone.cleaner.clean.master.cleaner.utils.VersionUtils;

public class DialogAbout {
	/**
	 * <b>1.</b> Draws a Dialog of class {@link AlertDialog.Builder}
	 */
	public static boolean createAboutDialog(Context appContext) {

		int code = VersionUtils.getCurrentVersion(appContext);
		String versionString = VersionUtils.getAppName(appContext, code);

		return DialogAbout.createAboutDialog(appContext, versionString);
	}

	/**
	 * <b>2.</b> Draws a Dialog of class {@link AlertDialog.Builder}
	 */
	public static boolean createAboutDialog(final Context appContext,
			String versionString) {

		AlertDialog.Builder alertDialog = DialogAlert.getAlertDialogBuilder(
				appContext,
				appContext.getString(R.string.about),
				"1.0");

		int code = VersionUtils.getCurrentVersion(appContext);
		alertDialog.setIcon(VersionUtils.getAppDrawableResID(code));

		// The text joins the name passed in, a space, the versionName read from this package, and
		// the rights lines. Linkify then turns any web address in it into a clickable span.
		SpannableString s = new SpannableString(versionString + " "+getVersion(appContext)
				+ "\n" + "Copyright © 2015-2016 \nDroid Cleaner \n"
				+ appContext.getString(R.string.all_rights_reserved)+"\nDeveloped by: Jordan Avery");

		final TextView tvMessage = new TextView(appContext);
		Linkify.addLinks(s, Linkify.WEB_URLS);
		// Only the left side is padded, by 24dp converted to pixels, so the text lines up with the
		// dialog title.
		tvMessage.setPadding((int) GeneralUtils.getDpSize(appContext, 24), 0,
				0, 0);
		tvMessage.setText(s);
		// Without LinkMovementMethod the linkified spans would show as links but would not react
		// to taps.
		tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

		// show the message inside the dialog
		alertDialog.setView(tvMessage);

		// set Positive Button
		alertDialog.setPositiveButton(R.string.close_btn_txt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// cancel() closes the dialog and also fires any cancel listener set on it.
						dialog.cancel();
					}
				});

		alertDialog.show();
		return false;
	}

	/**
	 * Reads this app's own PackageInfo with no extra flags and returns its versionName.
	 */
	private static String getVersion(Context appContext) {
		PackageInfo info = null;
		try {
			info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info.versionName;
	}
}
