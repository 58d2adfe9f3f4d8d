/*
 * A mutable holder that a callee writes an error code into; the no-argument form starts at 0.
 */
package daydream.core.common;

/**
 * An int out-parameter, used for error codes.
 */
public class ErrorCodeRef {

    public int code;

    public ErrorCodeRef() {
    }

    public ErrorCodeRef(int code) {
        this.code = code;
    }
}
