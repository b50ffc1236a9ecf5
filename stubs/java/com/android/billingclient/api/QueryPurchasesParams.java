// Stand-in for the Google Play Billing client (the Play Store billing service is not available
// here): only the members that BillingManager uses. See BillingClient for how the store answers.
package com.android.billingclient.api;

public class QueryPurchasesParams {
	String productType;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final QueryPurchasesParams params = new QueryPurchasesParams();

		public Builder setProductType(String productType) {
			params.productType = productType;
			return this;
		}

		public QueryPurchasesParams build() {
			return params;
		}
	}
}
