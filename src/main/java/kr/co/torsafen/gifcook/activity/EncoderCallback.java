/*
 * Forwards encoder events to the presenter's UI handler as messages, so view updates run on the UI
 * thread: 1 and 2 for the state, 3 with the percent in arg1, and 4 with the output path.
 */
package kr.co.torsafen.gifcook.activity;

class EncoderCallback implements ExportListener {
    final GifTrimPresenter presenter;

    EncoderCallback(GifTrimPresenter presenter) {
        this.presenter = presenter;
    }

    private boolean progressStarted, doneSent;

    @Override
    public void onProgress(int percent) {
        // The started message goes out only once, on the first progress report, and any done
        // report after the first is dropped.
        if (!progressStarted) {
            onStateChanged(true);
            progressStarted = true;
        }

        presenter.uiHandler.obtainMessage(3, percent, 0).sendToTarget();
    }

    @Override
    public void onDone(String filePath, int closeResult) {
        if (!doneSent) {
            doneSent = true;
            presenter.uiHandler.obtainMessage(4, filePath).sendToTarget();
        }
    }

    @Override
    public void onStateChanged(boolean encoding) {
        presenter.uiHandler.sendEmptyMessage(encoding ? 1 : 2);
    }
}
