/*
 * Drives BillingManager through the BillingClient in this build and checks the World2D messages it
 * sends to Unity, read from the Unity log that Game collects. That client cancels every purchase
 * as user-cancelled until a test sets a paid purchase state. The state is static, so storeUnpaid
 * puts it back after each test; otherwise it would carry into later tests.
 */
package com.calvotor.PhantasyStarOnline2es;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.calvotor.PhantasyStarOnline2es.billing.BillingManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private static final String PRODUCT = "pso2es500ac_googleplay_jp";
	private final BillingManager billing = BillingManager.getInstance();

	@Before
	public void startGame() {
		Game.start();
	}

	@After
	public void storeUnpaid() {
		BillingClient.setPaidPurchaseState(Purchase.PurchaseState.UNSPECIFIED_STATE);
	}

	/** The messages since the last call, and forgets them. */
	private List<String> answers() {
		// Store answers are posted to the main looper, so they are run before the log is read.
		Game.idle();
		List<String> all = Game.unityMessages();
		// Example: with three logged messages and seen at 1, this returns the last two and moves
		// seen to 3.
		List<String> answers = new ArrayList<>(all.subList(seen, all.size()));
		seen = all.size();
		return answers;
	}

	private int seen;

	private static String[] fields(String message, String method) {
		String prefix = "World2D." + method + "(";
		assertEquals(prefix, message.substring(0, prefix.length()));
		// Strips the prefix and the closing parenthesis, then splits with limit -1 so that empty
		// trailing fields survive: a body of "a,," gives a, empty and empty.
		return message.substring(prefix.length(), message.length() - 1).split(",", -1);
	}

	private static BillingResult result(int responseCode) {
		return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage("why").build();
	}

	@Test
	public void purchaseIsCancelledByUnpaidStoreAndPaidOneIsReportedHeldAndConsumed() throws Exception {
		billing.StartPurchase(PRODUCT);
		assertEquals(Collections.singletonList("World2D.OnPurchaseFinishedCancel(User canceled)"), answers());

		BillingClient.setPaidPurchaseState(Purchase.PurchaseState.PURCHASED);
		billing.StartPurchase(PRODUCT);
		List<String> answers = answers();
		assertEquals(2, answers.size());
		// Both messages carry the same four URL-encoded fields: order id, purchase JSON, signature
		// and purchase token.
		String[] before = fields(answers.get(0), "OnPurchaseFinishedSuccessBefore");
		assertEquals(Arrays.asList(before), Arrays.asList(fields(answers.get(1), "OnPurchaseFinishedSuccess")));
		Purchase purchase = new Purchase(URLDecoder.decode(before[1], "UTF-8"), URLDecoder.decode(before[2], "UTF-8"));
		assertEquals(PRODUCT, new org.json.JSONObject(purchase.getOriginalJson()).getString("productId"));
		assertEquals(purchase.getOrderId(), URLDecoder.decode(before[0], "UTF-8"));
		assertEquals(purchase.getPurchaseToken(), URLDecoder.decode(before[3], "UTF-8"));

		billing.QueryInventory();
		assertEquals(Arrays.asList(before), Arrays.asList(fields(answers().get(0), "QueryInventoryCallback")));

		billing.FinishTransaction(purchase.getPurchaseToken());
		billing.QueryInventory();
		assertEquals(Collections.singletonList("World2D.QueryInventoryCallback()"), answers());
	}

	@Test
	public void storeResultsReachUnityByResponseCode() throws Exception {
		Purchase pending = new Purchase("{\"orderId\":\"o\",\"purchaseToken\":\"t\",\"purchaseState\":2}", "s");
		// Expected: a null result fails with its own text, and ITEM_ALREADY_OWNED and
		// DEVELOPER_ERROR fail with the debug message. The two OK calls with no purchases give one
		// failure between them, a purchase in state 2 reports pending, and SERVICE_UNAVAILABLE
		// cancels.
		billing.onPurchasesUpdated(null, null);
		billing.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
		billing.onPurchasesUpdated(result(BillingResponseCode.DEVELOPER_ERROR), null);
		billing.onPurchasesUpdated(result(BillingResponseCode.OK), null);
		billing.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.emptyList());
		billing.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(pending));
		billing.onPurchasesUpdated(result(BillingResponseCode.SERVICE_UNAVAILABLE), null);

		assertEquals(Arrays.asList(
				"World2D.OnPurchaseFinishedFailed(billingResult is null)",
				"World2D.OnPurchaseFinishedFailed(why)",
				"World2D.OnPurchaseFinishedFailed(why)",
				"World2D.OnPurchaseFinishedFailed(why)",
				"World2D.OnPurchaseFinishedPending(why)",
				"World2D.OnPurchaseFinishedCancel(why)"), answers());
	}

	@Test
	public void unlistedProductIsCancelledAndInventoryIsEmptyWithoutBillingOrPurchases() {
		// An unlisted id is cancelled with an empty message, and inventory is empty both before
		// and after billing is set up again.
		billing.StartPurchase("pso2es_unknown");
		assertEquals(Collections.singletonList("World2D.OnPurchaseFinishedCancel()"), answers());

		billing.QueryInventory();
		assertEquals(Collections.singletonList("World2D.QueryInventoryCallback()"), answers());

		billing.onCreate(UnityPlayer.currentActivity);
		billing.QueryInventory();
		assertEquals(Collections.singletonList("World2D.QueryInventoryCallback()"), answers());
	}
}
