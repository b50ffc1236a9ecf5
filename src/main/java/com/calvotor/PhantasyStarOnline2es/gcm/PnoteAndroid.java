/*
 * Holds shared constants for the push code and a process-wide static cache of the last push's MID
 * and launch option. MyGcmListenerService writes the cache, the getters read it, and
 * clearPnoteParams resets it.
 */
package com.calvotor.PhantasyStarOnline2es.gcm;

import com.calvotor.PhantasyStarOnline2es.PSO2esUnityActivity;

public class PnoteAndroid {
	public static final String TAG = "Pnote";
	public static final String NOTIFICATION_TITLE = "PSO2es";
	public static final String SENDER_ID_EXTRA_NAME = "GcmSenderId";
	public static final Class<PSO2esUnityActivity> PROJECT_MAIN_ACTIVITY = PSO2esUnityActivity.class;

	/**
	 * An empty string, not null, means no value: it is both the initial state and the cleared
	 * state.
	 */
	private static String PnoteMID = "";
	private static String PnoteLaunchOption = "";

	public static void cachePnoteMID(String mid) {
		PnoteMID = mid;
	}

	public static String getPnoteMID() {
		return PnoteMID;
	}

	public static void cachePnoteLaunchOption(String launchOption) {
		PnoteLaunchOption = launchOption;
	}

	public static String getPnoteLaunchOption() {
		return PnoteLaunchOption;
	}

	public static void clearPnoteParams() {
		PnoteMID = "";
		PnoteLaunchOption = "";
	}
}
