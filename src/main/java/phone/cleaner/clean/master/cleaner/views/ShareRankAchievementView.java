/*
 * Builds a shareable achievement card. init allocates the offscreen bitmap, paints and drawables,
 * and each onDraw repaints the whole card into that bitmap in card units, then draws it onto the
 * view through zoomMatrix. The card's size is shared mutable state. drawMultilineText and
 * checkDialogWidth widen maximalDialogWidth to fit measured text, and checkDialogHeight raises
 * dialogHeight for the icon rows of the one-touch layout. After init, each of these only ever
 * lowers zoomFactor. rankEvent picks which of three layouts onDraw paints.
 */
package phone.cleaner.clean.master.cleaner.views;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.main.resultinfo.ResultInfoContainer;
import phone.cleaner.clean.master.cleaner.main.resultinfo.ResultUtils;
import phone.cleaner.clean.master.cleaner.settings.Statistics;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;

/**
 * Renders a share card into an offscreen bitmap in fixed card units, then draws that bitmap onto
 * the view scaled by zoomMatrix. The card's width grows to fit its text, and the zoom only ever
 * shrinks to keep it on screen.
 */
public class ShareRankAchievementView extends View {
	/**
	 * Values of rankEvent that choose onDraw's layout: 0 and 5 share one layout, 6 adds app icon
	 * rows and a growing height, and any other value takes the layout with a name line.
	 */
	public static final int RANK_EVENT_NEW_RANK = 0;
	public static final int RANK_EVENT_RANK = 5;
	public static final int RANK_1_TOUCH_CLEAN_UP = 6;
	
	
	private Canvas bitmapCanvas = new Canvas();
	private int rankEvent = RANK_EVENT_NEW_RANK;

	private Paint paintBlue;
	private Paint paintBlueFilled;
	private Paint paint;
	private Paint paintText;
	private Paint paintTitle;
	private Paint paintWhite;
	
	private String shareAchievementTitle = "8.10.80";
	private String shareAchievementText = "8.10.80";
	private String shareAchievementName = "8.10.80";
	
	private Drawable drawableLogo;
	private Drawable drawableAchievement;
	private Drawable drawableAchievementMedalBronze;
	private Drawable drawableAchievementMedalSilver;
	private Drawable drawableAchievementMedalGold;
	
	private Bitmap bitmap;
	/**
	 * Card width in card units; the constructor starts it at 200, and it only grows, by the
	 * measured text width plus side space.
	 */
	private int maximalDialogWidth = 0;
	/**
	 * Height the scaled card may take on screen, in view pixels; checkDialogHeight divides it by
	 * dialogHeight to get a zoom.
	 */
	private int maximalDialogHeight = 0;
	/**
	 * Card height in card units; it stays 300 except in the one-touch layout, where
	 * checkDialogHeight raises it.
	 */
	private int dialogHeight = 300;
	private String achievementLevel = "0";
	private Matrix zoomMatrix;
	private float scale = 1f;
	
	/**
	 * Width available on screen in view pixels, capped by the constructor at displayY; zoom
	 * targets divide it by the card width plus a margin.
	 */
	private float displayX;
	
	private float displayY;
	private float zoomFactor;
	
	private Context context;
	
	private ResultInfoContainer resInfCon;
	

	
	public ShareRankAchievementView(Context context, AttributeSet attrs) {
		super(context);
	}
	
	
	/**
	 * dialogHeight sets both displayY and the height budget maximalDialogHeight, while the card's
	 * starting width is fixed at 200 units.
	 */
	public ShareRankAchievementView(Context context, int dialogWidth, int dialogHeight, int rankEvent, Statistics stats, float displayX, ResultInfoContainer resultInfoContainer) {
		super(context);
		
		this.displayX = displayX;
		this.displayY = dialogHeight;
		if(this.displayX > this.displayY) {
			this.displayX = this.displayY;
		}

		maximalDialogWidth = 200;
		maximalDialogHeight = (int) displayY;
		this.context = context;
		this.resInfCon = resultInfoContainer;
		
		init(context, maximalDialogWidth, maximalDialogHeight, rankEvent, stats);
	}
	
