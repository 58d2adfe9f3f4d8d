/*
 * Callback interface with one method that takes the new busy state.
 */
package daydream.ui.listener;

/**
 * Told when work starts (true) and when it ends (false).
 */
public interface BusyListener {

    void onBusyChanged(boolean busy);
}
