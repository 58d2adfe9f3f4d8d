/*
 * Runs a CommandRunner on a one-thread TaskExecutor and checks, through a recording listener,
 * which callbacks arrive and in what order. Each test blocks on the returned future and then idles
 * the main looper, so that callbacks posted there are delivered before the assertion. The expected
 * strings show how each ProgressCallback call is turned into a listener call.
 */
package daydream.command;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import daydream.core.data.ProgressCallback;
import daydream.core.task.CancelChecker;
import daydream.core.task.TaskExecutor;

@RunWith(RobolectricTestRunner.class)
public class CommandRunnerTest {

    private final List<String> calls = new ArrayList<String>();

    private void record(String call) {
        // Every callback must arrive on the thread that made the runner.
        calls.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "worker:") + call);
    }

    private final CommandListener listener = new CommandListener() {
        public void onStart(int runnerId) { record("start"); }
        public void onFinish(int runnerId, int result) { record("finish " + result); }
        public void onStepDone(int index) { record("stepDone " + index); }
        public void onItemDone(int id, int result, int progress) { record("max " + id + "," + result + "," + progress); }
        public void onItemTextDone(int id, int error, int args, String msg) { record("done " + id + "," + error + "," + args + "," + msg); }
        public void onItemMessage(int id, int error, String msg) { record("msg " + id + "," + msg); }
        public void onItemUpdated(int id, int error, int type) { record("update " + id + "," + error + "," + type); }
    };

    @Test
    public void stepProgressAndFinishReachListenerOnRunnerThread() {
        CommandRunner runner = new CommandRunner(listener);
        runner.setStep(new CommandStep() {
            @Override
            public int runStep(CancelChecker check, ProgressCallback cb) {
                cb.onStep(1, 100, 1);
                cb.postMessage(1, "a.gif");
                cb.postEvent(1, 40, 2);
                // Id 0 is reported as stepDone carrying the second argument, 3, not as an item
                // update.
                cb.postEvent(0, 3, 0);
                cb.postText(1, 100, 0, "a.gif");
                // RESULT_PARTIAL reaches the listener as "finish 2".
                return CommandRunner.RESULT_PARTIAL;
            }
        });

        // get blocks until the runner has finished on the worker thread.
        new TaskExecutor(1, 1).submit(runner).get();
        // The posted callbacks wait in the main queue until this idle runs them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[start, max 1,100,1, msg 1,a.gif, update 1,40,2, stepDone 3, done 1,100,0,a.gif, finish 2]",
                calls.toString());
    }

    @Test
    public void aStepThatThrowsFinishesPartialAndIsNotRunAgain() {
        final int[] runs = new int[1];
        CommandRunner runner = new CommandRunner(listener);
        runner.setStep(new CommandStep() {
            @Override
            public int runStep(CancelChecker check, ProgressCallback cb) {
                runs[0]++;
                throw new IllegalStateException("a.gif is gone");
            }
        });

        TaskExecutor loader = new TaskExecutor(1, 1);
        // The same runner is submitted twice to the same executor.
        loader.submit(runner).get();
        loader.submit(runner).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, runs[0]);
        // The throwing run still reports start and finishes with 2, the value RESULT_PARTIAL gave
        // above. The second submission leaves runs at 1, so the step is skipped, and it finishes
        // with 1.
        assertEquals("[start, finish 2, start, finish 1]", calls.toString());
    }
}
