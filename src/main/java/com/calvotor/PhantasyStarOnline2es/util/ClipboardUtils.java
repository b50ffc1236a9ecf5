/*
 * Writes plain text to and reads it from the system clipboard for Unity, running each operation on
 * the activity's UI thread. getClipboard returns nothing; it later sends the text to World2D's
 * GetClipboard method, so callers must wait for that message.
 */
package com.calvotor.PhantasyStarOnline2es.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

// Android 端的工具類別, 需要使用到 Android Activity
public class ClipboardUtils {
  public void copyClipboard(String copyStr) {
    Activity activity = UnityPlayer.currentActivity;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // 建立 Clipboard 要儲存的資料
        ClipData.Item item = new ClipData.Item(copyStr);

        // 建立 Clipboard 資料with型別
        String[] clipDescription = { ClipDescription.MIMETYPE_TEXT_PLAIN };
        // The clip is labeled text_data, is typed as plain text, and holds copyStr as its single
        // item.
        ClipData clip = new ClipData(new ClipDescription("text_data", clipDescription), item);

        // 取得系統 Clipboard , 把資料放進去
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
      }
    });
  }

  public void getClipboard() {
    Activity activity = UnityPlayer.currentActivity;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // 取得系統 Clipboard , 讀取資料
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();

        // 判斷是否有資料
        String clipboardResult = "";
        if (clip != null) {
          // Only the first item is read, and any further items in a clip are ignored.
          ClipData.Item clipItem = clip.getItemAt(0);
          if (clipItem != null) {
            // 讀取Clipboard 資料 (非文字資料時 getText 為 null)
            CharSequence text = clipItem.getText();
            if (text != null) {
              clipboardResult = text.toString();
            }
          }
        }
        // 把結果傳回給 Unity3D
        UnityPlayer.UnitySendMessage("World2D", "GetClipboard", clipboardResult);
      }
    });
  }
}
