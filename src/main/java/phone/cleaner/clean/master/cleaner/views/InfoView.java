/*
 * Draws a circular gauge: a grey disk, a white disk inset inside it, and a light grey wedge that
 * grows clockwise from the top to show a percentage. create sizes all rectangles from the current
 * height and forces the width to match, so it must run after layout has given the view a height
 * and layout params. Callers then pass percentages to setRamFullPercentageToDegrees, which stores
 * a sweep angle that onDraw reads.
 */
package phone.cleaner.clean.master.cleaner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;

public class InfoView extends View {

    private Paint paintForeground = new Paint();
    private Paint paintInside = new Paint();
    private Paint paintBackground = new Paint();
    /**
     * Full square whose side equals the height; handed out by getArcRect.
     */
    private RectF rectF = new RectF(2, 2, 2, 2);
    private RectF rectBackgroundF = new RectF(2, 2, 2, 2);
    private RectF rectInsideF = new RectF(2, 2, 2, 2);
    private RectF rectInsideSmaller = new RectF(2, 2, 2, 2);

    /**
     * Sweep angle of the wedge in degrees, 0 until a percentage is set.
     */
    private int fullDegrees = 0;
    private int insideRectSize = 8;
    private Context infoContext;

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        infoContext = context;
    }

    public InfoView(Context context) {
        super(context);
        infoContext = context;
    }

    public void create() {
        insideRectSize = (int) GeneralUtils.getDpSize(infoContext, 4);

        int insideLineSize = (int) GeneralUtils.getDpSize(infoContext, 3);

        // Example: a 100px height with 4dp = 8px and 3dp = 6px gives the grey disk bounds 4..96,
        // the white disk 8..92 and the wedge 14..86, so a 4px grey rim and a 6px white gap
        // surround the wedge.
        int side = getHeight();

        rectF.set(0, 0, side, side);
        rectInsideF.set(insideRectSize, insideRectSize, side - insideRectSize, side - insideRectSize);
        rectBackgroundF.set(insideRectSize / 2,
                insideRectSize / 2,
                side - insideRectSize / 2,
                side - insideRectSize / 2);
        rectInsideSmaller.set(insideRectSize + insideLineSize,
                insideRectSize + insideLineSize,
                side - insideRectSize - insideLineSize,
                side - insideRectSize - insideLineSize);

        // Setting the width to the height keeps the square rects inside the view; getLayoutParams
        // must not return null here.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = getHeight();
        setLayoutParams(params);

        paintForeground.setAntiAlias(true);
        paintBackground.setAntiAlias(true);
        paintInside.setAntiAlias(true);


        paintForeground.setColor(infoContext.getResources().getColor(R.color.grey_light));
        paintBackground.setColor(infoContext.getResources().getColor(R.color.bg_grey));
        paintInside.setColor(Color.WHITE);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(rectBackgroundF, 0, 360, true, paintBackground);
        canvas.drawArc(rectInsideF, 0, 360, true, paintInside);
        // Starting at -90 puts the wedge's edge at twelve o'clock; drawn last so it sits on top of
        // the white disk.
        canvas.drawArc(rectInsideSmaller, -90, fullDegrees, true, paintForeground);
    }

    public RectF getArcRect() {
        return rectF;
    }

    public void setRamFullPercentageToDegrees(int ramFullPercentage) {
        double fullPercentageDouble = ramFullPercentage;
        // Maps 0 to 100 onto 0 to 360 degrees, e.g. 75 gives 270 and 33 gives 118.8, truncated to
        // 118; values outside that range are not clamped.
        fullPercentageDouble = fullPercentageDouble * 3.6d;
        fullDegrees = (int) fullPercentageDouble;
        invalidate();
    }

}
