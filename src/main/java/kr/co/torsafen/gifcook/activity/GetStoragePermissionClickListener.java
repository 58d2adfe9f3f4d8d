/*
 * Handles clicks on the storage-permission guide. Cancel returns RESULT_CANCELED with no data and
 * closes the activity. The start button hides the guide and launches the storage picker. Other
 * view ids are ignored.
 */
package kr.co.torsafen.gifcook.activity;

import android.app.Activity;
import android.view.View;

import kr.co.torsafen.gifcook.R;

class GetStoragePermissionClickListener implements View.OnClickListener {

    final GetStoragePermissionActivity activity;

    GetStoragePermissionClickListener(GetStoragePermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonCancel:
                activity.setResult(Activity.RESULT_CANCELED, null);
                activity.finish();
                break;
            case R.id.buttonsStartConfig:
                activity.findViewById(R.id.getStoragePermissionGuideRoot)
                        .setVisibility(View.GONE);
                activity.launchStoragePicker();
                break;
            default:
                // nop
        }
    }
}
