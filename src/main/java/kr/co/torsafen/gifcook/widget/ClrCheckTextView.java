/*
 * TextView that implements Checkable by switching the text color, the tint of its compound
 * drawables and its background between a checked set and an unchecked set. readAttributes only
 * stores these values from XML. They are applied by setChecked, toggle or setEnabled, so a freshly
 * inflated view keeps its plain TextView look until one of those runs. When checked, state_checked
 * is merged into the drawable state.
 */
package kr.co.torsafen.gifcook.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import java.util.Arrays;

import kr.co.torsafen.gifcook.R;

public class ClrCheckTextView extends TextView implements Checkable {
    private static final int DEFAULT_CHECKED_COLOR = 0xFF18FFFF;
    private static final int DEFAULT_UNCHECKED_COLOR = 0xFFB0B0B0;

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean checked;
    /**
     * Nullable: it stays null when no attributes are given, and then disabling leaves the current
     * color in place.
     */
    private Integer disabledColor;
    private Drawable checkedBackground;
    private Drawable uncheckedBackground;
    private int checkedColor = DEFAULT_CHECKED_COLOR;
    private int uncheckedColor = DEFAULT_UNCHECKED_COLOR;

    public ClrCheckTextView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public ClrCheckTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ClrCheckTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClrCheckTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    /**
     * Linear search for the position of id in the sorted array, because the TypedArray returns
     * values in the order of that array; throws if id is absent.
     */
    private int indexOfAttr(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        throw new RuntimeException("id " + id + " not in ids");
    }

    private void applyTextColor(int color) {
        setTextColor(color);

        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    // SRC_IN recolors each drawable to the given color while keeping its alpha
                    // shape.
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }

            refreshDrawableState();
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClrCheckTextView);
        try {
            checkedColor = a.getColor(R.styleable.ClrCheckTextView_checkedTextColor, DEFAULT_CHECKED_COLOR);
            disabledColor = a.getColor(R.styleable.ClrCheckTextView_disabledTextColor, DEFAULT_UNCHECKED_COLOR);

            checkedBackground = a.getDrawable(R.styleable.ClrCheckTextView_checkedBackground);
        } finally {
            a.recycle();
        }

        int[] ids = new int[] {
                android.R.attr.textColor, android.R.attr.background
        };
        // obtainStyledAttributes expects the attribute ids in ascending order, so after sorting,
        // the indices of textColor and background are looked up rather than assumed to be 0 and 1.
        Arrays.sort(ids);

        TypedArray ordered = context.obtainStyledAttributes(attrs, ids);
        try {
            // The view's own android:textColor becomes the unchecked color, and android:background
            // becomes the unchecked background.
            uncheckedColor = ordered.getColor(indexOfAttr(ids, android.R.attr.textColor), DEFAULT_UNCHECKED_COLOR);
            uncheckedBackground = ordered.getDrawable(indexOfAttr(ids, android.R.attr.background));
        } finally {
            ordered.recycle();
        }
    }

    /**
     * Stores the colors only; they take effect on the next setChecked or toggle.
     */
    public void setColors(int uncheckedColor, int checkedColor) {
        this.uncheckedColor = uncheckedColor;
        this.checkedColor = checkedColor;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws whenever the drawable state changes, for example after the checked state is
        // merged.
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Add +1 extra space for checkable state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        applyTextColor(checked ? checkedColor : uncheckedColor);

        Drawable background;
        // When only an unchecked background exists it is kept in both states; otherwise each state
        // gets its own background, which may be null.
        if (checkedBackground == null && uncheckedBackground != null) {
            background = uncheckedBackground;
        } else {
            background = checked ? checkedBackground : uncheckedBackground;
        }

        // setBackground exists from JELLY_BEAN on; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(background);
        } else {
            setBackgroundDrawable(background);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Acts only on a real change. Enabling reapplies the checked or unchecked look through
        // setChecked, and disabling switches to disabledColor before the super call.
        if (isEnabled() != enabled) {
            if (enabled) {
                setChecked(checked);

            } else if (disabledColor != null) {
                applyTextColor(disabledColor);
            }

            super.setEnabled(enabled);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
