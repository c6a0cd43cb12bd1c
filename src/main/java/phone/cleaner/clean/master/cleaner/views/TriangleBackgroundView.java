/*
 * Fills the view with the critical_red color and paints a blue filled right triangle over it, with
 * corners at the bottom-left, bottom-right and top-left. Red therefore shows only above the
 * diagonal from the top-left to the bottom-right corner. Every constructor calls init, which
 * creates the paints once, and each onDraw rebuilds the path from the measured size.
 */
package phone.cleaner.clean.master.cleaner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import phone.cleaner.clean.master.cleaner.R;

public class TriangleBackgroundView extends View {

    Paint paint;
    Paint bgPaint;
    public TriangleBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TriangleBackgroundView(Context context) {
        super(context);
        init();
    }

    public TriangleBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.blue));

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(getResources().getColor(R.color.critical_red));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the size from the last measure pass, so the background and the triangle span the
        // whole measured view.
        int heightAvailable =getMeasuredHeight();
        int widthAvailable =getMeasuredWidth();
        canvas.drawRect(0,0,widthAvailable,heightAvailable,bgPaint);

        Path path = new Path();

        path.moveTo(0, heightAvailable);  //Start Point

        path.lineTo( widthAvailable,heightAvailable);

        // This is the hypotenuse; the next segment returns to the start, closing the triangle
        // along the left edge.
        path.lineTo(0,0);
        path.lineTo(0,heightAvailable);

        path.close();
        canvas.drawPath(path,paint);
    }
}
