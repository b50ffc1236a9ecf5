package com.calvotor.PhantasyStarOnline2es.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.calvotor.PhantasyStarOnline2es.DebugLog;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
	@Override
	public void onTokenRefresh() {
		DebugLog.d(PnoteAndroid.TAG, "GCM Refresh Token");

		// A refreshed token must reach Unity again, so registration is re-run with the game's last sender.
		Intent intent = new Intent(this, RegistrationIntentService.class);
		intent.putExtra(PnoteAndroid.SENDER_ID_EXTRA_NAME, getSharedPreferences(PnoteAndroid.TAG, MODE_PRIVATE)
				.getString(PnoteAndroid.SENDER_ID_EXTRA_NAME, null));
		startService(intent);
	}
}
