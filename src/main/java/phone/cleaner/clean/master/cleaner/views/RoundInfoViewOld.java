/*
 * Renders a hollow circular gauge into an offscreen bitmap and animates a TextView's number toward
 * a target, one unit per delayed Handler post. create has to be called before anything draws: it
 * allocates the bitmap, sets the outer and inner ovals and the paints, and stores the start angle
 * and full sweep. setPercentage parses the current label. changePercentage then posts steps that
 * each update the label, recompute ramFreeDegrees from the value and trigger onDraw.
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

public class RoundInfoViewOld extends View
{	
	/**
	 * Paints the value arc and is also the paint passed to drawBitmap. create swaps in a fresh
	 * white Paint, so any recoloring through applySpaceStyle has to follow create.
	 */
	private Paint paintForeground = new Paint();

	private Paint paintBackground = new Paint();

	private Paint paintBackgroundBg = new Paint();

	/**
	 * Both arcs are stroked on this oval; the 13dp inner oval is slightly smaller and is erased
	 * every frame.
	 */
	private RectF rectF = new RectF(2,2,2,2);

	private RectF insideRectF = new RectF(2,2,2,2);

	private Paint paintTrans = new Paint();

	// get degrees based on memory
	private int ramFreeDegrees = 1;
	/**
	 * drawArc takes endDegree as a sweep length, so 360 closes the full circle from startDegree.
	 */
	private int startDegree = 1;
	private int endDegree = 360;

	/**
	 * Steps whose value is more than one away from this do nothing.
	 */
	private int lastPercentage = 0;
	private float size = 0;

	/**
	 * Holds the lowest delay so far across the view's lifetime; each step's delay is kept below
	 * it.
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

	/**
	 * True once create has substituted 200 pixels for a size of zero or less.
	 */
	private boolean isFaulty = false;

	private Context infoContext;

	private int unit = UNIT_PERCENT;

	public static final int UNIT_PERCENT = 0;

	public static final int UNIT_DEGREE = 1;

	public static final int RANK = 1;


	public RoundInfoViewOld(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		infoContext = context;
	}

	/**
	 * Standard constructor
	 */
	public RoundInfoViewOld(Context context) 
	{
		super(context);
		infoContext = context;
	}


	/**
	 * Method to create the current view.
	 */
	public void create(int size, int startAng, int endAng, double sigParam)
	{

		// The bitmap is square, size pixels per side; a second call replaces it together with its
		// canvas.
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
		paintBackground.setColor(infoContext.getResources().getColor(R.color.white_tt));
		paintBackground.setStrokeWidth(GeneralUtils.getDpSize(infoContext, 2));
		paintBackground.setStyle(Paint.Style.STROKE);

		paintTrans.setStrokeCap(Paint.Cap.ROUND);
		paintTrans.setStyle(Paint.Style.FILL);
		paintTrans.setAntiAlias(true);
		paintTrans.setColor(Color.TRANSPARENT);
		paintTrans.setAlpha(0xFF);
		paintTrans.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		if (size <= 0)
		{
			size = 200;
			isFaulty = true;
		}
		bitmap  = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmapCanvas = new Canvas();
		bitmapCanvas.setBitmap(bitmap);

		this.size = size;
	}

	/**
	 * The bitmap is wiped to transparent first, then the track is drawn, then the value arc. A
	 * CLEAR-mode disc then removes the centre and most radial edges left by useCenter, so only the
	 * outer ring shows when the bitmap is copied to the view.
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{
		if (bitmapCanvas != null)
		{
			//do not draw if not created first
			bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			bitmapCanvas.drawArc(rectF, startDegree, endDegree, true, paintBackground); 
			if (ramFreeDegrees > 0)
			{
				bitmapCanvas.drawArc(rectF, startDegree,ramFreeDegrees, true, paintForeground);
			}
			bitmapCanvas.drawArc(insideRectF,  0, 360,
					true, paintTrans);

			canvas.drawBitmap(bitmap, 0, 0, paintForeground);
		}
		super.onDraw(canvas);
	}

	/**
	 * Values of 0 or below are stored as 1 in givenPercentage, yet the count still runs to the raw
	 * value. Steps read the unit field when they run, so it also governs steps already pending.
	 */
	public void setPercentage(int percentage, final TextView percentageTextView, View vColoredBackgroundView, int unit)
	{
		this.unit = unit;
		if(percentage > 0)
			givenPercentage = percentage;
		else
			givenPercentage = 1;
		animatePercentageChange(percentageTextView, percentage, vColoredBackgroundView);
		invalidate();
	}

	/**
	 * Non-digit characters in the sliced prefix make parseInt throw NumberFormatException.
	 */
	private void animatePercentageChange(final TextView percentageTextView, int percText,
			View vColoredBackgroundView)
	{
		CharSequence percentageString = percentageTextView.getText();
		stringBuilder = new StringBuilder(percentageString.length());
		stringBuilder.append(percentageString);
		String stringText = stringBuilder.toString();

		int percentageNr = 0;
		// "9%" starts the count at 9, "45%" at 45, "100%" at 100 and "28\u00b0C" at 28. Text of a
		// length other than two to four starts it at 0.
		if (stringText.length() == 2)
		{
			percentageNr = Integer.parseInt(stringText.substring(0, 1));
		}
		else if (stringText.length() == 3)
		{
			percentageNr = Integer.parseInt(stringText.substring(0, 2));
		}
		else if (stringText.length() == 4)
		{
			if (!stringText.contains("\u00b0C"))
				percentageNr = Integer.parseInt(stringText.substring(0, 3));
			else
				percentageNr = Integer.parseInt(stringText.substring(0, 2));
		}
		else
			percentageNr = 0;
		changePercentage(percentageTextView, percentageNr,percText,100,
				vColoredBackgroundView);
	}

	/**
	 * Makes one Handler post per unit: after delayInMillis the runnable updates the label and arc
	 * and posts the next value, one step nearer percentage. For instance, "9%" toward 7 gives
	 * steps 9, 8 and 7, and the 7 step sets sigParam back to 0.
	 */
	private void changePercentage(final TextView percentageTextView, final int percentageNr, final int percentage,
			int delayInMillis, final View vColoredBackgroundView)
	{
		if (!mutex)
		{
			mutex = true;

			// initialize Handler
			Handler mHandler = new Handler();

			mHandler.postDelayed(new Runnable()
			{
				public void run()
				{					
					// Only values within one of lastPercentage pass, e.g. 44, 45 or 46 when it is
					// 45; any other value ends the chain without posting.
					if (lastPercentage - percentageNr < 2 && lastPercentage - percentageNr > -2 )
					{
						if (unit==UNIT_PERCENT)
						{
							if(percentageTextView.getText() != percentageNr + "%")
								percentageTextView.setText(percentageNr + "%");
						}else{
							percentageTextView.setText(percentageNr + "\u00b0C");
						}

						int tempRamFreeDegrees = ramFreeDegrees;
						// Integer math truncates: value 25 with endDegree 360 gives 90, and 33
						// with 270 gives 89.
						ramFreeDegrees = percentageNr * endDegree/100;
						if(vColoredBackgroundView!= null)
							updateBackgroundColor(percentageNr,
									vColoredBackgroundView);

						// Skips invalidate when the new sweep equals the old one.
						if (tempRamFreeDegrees != ramFreeDegrees)
						{
							invalidate();
						}

						// The delay comes from sigmoid(sigParam), with sigParam stepping by 0.02.
						// A result not below lastSpeed is replaced by lastSpeed minus one; e.g.
						// lastSpeed 40 and a computed 40 give 39, leaving lastSpeed at 40.
						int delay = (int)(90 - GeneralUtils.sigmoid(sigParam)*80);
						sigParam += 0.02;
						if (lastSpeed > delay)
							lastSpeed = delay;
						else
							delay = lastSpeed-1;
						if (percentageNr < percentage)
							changePercentage(percentageTextView, percentageNr + 1, percentage,
									delay, vColoredBackgroundView);
						else if (percentageNr > percentage)
							changePercentage(percentageTextView, percentageNr - 1, percentage,
									delay, vColoredBackgroundView);
						else
							sigParam = 0;

						lastPercentage = percentageNr;
					}
				}
			}, delayInMillis);

			mutex = false;

		}
	}

	/**
	 * freeMemory goes to the free label and usedMemory to the total label, both formatted by
	 * MemoryUtils.
	 */
	public void setUpTextViews(TextView tvFreeMem, TextView tvTotalMem, long freeMemory, long usedMemory)
	{
		MemoryUtils.formatSizeToString(freeMemory);
		String free = MemoryUtils.formatSizeToString(freeMemory);
		String total =  MemoryUtils.formatSizeToString(usedMemory);	
		tvFreeMem.setText(free);
		tvTotalMem.setText(total);
	}

	/**
	 * A highest percentage of 90 or more is sent as 100. The passed view must be a
	 * ColoredBackgroundView, or ClassCastException is thrown.
	 */
	public void updateBackgroundColor(int percentageInt,
			View vColoredBackgroundView)
	{
		if (90 - highestPercentageEver <=0)
			((ColoredBackgroundView)vColoredBackgroundView).updateBackgroundColor(percentageInt, 100);
		else
			((ColoredBackgroundView)vColoredBackgroundView).updateBackgroundColor(percentageInt, highestPercentageEver);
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
	 * Recolors the two paints, then sets the width of this view and of its parent, which must be a
	 * RelativeLayout, to the current height. Called before layout, it sets both widths to 0.
	 */
	public void applySpaceStyle(TextView tvValue)
	{
		paintForeground.setColor(this.getResources().getColor(R.color.sebi_red));
		paintBackground.setColor(this.getResources().getColor(R.color.bg_blue));
		
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.width = this.getHeight();
		this.setLayoutParams(params);
		
		RelativeLayout tempParent = ((RelativeLayout)this.getParent());
		ViewGroup.LayoutParams tempParams = tempParent.getLayoutParams();
		tempParams.width = this.getHeight();
		tempParent.setLayoutParams(tempParams);
	}
	
	public View getInstance()
	{
		return this;
	}

}
