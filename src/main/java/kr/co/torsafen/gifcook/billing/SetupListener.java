/*
 * Receives the BillingHelper setup result on behalf of a BillingManager. Failure clears busy and
 * reports code 100 through the manager's listener. Success marks setup complete and immediately
 * queries inventory for the watermark item with the manager as callback, so the ownership check
 * runs right after setup.
 */
package kr.co.torsafen.gifcook.billing;

import java.util.ArrayList;
import java.util.List;

class SetupListener implements SetupFinishedListener {

    final BillingManager manager;

    SetupListener(final BillingManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onSetupFinished(final IabResult result) {
        if (!result.isSuccess()) {
            manager.setBusy(false);
            // 100: 설정 도중 오류 발생
            manager.notifyListener(100, result.getResponse(), result.getMessage());
            return;
        }
        // A dispose during setup nulls the helper, so the result is ignored and setupComplete
        // stays false.
        if (manager.helper == null) {
            return;
        }
        manager.setupComplete = true;

        List<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add("item.del.watermark");
        // The manager's inventory callback clears the busy state that startSetup set.
        manager.helper.queryInventoryAsync(true, additionalSkuList, manager);
    }
}
