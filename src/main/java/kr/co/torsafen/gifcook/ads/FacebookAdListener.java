/*
 * Handles m view callbacks for a FacebookAdBanner: a(b, i) hides and removes the view and then
 * shows the fallback image, a(b) makes the view visible, and b(b) does nothing. Both acting
 * callbacks return early once the banner is destroyed or its view is gone, and any Throwable from
 * the fallback is swallowed.
 */
package kr.co.torsafen.gifcook.ads;

import android.view.View;

import com.facebook.ads.b;
import com.facebook.ads.i;
import com.facebook.ads.j;

class FacebookAdListener
  implements j
{
  final FacebookAdBanner owner;

  FacebookAdListener(FacebookAdBanner banner)
  {
    this.owner = banner;
  }

  @Override
  public void a(b ad, i error)
  {
    if ((this.owner.destroyed) || (this.owner.adView == null))
      return;
    this.owner.adView.setVisibility(View.GONE);
    this.owner.container.removeView(this.owner.adView);
    try
    {
      this.owner.showFallbackBanner();
    }
    catch (Throwable ignored)
    {
    }
  }

  @Override
  public void a(b ad)
  {
    if ((this.owner.destroyed) || (this.owner.adView == null))
      return;
    this.owner.adView.setVisibility(View.VISIBLE);
  }

  @Override
  public void b(b ad)
  {
  }
}
