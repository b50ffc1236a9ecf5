// Stand-in for the Google Play Billing client (the Play Store billing service is not available
// here): only the members that BillingManager uses. See BillingClient for how the store answers.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from its JSON (orderId, productId, purchaseToken, purchaseState), with the
 * store's signature of that JSON.
 */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		this.json = new JSONObject(originalJson);
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	public int getPurchaseState() {
		return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}
}
