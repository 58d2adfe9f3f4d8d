/*
 * ViewAnimator calls next from onAnimationEnd whenever a listener has been set.
 */
package kr.co.torsafen.gifcook.ui;

/**
 * Told when one animation step of a ViewAnimator has ended.
 */
public interface StepListener {
	void next();
}
