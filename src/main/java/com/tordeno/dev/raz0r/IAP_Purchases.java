/*
 * Binds to the in-app billing service and runs the purchase life cycle against it: price queries,
 * the buy flow, replaying owned purchases and consuming them. BindService must be called first;
 * iapService stays null until the connection callback fires, and each operation checks for that,
 * reporting a negative error code or logging instead of calling the service. Purchase data from
 * the buy flow's activity result and from getPurchases both go through PurchaseComplete. The
 * activity decides there whether an item is consumed, and consumption then runs on its own thread.
 * Most outcomes reach the app through static RazorNativeActivity callbacks, not return values.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IAP_Purchases {
    /**
     * Set in onServiceConnected and cleared again on disconnect; the worker threads read it as
     * well.
     */
    private IInAppBillingService iapService = null;
    /**
     * Built up by AddProduct and handed by reference to the price fetcher thread.
     */
    ArrayList<String> skuList = new ArrayList<String>();

    ServiceConnection iapServiceConn = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            RazorNativeActivity.Debug("iapService disconnected " + name);
            iapService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iapService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Stores nothing; the service connection is made later by BindService.
     */
    public IAP_Purchases(RazorNativeActivity theDozer) {
    }

    public void BindService(RazorNativeActivity theDozer)
    {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Binding is asynchronous, so IsNowConnected reports false until onServiceConnected has
        // run.
        theDozer.bindService(serviceIntent, iapServiceConn, Context.BIND_AUTO_CREATE);
    }

    public boolean IsNowConnected() {
        return (iapService != null);
    }

    public void AddProduct(String Product) {
        RazorNativeActivity.Debug("AddProduct(%s)", Product);
        skuList.add(Product);
    }

    public boolean ConsumePurchase(String ProductId, String PurchaseToken) {
        // consumePurchase is a remote call, so it runs on a new thread. The outcome reaches
        // onIAP_ConsumeResult as -2 when not connected, -1 on RemoteException, or else the
        // service's own response code.
        new Thread(new Runnable()
        {
            private String ProductId;
            private String PurchaseToken;

            @Override
            public void run() {
                try {
                    if (iapService == null)
                        RazorNativeActivity.onIAP_ConsumeResult(ProductId, PurchaseToken, -2);
                    else {
                        int ret = iapService.consumePurchase(3, RazorNativeActivity.GetThePackageName(), PurchaseToken);
                        RazorNativeActivity.Debug("Package consumed %s %d", ProductId, ret);
                        RazorNativeActivity.onIAP_ConsumeResult(ProductId, PurchaseToken, ret);
                    }
                } catch (RemoteException re) {
                    RazorNativeActivity.onIAP_ConsumeResult(ProductId, PurchaseToken, -1);
                }
            }

            // Copies the arguments into the runnable's fields and returns it, so the thread can be
            // built and started in one expression.
            public Runnable Init(String ProductId, String PurchaseToken) {
                this.ProductId = ProductId;
                this.PurchaseToken = PurchaseToken;
                return this;
            }

        }.Init(ProductId, PurchaseToken)).start();
        // True once the thread has started; the real outcome arrives later through the callback.
        return true;
    }

    public void onDestroy(RazorNativeActivity theDozer) {
        // The connection is nulled after unbinding, so a second onDestroy does not unbind again.
        if (iapServiceConn != null) {
            theDozer.unbindService(iapServiceConn);
            iapServiceConn = null;
        }
    }

    public void onActivityResult(final RazorNativeActivity parent, final int requestCode,
            final int resultCode, final Intent data) {
        // 1001 is the request code Buy passes to startIntentSenderForResult, so only results from
        // that flow are handled here.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful purchase goes down the same PurchaseComplete path as replayed owned
                // items.
                PurchaseComplete(data.getStringExtra("INAPP_PURCHASE_DATA"),
                    data.getStringExtra("INAPP_DATA_SIGNATURE"));
            } else {
                // The purchase was cancelled or failed.
                RazorNativeActivity.Debug("onActivityResult: IAP failed, %d", resultCode);
                // A cancel or failure is reported as -4, the same code Buy uses when the service
                // is not connected.
                RazorNativeActivity.onIAP_BuyError(-4);
            }
        }
    }

    public boolean Buy(String iap, RazorNativeActivity theParent) {
        try {
            RazorNativeActivity.Debug("Trying buy %s", iap);

            // Return false if iapService is not ready to be used.
            if (iapService == null) {
                RazorNativeActivity.Debug("iapService is NULL");
                RazorNativeActivity.onIAP_BuyError(-4);
                return false;
            }

            // Start the billing flow
        	Bundle buyIntentBundle = iapService.getBuyIntent(3, RazorNativeActivity.GetThePackageName(), iap, "inapp", "");
        	// 0 launches the purchase screen, 7 replays owned purchases and still returns true,
        	// and any other code becomes error -1.
        	int result = buyIntentBundle.getInt("RESPONSE_CODE");
            if (result == 0)
            {
                RazorNativeActivity.Debug("Starting intent");

        	    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The result comes back through onActivityResult with request code 1001; no
                // fill-in intent content and zero flags are given.
                theParent.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            }
            else
            // check for errors
            if (result == 7)
            {
                // We already own the item we are attempting to buy, so process the owned
                // purchases again so that the content may get re-flowed.
                RazorNativeActivity.Debug("BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");

                // Every owned purchase goes through PurchaseComplete again, so the activity can
                // re-grant the content and consume it.
                ProcessOutstandingPurchases();
            }
            else
            {
                RazorNativeActivity.Debug("error %d", result);

                // some other error
                RazorNativeActivity.onIAP_BuyError(-1);
                return false;
            }
            return true;
        }
        catch (RemoteException e)
        {
            RazorNativeActivity.Debug("Buy -2 %s", e.getMessage());

            // Failure to reach the service is -2; failure to start the purchase screen is -3,
            // below.
            RazorNativeActivity.onIAP_BuyError(-2);
            return false;
        }
        catch (IntentSender.SendIntentException e)
        {
            RazorNativeActivity.Debug("Buy -3 %s", e.getMessage());

            RazorNativeActivity.onIAP_BuyError(-3);
            return false;
        }
    }

    public void ProcessOutstandingPurchases() {
        try
        {
            Bundle ownedItems = null;

            if (iapService == null)
            {
                RazorNativeActivity.Debug("Can not update outstanding purchases, not connected.");
            } else {
                // No continuation token is passed, so only the batch the service returns for this
                // call is processed.
                ownedItems = iapService.getPurchases(3, RazorNativeActivity.GetThePackageName(),"inapp",null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                   ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                   ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                   // Purchases and signatures are paired by index and the loop stops at the
                   // shorter list; with 3 purchases and 2 signatures, only the first two are
                   // processed.
                   for (int n=0; (n < purchaseDataList.size()) && (n < signatureList.size()); n++)
                       PurchaseComplete(purchaseDataList.get(n), signatureList.get(n));
                }
            }
        }
        catch (RemoteException e)
        {
        }
    }

    public void PurchaseComplete(String PurchaseData, String PurchaseSignature) {
        try {
            JSONObject object = new JSONObject(PurchaseData);
            // Reads the "token" field and falls back to "purchaseToken" when that is absent.
            String purchaseToken = object.optString("token", object.optString("purchaseToken"));

            // Consumes only when the activity's handler returns true; otherwise the purchase stays
            // owned and comes back on the next ProcessOutstandingPurchases.
            if (RazorNativeActivity.onIAP_PurchaseComplete(object.getString("productId"), PurchaseData, PurchaseSignature)) {
                RazorNativeActivity.Debug("Consuming!");
                ConsumePurchase(object.getString("productId"), purchaseToken);
            }
            else
            {
                RazorNativeActivity.Debug("NOT Consuming!");
            }

            RazorNativeActivity.Debug("PurchaseComplete All good!");
        }
        catch (JSONException re)
        {
            RazorNativeActivity.Debug("PurchaseComplete -7 %s", re.getMessage());

            // Malformed purchase JSON or a missing productId is reported as -7, and nothing is
            // consumed.
            RazorNativeActivity.onIAP_BuyError(-7);
        }
    }

    public void GetPrices() {
        // Passes the current service reference; when it is null, Go finishes at once without
        // fetching.
        IAP_GetPrices.Go(iapService, RazorNativeActivity.GetThePackageName(), skuList);
    }
}
