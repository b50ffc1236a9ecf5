/*
 * Sends push messages the two ways the game receives them: as an ordered c2dm RECEIVE broadcast
 * and as a direct start of the GCM listener service. It checks the notification shown and the
 * launch and mid values that each PnoteAndroid caches. The two receive paths have separate
 * PnoteAndroid classes, so both caches are cleared before every test.
 */
package com.calvotor.PhantasyStarOnline2es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Before
	public void clearCachedParams() {
		PnoteAndroid.clearPnoteParams();
		com.calvotor.PhantasyStarOnline2es.gcm.PnoteAndroid.clearPnoteParams();
	}

	private static Intent push(String action, String... extras) {
		// Setting the package keeps the broadcast inside the app, so only its own receivers get
		// it.
		Intent intent = new Intent(action).setPackage(Game.context().getPackageName());
		// Extras are read as key, value pairs, so the arguments must come in an even count.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	private static void broadcast(String... extras) {
		// An ordered broadcast with no receiver permission; idle then runs the receivers on the
		// main looper.
		Game.context().sendOrderedBroadcast(push("com.google.android.c2dm.intent.RECEIVE", extras), null);
		Game.idle();
	}

	private static void deliverToListener(String... extras) {
		Intent intent = push("com.google.android.c2dm.intent.RECEIVE", extras)
				.setClass(Game.context(), com.calvotor.PhantasyStarOnline2es.gcm.MyGcmListenerService.class);
		Robolectric.buildService(com.calvotor.PhantasyStarOnline2es.gcm.MyGcmListenerService.class, intent)
				.create().startCommand(0, 1);
	}

	/**
	 * Every push is expected to show as notification 0 titled PSO2es, with the badge as the
	 * notification number, or 0 when no badge is sent.
	 */
	private static void assertShown(String text, int number) {
		Notification notification = Game.notifications().getNotification(0);
		assertEquals("PSO2es", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(text, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(number, notification.number);
	}

	@Test
	public void gcmBroadcastShowsPushStartsServiceUnderWakeLockAndCachesParams() {
		broadcast("alert", "Emergency quest", "badge", "3", "launch", "quest", "mid", "m1");

		assertShown("Emergency quest", 3);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The receiver holds a wake lock while the service is pending, and handling the intent
		// must release it.
		assertTrue(wakeLock.isHeld());
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
		assertFalse(wakeLock.isHeld());
		assertEquals("quest", PnoteAndroid.getPnoteLaunchOption());
		assertEquals("m1", PnoteAndroid.getPnoteMID());
	}

	@Test
	public void gcmBroadcastFallsBackToMessageAndKeepsCachedParams() {
		broadcast("alert", "first", "launch", "shop", "mid", "m2");
		// An empty alert falls back to the message text, and a push without launch or mid leaves
		// the earlier cached values in place.
		broadcast("alert", "", "message", "second");

		assertShown("second", 0);
		assertEquals("shop", PnoteAndroid.getPnoteLaunchOption());
		assertEquals("m2", PnoteAndroid.getPnoteMID());
	}

	@Test
	public void gcmListenerServiceShowsPushAndCachesParams() {
		deliverToListener("from", "1234", "alert", "Login bonus", "badge", "2", "launch", "bonus", "mid", "m3");

		assertShown("Login bonus", 2);
		assertEquals("bonus", com.calvotor.PhantasyStarOnline2es.gcm.PnoteAndroid.getPnoteLaunchOption());
		assertEquals("m3", com.calvotor.PhantasyStarOnline2es.gcm.PnoteAndroid.getPnoteMID());
	}

	@Test
	public void gcmListenerServiceFallsBackToMessageAndKeepsCachedParams() {
		deliverToListener("alert", "first", "launch", "shop", "mid", "m4");
		deliverToListener("message", "second");

		assertShown("second", 0);
		assertEquals("shop", com.calvotor.PhantasyStarOnline2es.gcm.PnoteAndroid.getPnoteLaunchOption());
		assertEquals("m4", com.calvotor.PhantasyStarOnline2es.gcm.PnoteAndroid.getPnoteMID());
	}
}
