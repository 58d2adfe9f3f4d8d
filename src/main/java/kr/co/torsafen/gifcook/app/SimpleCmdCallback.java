/*
 * Only error and purchase-success events reach the service. Both call stopCheck, which disposes
 * the billing client and clears busy. Busy-state and code events are dropped.
 */
package kr.co.torsafen.gifcook.app;

import kr.co.torsafen.gifcook.billing.PurchaseListener;
import kr.co.torsafen.gifcook.billing.SkuDetails;

// Forwards billing callbacks to the service.
class SimpleCmdCallback
		implements PurchaseListener {
	SimpleCmdCallback(SimpleCmdSvc service) {
		this.service = service;
	}

	@Override
	public void onBusyChanged(boolean busy) {
	}

	@Override
	public void onCodeReceived(int requestId, long codeWord) {
	}

	@Override
	public void onError(int requestId, int responseCode, String error) {
		service.stopCheck();
	}

	@Override
	public boolean onSetupCheck(int requestId, Object args) {
		// Always answers false and does not read args.
		return false;
	}

	@Override
	public void onPurchaseSuccess(int requestId, int responseCode, SkuDetails detail) {
		service.stopCheck();
	}

	final SimpleCmdSvc service;
}
