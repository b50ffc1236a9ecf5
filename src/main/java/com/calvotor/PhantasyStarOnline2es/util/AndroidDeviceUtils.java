/*
 * Reads device details for the Unity side via UnityPlayer.currentActivity, which must be set
 * before either method is called.
 */
package com.calvotor.PhantasyStarOnline2es.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

// Android 端的工具類別, 需要使用到 Android Activity
public class AndroidDeviceUtils {
  /**
   * Tries the secure ANDROID_ID first, then the telephony device id; if both are null or empty the
   * result is null, so callers never get an empty string.
   */
  public String getAndroidId() {
    Activity activity = UnityPlayer.currentActivity;
    String res = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    if (StringUtils.isNullOrEmpty(res)) {
      TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
      res = telephonyManager.getDeviceId();
    }
    return StringUtils.isNullOrEmpty(res) ? null : res;
  }

  public String getExternalStoragePath() {
    return Environment.getExternalStorageDirectory().getPath();
  }
}
