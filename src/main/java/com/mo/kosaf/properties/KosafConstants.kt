package com.mo.kosaf.properties

object KosafConstants {
    const val KILL_SWITCH = 0x9999
    const val pririRaAppName = "샘플기관"
    const val pririRaUserID = "sampleorg"

    /**
     * Values in this group are all distinct and not in order, so check the whole list before
     * adding a new one.
     */
    const val WEBVIEW_HANDLE_RESULT_APPEXIT = 1     //Native App 종료
    const val WEBVIEW_HANDLE_RESULT_DIRECT_APPEXIT = 66     //Native App 강제 종료
    const val WEBVIEW_HANDLE_REQUEST_DEVICECALL = 2//디바이스 전화 앱 실행
    const val WEBVIEW_HANDLE_REQUEST_BACKPRESSED = 3//네이티브 back 버튼 클릭
    const val WEBVIEW_HANDLE_REQUEST_GOMENU = 4
    const val WEBVIEW_HANDLE_REQUEST_SCROLL_TO = 5
    const val WEBVIEW_HANDLE_REQUEST_PUSH_TOKEN = 6     // 네이티브에 FCM Token 요청
    const val WEBVIEW_HANDLE_CALL_KEYPAD = 7
    const val WEBVIEW_HANDLE_REQUEST_DEVICE_IMAGE = 8
    const val WEBVIEW_HANDLE_DOWNLOAD_DEVICE_IMAGE = 9
    const val WEBVIEW_HANDLE_PROGRESS_BAR_START = 25    // 프로그래스바 실행
    const val WEBVIEW_HANDLE_PROGRESS_BAR_END = 32        // 프로그래스바 종료
    const val WEBVIEW_HANDLE_INTRO_PROGRESS_BAR_END = 41        // 프로그래스바 종료
    const val WEBVIEW_HANDLE_DEVICE_READY = 17    // 디바이스 준비 완료 신호
    const val WEBVIEW_HANDLE_CALL_TOAST = 18    // 토스트 메세지 백그라운드 -> Toast
    const val WEBVIEW_HANDLE_SIMPLE_LOGIN_TYPE = 19    // 간편인증 os type
    const val WEBVIEW_HANDLE_ADD_SIMPLE_LOGIN = 20    // 간편인증 등록 여부
    const val WEBVIEW_HANDLE_SIMPLE_LOGIN_MAIN_TYPE = 21
    const val WEBVIEW_HANDLE_SIMPLE_LOGIN = 22    // 간편인증 로그인 호출
    const val WEBVIEW_HANDLE_GET_SIMPLE_INFO = 23    // 간편인증 정보 호출
    const val WEBVIEW_HANDLE_REMOVE_SIMPLE_INFO = 24    // 간편인증 정보 제거
    const val WEBVIEW_HANDLE_AUTHID = 55    // 공용 인증서 및 간편인증 통합관리 API
    const val WEBVIEW_HANDLE_DEVIDEID = 54    // 유니크 아이디 요청
    const val WEBVIEW_HANDLE_GET_UUID = 64
    const val WEBVIEW_HANDLE_VERSION_INFO = 56    // 버전 체크 API
    const val WEBVIEW_HANDLE_REFRESH_TIMER = 65

    const val WEBVIEW_HANDLE_SETMENUINFO2 = 57
    const val WEBVIEW_HANDLE_XECURE_APP_SHIELD_ID_TOKEN = 51    // Xecure App Shield
    const val WEBVIEW_HANDLE_OPEN_POPUP_WEBVIEW = 52    // 팝업 웹뷰 열기
    const val WEBVIEW_HANDLE_OPEN_ONEPASS_WEBVIEW = 53    // 원패스 웹뷰 열기
    const val WEBVIEW_HANDLE_CERT_IMPORT = 33    // 인증서 가져오기
    const val WEBVIEW_HANDLE_CERT_MANAGER = 34    // 인증서 관리
    const val WEBVIEW_HANDLE_CHANGE_PIN_PASSWORD = 35    // 비밀번호 변경
    const val WEBVIEW_HANDLE_PIN_LOCK_CANCEL = 36    // PIN Lock Cancel
    const val WEBVIEW_HANDLE_CALLMENUTREE = 38
    const val WEBVIEW_HANDLE_SETMENUINFO = 39
    const val WEBVIEW_HANDLE_UPDATE_USER_INFO = 40    // 내 정보 등록
    const val WEBVIEW_HANDLE_SCREENSHOT = 37    // 화면 캡처
    const val WEBVIEW_HANDLE_COPY_CLIPBOARD = 50
    const val WEBVIEW_HANDLE_SEND_EXTERNAL_LINK = 48    // 외부 Link 호출
    const val WEBVIEW_HANDLE_SEND_URL_LINK = 49    // 브라우저 Link 호출
    /**
     * 1000 * 20 * 60 = 1,200,000 ms.
     */
    const val DISCONNECT_TIMEOUT = 1000 * 20 * 60    // 20분, milliseconds

