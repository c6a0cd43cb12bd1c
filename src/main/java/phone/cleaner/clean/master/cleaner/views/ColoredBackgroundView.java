/*
 * Paints a solid background whose color slides along a three-segment gradient as a percentage
 * changes, and mirrors that color onto the status bar. The color lives in paintBackground:
 * updateBackgroundColor writes it, onDraw copies it into the view's background, and getColor reads
 * it back. A static helper applies a color carried in an Intent extra to another view.
 */
package phone.cleaner.clean.master.cleaner.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

public class ColoredBackgroundView extends View {

    /**
     * Holds the current color; only its color is read, by onDraw and getColor.
     */
    private Paint paintBackground = new Paint();
    private static final int ALPHA = 255;
    /**
     * Kept for updateBackgroundColor, which casts it to Activity, so the view must be created with
     * an Activity context.
     */
    private Context infoContext;

    public ColoredBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        infoContext = context;
    }

    /**
     * Only this constructor calls init, so a view inflated from XML keeps the field's plain new
     * Paint until updateBackgroundColor runs.
     */
    public ColoredBackgroundView(Context context) {
        super(context);
        infoContext = context;
        init();
    }

    public void init() {
        paintBackground = new Paint();
        paintBackground.setStyle(Paint.Style.STROKE);
        paintBackground.setAntiAlias(true);
        paintBackground.setARGB(ALPHA, 206, 0, 15);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rather than drawing with the paint, copies its color into the view background on each
        // draw.
        if (paintBackground != null) {
            setBackgroundColor(paintBackground.getColor());
            super.onDraw(canvas);
        }
    }

    public void updateBackgroundColor(int currentPercentage, int oldPercentage) {

        if (oldPercentage < currentPercentage) {
            oldPercentage = currentPercentage;
        }

        // Rescale the current value relative to the larger of the two percentages
        if (oldPercentage != 0 && oldPercentage <= 95) {
            // Example: current 50 and old 40 make old 50, then 50 * 100 / 55 = 90.9, truncated to
            // 90; an old value of zero or above 95 leaves the value unscaled.
            currentPercentage = (int) (currentPercentage * (100d / (oldPercentage + 5)));
        }
        int red;
        int green;
        int blue;

        // Piecewise linear color gradient over three percentage ranges
        if (currentPercentage < 33) {
            red = 54 - ((int) (currentPercentage * 1.46d));
            green = 0 + ((int) (currentPercentage * 3.93d) + 67);
            blue = ((int) (currentPercentage * 0.34d) + 204);
        } else if (currentPercentage < 66) {
            red = Math.max(0, 170 - ((int) ((currentPercentage - 33) * 5.59d)));
            green = 198 - ((int) ((currentPercentage - 33) * 0.56d));
            blue = ((int) ((currentPercentage - 33) * 3.28d) + 60);
        } else {
            // Example: 90 gives red 76 - 32 = 44, green 155 - 11 = 144, blue min(255, 122 + 140) =
            // 255.
            red = 76 - ((int) ((currentPercentage - 66) * 1.34d));
            green = 155 - ((int) ((currentPercentage - 66) * 0.46d));
            blue = Math.min(255, ((int) ((currentPercentage - 66) * 5.09d) + 140));
        }

        paintBackground.setARGB(ALPHA, red, green, blue);
        // Passes the same color to ViewUtils for the status bar; throws ClassCastException if the
        // context is not an Activity.
        ViewUtils.setUpStatusBarColor((Activity) infoContext, paintBackground.getColor());
        invalidate();
    }

    public int getColor() {
        return paintBackground.getColor();
    }

    /**
     * Returns 0 when the Intent has no color extra, leaving the title untouched; otherwise sets
     * and returns that color.
     */
    public static int setUpTitleColor(Intent intent, View title) {
        if(!intent.hasExtra("phone.cleaner.clean.master.cleaner.color")) {
            return 0;
        }

        int backgroundColor = intent.getIntExtra("phone.cleaner.clean.master.cleaner.color", 0);
        title.setBackgroundColor(backgroundColor);
        return backgroundColor;
    }

}
