/*
 * Describes where one frame's record sits in a written GIF and how long the frame shows.
 * Comparison uses only the timestamp, so the other fields never affect ordering or a search.
 */
package kr.co.torsafen.foto.scheduler;

/**
 * One frame's record in a GIF written by EgnInfo. The bytes [start, start+headLen) come before the
 * frame's two delay bytes, and the record is total bytes long. Entries are ordered by their
 * timestamp, so a list of them can be searched with a key made by the one-argument constructor.
 */
public class FrameEntry implements Comparable<FrameEntry> {
    /** Frame timestamp in microseconds. */
    public final long timeUs;
    /** File offset where the record starts; the first record starts at 0, with the file header. */
    public long start;
    /** Bytes of the record before the delay field. */
    public int headLen;
    /** Whole record length, delay field included. */
    public int total;
    /** Delay in 1/100 s, as written in the record. */
    public int duration;

    /**
     * The offsets and lengths stay at zero, so such an entry carries nothing but the timestamp
     * key.
     */
    public FrameEntry(long timeUs) {
        this.timeUs = timeUs;
    }

    FrameEntry(long timeUs, long start, int headLen, int total, int duration) {
        this.timeUs = timeUs;
        this.start = start;
        this.headLen = headLen;
        this.total = total;
        this.duration = duration;
    }

    @Override
    public int compareTo(FrameEntry another) {
        // It compares instead of subtracting, so timestamps that are far apart cannot overflow an
        // int result.
        return this.timeUs < another.timeUs ? -1 : (this.timeUs == another.timeUs ? 0 : 1);
    }
}
