/*
 * Holds a position, a length and a selection range, set by three setters that differ in which
 * selection values they copy from the position and length.
 */
package kr.co.torsafen.gifcook.activity;

public class Region {
    public int position;
    public int length;
    /**
     * The selection fields stay -1 until one of the setters assigns them.
     */
    public int selectionStart = -1;
    public int selectionEnd = -1;

    /**
     * Takes the length first: length also sets selectionEnd, position also selectionStart.
     */
    public void setPoint(int length, int position) {
        this.position = position;
        this.length = length;
        this.selectionStart = position;
        this.selectionEnd = length;
    }

    /**
     * position also sets selectionStart; end sets selectionEnd.
     */
    public void setCorners(int length, int position, int end) {
        this.position = position;
        this.length = length;
        this.selectionStart = position;
        this.selectionEnd = end;
    }

    public void setBounds(int position, int length, int selectionStart, int selectionEnd) {
        this.position = position;
        this.length = length;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
    }
}
