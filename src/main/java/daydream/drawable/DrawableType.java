package daydream.drawable;

/**
 * Tags the kind of a TypedDrawable; a null type becomes UNKNOWN.
 */
public enum DrawableType {

    // general unknown type
    UNKNOWN,

    // scaledBitmap
    SCALED_BITMAP,

    // thumbBitmap drawable
    THUMB_BITMAP,

    ZZAL,
    TILED_BITMAP

}
