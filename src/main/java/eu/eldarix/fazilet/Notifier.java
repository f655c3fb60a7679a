/*
 * Posts a system notification announcing a prayer time and then releases the wake lock. start
 * records the context, prepares a notification naming the time and passes it to startNotification.
 * startNotification rebuilds it with Notification.Builder, attaches the click and dismiss
 * broadcasts, posts it and releases WakeLock after a five-second pause. stop cancels the app's
 * notifications and releases the wake lock, but it cancels nothing until start has stored a
 * context. The context and notification are static, so each call replaces the previous call's
 * state.
 */
package eu.eldarix.fazilet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import eu.eldarix.fazilet.receiver.ClearNotificationReceiver;
import eu.eldarix.fazilet.receiver.ClickNotificationReceiver;

/**
 * 
 * Namaz Vakti geldiğinde çalışacak olan Bildirim sınıfıdır.
 * 
 * 
 */
public class Notifier {
    
    private static Context context;
    private static Notification notification;
    
    /**
     * 
     * @param c notifier başlatan context
     * @param timeIndex the index of the prayer time name in CONSTANT.ISIMLER[]
     */
    public static void start(Context c, short timeIndex, long actualTime) {
        context = c;
        
        // Index 11 is labelled with the name at index 1 of CONSTANT.ISIMLER.
        if (timeIndex == 11) {
            timeIndex = 1;
        }
        
        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = "";
        
        // config notification
        notification = new Notification(icon, tickerText, actualTime);
        notification.tickerText = String.format(c.getString(R.string.time_for), c.getResources().getString(CONSTANT.ISIMLER[timeIndex]));
        notification.defaults = Notification.DEFAULT_ALL;
        startNotification();
    }
    
    /**
     * to stop the whole notifier work
     */
    public static void stop() {
        stopNotification();
        WakeLock.release();
    }
    
    /**
     * just stop the notification
     */
    private static void stopNotification() {
        if (context != null) {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNM = (NotificationManager) context.getSystemService(ns);
            mNM.cancelAll();
        }
    }
    
    /**
     * just start the notification
     */
    private static void startNotification() {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        
        notification = new Notification.Builder(context).setSmallIcon(notification.icon).setWhen(notification.when).setTicker(notification.tickerText).setDefaults(notification.defaults).setContentTitle(context.getString(R.string.app_name)).setContentText(notification.tickerText).setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT)).build();
        // The builder's MainActivity intent is replaced here, so a tap sends a broadcast to
        // ClickNotificationReceiver; dismissing sends one to ClearNotificationReceiver.
        notification.contentIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, ClickNotificationReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        notification.deleteIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, ClearNotificationReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        
        // Setup notification manager
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNM = (NotificationManager) context.getSystemService(ns);
        // The id is fixed at 1, so each new notification replaces one still shown.
        mNM.notify(1, notification);
        
        try {
            // Blocks the calling thread for five seconds before releasing the wake lock; any
            // exception during the wait is ignored and the release still happens.
            Thread.sleep(5000);
        } catch (Exception e) {
            
        }
        WakeLock.release();
    }
}
