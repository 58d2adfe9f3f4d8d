/*
 * Forwards each selected page position to updateAdjacentPages on the activity. Other page events
 * fall through to SimpleOnPageChangeListener.
 */
package kr.co.torsafen.gifcook.activity;

import kr.co.torsafen.gifcook.widget.SimpleOnPageChangeListener;

class ItemListPageListener extends SimpleOnPageChangeListener {
	ItemListPageListener(ItemListExActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.updateAdjacentPages(position);
	}

	final ItemListExActivity activity;
}
