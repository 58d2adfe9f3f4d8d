/*
 * Reacts to the storage permission dialog's buttons. Negative dismisses it and finishes the
 * activity with RESULT_CANCELED and no data; positive launches the storage picker and then
 * dismisses. Any other button is ignored.
 */
package kr.co.torsafen.gifcook.activity;

import android.app.Activity;
import android.content.DialogInterface;

class PermissionDialogListener implements DialogInterface.OnClickListener {
    final GetStoragePermissionActivity activity;

    PermissionDialogListener(GetStoragePermissionActivity getStoragePermissionActivity) {
        this.activity = getStoragePermissionActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dialogInterface.dismiss();
                this.activity.setResult(Activity.RESULT_CANCELED, null);
                this.activity.finish();
                return;
            case DialogInterface.BUTTON_POSITIVE:
                // The picker is launched before dismissing, so the activity stays alive through
                // the dialog's close.
                this.activity.launchStoragePicker();
                dialogInterface.dismiss();
                return;
            default:
                return;
        }
    }
}
