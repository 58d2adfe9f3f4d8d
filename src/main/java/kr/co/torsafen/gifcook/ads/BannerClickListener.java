/*
 * Opens a fixed app package through AppLauncher.launchOrOpenMarket when clicked, but does nothing
 * once the owning banner's destroyed flag is set, which is read at click time.
 */
package kr.co.torsafen.gifcook.ads;

import android.view.View;

import kr.co.torsafen.gifcook.ui.AppLauncher;

class BannerClickListener
  implements View.OnClickListener
{
  final FacebookAdBanner owner;

  BannerClickListener(FacebookAdBanner banner)
  {
    this.owner = banner;
  }

  @Override
  public void onClick(View view)
  {
    if (this.owner.destroyed)
      return;
    AppLauncher.launchOrOpenMarket(view.getContext(), "kr.co.torsafen.fourto");
  }
}
