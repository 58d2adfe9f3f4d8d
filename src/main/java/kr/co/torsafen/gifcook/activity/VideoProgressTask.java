/*
 * Reads the playback position and reposts the activity's seekRunnable so that the next update
 * falls on a 200 ms boundary.
 */
package kr.co.torsafen.gifcook.activity;

// Update loop aligned to 200 ms steps.
class VideoProgressTask
		implements Runnable {
	VideoProgressTask(GifFromVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int pos = (int) activity.updateSeekPosition();
		// Example: position 1130 gives 1130 % 200 = 130, so the next run comes 70 ms later, near
		// 1200. Position 1200 waits the full 200 ms.
		activity.handler.postDelayed(activity.seekRunnable, 200 - pos % 200);
	}

	final GifFromVideoActivity activity;
}
