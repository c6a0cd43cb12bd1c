/*
 * Provider for the small light widget: the button, its only click handler, runs a one-click clean
 * and plays the LIGHT_SMALL animation. A repeating alarm starts OneClickWidgetSmallService, whose
 * update broadcast super.onReceive turns into an onUpdate call that refreshes the free-memory
 * percentage. onReceive raises the static clicked flag only for its own click-driven onUpdate
 * call, which makes onUpdate animate instead of writing the percentage. onDisabled cancels the
 * alarm.
 */
package phone.cleaner.clean.master.cleaner.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.utils.CleanUtils;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;

public class OneClickWidgetSmall extends AppWidgetProvider
{


    /**
     * One flag for all instances in the process; onReceive clears it before returning, so alarm
     * and system updates see false.
     */
    private static boolean clicked = false;

    /**
     * Differs from the framework update action, so super.onReceive does not dispatch it, and the
     * click branch calls onUpdate directly.
     */
    public static String ACTION_CLICK = "update";
    public static String ACTION_CONFIG_CHANGED = "configuration changed";

    @Override
    public void onEnabled ( Context context )
    {
        super.onEnabled( context );

    }

    @Override
    public void onReceive ( Context context, Intent intent )
    {
        super.onReceive( context, intent );

        if ( ACTION_CLICK.equals( intent.getAction() ) )
        {
            clicked = true;
            AppSettings settings = new AppSettings();
            settings.loadSettings( context );

            // Settings are read per click, so the current whitelist choice reaches the clean.
            CleanUtils.oneClickClean(
                    context.getApplicationContext(),
                    CleanUtils.SHOW_TOAST,
                    settings.isUseWhitelistChecked() );

            // The IDs the previous onUpdate stored in this intent; the click refresh covers those
            // widgets.
            int[] appWidgetIds = intent.getIntArrayExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS );
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( context.getApplicationContext() );

            onUpdate( context, appWidgetManager, appWidgetIds );

        }
        else if ( !AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals( intent.getAction() )
                && !AppWidgetManager.ACTION_APPWIDGET_DELETED.equals( intent.getAction() )
                && !AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals( intent.getAction() ) )
        {
            // Every action except the update broadcast sets the alarm, so the service's refresh
            // does not reschedule it. Trigger time 0 runs immediately.
            // Deleting and disabling are left out too: the widgets left after a deletion keep
            // the alarm, and the one onDisabled cancels with the last widget stays off.
            AlarmManager mgr = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
            mgr.setRepeating( AlarmManager.ELAPSED_REALTIME, 0, getWidgetUpdateInterval( context ),
                    PendingIntent.getService(
                            context,
                            0,
                            new Intent( context.getApplicationContext(), OneClickWidgetSmallService.class ),
                            0 ) );

        }
        clicked = false;


    }

    @Override
    public void onUpdate ( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds )
    {
        super.onUpdate( context, appWidgetManager, appWidgetIds );

        RemoteViews remoteViews = new RemoteViews( context.getApplicationContext().getPackageName(), R.layout.widget_layout_small );

        if ( clicked )
        {
            // animate pushes the visible bar at once, and its delayed pushes reuse this
            // RemoteViews, so they also carry the button handler set below.
            animate( remoteViews, appWidgetManager, appWidgetIds, context );
        }

        Intent cliccata = new Intent( context, OneClickWidgetSmall.class );
        cliccata.setAction( ACTION_CLICK );
        cliccata.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds );
        // Request code 123 with FLAG_UPDATE_CURRENT keeps one PendingIntent for this click intent
        // and overwrites its ID extra each time.
        PendingIntent cliccatoPI = PendingIntent.getBroadcast(
                context.getApplicationContext(),
                123,
                cliccata,
                PendingIntent.FLAG_UPDATE_CURRENT );
        remoteViews.setOnClickPendingIntent( R.id.liLaWidgetButtonSmall, cliccatoPI );


        // Left to BitmapAnimator after a click, which writes it 1.3 seconds later.
        if ( !clicked )
            remoteViews.setTextViewText( R.id.tvWidgetPercentageSmall, MemoryUtils.getFreeMemoryPercentage( context ) + "%" );


        appWidgetManager.updateAppWidget( appWidgetIds, remoteViews );


    }

    private void animate ( RemoteViews r, AppWidgetManager appWidgetManager, int[] appWidgetIds, Context context )
    {

        BitmapAnimator.animate( r, appWidgetManager, appWidgetIds, context, BitmapAnimator.LIGHT_SMALL );
    }

    @Override
    public void onDisabled ( Context context )
    {
        super.onDisabled( context );

        AlarmManager mgr = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        // Same request code and service intent as the alarm, so cancel finds and stops it once the
        // last small widget is gone.
        PendingIntent pendingIntent = PendingIntent.getService(
                context,
                0,
                new Intent( context.getApplicationContext(), OneClickWidgetSmallService.class ),
                0 );
        if ( mgr != null )
            mgr.cancel( pendingIntent );
    }

    /**
     * Alarm period in milliseconds per setting index: 0 is 60,000, 1 is 300,000, 2 is 900,000, 3
     * is 1,800,000, 4 is 2,700,000 (1.5 half hours, cast to long) and 5 is 3,600,000. Any other
     * value gives 1,800,000.
     */
    public long getWidgetUpdateInterval ( Context context )
    {
        AppSettings set = new AppSettings();
        set.loadSettings( context );

        switch ( set.getWidgetUpdateInterval() )
        {
            case 0:
                return AlarmManager.INTERVAL_HALF_HOUR / 30;
            case 1:
                return AlarmManager.INTERVAL_HALF_HOUR / 6;
            case 2:
                return AlarmManager.INTERVAL_HALF_HOUR / 2;
            case 3:
                return AlarmManager.INTERVAL_HALF_HOUR;
            case 4:
                return (long) ( AlarmManager.INTERVAL_HALF_HOUR * 1.5 );
            case 5:
                return AlarmManager.INTERVAL_HOUR;
        }

        return AlarmManager.INTERVAL_HALF_HOUR;
    }

}
