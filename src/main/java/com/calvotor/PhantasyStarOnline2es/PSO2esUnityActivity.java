/*
 * Forwards lifecycle calls to the billing and GCM singletons, and hands each of them this activity
 * once the Unity base has set up.
 */
package com.calvotor.PhantasyStarOnline2es;

import android.content.Intent;
import android.os.Bundle;

import com.calvotor.PhantasyStarOnline2es.billing.BillingManager;
import com.calvotor.PhantasyStarOnline2es.gcm.GCMManager;
import com.unity3d.player.BTGActivity;

/**
 * The game's main activity: the Unity activity, with the billing and GCM plug-ins set going.
 */
public class PSO2esUnityActivity extends BTGActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BillingManager.getInstance().onCreate(this);
		GCMManager.getInstance().onCreate(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result that BillingManager does not claim (it returns false) reaches the Unity
		// activity's own handling.
		if (!BillingManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Billing is closed while the activity is still alive.
		BillingManager.getInstance().onDestroy();
		super.onDestroy();
	}
}
