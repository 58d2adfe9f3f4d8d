/*
 * Base class for this package's drawables that report a DrawableType, falling back to UNKNOWN when
 * given null. Subclasses must implement reset and a page count; the attach and detach hooks do
 * nothing by default.
 */
package daydream.drawable;

import android.graphics.drawable.Drawable;

/**
 * A drawable with additional type information for behavior purpose.
 */
public abstract class TypedDrawable extends Drawable {
    private DrawableType type =  DrawableType.UNKNOWN;

    protected TypedDrawable(DrawableType type) {
        if (type != null) this.type = type;
    }
    public DrawableType getType() { return type; }

    public abstract void reset();

    public void onDrawableDetached() {}
    public void onDrawableAttached() {}

    public abstract int getPageCount();
}
