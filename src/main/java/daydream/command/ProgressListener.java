/*
 * Start, finish and per-step callbacks, which CommandHandler delivers on the runner's handler
 * thread.
 */
package daydream.command;

public interface ProgressListener {
	
    void onStart(int runnerId);
   
    void onFinish(int runnerId, int result);
    
    void onStepDone(int index);
}
