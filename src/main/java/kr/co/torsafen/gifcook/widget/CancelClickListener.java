package kr.co.torsafen.gifcook.widget;

import android.view.View;

/*package*/ class CancelClickListener implements View.OnClickListener {
  final SubProgressDialog dialog;

  /*package*/ CancelClickListener(SubProgressDialog subprogressdialog) {
    this.dialog = subprogressdialog;
  }

  @Override
  public void onClick(View arg0) {
    // Any click cancels the dialog, whatever view was clicked.
    dialog.cancel();
  }
}
