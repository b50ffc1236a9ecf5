/*
 * Connects Google Play Billing to a Unity scene: the Java side talks to BillingClient and reports
 * each outcome to the "World2D" object through UnityPlayer.UnitySendMessage. onCreate has to run
 * first; it builds the client and connects, and on a successful connection it loads product
 * details into skuDetailsMap, which StartPurchase reads to launch the purchase flow. Play then
 * calls onPurchasesUpdated, which forwards success, pending, cancel or failure to Unity.
 * QueryInventory asks for owned in-app purchases and answers through onQueryPurchasesResponse, and
 * FinishTransaction consumes a purchase by its token. The public instance methods forward to one
 * static instance, so every caller shares one client and one details map.
 */
package com.calvotor.PhantasyStarOnline2es.billing;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.calvotor.PhantasyStarOnline2es.DebugLog;
import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener, PurchasesResponseListener {
    private static final String TAG = "PSO2esBillingManager";
    /**
     * Product ids sent in the details query. Only ids listed here can end up in skuDetailsMap, so
     * StartPurchase with any other id takes the not-a-product branch and Unity gets
     * OnPurchaseFinishedCancel.
     */
    private static final List<String> LIST_OF_SKUS = Collections.unmodifiableList(new ArrayList<String>() {{
        add("pso2es100ac_googleplay_jp");
        add("pso2es500ac_googleplay_jp");
        add("pso2es500ac_googleplay_jp_2");
        add("pso2es1000ac_googleplay_jp");
        add("pso2es3000ac_googleplay_jp");
        add("pso2es5150ac_googleplay_jp");
        add("pso2es10300ac_googleplay_jp");
    }});

    /**
     * True once connection setup has returned OK. onCreate resets it to false, and only the setup
     * callback sets it to true. QueryInventory and CanMakePayments read it.
     */
    private boolean isBillingAvailable;

    private BillingClient billingClient;

    /**
     * The Activity that onCreate received; launchBillingFlow needs it to show the purchase screen.
     */
    private Activity parent;

    /**
     * Created when the class loads. The public wrappers and getInstance all go through this
     * instance, so the private methods see the fields that onCreate set on it.
     */
    private static BillingManager me = new BillingManager();

    public void StartPurchase(String productId) {
        me._StartPurchase(productId);
    }

    public void QueryInventory() {
        me._QueryInventory();
    }

    public void FinishTransaction(String purchaseToken) {
        me._FinishTransaction(purchaseToken);
    }

    public boolean CanMakePayments() {
        return me.isBillingAvailable;
    }

    public static BillingManager getInstance() {
        return me;
    }

    /**
     * Must run before the other calls, because billingClient and parent stay null until it does.
     * startConnection returns at once, and the result arrives later in onBillingSetupFinished. If
     * building or connecting throws, the exception is only logged and isBillingAvailable stays
     * false.
     */
    public void onCreate(Activity parent) {

        DebugLog.d(TAG, "BillingManager onCreate start");

        this.parent = parent;
        this.isBillingAvailable = false;

        try {
            billingClient = BillingClient.newBuilder(parent).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    int responseCode = result.getResponseCode();
                    DebugLog.d(TAG, "onBillingSetupFinished: " + responseCode + " " + result.getDebugMessage());

                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // StartPurchase never checks isBillingAvailable, so it depends only on
                        // this query having filled skuDetailsMap.
                        querySkuDetails();
                        // Set as soon as the details query has started, not when it answers, so it
                        // shows only that setup succeeded. A non-OK setup code skips this block
                        // and leaves the flag false.
                        isBillingAvailable = true;
                        return;
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    DebugLog.d(TAG, "onBillingServiceDisconnected");
                }
            });
        } catch (Exception e) {
            DebugLog.d(TAG, "BillingManager onCreate exception : ", e);
        }
    }

    public void querySkuDetails() {
        // Asks only for one-time (INAPP) products; the reply arrives later on the listener below.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(LIST_OF_SKUS).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                DebugLog.d(TAG, "onSkuDetailsResponse. list.Count = " + (list == null ? 0 : list.size()));

                int responseCode = result.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // A fresh map is filled and then assigned in one step, so a repeated sku keeps
                    // its last entry. For example, if the reply holds only the 100ac and 500ac
                    // ids, the map has two entries and StartPurchase("pso2es1000ac_googleplay_jp")
                    // finds null.
                    Map<String, SkuDetails> map = new HashMap<>();

                    for (SkuDetails details : list) {
                        map.put(details.getSku(), details);
                    }

                    skuDetailsMap = map;
                    return;
                }

                DebugLog.d(TAG, "querySkuDetailsAsync Failed: SkuDetailList is null.");
                // After any non-OK reply the map is cleared, so later StartPurchase calls end in
                // OnPurchaseFinishedCancel through its catch instead of using details from an
                // earlier query.
                skuDetailsMap = null;
            }
        });
    }

    /**
     * Called by the client when a flow launched by StartPurchase ends. Each response code maps to
     * one Unity method, with the debug message as payload. USER_CANCELED and the service and item
     * errors go to OnPurchaseFinishedCancel. ITEM_ALREADY_OWNED, DEVELOPER_ERROR, a null result
     * and an empty OK list go to OnPurchaseFinishedFailed.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult == null) {
            DebugLog.d(TAG, "onPurchasesUpdated: null BillingResult");
            UnityPlayer.UnitySendMessage("World2D", "OnPurchaseFinishedFailed", "billingResult is null");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        DebugLog.d(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));

        switch (responseCode) {
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
                // The "" + concatenation turns a null debug message into the text "null", so Unity
                // never gets a null string.
                UnityPlayer.UnitySendMessage("World2D", "OnPurchaseFinishedFailed", "" + billingResult.getDebugMessage());
                DebugLog.d(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            }
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR: {
                UnityPlayer.UnitySendMessage("World2D", "OnPurchaseFinishedFailed", "" + billingResult.getDebugMessage());
                DebugLog.d(TAG, "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                break;
            }
            case BillingClient.BillingResponseCode.USER_CANCELED: {
                UnityPlayer.UnitySendMessage("World2D", "OnPurchaseFinishedCancel", "" + billingResult.getDebugMessage());
                DebugLog.d(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            }
            case BillingClient.BillingResponseCode.OK: {
                if (list == null) {
                    DebugLog.d(TAG, "onPurchasesUpdated: null purchase list");
                    break;
                }

                if (list.size() == 0) {
                    UnityPlayer.UnitySendMessage("World2D", "OnPurchaseFinishedFailed", "" + billingResult.getDebugMessage());
                    DebugLog.d(TAG, "onPurchasesUpdated: purchase list size is 0");
                    break;
                }

                // only the first purchase is handled
                for (Purchase purchase: list) {
                    // Any state other than PURCHASED, an unspecified state included, reaches Unity
                    // as OnPurchaseFinishedPending.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        DebugLog.d(TAG, "onPurchasesUpdated: Purchase JSON -> " + purchase.getOriginalJson());
                        // Unity gets OnPurchaseFinishedSuccessBefore and then
                        // OnPurchaseFinishedSuccess with the same four-field payload. The purchase
                        // is not consumed here; that happens only when FinishTransaction is called
                        // with its token.
                        sendBeforeSuccess(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getPurchaseToken());
                        sendSuccess(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getPurchaseToken());
                    } else {
                        UnityPlayer.UnitySendMessage("World2D", "OnPurchaseFinishedPending", "" + billingResult.getDebugMessage());
                        DebugLog.d(TAG, "onPurchasesUpdated: User Pending the purchase");
                    }
                    break;
                }

                break;
            }
            // These named codes and any unlisted code share the default branch and reach Unity as
            // OnPurchaseFinishedCancel, unlike the Failed codes above.
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            default: {
                UnityPlayer.UnitySendMessage("World2D", "OnPurchaseFinishedCancel", "" + billingResult.getDebugMessage());
                DebugLog.d(TAG, "onPurchasesUpdated: The other Error");
                break;
            }
        }
    }

    /**
     * Receives the reply to the query started in _QueryInventory, and every path sends
     * QueryInventoryCallback. An empty payload means nothing usable was found. A non-empty payload
     * holds orderId,json,signature,token, URL-encoded, in the same layout as the success messages.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        if (purchases == null) {
            DebugLog.d(TAG, "onQueryPurchasesResponse: purchases is null.");
            UnityPlayer.UnitySendMessage("World2D", "QueryInventoryCallback", "");
            return;
        }

        if (purchases.size() == 0) {
            DebugLog.d(TAG, "onQueryPurchasesResponse: purchases size is 0.");
            UnityPlayer.UnitySendMessage("World2D", "QueryInventoryCallback", "");
            return;
        }

        // only the first purchase is handled
        for (Purchase p : purchases) {
            // The response code is checked here rather than before the loop, so a non-OK reply
            // that still carries purchases is logged as pending and sent with an empty payload.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                try {
                    DebugLog.d(TAG, "onQueryPurchasesResponse: Purchase JSON -> " + p.getOriginalJson());
                    // Each field is URL-encoded so commas inside the JSON cannot be taken for the
                    // separators; for example {"a":1,"b":2} becomes
                    // %7B%22a%22%3A1%2C%22b%22%3A2%7D. If encoding throws, only the log records
                    // it.
                    UnityPlayer.UnitySendMessage("World2D", "QueryInventoryCallback", URLEncoder.encode(p.getOrderId(), "UTF-8") + "," + URLEncoder.encode(p.getOriginalJson(), "UTF-8") + "," + URLEncoder.encode(p.getSignature(), "UTF-8") + "," + URLEncoder.encode(p.getPurchaseToken(), "UTF-8"));
                } catch (Exception ex) {
                    DebugLog.d(TAG, "onQueryPurchasesResponse exception : ", ex);
                }

                break;
            } else {
                DebugLog.d(TAG, "onQueryPurchasesResponse: purchases is pending.");
                UnityPlayer.UnitySendMessage("World2D", "QueryInventoryCallback", "");
                break;
            }
        }

        UnityPlayer.UnitySendMessage("World2D", "QueryInventoryCallback", "" );
    }

    /**
     * Logs the call and returns false for every request.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        return false;
    }

    public void onDestroy() {
        DebugLog.d(TAG, "Destroying helper.");
    }

    /**
     * Maps product id to details and is filled by querySkuDetails. It is null before the first
     * successful query and after a failed one.
     */
    private Map<String, SkuDetails> skuDetailsMap = null;

    /**
     * Sends OnPurchaseFinishedSuccess with the four fields URL-encoded and joined by commas. If
     * any encode call throws, for example on a null field, the message is not sent and only the
     * log shows it.
     */
    private void sendSuccess(String orderId, String json, String sign, String token) {
        try {
            UnityPlayer.UnitySendMessage("World2D", "OnPurchaseFinishedSuccess", URLEncoder.encode(orderId, "UTF-8") + "," + URLEncoder.encode(json, "UTF-8") + "," + URLEncoder.encode(sign, "UTF-8") + "," + URLEncoder.encode(token, "UTF-8"));
        }
        catch(Exception ex) {
            DebugLog.d(TAG, "sendSuccess exception : ", ex);
        }
    }

    /**
     * Logs each field, then sends OnPurchaseFinishedSuccessBefore with the same payload layout as
     * sendSuccess. onPurchasesUpdated calls it first, so Unity sees this message before the
     * success one.
     */
    private void sendBeforeSuccess(String orderId, String json, String sign, String token) {
        try {
            DebugLog.d(TAG, "orderId : " + orderId);
            DebugLog.d(TAG, "json : " + json);
            DebugLog.d(TAG, "sign : " + sign);
            DebugLog.d(TAG, "token : " + token);

            UnityPlayer.UnitySendMessage("World2D", "OnPurchaseFinishedSuccessBefore", URLEncoder.encode(orderId, "UTF-8") + "," + URLEncoder.encode(json, "UTF-8") + "," + URLEncoder.encode(sign, "UTF-8") + "," + URLEncoder.encode(token, "UTF-8"));
        }
        catch(Exception ex) {
            DebugLog.d(TAG, "sendBeforeSuccess exception : ", ex);
        }
    }

    // region private method of singleton

    private void _StartPurchase(String productId) {
        try {
            DebugLog.d(TAG, "_StartPurchase:" + productId);

            // The map is null until the product query succeeds and again after a failed query;
            // the lookup then throws, and the catch below turns that into OnPurchaseFinishedCancel.
            SkuDetails skuDetails = skuDetailsMap.get(productId);
            // Null means the id was not among the returned details: either it is missing from
            // LIST_OF_SKUS or Play did not return it.
            if (skuDetails != null) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                // The outcome arrives later in onPurchasesUpdated, because this object is the
                // client's listener; the BillingResult returned here is not checked.
                billingClient.launchBillingFlow(this.parent, flowParams);
            } else {
                DebugLog.d(TAG, "sku " + productId + " is not PSO2es Product.");
                UnityPlayer.UnitySendMessage("World2D", "OnPurchaseFinishedCancel", "");
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "_StartPurchase : exception. ", e);
            UnityPlayer.UnitySendMessage("World2D", "OnPurchaseFinishedCancel", "");
        }
    }

    private void _QueryInventory() {
        // Every early exit still answers with an empty QueryInventoryCallback, so Unity gets a
        // reply whether or not the query runs.
        if (!isBillingAvailable) {
            DebugLog.d(TAG, "_QueryInventory : isBillingAvailable -> false");
            UnityPlayer.UnitySendMessage("World2D", "QueryInventoryCallback", "");
            return;
        }

        try {
            if (billingClient != null) {
                QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP);
                QueryPurchasesParams queryPurchasesParams = builder.build();
                // Passing this routes the result to onQueryPurchasesResponse.
                billingClient.queryPurchasesAsync(queryPurchasesParams, this);
            } else {
                DebugLog.d(TAG, "billingClient is null");
                UnityPlayer.UnitySendMessage("World2D", "QueryInventoryCallback", "");
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "BillingManager queryInventoryAsync exception : ", e);
            UnityPlayer.UnitySendMessage("World2D", "QueryInventoryCallback", "");
        }
    }

    /**
     * Consumes the purchase named by the token, so the same one-time product can be bought again.
     * The result is logged only on OK, and no message goes to Unity either way.
     */
    void _FinishTransaction(String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    DebugLog.d(TAG, "Finish Transaction. token = " + purchaseToken);
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }
    // endregion
}
