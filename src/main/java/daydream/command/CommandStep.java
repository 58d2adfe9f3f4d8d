/*
 * Custom work CommandRunner runs when no source item or list is set; its result is posted as the
 * finish result.
 */
package daydream.command;

import daydream.core.data.ProgressCallback;
import daydream.core.task.CancelChecker;

public interface CommandStep {
	
	int runStep(CancelChecker check, ProgressCallback  progress );
}
