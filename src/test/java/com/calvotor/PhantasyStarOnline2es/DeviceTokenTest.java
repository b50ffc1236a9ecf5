/*
 * Checks that each token path ends in a Pnote.UpdateDeviceTokenCallback message to Unity: the GCM
 * registration service, the GCM and FCM token-refresh services, and PnoteAndroid.getDeviceToken.
 * Expected tokens are taken from InstanceID or FirebaseInstanceId for the same sender, so no test
 * depends on a token value.
 */
package com.calvotor.PhantasyStarOnline2es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.calvotor.PhantasyStarOnline2es.gcm.RegistrationIntentService;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceTokenTest {
	private static void register(Intent intent) {
		// Runs the intent service's onHandleIntent synchronously on the test thread.
		Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
	}

	@Test
	public void registrationServiceSendsTokenToUnityAndNothingOnFailure() throws Exception {
		register(new Intent().putExtra("GcmSenderId", "1234"));
		String token = InstanceID.getInstance(Game.context()).getToken("1234", "GCM", null);
		assertEquals(Collections.singletonList("Pnote.UpdateDeviceTokenCallback(" + token + ")"), Game.unityMessages());

		// Without a GcmSenderId extra the service sends nothing, so the message count stays at
		// one.
		register(new Intent());
		assertEquals(1, Game.unityMessages().size());
	}

	@Test
	public void gcmTokenRefreshRestartsRegistrationWithTheGamesSender() throws Exception {
		register(new Intent().putExtra("GcmSenderId", "1234"));
		Robolectric.buildService(com.calvotor.PhantasyStarOnline2es.gcm.MyInstanceIDListenerService.class)
				.create().startCommand(0, 1);

		// The GCM refresh listener is expected to start RegistrationIntentService with the sender
		// first registered, 1234, so running that intent yields the same token a second time.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
		register(started);
		String token = InstanceID.getInstance(Game.context()).getToken("1234", "GCM", null);
		assertEquals(Collections.nCopies(2, "Pnote.UpdateDeviceTokenCallback(" + token + ")"), Game.unityMessages());
	}

	@Test
	public void fcmTokenRefreshSendsTokenToUnity() {
		Robolectric.buildService(com.calvotor.PhantasyStarOnline2es.fcm.MyInstanceIDListenerService.class)
				.create().startCommand(0, 1);

		String token = FirebaseInstanceId.getInstance().getToken();
		assertEquals(Collections.singletonList("Pnote.UpdateDeviceTokenCallback(" + token + ")"), Game.unityMessages());
	}

	@Test
	public void deviceTokenNeedsPlayServicesElseInvalidWithDialog() throws Exception {
		PSO2esUnityActivity activity = Game.start();

		// Until Play Services is installed the token is the literal INVALID and a dialog is shown;
		// once the com.google.android.gms package is installed, the InstanceID token comes back
		// instead.
		assertEquals("INVALID", new PnoteAndroid().getDeviceToken(activity, "1234"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(playServices);
		String token = new PnoteAndroid().getDeviceToken(activity, "1234");
		assertEquals(InstanceID.getInstance(activity).getToken("1234", "GCM", null), token);
	}
}
