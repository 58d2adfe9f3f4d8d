/*
 * Receives PopupDialog outcomes: confirmation with the entered text, or cancellation.
 */
package kr.co.torsafen.gifcook.ui;

public interface PopupListener {
	public void onConfirmed(boolean pressedNeutralButton, String inputText);
	public void onCancelled();
}
