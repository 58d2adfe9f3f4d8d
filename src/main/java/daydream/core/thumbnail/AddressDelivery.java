/*
 * A Runnable that is posted to GeocodeTask's main-looper handler. When it runs, it casts the
 * finished job's result to Address and passes it to deliverAddress.
 */
package daydream.core.thumbnail;

import android.location.Address;

import daydream.core.task.LoadHandle;

class AddressDelivery implements Runnable {
  final LoadHandle handle;
  final GeocodeListener owner;

  AddressDelivery(GeocodeListener owner, LoadHandle handle) {
    this.owner = owner;
    this.handle = handle;
  }

  @Override
  public void run() {
    owner.owner.deliverAddress((Address) handle.get());
  }
}
