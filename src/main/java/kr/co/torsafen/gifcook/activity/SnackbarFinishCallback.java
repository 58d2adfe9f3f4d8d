/*
 * Snackbar callback that, after the base handling, finishes the start activity on any dismissal
 * event.
 */
package kr.co.torsafen.gifcook.activity;

import android.support.design.widget.Snackbar;

class SnackbarFinishCallback extends Snackbar.Callback {

    final StartActivity activity;

    SnackbarFinishCallback(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        super.onDismissed(snackbar, event);
        activity.finish();
    }
}
