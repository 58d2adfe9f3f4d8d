package daydream.command;

/**
 * Called on the thread that constructed the CommandRunner.
 */
public interface ProgressListener {
	
    void onProgress(int n);
   
    void onResult(int status, int count);
    
    void onError(int result );
}
