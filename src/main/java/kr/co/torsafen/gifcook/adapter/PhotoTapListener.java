/*
 * Forwards PhotoView taps to a plain View.OnClickListener, passing the tapped view and dropping
 * the tap coordinates.
 */
package kr.co.torsafen.gifcook.adapter;

import android.view.View;

import kr.co.torsafen.gifcook.widget.photoview.OnViewTapListener;

class PhotoTapListener implements OnViewTapListener {
    final PhotoPagerAdapter owner;
    final View.OnClickListener listener;

    PhotoTapListener(PhotoPagerAdapter pagerAdapter, View.OnClickListener listener) {
        owner = pagerAdapter;
        this.listener = listener;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        listener.onClick(view);
    }
}
