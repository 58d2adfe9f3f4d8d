/*
 * A background LoadTask that looks up an Address for the stored coordinate pair. It uses the task
 * package's Geocoder, built from the host's app context, and execute returns that Address so the
 * listener can pass it on.
 */
package daydream.core.thumbnail;

import android.location.Address;

import daydream.core.task.CancelChecker;
import daydream.core.task.Geocoder;
import daydream.core.task.LoadTask;

class AddressSource implements LoadTask {
  private double[] latLng;
  final GeocodeTask owner;

  protected AddressSource(GeocodeTask owner, double latLng[]) {
    this.owner = owner;
    this.latLng = latLng;
  }

  /**
   * checker is not consulted here; cancellation is checked only after the job completes.
   */
  public Address geocode(CancelChecker checker) {
    Geocoder g = new Geocoder(owner.host.getAppContext());
    // Elements 0 and 1 are passed in that order, so an array with fewer than two elements throws
    // ArrayIndexOutOfBoundsException here.
    return g.lookupAddress(latLng[0], latLng[1], true);
  }

  @Override
  public Object execute(CancelChecker checker) {
    return geocode(checker);
  }
}
