/*
 * Staggers fade-in animations over an array of views by posting delayed tasks on a Handler, each
 * view's delay read from speeds by its position. fadeInArrayOfViews hides the views first, then
 * runs two fade stages per view, the second startSpeed2 ms after the first; fadeInLayouts runs one
 * stage shifted by a caller-given delay.
 */
package phone.cleaner.clean.master.cleaner.main.fragments;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

public class Fader {

    static int startSpeed = 600;
    /**
     * Gap between a view's two fade stages, so the first view fades at 600 ms and again at 1450
     * ms.
     */
    static int startSpeed2 = 850;

    // Delay in milliseconds before each view, by position, starts fading in
    static int[] speeds = new int[] {
            startSpeed,
            startSpeed + 120,
            startSpeed + 120,
            startSpeed + 250,
            startSpeed + 250,
            startSpeed + 300,
            startSpeed + 350,
            startSpeed + 400,
            startSpeed + 400,
            startSpeed + 500 ,
            startSpeed + 600,
            startSpeed + 600,
            startSpeed + 700


    };

    public static void fadeInArrayOfViews(final Context context, final View[] views)
    {
        for (View view :views) {
            // Hidden first so no view shows before its delayed fade begins.
            view.setVisibility(View.INVISIBLE);

        }

        // Binds to the calling thread's Looper, so call from a thread that has one, such as the
        // main thread.
        Handler handler = new Handler();
        // At most 13 views fit the speeds table; a longer array throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < views.length; i++) {
            final int index = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    views[index].setVisibility(View.VISIBLE);
                    ViewUtils.fadeInTilesView1(context, views[index]);
                }
            }, speeds[i]);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    views[index].setVisibility(View.VISIBLE);
                    ViewUtils.fadeInTilesView2(context, views[index]);
                }
            }, speeds[i] + startSpeed2);

        }
    }

    public static void fadeInLayouts(final Context context, final View[] views, int startDelay) {

        Handler handler = new Handler();
        for (int i = 0; i < views.length; i++) {
            final int index = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.fadeInLayouts(context, views[index]);
                }
            }, speeds[i] + startDelay);

        }
    }
}
