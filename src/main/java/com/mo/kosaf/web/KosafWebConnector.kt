package com.mo.kosaf.web

import com.mo.kosaf.handler.main.WebHandler
import com.mo.kosaf.properties.KosafConstants

/**
 * Bridge from page calls to WebHandler. Every method wraps json, unchanged and possibly null, as
 * obj of a message with a fixed what code and queues it, so the call returns before any work runs.
 * Messages run in the order they were sent, on WebHandler's looper thread.
 */
class KosafWebConnector(
    // 웹 요청을 메시지로 전달받아 처리하는 핸들러
    private val webHandler: WebHandler
) {

    /*
       웹 요청을 핸들러 메시지로 전달
     */

    /** 홈 버튼 활성화 */
    fun goMenu(json: String?) {
        // The what codes are not in method order and must stay equal to the ones WebHandler
        // dispatches on; editing one sends the request to another action.
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_REQUEST_GOMENU, json))
    }

    /** 웹에서 호출한 에러 처리 */
    fun deviceCall(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_REQUEST_DEVICECALL, json))
    }

    /** 뒤로 가기 처리 */
    fun onBackPressed(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_REQUEST_BACKPRESSED, json))
    }

    /** 앱 종료 (확인창 뜨고 이어서 앱 종료) */
    fun appExit(json: String?) {
        // Code 1 is the exit with confirmation; the exit without confirmation is 66, so the two
        // are not interchangeable.
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_RESULT_APPEXIT, json))
    }

    /** 앱 종료 (확인창 없음) */
    fun appExitDirect(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_RESULT_DIRECT_APPEXIT, json))
    }

    /** 웹에서 CallKeypad 보안 ( 금결원 ) 호출 */
    fun callKeyPad(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_CALL_KEYPAD, json))
    }

    /** WEBVIEW 스크롤 */
    fun scrollTo(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_REQUEST_SCROLL_TO, json))
    }

    /**
     * 푸시 토큰을 요청
     */
    fun requestPushToken(json: String?) {
        webHandler.sendMessage(
            webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_REQUEST_PUSH_TOKEN, json)
        )
    }

    /**
     * @param json str -> 이미지 아이디
     */
    fun requestDeviceImage(json: String?) {
        webHandler.sendMessage(
            webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_REQUEST_DEVICE_IMAGE, json)
        )
    }

    /**
     * 기기 이미지 다운로드.
     */
    fun downDeviceImage(json: String?) {
        webHandler.sendMessage(
            webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_DOWNLOAD_DEVICE_IMAGE, json)
        )
    }

    /**
     * 웹 화면을 iOS인지 APP인지 구분할 수 있는 함수 호출
     * @param json strWebVersionCode
     */
    fun deviceReady(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_DEVICE_READY, json))
    }

    /**
     * @param json str -> Message
     */
    fun callToast(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_CALL_TOAST, json))
    }

    /**
     * @param json boolean (String type) -> 카메라 요청 권한 유무
     */
    fun simpleType(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_SIMPLE_LOGIN_TYPE, json))
    }

    /**
     * @param json boolean (String type) -> 간편 로그인의 기기 추가 로그인 필요 유무
     */
    fun simpleAdd(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_ADD_SIMPLE_LOGIN, json))
    }

    /**
     * @param json 간편 로그인 종류 String
     */
    fun simpleMainType(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_SIMPLE_LOGIN_MAIN_TYPE, json))
    }

    /**
     * @param json boolean (String) -> 간편로그인 로그인 요청
     */
    fun simpleLogin(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_SIMPLE_LOGIN, json))
    }

    /**
     * 간편로그인 등록 여부 조회
     */
    fun getSimpleInfo(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_GET_SIMPLE_INFO, json))
    }

    /**
     * 프로그래스바 강제 동작
     */
    fun progressBarStart(json: String?) {
        // Start is 25 but end is 32, not 26; the pair is not adjacent.
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_PROGRESS_BAR_START, json))
    }

    /**
     * 프로그래스바 강제 동작 종료
     */
    fun progressBarEnd(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_PROGRESS_BAR_END, json))
    }

    /**
     * 인증서 등록 및 등록 완료 메시지 출력
     */
    fun certImport(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_CERT_IMPORT, json))
    }

    /**
     * 인증서 관리창 동작 // 공인인증서 관리 버튼
     */
    fun certManager(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_CERT_MANAGER, json))
    }

    /**
     * 간편로그인 비밀번호 변경
     */
    fun changePin(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_CHANGE_PIN_PASSWORD, json))
    }

    /**
     * 기기에 설정된 간편 로그인 정보 RESET
     */
    fun removeSimpleInfo(json: String?) {
        // Reset uses 24, between the simple-login codes 23 and 25, not a number near its
        // neighbours here.
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_REMOVE_SIMPLE_INFO, json))
    }

    /**
     * pinLockCancel	App내 PIN LOCK 취소 처리
     */
    fun pinLockCancel(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_PIN_LOCK_CANCEL, json))
    }

    /**
     * 스크린 샷 기능 제한/해제
     */
    fun screenShot(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_SCREENSHOT, json))
    }

    /**
     * 앱 메뉴 정보 요청
     */
    fun callMenuTree(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_CALLMENUTREE, json))
    }

    fun setMenuInfo(json: String?) {
        // setMenuInfo posts 39 and setMenuInfo2 posts 57; they reach different handler branches
        // despite the shared name.
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_SETMENUINFO, json))
    }

    fun setMenuInfo2(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_SETMENUINFO2, json))
    }

    /**
     * 마지막 API 호출 결과의 RES_CODE가 900번대 이상 발생되어
     * 팝업 노출 후 팝업의 “확인” 버튼 클릭 시 보이는 화면에 대한 재조회 호출 처리
     */
    fun updateUserInfo(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_UPDATE_USER_INFO, json))
    }

    fun introProgressBarEnd(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_INTRO_PROGRESS_BAR_END, json))
    }

    /**
     * 이용방법 안내 외부 링크 이동
     */
    fun sendExternalLink(json: String?) {
        // This path goes through WebHandler with code 48, whereas
        // KosafPopupJavaScript.sendExternalLink calls the activity directly.
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_SEND_EXTERNAL_LINK, json))
    }

    /**
     * @param json str -> url link
     * 외부 링크 처리
     */
    fun sendUrlLink(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_SEND_URL_LINK, json))
    }

    /**
     * 웹 데이터 클립보드 copy 기능 처리
     * @param json str -> copy information
     */
    fun copyClipboard(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_COPY_CLIPBOARD, json))
    }

    /**
     * 무보안 APP 쉴드 ID 요청
     */
    fun xecureAppShieldIdToken(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_XECURE_APP_SHIELD_ID_TOKEN, json))
    }

    /**
     * @param json url, 팝업 크기(F: Full height,  H: Half height (반화면)),
     * 버튼의 유/무,  ex {\"url\":\"/index.html\",\"height\":\"F\"}
     */
    fun openPopupWebView(json: String?) {
        // Per the example, height is "F" for full or "H" for half screen; the json is not checked
        // here.
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_OPEN_POPUP_WEBVIEW, json))
    }

    /**
     * 원패스로그인 화면이 호출 및 Callback 처리.
     * @param json ("params": "{\"strTokenId\": \"str~~\", \"strCaSeq\": \"str~\", \"strAppId\": \"appid\"}", // 원패스 인증서의 상세 정보
     *             \"callback\": \"onepass\"	// 원패스 인증 후 Callback 수행할 Javascript Method 명)
     */
    fun openOnePassLogin(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_OPEN_ONEPASS_WEBVIEW, json))
    }

    /*
     * 단말 고유값 요청
     * @param json callback함수 명 ->  setMobileDeviceId
     */
    fun mobileDeviceId(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_DEVIDEID, json))
    }

    fun authIdToken(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_AUTHID, json))
    }

    /**
     * 웹 버젼 정보 처리
     */
    fun versionInfo(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_VERSION_INFO, json))
    }

    /**
     * uuid 요청
     */
    fun getUUID(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_GET_UUID, json))
    }

    fun refreshSessionTimer(json: String?) {
        webHandler.sendMessage(webHandler.obtainMessage(KosafConstants.WEBVIEW_HANDLE_REFRESH_TIMER, json))
    }
}
