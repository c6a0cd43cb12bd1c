/*
 * Provider for the dark full-size widget: a button tap cleans and animates, the reLaWidgetDark
 * view opens MainActivity, and OneClickWidgetDarkService, started by a repeating alarm, sends the
 * update broadcast that refreshes the percentage through onUpdate. onReceive and onUpdate share
 * the static clicked flag to tell a click-driven update from a routine one. onDisabled cancels the
 * alarm once the last dark widget is removed.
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
import phone.cleaner.clean.master.cleaner.main.MainActivity;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.utils.CleanUtils;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;

/**
 * Implementation of App Widget functionality.
 */
public class OneClickWidgetDark extends AppWidgetProvider
{

    /**
     * Static, so every instance in the process sees it; it is true only from the click until the
     * end of onReceive, so alarm-driven updates render the percentage directly.
     */
    private static boolean clicked = false;

    /**
     * Not the framework update action, so super.onReceive does not dispatch it, and the click
     * branch calls onUpdate itself.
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

            // Settings are loaded on each click, so the current whitelist choice is passed to the
            // clean.
            CleanUtils.oneClickClean( context.getApplicationContext(), CleanUtils.SHOW_TOAST, settings.isUseWhitelistChecked() );

            int[] appWidgetIds = intent.getIntArrayExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS );
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( context.getApplicationContext() );

            // Runs with clicked set, so onUpdate starts BitmapAnimator instead of writing the
            // percentage now.
            onUpdate( context, appWidgetManager, appWidgetIds );

        }
        else if ( !AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals( intent.getAction() )
                && !AppWidgetManager.ACTION_APPWIDGET_DELETED.equals( intent.getAction() )
                && !AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals( intent.getAction() ) )
        {
            // Every action except the update broadcast sets the repeating alarm, so the service's
            // own refresh does not reschedule it. The trigger time 0 is already past, so the first
            // run is immediate.
            // Deleting and disabling are left out too: the widgets left after a deletion keep
            // the alarm, and the one onDisabled cancels with the last widget stays off.
            AlarmManager mgr = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
            mgr.setRepeating( AlarmManager.ELAPSED_REALTIME, 0, getWidgetUpdateInterval( context ),
                    PendingIntent.getService(
                            context,
                            0,
                            new Intent( context.getApplicationContext(), OneClickWidgetDarkService.class ),
                            0 ) );

        }
        clicked = false;


    }

    @Override
    public void onUpdate ( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds )
    {
        super.onUpdate( context, appWidgetManager, appWidgetIds );

        RemoteViews remoteViews = new RemoteViews( context.getApplicationContext().getPackageName(), R.layout.widget_layout_dark );

        // Exactly one of the two paths sets the percentage: on a click, BitmapAnimator after 1.3
        // seconds; otherwise, this method right away.
        if ( clicked )
        {
            animate( remoteViews, appWidgetManager, appWidgetIds, context );
        }
        else
        {
            remoteViews.setTextViewText( R.id.tvWidgetPercentageDark, MemoryUtils.getFreeMemoryPercentage( context ) + "%" );
        }

        Intent cliccata = new Intent( context, OneClickWidgetDark.class );
        cliccata.setAction( ACTION_CLICK );
        cliccata.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds );
        // Request code 124 with FLAG_UPDATE_CURRENT keeps one PendingIntent for this click intent
        // and refreshes its ID extra on each update.
        PendingIntent cliccatoPI = PendingIntent.getBroadcast( context.getApplicationContext(), 124, cliccata, PendingIntent.FLAG_UPDATE_CURRENT );
        remoteViews.setOnClickPendingIntent( R.id.liLaWidgetButtonDark, cliccatoPI );

        Intent launchCleaner = new Intent( context, MainActivity.class );
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for MainActivity with the same
        // request code.
        PendingIntent launchCleanerPending = PendingIntent.getActivity( context.getApplicationContext(), 124, launchCleaner, PendingIntent.FLAG_CANCEL_CURRENT );
        remoteViews.setOnClickPendingIntent( R.id.reLaWidgetDark, launchCleanerPending );


        appWidgetManager.updateAppWidget( appWidgetIds, remoteViews );


    }

    private void animate ( RemoteViews r, AppWidgetManager appWidgetManager, int[] appWidgetIds, Context context )
    {
        // DARK selects the dark view IDs, which belong to widget_layout_dark.
        BitmapAnimator.animate( r, appWidgetManager, appWidgetIds, context, BitmapAnimator.DARK );
    }

    @Override
    public void onDisabled ( Context context )
    {
        super.onDisabled( context );

        AlarmManager mgr = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        // Matches the alarm's PendingIntent by request code and target service, so cancel stops
        // the repeating refresh.
        PendingIntent pendingIntent = PendingIntent.getService(
                context,
                0,
                new Intent( context.getApplicationContext(), OneClickWidgetDarkService.class ),
                0 );
        if ( mgr != null )
            mgr.cancel( pendingIntent );
    }

    /**
     * Setting index to milliseconds: with the half hour at 1,800,000 ms, 0 is 60,000, 1 is
     * 300,000, 2 is 900,000, 3 is 1,800,000, 4 is 2,700,000 after the double product is cast back,
     * and 5 is one hour. Anything else falls back to the half hour.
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
