/*
 * Click handler that shares the activity's current item, whichever view was clicked.
 */
package kr.co.torsafen.gifcook.activity;

import android.view.View;

class ItemListClickListener
		implements View.OnClickListener {
	ItemListClickListener(ItemListExActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.shareCurrentItem();
	}

	final ItemListExActivity activity;
}
