package kr.co.torsafen.gifcook.adapter;

import android.view.ViewGroup;

import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.ui.ViewHelper;
import kr.co.torsafen.gifcook.widget.PageHolder;
import kr.co.torsafen.gifcook.widget.photoview.PhotoView;

/**
 * bindPhoto and recycleHolder dereference photoView without a null check, so pager_item must
 * contain imgView.
 */
class PhotoPagerHolder extends PageHolder {

    final PhotoView photoView;

    PhotoPagerHolder(ViewGroup parent) {
        super(ViewHelper.inflate(parent, R.layout.pager_item));
        photoView = (PhotoView) ViewHelper.findView(view, R.id.imgView);
    }
}
