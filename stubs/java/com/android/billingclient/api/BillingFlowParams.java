// Stand-in for the Google Play Billing client (the Play Store billing service is not available
// here): only the members that BillingManager uses. See BillingClient for how the store answers.
package com.android.billingclient.api;

public class BillingFlowParams {
	SkuDetails skuDetails;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final BillingFlowParams params = new BillingFlowParams();

		public Builder setSkuDetails(SkuDetails skuDetails) {
			params.skuDetails = skuDetails;
			return this;
		}

		public BillingFlowParams build() {
			return params;
		}
	}
}
