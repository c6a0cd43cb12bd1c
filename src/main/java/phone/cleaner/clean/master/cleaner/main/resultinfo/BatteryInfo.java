/*
 * Shows battery level, charge state, voltage, temperature and last charge date in a result panel.
 * Its button opens the system power usage screen when an activity can handle that request.
 * setUpViews must run first, because it stores the context that the other methods use. The state
 * is read from the sticky battery broadcast. The level is revealed by an animation: the icon steps
 * through drawables on a Handler at fixed delays up to the step whose range holds the level; that
 * step shows the final text and then fades in the other fields.
 */
package phone.cleaner.clean.master.cleaner.main.resultinfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.settings.Statistics;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

public class BatteryInfo {

	private TextView tvCurrentBatteryStateText, tvCurrentBatteryVoltText,
			tvLastTimeChargedText, tvCurrentBatteryTemperatureText2;
	private ImageView ivBatteryIcon;
	private Button btnOpenAppBatteryStats;

	private Context context;

	/**
	 * Runs the icon steps and the delayed fade-ins; a new one is created on each
	 * setUpIvBatteryIcon call.
	 */
	private Handler han;

	public BatteryInfo() {

	}

	/**
	 * Order matters: setBatteryStateText reads this.context, which is assigned on the line before.
	 */
	public void setUpViews(Context context, RelativeLayout main) {
		this.context = context;
		setBatteryStateText(main);
		setUpButton(context, main);
	}