	public void init(Context context, int dialogWidth, int dialogHeight, int rankEvent, Statistics stats) {
		
		// The helpers called from onDraw replace this bitmap as the card grows, so a bitmap
		// fetched before a draw may not be the one painted later.
		bitmap = Bitmap.createBitmap(dialogWidth, dialogHeight, Bitmap.Config.ARGB_8888);
		this.rankEvent = rankEvent;
		
		zoomMatrix = new Matrix();

		// A 10 dp margin in device pixels, added to the card width so the zoomed card stays a
		// little narrower than displayX.
		float safetyFromMarginFactor = GeneralUtils.getDpSize(getContext(), 10);
		
		// A zero width would give a zero zoom and an invisible card, so 300 is used instead.
		if(displayX == 0) {
			displayX = 300;
		}
		// Example: displayX 300, dialogWidth 200 and a 20-pixel margin give 300 / 220, about 1.36.
		zoomFactor = displayX / (dialogWidth + safetyFromMarginFactor);

		zoomMatrix.setScale(zoomFactor, zoomFactor);
		bitmapCanvas = new Canvas();
		
		bitmapCanvas.setBitmap(bitmap);

		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		
		
		paintBlue = new Paint();
		paintBlue.setFilterBitmap(true);
		paintBlue.setAntiAlias(true);
		paintBlue.setColor(context.getResources().getColor(R.color.hundert_blue));
		paintBlue.setStyle(Paint.Style.STROKE);
		
		paintBlueFilled = new Paint();
		paintBlueFilled.setFilterBitmap(true);
		paintBlueFilled.setAntiAlias(true);
		paintBlueFilled.setColor(context.getResources().getColor(R.color.hundert_blue));
		paintBlueFilled.setStyle(Paint.Style.FILL_AND_STROKE);
		
		paintTitle  = new Paint();
		paintTitle.setColor(context.getResources().getColor(R.color.hundert_blue));
		paintTitle.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
		// Text sizes are in card units, because zoomMatrix scales the bitmap as a whole.
		paintTitle.setTextSize(32);
		paintTitle.setAntiAlias(true);
		
		paintText = new Paint();
		paintText.setColor(context.getResources().getColor(R.color.hundert_blue));
		paintText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		paintText.setTextSize(24);
		paintText.setStyle(Paint.Style.FILL_AND_STROKE);
		paintText.setAntiAlias(true);
		
		paintWhite = new Paint();
		paintWhite.setAntiAlias(true);
		paintWhite.setColor(Color.WHITE);
		paintWhite.setStyle(Paint.Style.FILL_AND_STROKE);
		
		
		this.drawableLogo = context.getResources().getDrawable(R.drawable.logo_droidoptimizer_big);
		this.drawableAchievement = context.getResources().getDrawable(R.drawable.ic_check);

		this.invalidate();
	}
	
	
	/**
	 * Widens maximalDialogWidth to the widest line plus side space (170, or 96 in the one-touch
	 * layout) and caps the zoom at displayX over that width plus 170, without drawing or replacing
	 * the bitmap. It always returns true. Example: a 300-unit line gives a width of 470 and caps
	 * the zoom at displayX / 640.
	 */
	public boolean checkDialogWidth(String string, float scale, float xPos, Paint paintRes, Canvas bitmapCanvasA) {
		
		String[] linesOfString = string.split("\n");
		scale = paintRes.getTextSize();
		float defaultRatio = (scale / paintRes.getTextSize());
		
		for(int i = 0; i < linesOfString.length; i++) {
			int sideSpace = 170;
			if(rankEvent == RANK_1_TOUCH_CLEAN_UP) {
				sideSpace = 96;
			}
			int width = (int) paintRes.measureText(linesOfString[i]);
			if(maximalDialogWidth < width + sideSpace) {
				maximalDialogWidth = width + sideSpace;
				
				if(zoomFactor > displayX / (float)(maximalDialogWidth + 170)) {
					zoomFactor = displayX / (float)(maximalDialogWidth + 170);
					zoomMatrix.setScale(zoomFactor, zoomFactor);
				}
			}
		}
		return true;
	}
	
