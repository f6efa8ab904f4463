/*
 * Broadcast receiver that handles a booking event in one of two ways, depending on whether this
 * app is in front. It reads the running tasks and compares the package of the front task's top
 * activity with this package. If they match, it asks the app's events manager for booking events.
 * Otherwise it posts a status-bar notification whose text is built from the eventName extra, and
 * tapping it opens TaxiPro.
 */
package com.belterel;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.List;

public class BookingNotificationEventsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();

        ActivityManager am = (ActivityManager) appContext.getSystemService(appContext.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every task, though only index 0 is read below.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
        boolean isActivityFound = false;
        // Only the first task, the one in front, is compared with this package. With no task
        // running, the app is not in front.
        if (!taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().toString().equalsIgnoreCase(appContext.getPackageName().toString())) {
            isActivityFound = true;
        }

        if(isActivityFound){
            TaxiProApp.getEventsManager().getBookingEvents ();
        }else{
            String eventName = intent.getStringExtra ("eventName");
            // Removes each case-sensitive "booking" substring, so "bookingAccepted" becomes
            // "Accepted".
            eventName = eventName.replace("booking", "");
            String message = context.getString(R.string.notification_message);
            // The string resource is a format pattern that takes the trimmed event name as its one
            // argument.
            message = String.format(message, eventName);


            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
            contentView.setTextViewText(R.id.txtNotification, message);

            Notification notification = new Notification();
            notification.icon = R.drawable.icon;
            notification.tickerText = message;
            notification.contentView = contentView;
            notification.contentIntent = PendingIntent.getActivity(context, 1, new Intent(context,TaxiPro.class), 0);

            NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id 1, so a later event replaces the shown notification instead of adding
            // another.
            notificationManager.notify (1, notification);
        }
    }
}
