package kr.co.torsafen.gifcook.billing;

/**
 * BillingHelper의 비동기 요청 결과를 받는 콜백.
 */
public interface BillingObserver {
	/** queryInventoryAsync의 결과. */
	void onQueryInventoryFinished(IabResult result, Inventory inv);
	/** launchPurchaseFlow의 결과. 구매가 없으면 purchase는 null. */
	void onPurchaseFinished(IabResult result, Purchase purchase);
}
