/*
 * Each start, triggered by the alarm that OneClickWidgetDarkSmall schedules, collects the IDs of
 * all OneClickWidgetDarkSmall widgets on screen and sends that provider the framework update
 * broadcast carrying them. Its onUpdate then rewrites the percentage, and the service stops.
 */
package phone.cleaner.clean.master.cleaner.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class OneClickWidgetDarkSmallService extends Service
{

    /**
     * onBind returns null, so this binder is not given to clients that bind.
     */
    private final IBinder serviceBinder = new LocalBinder();

    @Override
    public int onStartCommand ( Intent intent, int flags, int startId )
    {


        // Looked up on every start, so widgets placed after the alarm was set are refreshed too.
        int[] appWidgetIds = AppWidgetManager.getInstance(
                getApplicationContext() )
                .getAppWidgetIds(
                        new ComponentName( getApplicationContext(), OneClickWidgetDarkSmall.class ) );

        Intent updateIntent = new Intent( this, OneClickWidgetDarkSmall.class );
        updateIntent.setAction(
                AppWidgetManager.ACTION_APPWIDGET_UPDATE );
        updateIntent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS,
                appWidgetIds );
        getApplicationContext().sendBroadcast( updateIntent );
        // The refresh is sent; the service ends until the next alarm starts it.
        stopSelf( startId );

        return super.onStartCommand( intent, flags, startId );
    }


    @Override
    public IBinder onBind ( Intent intent )
    {
        return null;
    }

    public class LocalBinder extends Binder
    {
        public OneClickWidgetDarkSmallService getService ( )
        {
            return OneClickWidgetDarkSmallService.this;
        }
    }

}
