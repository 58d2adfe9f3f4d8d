/*
 * A static entry point: of wraps the given views in a new ViewAnimator that can then be chained.
 */
package kr.co.torsafen.gifcook.ui;

import android.view.View;

public class AnimatorFactory {

	// A utility class, it must not be instantiated!
	private AnimatorFactory() {}

	public static ViewAnimator of(View... views) {
		return new ViewAnimator(views);
	}
}
