/*
 * All times are in milliseconds; onDragEnd also says whether the bar, rather than a handle, was
 * touched.
 */
package kr.co.torsafen.gifcook.player;

/**
 * Drag start, move and end callbacks from GetPosTimebar's handles and bar.
 */
public interface TimebarListener {
    void onDragEnd(boolean barTouched, int seekTimeMs, int startTimeMs, int endTimeMs);

    void onDragStart();

    void onDragMove(int scrubTimeMs, int selectionStartMs, int selectionEndMs);
}
