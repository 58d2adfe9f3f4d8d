package daydream.core.cache;

import android.os.Handler;

/**
 * Base Handler for the cache's messages.
 */
public class MainHandler extends Handler {

}
