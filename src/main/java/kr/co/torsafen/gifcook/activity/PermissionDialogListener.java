package kr.co.torsafen.gifcook.activity;

import android.content.DialogInterface;

class PermissionDialogListener implements DialogInterface.OnClickListener {
    final GetStoragePermissionActivity activity;

    PermissionDialogListener(GetStoragePermissionActivity getStoragePermissionActivity) {
        this.activity = getStoragePermissionActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // -2 is BUTTON_NEGATIVE: finish with result 0 (RESULT_CANCELED). -1 is BUTTON_POSITIVE:
        // open the storage picker. Other buttons are ignored.
        switch (i) {
            case -2:
                dialogInterface.dismiss();
                this.activity.setResult(0, null);
                this.activity.finish();
                return;
            case -1:
                this.activity.launchStoragePicker();
                dialogInterface.dismiss();
                return;
            default:
                return;
        }
    }
}
