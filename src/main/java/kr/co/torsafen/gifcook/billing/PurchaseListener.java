/*
 * Callbacks BillingManager uses to report inventory results, purchase completion, errors and busy
 * changes, and to ask whether an already-owned item should be restored.
 */
package kr.co.torsafen.gifcook.billing;

public interface PurchaseListener {
	void onPurchaseSuccess(final int errorCode, final int purchaseState, final SkuDetails details);
	void onCodeReceived(final int responseCode, final long purchaseTime);
	void onError(final int errorCode, final int code, final String msg);
	boolean onSetupCheck(final int response, final Object data);
	void onBusyChanged(final boolean busy);
}
