/*
 * Receives the comma-joined address text, called by GeocodeTask on the main thread.
 */
package daydream.core.thumbnail;

public interface AddressCallback {
  void onAddressReady(String address);
}
