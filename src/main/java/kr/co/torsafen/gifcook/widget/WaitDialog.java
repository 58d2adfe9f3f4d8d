/*
 * Mirrors a command's progress callbacks into a SubProgressDialog. The Context constructors build
 * and show the dialog at once, while the int constructor only stores the max until showDefault or
 * showDialog is called. Callbacks with step > 0 use SubProgressDialog's own progress methods, and
 * step <= 0 uses the plain bar. Callbacks are dropped while no dialog is showing. onFinish fills
 * the bar and discards the dialog, whereas dismissDialog(false) only hides it so show can bring it
 * back.
 */
package kr.co.torsafen.gifcook.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import daydream.command.CommandListener;
import daydream.core.util.AppConfig;
import kr.co.torsafen.gifcook.R;

/**
 * 작업 진행 상황을 보여주는 다이얼로그
 */
public class WaitDialog implements CommandListener {
  private static final String PROGRESS_FORMAT = "%1d / %2d";

  private SubProgressDialog dialog;
  /**
   * Records whether this class last showed or hid the dialog; show and dismissDialog(false) rely
   * on this flag, not on isShowing.
   */
  private boolean showing;
  private int maxValue;
  /**
   * Must be set before showDialog to change the number format and the completion message; it also
   * stops onStart from setting the max.
   */
  private boolean writingMode = false;
  private Integer themeResId = null;

  public WaitDialog(Context context, int max, DialogInterface.OnClickListener listener) {
    this(context, max, listener, null);
  }

  public WaitDialog(Context context, int max, DialogInterface.OnClickListener listener, Integer themeResId) {
    this.maxValue = max;
    this.themeResId = themeResId;
    showDialogWithListener(context, listener);
  }

  public WaitDialog(int max) {
    maxValue = max;
  }

  public void show() {
    if ((null != dialog) && !showing) {
      dialog.show();
      showing = true;
    }
  }

  public void showDefault(Context context) {
    showDialog(context, R.string.processing_please_wait, 14, false, null);
  }

  public void showDialogWithListener(Context context, DialogInterface.OnClickListener listener) {
    showDialog(context, R.string.processing_please_wait, 14, false, listener);
  }

  public void showDialog(Context context, int stringResId, int textSize, boolean cancelable, DialogInterface.OnClickListener listener) {
    // Any previous dialog is discarded, so each call builds a fresh one.
    dismissDialog(true);

    if (themeResId != null) {
      dialog = new SubProgressDialog(context, themeResId);
    } else {
      dialog = new SubProgressDialog(context);
    }
    dialog.setMessage(context.getString(stringResId));
    if (null != listener) {
      dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), listener);
    } else {
      dialog.setCancelable(false);
    }
    dialog.setCanceledOnTouchOutside(cancelable);
    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    if (AppConfig.useProgressFormat && !writingMode) {
      dialog.setProgressNumberFormat(PROGRESS_FORMAT);
    }
    dialog.setProgress(0);

    dialog.show();
    showing = true;
    if (writingMode) {
      dialog.completeProgress(R.string.wait_complete_writing);
    } else if (!AppConfig.useProgressFormat) {
      dialog.setProgressNumberFormat(PROGRESS_FORMAT);
    }
    TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
    if (null != messageView) {
      if (10 <= textSize) {
        messageView.setTextSize(textSize);
      }
    }
  }




  public void setWritingMode(boolean flag) {
    writingMode = flag;
  }

  @Override
  public void onStart(int runnerId) {
    // The runner id is ignored; only the max is applied, and not in writing mode.
    if ((null != dialog) && dialog.isShowing()) {
      if (!writingMode)
        dialog.setMax(maxValue);
    }
  }

  @Override
  public void onItemUpdated(int step, int index, int totalItem) {
    if ((null != dialog) && dialog.isShowing()) {
      if (step > 0) {
        dialog.updateProgressPercent(index);
      } else {
        dialog.setProgress(index);
      }
    }
  }

  @Override
  public void onItemDone(int step, int doneItem, int totalItem) {
    if ((null != dialog) && dialog.isShowing()) {
      if (step > 0) {
        dialog.setProgressMax(doneItem, totalItem);
      } else {
        dialog.setMax(doneItem);
      }
    }
  }

  @Override
  public void onItemTextDone(int step, int doneItem, int totalItem, String text) {
    if ((null != dialog) && dialog.isShowing()) {
      if (step > 0) {
        // In step mode, negative doneItem values are skipped.
        if (doneItem >= 0) {
          dialog.setProgressMessage(doneItem, R.string.wait_complete_writing);
        }
      } else {
        dialog.setProgress(doneItem);
      }
    }
  }

  @Override
  public void onItemMessage(int step, int nextFileIndex, String nextFileName) {
    if (step > 0) {
      // Only step mode with a non-empty name updates the dialog; nextFileIndex is not used.
      if (!TextUtils.isEmpty(nextFileName)) {
        if ((dialog != null) && dialog.isShowing()) {
          dialog.updateProgress(0, nextFileName);
        }
      }
    }
  }

  @Override
  public void onStepDone(int doneItem) {
    if ((null != dialog) && dialog.isShowing()) {
      if (doneItem >= 0) {
        // doneItem counts from zero, so doneItem 2 shows progress 3.
        dialog.setProgress(doneItem + 1);
      }
    }
  }

  @Override
  public void onFinish(int runnerId, int result) {
    if ((null != dialog) && dialog.isShowing()) {
      dialog.setProgress(dialog.getMax());
    }
    dismissDialog(true);
  }

  /**
   * true discards the dialog for good; false hides it once and keeps it for a later show.
   */
  public void dismissDialog(boolean forceDismiss) {
    if ((null != dialog)) {
      if (forceDismiss) {
        dialog.dismiss();
        showing = false;
        dialog = null;
      } else if (showing) {
        dialog.hide();
        showing = false;
      }

    }
  }
}
