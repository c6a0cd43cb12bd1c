/*
 * Builds, posts and removes the app's status-bar notifications. The type constants double as
 * notification IDs, so one notification of each type shows at a time and hideNotification removes
 * it by the same number. The type picks the activity opened on tap, and for auto clean-up it also
 * sets the title and an expanded inbox layout.
 */
package phone.cleaner.clean.master.cleaner.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.actions.autoactions.actions.autocleanup.AutoCleanUpActivity;
import phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerManagerActivity;
import phone.cleaner.clean.master.cleaner.main.MainActivity;

public class TrayNotification {
    public static final int SLEEPING = 0;
    public static final int REMINDER = 29;
    public static final int AUTO_CLEAN_UP = 69;


    public static void hideNotification(Context context, int notificationType){
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationType);
    }

    public static void showNotification(Context context, int notificationType, String details){

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        String title = context.getString(R.string.app_name);
        Intent i = null;

        // REMINDER opens MainActivity and SLEEPING opens the scheduler. Every other value takes
        // the auto clean-up branch, which also replaces the app-name title.
        if(notificationType == REMINDER){
            i = new Intent(context, MainActivity.class);
        } else  if(notificationType == SLEEPING){
            i = new Intent(context, SchedulerManagerActivity.class);
        } else { // AUTO_CLEAN_UP
            i = new Intent(context, AutoCleanUpActivity.class);
            title = context.getString(R.string.auto_clean_up);
        }
        NotificationCompat.Builder noti = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_notification))
                .setContentTitle(title)
                .setContentText(details);

        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if(notificationType == AUTO_CLEAN_UP){
            NotificationCompat.InboxStyle inboxStyle =  new NotificationCompat.InboxStyle();
            // Each newline-separated part of details becomes one inbox line, so "3 files\n2 apps"
            // gives two lines. The collapsed view still shows the whole details string as its
            // content text.
            String[] events = details.split("\n");
            // Sets a title for the Inbox in expanded layout
            inboxStyle.setBigContentTitle(title);
// Moves events into the expanded layout
            for (String event:events){
                inboxStyle.addLine(event);
            }
// Moves the expanded layout object into the notification object.
            noti.setStyle(inboxStyle);
        }
        // Request code 0 with FLAG_CANCEL_CURRENT cancels an existing matching PendingIntent and
        // creates a new one, so the tap target comes from this latest call.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        noti.setContentIntent(pendingIntent);
        Notification notification = noti.build();

        // Only the three constants are posted. The ID equals the type, so posting a type again
        // replaces its earlier notification.
        if(notificationType == SLEEPING){
            notificationManager.notify(SLEEPING, notification);
        } else if(notificationType == AUTO_CLEAN_UP){
            notificationManager.notify(AUTO_CLEAN_UP, notification);
        } else if(notificationType == REMINDER){
            notificationManager.notify(REMINDER, notification);
        }
    }
}
