package phone.cleaner.clean.master.cleaner.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the alarm that OneClickWidgetSmall schedules. Each start sends that provider an
 * update for every placed instance.
 */
public class OneClickWidgetSmallService extends Service
{

    @Override
    public int onStartCommand ( Intent intent, int flags, int startId )
    {
        // Read on each start, so instances added or removed since the alarm was set are covered.
        int[] appWidgetIds = AppWidgetManager.getInstance(
                getApplicationContext() )
                .getAppWidgetIds(
                        new ComponentName( getApplicationContext(), OneClickWidgetSmall.class ) );

        // Explicit update broadcast. AppWidgetProvider calls onUpdate only for a non-empty id
        // array.
        Intent updateIntent = new Intent( this, OneClickWidgetSmall.class );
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

}
