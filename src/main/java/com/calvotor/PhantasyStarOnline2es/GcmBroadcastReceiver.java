package com.calvotor.PhantasyStarOnline2es;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.Iterator;

/**
 * Receives GCM pushes. It hands the intent to GCMIntentService under a wake lock, then posts a
 * notification built from the same extras.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    private static final String NotificationTitle = "PSO2es";
    private static final Class<PSO2esUnityActivity> ProjectMainActivity = PSO2esUnityActivity.class;

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        // setComponent changes the received intent in place and returns it. analyzeIntent then
        // reads that same object, whose extras are unchanged.
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
        analyzeIntent(context, intent);
    }

    /**
     * Reads "alert" (falling back to "message"), "badge", "launch" and "mid". The intent must
     * carry extras, because getExtras() returns null when there are none.
     */
    protected void analyzeIntent(Context context, Intent intent) {
        String key;
        String launch;
        String mid;
        String alert;
        int badge_int = 0;

        Bundle extras = intent.getExtras();
        Iterator<String> iterator = extras.keySet().iterator();

        while (iterator.hasNext()) {
            try {
                key = iterator.next();
                Log.d(PnoteAndroid.TAG, key);
                // getString returns null for extras that are not Strings, so such keys log as "key
                // = null".
                Log.d(PnoteAndroid.TAG, key + " = " + extras.getString(key));
            } catch (Exception e) {
                Log.e(PnoteAndroid.TAG, e.getMessage(), e);
            }
        }

        launch = extras.getString("launch");
        mid = extras.getString("mid");

        alert = extras.getString("alert");
        // An empty "alert" also falls back to "message". If both are absent, the notification text
        // is null.
        if (isNullOrEmpty(alert)) {
            alert = extras.getString("message");
        }

        final String badge = extras.getString("badge");
        if (!isNullOrEmpty(badge)) {
            // badge must be decimal text, e.g. "3" gives 3. Any other text throws
            // NumberFormatException out of onReceive.
            badge_int = Integer.parseInt(badge);
        }

        // Handle Notifications
        generateNotification(context, NotificationTitle, alert, badge_int, launch, mid);
    }

    // Put the message into a notification and post it.
    private void generateNotification(Context context, String title, String message, int number, String launchOption, String mid) {

        //  Create the intent which will fire when the user taps the notification.
        final Intent notificationIntent = new Intent(context, GcmBroadcastReceiver.ProjectMainActivity);
        // Null values keep whatever an earlier push cached. A push without "launch" or "mid" does
        // not clear them.
        if (launchOption != null) {
            PnoteAndroid.cachePnoteLaunchOption(launchOption);
        }

        if (mid != null) {
            PnoteAndroid.cachePnoteMID(mid);
        }

        // Reuses the activity when it is already on top instead of stacking another copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every push share one PendingIntent. The
        // payload reaches the activity through the static cache in PnoteAndroid, not through this
        // intent. The fixed notification id 0 below means each push replaces the previous
        // notification.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        //  Create a NotificationCompat.Builder to build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        //  Set the intent for the notification when the user taps the notification
        builder.setContentIntent(intent);
        //  Set the ticker for the notification
        builder.setTicker(message);

        //  Set the icon for the notification
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
        builder.setSmallIcon(R.drawable.notification_icon);
        // ARGB value; the leading 0xff alpha makes the colour fully opaque.
        builder.setColor(0xff15459e);
        //  Title of notification
        builder.setContentTitle(title);
        //  Message in notification
        builder.setContentText(message);
        //  Set this so disappear after tapped
        builder.setAutoCancel(true);
        //  Set timestamp of notification
        builder.setWhen(System.currentTimeMillis());
        // A badge of 0 or below leaves the count unset.
        if (number > 0)
            builder.setNumber(number);

        //  Get notification service from context
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //  set for notification update
        int notificationId = 0;
        //  Build notification and post
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * True only for null or "". Whitespace such as " " counts as non-empty.
     */
    public static boolean isNullOrEmpty(String s) {
        return (s == null || s.length() == 0);
    }
}
