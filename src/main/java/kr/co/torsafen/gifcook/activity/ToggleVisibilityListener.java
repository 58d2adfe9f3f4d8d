/*
 * Clicks are ignored unless the image pager is VISIBLE. Otherwise a VISIBLE icon bar becomes GONE,
 * a GONE or INVISIBLE bar becomes VISIBLE, and a null bar is skipped.
 */
package kr.co.torsafen.gifcook.activity;

import android.view.View;

// Toggles the bottom icons while the pager is shown.
class ToggleVisibilityListener
		implements View.OnClickListener {
	ToggleVisibilityListener(ItemListExActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.imagePager.getVisibility() != View.VISIBLE)
			return;
		if (activity.bottomIconBack != null)
			activity.bottomIconBack.setVisibility(activity.bottomIconBack.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	final ItemListExActivity activity;
}
