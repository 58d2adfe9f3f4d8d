/*
 * Bundles the constructor arguments for GifCookOffSurface; planes is not set here and stays null
 * unless assigned.
 */
package kr.co.torsafen.gifcook.video;

/**
 * {@link GifCookOffSurface} 생성자에 전달할 파라미터들
 */
public class SurfaceConfig {
    public int width;
    public int height;
    public int[] planes;
    public FrameListener listener;

    public SurfaceConfig(int width, int height, FrameListener listener) {
        this.width = width;
        this.height = height;
        this.listener = listener;
    }
}
