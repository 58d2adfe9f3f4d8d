package kr.co.torsafen.gifcook.video;

/**
 * GifCookOffSurface always passes 0 as listenerIdArg, and address points to native memory.
 */
public interface FrameListener {
    /**
     * @param address        해상도* 4채널 크기의 버퍼를 가리킬 주소
     * @param bufferSize     버퍼 사이즈
     * @param timeStampUs    프레임의 타임 스탬프
     * @param listenerIdArg  청취자 구분자
     */
    void onFrame(long address, int bufferSize, long timeStampUs, int listenerIdArg);

    /**
     * @param timeStampUs    프레임의 타임 스탬프
     * @param listenerIdArg  청취자 구분자
     */
    boolean onFrameReady(long timeStampUs, int listenerIdArg);
}
