package app.callflow;

import com.pririra.network.dto.ResponseModelData;
import com.pririra.util.PririRaLog;

/**
 * ResponseCallback의 기본 구현체입니다.
 * 각 콜백에서 로그만 기록합니다.
 */
public class DefaultCallback implements ResponseCallback {
    /** 생성 시 전달된 위임 대상 객체 */
    public final FeedbackSender delegate;
    
    /**
     * DefaultCallback 생성자
     * 
     * @param delegate 위임 대상 객체
     */
    public DefaultCallback(FeedbackSender delegate) {
        this.delegate = delegate;
    }

    /**
     * 응답 완료 시 호출됩니다.
     * 로그를 기록합니다.
     */
    @Override
    public void onCancelled() {
        PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * 응답 수신 시 호출됩니다.
     * 로그를 기록합니다.
     * 
     * @param response 응답 데이터
     * @param serviceTitle 서비스 제목
     */
    @Override
    public void onSuccess(ResponseModelData response, String serviceTitle) {
        PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * 에러 발생 시 호출됩니다.
     * 로그를 기록합니다.
     * 
     * @param status 상태 코드
     * @param code 에러 코드
     * @param message 에러 메시지
     */
    @Override
    public void onFailure(String status, int code, String message) {
        PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode(""));
    }
}
