/*
 * A configurable popup built from layout_default_popup. Callers set the title, message, button
 * texts, icon, text color and input mode through setters, and onCreate applies those values once
 * when the dialog is first created, so the setters must run before show. Both buttons share one
 * PopupClickListener, which reads the package-private listener field and calls hideKeyboard and
 * getInputText. onCancel reports cancellation to the same listener.
 */
package kr.co.torsafen.gifcook.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import daydream.core.common.AppInitializer;
import kr.co.torsafen.gifcook.R;

public class PopupDialog extends Dialog implements DialogInterface.OnCancelListener {
	public static final int MODE_NONE = 0;
	public static final int MODE_CONFIRM = 1;
	public static final int MODE_CANCEL = 2;
	/**
	 * MODE_OK is the union of both flags: 1 | 2 = 3.
	 */
	public static final int MODE_OK = MODE_CONFIRM | MODE_CANCEL;

	private boolean hideCancelButton;
	private String title;
	private String message;
	private int okTextRes = 0;
	private int cancelTextRes = 0;
	private CharSequence okText;
	private Integer textColor;
	private Html.ImageGetter imageGetter;
	private boolean autoDismiss = false;
	private boolean ignoreListenerOnOK = false;
	private boolean inputMode = false;
	private int inputType = 0;
	View.OnClickListener clickListener = new PopupClickListener(this);
	PopupListener listener;

	private ViewGroup container;

	private int iconRes;
	private final boolean hasPalette;
	private final int[] palette;

	public PopupDialog(Context context) {
		// null can only match the int[] constructor, since null is never an int, so this gives a
		// dialog with no palette.
		this(context, null);
	}

	public PopupDialog(Context context, int themeResId) {
		super(context, themeResId);
		hasPalette = false;
		palette = null;
	}

	public PopupDialog(Context context, int[] palette) {
		super(context);
		// A palette with fewer than three entries counts as absent. Both fields are final, so they
		// are set once, here.
		if (palette == null || palette.length < 3) {
			hasPalette = false;
			this.palette = null;
		} else {
			hasPalette = true;
			this.palette = palette;
		}
	}

	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		// With nothing focused, a new unattached View is used so that the hide call still runs.
		if (v == null) v = new View(getContext());
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	/**
	 * @return 사용자가 입력한 텍스트
	 */
	public String getInputText() {
		// This is the same EditText that displays the message, so in input mode it starts with the
		// message text. Outside input mode, or when the view is not found, the result is "".
		if (inputMode) {
			TextView v = (TextView) findViewById(R.id.textMsg);
			if (v != null) {
				return v.getText().toString();
			}
		}
		return "";
	}
	
	/**
	 * 다이얼로그의 타이틀에 아이콘을 붙인다.
	 * @param resId 아이콘 리소스 ID
	 */
	public void setIconRes(int resId) {
		iconRes = resId;
	}
	
	public void setButtonTexts(int okTextId, int cancelTextId) {
		okTextRes = okTextId;
		cancelTextRes = cancelTextId;
	}

	public void setImageGetter(Html.ImageGetter getter) {
		imageGetter = getter;
	}
	
	public void setOkText(CharSequence text) {
		// Empty text is ignored and any earlier text is kept. In onCreate, a nonzero okTextRes
		// takes precedence over this text.
		if (!TextUtils.isEmpty(text)) okText = text;
	}
	
	public void setListener(PopupListener listener) {
		this.listener = listener;
	};
	
	public void captureDefaultTextColor(boolean dark) {
		// Takes the default color of a new TextView in this dialog's context. onCreate applies it
		// to the OK button and to the cancel button when it is shown. If this fails, textColor
		// stays null and the buttons keep their layout colors.
		TextView tv = new TextView(getContext());
		try {
			textColor = tv.getTextColors().getDefaultColor();

		} catch (Exception e) {
		}
	}
	