	/**
	 * Grows dialogHeight by one 40-unit row for each row of app icons, plus 278 for the call to
	 * action, and makes the bitmap that tall plus 20. The zoom is then shrunk so that the taller
	 * card fits maximalDialogHeight.
	 */
	private void checkDialogHeight() {

		ArrayList<ApplicationInfo> appsInfos = resInfCon.appsInfos;
		ResultUtils.deleteDoubles(appsInfos);
		
		int size = 40;
		int counter = size;
		int distanceToMargin = 170;
		int maxApps = 1;
		boolean maxAppsIsFound = false;
		int placeAvailable = maximalDialogWidth - 160;
		int whiteSpaceDialogLeft = 30;
		int callToActionSize = 278;
		
		for(int i = 0; i < appsInfos.size(); i++) {
			int fromLeft = (size * i) + whiteSpaceDialogLeft;
			
			// maxApps becomes one more than the first index whose slot would end past
			// placeAvailable. Example: width 400 gives placeAvailable 240, and 40*5 + 60 = 260 >
			// 240 first happens at i = 5, so maxApps is 6.
			if(!maxAppsIsFound && fromLeft + 30 > placeAvailable) {
				maxApps = i + 1;
				maxAppsIsFound = true;
			}
			
			// position of the icon within its row
			if((size * (i % maxApps)) + whiteSpaceDialogLeft + 70 > placeAvailable) {
				// With maxApps 6 and placeAvailable 240, each index at row position 4 or 5 adds 40
				// units, since 40*4 + 100 = 260 > 240 while 40*3 + 100 = 220 does not pass.
				distanceToMargin = distanceToMargin + size;
				counter = counter + size;
			}
		}
		
		
			// counter now holds 40 plus the added rows. Example: with no added rows it becomes 40
			// + 278 = 318, and 170 + 318 > 300, so the height becomes 318.
			if(dialogHeight < maximalDialogHeight) {
				counter += callToActionSize;
				
				if(distanceToMargin + counter > dialogHeight) {
					dialogHeight = counter;
					// onDraw runs this on every frame and repaints the whole bitmap, so a new one
					// is made only when the card's size changed.
					if (bitmap.getWidth() != maximalDialogWidth || bitmap.getHeight() != dialogHeight + 20) {
						bitmap = Bitmap.createBitmap(maximalDialogWidth, dialogHeight + 20, Bitmap.Config.ARGB_8888);
					}
					// Example: a budget of 600 and a height of 318 give about 1.89, which is kept
					// only if it is smaller than the width-based zoom.
					float zoomFactorTemp = (float) maximalDialogHeight / (float) dialogHeight;
					if(zoomFactorTemp != 0 && zoomFactorTemp < zoomFactor) {
						zoomFactor = zoomFactorTemp;
						zoomMatrix.setScale(zoomFactor, zoomFactor);
					}
				}
			}

	}
	
