package com.velderia.cellfie.entry.callback;

/**
 * 결제/키 다운로드 결과 콜백
 */
public interface CellfieEntryCallback {

    /** 처리 성공 */
    void success();

    /** 처리 실패 */
    void fail();

    /** 진행 상태 알림 (ReturnData 의 응답 코드) */
    default void execute() { }
}
