/*
 * Connects native game code to Google Play Billing for in-app products. Finalize builds the
 * billing client and starts the connection, and m_Connected, set by the connection callbacks,
 * gates price queries, buying, consuming and state refreshes. Products registered with AddProduct
 * form the list used for price lookup and for reporting owned state. Buy looks up one product's
 * details and launches the purchase flow. The result arrives in onPurchasesUpdated, which passes
 * each purchase to PurchaseCompleteNew to be reported to the base class and then consumed or
 * acknowledged. UpdateAllStates repeats that handling for purchases the store already holds and
 * reports owned or not for every registered product.
 */
package com.tordeno.dev.raz0r;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class IAP extends IAPBase implements PurchasesUpdatedListener , AcknowledgePurchaseResponseListener {


    private BillingClient                               m_BillingClient = null;
    private RazorNativeActivity                         m_Activity     = null;
    /**
     * Written by the billing connection callbacks and false until setup finishes, so calls made
     * right after Finalize are skipped or reported as errors.
     */
    private boolean                                     m_Connected    = false;
    /**
     * Products registered by AddProduct; duplicates are not filtered, so a product added twice is
     * reported twice by UpdateAllStates.
     */
    private ArrayList<String>                           m_SkuList      = new ArrayList<String>();

    public IAP( RazorNativeActivity parent){
        super();
        m_Activity = parent;
    }

    public void printf(String str) {
        if ( m_Activity != null )
            m_Activity.Debug(str);
    }

    @Override
    public void Finalize() {
        // Registering this object as the listener routes purchase results to onPurchasesUpdated;
        // enablePendingPurchases lets pending purchases reach that path.
        m_BillingClient = BillingClient.newBuilder( m_Activity ).enablePendingPurchases().setListener(this).build();
        m_BillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                printf("IAP : Service connected");
                m_Connected = true;
            }
            @Override
            public void onBillingServiceDisconnected() {
                printf("IAP : Service disconnected");
                m_Connected = false;
            }
        });
    }


    @Override
    public boolean IsConnected() {
        return m_Connected;
    }

    @Override
    public void AddProduct(String sku) {
        m_SkuList.add( sku );
    }

    @Override
    public void GetPrices() {
        printf("IAP : Getting prices");
        // When not connected the call returns with no callback, so neither the price events nor
        // the finished event fire.
        if ( m_Connected )
        {
            ArrayList<String> list = this.m_SkuList;
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(list).setType(BillingClient.SkuType.INAPP);
            m_BillingClient.querySkuDetailsAsync( params.build() ,
                    (billingResult, skuDetailsList) -> {
                        if ( skuDetailsList != null ) {
                            for (int i = 0; i < skuDetailsList.size(); i++) {
                                String sku = skuDetailsList.get(i).getSku();
                                String price = skuDetailsList.get(i).getPrice();
                                printf("IAP : Got prices : " + skuDetailsList.get(i).getSku() + " price : " + skuDetailsList.get(i).getPrice() );
                                onIAP_NewPrice(sku, price);
                            }
                        }
                        onIAP_FinishedFetchingPrices();
                        UpdateAllStates();
                    }
            );
        }
    }

    @Override
    public boolean Buy(String sku) {
        printf("Trying buy " + sku);
        if ( !m_Connected ) {
            m_Activity.Debug("not connected");
            // -4 marks a buy attempted while disconnected; this is the only case that returns
            // false.
            onIAP_BuyError( -4 );
            return false;
        }

        List skuList = new ArrayList<String>();
        skuList.add( sku );
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            m_BillingClient.querySkuDetailsAsync( params.build() ,
                    (billingResult, skuDetailsList) -> {
                        // Only the first details entry is used, since exactly one product was
                        // requested; an error code or an empty list reports -2.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                            m_BillingClient.launchBillingFlow(m_Activity, purchaseParams);
                        } else {
                            onIAP_BuyError( -2 );
                        }
                    });
        // true only means the lookup was started; the purchase outcome arrives later through
        // onPurchasesUpdated or onIAP_BuyError.
        return true;
    }

    @Override
    public void ProcessOutstandingPurchases() {
        printf("Not implemented : processing outstanding purchases");
    }

    public void AcknowledgeNonConsumablePurchase( Purchase purchase ) {
        // Already acknowledged purchases are skipped, so repeated state refreshes don't
        // acknowledge the same purchase twice.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            m_BillingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
        }
    }

    public void AcknowledgeConsumablePurchase(Purchase purchase) {
        if ( !purchase.isAcknowledged() ) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            m_BillingClient.acknowledgePurchase( acknowledgePurchaseParams, this);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        printf("Acknowledged : " + billingResult.toString());
    }

    private void PurchaseCompleteNew( Purchase purchase )
    {
        printf("Purchase state : " + purchase.getPurchaseState());

        // Pending and other non-purchased states report -7 and are neither consumed nor
        // acknowledged.
        if ( purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED )
        {
            printf( "Ignoring purchase as purchaseState is not PURCHASED" );
            onIAP_BuyError(-7);
            return;
        }

        String receipt = purchase.getPurchaseToken();
        String sig = purchase.getSignature();
        String data = purchase.getOriginalJson();

        for( int i = 0 ; i < purchase.getSkus().size(); i++ )
        {
            String sku = purchase.getSkus().get(i);
            // The base callback runs once per unit; e.g. a quantity of 3 for one product gives
            // three callbacks and three consume or acknowledge attempts using the same token.
            for( int p = 0 ; p < purchase.getQuantity(); p++ )
            {
                // check here if it's consumable or not - consumable will return true here, non-consumable false
                if (onIAP_PurchaseComplete( sku, sig, data))
                {
                    // IT WAS CONSUMABLE - WE MUST CONSUME THIS PRODUCT FOR RE-USE
                    printf( " Consuming the consumable!");
                    ConsumePurchase( sku , receipt );
                }
                else
                {
                    // non-consumable - now the purchase has been made - we must Acknowledge it back to google
                    printf( " NOn-Consumable...acknowledging!");
                    AcknowledgeConsumablePurchase( purchase );
                }

                // Update the state for this sku also (for displaying purchased status)
                onIAP_UpdateState(sku, true);
                printf(" PurchaseComplete All good!");
            }
        }
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        printf("IAP : onPurchasesUpdated");
        printf("BILLING_RESPONSE CODE  : " + billingResult.getResponseCode());

        // A null list is treated as a failure whatever the response code, reporting -1.
        if (list == null)
        {
            printf("BILLING FAILED LIST NULL");
            onIAP_BuyError( -1 );
            return;
        }

        // ITEM_ALREADY_OWNED is handled like OK, so the purchases in the list are processed again.
        if ( (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) ||
                (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) ) {
            for( int i = 0 ; i < list.size(); i++ )
                PurchaseCompleteNew(list.get(i));
        } else {
            printf("BILLING FAILED");
            onIAP_BuyError( -1 );
        }
    }


    /*
     * Call when we change state, or when our billing system reports a state change
     */
    @Override
    public void UpdateAllStates() {
        printf( "*** UPDATING IAP STATES ***");
        if ( m_Connected )
        {
            // Lists the purchases the store holds; the purchased ones pass through
            // PurchaseCompleteNew again, so the base class can see the same purchase completed
            // more than once.
            m_BillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
                printf( "Number of purchases made : " + list.size() );
                for( int i = 0 ; i < list.size() ; i++ )
                {
                    printf( "Purchase " + i + " contains " + list.get(i).getSkus().size() + " skus");

                    for( int skuidx = 0 ; skuidx < list.get(i).getSkus().size() ; skuidx++ )
                    {
                        String sku = list.get(i).getSkus().get(skuidx);
                        printf( "Owned skus in purchase : " + sku + "Purchase state : " + list.get(i).getPurchaseState());
                    }
                }

                // Update all our records....
                for( int i = 0 ; i < list.size(); i++ )
                {
                    // Handle every completed purchase
                    if (list.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                        PurchaseCompleteNew( list.get(i) );
                }

                // Report the owned state of every known sku
                for( int i = 0 ; i < m_SkuList.size(); i++ )
                {
                    // A product counts as owned only if some purchased entry lists it; e.g. with A
                    // purchased and B pending, A reports true and B false.
                    String sku = m_SkuList.get(i);
                    boolean found = false;

                    for( int p = 0 ; p < list.size(); p++ )
                    {
                        if ( list.get(p).getPurchaseState() == Purchase.PurchaseState.PURCHASED )
                        {
                            if ( list.get(p).getSkus().contains(sku) )
                            {
                                found = true;
                                break;
                            }
                        }
                    }

                    onIAP_UpdateState(sku, found);
                    printf("Purchase state for " + sku + " = " + found );
                }
            });

        }
    }

    @Override
    public boolean ConsumePurchase(String sku, String receipt) {
        if ( !m_Connected ) {
            // -2 reports a consume attempted while disconnected; no request is sent.
            onIAP_ConsumeResult( sku , receipt , -2 );
        }
        else {
            printf("IAP java consuming");
            // The store identifies the purchase by its token; the sku is used only for the
            // disconnected report.
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(receipt).build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Handle the success of the consume operation.
                        printf("succesfully consumed and acknowledged");
                    } else {
                        // Handle error responses.
                        printf("IAP consume failed");
                    }
                }
            };
            // The consume outcome is only logged; native code gets no result callback for it.
            m_BillingClient.consumeAsync(consumeParams, listener);
        }
        // Returns false in both branches; the consume result is known only after the asynchronous
        // call finishes.
        return false;
    }

}
