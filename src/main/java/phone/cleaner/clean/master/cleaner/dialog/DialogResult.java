package phone.cleaner.clean.master.cleaner.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import phone.cleaner.clean.master.cleaner.R;

/**
 * Sets no content view of its own, so the lookups here and in the getters rely on a layout holding
 * reLaAll, tvInfoBig and dialogIcon.
 */
public class DialogResult extends Dialog {

    public DialogResult(Context context) {

        super(context);
    }





    /**
     * Opened by the button set up in setUpBtnOpenBrowser.
     */
    private static final String ashUrl = "http://www.vendor.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Besides outside taps, a tap anywhere on reLaAll dismisses the dialog.
		setCanceledOnTouchOutside(true);

		RelativeLayout reLaAll = (RelativeLayout) findViewById(R.id.reLaAll);

		reLaAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * initializes the button that opens the vendor website in a browser
	 * 
	 * @param context
	 * @param btnOpenBrowser
	 * 
	 * @return
	 */
	public static Button setUpBtnOpenBrowser(final Context context,
			Button btnOpenBrowser) {

		PackageManager packageManager = context.getPackageManager();
		/**
		 * note:
		 *
		 * use packagemanager.queryIntentActivities to check if there is an activity, which
		 * is able to handle this intent
		 */
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ashUrl));

		// The query carries the URL, since browsers only take a view intent with a web address;
		// the click sets the same URL again.
		boolean canParseIntent = packageManager.queryIntentActivities(intent,
				PackageManager.GET_META_DATA).size() > 0;
		// With no match the button is hidden and gets no listener.
		if (canParseIntent) {
			btnOpenBrowser.setVisibility(View.VISIBLE);
			btnOpenBrowser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					intent.setData(Uri.parse(ashUrl));
					try {
						// check if intent can be executed:
						context.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						// If no app takes the URL at click time, a toast is shown and
						// startActivity's exception goes no further.
						Toast.makeText(context,
								context.getString(R.string.toast_no_browser_installed),
								Toast.LENGTH_LONG).show();
					}
				}
			});

		} else {
			btnOpenBrowser.setVisibility(View.GONE);
		}

		// Returns the same button it was given.
		return btnOpenBrowser;
	};

	/**
	 * @return the field tvResultInfoBig
	 */
	public TextView getTvResultInfoBig() {
		// Looked up on every call; null until a layout is set.
		return (TextView) findViewById(R.id.tvInfoBig);
	}

	/**
	 * @return the field dialogIcon
	 */
	public ImageView getDialogIcon() {
		return (ImageView) findViewById(R.id.dialogIcon);
	}

}
