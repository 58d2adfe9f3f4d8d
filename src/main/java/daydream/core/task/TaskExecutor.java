/*
 * Runs LoadTasks on a ThreadPoolExecutor with an unbounded queue. submit wraps each task and
 * listener in a TaskWorker, queues it and returns the worker as the job's handle.
 */
package daydream.core.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pool that runs LoadTasks. Each job gets its own CancelChecker, its listener is told when
 * it finishes, and the returned LoadHandle can cancel it.
 */
public class TaskExecutor {

    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_SECONDS = 10;

    /**
     * A checker that never reports cancelled, for work that must run to its end.
     */
    public static final CancelChecker NEVER_CANCELLED = new CancelChecker() {
        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    private final ThreadPoolExecutor executor;

    public TaskExecutor() {
        this(CORE_POOL_SIZE, MAX_POOL_SIZE);
    }

    public TaskExecutor(int corePoolSize, int maxPoolSize) {
        final AtomicInteger count = new AtomicInteger();
        // With an unbounded LinkedBlockingQueue the pool never grows past corePoolSize, because
        // extra threads start only when the queue is full; extra jobs wait in order.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        // Threads are numbered per executor: loader-1, loader-2 and so on.
                        return new Thread(r, "loader-" + count.incrementAndGet());
                    }
                });
    }

    public LoadHandle submit(LoadTask task, LoadListener listener) {
        TaskWorker worker = new TaskWorker(task, listener);
        executor.execute(worker);
        return worker;
    }

    /**
     * Without a listener, the handle is the only way to learn that the job finished.
     */
    public LoadHandle submit(LoadTask task) {
        return submit(task, null);
    }
}
