/*
 * Spinner that lets a SpinnerNotifyListener veto opening its popup and tells the listener when the
 * popup closes. performClick asks shouldOpen, and on approval performClickInternal marks a click
 * in progress before the super call opens the popup. When the window later regains focus, that is
 * taken as the popup having closed, and finishClick clears the mark and calls onDismissed.
 */
package kr.co.torsafen.gifcook.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

/**
 * Spinner와 비슷하되 변화시
 * 열려질것인지 알려줄수있도록 한다.
 */
public class NotifialbleCompatSpinner extends AppCompatSpinner {

    private SpinnerNotifyListener notifyListener;
    private boolean clickInProgress = false;

    public NotifialbleCompatSpinner(final Context context) {
        super(context);
    }

    public NotifialbleCompatSpinner(final Context context, final int mode) {
        super(context, mode);
    }

    public NotifialbleCompatSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifialbleCompatSpinner(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public NotifialbleCompatSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    /**
     * 열려지도록 클릭한다.
     * @return true면 열려졌고, 그렇지않으면 false이다.
     */
    public boolean performClickInternal() {
        clickInProgress = true;
        return super.performClick();
    }

    /**
     * 열기를 완료한다.
     */
    public void finishClick() {
        clickInProgress = false;
        if (null != notifyListener) {
            notifyListener.onDismissed();
        }
    }

    public boolean isClickInProgress() {
        return clickInProgress;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus gained with no click in progress is ignored, so onDismissed fires once per
        // opening.
        if (isClickInProgress() && hasFocus){
            finishClick();
        }
    }

    /**
     * 클릭시 열려졌으면 true, 그렇지않으면 false이다.
     * @return true면 열려졌고, 그렇지않으면 false이다.
     */
    @Override
    public boolean performClick() {
        // Without a listener every click opens the popup. With a listener, a false shouldOpen
        // returns false without opening or marking a click.
        if (null != notifyListener) {
            if(notifyListener.shouldOpen()) {
                return performClickInternal();
            }
        } else {
            return performClickInternal();
        }
        return false;
    }

    public void setNotifyListener(final SpinnerNotifyListener listener) {
        this.notifyListener = listener;
    }
}
