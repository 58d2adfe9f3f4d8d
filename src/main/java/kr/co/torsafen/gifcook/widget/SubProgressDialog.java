package kr.co.torsafen.gifcook.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import daydream.core.common.AppInitializer;
import kr.co.torsafen.gifcook.R;

/**
 * A ProgressDialog that, given a RelativeLayout view, inserts a second progress bar with a text
 * line above the main bar, and can add a cancel button below it.
 */
public class SubProgressDialog extends ProgressDialog {

  /** 서브 프로그레스를 감싸고 있는 레이아웃이다. */
  private RelativeLayout mSubProgressLayout;
  /** 서브 프로그레스 프로그레스바이다. */
  private ProgressBar mSubProgress;
  /** 퍼센트를 표현하는 텍스트뷰이다. */
  private TextView mPercentText;
  /** 프로그레스 취소 버튼 텍스트이다. */
  private String mCancelText;
  /** 취소 이벤트 리스너이다. */
  private View.OnClickListener mCancelListener;
  /** 초기에는 보이지 않게 변수를 준다. */
  private boolean mSubProgressVisible = false;
  /** 진행 숫자를 표시하는 형식이다. */
  private String mNumberFormat = "%1d / %2d";
  /** 메시지로 표시되는 경우 메시지 루틴을 줄이기 위해 설정해 둔다. */
  private int mMessageRes;
  /** 메시지로 표시되는 경우 메시지 루틴을 줄이기 위해 설정해 둔다. */
  private String mMessage;

  public SubProgressDialog(Context context) {
    super(context);
  }

  public SubProgressDialog(Context context, int theme) {
    super(context, theme);
  }

  /**
   * 메인 프로그레스의 마진을 기반으로 서브 프로그래스의 마진을 정렬한다.<br>
   * 패딩도 메인 프로그레스와 같게 맞춘다.
   * 
   * @return 메인 프로그레스의 뷰를 전달한다. 메인 프로그레스가 없으면 null이다.
   */
  private View alignSubProgress(RelativeLayout mainLayout, int mainProgressId, RelativeLayout subLayout,
      int subProgressId, View subText) {
    // Without the main bar nothing is aligned, and the null result makes setView fall back to the
    // plain layout.
    View main = mainLayout.findViewById(mainProgressId);
    if (main == null)
      return null;

    View sub = subLayout.findViewById(subProgressId);
    if (sub == null)
      return main;

    RelativeLayout.LayoutParams mainlp = (RelativeLayout.LayoutParams) main.getLayoutParams();
    RelativeLayout.LayoutParams sublp = (RelativeLayout.LayoutParams) sub.getLayoutParams();
    // The bottom margin is zeroed so the sub bar sits right on the main bar, which setView places
    // below the sub layout.
    if (mainlp != null && sublp != null) {
      sublp.leftMargin = mainlp.leftMargin;
      sublp.rightMargin = mainlp.rightMargin;
      sublp.topMargin = mainlp.topMargin;
      sublp.bottomMargin = 0;
    }

    sub.setLayoutParams(sublp);
    // 텍스트 뷰 가로 마진을 설정한다.
    if (subText != null && sublp != null) {
      RelativeLayout.LayoutParams textlp = (RelativeLayout.LayoutParams) subText.getLayoutParams();
      if (textlp != null) {
        textlp.leftMargin = sublp.leftMargin;
        subText.setLayoutParams(textlp);
      }
    }

    // Padding is copied so both bars draw with the same insets.
    sub.setPadding(main.getPaddingLeft(), main.getPaddingTop(), main.getPaddingRight(), main.getPaddingBottom());

    return main;
  }

  /**
   * 취소버튼을 추가시킨다.<br>
   * 현재는 그냥 하드코딩 된 스펙을 사용한다.
   * 레이아웃의 메인 프로그레스 아래에 취소버튼을 추가한다.
   */
  private void addCancelButton(RelativeLayout layout) {
    // Inflated without a parent, so the layout params are built here before the view is added.
    LinearLayout addLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_two_button, null);

    if (addLayout == null)
      return;

    TextView okText = (TextView) addLayout.findViewById(R.id.fotoDefaultDlgOK);
    if (okText != null) {
      okText.setVisibility(View.GONE);
    }
    TextView cancelText = (TextView) addLayout.findViewById(R.id.fotoDefaultDlgCancel);
    if (cancelText != null) {
      mCancelButtonRef = new WeakReference<TextView>(cancelText);
      cancelText.setText(mCancelText);
      cancelText.setPaintFlags(cancelText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
      cancelText.setTextColor(0xff00bcd4);
      if (mCancelListener != null) {
        cancelText.setOnClickListener(mCancelListener);
        // The listener is used once; a later button gets the default cancel action unless
        // setCancelButton is called again.
        mCancelListener = null;
      }
      else {
        // The default action cancels the dialog.
        cancelText.setOnClickListener(new CancelClickListener(this));
      }
    }

    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

    // Anchored 48dp below the main progress bar.
    lp.addRule(RelativeLayout.BELOW, android.R.id.progress);
    lp.topMargin = AppInitializer.dpToPx(48);
    layout.addView(addLayout, lp);
  }

  /**
   * 서브 프로그레스를 보일 경우 true, 숨길 경우 false 값을 줄 수 있다.
   */
  private void showSubProgress(boolean visible) {
    // Without a sub layout the flag stays false, so every update method calls this again.
    if (mSubProgressLayout == null)
      mSubProgressVisible = false;
    else {
      mSubProgressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
      mSubProgressVisible = visible;
    }
  }

  /**
   * Held weakly; visibility changes do nothing before the button exists or after it is gone.
   */
  private WeakReference<TextView> mCancelButtonRef;

