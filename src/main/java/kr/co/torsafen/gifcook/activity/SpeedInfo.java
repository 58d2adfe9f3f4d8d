package kr.co.torsafen.gifcook.activity;

public class SpeedInfo {
    int frameSkip;
    float speedFactor;

    /**
     * Negative skips become 0; factors at or below 0.01 become 1.0.
     */
    SpeedInfo(int i, float f) {
        this.frameSkip = i < 0 ? 0 : i;
        this.speedFactor = f <= 0.01f ? 1.0f : f;
    }
}