	@Override
	protected void onDraw(Canvas canvas) {

        // resource image to draw
        if (bitmap != null) {
        	// The one-touch card first grows to hold every row of icons, with a bitmap to match.
        	if(rankEvent == RANK_1_TOUCH_CLEAN_UP) {
        		checkDialogHeight();
        	}
        	// clear image for redrawing
        	
        	bitmapCanvas = new Canvas(bitmap);
        	// The whole card is painted on every frame, because the bitmap may be new and blank
        	// after a resize.
        	bitmapCanvas.drawColor(Color.WHITE);
        	
        	// White card body down to 290, then the blue header band down to 94. The white strip
        	// from 76 to 100 covers the band's rounded lower corners, so only its top corners stay
        	// round.
        	bitmapCanvas.drawRoundRect(new RectF(10, 10, maximalDialogWidth-10, 290), 14, 14, paintWhite);
        	bitmapCanvas.drawRoundRect(new RectF(10, 10, maximalDialogWidth-10, 94), 14, 14, paintBlueFilled);
        	bitmapCanvas.drawRect(new RectF(10, 76, maximalDialogWidth-10, 100), paintWhite);
        	if(rankEvent != RANK_1_TOUCH_CLEAN_UP) {
        		// Outline for the fixed layouts; the one-touch branch draws its own, 10 units
        		// shorter.
        		bitmapCanvas.drawRoundRect(new RectF(10, 10, maximalDialogWidth-10, dialogHeight), 14, 14, paintBlue);
        	}
        	
        	// The logo box is 256 by 48 units near the card's top-left.
        	drawableLogo.setBounds(24, 22, 280, 70);
        	drawableLogo.setFilterBitmap(true);
        	drawableLogo.setDither(true);
        	
        	drawableLogo.draw(bitmapCanvas);
        	
        	if(rankEvent == RANK_EVENT_NEW_RANK || rankEvent == RANK_EVENT_RANK) {
            	// A 120-unit achievement icon, 10 units in from the right edge, between y 168 and
            	// 288.
            	drawableAchievement.setBounds(maximalDialogWidth - 10 - 130, 168, maximalDialogWidth - 10 - 10, 288);
            	drawableAchievement.draw(bitmapCanvas);
            	// Baselines are at 116 and 156. Either call may widen the card and replace bitmap
            	// and bitmapCanvas, so the second call draws into whichever bitmap is current.
            	drawMultilineText(shareAchievementTitle, 24f, 116f, paintTitle, bitmapCanvas);
            	drawMultilineText(shareAchievementText, 24f, 156f, paintText, bitmapCanvas);
        	} else if(rankEvent == RANK_1_TOUCH_CLEAN_UP) {
        		bitmapCanvas.drawRoundRect(new RectF(10, 10, maximalDialogWidth-10, dialogHeight - 10), 14, 14, paintBlue);
        		// Anchored 20 to 140 units above dialogHeight, so the icon follows the height set
        		// by checkDialogHeight.
        		drawableAchievement.setBounds(maximalDialogWidth - 10 - 130, dialogHeight - 140, maximalDialogWidth - 10 - 10, dialogHeight - 20);
        		drawableAchievement.draw(bitmapCanvas);
        		drawMultilineText(shareAchievementTitle, 24f, 116f, paintTitle, bitmapCanvas);
        		drawMultilineText(shareAchievementText, 24f, 156f, paintText, bitmapCanvas);
				
        		// Icon rows start at y 170, below the two text lines.
        		drawIcons(resInfCon, bitmapCanvas);
        	} else {
            	drawableAchievement.setBounds(maximalDialogWidth - 10 - 130, 160, maximalDialogWidth - 10 - 10, 280);
            	drawableAchievement.draw(bitmapCanvas);
            	drawMultilineText(shareAchievementTitle, 24f, 116f, paintTitle, bitmapCanvas);
            	drawMultilineText(shareAchievementText, 24f, 156f, paintText, bitmapCanvas);
            	// The name line is indented to x 48 at baseline 208, below the text.
            	drawMultilineText(shareAchievementName, 48f, 208f, paintTitle, bitmapCanvas);
            	drawableAchievementMedalBronze.setBounds(0, 162, 120, 282);
            	drawableAchievementMedalBronze.draw(bitmapCanvas);
        	}
        	// The bitmap field is read here, after any replacement during this frame.
        	canvas.drawBitmap(bitmap, zoomMatrix, paint);
        }

        super.onDraw(canvas);
	}
	
