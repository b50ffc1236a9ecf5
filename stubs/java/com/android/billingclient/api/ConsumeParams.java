// Stand-in for the Google Play Billing client (the Play Store billing service is not available
// here): only the members that BillingManager uses. See BillingClient for how the store answers.
package com.android.billingclient.api;

public class ConsumeParams {
	String purchaseToken;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final ConsumeParams params = new ConsumeParams();

		public Builder setPurchaseToken(String purchaseToken) {
			params.purchaseToken = purchaseToken;
			return this;
		}

		public ConsumeParams build() {
			return params;
		}
	}
}
