/*
 * Keeps at most one horizontal ProgressDialog: each show or showDialog dismisses the current
 * dialog and builds a new one. The other methods act only while that dialog exists or is showing.
 * A typical caller shows it, sets the max and the progress as work advances, then calls
 * completeProgress and dismiss.
 */
package kr.co.torsafen.gifcook.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import daydream.core.util.AppConfig;
import kr.co.torsafen.gifcook.R;

/**
 * 실행시 진행상황 표시창을 관리하는 매니지 객체이다.
 */
public class ProgressDialogHelper {
       private ProgressDialog dialog;

      public void dismiss() {
        if (null != dialog) {
          dialog.dismiss();
          dialog = null;
        }
      }

      public void setMax(int maxValue) {
        // A zero or negative maximum is ignored, keeping the dialog's current max.
        if (maxValue > 0) {
          if (null != dialog) {
            dialog.setMax(maxValue);
          }
        }
      }

      public void show(Context context) {
        show(context, 0);
      }

      public void show(Context context, int stringId) {
        // 0 means no message was given and selects the default please-wait string.
        if (stringId == 0) {
          stringId = R.string.processing_please_wait;
        }
        showDialog(context, stringId, 14, false, null);
      }

      public void showDialog(Context context, int stringResId, int textSize, boolean cancelable, DialogInterface.OnClickListener listener) {
        dismiss();

        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(stringResId));

        // A listener adds a Cancel button; without one the dialog cannot be cancelled with back,
        // and cancelable only controls touches outside it.
        if (null != listener) {
          dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), listener);
        } else {
          dialog.setCancelable(false);
        }
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The same number format is applied before show when AppConfig.useProgressFormat is set,
        // and after show otherwise.
        if (AppConfig.useProgressFormat) {

          dialog.setProgressNumberFormat("%1d / %2d");
        }
        dialog.setProgress(0);

        dialog.show();
        if (!AppConfig.useProgressFormat) {
          dialog.setProgressNumberFormat("%1d / %2d");
        }
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        if (null != messageView) {
          // Sizes under 10 keep the theme's message text size.
          if (10 <= textSize) {
            messageView.setTextSize(textSize);
          }
        }
      }

      public void setProgress(int progress) {
        if ((null != dialog) && dialog.isShowing()) {
          dialog.setProgress(progress);
        }
      }

      public boolean isShowing() {
        return (null != dialog) && dialog.isShowing();
      }

      public void completeProgress() {
        if ((null != dialog) && dialog.isShowing()) {
          dialog.setProgress(dialog.getMax());
        }
      }
    }
