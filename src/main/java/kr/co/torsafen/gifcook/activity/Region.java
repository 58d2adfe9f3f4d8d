package kr.co.torsafen.gifcook.activity;

public class Region {
    public int left;
    public int top;
    public int right = -1;
    public int bottom = -1;

    /**
     * Takes the vertical coordinate first: i sets top and bottom, i2 left and right.
     */
    public void setPoint(int i, int i2) {
        this.left = i2;
        this.top = i;
        this.right = i2;
        this.bottom = i;
    }

    /**
     * i is top, i3 bottom; i2 sets both left and right.
     */
    public void setCorners(int i, int i2, int i3) {
        this.left = i2;
        this.top = i;
        this.right = i2;
        this.bottom = i3;
    }

    public void setBounds(int i, int i2, int i3, int i4) {
        this.left = i;
        this.top = i2;
        this.right = i3;
        this.bottom = i4;
    }
}
