/*
 * Checks that cancelling a LoadHandle stops a running LoadTask cooperatively: the task spins until
 * its CancelChecker reports the cancel and then returns normally. The listener is called, and the
 * handle reports cancelled and done while still giving the task's result.
 */
package daydream.core.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

    @Test
    public void cancelledHandleStopsItsTask() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch completed = new CountDownLatch(1);
        LoadHandle handle = new TaskExecutor(1, 1).submit(new LoadTask() {
            @Override
            public Object execute(CancelChecker checker) {
                started.countDown();
                while (!checker.isCancelled())
                    Thread.yield();
                return "stopped";
            }
        }, new LoadListener() {
            @Override
            public void onComplete(LoadHandle h) {
                completed.countDown();
            }
        });
        // Waiting for started makes sure the cancel reaches a running task, not a queued one; the
        // five-second limits turn a hang into a failure.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        assertFalse(handle.isDone());

        handle.cancel();

        assertTrue(completed.await(5, TimeUnit.SECONDS));
        assertTrue(handle.isCancelled());
        assertTrue(handle.isDone());
        assertEquals("stopped", handle.get());
    }
}
