package daydream.core.thumbnail;

import android.location.Address;

import daydream.core.task.LoadHandle;

/**
 * Runs on the main looper; the result must be an Address or null.
 */
class AddressDelivery implements Runnable {
  final LoadHandle result;
  final GeocodeListener owner;

  AddressDelivery(GeocodeListener owner, LoadHandle result) {
    this.owner = owner;
    this.result = result;
  }

  @Override
  public void run() {
    owner.owner.deliverAddress((Address) result.get());
  }
}
