/*
 * Bridges billing callbacks to GifCookPurchaseActivity, turning them into progress changes, result
 * dialogs or finishing the activity. StatusRunnable sets awaitingPurchase before starting a query,
 * and onPurchaseSuccess reads and clears it to choose between an error dialog and re-running
 * setup.
 */
package kr.co.torsafen.gifcook.activity;

import kr.co.torsafen.gifcook.billing.BillingManager;
import kr.co.torsafen.gifcook.billing.PurchaseListener;
import kr.co.torsafen.gifcook.billing.SkuDetails;

class PurchaseAdapter implements PurchaseListener {
    final GifCookPurchaseActivity activity;
    boolean awaitingPurchase;

    PurchaseAdapter(GifCookPurchaseActivity gifCookPurchaseActivity) {
        this.activity = gifCookPurchaseActivity;
        this.awaitingPurchase = false;
    }

    @Override
    public void onBusyChanged(boolean z) {
        this.activity.setProgressVisible(z);
    }

    @Override
    public void onCodeReceived(int i, long j) {
        this.activity.showResultDialog(true, null);
    }

    @Override
    public void onError(int i, int i2, String str) {
        this.activity.showResultDialog(false, this.activity.formatCoordinates(i, i2));
    }

    @Override
    public boolean onSetupCheck(int i, Object obj) {
        // Returns true only when a handler exists and obj is null; the StatusRunnable is posted
        // whenever a handler exists.
        if (this.activity.handler != null) {
            this.activity.handler.post(new StatusRunnable(this, i));
            return obj == null;
        }
        return false;
    }

    @Override
    public void onPurchaseSuccess(int i, int i2, SkuDetails skuDetails) {
        if (BillingManager.isPurchased(this.activity)) {
            // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED.
            this.activity.finishWithResult(-1);
        } else if (this.awaitingPurchase) {
            // Clearing the flag means only the first callback after a query reports a failure.
            this.awaitingPurchase = false;
            if (this.activity.handler != null) {
                String formatCoordinates = this.activity.formatCoordinates(i, i2);
                this.activity.handler.post(new ResultRunnable(this, formatCoordinates));
                return;
            }
            this.activity.finishWithResult(0);
        } else {
            this.activity.postInit();
        }
    }
}
