package com.velderia.cellfie.entry.data;

/**
 * 결제 응답 코드
 */
public enum ResponseCode {
    C100(100, "결제에 실패하였습니다."),
    C108(108, "SAM 요청에 실패하였습니다."),
    C109(109, "카드를 읽을 수 없습니다."),
    C113(113, "보안 저장소를 사용할 수 없습니다."),
    C114(114, "무결성 검사에 실패하였습니다."),
    C119(119, "재시도 횟수를 초과하였습니다."),
    C120(120, "카드를 다시 태그해 주세요."),
    C200(200, "성공"),
    C201(201, "카드를 태그해 주세요."),
    C202(202, "카드를 인식하였습니다."),
    C203(203, "결제를 요청 중입니다."),
    C600(600, "키 다운로드에 실패하였습니다."),
    C601(601, "카드 데이터 암호화에 실패하였습니다."),
    C602(602, "디바이스 인증키가 발급 되지 않았습니다."),
    C701(701, "호스트 응답 오류입니다."),
    C702(702, "망취소 되었습니다."),
    C800(800, "NFC 가 꺼져 있습니다.");

    private final int code;
    private final String message;

    ResponseCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static ResponseCode valueOfCode(int code) {
        for (ResponseCode responseCode : values()) {
            if (responseCode.code == code) {
                return responseCode;
            }
        }
        return null;
    }
}
