package com.calvotor.PhantasyStarOnline2es;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

/** Starts the game as Android does, and reads back what it handed to Unity and to Android. */
public final class Game {
	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static PSO2esUnityActivity start() {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		PSO2esUnityActivity activity = Robolectric.buildActivity(PSO2esUnityActivity.class, launch).setup().get();
		idle();
		return activity;
	}

	/** Runs what is posted to the main thread, as Android's main loop would. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages the game's scripts received, as "GameObject.Method(message)". */
	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (!item.msg.startsWith("player started")) {
				messages.add(item.msg);
			}
		}
		return messages;
	}

	public static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
