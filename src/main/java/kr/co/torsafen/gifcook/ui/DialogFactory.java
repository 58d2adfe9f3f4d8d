/*
 * Builds and immediately shows a non-cancelable AlertDialog with a single positive button. The
 * resource-ID overload resolves both strings, returns null if either is empty, and then delegates
 * to the CharSequence overload with no title.
 */
package kr.co.torsafen.gifcook.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 다이얼로그를 만드는 도우미 클래스
 */
public class DialogFactory {

	public static AlertDialog showDialog(Context context, int nOKResID,
                                                      int nMsgResID, DialogInterface.OnClickListener listener, int textSize) {
		if (context == null) return null;

		String strOK = context.getString(nOKResID);
		String strMsg = context.getString(nMsgResID);
		if (TextUtils.isEmpty(strOK) || TextUtils.isEmpty(strMsg))
			return null;

		return showDialog(context, null, strOK, strMsg, listener, textSize);
	}

	/**
	 * Returns null for a null context. The dialog is shown, and an empty title
	 * leaves the title unset.
	 */
	public static AlertDialog showDialog(
			Context context,
			CharSequence title,
			CharSequence ok,
			CharSequence msg,
			DialogInterface.OnClickListener listener, int textSize) {

		if (context == null) return null;

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(msg)
				.setCancelable(false);

		// Both branches set the positive button; with a null listener, pressing it only closes the
		// dialog.
		if (listener != null)
			builder.setPositiveButton(ok, listener);
		else
			builder.setPositiveButton(ok, null);

		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		// show() has to run before findViewById, because the message view exists only once the
		// dialog has been created.
		AlertDialog dialog = builder.show();

		// 사이즈 설정
		if (textSize != 0) {
			TextView v;
			if ((v = (TextView)dialog.findViewById(android.R.id.message)) != null) {
				// A textSize of 0 skips resizing. Any other value below 10, such as 5 or a
				// negative number, becomes 14, which setTextSize treats as sp.
				if (textSize < 10)
					textSize = 14; // default size
				v.setTextSize(textSize);
			}
		}
		return dialog;
	}
}
