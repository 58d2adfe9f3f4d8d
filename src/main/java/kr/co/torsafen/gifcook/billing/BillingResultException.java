/*
 * Exception carrying an IabResult so a billing response code and message travel together. The
 * convenience constructors build the IabResult and all delegate to the last one, which uses its
 * message as the exception message and keeps an optional cause.
 */
package kr.co.torsafen.gifcook.billing;

public class BillingResultException extends Exception {
    IabResult response;

    public BillingResultException(int response, String message) {
        this(new IabResult(response, message));
    }

    public BillingResultException(int response, String message, Exception source) {
        this(new IabResult(response, message), source);
    }

    public BillingResultException(IabResult r) {
        this(r, null);
    }

    public BillingResultException(IabResult r, Exception source) {
        super(r.getMessage(), source);
        response = r;
    }

    public IabResult getResponse() {
        return response;
    }
}
