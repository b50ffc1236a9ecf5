/*
 * Launches the game and checks that startup sets Unity's current activity, makes billing ready and
 * registers with GCM. The GCMRegistrar id is followed through the service that
 * GcmBroadcastReceiver starts, until GCMManager holds the same id.
 */
package com.calvotor.PhantasyStarOnline2es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvotor.PhantasyStarOnline2es.billing.BillingManager;
import com.calvotor.PhantasyStarOnline2es.gcm.GCMManager;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PSO2esUnityActivityTest {
	@Test
	public void launchStartsUnityBillingAndGcmRegistration() {
		DebugLog.log = true;
		PSO2esUnityActivity activity = Game.start();

		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(BillingManager.getInstance().CanMakePayments());
		String registrationId = GCMRegistrar.getRegistrationId(activity);
		assertTrue(registrationId.length() > 0);
		// GcmBroadcastReceiver started GCMIntentService; run it as Android would
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the intent is handled here to
		// deliver the registration id.
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
		assertEquals(registrationId, GCMManager.getInstance().getGcmRegistrationId());
	}
}
