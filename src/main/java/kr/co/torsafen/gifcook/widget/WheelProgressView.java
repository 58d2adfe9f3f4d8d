/*
 * Draws a faint full ring and, on top of it, a bright 270-degree arc, both with the same stroke
 * width. While spinning is set, every onDraw moves the arc forward by the uptime since the last
 * frame and then asks for the next animation frame, so the turn rate does not depend on the frame
 * rate. The arc's bounds are set only in onSizeChanged, so nothing lands in place before the first
 * layout. spin and stopSpinning switch the flag that keeps this frame loop alive.
 */
package kr.co.torsafen.gifcook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate progress wheel: an arc that turns around a faint rim while spinning. spin shows
 * the view and starts the turn; stopSpinning stops it and hides the view.
 */
public class WheelProgressView extends View {
    private static final int BAR_COLOR = 0xFF18FFFF;
    private static final int RIM_COLOR = 0x33FFFFFF;
    private static final float BAR_LENGTH = 270f;
    /**
     * Degrees turned per second.
     */
    private static final float SPIN_SPEED = 270f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wheelBounds = new RectF();

    private boolean spinning;
    private float angle;
    private long lastDrawTime;

    public WheelProgressView(Context context) {
        super(context);
        init();
    }

    public WheelProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 4 dp in pixels. Both paints use the same width so the bar covers the rim exactly.
        float barWidth = 4 * getResources().getDisplayMetrics().density;
        barPaint.setColor(BAR_COLOR);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(RIM_COLOR);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void spin() {
        spinning = true;
        // The clock is reset here so the first frame after a stop does not add the whole stopped
        // time to angle.
        lastDrawTime = SystemClock.uptimeMillis();
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        // With spinning false, onDraw posts no further frame, so the loop ends at the next draw.
        setVisibility(GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A centered square inside the padding, inset by half the stroke so the bar is not clipped.
        float inset = barPaint.getStrokeWidth() / 2;
        // The side of the largest square that fits in the padded area. For example, a 200x100 view
        // with no padding gives a size of 100, a left of 50 and a top of 0, and the 2-pixel inset
        // of a 4-pixel stroke makes the bounds 52,2 to 148,98.
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(),
                h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        wheelBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(wheelBounds, 0, 360, false, rimPaint);
        if (spinning) {
            long now = SystemClock.uptimeMillis();
            // Elapsed milliseconds times degrees per second, divided by 1000. For example, 16 ms
            // adds 16 * 270 / 1000 = 4.32 degrees. The modulo keeps angle within [0, 360).
            angle = (angle + (now - lastDrawTime) * SPIN_SPEED / 1000f) % 360f;
            lastDrawTime = now;
        }
        // drawArc measures angles from the 3 o'clock position, so subtracting 90 starts an angle
        // of 0 at the top.
        canvas.drawArc(wheelBounds, angle - 90, BAR_LENGTH, false, barPaint);

        // Keeps turning frame by frame until stopped.
        if (spinning) {
            postInvalidateOnAnimation();
        }
    }
}
