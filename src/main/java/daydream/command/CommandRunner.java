/*
 * Runs a Command over one DataSource or a list of them, or runs a CommandStep, as a LoadTask whose
 * execute calls run. The setters choose the target. run posts start, runs the target with the
 * cancel checker, clears it, and posts finish from a finally block. Progress reaches the listener
 * as Handler messages that CommandHandler dispatches, and CallbackForwarder turns source callbacks
 * into item messages.
 */
package daydream.command;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;

import daydream.core.data.DataSource;
import daydream.core.data.ProgressCallback;
import daydream.core.task.CancelChecker;
import daydream.core.task.LoadTask;

import java.io.FileNotFoundException;
import java.util.List;

public class CommandRunner implements LoadTask {
	/** HANDLER **/
	ProgressListener listener;
	Handler handler;
	/** STATUS **/
	public static final int RESULT_DONE = 1;
	public static final int RESULT_PARTIAL = 2;
	public static final int RESULT_CANCELLED = 3;
	public static final int DEFAULT_PRIORITY = 100;
	/** PROGRESS HANDLER MESSAGE **/
	private static final int MSG_PLACEHOLDER = 1;
	// msg.arg1: runner id
	static final int MSG_START = 1;
	// msg.arg1: index of the finished item
	static final int MSG_STEP_DONE = 2;
	// msg.arg1: runner id, msg.arg2: result
	static final int MSG_FINISH = 3;
	// the item messages below carry the item index in their upper bits (see encodeCode)
	static final int MSG_ITEM_RESULT = 4;
	static final int MSG_ITEM_MESSAGE = 5;
	static final int MSG_ITEM_UPDATE = 6;
	static final int MSG_ITEM_TEXT = 7;
	/** COMMAND EXTRA KEYS **/
	public static final String INT_VALUE_KEY = "intValOne";
	/** INSTANCE FIELDS **/
	private int instanceId;
	// next id
	private static int nextId = 0;
	// command
	private Command command;
	private CommandStep step;
	private Bundle args;
	private int auxValue;
	// source items
	private List sourceList;
	private DataSource sourceItem;
	ContentValues values;
	// listener wrapper
	private ProgressCallback progress;
	/**
	 * Handed back to sources from every onStep and required to be non-negative for postStepDone;
	 * the step setters store at least 1, while setSourceList keeps whatever value was there.
	 */
	int returnValue = 1;

	public CommandRunner(Command aCmd, Bundle aCmdArgs, List sourceItemList, ProgressListener aCallback) {

		super();
		this.instanceId = nextId();
		this.setSourceList(aCmd, aCmdArgs, sourceItemList);
		this.listener = aCallback;
		// A progress callback is built only for a CommandListener; any other listener leaves the
		// sources with a null progress and no item messages.
		if (listener != null && listener instanceof CommandListener)
			createCallback();
		else
			progress = null;
		// The no-argument Handler constructor binds to the constructing thread's Looper, so that
		// thread needs one and receives every listener call.
		this.handler = new CommandHandler();
	}

	public CommandRunner(ProgressListener listener) {

		this(null, null, null, listener);

	}

	static int decodeType(int aCode) {

		return aCode & 0xFFFF;
	}


	/**
	 * Packs an item index above a 16-bit type, e.g. encodeCode(3, 4) = 196612, from which
	 * decodeType returns 4 and decodeIndex 3. decodeIndex keeps eight bits, so only indices 0 to
	 * 255 survive the round trip.
	 */
	static int encodeCode(int aIndex, int aType) {

		return (aIndex << 16) | aType;
	}

	static int decodeIndex(int aCode) {

		return (aCode & 0xFF0000) >> 16;
	}

	/**
	 * Synchronized so runners created on different threads get distinct ids; the first id handed
	 * out is 1.
	 */
	private static synchronized int nextId() {

		return ++nextId;
	}

	/**
	 * Returns true when the command counts as done. MOVE reports what the source returns, and
	 * ROTATE_CW and DELETE count as done once their call returns. RUN_AUX_CMD, a null command or
	 * source, and any other command report false.
	 */
	private boolean runCommand(DataSource src, CancelChecker check, Command mCmd) throws FileNotFoundException {

		boolean hasExecuted = true;

		if (mCmd == null || src == null) {
			hasExecuted = false;

		} else
			switch (mCmd) {
				case MOVE:
					hasExecuted = src.move(values, args, check, progress);
					break;
				case ROTATE_CW:
					src.rotate(90);
					break;
				case DELETE:
					src.delete();
					break;
				case RUN_AUX_CMD:
					// The value is read from the arguments only while it is below 1, so a positive
					// value once read is reused by later items and runs.
					if (auxValue < 1)
						auxValue = args.getInt(INT_VALUE_KEY, 0);
					src.runAuxCommand(auxValue, values, check, progress);
					hasExecuted = false;
					break;
				default:
					hasExecuted = false;
					break;
			}

		return hasExecuted;
	}

