/*
 * Handles the Firebase instance-ID token refresh callback by fetching the new token and passing
 * it, with this service as context, to PnoteUtil.registDevice.
 */
package com.calvotor.PhantasyStarOnline2es.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.calvotor.PhantasyStarOnline2es.DebugLog;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "Pnote";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        DebugLog.d(TAG, "Refreshed token: " + refreshedToken);
        PnoteUtil.registDevice(this, refreshedToken);
    }
}
