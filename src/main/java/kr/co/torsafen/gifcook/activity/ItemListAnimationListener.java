/*
 * When an animation ends, applies one visibility value to the activity's full background, image
 * pager and bottom icon bar, so these views change only after the animation has played. Start and
 * repeat events are ignored.
 */
package kr.co.torsafen.gifcook.activity;

import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.animation.Animation;

import kr.co.torsafen.gifcook.R;

// Applies visibility after the fade animation.
class ItemListAnimationListener
		implements Animation.AnimationListener {
	ItemListAnimationListener(ItemListExActivity activity, int visibility) {
		this.activity = activity;
		this.visibility = visibility;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Any target other than VISIBLE, such as GONE or INVISIBLE, also shows the app bar again.
		// A VISIBLE target leaves the app bar as it is.
		if (visibility != View.VISIBLE)
			((AppBarLayout) activity.findViewById(R.id.appBar)).setVisibility(View.VISIBLE);
		activity.fullBackground.setVisibility(visibility);
		activity.imagePager.setVisibility(visibility);
		activity.bottomIconBack.setVisibility(visibility);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	final ItemListExActivity activity;
	final int visibility;
}
