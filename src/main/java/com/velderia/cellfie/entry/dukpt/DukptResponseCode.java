package com.velderia.cellfie.entry.dukpt;

/**
 * DUKPT 처리 결과 코드
 */
public enum DukptResponseCode {
    C000("정상 처리되었습니다."),
    C001("보안 저장소를 사용할 수 없습니다."),
    C002("키 다운로드 초기화 값이 없습니다."),
    C003("키 다운로드에 실패하였습니다."),
    C004("키 검증에 실패하였습니다."),
    C005("다운로드된 키가 없습니다.");

    private final String message;

    DukptResponseCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
