/*
 * A LoadListener that only forwards each finished LoadHandle to the ThumbnailLoader it was built
 * with, by calling that loader's onComplete.
 */
package daydream.core.thumbnail;

import daydream.core.task.LoadHandle;
import daydream.core.task.LoadListener;

/**
 * Hands the finished job of startWithTask back to its loader.
 */
class InnerLoadListener implements LoadListener {
  final ThumbnailLoader owner;

  InnerLoadListener(ThumbnailLoader owner) {
    this.owner = owner;
  }

  @Override
  public void onComplete(LoadHandle job) {
    owner.onComplete(job);
  }
}
