/*
 * Maps busy-state changes to the activity's progress indicator. Becoming busy shows it and
 * schedules a hide after 2000 ms, and becoming idle hides it at once.
 */
package kr.co.torsafen.gifcook.activity;

import daydream.ui.listener.BusyListener;

class ItemListCallback
		implements BusyListener {
	ItemListCallback(ItemListExActivity activity) {
		this.activity = activity;
	}

	// Toggles the busy UI.
	@Override
	public void onBusyChanged(boolean busy) {
		if (busy) {
			activity.scheduleHide(2000);
			activity.showProgress();
		} else {
			activity.hideProgress();
		}
	}

	final ItemListExActivity activity;
}
