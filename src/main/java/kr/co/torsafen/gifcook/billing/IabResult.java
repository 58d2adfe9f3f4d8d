/*
 * Wraps a billing response code with a readable message. A blank or null message is replaced by
 * BillingHelper's description of the code; otherwise that description is appended in parentheses.
 */
package kr.co.torsafen.gifcook.billing;

public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		if (message == null || message.trim().length() == 0) {
			mMessage = BillingHelper.getResponseDesc(response);
		} else {
			mMessage = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
		}
	}
	public int getResponse() {
		return mResponse;
	}
	public String getMessage() {
		return mMessage;
	}
	public boolean isSuccess() {
		// 0 = OK
		return mResponse == 0;
	}
	/**
	 * This is the exact negation of isSuccess, so any nonzero code counts as a failure.
	 */
	public boolean isFailure() {
		return !isSuccess();
	}
	@Override
	public String toString() {
		return "IabResult: " + getMessage();
	}
}
