// Stand-in for the store's billing client: never paid unless a test sets a purchase; see README, "Stand-ins".
package kr.co.torsafen.gifcook.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/*
 * A stand-in for the store's billing client (Play in-app billing helper): no store is reached, only
 * the members BillingManager calls. Setup succeeds, every inventory query answers with no purchase and
 * every purchase flow as not bought (user cancelled). Only a test's own call, setTestPurchase, gives
 * it a purchase, which then answers both. Callbacks come at once, on the caller's thread.
 */
public class BillingHelper {
	private static Purchase testPurchase;

	private final Context mContext;

	public BillingHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
	}

	/** Test hook: the purchase the store answers with from now on; null for none. */
	public static void setTestPurchase(Purchase purchase) {
		testPurchase = purchase;
	}

	public Context getContext() {
		return mContext;
	}

	public void setDebugMode(boolean enable) {
	}

	public void startSetup(SetupFinishedListener listener) {
		listener.onSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, BillingObserver observer) {
		Inventory inv = new Inventory();
		if (testPurchase != null) {
			inv.addPurchase(testPurchase);
		}
		observer.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, BillingObserver observer,
			String extraData) {
		if (testPurchase != null && sku.equals(testPurchase.getSku())) {
			observer.onPurchaseFinished(new IabResult(0, "Success"), testPurchase);
		} else {
			observer.onPurchaseFinished(new IabResult(-1005, "User canceled."), null);
		}
	}

	/**
	 * Always false, so no purchase result is ever taken as handled, whereas the store's helper
	 * returns true for its own request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Never consumes or calls the listener, unlike the store's helper, which consumes the purchase
	 * and then reports through the listener.
	 */
	public void consumeAsync(Purchase purchase, Object listener) {
	}

	public void dispose() {
	}

	public static String getResponseDesc(int code) {
		switch (code) {
		case 0: return "0:OK";
		case 1: return "1:User Canceled";
		case 3: return "3:Billing Unavailable";
		case 4: return "4:Item unavailable";
		case 6: return "6:Error";
		case 7: return "7:Item Already Owned";
		case 8: return "8:Item not owned";
		case -1005: return "-1005:User cancelled";
		}
		return code + ":Unknown";
	}
}
