/*
 * Routes the two outcomes of a popup back to GifCookPurchaseActivity. Cancel ends the activity
 * with RESULT_CANCELED, and confirm takes a branch chosen by the flag fixed at construction. The
 * checkbox state and the input text passed on confirm are ignored.
 */
package kr.co.torsafen.gifcook.activity;

import android.app.Activity;

import kr.co.torsafen.gifcook.ui.PopupListener;

class PurchaseCallback implements PopupListener {
	PurchaseCallback(GifCookPurchaseActivity activity, boolean retryOnError) {
		this.activity = activity;
		this.retryOnError = retryOnError;
	}

	@Override
	public void onCancelled() {
		activity.finishWithResult(Activity.RESULT_CANCELED);
	}

	// Finishes with RESULT_OK when the flag is set, otherwise re-runs initialisation.
	@Override
	public void onConfirmed(boolean checked, String input) {
		if (retryOnError)
			activity.finishWithResult(Activity.RESULT_OK);
		else
			activity.postInit();
	}

	final boolean retryOnError;
	final GifCookPurchaseActivity activity;
}