	/**
	 * Lays icons on a 40-unit grid starting at (30, 170), each in a 30 by 30 box, with ic_exit
	 * drawn over it at alpha 200 of 255. Rows break by the same capacity rule as
	 * checkDialogHeight: at width 400, six icons fill the first row and index 6 starts the next
	 * row at y 210. Icons are loaded through the package manager on every draw, and the method
	 * always returns true.
	 */
	private boolean drawIcons(ResultInfoContainer resInfCon2, Canvas bitmapCanvasA) {
		ArrayList<ApplicationInfo> appsInfos = resInfCon2.appsInfos;
		ResultUtils.deleteDoubles(appsInfos);
		int distanceToMargin = 170;
		int placeAvailable = maximalDialogWidth - 160;
		int size = 40;
		int x = 0;
		int whiteSpaceDialogLeft = 30;
		int padding = 10;
		
		int maxApps = 1;
		boolean maxAppsIsFound = false;
		
		for(int i = 0; i < appsInfos.size(); i++) {
			if(!maxAppsIsFound && (size * i) + whiteSpaceDialogLeft + 30 > placeAvailable) {
				maxApps = i + 1;
				maxAppsIsFound = true;
			}
			
			// start a new row once the current one is full
			if(i != 0 && maxAppsIsFound && i % maxApps == 0) {
				distanceToMargin = distanceToMargin + size;
				x = 0;
			}
			
			Drawable icon = appsInfos.get(i).loadIcon(context.getPackageManager());
			
			int fromLeft = (size * x) + whiteSpaceDialogLeft;
			int fromTop = distanceToMargin + padding;
			int toRight = fromLeft + size - padding;
			int toBottom = distanceToMargin + size;
			
			icon.setBounds(fromLeft, fromTop, toRight, toBottom);
			icon.draw(bitmapCanvasA);
			
			Drawable exitIcon = context.getResources().getDrawable(R.drawable.ic_exit);
			exitIcon.setAlpha(200);
			exitIcon.setBounds(fromLeft, fromTop, toRight, toBottom);
			exitIcon.draw(bitmapCanvasA);
			
			x++;
		}
		
		return true;
	}
	
	public boolean drawMultilineText(String string, float xPos, float yPos, Paint paintRes, Canvas bitmapCanvasA) {
		String[] linesOfString = string.split("\n");
		int heightOfText = (int)(paintRes.getTextSize() + (paintRes.getTextSize() / 4));
		int zoomShrunk = 0;
		int y = 0;
		
		for(int i = 0; i < linesOfString.length; i++) {
			bitmapCanvasA.drawText(linesOfString[i], xPos, yPos + y, paintRes);
			
			y += heightOfText;
			
			int sideSpace = 170;
			
			if(rankEvent == RANK_1_TOUCH_CLEAN_UP) {
				sideSpace = 90;
			}
			int width = (int) paintRes.measureText(linesOfString[i]);
			if(maximalDialogWidth < width + sideSpace) {
				maximalDialogWidth = width + sideSpace;
				// The new bitmap is blank, and lines already drawn went to the canvas that was
				// passed in, so the card needs a full repaint.
				bitmap = Bitmap.createBitmap(maximalDialogWidth, dialogHeight + 20, Bitmap.Config.ARGB_8888);
				bitmapCanvas = new Canvas(bitmap);
				
				if(zoomFactor > displayX / (float)(maximalDialogWidth + 170)) {
					zoomFactor = displayX / (float)(maximalDialogWidth + 170);
					zoomMatrix.setScale(zoomFactor, zoomFactor);
					zoomShrunk = 1;
				}
			}
			

		}
		
		if(zoomShrunk != 0) {
			this.invalidate();
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Returns the current bitmap; it is replaced whenever the card grows, so the result reflects
	 * the latest draw.
	 */
	public Bitmap getShareAchievementBitmap() {
		return bitmap;
	}
}
