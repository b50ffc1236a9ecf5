// Stand-in for the Google Play Billing client (the Play Store billing service is not available
// here): only the members that BillingManager uses. See BillingClient for how the store answers.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult result);

	void onBillingServiceDisconnected();
}
