/*
 * Draws a scrubbing timeline: a bar, a highlighted selection, a centre tick at the current time,
 * current and total time text, and one labelled handle. The handle is the start handle when range
 * mode is off and the end handle when it is on. timeToPixel and pixelToTime convert linearly over
 * barRect, which onLayout sets before handle positions are computed. ACTION_DOWN hit-tests the
 * visible handle or the bar. ACTION_MOVE drags the handle, clamped between the bar edge and the
 * other handle's centre, and reports onDragMove. ACTION_UP or ACTION_CANCEL reports onDragEnd. The
 * listener is used without a null check, so setListener must be called before any touch.
 */
package kr.co.torsafen.gifcook.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import daydream.core.common.AppInitializer;
import daydream.core.util.CoreUtils;
import daydream.core.util.SampleMath;

import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.ui.ViewHelper;

/**
 * Scrubbing Range Bar
 */
public class GetPosTimebar extends View {

    /**
     * Values of touchMode, recording which part ACTION_DOWN grabbed; TOUCH_NONE means no drag is
     * in progress.
     */
    public static final int TOUCH_NONE = 0;
    public static final int TOUCH_START_HANDLE = 1;
    public static final int TOUCH_RANGE = 2;
    public static final int TOUCH_END_HANDLE = 3;
    private static final int DEFAULT_WIDTH_DP = 30;
    private static final int TIME_TEXT_SIZE_DP = 14;
    private static final int LABEL_WIDTH_DP = 40;
    private static final int LABEL_HEIGHT_DP = 28;
    private static final float LABEL_TEXT_SIZE_SP = 12f;
    private static final int LABEL_TEXT_COLOR = 0xFFFEFEFE;
    private static final int BAR_PADDING_DP = 10;
    private static final int MIN_SEEK_DP = 1;
    // Colors.
    private Paint barPaint;
    private Paint selectionPaint;
    private Paint textPaint;
    private Rect barRect;
    private Rect touchRect;
    private Rect selectionRect;
    private Rect timeTextBounds;
    private TimebarListener listener;
    /**
     * Built once in initialize; the start and end handles are label bitmaps carrying localized
     * text.
     */
    private Bitmap startHandleBitmap, endHandleBitmap, centerBitmap;
    // Padding.
    private int barPadding;
    private int touchMode = TOUCH_NONE;
    /**
     * Times in the same unit as maxTime. A negative selectionStart sets startHandleX to -1, and
     * onDraw then skips the start handle.
     */
    private int selectionEnd, selectionStart;
    /**
     * A maxTime of zero or below is treated as unknown, and positions fall back to the bar edges.
     */
    private int maxTime, currentTime;
    /**
     * While true, updateHandlePositions leaves the X positions alone, so incoming times cannot
     * pull a handle away from the finger.
     */
    private boolean dragging;
    /**
     * X values are the left edges of the bitmaps; a handle's centre is X plus its half width.
     */
    private int centerX, startHandleX, endHandleX, centerY, startHandleY, endHandleY;
    /**
     * The finger's distance from the grabbed bitmap's left edge at ACTION_DOWN, so the grab point
     * stays under the finger during ACTION_MOVE.
     */
    private int dragOffset;
    private boolean rangeEnabled;
    /**
     * Vertical gap of 1 dp between the bottom of the tick and the top of the handles.
     */
    private int handleGap;

    public GetPosTimebar(Context context) {
        super(context);
        initialize(context);
    }