  public void setCancelButtonVisibility(int visibility) {
    if (mCancelButtonRef != null) {
      TextView txt = mCancelButtonRef.get();
      if (txt != null) {
        txt.setVisibility(visibility);
      }
    }
  }

  /**
   * 외부에서 직접 최대값을 세팅 후 최대값이 바뀌었을 경우엔 이 메소드를 호출에서 한번 맥스값을 설정해준다.
   */
  public void setProgressMax(int max, int unit) {
    // The first call shows the sub bar. A unit of zero or less keeps the current number format.
    if (mSubProgress != null) {
      if (!mSubProgressVisible)
        showSubProgress(true);
      setNumberFormatForUnit(unit);
      mSubProgress.setMax(max);
    }
  }

  /**
   * 진행률과 텍스트를 갱신한다.
   */
  public void updateProgress(int progress, String message) {
    if (mSubProgress != null) {
      if (!mSubProgressVisible) {
        showSubProgress(true);
      }
      mSubProgress.setProgress(progress);
      setPercentText(message);
    }
  }

  /**
   * 퍼센트 텍스트를 설정한다.
   */
  public void setPercentText(String message) {
    if (mPercentText != null) {
      mPercentText.setText(message);
    }
  }

  public void setCancelButton(String txt, View.OnClickListener cancelListener) {
    // Empty text is ignored and keeps the earlier text and listener. The button is only built in
    // setView, so this must be called before the view is set.
    if (!TextUtils.isEmpty(txt)) {
      mCancelText = txt;
      mCancelListener = cancelListener;
    }
    // 갱신은 호출될 때 한다.
  }

  public void setSubIndeterminate(boolean indeterminate) {
    if (mSubProgress != null) {
      mSubProgress.setIndeterminate(indeterminate);
    }
  }

  public boolean hasSubProgress() {
    return mSubProgressLayout != null;
  }

  /**
   * 진행률을 갱신하고 "현재 / 최대" 형식의 텍스트를 설정한다.
   */
  public void updateProgressPercent(int progress) {
    if (mSubProgress != null) {
      if (!mSubProgressVisible)
        showSubProgress(true);

      mSubProgress.setProgress(progress);
      if (mPercentText != null) {
        // Example: progress 3 with max 10 after unit 1024 shows "3K / 10K".
        mPercentText.setText(String.format(mNumberFormat, progress, mSubProgress.getMax()));
      }
    }
  }

  /**
   * 프로그레스와 메시지를 모두 갱신한다.
   */
  public void setProgressMessage(int progress, int messageRes) {
    if (mSubProgress != null) {
      if (!mSubProgressVisible)
        showSubProgress(true);
      mSubProgress.setProgress(progress);
      setMessageResource(messageRes);
    }
  }

  public void setMessageResource(int messageRes) {
    if (mPercentText != null) {
      // 동일하지 않으면 갱신
      if (messageRes != mMessageRes) {
        mMessageRes = messageRes;
        mMessage = getContext().getString(messageRes);
      }

      mPercentText.setText(mMessage);
    }
  }

  public void setNumberFormatForUnit(int unit) {
    // Only 1024 and 1048576 add the K or M suffix; any other positive unit restores the plain
    // format.
    if (unit > 0) {
      if (1024 == unit) {
        mNumberFormat = "%1dK / %2dK";
      }
      else if (1048576 == unit) {
        mNumberFormat = "%1dM / %2dM";
      }
      else {
        // 기본
        mNumberFormat = "%1d / %2d";
      }
    }
  }

  /**
   * @param finishMessage 0이면 메시지를 변경하지 않고 그 이외인 경우 메시지를 변경한다.
   */
  public void completeProgress(int finishMessage) {
    // Clears the main number text and makes the sub bar indeterminate; a non-zero message also
    // sets sub progress to 1 and shows that message.
    setProgressNumberFormat(null);
    setSubIndeterminate(true);
    setProgress(getMax());
    if (finishMessage != 0)
      setProgressMessage(1, finishMessage);
  }

  @Override
  /**
   * RelativeLayout인 경우 메인 프로그레스 위에 서브 프로그레스를 추가한다.
   */
  public void setView(View view) {
    // Other view types are passed through unchanged. So is a RelativeLayout when the sub bar or
    // android.R.id.progress is missing, and then no sub progress is available.
    if (view != null && view instanceof RelativeLayout) {
      RelativeLayout layout = (RelativeLayout) view;
      mSubProgressLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_sub_progress,
          null);
      mSubProgress = (ProgressBar) mSubProgressLayout.findViewById(R.id.subProgress);
      if (mSubProgress == null) {
        mSubProgressLayout = null;
        super.setView(view);
      }
      else {
        mPercentText = (TextView) mSubProgressLayout.findViewById(R.id.sub_progress_percent);
        // The returned view is the main progress bar, not the sub bar.
        View mainProgress = alignSubProgress(layout, android.R.id.progress,
            mSubProgressLayout, R.id.subProgress, mPercentText);
        if (mainProgress == null) {
          mSubProgressLayout = null;
          super.setView(view);
        }
        else {
          RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT );

          // 레이아웃을 추가한다.
          layout.addView(mSubProgressLayout, lp);

          // 메인 프로그레스바를 서브 프로그레스 아래에 둔다.
          RelativeLayout.LayoutParams mainlp = (RelativeLayout.LayoutParams) mainProgress.getLayoutParams();
          mainlp.addRule(RelativeLayout.BELOW, R.id.subProgressRoot);
          mainProgress.setLayoutParams(mainlp);

          // The cancel button only appears if setCancelButton ran first with non-empty text.
          if (!TextUtils.isEmpty(mCancelText)) {
            addCancelButton(layout);
          }

          showSubProgress(true);

          super.setView(view);
        }
      }
    }
    else {
      super.setView(view);
    }
  }

}
