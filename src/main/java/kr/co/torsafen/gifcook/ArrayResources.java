/*
 * Holds a single int id whose 0x7f0b prefix differs from the color, string, menu and mipmap ids.
 */
package kr.co.torsafen.gifcook;

public final class ArrayResources {
    public static final int share_gifs_by = 0x7f0b0000;
}
