/*
 * Whenever the snackbar is dismissed, whatever the event code, runs the base callback and then
 * moves the activity on with finishStep.
 */
package kr.co.torsafen.gifcook.activity;

import android.support.design.widget.Snackbar;

class VideoSnackbarCallback extends Snackbar.Callback {
	VideoSnackbarCallback(GifFromVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismissed(Snackbar snackbar, int event) {
		super.onDismissed(snackbar, event);
		activity.finishStep();
	}

	final GifFromVideoActivity activity;
}
