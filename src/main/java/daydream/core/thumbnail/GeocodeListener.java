package daydream.core.thumbnail;

import daydream.core.task.LoadHandle;
import daydream.core.task.LoadListener;

/**
 * Turns a finished lookup into main-thread delivery unless the job was cancelled.
 */
class GeocodeListener implements LoadListener {
  final GeocodeTask owner;

  GeocodeListener(GeocodeTask owner) {
    this.owner = owner;
  }

  @Override
  public void onComplete(LoadHandle handle) {
    // Cleared unless a later request replaced it, so a cancel() after completion does nothing.
    if (owner.request == handle)
      owner.request = null;
    if (!handle.isCancelled())
      owner.handler.post(new AddressDelivery(this, handle));
  }
}
