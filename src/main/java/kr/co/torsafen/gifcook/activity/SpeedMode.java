/*
 * Speed presets, each pairing a frame skip with a speed factor in one SpeedInfo; for example,
 * StopMotion skips 7 frames at factor 0.5.
 */
package kr.co.torsafen.gifcook.activity;

public enum SpeedMode {
    Slow(0, 0.5f),
    Normal(1, 1.0f),
    Fast(1, 2.0f),
    Faster(2, 2.0f),
    StopMotion(7, 0.5f);
    
    private SpeedInfo info;

    SpeedMode(int frameSkip, float speedFactor) {
        this.info = new SpeedInfo(frameSkip, speedFactor);
    }

    public SpeedInfo getInfo() {
        return this.info;
    }
}
