package kr.co.torsafen.gifcook.activity;

import android.support.v4.app.ActivityCompat;

import kr.co.torsafen.gifcook.ui.PopupListener;

/**
 * On confirm, sends the system request with the same request code, so the answer reaches
 * StartActivity.onRequestPermissionsResult. On cancel, permission stays ungranted and the buttons
 * stay inactive.
 */
class PermissionRationaleCallback implements PopupListener {

    final StartActivity activity;
    final String[] permissions;
    final int requestCode;

    PermissionRationaleCallback(StartActivity activity,
                                String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onCancelled() {
        // if cancelled, this activity will not have
        // anything to do.
    }

    @Override
    public void onConfirmed(boolean singleMode, String text) {
        // It launches the permission request to the system directly.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
