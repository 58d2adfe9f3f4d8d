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
  public void onComplete(LoadHandle j) {
    // Cleared unless a later request replaced it, so a cancel() after completion does nothing.
    if (owner.request == j)
      owner.request = null;
    if (!j.isCancelled())
      owner.handler.post(new AddressDelivery(this, j));
  }
}