	// Erstellt und konfiguriert den Button
	private void setUpButton(final Context context, RelativeLayout main) {
		btnOpenAppBatteryStats = (Button) main
				.findViewById(R.id.btnOpenAppBatteryStats);
		btnOpenAppBatteryStats.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(
						Intent.ACTION_POWER_USAGE_SUMMARY);
				// resolveActivity returns null when no activity handles the intent, so in that
				// case the click does nothing.
				if (context.getPackageManager()
						.resolveActivity(intent, 0) != null)
					context.startActivity(intent);
			}
		});
	}

	public void setBatteryStateText(RelativeLayout main) {

		tvCurrentBatteryTemperatureText2 = main
				.findViewById(R.id.tvCurrentBatteryTemperatureText2);
		tvCurrentBatteryVoltText = main
				.findViewById(R.id.tvCurrentBatteryVoltText);
		tvLastTimeChargedText = main
				.findViewById(R.id.tvLastTimeChargedText);
		tvCurrentBatteryStateText = main
				.findViewById(R.id.tvCurrentBatteryStateText);
		ivBatteryIcon = main.findViewById(R.id.ivBatteryIcon);
		// With a null receiver, registerReceiver only returns the last sticky
		// ACTION_BATTERY_CHANGED intent and subscribes to nothing.
		Intent batteryIntent = context.registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Integer percentage of level over scale; e.g. level 37 with scale 50 gives 3700 / 50 =
		// 74.
		int percentage = (level * 100) / scale;

		int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		int temperature = batteryIntent.getIntExtra(
				BatteryManager.EXTRA_TEMPERATURE, 0);
		int volt = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

		tvCurrentBatteryVoltText.setText("" + volt + " mV");
		// EXTRA_TEMPERATURE is in tenths of a degree Celsius, and integer division drops the
		// fraction, so 287 shows as 28 °C.
		tvCurrentBatteryTemperatureText2.setText("" + temperature / 10 + " °C");

		setUpIvBatteryIcon(percentage, status);

		setLastTimeChargedText();

	}

	/**
	 * Diese Funktion animiert das Battery Icon und setzt einen Text in der Mitte
	 * @param percentage
	 * @param status
	 */
	private void setUpIvBatteryIcon(final int percentage, final int status) {
		// Every run starts with the empty icon and the texts hidden, and each threshold the level
		// passes adds a later step. E.g. at 55%: the immediate check fails (5 < 55) and shows
		// "0%", the 600 ms step shows "5%", the 700 ms step shows "20%", and the 750 ms step
		// passes (60 >= 55) and shows the final "55% (...)" text.
		han = new Handler();
		ivBatteryIcon.setImageDrawable(context.getResources().getDrawable(
				R.drawable.ic_battery_0));
		tvCurrentBatteryStateText.setVisibility(View.INVISIBLE);
		tvCurrentBatteryTemperatureText2.setVisibility(View.INVISIBLE);

		tvCurrentBatteryVoltText.setVisibility(View.INVISIBLE);
		tvLastTimeChargedText.setVisibility(View.INVISIBLE);
		// A level of 5% or less finishes here, and no delayed step is posted.
		if (!setTextFinally(percentage, status, 5)) {

			tvCurrentBatteryStateText.setText("0%");

		}
		if (percentage > 5) {
			han.postDelayed(new Runnable() {
				@Override
				public void run() {

					ivBatteryIcon.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.ic_battery_1));
					if (!setTextFinally(percentage, status, 20)) {
						tvCurrentBatteryStateText.setText("5%");
					}
				}
			}, 600);
		}
		if (percentage > 20) {
			han.postDelayed(new Runnable() {
				@Override
				public void run() {
					ivBatteryIcon.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.ic_battery_2));
					if (!setTextFinally(percentage, status, 50)) {
						tvCurrentBatteryStateText.setText("20%");
					}
				}
			}, 700);
		}
		if (percentage > 50) {
			han.postDelayed(new Runnable() {
				@Override
				public void run() {
					ivBatteryIcon.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.ic_battery_3));
					if (!setTextFinally(percentage, status, 60)) {
						tvCurrentBatteryStateText.setText("50%");
					}
				}
			}, 750);
		}
		if (percentage > 60) {
			han.postDelayed(new Runnable() {
				@Override
				public void run() {
					ivBatteryIcon.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.ic_battery_4));
					if (!setTextFinally(percentage, status, 80)) {
						tvCurrentBatteryStateText.setText("60%");
					}
				}
			}, 850);
		}
		if (percentage > 80) {
			han.postDelayed(new Runnable() {
				@Override
				public void run() {
					ivBatteryIcon.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.ic_battery_5));
					// The bound 110 is above 100, so for a level from 81 to 100 this step shows
					// the final text.
					if (!setTextFinally(percentage, status, 110)) {
						tvCurrentBatteryStateText.setText("80%");
					}
				}
			}, 1000);
		}
	}

	/**
	 * When the step's upper bound percentageHelper is at least the level, shows the final text and
	 * returns true; otherwise returns false, and the caller shows the step's lower bound. On
	 * success, temperature and voltage fade in 300 ms later and the last-charge date 600 ms later.
	 */
	private boolean setTextFinally(final int percentage, final int status,
			final int percentageHelper) {
		if (percentageHelper >= percentage) {
			ViewUtils.fadeInFadeOutViewStayVisibleOnce(context, tvCurrentBatteryStateText);
			tvCurrentBatteryStateText.setVisibility(View.VISIBLE);
			// batteryStateToString also saves the current time as the last charge while the device
			// is charging.
			tvCurrentBatteryStateText.setText(String.valueOf(percentage) + "% (" + batteryStateToString(status) + ")");
			han.postDelayed(new Runnable() {
				@Override
				public void run() {
					ViewUtils.fadeInView(context, tvCurrentBatteryTemperatureText2, true);
					tvCurrentBatteryTemperatureText2.setVisibility(View.VISIBLE);
					ViewUtils.fadeInView(context, tvCurrentBatteryVoltText, true);
					tvCurrentBatteryVoltText.setVisibility(View.VISIBLE);
				}
			}, 300);
			han.postDelayed(new Runnable() {
				@Override
				public void run() {
					ViewUtils.fadeInView(context, tvLastTimeChargedText, true);
					tvLastTimeChargedText.setVisibility(View.VISIBLE);
				}
			}, 600);
			return true;
		} else {
			return false;
		}

	}

	private void setLastTimeChargedText() {
		Statistics statistics = new Statistics(context);
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// Reads the stored last-charge time, which batteryStateToString writes when it sees the
		// charging status; the pattern gives short weekday, day and month.
		calendar.setTimeInMillis(statistics.getLastBatteryCharge());
		DateFormat dateFormat = new SimpleDateFormat("EEE dd MMM");

		tvLastTimeChargedText.setText(dateFormat.format(
				calendar.getTime()));
	}

	/**
	 * Returns a Battery State String
	 * 
	 * @param batteryState
	 * @return String
	 */
	private String batteryStateToString(int batteryState) {
		switch (batteryState) {
		
			case BatteryManager.BATTERY_STATUS_CHARGING:
				// Side effect: while charging, the current time is saved as the last charge, so
				// later reads of the last-charge date return this moment.
				Statistics statistics = new Statistics(context);
				statistics.setLastBatteryCharge(System.currentTimeMillis());
				statistics.saveStatistics(true);
				return context.getString(R.string.battery_status_charging);
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				return context.getString(R.string.battery_status_discharging);
			case BatteryManager.BATTERY_STATUS_FULL:
				return context.getString(R.string.battery_status_full);
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				return context.getString(R.string.battery_status_not_charging);
			// An unknown status and the -1 default used when the extra is missing both end here.
			default:
				return context.getString(R.string.battery_status_unknown);
		}
	}
}
