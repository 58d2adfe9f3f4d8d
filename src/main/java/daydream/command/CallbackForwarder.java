/*
 * Turns ProgressCallback calls into messages on CommandRunner's handler. Each message's what field
 * packs the item index above the message type (encodeCode), so CommandHandler can decode both on
 * the handler's thread. The forwarder reads the runner's listener, handler and returnValue
 * directly, and it sends nothing while either the listener or the handler is null. onStep returns
 * the runner's returnValue whether or not a message was sent.
 */
package daydream.command;

import daydream.core.data.ProgressCallback;

class CallbackForwarder implements ProgressCallback {

	final CommandRunner outer;

	CallbackForwarder(CommandRunner srcRunner) {

		outer = srcRunner;
	}

	// message types 2, 4, 5, 6 and 7 are CommandRunner's
	@Override
	public int onStep(int index, int max, int unit) {

		if (outer.listener != null && outer.handler != null) {
			outer.handler.sendMessage(outer.handler.obtainMessage(CommandRunner.encodeCode(index, CommandRunner.MSG_ITEM_RESULT), max, unit,
					outer.listener));
			return outer.returnValue;
		}

		return outer.returnValue;
	}

	/**
	 * A text or message for item index 0 is dropped; only postEvent handles index 0.
	 */
	@Override
	public void postText(int index, int code, int arg, String title) {
		if (index != 0 && outer.listener != null && outer.handler != null) {
			outer.handler.sendMessage(outer.handler.obtainMessage(CommandRunner.encodeCode(index, CommandRunner.MSG_ITEM_TEXT), code, arg,
					new ListenerText(outer.listener, title)));
		}
	}

	@Override
	public void postMessage(int index, String message) {
		if (index != 0 && outer.listener != null && outer.handler != null) {
			outer.handler.sendMessage(outer.handler.obtainMessage(CommandRunner.encodeCode(index, CommandRunner.MSG_ITEM_MESSAGE), new ListenerText(
					outer.listener, message)));
		}

	}

	@Override
	public void postEvent(int index, int code, int arg) {
		if (outer.listener != null && outer.handler != null) {
			// Index 0 becomes a plain step-done message with code in arg1; any other index becomes
			// an item update.
			if (index == 0)
				outer.handler.sendMessage(outer.handler.obtainMessage(CommandRunner.MSG_STEP_DONE, code, 0, outer.listener));

			else
				outer.handler.sendMessage(outer.handler.obtainMessage(CommandRunner.encodeCode(index, CommandRunner.MSG_ITEM_UPDATE), code, arg,
						outer.listener));
		}

	}
}
