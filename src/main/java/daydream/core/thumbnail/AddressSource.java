package daydream.core.thumbnail;

import android.location.Address;

import daydream.core.task.CancelChecker;
import daydream.core.task.Geocoder;
import daydream.core.task.LoadTask;

class AddressSource implements LoadTask {
  private double[] d;
  final GeocodeTask owner;

  protected AddressSource(GeocodeTask owner, double d[]) {
    this.owner = owner;
    this.d = d;
  }

  /**
   * q is not consulted here; cancellation is checked only after the job completes.
   */
  public Address geocode(CancelChecker q) {
    Geocoder g = new Geocoder(owner.host.getAppContext());
    return g.lookupAddress(d[0], d[1], true);
  }

  @Override
  public Object execute(CancelChecker q) {
    return geocode(q);
  }
}
