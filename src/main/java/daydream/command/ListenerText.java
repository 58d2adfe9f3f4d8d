/*
 * Pairs a listener with a string, so that a single message obj carries both.
 */
package daydream.command;

class ListenerText {

	public ProgressListener listener;
	public String msg;

	public ListenerText(ProgressListener listener, String msg) {

		this.listener = listener;
		this.msg = msg;
	}
}
