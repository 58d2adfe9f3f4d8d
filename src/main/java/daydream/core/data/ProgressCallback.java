package daydream.core.data;

/**
 * Progress sink a long operation (move, copy, GIF export) posts to; index 1 and up names the
 * item or sub-step, index 0 the whole run. CallbackForwarder relays each call to a
 * CommandListener.
 */
public interface ProgressCallback {

    /**
     * Announces a sub-step: max is its size (the progress maximum), unit its unit. Returns the
     * step interval at which progress should be posted.
     */
    int onStep(int index, int max, int unit);

    /**
     * The sub-step finished with the given progress code and status; title may carry a name.
     */
    void postText(int index, int code, int arg, String title);

    /**
     * A message for the sub-step, such as the name of the next file.
     */
    void postMessage(int index, String message);

    /**
     * Progress of the sub-step; at index 0 the code is the number of items done.
     */
    void postEvent(int index, int code, int arg);
}
