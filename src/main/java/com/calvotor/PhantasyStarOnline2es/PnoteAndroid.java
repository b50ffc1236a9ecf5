package com.calvotor.PhantasyStarOnline2es;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers for a push token and holds the launch option and message id from the last push. The
 * cache is static, so it is shared by all instances and lasts as long as the process.
 */
public class PnoteAndroid {
    protected static final String TAG = "Pnote";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private GoogleCloudMessaging m_gcm = null;

    private static String PnoteMID = "";
    private static String PnoteLaunchOption = "";

    //  Get the device token and return it as a string.
    public String getDeviceToken(Activity context, String sender_id) {
        // Returned unchanged when Play Services is unavailable or register throws IOException.
        String tokenID = "INVALID";
        if (_checkPlayServices(context)) {
            try {
                if (m_gcm == null) {
                    // Uses the application context so the instance does not hold the activity. It
                    // is created once and then reused.
                    m_gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
                }
                // register does network I/O and blocks, so it must not run on the main thread.
                tokenID = m_gcm.register(sender_id);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return tokenID;
    }

    //  Notification will call this method to cache the message id
    protected static void cachePnoteMID(String mid) {
        PnoteMID = mid;
    }

    //  Notification will call this method to cache the launch options ("" or not existed as default)
    protected static void cachePnoteLaunchOption(String launchOption) {
        PnoteLaunchOption = launchOption;
    }

    //  API: Call this to get message id after application is launched when the player clicked on the notification directly or manually launched app
    public static String getPnoteMID() {
        return PnoteMID;
    }

    //  API: Call this to get launch options after application is launched when the player clicked on the notification directly or manually launched app
    public static String getPnoteLaunchOption() {
        return PnoteLaunchOption;
    }

    //  API to clear the cached message id and launch option
    public static void clearPnoteParams() {
        // Resets to "" rather than null, so the getters return the same value as in a fresh
        // process.
        PnoteMID = "";
        PnoteLaunchOption = "";
    }

    //  Check if google play service is available
    private boolean _checkPlayServices(Activity activity) {
        Context context = activity.getApplicationContext();
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // Shows a resolution dialog on the given activity. Its result returns to that
                // activity with request code PLAY_SERVICES_RESOLUTION_REQUEST.
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            // Returns false even after showing the dialog, so the caller gets "INVALID" this time.
            return false;
        }
        return true;
    }
}
