/*
 * Click listener that does nothing, used as the snackbar OK action so a tap just dismisses it.
 */
package kr.co.torsafen.gifcook.activity;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

    final StartActivity activity;

    NoOpClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // do nothing.
    }
}