	/**
	 * 사용자가 입력할 수 있도록 한다.
	 */
	public void setInputMode(boolean inputMode, int inputType) {
		this.inputMode = inputMode;
		this.inputType = inputType;
	}
	
	public void setContent(boolean hideCancelButton, int titleResId, int messageResId) {
		Context context = getContext();
		if (context != null) {
			setContent(hideCancelButton, context.getString(titleResId), context.getString(messageResId));
		}
	}
	
	public void setContent(boolean hideCancelButton, int titleResId, int messageResId, String commentFormat) {
		Context context = getContext();
		if (context != null) {
			// commentFormat is appended as-is after the message, with no formatting applied; null
			// adds nothing.
			String msg = context.getString(messageResId) + (commentFormat == null ? "" : commentFormat);
			setContent(hideCancelButton, context.getString(titleResId), msg);
		}
	}
	
	public void setContent(boolean hideCancelButton, String title, String message) {
		this.hideCancelButton = hideCancelButton;
		this.title = title;
		this.message = message;
	}
	
	public void setBehavior(boolean dismissOnClick, boolean ignoreListenerOnOK) {
		autoDismiss = dismissOnClick;
		this.ignoreListenerOnOK = ignoreListenerOnOK;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		hideKeyboard();
		if (listener != null) listener.onCancelled();
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, because requesting
		// features after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.layout_default_popup);

		TextView v = (TextView) findViewById(R.id.textTitle);
		// The title, and with it the icon, is applied only when the title is non-empty.
		if (v != null && !TextUtils.isEmpty(title)) {
			if (iconRes != 0) {
				v.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
				// The icon sits to the left of the title with a 16 dp gap, which is converted to
				// pixels.
				v.setCompoundDrawablePadding(AppInitializer.dpToPx(16));
			}
			v.setText(title);
		}
		
		EditText ev = (EditText) findViewById(R.id.textMsg);
		if (ev != null) {
			
			if (inputMode) {
				// The cast requires the EditText's parent to be a LinearLayout; any other parent
				// type would throw ClassCastException here.
				LayoutParams lp = (LayoutParams) ev.getLayoutParams();
				if (lp != null) {
					lp.width = LayoutParams.MATCH_PARENT;
				}
				ev.setLayoutParams(lp);
				ev.setInputType(inputType);
			} else {
				// When input is off, the field cannot take focus from touch and has no background,
				// so it reads as plain text.
				ev.setFocusableInTouchMode(false);
				ev.setBackgroundColor(Color.TRANSPARENT);
			}
			
			if (!TextUtils.isEmpty(message)) {
				if (inputMode) {
					// Input mode shows the raw text with the cursor at its end. Otherwise the
					// message is parsed as HTML, and imageGetter resolves any images.
					ev.setText(message);
					ev.setSelection(message.length());
					
				} else {
					ev.setText(Html.fromHtml(message, imageGetter, null));
				}
			}
		}
		
		View bv = findViewById(R.id.fotoDefaultDlgCancel);
		View bvOK = findViewById(R.id.fotoDefaultDlgOK);
		if (bv != null) {
			TextView tv = (TextView)bv;
			if (hideCancelButton) {
				// textColor is applied only to a visible cancel button, but a hidden one still
				// gets its text and click listener.
				tv.setVisibility(View.GONE);
			} else {
				if (textColor != null) tv.setTextColor(textColor);
			}
			if (cancelTextRes != 0) {
				tv.setText(cancelTextRes);
			}
			tv.setOnClickListener(clickListener);
		}
		if (bvOK != null) {
			TextView tvOK = (TextView)bvOK;
			if (okTextRes != 0) {
				tvOK.setText(okTextRes);
				
			} else if (!TextUtils.isEmpty(okText)) {
				tvOK.setText(okText);
			}
			if (textColor != null) {
				tvOK.setTextColor(textColor);
			}
			bvOK.setOnClickListener(clickListener);
		}
		
		// In input mode, the soft keyboard is requested to show when the window appears.
		if (inputMode) getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
}
