package kr.co.torsafen.gifcook.activity;

import daydream.core.cache.CacheListener;

// Updates progress and adapter while loading.
class ItemListDataListener
		implements CacheListener {
	ItemListDataListener(ItemListExActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSizeChanged(int id, int count) {
	}

	@Override
	public void onLoadingStarted(int id, long generation) {
		// Every progress tick shows the progress UI again.
		activity.showProgress();
	}

	// Refreshes the adapter and opens the spinner if an open was pending.
	@Override
	public void onLoadingFinished(int id, boolean failed, long generation) {
		activity.hideProgress();
		if (activity.folderAdapter != null)
			activity.folderAdapter.notifyDataSetChanged();
		// pendingOpen is set by ItemListSpinnerListener and is not cleared here. The click check
		// avoids opening twice.
		if (activity.pendingOpen && !activity.folderNavSpinner.isClickInProgress())
			activity.folderNavSpinner.performClickInternal();
	}

	@Override
	public void onContentChanged(int id, int generation) {
	}

	final ItemListExActivity activity;
}
