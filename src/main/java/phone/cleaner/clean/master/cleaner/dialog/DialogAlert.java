package phone.cleaner.clean.master.cleaner.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class DialogAlert {

	/**
	 * A message of "1.0" means none: those callers put their own text view into the dialog.
	 */
	public static AlertDialog.Builder getAlertDialogBuilder(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		if (!message.equals("1.0")) {
			builder.setMessage(message);
		}
		return builder;
	}
}
