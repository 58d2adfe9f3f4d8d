/*
 * Handles a cancelled permission dialog, for example by Back, as if its negative button were
 * pressed, so both paths run the same click listener. With no listener it only dismisses the
 * dialog.
 */
package kr.co.torsafen.gifcook.activity;

import android.content.DialogInterface;

class PermissionCancelListener implements DialogInterface.OnCancelListener {
    final GetStoragePermissionActivity activity;
    final DialogInterface.OnClickListener listener;

    PermissionCancelListener(GetStoragePermissionActivity getStoragePermissionActivity, DialogInterface.OnClickListener onClickListener) {
        this.activity = getStoragePermissionActivity;
        this.listener = onClickListener;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (this.listener != null) {
            // Passing BUTTON_NEGATIVE routes the cancel into PermissionDialogListener's cancel
            // branch when that is the listener given.
            this.listener.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
        } else {
            dialogInterface.dismiss();
        }
    }
}
