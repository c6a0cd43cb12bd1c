/*
 * Started by the repeating alarm that OneClickWidget schedules; each start fetches the IDs of
 * every OneClickWidget instance and broadcasts the framework update action with them, so that
 * provider's onUpdate redraws the percentage. Then the service stops.
 */
package phone.cleaner.clean.master.cleaner.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class OneClickWidgetService extends Service
{

    /**
     * onBind returns null, so this binder is not given out to binding clients.
     */
    private final IBinder serviceBinder = new LocalBinder();

    @Override
    public int onStartCommand ( Intent intent, int flags, int startId )
    {


        int[] appWidgetIds = AppWidgetManager.getInstance(
                getApplicationContext() )
                .getAppWidgetIds(
                        new ComponentName( getApplicationContext(), OneClickWidget.class ) );

        Intent updateIntent = new Intent( this, OneClickWidget.class );
        updateIntent.setAction(
                AppWidgetManager.ACTION_APPWIDGET_UPDATE );
        updateIntent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS,
                appWidgetIds );
        // Sent explicitly to OneClickWidget, so only that provider receives this update.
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
        public OneClickWidgetService getService ( )
        {
            return OneClickWidgetService.this;
        }
    }

}
