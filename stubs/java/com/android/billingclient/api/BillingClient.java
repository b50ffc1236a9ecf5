// Stand-in for the Google Play Billing client (the Play Store billing service is not available
// here): only the members that BillingManager uses.
//
// The store answers unpaid: setup finishes OK, product details come back for the ids asked for,
// and a billing flow is cancelled by the user. Only a test's own call to setPaidPurchaseState
// makes the store pay; a paid flow then reports a purchase in that state, which the store holds
// until it is consumed. Answers arrive on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {
	private static final List<Purchase> heldPurchases = new ArrayList<>();
	private static int paidPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;

	private final PurchasesUpdatedListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/** For tests only: the state of the purchase that a billing flow makes; UNSPECIFIED_STATE is unpaid. */
	public static void setPaidPurchaseState(int purchaseState) {
		paidPurchaseState = purchaseState;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(BillingClientStateListener stateListener) {
		mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		List<SkuDetails> details = new ArrayList<>();
		for (String sku : params.skus) {
			details.add(new SkuDetails(sku));
		}
		mainHandler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		mainHandler.post(() -> {
			if (paidPurchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
				listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
				return;
			}
			try {
				String json = new JSONObject()
						.put("orderId", "GPA." + UUID.randomUUID())
						.put("productId", params.skuDetails.getSku())
						.put("purchaseToken", UUID.randomUUID().toString())
						.put("purchaseState", paidPurchaseState).toString();
				String signature = Base64.encodeToString(
						MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")), Base64.NO_WRAP);
				Purchase purchase = new Purchase(json, signature);
				heldPurchases.add(purchase);
				List<Purchase> purchases = new ArrayList<>();
				purchases.add(purchase);
				listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
			} catch (Exception e) {
				listener.onPurchasesUpdated(result(BillingResponseCode.ERROR, e.toString()), null);
			}
		});
		return result(BillingResponseCode.OK, "");
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		List<Purchase> purchases = new ArrayList<>(heldPurchases);
		mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
		boolean held = heldPurchases.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
		BillingResult result = held ? result(BillingResponseCode.OK, "")
				: result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
		mainHandler.post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
	}

	private static BillingResult result(int responseCode, String debugMessage) {
		return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public static final class BillingResponseCode {
		public static final int SERVICE_TIMEOUT = -3;
		public static final int FEATURE_NOT_SUPPORTED = -2;
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
		public static final int BILLING_UNAVAILABLE = 3;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int DEVELOPER_ERROR = 5;
		public static final int ERROR = 6;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";
	}
}
