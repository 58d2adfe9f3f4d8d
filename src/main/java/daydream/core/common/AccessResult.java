/*
 * A mutable holder whose value a callee sets for the caller to read.
 */
package daydream.core.common;

/**
 * A boolean out-parameter.
 */
public class AccessResult {

    public boolean value;

    public AccessResult(boolean value) {
        this.value = value;
    }
}
