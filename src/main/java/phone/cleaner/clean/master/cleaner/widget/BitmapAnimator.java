/*
 * Plays the click animation on a cleaner widget through its RemoteViews: it shows the progress bar
 * for the given widget style and pushes that at once, writes the new free-memory percentage 1.3
 * seconds later, and hides the bar after 4.8 seconds. Both delayed steps run on Handlers bound to
 * the calling thread's Looper. They change the same RemoteViews object the caller passed in, so
 * each updateAppWidget call sends all changes made so far, including any the caller adds after
 * animate returns. Each widget provider calls it from onUpdate after a click, passing its own
 * style constant.
 */
package phone.cleaner.clean.master.cleaner.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;

public class BitmapAnimator
{
    /**
     * Style selectors: each value picks one progress bar ID and one percentage TextView ID in the
     * branches below; a value outside 0 to 3 changes no view, but every updateAppWidget call still
     * runs.
     */
    public static final int DARK = 0;
    public static final int LIGHT = 1;
    public static final int DARK_SMALL = 2;
    public static final int LIGHT_SMALL = 3;

    /**
     * Milliseconds until the bar is hidden; this is longer than the 1300 ms refresh delay, so the
     * new percentage shows up while the bar is still visible.
     */
    private static final int FADE_OUT_TIME = 4800;

    public static void animate ( final RemoteViews remoteViews,
                                 final AppWidgetManager appWidgetManager,
                                 final int[] appWidgetIds,
                                 final Context context,
                                 final int widgetType )
    {

        // Handler() binds to the calling thread's Looper; AppWidgetProvider callbacks run on the
        // main thread, which has one.
        final Handler handler = new Handler();
        final Runnable hideProgressBar =
                new Runnable()
                {
                    public void run ( )
                    {
                        if ( widgetType == DARK )
                            remoteViews.setViewVisibility( R.id.progressBarWidgetDark, View.GONE );
                        else if ( widgetType == LIGHT )
                            remoteViews.setViewVisibility( R.id.progressBarWidget, View.GONE );
                        else if ( widgetType == DARK_SMALL )
                            remoteViews.setViewVisibility( R.id.progressBarWidgetDarkSmall, View.GONE );
                        else if ( widgetType == LIGHT_SMALL )
                            remoteViews.setViewVisibility( R.id.progressBarWidgetSmall, View.GONE );

                        appWidgetManager.updateAppWidget( appWidgetIds, remoteViews );

                    }
                };

        if ( widgetType == DARK )
            remoteViews.setViewVisibility( R.id.progressBarWidgetDark, View.VISIBLE );
        else if ( widgetType == LIGHT )
            remoteViews.setViewVisibility( R.id.progressBarWidget, View.VISIBLE );
        else if ( widgetType == DARK_SMALL )
            remoteViews.setViewVisibility( R.id.progressBarWidgetDarkSmall, View.VISIBLE );
        else if ( widgetType == LIGHT_SMALL )
            remoteViews.setViewVisibility( R.id.progressBarWidgetSmall, View.VISIBLE );

        appWidgetManager.updateAppWidget( appWidgetIds, remoteViews );

        handler.postDelayed( hideProgressBar, FADE_OUT_TIME );

        final Handler mHandler = new Handler();
        Runnable refreshPercentage =
                new Runnable()
                {
                    public void run ( )
                    {
                        if ( widgetType == DARK )
                            remoteViews.setTextViewText( R.id.tvWidgetPercentageDark, MemoryUtils.getFreeMemoryPercentage( context ) + "%" );
                        else if ( widgetType == LIGHT )
                            remoteViews.setTextViewText( R.id.tvWidgetPercentage, MemoryUtils.getFreeMemoryPercentage( context ) + "%" );
                        else if ( widgetType == DARK_SMALL )
                            remoteViews.setTextViewText( R.id.tvWidgetPercentageDarkSmall, MemoryUtils.getFreeMemoryPercentage( context ) + "%" );
                        else if ( widgetType == LIGHT_SMALL )
                            remoteViews.setTextViewText( R.id.tvWidgetPercentageSmall, MemoryUtils.getFreeMemoryPercentage( context ) + "%" );

                        appWidgetManager.updateAppWidget( appWidgetIds, remoteViews );

                    }
                };
        // The percentage is read when the runnable fires, 1.3 seconds after animate is called, not
        // when it is posted.
        mHandler.postDelayed( refreshPercentage, 1300 );


    }
}
