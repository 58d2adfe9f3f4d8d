/*
 * Gives a view a click handler whose body is empty, so taps change nothing.
 */
package kr.co.torsafen.gifcook.activity;

import android.view.View;

// Click listener that does nothing.
class VideoClickListener
		implements View.OnClickListener {
	VideoClickListener(GifFromVideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
	}

	final GifFromVideoActivity activity;
}
