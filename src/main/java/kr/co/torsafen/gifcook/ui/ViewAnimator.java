/*
 * Collects property animators for a fixed set of views and plays them together as one AnimatorSet.
 */
package kr.co.torsafen.gifcook.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a slide and fade over a set of views: translationX (px) and alpha, each from a
 * value to a value. The listener hears next() once, when the step ends.
 */
public class ViewAnimator extends AnimatorListenerAdapter {
	private final View[] views;
	/**
	 * Animators accumulate: each translate or alpha call adds one animator per view, and nothing
	 * removes them.
	 */
	private final List<ObjectAnimator> animators = new ArrayList<>();
	private long duration;
	private StepListener listener;

	ViewAnimator(View[] views) {
		this.views = views;
	}

	public ViewAnimator translate(float from, float to) {
		for (View v : views) animators.add(ObjectAnimator.ofFloat(v, View.TRANSLATION_X, from, to));
		return this;
	}

	public ViewAnimator alpha(float from, float to) {
		for (View v : views) animators.add(ObjectAnimator.ofFloat(v, View.ALPHA, from, to));
		return this;
	}

	/**
	 * The step starts from the views as shown: they are made visible at once.
	 */
	public ViewAnimator makeVisible() {
		for (View v : views) v.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * The views take the start values at once, before start().
	 */
	public ViewAnimator applyStartValues() {
		// A play time of 0 writes each animator's from value to its view at once.
		for (ObjectAnimator a : animators) a.setCurrentPlayTime(0);
		return this;
	}

	public ViewAnimator setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public ViewAnimator setListener(StepListener listener) {
		this.listener = listener;
		return this;
	}

	public void start() {
		AnimatorSet set = new AnimatorSet();
		// A new set is built each time, so start can be called again; the list is copied because
		// playTogether takes a collection of Animator.
		set.playTogether(new ArrayList<Animator>(animators));
		// Without setDuration the field is 0, and the set ends at once.
		set.setDuration(duration);
		set.addListener(this);
		set.start();
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Android also calls onAnimationEnd after a cancel, so next runs in that case too.
		if (listener != null) listener.next();
	}
}
