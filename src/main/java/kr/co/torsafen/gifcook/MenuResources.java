package kr.co.torsafen.gifcook;

/**
 * Resource mappings for the {@code menu} tree.
 */
public final class MenuResources {
    /**
     * Generated menu resource ID; it must match the compiled table, and callers compile the value
     * in.
     */
    public static final int menu_start_activity = 0x7f0e0000;
}
