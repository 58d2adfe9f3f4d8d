package kr.co.torsafen.gifcook;

/**
 * Resource mappings for the {@code mipmap} tree.
 */
public final class MipmapResources {
    /**
     * Generated mipmap resource ID; it must match the compiled table, and callers compile the
     * value in.
     */
    public static final int ic_launcher = 0x7f030000;
}
