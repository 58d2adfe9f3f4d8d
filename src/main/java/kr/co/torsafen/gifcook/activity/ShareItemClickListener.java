/*
 * Turns a tap in the share list into a launch. The tapped position goes to the list's adapter
 * together with a share intent from the activity's presenter, and then the activity moves on one
 * step.
 */
package kr.co.torsafen.gifcook.activity;

import android.view.View;
import android.widget.AdapterView;

import kr.co.torsafen.gifcook.adapter.ShareAdapter;

class ShareItemClickListener
		implements AdapterView.OnItemClickListener {
	ShareItemClickListener(GifFromVideoActivity activity) {
		this.activity = activity;
	}

	// Delegates the selected item to the share adapter.
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Nothing happens without a presenter, because the share intent comes from it.
		if (adapterView == null || activity.presenter == null)
			return;
		// The cast assumes the list's adapter is a ShareAdapter.
		ShareAdapter adapter = (ShareAdapter) adapterView.getAdapter();
		if (adapter != null) {
			// A new share intent is built from the presenter on every tap.
			adapter.launchTarget(position, activity.presenter.createShareIntent());
			// The step finishes only when an adapter handled the item.
			activity.finishStep();
		}
	}

	final GifFromVideoActivity activity;
}
