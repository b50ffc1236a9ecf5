/*
 * Singleton that works against UnityPlayer.currentActivity for push registration and local
 * notifications. onCreate validates the device and manifest, loads any stored GCM registration id,
 * and starts registration when that id is empty. callbackRegist stores the id that arrives later.
 * registLocalNotification adds a message to the shared map, reschedules the alarm from the whole
 * map and records the returned PendingIntent. clearAllNotification dismisses shown notifications,
 * cancels the recorded alarms and empties both collections.
 */
package com.calvotor.PhantasyStarOnline2es.gcm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.calvotor.PhantasyStarOnline2es.DebugLog;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GCMManager {
    private static GCMManager me = new GCMManager();
    private String gcmRegistrationId;
    public static final String TAG = "PhantasyStarOnline2esGCMManager";
    /**
     * Holds every PendingIntent returned by registration, kept so clearAllNotification can cancel
     * them.
     */
    private ArrayList<PendingIntent> alarms = new ArrayList<PendingIntent>();
    /**
     * Pending local notifications, keyed by message text. Registering the same message again
     * overwrites its time.
     */
    private HashMap<String, Date> localNotifications = new HashMap<String, Date>();

    public static GCMManager getInstance(){
    	return me;
    }

    public void onCreate(Activity parent) { 	
    	DebugLog.d(TAG, "GCMManager onCreate start.");
    	try{
			// GCM
			GCMRegistrar.checkDevice(parent);
			GCMRegistrar.checkManifest(parent);
			gcmRegistrationId = GCMRegistrar
					.getRegistrationId(parent);
			DebugLog.d(TAG, "gcmRegistrationId:"+ gcmRegistrationId);
			// An empty id means none is stored. register runs asynchronously, and the id is filled
			// in later by callbackRegist.
			if (gcmRegistrationId.equals("")) {
				DebugLog.d(TAG, "GCM register");
				GCMRegistrar.register(parent, CommonUtilities.SENDER_ID);
			}
    	}catch (Exception e) {
    		//TODO 失敗した場合の処理
			DebugLog.d(TAG, "GCM Init Failed. ", e);
		}
		
		DebugLog.d(TAG, "GCMManager onCreate end.");
	}

	public void callbackRegist(String registId) {
		DebugLog.d(TAG, "callbackRegist : "+ registId);
		this.gcmRegistrationId = registId;
	}
	 
	public String getGcmRegistrationId(){
		DebugLog.d(TAG, "getGcmRegistrationId : "+ me.gcmRegistrationId);
		// Reads through the singleton, which is the same object as this.
		return me.gcmRegistrationId;
	}
	
	public void registLocalNotification(long when,String message){
		try{
			DebugLog.d(TAG, "registLocalNotification :  now="+System.currentTimeMillis()+" : when="+ when + " : message="+message);
			this.localNotifications.put(message, new Date(when));
			// The alarm is rescheduled from the whole map, so it targets the earliest entry. For
			// example, adding 1000 while 2000 is queued moves the alarm to 1000.
			PendingIntent alarm  = CommonUtilities.registLocalNotificationMap(UnityPlayer.currentActivity, localNotifications);
	
			if(alarm != null){
				this.alarms.add(alarm);
			}
		} catch (Exception e) {
			DebugLog.d(TAG, "exception. ", e);
		}
	}
	
	public void clearAllNotification(){
		try{
			DebugLog.d(TAG, "clearAllNotification()");
			NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			
			AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
			// Each recorded intent is cancelled, including ones already replaced by later
			// registrations.
			for(int i = 0; i < alarms.size(); i++){
			    am.cancel(alarms.get(i));
			}
			alarms.clear();
			// Emptying the map means later registrations start from an empty set.
			localNotifications.clear();
		}catch (Exception e) {
			DebugLog.d(TAG, "exception. ", e);
		}
	}
}
