// Stand-in for the GCM client library's GCMRegistrar (Google's servers are not available here).
// Registering makes a registration id, keeps it, and broadcasts it to this package as the GCM
// service would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String REGISTRATION_ID = "registration_id";

	/** Every device this stand-in runs on can register. */
	public static void checkDevice(Context context) {
	}

	/** The manifest must declare the package's C2D_MESSAGE permission. */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(REGISTRATION_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String registrationId = UUID.nameUUIDFromBytes(
				(UUID.randomUUID() + ":" + String.join(",", senderIds)).getBytes()).toString();
		preferences(context).edit().putString(REGISTRATION_ID, registrationId).apply();
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setPackage(context.getPackageName());
		intent.putExtra(REGISTRATION_ID, registrationId);
		context.sendOrderedBroadcast(intent, null);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
