/*
 * Robolectric tests of IAP, the in-app purchase bridge taken from MainActivity with two products
 * registered. connect() opens the billing connection and keeps idling the main looper until
 * IsConnected turns true, since the store's answer arrives as a posted callback. Tests then feed
 * purchase updates straight into onPurchasesUpdated with Purchase objects built from JSON, and
 * compare the engine calls they cause, in order, through Engine.calls, as well as the debug lines
 * logged under the raz0r tag.
 */
package com.tordeno.dev.raz0r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.tordeno.dev.dozer2.MainActivity;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IapTest
{
	private IAP iap;

	@Before
	public void launch()
	{
		iap = Robolectric.buildActivity(MainActivity.class).setup().get().m_IAP;
		iap.AddProduct("coins100");
		iap.AddProduct("unlock_levels");
	}

	/** Connects as the engine does, waiting for the store's answer. */
	private void connect() throws InterruptedException
	{
		iap.Finalize();
		// Gives the store up to 10 seconds; each pass runs the callbacks queued on the main looper
		// and then sleeps briefly.
		long end = System.currentTimeMillis() + 10000;
		while (!iap.IsConnected() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(iap.IsConnected());
	}

	private static BillingResult result(int code)
	{
		return BillingResult.newBuilder().setResponseCode(code).build();
	}

	private static Purchase purchase(String sku, int state, int quantity) throws JSONException
	{
		// The JSON sets the product id, a token and a signature made from the sku, the purchase
		// state and the quantity, and marks the purchase unacknowledged.
		return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"purchaseState\":" + state
				+ ",\"quantity\":" + quantity + ",\"acknowledged\":false}", "signature-" + sku);
	}

	private static List<String> debugLog()
	{
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("raz0r"))
			lines.add(item.msg);
		return lines;
	}

	@Test
	public void withoutAStoreThereAreNoPricesNoPurchasesAndNoSale() throws Exception
	{
		connect();
		iap.GetPrices();
		// Waiting for the last product's update ensures the whole sequence has arrived before the
		// full list is compared.
		Engine.await("onIAP_UpdateState(unlock_levels, false)");
		assertEquals(Arrays.asList("onIAP_FinishedFetchingPrices()", "onIAP_UpdateState(coins100, false)", "onIAP_UpdateState(unlock_levels, false)"), Engine.calls());

		assertTrue(iap.Buy("coins100"));
		// Buy is accepted, but the engine then receives a buy error of -2.
		Engine.await("onIAP_BuyError(-2)");
	}

	@Test
	public void eachUnitBoughtReachesTheEngineAndIsConsumedOrAcknowledgedByItsVerdict() throws Exception
	{
		connect();
		Purchase coins = purchase("coins100", 0, 2);
		Purchase unlock = purchase("unlock_levels", 0, 1);
		// coins100 has quantity 2 and unlock_levels quantity 1, both in purchase state 0.
		iap.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Arrays.asList(coins, unlock));

		// The trailing = true or = false is the engine's reply: true leads to consuming, false to
		// acknowledging.
		String coinsComplete = "onIAP_PurchaseComplete(coins100, signature-coins100, " + coins.getOriginalJson() + ") = true";
		String unlockComplete = "onIAP_PurchaseComplete(unlock_levels, signature-unlock_levels, " + unlock.getOriginalJson() + ") = false";
		// Each unit gets its own completion and state update: two for the two coins and one for
		// the unlock, which gives two consume log lines and one acknowledge line.
		assertEquals(Arrays.asList(coinsComplete, "onIAP_UpdateState(coins100, true)", coinsComplete, "onIAP_UpdateState(coins100, true)",
				unlockComplete, "onIAP_UpdateState(unlock_levels, true)"), Engine.calls());
		assertEquals(2, Collections.frequency(debugLog(), "IAP java consuming"));
		assertEquals(1, Collections.frequency(debugLog(), " NOn-Consumable...acknowledging!"));
	}

	@Test
	public void pendingAndFailedUpdatesAreRefused() throws Exception
	{
		connect();
		// A purchase in state 4 gives -7, a null list with OK gives -1, and a non-OK response code
		// gives -1 as well, in that order.
		iap.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase("coins100", 4, 1)));
		iap.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), null);
		iap.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ERROR), Collections.singletonList(purchase("coins100", 0, 1)));
		assertEquals(Arrays.asList("onIAP_BuyError(-7)", "onIAP_BuyError(-1)", "onIAP_BuyError(-1)"), Engine.calls());
	}

	@Test
	public void consumingBeforeConnectingReportsMinusTwo()
	{
		assertFalse(iap.IsConnected());
		iap.ConsumePurchase("coins100", "token-coins100");
		// No await is needed: the -2 is reported at once, before any connection exists.
		assertEquals(Arrays.asList("onIAP_ConsumeResult(coins100, token-coins100, -2)"), Engine.calls());
	}
}
