/*
 * Holds a click listener that hides a hint layout: a click asks ViewUtils to fade the layout
 * stored at construction, using the stored context.
 */
package phone.cleaner.clean.master.cleaner.main;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

public class Hint {
    /**
     * close hint button listener
     */
    static class HideHintListener implements View.OnClickListener {
        final Context context;
        final RelativeLayout hintLayout;

        /**
         * Constructor.
         *
         * @param context            context
         * @param relaLay object to hide
         */
        HideHintListener(Context context, RelativeLayout relaLay) {
            this.context = context;
            this.hintLayout = relaLay;
        }

        @Override
        public void onClick(View v) {
            // Passes false so that the layout fades out rather than in.
            ViewUtils.fadeInOrOutAlphaOnlyVisible(this.context, this.hintLayout, false);
        }
    }
}
