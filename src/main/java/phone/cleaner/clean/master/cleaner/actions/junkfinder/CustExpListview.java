/*
 * Expandable list that measures its height against a large at-most bound instead of the parent's
 * height spec, so it can size itself to all of its rows.
 */
package phone.cleaner.clean.master.cleaner.actions.junkfinder;

import android.content.Context;
import android.widget.ExpandableListView;

public class CustExpListview extends ExpandableListView {

    int intGroupid;
    int intChildPosition;
    int intGroupPosition;

    public CustExpListview(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //999999 is a customize number
        int expandSpec = MeasureSpec.makeMeasureSpec(999999, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
