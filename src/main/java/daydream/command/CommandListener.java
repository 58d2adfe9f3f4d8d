/*
 * Adds per-item callbacks to ProgressListener; CommandHandler calls them with the item index
 * decoded from the message code.
 */
package daydream.command;

public interface CommandListener extends ProgressListener {
	
	void onItemDone(int anId,int aResult,int aProgress);
	
	void onItemTextDone(int anId, int anError, int anArgs, String aMessage);
	
	/**
	 * The error argument is 0 when CommandHandler delivers a message.
	 */
	void onItemMessage(int anId, int anError, String aMessage);
	
    void onItemUpdated(int anId, int anError, int aType);
}
