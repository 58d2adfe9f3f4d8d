/*
 * On confirm, builds the purchase screen intent for the stored product id and starts it for a
 * result from GifFromVideoActivity. Cancel does nothing, and the popup's arguments are unused.
 */
package kr.co.torsafen.gifcook.activity;

import android.content.Intent;

import kr.co.torsafen.gifcook.ui.PopupListener;

class PurchaseLaunchCallback implements PopupListener {
	PurchaseLaunchCallback(GifFromVideoActivity activity, String id) {
		this.activity = activity;
		productId = id;
	}

	@Override
	public void onCancelled() {
	}

	// Opens the purchase screen for the product.
	@Override
	public void onConfirmed(boolean suppress, String message) {
		GifFromVideoActivity activity = this.activity;
		Intent intent = GifCookPurchaseActivity.createIntent(activity, productId);
		// The result returns to the activity's onActivityResult with request code 10, so that
		// handler must check for the same value.
		activity.startActivityForResult(intent, 10);
	}

	final String productId;
	final GifFromVideoActivity activity;
}
