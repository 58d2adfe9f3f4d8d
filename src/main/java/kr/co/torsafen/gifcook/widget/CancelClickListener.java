/*
 * Click handler that cancels the dialog it was built with; the dialog uses it when no caller
 * listener was supplied.
 */
package kr.co.torsafen.gifcook.widget;

import android.view.View;

/*package*/ class CancelClickListener implements View.OnClickListener {
  final SubProgressDialog dialog;

  /*package*/ CancelClickListener(SubProgressDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.cancel();
  }
}
