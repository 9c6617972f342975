package app.callflow;

import android.view.ViewTreeObserver;

import com.pririra.util.PririRaLog;

/**
 * 오버레이 뷰의 레이아웃 완료를 감지하고 처리하는 리스너 클래스입니다.
 * 
 * 이 클래스는 다음과 같은 주요 기능을 수행합니다:
 * - 오버레이 뷰의 레이아웃 변화 감지
 * - 뷰 가시성 상태 전달
 * - 콜백을 통한 알림
 */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * 리스너의 호스트 객체
     * 레이아웃 변화를 감지할 오버레이 뷰 관리자를 참조합니다.
     */
    public final OverlayViewManager p;

    /**
     * LayoutListener 생성자
     * 
     * @param p 레이아웃 변화를 감지할 오버레이 뷰 관리자
     */
    public LayoutListener(OverlayViewManager p) {
        this.p = p;
    }

    /**
     * 전역 레이아웃 변화를 처리하는 메서드입니다.
     * 
     * 이 메서드는 다음과 같은 작업을 수행합니다:
     * 1. 현재 뷰의 가시성 상태 확인
     * 2. 콜백이 존재하는 경우 가시성 알림
     * 3. 레이아웃 리스너 해제
     */
    @Override
    public void onGlobalLayout() {
        // 현재 뷰의 가시성 상태 확인
        int visibility = OverlayViewManager.getView(p).getVisibility();

        // 콜백이 존재하는 경우 가시성 알림
        if(OverlayViewManager.getCallback(p) != null) {
            // 디버그 로그 기록
            PririRaLog.d(StringDecoder.decode(""), 
                StringDecoder.decode(""));
            
            // 가시성 콜백 호출
            OverlayViewManager.getCallback(p).configure(visibility, OverlayViewManager.getNotificationBuilder(p));
        }
        
        // 레이아웃 리스너 해제
        OverlayViewManager.getView(p).getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
