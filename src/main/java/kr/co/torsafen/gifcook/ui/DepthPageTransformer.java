/*
 * Animates ViewPager pages. A page at a position in (0,1) fades, shrinks toward MIN_SCALE and is
 * shifted left by its own offset, so it seems to stay in place while the next page slides over it.
 * Every other page is reset to full size and opacity.
 */
package kr.co.torsafen.gifcook.ui;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;

		if (position > 0 && position < 1) { // (0,1)
			view.setAlpha(1 - position);
			view.setTranslationX(-view.getWidth() * position);
			// For example, position 0.5 gives scale 1 - 0.25 * 0.5 = 0.875, alpha 0.5 and a shift
			// of half the page width.
			float scaleFactor = 1 - (1- MIN_SCALE) * position;
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);

		} else { // (-Infinity,0] 또는 [1,+Infinity)
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		}

    }
}
