/*
 * Each of the two buttons starts its screen with a new intent, copying the colour extra from this
 * activity's own intent when present.
 */
package phone.cleaner.clean.master.cleaner.actions.autoactions.actions.autocleanup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerManagerActivity;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

/**
 * Activity offering access to the auto clean up and scheduler screens.
 */
public class AutoCleanersActivity extends Activity {

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auto_actions);
		context = this;
		findViewById(R.id.btnStartAutoCleanUpActivity).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent autoCleanUp = new Intent(context, AutoCleanUpActivity.class);
						// The extra is copied only if present, so the child sees it as absent
						// rather than as 0 when this screen received none.
						if (getIntent().hasExtra("phone.cleaner.clean.master.cleaner.color"))
							autoCleanUp.putExtra("phone.cleaner.clean.master.cleaner.color", getIntent().getIntExtra("phone.cleaner.clean.master.cleaner.color", 0));
						context.startActivity(autoCleanUp);
					}
				});

		findViewById(R.id.btnStartSchedulersActivity).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent scheduler = new Intent(context, SchedulerManagerActivity.class);
						if (getIntent().hasExtra("phone.cleaner.clean.master.cleaner.color"))
							scheduler.putExtra("phone.cleaner.clean.master.cleaner.color", getIntent().getIntExtra("phone.cleaner.clean.master.cleaner.color", 0));
						context.startActivity(scheduler);
					}
				});

		// The title bar is set up once, in onCreate.
		ViewUtils.setUpTitle(getBaseContext(), findViewById(R.id.reLaTitle), this);
	}

	@Override
	protected void onResume() {
		// The status bar colour is reapplied on every return to this screen, before
		// super.onResume.
		ViewUtils.setUpStatusBarColor(this, getResources().getColor(R.color.indigo_purple_primary));
		super.onResume();
	}
}
