/*
 * Builds status-bar notifications and schedules the one alarm that drives local notifications.
 * registLocalNotificationMap puts the whole message-to-time map into a broadcast for
 * LocalNotificationReceiver and sets a wake-up alarm at the earliest time. The receiver later
 * calls generateNotification and passes the reduced map back here. Every registration uses request
 * code 0 with FLAG_CANCEL_CURRENT, so it cancels the previously pending alarm intent.
 */
package com.calvotor.PhantasyStarOnline2es.gcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calvotor.PhantasyStarOnline2es.DebugLog;
import com.calvotor.PhantasyStarOnline2es.LocalNotificationReceiver;
import com.calvotor.PhantasyStarOnline2es.PSO2esUnityActivity;
import com.calvotor.PhantasyStarOnline2es.R;

import java.util.Date;
import java.util.HashMap;

public final class CommonUtilities {
	public static final String TAG = "PhantasyStarOnline2esCommonUtilities";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * This intent extra key carries the serialized HashMap of message to due Date between the
	 * scheduler and the receiver.
	 */
	public static final String EXTRA_NOTIFICATION_MAP = "notificationmap";

	public static void generateNotification(Context context, String message) {
		try {
			DebugLog.d(TAG, "generateNotification:"+ message);
			int icon = R.drawable.app_icon;
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
	
			// The legacy constructor sets the icon, the ticker text and the timestamp.
			Notification notification = new Notification(icon, message,
					System.currentTimeMillis());
	
			String title = "PSO2es";
	
			Intent notificationIntent = new Intent(context,
					PSO2esUnityActivity.class);
			// set intent so it does not start a new activity
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent intent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			// recoverBuilder keeps those values, so the builder only adds the title, the text and
			// the tap action.
			notification = Notification.Builder.recoverBuilder(context, notification)
					.setContentTitle(title).setContentText(message).setContentIntent(intent).build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
			// Because the id is fixed at 0, each new notification replaces the one currently
			// shown.
			notificationManager.notify(0, notification);
		} catch (Exception e) {
			DebugLog.d(TAG, "exception. ", e);
		}
	}

	public static PendingIntent registLocalNotificationMap(Context context, HashMap<String, Date> map){
		PendingIntent alarmIntent = null; 
		try{
			// A null or empty map schedules nothing and returns null, which callers treat as no
			// alarm.
			if(map == null || map.size() == 0){
				return alarmIntent;
			}
			DebugLog.d(TAG, "registLocalNotificationMap");
			long when = 0;
			// schedule the alarm for the earliest pending notification
			for(String key : map.keySet()){
				Date value = map.get(key);
				DebugLog.d(TAG, "kv:"+ key + ":"+value);
				// when == 0 means no candidate has been seen yet. For example, times 5000 and 3000
				// leave when at 3000.
				if(when == 0 || value.getTime() < when){
					when = value.getTime();
				}
			}
			Intent intent = new Intent(context, LocalNotificationReceiver.class);
			intent.putExtra(CommonUtilities.EXTRA_NOTIFICATION_MAP, map);
			alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			 AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			 // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. A time that has
			 // already passed fires right away.
			 am.set(AlarmManager.RTC_WAKEUP, when, alarmIntent);
		} catch (Exception e) {
			DebugLog.d(TAG, "exception. ", e);
			// On failure this returns null, so no PendingIntent is recorded by the caller.
			return null;
		}
		return alarmIntent;
	}
	

}
