/*
 * Runs on the Looper thread the handler was created on and turns each CommandRunner message into
 * the matching listener call. The type comes from the low 16 bits of what, and for item messages
 * the index comes from the bits above them. A message with a null obj is dropped.
 */
package daydream.command;

import android.os.Handler;
import android.os.Message;

class CommandHandler extends Handler {
	// dispatches CommandRunner's messages to the listener carried in the message;
	// the case values are CommandRunner's message types
	@Override
	public void handleMessage(Message msg) {
		switch (CommandRunner.decodeType(msg.what)) {
			case CommandRunner.MSG_START:
				if (msg.obj != null)
					((ProgressListener) msg.obj).onStart(msg.arg1);
				break;
			case CommandRunner.MSG_STEP_DONE:
				// Step-done messages carry the item index in arg1.
				if (msg.obj != null)
					((ProgressListener) msg.obj).onStepDone(msg.arg1);
				break;
			case CommandRunner.MSG_FINISH:
				if (msg.obj != null)
					((ProgressListener) msg.obj).onFinish(msg.arg1, msg.arg2);
				break;
			// CommandRunner creates CallbackForwarder, the sender of item messages, only for a
			// CommandListener, which keeps the item casts below valid.
			case CommandRunner.MSG_ITEM_RESULT:
				if (msg.obj != null)
					((CommandListener) msg.obj).onItemDone(CommandRunner.decodeIndex(msg.what), msg.arg1, msg.arg2);
				break;
			// onItemMessage always receives 0 as its error argument here.
			case CommandRunner.MSG_ITEM_MESSAGE:
				if (msg.obj != null) {
					ListenerText ltext = (ListenerText) msg.obj;
					if (ltext.listener != null)
						((CommandListener) ltext.listener).onItemMessage(CommandRunner.decodeIndex(msg.what), 0, ltext.msg);
				}
				break;
			case CommandRunner.MSG_ITEM_UPDATE:
				if (msg.obj != null)
					((CommandListener) msg.obj).onItemUpdated(CommandRunner.decodeIndex(msg.what), msg.arg1, msg.arg2);
				break;
			case CommandRunner.MSG_ITEM_TEXT:
				if (msg.obj != null) {
					ListenerText ltext = (ListenerText) msg.obj;
					if (ltext.listener != null)
						((CommandListener) ltext.listener).onItemTextDone(CommandRunner.decodeIndex(msg.what), msg.arg1, msg.arg2, ltext.msg);
				}
				break;
		}
	}
	
}
