package kr.co.torsafen.gifcook.activity;

import daydream.core.cache.CacheListener;

// Updates progress and adapter while loading.
class ItemListDataListener
		implements CacheListener {
	ItemListDataListener(ItemListExActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSizeChanged(int id, int totalComplete) {
	}

	@Override
	public void onLoadingStarted(int id, long current) {
		// Every progress tick shows the progress UI again.
		activity.showProgress();
	}

	// Refreshes the adapter and opens the spinner if an open was pending.
	@Override
	public void onLoadingFinished(int id, boolean success, long resultId) {
		activity.hideProgress();
		if (activity.folderAdapter != null)
			activity.folderAdapter.notifyDataSetChanged();
		// pendingOpen is set by ItemListBackHandler and is not cleared here. The click check
		// avoids opening twice.
		if (activity.pendingOpen && !activity.folderNavSpinner.isClickInProgress())
			activity.folderNavSpinner.performClickInternal();
	}

	@Override
	public void onContentChanged(int id, int totalComplete) {
	}

	final ItemListExActivity activity;
}