    public GetPosTimebar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
    }

    /**
     * Half the bitmap width, used to centre a handle on the pixel of its time.
     */
    private int startHandleHalfWidth() {
        return startHandleBitmap.getWidth() / 2;
    }

    /**
     * Only the handle that is drawn can be hit: the start handle when range mode is off and the
     * end handle when it is on. A handle hit wins over the bar.
     */
    private int hitTestTouch(float x, float y) {
        if (!rangeEnabled) {
            // 핸들바 터치시.
            if (isPointInBitmap(x, y, startHandleX, startHandleY, startHandleBitmap))
                return TOUCH_START_HANDLE;
        } else if (rangeEnabled) {
            // 핸들바 터치시.
            if (isPointInBitmap(x, y, endHandleX, endHandleY, endHandleBitmap))
                return TOUCH_END_HANDLE;
        }

        // touchRect covers the bar plus one time-text height above and below it.
        if (touchRect.contains((int) x, (int) y))
            return TOUCH_RANGE;   // 중앙바 터치시.
        return TOUCH_NONE;   // 터치 없음.
    }

    /**
     * The long cast keeps width * time from overflowing int. With bar left 100, width 800 and
     * maxTime 60000, a time of 15000 maps to 100 + 800 * 15000 / 60000 = 300. maxTime must be
     * non-zero.
     */
    private int timeToPixel(int time) {
        return barRect.left + (int) ((long) barRect.width() * time / maxTime);
    }

    // Both handles share the same bitmap size, so the start handle's width is used here as well.
    private int endHandleHalfWidth() {
        return startHandleBitmap.getWidth() / 2;
    }

    /**
     * Inverse of timeToPixel. offsetPx turns a bitmap's left edge into its centre: pixel 290 with
     * offset 10 gives (300 - 100) * 60000 / 800 = 15000. The result is not clamped, and barRect
     * must have a positive width.
     */
    private int pixelToTime(int pixel, int offsetPx) {
        return (int) ((long) (pixel + offsetPx - barRect.left) * maxTime / barRect.width());
    }

    /**
     * Renders an off-screen TextView at exactly 40x28 dp and returns its drawing cache as the
     * handle bitmap.
     */
    private Bitmap createLabelBitmap(Context context, float density, int resId, String str) {
        TextView label = new TextView(context);
        ViewHelper.setBackground(label, context, resId, 0, null);
        label.setText(str);
        label.setTextColor(LABEL_TEXT_COLOR);
        label.setTextSize(LABEL_TEXT_SIZE_SP);
        label.setGravity(Gravity.CENTER);
        label.setDrawingCacheEnabled(true);
        label.measure(
                MeasureSpec.makeMeasureSpec((int) (LABEL_WIDTH_DP * density), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (LABEL_HEIGHT_DP * density), MeasureSpec.EXACTLY));
        // Layout gives the TextView its measured size, and the drawing cache needs that size
        // before it can be built.
        label.layout(0, 0, label.getMeasuredWidth(), label.getMeasuredHeight());
        label.buildDrawingCache();
        return label.getDrawingCache();
    }

    /**
     * Both constructors call this, so every Paint, Rect and bitmap exists before onLayout or
     * onDraw runs.
     */
    private void initialize(Context context) {
        selectionStart = 0;
        selectionEnd = 0;
        startHandleX = 0;
        endHandleX = 0;
        startHandleY = 0;
        endHandleY = 0;

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        barRect = new Rect();
        touchRect = new Rect();
        barPaint = new Paint();
        barPaint.setColor(ViewHelper.getColor(resources, R.color.notCheckedTxtColor, null));
        barPadding = (int) (BAR_PADDING_DP * metrics.density);

        selectionRect = new Rect();
        selectionPaint = new Paint();
        selectionPaint.setColor(ViewHelper.getColor(resources, R.color.colorPrimary, null));

        float textSize = TIME_TEXT_SIZE_DP * metrics.density;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        timeTextBounds = new Rect();
        // Measuring a fixed sample gives a constant text width, so the bar margin and time text
        // slots do not shift as digits change.
        textPaint.getTextBounds("0:00:00", 0, "0:00:00".length(), timeTextBounds);

        // The tick is barPadding / 3 wide and 6/5 of barPadding tall: at density 2, barPadding is
        // 20 and the tick is 6x24 px.
        centerBitmap = SampleMath.createBlank(barPadding / 3, 6 * barPadding / 5, Bitmap.Config.RGB_565, Color.WHITE);
        // In the layout editor the plain drawable is decoded instead of building a label with
        // text.
        startHandleBitmap = isInEditMode() ? BitmapFactory.decodeResource(
                getResources(), R.drawable.gm_btn_startend) :
                createLabelBitmap(context, metrics.density, R.drawable.gm_btn_startend, resources.getString(R.string.srb_start));
        endHandleBitmap = isInEditMode() ? BitmapFactory.decodeResource(
                getResources(), R.drawable.gm_btn_startend) :
                createLabelBitmap(context, metrics.density, R.drawable.gm_btn_startend, resources.getString(R.string.srb_end));

        handleGap = AppInitializer.dpToPx(1);
    }

    /**
     * The inequalities are strict, so a point exactly on the bitmap's edge is not a hit.
     */
    private boolean isPointInBitmap(float px, float py, int ix, int iy, Bitmap bitmap) {
        int iw, ih;
        iw = ix + bitmap.getWidth();
        ih = iy + bitmap.getHeight();

        return ix < px && px < iw && iy < py && py < ih;
    }

    /**
     * Keeps the centre (pixel + halfWidth) between minPixel and maxPixel. With half 20, min 100,
     * max 500 and pixel 600, the result is 480. If the bounds cross, the upper bound wins.
     */
    private int clampToRange(int pixel, int halfWidth, int minPixel, int maxPixel) {
        return Math.min(maxPixel - halfWidth, Math.max(minPixel - halfWidth, pixel));
    }

    private void updateAndInvalidate() {
        updateHandlePositions();
        invalidate();
    }

    /**
     * Recomputes pixels from the current times. The selection rectangle follows selectionStart and
     * selectionEnd only in range mode.
     */
    private void updateHandlePositions() {
        if (maxTime > 0) {
            if (rangeEnabled) {
                selectionRect.set(barRect);
                selectionRect.left = timeToPixel(selectionStart);
                selectionRect.right = timeToPixel(selectionEnd);
            }

            // During a drag only selectionRect is refreshed, and the dragged positions stand.
            if (!dragging) {
                centerX = timeToPixel(currentTime) - centerBitmap.getWidth() / 2;
                startHandleX = selectionStart >= 0 ? timeToPixel(selectionStart) - startHandleHalfWidth() : -1;
                endHandleX = timeToPixel(selectionEnd) - endHandleHalfWidth();
            }
        } else {
            // With no known duration, the tick and start handle sit at the left end of the bar and
            // the end handle at the right end.
            centerX = barRect.left - centerBitmap.getWidth() / 2;
            startHandleX = barRect.left - startHandleHalfWidth();
            endHandleX = barRect.right - endHandleHalfWidth();
        }
    }

    /**
     * Reverse direction, from pixels back to times. With range off, currentTime follows the start
     * handle. With range on, it comes from the tick, which a drag never moves.
     */
    private void updateTimesFromHandles() {
        selectionStart = pixelToTime(startHandleX, startHandleHalfWidth());
        if (!rangeEnabled) currentTime = selectionStart;
        else
            currentTime = pixelToTime(centerX, centerBitmap.getWidth() / 2);
        selectionEnd = pixelToTime(endHandleX, endHandleHalfWidth());
    }

    /**
     * Returns without redrawing when all four values are unchanged.
     */
    public void setTimeRange(int newCurrentTime, int newMaxTime, int newSelectionStart, int newSelectionEnd) {
        if (currentTime != newCurrentTime || maxTime != newMaxTime || selectionStart != newSelectionStart || selectionEnd != newSelectionEnd) {
            currentTime = newCurrentTime;
            maxTime = newMaxTime;
            selectionStart = newSelectionStart;
            selectionEnd = newSelectionEnd;

            updateAndInvalidate();
        }
    }

    /**
     * Turning range mode off clears the highlight. Handle positions are not recomputed here but on
     * the next setTimeRange or layout.
     */
    public void setRangeEnabled(boolean enabled) {
        if (!enabled && rangeEnabled) {
            selectionRect.setEmpty();
        }

        boolean redraw = (enabled != rangeEnabled);
        rangeEnabled = enabled;

        if (redraw) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(barRect, barPaint);
        canvas.drawRect(selectionRect, selectionPaint);

        // The text baseline sits one text height below the top of the tick.
        int bottom = centerY + timeTextBounds.height();
        // The current time is drawn centred in a slot of the sample text's width at the left
        // padding, and maxTime in a matching slot at the right.
        canvas.drawText(AppInitializer.formatTime(currentTime), getPaddingLeft() + timeTextBounds.width() / 2, bottom, textPaint);
        canvas.drawText(AppInitializer.formatTime(maxTime), getWidth() - getPaddingRight() - timeTextBounds.width() / 2, bottom, textPaint);

        canvas.drawBitmap(centerBitmap, centerX, centerY, null);

        // Only one handle is drawn, and a negative X hides it.
        if (rangeEnabled) {
            if (endHandleX >= 0) {
                canvas.drawBitmap(endHandleBitmap, endHandleX, endHandleY, null);
            }
        } else {
            if (startHandleX >= 0) {
                canvas.drawBitmap(startHandleBitmap, startHandleX, startHandleY, null);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;
        // The bar's top is placed at 30% of the view height, for example 30 for a height of 100.
        // The tick starts barPadding / 10 above it.
        top = 3 * h / 10;
        centerY = top - barPadding / 10;

        startHandleY = top + centerBitmap.getHeight() + handleGap;
        endHandleY = top + centerBitmap.getHeight() + handleGap;

        // Leaves room for the time text on each side. If that is no wider than half a handle, a
        // full handle width is used instead.
        int barMargin = timeTextBounds.width() + centerBitmap.getWidth() / 3;
        if (barMargin <= startHandleHalfWidth())
            barMargin = startHandleHalfWidth() + startHandleHalfWidth();
        barRect.set(getPaddingLeft() + barMargin, top, w - getPaddingRight() - barMargin, barPadding + top);
        // The top of the touch area is clamped into 0 to barRect.top, so it never goes above the
        // view.
        touchRect.set(barRect.left, CoreUtils.clampInt(barRect.top - timeTextBounds.height(), 0, barRect.top),
                barRect.right, barRect.bottom + timeTextBounds.height());
        updateAndInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int mx = (int) event.getX();
        int my = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // true is returned only when a drag starts, so the view keeps receiving the move
                // and up events of that gesture.
                touchMode = hitTestTouch(mx, my);

                switch (touchMode) {
                    case TOUCH_START_HANDLE:
                        dragging = true;
                        dragOffset = mx - startHandleX;
                        break;

                    case TOUCH_RANGE:
                        dragging = true;
                        dragOffset = mx - centerX;
                        break;

                    case TOUCH_END_HANDLE:
                        dragging = true;
                        dragOffset = mx - endHandleX;
                        break;
                }

                if (dragging) {
                    // The listener must already be set, because it is called without a null check.
                    listener.onDragStart();  // 재생 일시 정지.
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Centres are captured before anything moves, so the dragged handle is clamped
                    // against the other handle's current centre.
                    int startHandleCenterX = startHandleX + startHandleHalfWidth();
                    int endHandleCenterX = endHandleX + endHandleHalfWidth();

                    int scrubTime = -1;

                    switch (touchMode) {
                        case TOUCH_START_HANDLE:
                            startHandleX = mx - dragOffset;
                            // The start handle cannot pass the end handle's left edge. The clamp
                            // then keeps its centre between bar.left and the end handle's centre.
                            if (startHandleX > endHandleX) {
                                startHandleX = endHandleX;
                            }
                            startHandleX = clampToRange(startHandleX, startHandleHalfWidth(), barRect.left, endHandleCenterX);
                            scrubTime = pixelToTime(startHandleX, startHandleHalfWidth());
                            break;

                        case TOUCH_RANGE:
                            // The tick does not follow the finger, and scrubTime stays -1, so no
                            // onDragMove is sent.
                            break;

                        case TOUCH_END_HANDLE:
                            endHandleX = mx - dragOffset;
                            // The end handle's centre stays between the start handle's centre and
                            // bar.right, for example no further right than bar.right - half width.
                            endHandleX = clampToRange(endHandleX, endHandleHalfWidth(), startHandleCenterX, barRect.right);
                            scrubTime = pixelToTime(endHandleX, endHandleHalfWidth());
                            break;
                    }

                    // Times are taken from the new pixels first, so the selection rectangle drawn
                    // next matches the handles.
                    updateTimesFromHandles();
                    updateHandlePositions();
                    if (scrubTime != -1) {
                        //재생 포지션 변경.
                        listener.onDragMove(scrubTime, selectionStart, selectionEnd);
                    }

                    invalidate();
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    int seekTime = 0;

                    switch (touchMode) {
                        case TOUCH_START_HANDLE:
                            seekTime = pixelToTime(startHandleX, startHandleHalfWidth());
                            // On release the tick snaps to the centre of the released handle.
                            centerX = startHandleX + startHandleHalfWidth() - centerBitmap.getWidth() / 2;
                            break;
                        case TOUCH_RANGE:
                            // A bar release seeks to the finger X, with no offset, kept on the bar.
                            seekTime = CoreUtils.clampInt(pixelToTime(mx, 0), 0, maxTime);
                            break;
                        case TOUCH_END_HANDLE:
                            seekTime = pixelToTime(endHandleX, endHandleHalfWidth());
                            centerX = endHandleX + endHandleHalfWidth() - centerBitmap.getWidth() / 2;
                            break;
                    }
                    // The first argument is true when the bar rather than a handle was dragged.
                    // The selection bounds are computed from the final handle pixels.
                    listener.onDragEnd(TOUCH_RANGE == touchMode, seekTime, pixelToTime(startHandleX, startHandleHalfWidth()), pixelToTime(endHandleX, endHandleHalfWidth()));
                    dragging = false;
                    touchMode = TOUCH_NONE;

                    if (!rangeEnabled) {
                        invalidate();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    public void setListener(TimebarListener listener) {
        // Replaces the listener used by every drag callback.
        this.listener = (TimebarListener) CoreUtils.requireNonNull(listener);
    }
}
