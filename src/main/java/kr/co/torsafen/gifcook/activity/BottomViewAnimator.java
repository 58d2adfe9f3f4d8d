/*
 * Plays a two-step slide-and-fade on the activity's bottom panel and swaps the panel's content
 * between the steps. start stores the duration and plays step 0, and this object is the listener
 * for its own animations. When step 0 ends, next applies the hide and show targets, the time bar
 * range flag and the texts, then plays the slide-in. When that ends, next restores the playing
 * state and clears the activity's busy flag. Call the setters before start, because next reads
 * what they store.
 */
package kr.co.torsafen.gifcook.activity;

import android.view.View;

import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.ui.AnimatorFactory;
import kr.co.torsafen.gifcook.ui.ViewHelper;
import kr.co.torsafen.gifcook.ui.StepListener;
import kr.co.torsafen.gifcook.ui.ViewAnimator;

// Bottom panel animation callback.
class BottomViewAnimator
		implements StepListener {
	public BottomViewAnimator(GifFromVideoActivity activity, int direction) {
		this.activity = activity;
		bottomView = activity.findViewById(R.id.bottomViewRoot);
		this.direction = direction;
	}

	// Step 0 slides out and fades, later steps slide in and fade back.
	private ViewAnimator createAnimator(int step) {
		ViewAnimator animator = AnimatorFactory.of(new View[]{bottomView});
		// Only the sign of direction counts: 3 and 1 both give 1, while 0 and -7 both give -1, so
		// zero moves the same way as a negative value.
		int sign = direction > 0 ? 1 : -1;
		if (step == 0)
			animator.translate(0.0F, sign * -500).alpha(1.0F, 0.0F).makeVisible();
		else
			animator.translate(sign * 500, 0.0F).alpha(0.2F, 1.0F).applyStartValues();
		animator.setDuration(duration).setListener(this);
		return animator;
	}

	public BottomViewAnimator setEndState(Boolean value) {
		endFlag = value;
		return this;
	}

	public BottomViewAnimator setMessages(int stepRes, int doneTextRes) {
		this.stepDescRes = stepRes;
		this.doneTextRes = doneTextRes;
		return this;
	}

	public BottomViewAnimator setVisibilityTargets(int[] hide, int[] show) {
		showViews = show;
		hideViews = hide;
		return this;
	}

	// Toggles panel visibility and text after the first step, finishes after the second.
	@Override
	public void next() {
		// The post-increment tests the old value. The first callback (0 becoming 1) swaps content
		// and starts the slide-in with step 1, and every later call takes the finishing branch.
		if (step++ == 0) {
			// hideViews get View.GONE and showViews get View.VISIBLE.
			ViewHelper.applyVisibility(activity, hideViews, View.GONE);
			ViewHelper.applyVisibility(activity, showViews, View.VISIBLE);
			// A null endFlag leaves both the time bar range and, later, the playing state
			// unchanged.
			if (activity.timeBar != null && endFlag != null)
				activity.timeBar.setRangeEnabled(endFlag.booleanValue());
			// A resource id of 0 means keep the current text.
			if (stepDescRes != 0)
				activity.stepDesc.setText(stepDescRes);
			if (doneTextRes != 0)
				activity.doneCheck.setText(doneTextRes);
			createAnimator(step).start();
		} else {
			if (endFlag != null && activity.presenter != null)
				activity.presenter.setPlaying(endFlag.booleanValue());
			activity.busy = false;
		}
	}

	public void start(int duration) {
		this.duration = duration;
		// Resetting step lets the same instance be started again.
		step = 0;
		createAnimator(step).start();
	}

	private final View bottomView;
	private final int direction;
	private int doneTextRes;
	private int stepDescRes;
	private int duration;
	private Boolean endFlag;
	private int[] showViews;
	private int[] hideViews;
	private int step;
	final GifFromVideoActivity activity;
}
