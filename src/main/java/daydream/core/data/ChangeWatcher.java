/*
 * Registers one observer for all the given URIs, descendants included. It turns their change
 * callbacks into a dirty flag and a notification to the source's listeners. The flag is atomic:
 * hasChanged consumes a set flag, and onChange notifies only on the step from clean to dirty, so a
 * burst of changes before the next check sends a single notification.
 */
package daydream.core.data;

import android.database.ContentObserver;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import daydream.core.cache.AppServices;

/**
 * Watches MediaStore URIs for a source. A change marks it dirty and tells the source's listeners;
 * hasChanged reports and clears the mark. A new watcher starts dirty, so the first check loads.
 */
public class ChangeWatcher {
    private final AbstractMediaSource source;
    private final AtomicBoolean dirty = new AtomicBoolean(true);
    private final UriObserver observer;

    public ChangeWatcher(AbstractMediaSource source, Uri[] uris, AppServices services) {
        this.source = source;
        this.observer = new UriObserver(this);
        for (Uri uri : uris) {
            services.getContentResolver().registerContentObserver(uri, true, observer);
        }
    }

    public ChangeWatcher(AbstractMediaSource source, Uri uri, AppServices services) {
        this(source, new Uri[]{uri}, services);
    }

    public boolean hasChanged() {
        // True once per burst of changes; a second call with no new change returns false.
        return dirty.compareAndSet(true, false);
    }

    /**
     * Marks the source changed as if its content had changed.
     */
    public void markChanged() {
        onChange();
    }

    void onChange() {
        // While the flag is already set, further changes are absorbed, since the pending check
        // already covers them.
        if (dirty.compareAndSet(false, true)) {
            source.notifySourceChanged();
        }
    }

    /**
     * Holds its watcher weakly, so a registered observer does not keep a dropped source alive.
     */
    static class UriObserver extends ContentObserver {
        private final WeakReference<ChangeWatcher> watcherRef;

        UriObserver(ChangeWatcher watcher) {
            // With no handler, onChange is called directly on the thread that delivers the change.
            super(null);
            watcherRef = new WeakReference<>(watcher);
        }

        @Override
        public void onChange(boolean selfChange) {
            ChangeWatcher watcher = watcherRef.get();
            if (watcher != null) {
                watcher.onChange();
            }
        }
    }
}
