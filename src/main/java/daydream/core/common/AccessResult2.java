package daydream.core.common;

/**
 * An int out-parameter, used for error codes.
 */
public class AccessResult2 {

    public int code;

    public AccessResult2() {
    }

    public AccessResult2(int code) {
        this.code = code;
    }
}
