/*
 * Refresh step for the dark widget's repeating alarm: each start looks up the IDs of all placed
 * OneClickWidgetDark widgets and broadcasts the framework update action with them to that
 * provider, whose onUpdate rewrites the free-memory percentage. Then the service stops.
 */
package phone.cleaner.clean.master.cleaner.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class OneClickWidgetDarkService extends Service
{

    /**
     * onBind returns null, so this binder is not given to clients that bind.
     */
    private final IBinder serviceBinder = new LocalBinder();

    @Override
    public int onStartCommand ( Intent intent, int flags, int startId )
    {


        // Queried on each start, so widgets added since the alarm was set are included.
        int[] appWidgetIds = AppWidgetManager.getInstance(
                getApplicationContext() )
                .getAppWidgetIds(
                        new ComponentName( getApplicationContext(), OneClickWidgetDark.class ) );

        Intent updateIntent = new Intent( this, OneClickWidgetDark.class );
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
        public OneClickWidgetDarkService getService ( )
        {
            return OneClickWidgetDarkService.this;
        }
    }

}
