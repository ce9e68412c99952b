/*
 * Fetches display prices for a list of product IDs from the in-app billing service on a background
 * thread and hands each one to the activity through onIAP_NewPrice. Go is the only entry point;
 * the static thread field lets only one fetch run at a time and drops extra requests. Whether the
 * fetch succeeds, fails or is skipped because there is no service, the same two steps end it:
 * onIAP_FinishedFetchingPrices and then ProcessOutstandingPurchases. Owned purchases are therefore
 * handled only after prices are known.
 */
package com.tordeno.dev.raz0r;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IAP_GetPrices implements Runnable
{
    /**
     * Non-null while a fetch thread runs; Go sets it and the finally block in run clears it.
     */
    private static Thread me = null;

    private ArrayList<String> skuList = null;
    private IInAppBillingService mService = null;
    private String packageName = null;

    private IAP_GetPrices(IInAppBillingService theService, String thePackageName,
            ArrayList<String> theSkuList) {
        skuList = theSkuList;
        mService = theService;
        packageName = thePackageName;

        RazorNativeActivity.Debug("Fetching prices for sku's " + skuList);
    }

    public static void Go(IInAppBillingService theService, String thePackageName,
            ArrayList<String> theSkuList) {
        // A call made while a fetch is running is dropped, not queued, so its list of SKUs is
        // never fetched.
        if (me == null) {
            if (theService == null) {
                // Not connected, so we are finished before we even start.
                RazorNativeActivity.Debug("JAVA:Finished fetching prices");
                RazorNativeActivity.onIAP_FinishedFetchingPrices();

                // Process any outstanding purchases once fetching prices is finished.
                RazorNativeActivity.iapPurchases.ProcessOutstandingPurchases();
            } else {
                me = new Thread(new IAP_GetPrices(theService, thePackageName, theSkuList));
                me.start();
            }
        } else {
            RazorNativeActivity.Debug("Already getting prices, not doing it again.");
        }
    }

    @Override
    public void run() {
        try {
            // Get all our prices.
            Bundle querySkus = new Bundle();

            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            // Billing API version 3 with the "inapp" item type; a RESPONSE_CODE of 0 means the
            // query succeeded.
            Bundle skuDetails = mService.getSkuDetails(3, packageName, "inapp", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");

            if (response == 0) {
                ArrayList<String> responseList
                   = skuDetails.getStringArrayList("DETAILS_LIST");
                if (responseList != null)
                {
                    // Each entry is one JSON string, and a JSONException on any entry ends the
                    // loop, so later entries get no price; the finally block still runs.
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        String productId = object.getString("productId");
                        String price = object.getString("price");

                        // Tell the app about this item.
                        RazorNativeActivity.onIAP_NewPrice(productId, price);
                    }
                }
            }
        } catch (RemoteException re) {

        } catch (JSONException je) {
        } finally {
            try {
                // Cleared before the callbacks, so a callback that calls Go again starts a new
                // fetch instead of being turned away.
                me = null;
                RazorNativeActivity.onIAP_FinishedFetchingPrices();

                // Process any outstanding purchases once fetching prices is finished.
                RazorNativeActivity.iapPurchases.ProcessOutstandingPurchases();
            } catch (Exception e) {
                RazorNativeActivity.Debug("Error when finished fetching prices." + e.getMessage());
            }
        }
    }
}
