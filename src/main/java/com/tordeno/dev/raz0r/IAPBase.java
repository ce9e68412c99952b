package com.tordeno.dev.raz0r;

/**
 * Base with no-op defaults: every query returns false and every action does nothing, so a subclass
 * overrides only what its store supports.
 */
class IAPBase
{
	public static final int	BILLING_RESPONSE_RESULT_OK = 0; // Success
	public static final int	BILLING_RESPONSE_RESULT_USER_CANCELED = 1; // User pressed back or canceled a dialog
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3; // Billing API version is not supported for the type requested
	public static final int	BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4; // Requested product is not available for purchase
	public static final int	BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5; // Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for in-app billing in Google Play, or does not have the necessary permissions in its manifest
	public static final int	BILLING_RESPONSE_RESULT_ERROR = 6; // Fatal error during the API action
	public static final int	BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7; // Failure to purchase since item is already owned
	public static final int	BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8; // Failure to consume since item is not owned
	
	public void UpdateAllStates() {};
	
	public boolean IsConnected() { return false; };
	
	public boolean Buy( String SKU ) { return false; }
	
	public void ProcessOutstandingPurchases() { };

	public boolean ConsumePurchase( String SKU, String Token ) { return false; };
	
	public void AddProduct( String SKU ) { };
	
	public void GetPrices() { };
	
	public void Finalize() { };

	/**
	 * The native callbacks are how results reach the native side; the Java methods above only
	 * start the work and report through these.
	 */
	public static final native void onIAP_UpdateState( String SKU, boolean Owned );
	
	public static final native void onIAP_NewPrice( String SKU, String Price );
	
	public static final native void onIAP_FinishedFetchingPrices();

	/**
	 * Returns the native side's verdict on the signed purchase data, so a subclass can act on
	 * whether it was accepted.
	 */
	public static final native boolean onIAP_PurchaseComplete( String SKU, String Signature, String signedData );

	public static final native void onIAP_ConsumeResult( String SKU, String ReceiptId, int responseCode );

	/**
	 * ErrorType takes the same values as the BILLING_RESPONSE_RESULT codes above.
	 */
	public static final native void onIAP_BuyError( int ErrorType );

}
