/*
 * One call delivers the outcome of the setup as an IabResult.
 */
package kr.co.torsafen.gifcook.billing;

/**
 * BillingHelper.startSetup의 완료 콜백.
 */
public interface SetupFinishedListener {
	void onSetupFinished(IabResult result);
}
