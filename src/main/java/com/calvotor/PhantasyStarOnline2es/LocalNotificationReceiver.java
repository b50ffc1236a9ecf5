/*
 * Handles the alarm broadcast set by CommonUtilities.registLocalNotificationMap. It reads the
 * message-to-due-time map from the intent, posts a notification for one expired entry, and then
 * reschedules the alarm for the entries that remain.
 */
package com.calvotor.PhantasyStarOnline2es;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvotor.PhantasyStarOnline2es.gcm.CommonUtilities;

import java.util.Date;
import java.util.HashMap;

public class LocalNotificationReceiver extends BroadcastReceiver {
	public static final String TAG = "PhantasyStarOnline2esLocalNotificationReceiver";

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.d(TAG, "onReceive.");
		try {
			HashMap<String, Date> map = (HashMap<String, Date>) intent.getSerializableExtra(CommonUtilities.EXTRA_NOTIFICATION_MAP);
			String hitKey = "";
			// Later matches overwrite hitKey, so when several entries are due, HashMap iteration
			// order decides which one is shown. The others stay in the map for the next alarm.
			for(String key : map.keySet()){
				Date value = map.get(key);
				DebugLog.d(TAG, "kv:"+ key + ":"+value);
				if(value.getTime() <= System.currentTimeMillis()){
					hitKey = key;
					DebugLog.d(TAG, "HIT :"+ key + ":"+value);
				}
			}
			// If nothing has expired yet, no notification is posted and no alarm is set again.
			if(!hitKey.isEmpty()){
				CommonUtilities.generateNotification(context, hitKey);
				map.remove(hitKey);
				if(map.size() > 0){
					CommonUtilities.registLocalNotificationMap(context, map);
				}
			}
			
		} catch (Exception e) {
			DebugLog.d(TAG, "exception. ", e);
		}
	}
}
