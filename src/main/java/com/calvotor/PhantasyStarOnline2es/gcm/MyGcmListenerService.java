/*
 * Turns each incoming GCM push into one status-bar notification that opens the main Unity
 * activity. onMessageReceived logs every payload key, takes the text from "alert" (or "message"
 * when that is null or empty), parses "badge", and passes them with "launch" and "mid" to
 * generateNotification. That method stores those two values in PnoteAndroid's static cache before
 * building the notification. The other callbacks only log.
 */
package com.calvotor.PhantasyStarOnline2es.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.calvotor.PhantasyStarOnline2es.DebugLog;
import com.calvotor.PhantasyStarOnline2es.R;
import com.calvotor.PhantasyStarOnline2es.util.StringUtils;

public class MyGcmListenerService extends GcmListenerService {
	
	@Override
	public void onDeletedMessages() {
		DebugLog.d(PnoteAndroid.TAG, "onDeletedMessages:");
	}

	@Override
	public void onMessageReceived(String from, Bundle data) {
		// Each key is logged inside its own try, so a failure on one key does not stop the loop or
		// the notification that follows.
		for (String key : data.keySet()) {
			try {
				DebugLog.d(PnoteAndroid.TAG, key);
				String value = data.getString(key);
				DebugLog.d(PnoteAndroid.TAG, key + " = " + value);
			} catch (Exception e) {
				DebugLog.d(PnoteAndroid.TAG, e.getMessage(), e);
			}
		}

		String launchOption = data.getString("launch");
		String mid = data.getString("mid");
		String message = data.getString("alert");
		if (StringUtils.isNullOrEmpty(message)) {
			message = data.getString("message");
		}
		String strBadge = data.getString("badge");
		// A missing or empty "badge" means 0, which generateNotification treats as no count.
		int badge = 0;
		if (!StringUtils.isNullOrEmpty(strBadge)) {
			// The badge must be plain decimal digits; parseInt throws on anything else, and this
			// line sits outside the logging try.
			badge = Integer.parseInt(strBadge);
		}

		generateNotification(this, message, badge, launchOption, mid);
	}

	@Override
	public void onSendError(String msgID, String error) {
		DebugLog.d(PnoteAndroid.TAG, "onSendError:" + msgID + "," + error);
	}

	@Override
	public void onMessageSent(String msgID) {
		DebugLog.d(PnoteAndroid.TAG, "onMessageSent:" + msgID);
	}

	private static void generateNotification(Context context, String message,
			int badge, String launchOption, String MID) {
		// The intent carries no extras, so the launch option and MID reach the activity through
		// PnoteAndroid's static cache instead.
		Intent launchIntent = new Intent(context,
				PnoteAndroid.PROJECT_MAIN_ACTIVITY);

		// A push without these keys leaves the previously cached value in place rather than
		// clearing it.
		if (launchOption != null) {
			PnoteAndroid.cachePnoteLaunchOption(launchOption);
		}
		if (MID != null) {
			PnoteAndroid.cachePnoteMID(MID);
		}

		// If the activity is already at the top of its task, SINGLE_TOP reuses it instead of
		// starting a new instance.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse and update the same
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setTicker(message);
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.app_icon));
		mBuilder.setSmallIcon(R.drawable.notification_icon);
		mBuilder.setColor(0xFF15459E); //  RGB (21, 69, 158)
		mBuilder.setContentTitle(PnoteAndroid.NOTIFICATION_TITLE);
		mBuilder.setContentText(message);
		mBuilder.setWhen(System.currentTimeMillis());
		if (badge > 0) {
			mBuilder.setNumber(badge);
		}
		mBuilder.setAutoCancel(true);

		final NotificationManagerCompat mCompat = NotificationManagerCompat
				.from(context);
		final Notification notification = mBuilder.build();
		// With the fixed id 0, each new push replaces the previous notification instead of
		// stacking.
		mCompat.notify(0, notification);
	}
}
