/*
 * Handles intents forwarded by GCMLocalBroadcastReceiver on IntentService's worker thread. It
 * reads the "msg" extra, builds a notification that opens the app's launch activity, posts it and
 * then releases the wake lock taken by startWakefulService. The notification is built in one of
 * three ways depending on the running API level. Every notification uses id 0, so a new message
 * replaces the one already shown. The title and icon hooks match those in GCMIntentService.
 */
package com.syvitia.iggsdkbusiness;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.syvitia.sdk.push.IGGGcmBroadcastReceiver;

public class GCMLocalIntentService extends IntentService{

    protected static final String TAG = "GCMLocalIntentService";

    public GCMLocalIntentService() {
        super("192837");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        messageHandler(context, intent);
        // Releases the wake lock acquired in GCMLocalBroadcastReceiver; it runs only after
        // messageHandler returns, and messageHandler catches only ClassNotFoundException.
        IGGGcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    protected void messageHandler(Context context, Intent intent) {

        try {
            generateNotification(context, intent.getExtras().getString("msg"), getLaunchActivity(context));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    //Convert the name of activity from string to object type class
    protected Class<?> getLaunchActivity(Context context) throws ClassNotFoundException {

        String packageName = context.getApplicationContext().getPackageName();
        // Resolves the launcher activity's class name through the package manager's launch intent
        // for this package, then loads that class by name.
        String classname = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
        return Class.forName(classname);
    }
    @SuppressWarnings("deprecation")
    private void generateNotification(Context context, String message, Class<?> forActivity) {

        int icon = notificationIcon(context);
        String title = notificationTitle(context);
        Intent notificationIntent = new Intent(context, forActivity);

        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);

        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Notification notification;

        int tmpSdkVersion = 0;
        try
        {
            tmpSdkVersion = Build.VERSION.SDK_INT;
        }
        catch (NumberFormatException e)
        {
            // Ignore
        }
        long  when = System.currentTimeMillis();

        // Below API 11 the legacy constructor and setLatestEventInfo are used. From API 11 to 15
        // the Builder is finished with getNotification and has no large icon. From API 16 it is
        // finished with build() and carries a large icon decoded from the same resource.
        if (tmpSdkVersion < Build.VERSION_CODES.HONEYCOMB)
        {
            notification = new Notification(icon, message, when);
            notification.setLatestEventInfo(context, title, message, intent);
        }
        else if (tmpSdkVersion < Build.VERSION_CODES.JELLY_BEAN)
        {
            // Android 3.0/4.0 (Honeycomb/Ice Cream Sandwich)
            Resources res = getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, this.notificationIcon(context));
            Notification.Builder builder = new Notification.Builder(context);
            notification = builder
                    .setWhen(when)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(this.notificationIcon(context))
                    .setLargeIcon((Bitmap)null)
                    .setContentIntent(intent)
                    .getNotification();
        }
        else
        {
            // Android 4.1 / API 16 (Jelly Bean)
            Resources res = getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, this.notificationIcon(context));
            Notification.Builder builder = new Notification.Builder(context);
            notification = builder
                    .setWhen(when)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(this.notificationIcon(context))
                    .setLargeIcon(bitmap)
                    .setContentIntent(intent)
                    .build();
        }
        // Auto-cancel removes the notification when tapped; assigning defaults replaces any
        // previous defaults with lights only, so no default sound or vibration is added.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_LIGHTS;

        // The fixed id 0 makes each message overwrite the previous notification rather than add
        // another.
        mNotificationManager.notify(0, notification);
    }

    protected String notificationTitle(Context context) {
        return "Brave Quest";
    }

    protected int notificationIcon(Context context) {

        int pId = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());

        if (pId == 0) {
            //The built-in icon
            pId = context.getApplicationInfo().icon;
        }

        return pId;
    }
}
