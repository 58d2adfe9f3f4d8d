/*
 * Wait dialog for the save runner that ends a GIF export. It releases the presenter's exporter,
 * then either reports the failure and deletes the output file or registers the file in the media
 * store and shows it as the preview. The exporter reference is cleared afterwards, and the base
 * class is called only while the presenter has a view.
 */
package kr.co.torsafen.gifcook.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import kr.co.torsafen.gifcook.R;
import kr.co.torsafen.gifcook.widget.WaitDialog;

class SaveResultDialog extends WaitDialog {
    final GifTrimPresenter presenter;

    SaveResultDialog(GifTrimPresenter presenter, Context context, int max, DialogInterface.OnClickListener listener) {
        super(context, max, listener);
        this.presenter = presenter;
    }

    @Override
    public void onItemTextDone(int menuId, int index, int result, String path) {
        if (presenter.view != null) {
            if (presenter.saver != null) {
                presenter.saver.release();
            }

            // A nonzero result or an empty path counts as failure, and the result code is
            // formatted into the message.
            if ((result != 0) || TextUtils.isEmpty(path)) {
                Context context = presenter.view.getContext();
                String message = String.format(context.getString(R.string.failed_save_result), result);
                presenter.view.showMessage(false, message, 0, false);

                if (presenter.saver != null) {
                    presenter.saver.deleteOutput(context);
                }
            } else {
                // A null URI leaves shareUri null, so createShareIntent returns null and no
                // success message is shown.
                presenter.shareUri = presenter.insertMediaStoreEntry(path);

                if (presenter.shareUri != null) {
                    presenter.view.showMessage(false, null, R.string.file_saved_in, false);
                    presenter.view.showPreview(path, null, null);
                }
            }

            presenter.saver = null;
            super.onItemTextDone(menuId, index, result, path);
        }
    }
}
