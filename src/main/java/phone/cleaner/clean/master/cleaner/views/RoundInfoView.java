/*
 * Draws a ring gauge whose filled arc follows a percentage or Celsius value, and counts a paired
 * TextView toward a new value one unit per step. create must run first: it builds the offscreen
 * bitmap, the two ovals and the paints, and fixes the start angle and full sweep. setPercentage
 * reads the starting number from the TextView and hands it to changePercentage, which posts one
 * Handler step per unit. Each step rewrites the text, rescales ramFreeDegrees and invalidates, and
 * onDraw paints that sweep.
 */
package phone.cleaner.clean.master.cleaner.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;

public class RoundInfoView extends View {

	/**
	 * Also used to copy the bitmap to the screen. create replaces it with a new white Paint, so
	 * colors from applySpaceStyle must be applied after create.
	 */
	private Paint paintForeground = new Paint();

	private Paint paintBackground = new Paint();

	private Paint paintBackgroundBg = new Paint();

	/**
	 * Outer oval for both arcs, inset 12dp in create. insideRectF is inset 13dp and is erased each
	 * frame to hollow the arcs into a ring.
	 */
	private RectF rectF = new RectF(2, 2, 2, 2);

	private RectF insideRectF = new RectF(2, 2, 2, 2);

	private Paint paintTrans = new Paint();

	// get degrees based on memory
	private int ramFreeDegrees = 1;
	/**
	 * endDegree is passed to drawArc as a sweep length, not an end angle.
	 */
	private int startDegree = 1;
	private int endDegree = 360;

	/**
	 * Value of the last step that ran; a step runs only when its value is within one of this.
	 */
	private int lastPercentage = 0;
	private float size = 0;

	/**
	 * Smallest step delay in milliseconds so far. It is never reset, so it also caps later
	 * animations.
	 */
	private int lastSpeed = 100;
	private StringBuilder stringBuilder;

	// current used device display metrics
	private DisplayMetrics disMetrics = new DisplayMetrics();

	// this view type
	public int type = 0;

	// highest percentage ever reached to determine the background color
	private int highestPercentageEver = 0;

	// the actual percentage
	private int givenPercentage = 0;

	// sigmoid input that sets the animation speed
	private double sigParam = 0;

	// mutex to prevent multiple percentage changing
	private boolean mutex = false;

	private Bitmap bitmap;
	private Canvas bitmapCanvas;

	private boolean isFaulty = false;

	private Context infoContext;

	private int unit = UNIT_PERCENT;

	public static final int UNIT_PERCENT = 0;

	public static final int UNIT_DEGREE = 1;

	public static final int RANK = 1;

