/*
 * Handles taps on both PopupDialog buttons. It hides the keyboard and reports cancel, or confirm
 * with the typed text, to the dialog's listener if one is set. The dialog is dismissed in every
 * case.
 */
package kr.co.torsafen.gifcook.ui;

import android.view.View;

import kr.co.torsafen.gifcook.R;

class PopupClickListener implements View.OnClickListener {
    final PopupDialog dialog;
    PopupClickListener(PopupDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.hideKeyboard();


        if (dialog.listener == null) {
            dialog.dismiss();
            return;
        }

        // Any other view ID gets no callback, but the dialog is still dismissed below.
        switch (v.getId()) {
            case R.id.fotoDefaultDlgCancel:
                dialog.listener.onCancelled();
                break;
            case R.id.fotoDefaultDlgOK:
                dialog.listener.onConfirmed(false, dialog.getInputText());
                break;
        }

        dialog.dismiss();
    }
}
