/*
 * Checks that FlowLayout places children left to right and wraps them to a new row when the next
 * one would pass the width. Margins taken from LinearLayout.LayoutParams count in both the row
 * width and the row height.
 */
package phone.cleaner.clean.master.cleaner.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    /**
     * Icons sharing one LinearLayout.LayoutParams with margins, as the result panels add them:
     * two fit into 300 px per row (116 px each with margins), so five make three rows.
     */
    @Test
    public void childrenWrapIntoRows() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 100);
        lp.setMargins(8, 5, 8, 10);
        for (int i = 0; i < 5; i++) {
            ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
            iv.setLayoutParams(lp);
            flow.addView(iv);
        }
        // The width is fixed at 300 and the height is unspecified, so the layout must work out its
        // own height from the rows.
        flow.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(300, flow.getMeasuredWidth());
        // Each child takes 8+100+8 = 116 px across and 5+100+10 = 115 px down. Two children take
        // 232 px, which fits in 300, but three take 348, which does not, so the five children fill
        // rows of 2, 2 and 1. That gives 3 * 115 = 345 px.
        assertEquals(3 * 115, flow.getMeasuredHeight());
        flow.layout(0, 0, 300, flow.getMeasuredHeight());
        // Lefts are 8 and 116+8 = 124; tops are 5, 115+5 = 120 and 230+5 = 235.
        int[][] leftTop = {{8, 5}, {124, 5}, {8, 120}, {124, 120}, {8, 235}};
        for (int i = 0; i < 5; i++) {
            View child = flow.getChildAt(i);
            assertEquals("left of " + i, leftTop[i][0], child.getLeft());
            assertEquals("top of " + i, leftTop[i][1], child.getTop());
            assertEquals(100, child.getWidth());
        }
    }
}
