/*
 * Pages full-size media from an ImageCache through a RecyclingPagerAdapter. The count is zero
 * until setActive(true) has been called and a cache is set. Toggling the active state triggers a
 * full data change so pages appear or vanish. populateItem binds a PhotoView to the item, and
 * onHolderRecycled releases it. Taps on a page are forwarded to the click listener given to the
 * constructor.
 */
package kr.co.torsafen.gifcook.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import daydream.core.cache.ImageCache;
import daydream.core.data.CacheItem;

import kr.co.torsafen.gifcook.widget.PageHolder;
import kr.co.torsafen.gifcook.widget.RecyclingPagerAdapter;
import kr.co.torsafen.gifcook.widget.photoview.OnViewTapListener;
import kr.co.torsafen.gifcook.widget.photoview.PhotoView;

public class PhotoPagerAdapter extends RecyclingPagerAdapter {

    private ImageCache mediaSet;
    private OnViewTapListener tapListener;
    private boolean isActive;

    public PhotoPagerAdapter(final View.OnClickListener clickListener) {
        super();

        // With no click listener, pages get no tap handler.
        if (null != clickListener) tapListener = new PhotoTapListener(this, clickListener);
    }

    public Intent createShareIntent(int position) {
        // An inactive adapter has a count of 0, so it returns null without touching mediaSet. A
        // cached item yields an ACTION_SEND intent with its content Uri, its MIME type and read
        // permission granted to the receiver.
        if (position < getItemCount()) {
            CacheItem item = mediaSet.getCached(position);
            if (null != item) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, item.getContentUri());
                shareIntent.setType(item.getMimeType());
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return shareIntent;
            }
        }
        return null;
    }

    public void setItemZoomed(int position, boolean zoomed) {
        // getHolder may return null for a page that is not currently built, in which case nothing
        // happens.
        PhotoPagerHolder holder = (PhotoPagerHolder) getHolder(position);
        if (null != holder) {
            PhotoView photoView = holder.photoView;
            if (null != photoView) {
                if (zoomed) photoView.zoomIn();
                else photoView.resetZoom();
            }
        }
    }

    public void setMediaSet(ImageCache cache) {
        mediaSet = cache;
    }

    public void recycleHolder(@NonNull PhotoPagerHolder holder) {
        // Runs the superclass bookkeeping before freeing the PhotoView's content. The override
        // below routes here, and this method calls super directly, so there is no loop.
        super.onHolderRecycled(holder);
        holder.photoView.recycle(true);
    }

    public void bindPhoto(@NonNull PhotoPagerHolder holder, int position) {
        if (null == mediaSet) return;

        // On a cache miss, the cache is moved to this position and the item is fetched. If the
        // item is still missing, the PhotoView is left as it was.
        CacheItem item = mediaSet.peek(position);
        if (null == item) {
            mediaSet.setPosition(position);
            item = mediaSet.getItem(position);
            if (null == item) return;
        }

        PhotoView photo = holder.photoView;
        // The view is prepared before the tap listener and item are set.
        photo.prepare(true);
        if (null != tapListener) photo.setOnViewTapListener(tapListener);
        photo.setMediaItem(item);
    }

    @Override
    public void onHolderRecycled(PageHolder holder) {
        recycleHolder((PhotoPagerHolder) holder);
    }

    @Override
    public void populateItem(PageHolder holder, int position) {
        bindPhoto((PhotoPagerHolder) holder, position);
    }

    public void setActive(boolean active) {
        // Notifies only on an actual change, so repeated calls with the same value cost nothing.
        if (isActive != active) {
            isActive = active;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    public int getItemCount() {
        return (isActive && null != mediaSet) ? mediaSet.getTotalCount() : 0;
    }

    public PhotoPagerHolder createViewHolder(@NonNull ViewGroup parent) {
        return new PhotoPagerHolder(parent);
    }

    @Override
    public PageHolder createHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }
}
