// Stand-in for the store's billing client: never paid unless a test sets a purchase; see README, "Stand-ins".
package kr.co.torsafen.gifcook.billing;

/*
 * A stand-in for the store's billing client's purchase record (Play in-app billing): only the
 * members BillingManager and Inventory read. The stand-in store never makes one; only a test does.
 */
public class Purchase {
	String mItemType;
	String mSku;
	String mOrderId;
	long mPurchaseTime;
	int mPurchaseState;
	String mDeveloperPayload;
	String mSignature;

	/**
	 * Takes the fields one by one, where the store's record parses them from the purchase JSON it
	 * keeps.
	 */
	public Purchase(String itemType, String sku, String orderId, long purchaseTime, int purchaseState,
			String developerPayload, String signature) {
		mItemType = itemType;
		mSku = sku;
		mOrderId = orderId;
		mPurchaseTime = purchaseTime;
		mPurchaseState = purchaseState;
		mDeveloperPayload = developerPayload;
		mSignature = signature;
	}

	public String getItemType() { return mItemType; }
	public String getSku() { return mSku; }
	public String getOrderId() { return mOrderId; }
	public long getPurchaseTime() { return mPurchaseTime; }
	public int getPurchaseState() { return mPurchaseState; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getSignature() { return mSignature; }
}
