package kr.co.torsafen.gifcook.activity;

public interface ExportListener {
    /**
     * str is null when no usable output file exists.
     */
    void onDone(String str, int i);

    void onProgress(int i);

    void onStateChanged(boolean z);
}
