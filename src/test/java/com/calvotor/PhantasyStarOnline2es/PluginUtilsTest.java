/*
 * Exercises the small utility plug-ins against a launched activity: clipboard, device id, runtime
 * permissions, cracking checks and the DebugLog switch. The utilities are built without arguments
 * and the tests rely on the activity that startGame launches. Results come back either as return
 * values or as World2D messages to Unity.
 */
package com.calvotor.PhantasyStarOnline2es;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calvotor.PhantasyStarOnline2es.detectcracking.DetectCracking;
import com.calvotor.PhantasyStarOnline2es.util.AndroidDeviceUtils;
import com.calvotor.PhantasyStarOnline2es.util.ClipboardUtils;
import com.calvotor.PhantasyStarOnline2es.util.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginUtilsTest {
	private PSO2esUnityActivity activity;

	@Before
	public void startGame() {
		activity = Game.start();
	}

	@Test
	public void clipboardCopiesTextAndSendsItOrEmptyToUnity() {
		ClipboardUtils clipboard = new ClipboardUtils();
		// Reading an empty clipboard sends World2D.GetClipboard with no text.
		clipboard.getClipboard();
		clipboard.copyClipboard("friend-code 1234");
		// Lets any work posted to the main thread finish before the system clipboard is read.
		Game.idle();
		ClipboardManager system = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("friend-code 1234", system.getPrimaryClip().getItemAt(0).getText().toString());
		clipboard.getClipboard();
		// A URI clip carries no text, so the third read is expected to send the empty form again.
		system.setPrimaryClip(ClipData.newRawUri("picture", Uri.parse("content://pictures/1")));
		clipboard.getClipboard();
		Game.idle();

		assertEquals(Arrays.asList("World2D.GetClipboard()", "World2D.GetClipboard(friend-code 1234)",
				"World2D.GetClipboard()"), Game.unityMessages());
	}

	@Test
	public void androidIdFallsBackToDeviceIdThenNull() {
		AndroidDeviceUtils device = new AndroidDeviceUtils();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", device.getAndroidId());

		// An empty ANDROID_ID makes getAndroidId fall back to the telephony device id, which needs
		// READ_PHONE_STATE; when that id is empty too, the result is null.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("355000000000001");
		assertEquals("355000000000001", device.getAndroidId());

		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("");
		assertNull(device.getAndroidId());
		assertEquals(Environment.getExternalStorageDirectory().getPath(), device.getExternalStoragePath());
	}

	@Test
	public void permissionsRequestOnlyTheMissingOnes() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		// With only GET_ACCOUNTS granted, the call returns false and requests just
		// READ_PHONE_STATE and POST_NOTIFICATIONS, in that order, under
		// PermissionUtils.REQUEST_CODE.
		assertFalse(PermissionUtils.checkAndRequestRequiredPermissions());
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(PermissionUtils.REQUEST_CODE, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS},
				request.requestedPermissions);

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		int sdk = Build.VERSION.SDK_INT;
		// At SDK 32 POST_NOTIFICATIONS is not yet a runtime permission, so READ_PHONE_STATE alone
		// is enough. The real level is restored in finally so that later checks don't see 32.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
		try {
			assertTrue(PermissionUtils.checkAndRequestRequiredPermissions());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		// Back at the real SDK level, the call succeeds only after POST_NOTIFICATIONS is granted
		// as well.
		assertTrue(PermissionUtils.checkAndRequestRequiredPermissions());
	}

	@Test
	public void crackingChecksFindListedAppRootUidAndForeignSignature() {
		DetectCracking detect = new DetectCracking();
		assertFalse(detect.hasCrackingApplications());
		assertFalse(detect.isRootProcess());
		PackageInfo own = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		// With no signatures the binary is not reported changed; with one unfamiliar signature it
		// is.
		own.signatures = new Signature[0];
		assertFalse(detect.isChangedApplicationBinary());

		PackageInfo freedom = new PackageInfo();
		// Installing a package under this name is enough for hasCrackingApplications to report
		// true.
		freedom.packageName = "cc.madkite.freedom";
		shadowOf(activity.getPackageManager()).installPackage(freedom);
		assertTrue(detect.hasCrackingApplications());
		// Uid 0 is root, which isRootProcess then reports.
		ShadowProcess.setUid(0);
		assertTrue(detect.isRootProcess());
		own.signatures = new Signature[] {new Signature("0123456789abcdef")};
		assertTrue(detect.isChangedApplicationBinary());
	}

	@Test
	public void debugLogWritesOnlyWhileSwitchedOn() {
		DebugLog.log = false;
		DebugLog.d("PSO2esTest", "hidden");
		// Both overloads, with and without a Throwable, must stay silent while the flag is off.
		DebugLog.d("PSO2esTest", "hidden", new Exception());
		DebugLog.log = true;
		DebugLog.d("PSO2esTest", "shown");
		DebugLog.d("PSO2esTest", "shown too", new Exception());

		// Two entries, one for each call made while the flag was on.
		assertEquals(2, ShadowLog.getLogsForTag("PSO2esTest").size());
		assertEquals("shown", ShadowLog.getLogsForTag("PSO2esTest").get(0).msg);
	}
}
