/*
 * Dispatches posted messages by their what code. MSG_HIDE hides progress on the activity in obj, 2
 * smooth-scrolls the RecyclerView in obj to position arg1, and 3 runs obj if it is a Runnable. A
 * null obj and unknown codes are ignored, but an obj of the wrong type for codes MSG_HIDE or 2
 * throws ClassCastException.
 */
package kr.co.torsafen.gifcook.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;

// Handles delayed activity callbacks.
class ItemListHandler
		extends Handler {
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case ItemListExActivity.MSG_HIDE: {
				final ItemListExActivity activity = (ItemListExActivity) message.obj;
				if (activity != null)
					activity.hideProgress();
				break;
			}
			case 2: {
				RecyclerView recyclerView = (RecyclerView) message.obj;
				if (recyclerView != null)
					recyclerView.smoothScrollToPosition(message.arg1);
				break;
			}
			case 3:
				if (message.obj instanceof Runnable)
					((Runnable) message.obj).run();
				break;
			default:
				break;
		}
	}
}
