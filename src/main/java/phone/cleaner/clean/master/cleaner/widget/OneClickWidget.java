/*
 * Provider for the light full-size widget: tapping its button runs a one-click clean and plays the
 * click animation, the reLaWidget view opens MainActivity, and a repeating alarm keeps the
 * free-memory percentage current. The alarm starts OneClickWidgetService, which broadcasts the
 * framework update action back here, where super.onReceive routes it to onUpdate. A static clicked
 * flag, true only while onReceive handles a click, tells onUpdate whether to hand the percentage
 * to BitmapAnimator or write it at once. onDisabled cancels the alarm when the last widget goes.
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

public class OneClickWidget extends AppWidgetProvider
{


    /**
     * Process-wide and shared by all instances; onReceive sets it only around its own onUpdate
     * call and clears it on exit, so updates dispatched by super.onReceive see false.
     */
    private static boolean clicked = false;

    /**
     * Action of the button's broadcast; it is not the framework update action, so super.onReceive
     * does not pass it to onUpdate, and the click branch calls onUpdate itself.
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

            CleanUtils.oneClickClean(
                    context.getApplicationContext(),
                    CleanUtils.SHOW_TOAST,
                    settings.isUseWhitelistChecked() );

            int[] appWidgetIds = intent.getIntArrayExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS );
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( context.getApplicationContext() );

            onUpdate( context, appWidgetManager, appWidgetIds );

        }
        else if ( !AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals( intent.getAction() )
                && !AppWidgetManager.ACTION_APPWIDGET_DELETED.equals( intent.getAction() )
                && !AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals( intent.getAction() ) )
        {
            // Every other action schedules the alarm. The update action itself is excluded, so the
            // refresh that the alarm triggers does not reschedule it. A trigger time of 0 is
            // already past, so the first refresh is immediate. ELAPSED_REALTIME does not wake the
            // device.
            // Deleting and disabling are left out too: the widgets left after a deletion keep
            // the alarm, and the one onDisabled cancels with the last widget stays off.
            AlarmManager mgr = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
            mgr.setRepeating( AlarmManager.ELAPSED_REALTIME, 0, getWidgetUpdateInterval( context ),
                    PendingIntent.getService(
                            context,
                            0,
                            new Intent( context.getApplicationContext(), OneClickWidgetService.class ),
                            0 ) );

        }
        // Cleared after every broadcast, so the next alarm or system update renders the plain
        // percentage.
        clicked = false;


    }

    @Override
    public void onUpdate ( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds )
    {
        super.onUpdate( context, appWidgetManager, appWidgetIds );

        RemoteViews remoteViews = new RemoteViews( context.getApplicationContext().getPackageName(), R.layout.widget_layout );

        if ( clicked )
        {
            // animate pushes the visible bar now and makes later pushes on this same RemoteViews,
            // so the click handlers set below also reach those delayed updates.
            animate( remoteViews, appWidgetManager, appWidgetIds, context );
        }

        Intent cliccata = new Intent( context, OneClickWidget.class );
        cliccata.setAction( ACTION_CLICK );
        cliccata.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds );
        // With request code 123 and FLAG_UPDATE_CURRENT, one PendingIntent is kept for this click
        // intent, and its ID extra is overwritten each time.
        PendingIntent cliccatoPI = PendingIntent.getBroadcast(
                context.getApplicationContext(),
                123,
                cliccata,
                PendingIntent.FLAG_UPDATE_CURRENT );
        remoteViews.setOnClickPendingIntent( R.id.liLaWidgetButton, cliccatoPI );


        Intent launchCleaner = new Intent( context, MainActivity.class );
        PendingIntent launchCleanerPending = PendingIntent.getActivity(
                context.getApplicationContext(),
                123,
                launchCleaner,
                PendingIntent.FLAG_CANCEL_CURRENT );
        remoteViews.setOnClickPendingIntent( R.id.reLaWidget, launchCleanerPending );

        // Skipped after a click, when BitmapAnimator writes the percentage 1.3 seconds later.
        if ( !clicked )
            remoteViews.setTextViewText( R.id.tvWidgetPercentage, MemoryUtils.getFreeMemoryPercentage( context ) + "%" );


        appWidgetManager.updateAppWidget( appWidgetIds, remoteViews );


    }

    private void animate ( RemoteViews r, AppWidgetManager appWidgetManager, int[] appWidgetIds, Context context )
    {

        BitmapAnimator.animate( r, appWidgetManager, appWidgetIds, context, BitmapAnimator.LIGHT );
    }

    @Override
    public void onDisabled ( Context context )
    {
        super.onDisabled( context );

        AlarmManager mgr = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        // Same request code, target service and flags as the alarm set in onReceive, so this
        // PendingIntent matches that one and cancel stops the repeating alarm.
        PendingIntent pendingIntent = PendingIntent.getService(
                context,
                0,
                new Intent( context.getApplicationContext(), OneClickWidgetService.class ),
                0 );
        if ( mgr != null )
            mgr.cancel( pendingIntent );
    }

    /**
     * Turns the stored setting index into an alarm period in milliseconds, based on
     * INTERVAL_HALF_HOUR (1,800,000 ms): 0 gives 60,000 (1 minute), 1 gives 5 minutes, 2 gives 15,
     * 3 gives 30, 4 gives 2,700,000 (45 minutes, via a double product cast to long), and 5 gives
     * an hour. Any other index falls back to 30 minutes.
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
