/*
 * Handles the encoder events posted by EncoderCallback on the UI thread. Messages 1 and 2 show and
 * hide the encode progress, 3 moves it, and 4 ends an encoding run by reading and writing the
 * presenter's fields directly.
 */
package kr.co.torsafen.gifcook.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import kr.co.torsafen.gifcook.R;

/**
 * GifTrimPresenter에서 비동기로 발생하는 동작을 처리하는 Handler 입니다.
 */

class TrimHandler extends Handler {
    final GifTrimPresenter presenter;

    TrimHandler(GifTrimPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // 인코딩 시작
                if (presenter.view != null) {
                    presenter.view.setEncodeProgressVisible(true);
                }

                break;

            case 2: // 인코딩 중지
                if (presenter.view != null) {
                    presenter.view.setEncodeProgressVisible(false);
                }

                break;

            case 3: // 인코딩 진행
                if (presenter.view != null) {
                    // The progress percent in arg1 is passed to setEncodeProgress.
                    presenter.view.setEncodeProgress(msg.arg1);
                }
                break;

            case 4: // 인코딩 완료
                // Completion is ignored when the view or player is gone, for example after
                // release().
                if ((presenter.view != null) && (presenter.player != null)) {
                    presenter.player.setPlayWhenReady(false);

                    // The player's output goes back to the screen only while the surface is
                    // enabled; otherwise it stays detached.
                    if (presenter.surfaceEnabled && (presenter.surface != null)) {
                        presenter.player.setSurface(presenter.surface);
                    } else {
                        presenter.player.setSurface(null);
                    }

                    // Frames are taken before the encoder is released; its path is still
                    // read later.
                    presenter.frames = presenter.encoder.getFrames();
                    presenter.encoder.release();
                    presenter.view.setEncodeProgressVisible(false);

                    String path = (String)msg.obj;
                    // An empty path marks a failed encoding: the preview gets no speed info and an
                    // error message follows.
                    boolean failed = TextUtils.isEmpty(path);
                    presenter.view.showPreview(path, failed ? null : presenter.speedMode.getInfo(), presenter.frames);

                    if (failed) {
                        presenter.view.showMessage(true, null, R.string.error_creating_gif, false);
                    }
                }
                break;

        }
    }


}
