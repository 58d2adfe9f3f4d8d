package kr.co.torsafen.gifcook.widget;

/**
 * 스피너의 열림과 닫힘에 따른 감응기
 */
public interface SpinnerNotifyListener {
    /**
     * 팝업 메뉴의 열림이 허락되었는가를 감응한다.
     */
    boolean shouldOpen();

    /**
     * 팝업메뉴가 닫혔음을 알린다.
     */
    void onDismissed();
}
