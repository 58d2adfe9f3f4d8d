/*
 * Deferred call: when run, it passes the stored URI to openVideoWithPermission, with null and true
 * as the first two arguments.
 */
package kr.co.torsafen.gifcook.activity;

import android.net.Uri;

class ItemListDelayedLoad
		implements Runnable {
	ItemListDelayedLoad(ItemListExActivity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}

	@Override
	public void run() {
		activity.openVideoWithPermission(null, true, uri);
	}

	final ItemListExActivity activity;
	final Uri uri;
}
