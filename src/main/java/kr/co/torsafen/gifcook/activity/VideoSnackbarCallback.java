package kr.co.torsafen.gifcook.activity;

import android.support.design.widget.Snackbar;
import android.support.design.widget.by;

class VideoSnackbarCallback extends by {
	VideoSnackbarCallback(GifFromVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(Snackbar snackbar, int event) {
		super.a(snackbar, event);
		activity.finishStep();
	}

	final GifFromVideoActivity activity;
}
