package com.calvotor.PhantasyStarOnline2es.fcm;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class PnoteUtil {
    /**
     * Hands the device token to the Unity GameObject named "Pnote".
     */
    public static void registDevice(Context context, String token) {
        UnityPlayer.UnitySendMessage(PnoteAndroid.TAG, "UpdateDeviceTokenCallback", token);
    }
}
