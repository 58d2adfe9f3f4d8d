/*
 * Holds a frame skip and speed factor, turning negative skips into 0 and factors at or below 0.01
 * into 1.0.
 */
package kr.co.torsafen.gifcook.activity;

public class SpeedInfo {
    int frameSkip;
    float speedFactor;

    SpeedInfo(int frameSkip, float speedFactor) {
        this.frameSkip = frameSkip < 0 ? 0 : frameSkip;
        this.speedFactor = speedFactor <= 0.01f ? 1.0f : speedFactor;
    }
}
