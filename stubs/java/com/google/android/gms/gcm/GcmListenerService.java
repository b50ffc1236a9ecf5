// Stand-in for Google Play services' GcmListenerService (its servers are not available here): a
// start with a push's extras is handed on by its message type.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {
	public void onMessageReceived(String from, Bundle data) {
	}

	public void onDeletedMessages() {
	}

	public void onMessageSent(String msgId) {
	}

	public void onSendError(String msgId, String error) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		String type = extras.getString("message_type", "gcm");
		String msgId = extras.getString("google.message_id");
		if (type.equals("deleted_messages")) {
			onDeletedMessages();
		} else if (type.equals("send_event")) {
			onMessageSent(msgId);
		} else if (type.equals("send_error")) {
			onSendError(msgId, extras.getString("error"));
		} else {
			String from = extras.getString("from");
			extras.remove("from");
			extras.remove("message_type");
			onMessageReceived(from, extras);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
