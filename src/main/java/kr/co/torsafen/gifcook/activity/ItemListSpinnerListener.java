/*
 * Gates the folder spinner, which may open only while the activity's folder adapter reports no
 * change.
 */
package kr.co.torsafen.gifcook.activity;

import kr.co.torsafen.gifcook.widget.SpinnerNotifyListener;

class ItemListSpinnerListener
		implements SpinnerNotifyListener {
	ItemListSpinnerListener(ItemListExActivity activity) {
		this.activity = activity;
	}

	// Defers opening while the folder list reloads.
	@Override
	public boolean shouldOpen() {
		// When the folder list has changed, opening is postponed until its reload completes.
		if (activity.folderAdapter != null && activity.folderAdapter.hasChanged()) {
			// The flag stays set for the activity to act on; nothing here clears it.
			activity.pendingOpen = true;
			return false;
		}
		return true;
	}

	@Override
	public void onDismissed() {
	}

	final ItemListExActivity activity;
}
