/*
 * Draws a filled isosceles triangle pointing up, with its apex at the top center and its base
 * along the bottom edge. It is white unless setTriangleColor sets another color. onSizeChanged
 * rebuilds the shared path for each new size, so before the first size is set the path is empty
 * and nothing is drawn.
 */
package phone.cleaner.clean.master.cleaner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View {

    private final Path path = new Path();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TriangleView(Context context) {
        super(context);
        initView();
    }

    private void initView() {

        paint.setStyle(Paint.Style.FILL);

        setTriangleColor(Color.WHITE);

    }

    /**
     * Changes only the paint color and schedules a redraw; the shape is left as it is.
     */
    public void setTriangleColor(int trianglePaintColor) {
        paint.setColor(trianglePaintColor);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The path is reset first so that the old size's triangle is not kept alongside the new
        // one.
        path.reset();
        path.moveTo(w / 2f, 0f);
        path.lineTo(0f, h);
        path.lineTo(w, h);
        path.close();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(path, paint);
    }

}
