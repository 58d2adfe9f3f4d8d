/*
 * Puts an m ad view into the container and swaps in a house image when FacebookAdListener receives
 * a(b, i). load builds the view from the banner id string, adds it to the container, attaches the
 * listener and then calls a(). destroy tears the view down and sets the destroyed flag, which both
 * listener classes check before they touch the banner. load needs a non-null container, and
 * destroy sets the container to null.
 */
package kr.co.torsafen.gifcook.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.l;
import com.facebook.ads.m;

import daydream.core.common.AppInitializer;

import java.util.Locale;

import kr.co.torsafen.gifcook.R;

public class FacebookAdBanner extends AdBanner {
    /**
     * Package-private so that the listeners can read it; once destroy runs it stays true.
     */
    boolean destroyed;
    m adView;

    public FacebookAdBanner(ViewGroup container) {
        super(container);

        this.destroyed = false;
    }

    @Override
    public void destroy() {
        this.destroyed = true;

        if (this.adView != null) {
            this.adView.removeAllViews();
            this.adView.setAdListener(null);
            this.adView.b();

            if (this.container != null) {
                this.container.removeView(this.adView);
                // With the container cleared, a later showFallbackBanner adds nothing.
                this.container = null;
            }

            this.adView = null;
        }
    }

    @Override
    public boolean load(Activity activity, int slot) {
        String adId = activity.getString(R.string.facebook_ad_cmd_banner_pmid);
        this.adView = new m(activity, adId, l.BANNER_320_50);
        // The container must be non-null here; it is null after destroy.
        this.container.addView(this.adView);
        this.adView.setAdListener(new FacebookAdListener(this));
        this.adView.a();
        return true;
    }

    // shows a clickable house banner image in place of the ad
    protected void showFallbackBanner() {
        if (this.container != null) {
            int imageRes;
            if (Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage()))
                switch ((int) (System.currentTimeMillis() % 3)) {
                    case 0:
                        imageRes = R.drawable.foto_banner_1;
                        break;
                    case 1:
                        imageRes = R.drawable.foto_banner_2;
                        break;
                    default:
                        imageRes = R.drawable.foto_banner_3;
                }
            else
                imageRes = R.drawable.foto_banner_2_en;

            ImageView imageView = new ImageView(this.container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(imageRes);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppInitializer.dpToPx(50)));
            this.container.addView(imageView);
            // The listener is set on the container rather than on the image, so a click anywhere
            // in the container opens the app.
            this.container.setOnClickListener(new BannerClickListener(this));
        }
    }
}
