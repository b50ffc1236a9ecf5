/*
 * Fetches a GCM registration token for the sender ID in the intent, saves that sender ID to shared
 * preferences, and hands the token to Unity through UpdateDeviceTokenCallback.
 */
package com.calvotor.PhantasyStarOnline2es.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.calvotor.PhantasyStarOnline2es.DebugLog;
import com.unity3d.player.UnityPlayer;

public class RegistrationIntentService extends IntentService {
	public RegistrationIntentService() {
		super(PnoteAndroid.TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String senderId = intent.getStringExtra(PnoteAndroid.SENDER_ID_EXTRA_NAME);
			DebugLog.d(PnoteAndroid.TAG, "GCM Sender ID: " + senderId);
			InstanceID instanceID = InstanceID.getInstance(this);
			// getToken blocks on the network, so it runs here on the IntentService worker thread
			// rather than the main thread.
			String token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			DebugLog.d(PnoteAndroid.TAG, "GCM Registration Token received");
			// Kept for MyInstanceIDListenerService, which re-runs registration on a token refresh.
			getSharedPreferences(PnoteAndroid.TAG, MODE_PRIVATE).edit()
					.putString(PnoteAndroid.SENDER_ID_EXTRA_NAME, senderId).apply();
			// The message goes to the Unity GameObject named by TAG, and the token is its string
			// argument.
			UnityPlayer.UnitySendMessage(PnoteAndroid.TAG, "UpdateDeviceTokenCallback", token);
		} catch (Exception e) {
			// When any step throws, Unity gets no token and the sender ID is not saved, because
			// both steps come after getToken.
			DebugLog.d(PnoteAndroid.TAG, "Failed to complete token refresh", e);
		}
	}
}
