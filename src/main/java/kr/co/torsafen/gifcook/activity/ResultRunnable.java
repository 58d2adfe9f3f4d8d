/*
 * Shows the purchase failure dialog with the given message when run through the activity's
 * handler.
 */
package kr.co.torsafen.gifcook.activity;

class ResultRunnable implements Runnable {
    final PurchaseAdapter owner;
    final String message;

    ResultRunnable(PurchaseAdapter purchaseAdapter, String str) {
        this.owner = purchaseAdapter;
        this.message = str;
    }

    @Override
    public void run() {
        this.owner.activity.showResultDialog(false, this.message);
    }
}
