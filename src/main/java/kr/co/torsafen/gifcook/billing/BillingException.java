/*
 * Checked exception for billing failures, holding only an optional message.
 */
package kr.co.torsafen.gifcook.billing;

public class BillingException extends Exception {

	private static final long serialVersionUID = 1;

	public BillingException() {
		super();
	}

	public BillingException(String message) {
		super(message);
	}
}
