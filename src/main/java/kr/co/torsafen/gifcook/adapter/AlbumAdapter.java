/*
 * Binds album items from an ImageCache to RecyclerView rows and keeps thumbnail loading aligned
 * with the visible window. The constructor hooks a ScrollListener and a ScrollTouchListener to the
 * RecyclerView, and both call scheduleLoad, which posts MSG_LOAD to LoadHandler so the cache loads
 * a padded range. bindHolder counts rows bound before their item is cached and reports busy.
 * ScrollListener later posts MSG_NOTIFY to rebind the visible rows and clears busy. Drawables
 * attached while binding are kept so setCache and release can reset them, and release detaches the
 * listeners and drops queued messages.
 */
package kr.co.torsafen.gifcook.adapter;

import android.net.Uri;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import daydream.core.common.AppInitializer;
import daydream.core.cache.ImageCache;
import daydream.core.data.CacheItem;
import daydream.core.util.CoreUtils;
import daydream.drawable.TypedDrawable;
import daydream.ui.listener.BusyListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

import kr.co.torsafen.gifcook.R;

public class AlbumAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Message codes read by LoadHandler: MSG_NOTIFY carries the adapter, MSG_LOAD carries the
     * cache.
     */
    static final int MSG_NOTIFY = 1;
    static final int MSG_LOAD = 2;

    static final int SCROLL_DELAY_MS = 200;

    /**
     * Set to null by release, which is why scheduleLoad checks it.
     */
    LoadHandler handler;
    protected BusyListener loadCallback;
    WeakReference recyclerRef;
    private WeakReference listenerRef;
    ImageCache cache;

    private LinkedList pendingTasks;
    /**
     * Rows bound since the last notify whose item was not yet cached. setCache and ScrollListener
     * reset it to zero after acting on it.
     */
    int pendingCount;
    /**
     * Last state seen by ScrollListener. It is also read by ScrollTouchListener to skip loads
     * while settling.
     */
    int scrollState;
    boolean isTouchIdle; // last touch action finished

    public AlbumAdapter(RecyclerView recyclerView, SelectionListener selectionListener) {
        super();
        scrollState = RecyclerView.SCROLL_STATE_IDLE;
        pendingCount = 0;
        pendingTasks = new LinkedList();
        isTouchIdle = true;

        handler = new LoadHandler();
        listenerRef = new WeakReference(selectionListener);
        recyclerRef = new WeakReference(recyclerView);
        recyclerView.addOnScrollListener(new ScrollListener(this));
        recyclerView.setOnTouchListener(new ScrollTouchListener(this));
    }

    /**
     * Pads the range by 3 rows before and 4 after, clamped to the cache size. For example, first
     * 10, last 20 and total 22 give 7..22, and first 1 gives a start of 0. The message carries the
     * cache current at posting time, so a load queued before setCache still targets the old cache.
     */
    void scheduleLoad(int firstIndex, int lastIndex, int delayMillis) {
        if (null == cache || null == handler) return;

        int reqStart = Math.max(firstIndex - 3, 0);
        int reqEnd = Math.min(lastIndex + 4, cache.getTotalCount());

        Message msg = handler.obtainMessage(MSG_LOAD, reqStart, reqEnd, cache);
        if (0 >= delayMillis) {
            handler.sendMessage(msg);
        } else {
            handler.sendMessageDelayed(msg, delayMillis);
        }
    }

    private void cancelPending() {
        if (null != pendingTasks) {
            // Each tracked drawable is reset so a load started for a previous binding or cache
            // stops affecting its view.
            for (Object task : pendingTasks) ((TypedDrawable) task).reset();
            pendingTasks.clear();
        }
    }

    /**
     * Casts to AlbumViewHolder, so a holder of another type throws ClassCastException.
     */
    public static ImageView getThumbnailView(RecyclerView.ViewHolder holder) {
        return (null == holder) ? null : ((AlbumViewHolder) holder).thumbnail;
    }

    @Override
    public int getItemCount() {
        return (null == cache) ? 0 : cache.getTotalCount();
    }

    public AlbumViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_album, parent, false);
        return new AlbumViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AlbumViewHolder) holder, position);
    }

    public void setLoadCallback(BusyListener callback) { loadCallback = callback; }

    /**
     * Resets the drawables attached for the old cache before swapping it in, and restarts the
     * pending count for the new data.
     */
    public synchronized void setCache(ImageCache imageCache) {
        cancelPending();
        cache = imageCache;
        pendingCount = 0;
    }

    public void bindHolder(AlbumViewHolder holder, int position) {
        if (null == holder || null == cache) return;

        CacheItem item = cache.peek(position);
        // Position 0 and binds with no callback are not counted, so they never raise the busy
        // state.
        if (0 != position && null == item && null != loadCallback) {
            pendingCount++;
            loadCallback.onBusyChanged(true);
        }

        View view = holder.itemView;
        // Forces the row visible on every bind, even when the item is still missing.
        if (View.VISIBLE != view.getVisibility()) view.setVisibility(View.VISIBLE);

        // item not loaded yet
        if (null == item) return;

        int visibility = item.hasCapability(3)
                            ? View.VISIBLE
                            : View.GONE;
        holder.sdcardIcon.setVisibility(visibility);

        // For media type 4, detail 9 is unboxed as a Long and narrowed to int, and a missing value
        // shows as a duration of 0. Any other type hides the duration text.
        if (4 == item.getMediaType()) {
            Object object = item.getDetails().get(9);
            int duration = (null == object) ? 0 : (int) (long) object;
            String timeText = AppInitializer.formatDuration(duration);
            holder.durationText.setText(timeText);
            holder.durationText.setVisibility(View.VISIBLE);
        } else {
            holder.durationText.setVisibility(View.GONE);
        }

        if (null != holder.thumbnail) {
            // attach may return null. Only non-null tasks are tracked, and the list grows until
            // setCache or release clears it.
            TypedDrawable task = ImageCache.attach(item, holder.thumbnail);
            if (null != task) pendingTasks.add(task);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateHolder(viewGroup, viewType);
    }

    /**
     * Nulls handler and cache before the list, so a later bindHolder returns at its cache check
     * and never touches the null pendingTasks. cancelPending runs before pendingTasks is nulled so
     * the drawables still get reset.
     */
    public void release() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        loadCallback = null;
        RecyclerView recyclerView = (RecyclerView) recyclerRef.get();
        if (null != recyclerView) {
            recyclerView.clearOnScrollListeners();
            recyclerView.setOnTouchListener(null);
            recyclerRef.clear();
        }
        cache = null;
        cancelPending();
        pendingTasks = null;
    }

    @Override
    public void onClick(View v) {
        // The selection listener and the RecyclerView are held weakly, so a click after either is
        // collected does nothing.
        if (null == cache) return;
        SelectionListener selectionListener = (SelectionListener) listenerRef.get();
        RecyclerView recyclerView = (RecyclerView) recyclerRef.get();
        if (
            null == recyclerView || null == selectionListener) return;

        int position = recyclerView.getChildAdapterPosition(v);

        // Acts only for a real adapter position that the listener reports as not selectable, and
        // only if the item is already cached.
        if (0 <= position && !selectionListener.isSelectable(position)) {
            CacheItem item = cache.getCached(position);
            if (null != item) {
                boolean isFlagged = CoreUtils.hasFlags(item.getFlags(), 1);
                boolean fromSdcard = item.hasCapability(3);

                String filePath = null;
                try {
                    // Either lookup may throw UnsupportedOperationException, which leaves that
                    // value null. A non-empty path gives a file Uri, otherwise the item's content
                    // Uri is used.
                    filePath = item.getFilePath();
                } catch (UnsupportedOperationException ignored) {}

                Uri uri = null;
                try {
                    uri = TextUtils.isEmpty(filePath) ? item.getContentUri() : Uri.fromFile(new File(filePath));
                } catch (UnsupportedOperationException ignored) {}

                selectionListener.onItemSelected(uri, filePath, isFlagged, fromSdcard);
            }
        }
    }
}
