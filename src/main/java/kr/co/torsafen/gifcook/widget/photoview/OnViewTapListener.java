/*
 * A callback that PhotoView invokes for each tap, passing itself and view-local coordinates.
 */
package kr.co.torsafen.gifcook.widget.photoview;

import android.view.View;

/**
 * Told when the user taps a PhotoView; x and y are the tap position in the view.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