	/**
	 * Cancellation is checked before each item. A failed item sets RESULT_PARTIAL and the loop
	 * goes on, unless cancellation is seen right after it, which returns RESULT_CANCELLED at once.
	 * E.g. three items with the second failing post step-done for 0, 1 and 2 and return
	 * RESULT_PARTIAL.
	 */
	private int runList(CancelChecker check) throws FileNotFoundException {

		int index = 0;
		int result = RESULT_DONE;

		for (Object objItem : sourceList) {
			if (check.isCancelled()) {
				result = RESULT_CANCELLED;
				break;
			}

			DataSource src = (DataSource) objItem;

			if (!runCommand(src, check, command)) {
				if (check.isCancelled())
					return RESULT_CANCELLED;
				result = RESULT_PARTIAL;
			}

			postStepDone(index++);
		}

		return result;
	}

	/**
	 * Starts from RESULT_CANCELLED, so a run cancelled before or during a failing command keeps
	 * that result; only a success posts step 0.
	 */
	private int runSingle(CancelChecker check) throws FileNotFoundException {

		int result = RESULT_CANCELLED;

		if (!check.isCancelled()) {

			if (!runCommand(sourceItem, check, command)) {
				if (!check.isCancelled())
					result = RESULT_PARTIAL;

			} else {
				postStepDone(0);
				result = RESULT_DONE;
			}
		}

		return result;
	}

	private void createCallback() {

		progress = new CallbackForwarder(this);
	}

	private void postStart() {

		if (listener != null && handler != null)
			handler.sendMessage(handler.obtainMessage(MSG_START, instanceId, 0, listener));
	}

	private void postStepDone(int index) {

		if (returnValue >= 0 && listener != null && handler != null)
			handler.sendMessage(handler.obtainMessage(MSG_STEP_DONE, index, 0, listener));
	}

	private void postFinish(int result) {

		if (listener != null && handler != null)
			handler.sendMessage(handler.obtainMessage(MSG_FINISH, instanceId, result, listener));
	}

	public int getId() {

		return instanceId;
	}


	/**
	 * Targets are tried as single item, then list, then step, so a step set by setStep runs only
	 * while both sources are null. Each target is cleared after it runs, so a second run with no
	 * new setter posts only start and finish with RESULT_DONE.
	 */
	public Void run(CancelChecker check) {

		int result = CommandRunner.RESULT_DONE;
		try {
			postStart();
			if (sourceItem != null) {
				result = runSingle(check);
				sourceItem = null;

			} else if (sourceList != null) {
				result = runList(check);
				sourceList = null;

			} else if (step != null) {
				result = step.runStep(check, progress);
				step = null;
			}

		} catch (Throwable e) {
			// A run that throws finishes as RESULT_PARTIAL, and its target is cleared all the same.
			e.printStackTrace();
			result = RESULT_PARTIAL;
			sourceItem = null;
			sourceList = null;
			step = null;

		} finally {
			postFinish(result);
		}

		return null;
	}

	/**
	 * Sets a single item as the target of aCmd.
	 */
	public void setSource(Command aCmd, Bundle aArgs, DataSource src) {

		setSourceStep(aCmd, aArgs, src, 0);
	}

	/**
	 * Sets a single item as the target of aCmd; a returnValue below 1 is stored as 1.
	 */
	public void setSourceStep(Command aCmd, Bundle aArgs, DataSource src, int returnValue) {

		command = aCmd;
		args = aArgs;
		sourceList = null;
		sourceItem = src;
		this.values = new ContentValues();
		this.returnValue = returnValue <= 0 ? 1 : returnValue;
	}

	public void setSourceList(Command aCmd, Bundle aArgs, List sourceItemList) {

		command = aCmd;
		args = aArgs;
		sourceList = sourceItemList;
		sourceItem = null;
		values = new ContentValues();
	}

	/**
	 * Sets a list of items as the target of aCmd; a returnValue below 1 is stored as 1.
	 */
	public void setSourceListStep(Command aCmd, Bundle aArgs, List sourceItemList, int returnValue) {

		setSourceList(aCmd, aArgs, sourceItemList);
		this.returnValue = returnValue <= 0 ? 1 : returnValue;
	}

	public void setStep(CommandStep step) {

		this.step = step;
	}

	public boolean isListener(ProgressListener aListener) {

		// Compares by identity.
		return (aListener != null && listener == aListener);

	}

	public ContentValues getValues() {

		return values;
	}

	@Override
	public Object execute(CancelChecker check) {
		return run(check);
	}

}
