/*
 * Shares one background load of a DataSource among every caller of load. The first call submits a
 * LoadRequest, keyed by the source's load key, to the app's task executor, and later calls queue
 * their callbacks. onComplete reports the outcome to all of them and keeps it, so later loads are
 * answered at once until cancel drops it. One lock guards all state, and callbacks run while it is
 * held.
 */
package daydream.core.cache;

import daydream.core.data.DataSource;
import daydream.core.data.LoadCallback;
import daydream.core.data.LoadRequest;
import daydream.core.task.EmptyResult;
import daydream.core.task.LoadHandle;
import daydream.core.task.LoadListener;
import daydream.core.task.LoadResult;

import java.util.ArrayList;

public class ItemLoader implements LoadListener {
    private Object lock = new Object();
    private LoadHandle pendingLoad;
    private DataSource target;

    private ArrayList waiters;
    private LoadResult loadedResult;

    public ItemLoader(DataSource target) {
        this.target = target;
    }

    public void cancel() {
        synchronized (lock) {
            // Dropping a kept result makes the next load submit a new request. A pending load is
            // cancelled instead, and each waiter is told it neither loaded nor changed.
            if (loadedResult != null) {
                loadedResult = null;
            } else if (pendingLoad != null) {
                pendingLoad.cancel();
                for (Object obj : waiters) {
                    LoadCallback callback = (LoadCallback) obj;
                    callback.onLoadFinished(target, false, false);
                }
                pendingLoad = null;
                waiters = null;
            }
        }
    }

    public void load(AppServices app, LoadCallback callback) {
        synchronized (lock) {
            if (loadedResult != null) {
                callback.onLoadFinished( target,
                        loadedResult.loaded, loadedResult.changed);
                return;
            }

            // Only the first caller submits a task; later callers join the waiters and share its
            // result.
            if (waiters == null) {
                waiters = new ArrayList();
                pendingLoad = app.getTaskExecutor().submit(
                        new LoadRequest( app.getAppContext(),  target
                                .getLoadKey()), this);
            }
            waiters.add(callback);
        }
    }

    @Override
    public void onComplete(LoadHandle handle) {
        synchronized (lock) {
            loadedResult = (LoadResult) handle.get();
            // A null result becomes EmptyResult so that later load calls can replay it.
            if (loadedResult == null) {
                loadedResult = EmptyResult.INSTANCE;
            }
            for (Object obj : waiters) {
                LoadCallback callback = (LoadCallback) obj;
                callback.onLoadFinished( target,
                        loadedResult.loaded, loadedResult.changed);
            }

            pendingLoad = null;
            waiters = null;
        }
    }

}
