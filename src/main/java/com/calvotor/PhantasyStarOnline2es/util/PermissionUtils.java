/*
 * Checks each entry of REQUIRED_PERMISSIONS against the current Unity activity and asks for all
 * missing ones in a single request. A false result means a request is pending; its outcome arrives
 * in the activity's permission-result callback under REQUEST_CODE, not from this method.
 */
package com.calvotor.PhantasyStarOnline2es.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

// Android 端的工具類別, 需要使用到 Android Activity
public class PermissionUtils {
  public static final int REQUEST_CODE = 1;
  public static final String[] REQUIRED_PERMISSIONS = new String[] {
      Manifest.permission.GET_ACCOUNTS,
      Manifest.permission.READ_PHONE_STATE,
      Manifest.permission.POST_NOTIFICATIONS,
  };

  public static boolean checkAndRequestRequiredPermissions() {
    List<String> permissionsToRequest = new ArrayList<>();
    // POST_NOTIFICATIONS is skipped below API 33 (TIRAMISU), so on older devices only the other
    // two permissions are checked.
    for (String permission : REQUIRED_PERMISSIONS) {
      // 只在版本 >= 13 時才要求此權限, 因為是 android 13 runtime permission 新增項目
      if (permission == Manifest.permission.POST_NOTIFICATIONS && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        continue;

      if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permission)
          != PackageManager.PERMISSION_GRANTED) {
        permissionsToRequest.add(permission);
      }
    }

    // True means every applicable permission is already granted and no request is shown.
    if (permissionsToRequest.isEmpty()) {
      return true;
    } else {
      ActivityCompat.requestPermissions(
          UnityPlayer.currentActivity,
          permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
          REQUEST_CODE);
      // 可以單次要求多項權限; 回傳 false 表示已送出要求, 權限尚未全部取得
      return false;
    }
  }
}