	public RoundInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		infoContext = context;
	}

	/**
	 * Standard constructor
	 */
	public RoundInfoView(Context context) {
		super(context);
		infoContext = context;
	}

	/**
	 * Method to create the current view.
	 */
	public void create(int size, int startAng, int endAng, double sigParam) {

		// size is the side of the square bitmap in pixels; onDraw draws nothing until this has run
		// once.
		startDegree = startAng;
		endDegree = endAng;
		this.sigParam = sigParam;
		// the rect the background will be drawn in
		float padding = GeneralUtils.getDpSize(infoContext, 12);
		float padding2 = GeneralUtils.getDpSize(infoContext, 13);
		rectF.set(padding, padding, size - padding, size - padding);

		insideRectF.set(padding2, padding2, size - padding2, size - padding2);

		paintForeground = new Paint();
		paintForeground.setStyle(Paint.Style.STROKE);
		paintForeground.setStrokeWidth(GeneralUtils.getDpSize(infoContext, 7));
		paintForeground.setAntiAlias(true);
		paintForeground.setColor(Color.WHITE);

		paintBackground.setAntiAlias(true);
		paintBackground.setColor(infoContext.getResources().getColor(
				R.color.white_tt));
		paintBackground.setStrokeWidth(GeneralUtils.getDpSize(infoContext, 2));
		paintBackground.setStyle(Paint.Style.STROKE);

		paintTrans.setStrokeCap(Paint.Cap.ROUND);
		paintTrans.setStyle(Paint.Style.FILL);
		paintTrans.setAntiAlias(true);
		paintTrans.setColor(Color.TRANSPARENT);
		paintTrans.setAlpha(0xFF);
		paintTrans.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		if (size <= 0) {
			size = 200;
			isFaulty = true;
		}
		bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmapCanvas = new Canvas();
		bitmapCanvas.setBitmap(bitmap);

		this.size = size;
	}

	/**
	 * Clearing the bitmap first stops the previous arc from lingering. With useCenter true, the
	 * stroke paints outline wedges; the CLEAR disc over insideRectF then erases the centre and
	 * most radial edges, leaving a ring. Doing this on the bitmap keeps the erase off the view's
	 * own canvas.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmapCanvas != null) {
			// do not draw if not created first
			bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			bitmapCanvas.drawArc(rectF, startDegree, endDegree, true,
					paintBackground);
			if (ramFreeDegrees > 0) {
				bitmapCanvas.drawArc(rectF, startDegree, ramFreeDegrees, true,
						paintForeground);
			}
			bitmapCanvas.drawArc(insideRectF, 0, 360, true, paintTrans);

			canvas.drawBitmap(bitmap, 0, 0, paintForeground);
		}
		super.onDraw(canvas);
	}

	/**
	 * givenPercentage is kept at 1 or above, but the raw percentage is the animation target, so 0
	 * still counts the text down to 0.
	 */
	public void setPercentage(int percentage, final TextView percentageTextView,
			View vColoredBackgroundView, int unit) {
		this.unit = unit;
		if (percentage > 0)
			givenPercentage = percentage;
		else
			givenPercentage = 1;
		animatePercentageChange(percentageTextView, percentage,
				vColoredBackgroundView);
		invalidate();
	}

	/**
	 * parseInt throws NumberFormatException if the sliced characters are not digits, so text of
	 * length two to four must begin with the number.
	 */
	private void animatePercentageChange(final TextView percentageTextView,
			int percText, View vColoredBackgroundView) {
		CharSequence percentageString = percentageTextView.getText();
		stringBuilder = new StringBuilder(percentageString.length());
		stringBuilder.append(percentageString);
		String stringText = stringBuilder.toString();

		int percentageNr = 0;
		// The start value comes from the current text. Two characters such as "9%" give 9 from the
		// first digit, three such as "45%" 45 from the first two digits, four such as "100%" the
		// first three, or "28\u00b0C" the first two. Other lengths start at 0.
		if (stringText.length() == 2) {
			percentageNr = Integer.parseInt(stringText.substring(0, 1));
		} else if (stringText.length() == 3) {
			percentageNr = Integer.parseInt(stringText.substring(0, 2));
		} else if (stringText.length() == 4) {
			if (!stringText.contains("\u00b0C")) {
				percentageNr = Integer.parseInt(stringText.substring(0, 3));
			} else {
				percentageNr = Integer.parseInt(stringText.substring(0, 2));
			}
		} else {
			percentageNr = 0;
		}
		changePercentage(percentageTextView, percentageNr, percText, 100,
				vColoredBackgroundView);
	}

	/**
	 * Each step is posted on a Handler for the calling thread's Looper and posts the next one, one
	 * unit closer, so a count runs as a chain of delayed posts. Example: "45%" toward 48 runs 45,
	 * 46, 47 and 48, and the 48 step resets sigParam to 0.
	 */
	private void changePercentage(final TextView percentageTextView,
			final int percentageNr, final int percentage, int delayInMillis,
			final View vColoredBackgroundView) {
		if (!mutex) {
			mutex = true;

			// initialize Handler
			Handler mHandler = new Handler();

			mHandler.postDelayed(new Runnable() {
				public void run() {
					// Differences of -1, 0 or 1 pass. If lastPercentage is 0 and the text reads
					// "45%", the first step does nothing and the chain ends.
					if (lastPercentage - percentageNr < 2
							&& lastPercentage - percentageNr > -2) {
						if (unit == UNIT_PERCENT) {
							if (percentageTextView.getText() != percentageNr
									+ "%")
								percentageTextView.setText(percentageNr + "%");
						} else {
							percentageTextView.setText(percentageNr + "\u00b0C");
						}

						final int tempRamFreeDegrees = ramFreeDegrees;
						// Integer scaling onto the sweep: 50 with endDegree 270 gives 135, and 33
						// gives 8910/100 = 89.
						ramFreeDegrees = percentageNr * endDegree / 100;
						if (vColoredBackgroundView != null)
							updateBackgroundColor(percentageNr,
									vColoredBackgroundView);

						if (tempRamFreeDegrees != ramFreeDegrees) {
							invalidate();
						}

						// sigParam rises 0.02 per step. If the computed delay is not below
						// lastSpeed, lastSpeed minus one is used, so every delay is under the
						// smallest one held before that step.
						int delay = (int) (90 - GeneralUtils.sigmoid(sigParam)
								* 80);
						sigParam += 0.02;
						if (lastSpeed > delay)
							lastSpeed = delay;
						else
							delay = lastSpeed - 1;
						if (percentageNr < percentage)
							changePercentage(percentageTextView,
									percentageNr + 1, percentage, delay,
									vColoredBackgroundView);
						else if (percentageNr > percentage)
							changePercentage(percentageTextView,
									percentageNr - 1, percentage, delay,
									vColoredBackgroundView);
						else
							sigParam = 0;

						lastPercentage = percentageNr;
					}
				}
			}, delayInMillis);

			mutex = false;
		}
	}

	public void setUpTextViews(TextView tvFreeMem, TextView tvTotalMem,
			long freeMemory, long usedMemory) {
		MemoryUtils.formatSizeToString(freeMemory);
		String free = MemoryUtils.formatSizeToString(freeMemory);
		String total = MemoryUtils.formatSizeToString(usedMemory);
		tvFreeMem.setText(free);
		tvTotalMem.setText(total);
	}

	/**
	 * From 90 up, 100 is passed in place of the highest percentage. The view must be a
	 * ColoredBackgroundView or the cast throws ClassCastException.
	 */
	public void updateBackgroundColor(int percentageInt,
			View vColoredBackgroundView) {
		if (90 - highestPercentageEver <= 0)
			((ColoredBackgroundView) vColoredBackgroundView)
					.updateBackgroundColor(percentageInt, 100);
		else
			((ColoredBackgroundView) vColoredBackgroundView)
					.updateBackgroundColor(percentageInt,
							highestPercentageEver);
	}

	public int getHighestPercentageEver() {
		return highestPercentageEver;
	}

	public void setHighestPercentageEver(int highestPercentageEver) {
		this.highestPercentageEver = highestPercentageEver;
	}

	public boolean isFaulty() {
		return isFaulty;
	}

	public void setFaulty(boolean isFaulty) {
		this.isFaulty = isFaulty;
	}

	public int getGivenPercentage() {
		return givenPercentage;
	}

	public void setGivenPercentage(int givenPercentage) {
		this.givenPercentage = givenPercentage;
	}

	/**
	 * Sets this view's width and its RelativeLayout parent's width to the current height, squaring
	 * both; before layout, getHeight is 0.
	 */
	public void applySpaceStyle(TextView tvPercentage) {
		paintForeground.setColor(this.getResources().getColor(R.color.sebi_red));
		paintBackground
				.setColor(this.getResources().getColor(R.color.bg_blue));

		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.width = this.getHeight();
		this.setLayoutParams(params);

		RelativeLayout tempParent = ((RelativeLayout) this.getParent());
		ViewGroup.LayoutParams tempParams = tempParent.getLayoutParams();
		tempParams.width = this.getHeight();
		tempParent.setLayoutParams(tempParams);
	}

	public View getInstance() {
		return this;
	}

}
