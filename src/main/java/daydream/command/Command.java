/*
 * Operations CommandRunner applies to a data source; runCommand handles MOVE, DELETE, ROTATE_CW
 * and RUN_AUX_CMD.
 */
package daydream.command;

public enum Command {

	MOVE, DELETE, ROTATE_CW, ROTATE_CCW, RUN_AUX_CMD

}
