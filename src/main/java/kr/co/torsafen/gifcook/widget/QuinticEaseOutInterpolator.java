/*
 * Quintic ease-out curve 1 + (t-1)^5 with a fast start; t=0.5 gives 0.96875.
 */
package kr.co.torsafen.gifcook.widget;

import android.view.animation.Interpolator;

final class QuinticEaseOutInterpolator implements Interpolator {

	public float getInterpolation(float t) {
		t -= 1F;
		return 1F + t * (t * t * t * t);
	}
}
