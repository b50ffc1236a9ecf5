// Stand-in for Firebase's FirebaseInstanceIdService (its servers are not available here): each
// start of the service means the token was refreshed, as for Play services' instance ids.
package com.google.firebase.iid;

import com.google.android.gms.iid.InstanceIDListenerService;

public class FirebaseInstanceIdService extends InstanceIDListenerService {
}