    /**
     * These share values with JAVASCRIPT_FALSE, SETTING_PASSWORD and the password codes below, so
     * one branch cannot tell the groups apart.
     */
    const val TIMER_START = 0x2200 // Start
    const val TIMER_RESET = 0x2201 // Reset
    const val TIMER_STOP = 0x2202 // Stop
    const val TIMER_TO_BACKGROUND = 0x2203 // 타이머 스텝 state(비밀번호 포함) -> background
    const val TIMER_FROM_BACKGROUND = 0x2204 // 타이머 스텝 background -> state(비밀번호 포함)
    /**
     * 1,200,000 - 30,000 = 1,170,000 ms, so the countdown appears at 19 min 30 s.
     */
    const val COUNT_TIMEOUT = DISCONNECT_TIMEOUT - (30 * 1000) // 만료 30초 전에 카운트 화면 노출
    /**
     * Request codes stay below 0x10000 because Android activity-result request codes must fit in
     * the lower 16 bits.
     */
    const val INTENT_GALLERY = 0x2011 // 갤러리
    const val INTENT_CAMERA = 0x2012 // 카메라
    const val INTENT_FILE = 0x2013 // 파일 선택
    const val INTENT_OPEN_POPUP_WEBVIEW = 0x2014
    const val INTENT_OPEN_ONEPASS_WEBVIEW = 0x2015

    /**
     * CHANGE_PASSWORD, CHECK_PASSWORD and LOGIN_PASSWORD equal TIMER_STOP, TIMER_TO_BACKGROUND and
     * TIMER_FROM_BACKGROUND (0x2202–0x2204).
     */
    const val CHANGE_PASSWORD = 0x2202 //비밀번호 변경
    const val CHECK_PASSWORD = 0x2203 //비밀번호 확인
    const val LOGIN_PASSWORD = 0x2204 //비밀번호 풀기

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    const val MAX_UPLOAD_FILE_SIZE = 10 * 1024 * 1024 // 10MB
    /**
     * 512 * 1024 = 524,288 bytes.
     */
    const val MAX_PICTURE_FILE_SIZE = 512 * 1024 // 512KB
    const val MAX_PICTURE_SIZE = 1080

    const val INTENT_PACKAGE = "package="
    const val INTENT_PROTOCOL_START = "intent:"
    const val INTENT_PROTOCOL_INTENT = "#Intent;"
    const val INTENT_PROTOCOL_END = ";end;"
    const val GOOGLE_PLAY_STORE_PREFIX = "market://details?id="

    /**
     * This equals TIMER_START, and SETTING_PASSWORD equals TIMER_RESET.
     */
    const val JAVASCRIPT_FALSE = 0x2200 // 자바스크립트 결과값 false
    const val SETTING_PASSWORD = 0x2201 // 비밀번호 설정

    const val IMAGE_UPLOAD_URL_PATH = "/bicns/native/fileupload" // 이미지 업로드  주소
    const val IMAGE_UPLOAD_URL_PATH2 = "/bicns/native/fileupload2" // 이미지 업로드  주소
    const val IMAGE_DOWNLOAD_URL_PATH = "/file/img/download" // 이미지 다운로드 주소
    const val SEND_FCM_TOKEN_URL_PATH = "/bicns/insertFcmToken" // fcm 토큰 넘기기
    const val PIN_SETTING_URL_PATH = "/bicns/add/pin" // 핀 설정 유효성 체크
    const val PIN_CHECK_URL_PATH = "/bicns/check/pin" // 핀 유효성 체크
    const val CHANNEL_ID_NOTICE = "CHANNEL_ID_NOTICE"
    /**
     * This stays below 0x10000 for the same 16-bit request-code limit.
     */
    const val REQUEST_CODE_BACKGROUND_RESTRICTED = 0x1235 // 백그라운드 제한 무시 요청
    const val REQUEST_CODE_SPLASH = 0x1001


    //real
    const val KEYPAD_E2E_REAL_URL = "https://xclient.sample.example/xkservice"
    const val CERTIFICATION_REAL_URL = "https://xclient.sample.example"
    const val MAINTENANCE_REAL_URL = "https://mo.sample.example/framework/version.json"
    const val APP_VERSION_CHECK = "https://mstatic.sample.example/mo/framework/version.json"
    const val APP_MENU_REAL_CHECK = "https://mstatic.sample.example/mo/framework/menu.json"
    const val APP_MENU_REAL_ALTER = "https://mo.sample.example/framework/menu.json"
    const val API_SERVER_REAL = "https://mo.sample.example"

    //test
    const val KEYPAD_E2E_TEST_URL = "https://testxclient.sample.example/xkservice"
    const val CERTIFICATION_TEST_URL = "https://testxclient.sample.example"
    const val MAINTENANCE_TEST_URL = "https://testmo.sample.example/framework/version.json"
    const val API_SERVER_TEST = "https://testmo.sample.example"
    const val APP_MENU_TEST_CHECK = "https://mstatic.sample.example/mo/framework/menu_test.json"
    const val APP_MENU_TEST_ALTER = "https://testmo.sample.example/framework/menu.json"

}
