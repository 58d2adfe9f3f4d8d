/*
 * Runs on the activity's handler after onSetupCheck posts it: it marks the adapter as awaiting a
 * purchase, starts the billing query, and shows a failure dialog when startQuery returns nonzero.
 */
package kr.co.torsafen.gifcook.activity;

class StatusRunnable implements Runnable {
    final int code;
    final PurchaseAdapter owner;

    StatusRunnable(PurchaseAdapter purchaseAdapter, int i) {
        this.owner = purchaseAdapter;
        this.code = i;
    }

    @Override
    public void run() {
        if (this.owner.activity.billingHelper != null) {
            // The flag is set before the query starts, so onPurchaseSuccess can tell that this
            // query caused the callback.
            this.owner.awaitingPurchase = true;
            int startQuery = this.owner.activity.billingHelper.startQuery();
            if (startQuery != 0) {
                this.owner.activity.showResultDialog(false, this.owner.activity.formatCoordinates(startQuery, this.code));
            }
        }
    }
}
