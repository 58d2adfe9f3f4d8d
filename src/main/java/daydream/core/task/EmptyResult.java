/*
 * One shared instance serves every empty load; both flags keep their false defaults.
 */
package daydream.core.task;

/**
 * Stands for a load that produced no result: neither loaded nor changed.
 */
public class EmptyResult extends LoadResult {

    public static final LoadResult INSTANCE = new EmptyResult();
}
