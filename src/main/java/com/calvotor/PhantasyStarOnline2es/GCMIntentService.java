package com.calvotor.PhantasyStarOnline2es;

import android.app.IntentService;
import android.content.Intent;

import com.calvotor.PhantasyStarOnline2es.gcm.GCMManager;

/**
 * Started by GcmBroadcastReceiver under a wake lock: hands a registration id to GCMManager and
 * always releases the wake lock.
 */
public class GCMIntentService extends IntentService {
	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String registrationId = intent.getStringExtra("registration_id");
			if (registrationId != null) {
				GCMManager.getInstance().callbackRegist(registrationId);
			}
		} finally {
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
