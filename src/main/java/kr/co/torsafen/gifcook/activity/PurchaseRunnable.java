package kr.co.torsafen.gifcook.activity;

// Starts the purchase flow on the activity's billing helper.
class PurchaseRunnable
		implements Runnable {
	/**
	 * Holds the activity so the purchase flow can be launched later from a posted task.
	 */
	PurchaseRunnable(GifCookPurchaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The activity is both the helper's owner and the argument it launches from.
		activity.billingHelper.launchPurchaseFlow(activity);
	}
	final GifCookPurchaseActivity activity;
}
