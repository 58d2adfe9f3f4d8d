package kr.co.torsafen.gifcook.activity;

public interface ExportListener {
    /**
     * filePath is null when no usable output file exists.
     */
    void onDone(String filePath, int closeResult);

    void onProgress(int percent);

    void onStateChanged(boolean encoding);
}
