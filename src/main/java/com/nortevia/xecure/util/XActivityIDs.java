package com.nortevia.xecure.util;

/**
 * Window IDs as compile-time int constants. Every value is distinct, so callers can tell windows
 * apart by the number alone. A new ID must not reuse any listed value. The list is not in numeric
 * order, so check the whole list for a clash, not just nearby entries. Related windows share a
 * numeric band. For example, the certificate manager windows sit in 72000–72900, and the
 * sign-window callback is the select window plus one (70500 → 70501). Java copies static final int
 * constants into the classes that reference them, so changing a value only takes effect in a class
 * once that class is recompiled. Keep each value unchanged for as long as anything else may still
 * hold or compare it.
 */
public class XActivityIDs {
    /**
     * 검증 Activity ID(출력)
     */
    public static final int mVerifyErrorWindowID = 70000;
    /**
     * 서명용 인증서 선택창 Activity ID
     */
    public static final int mSignCertSelectWindowID = 70500;
    /**
     * 서명용 인증서 선택후 콜백 Activity ID
     */
    public static final int mSignCertSelectWindowCallBackID = 70501;
    /**
     * 브라우저 서명용 인증서 비밀번호 입력창 Activity ID
     */
    public static final int mSignCertPasswordWindowID = 70510;
    /**
     * 고객정보확인창 Activity ID
     */
    public static final int mSignMessageConfirmID = 70520;
    /**
     * Home Category Activity ID
     */
    public static final int mHomeCategoryID = 70100;
    /**
     * Sub Category Activity ID
     */
    public static final int mHomeCategorySubID = 70200;
    /**
     * Config Activity ID
     */
    public static final int mXecureSmartConfigID = 70300;
    /**
     * Application 정보 Activity ID
     */
    public static final int mXecureSmartInfoID = 70400;
    /**
     * Session 인증서 주요 정보 Activity ID
     */
    public static final int mXecureSmartSessionCertInfoID = 71000;
    /**
     * Session 정보 Activity ID
     */
    public static final int mXecureSmartSessionListID = 71200;
    /**
     * Session 상세 정보 Activity ID
     */
    public static final int mXecureSmartSessionDetailID = 71100;
    /**
     * Xecure Smart 인증서 관리자 Activity ID
     */
    public static final int mXecureSmartCertMgrID = 72000;
    /**
     * 인증서 주요 정보 보기 Activity ID
     */
    public static final int mXecureSmartCertDetailInfoID = 73000;
    /**
     * Xecure 사용자 인증서 관리자 Activity ID
     */
    public static final int mXecureSmartCertMgrUserID = 72100;
    /**
     * Xecure 개인 인증서 관리자 Activity ID
     */
    public static final int mXecureSmartCertMgrPrivateID = 72200;
    /**
     * Xecure 공개 인증서 관리자 Activity ID
     */
    public static final int mXecureSmartCertMgrPublicID = 72300;
    /**
     * Xecure Root 인증서 관리자 Activity ID
     */
    public static final int mXecureSmartCertMgrRootID = 72400;
    /**
     * Xecure Smart 인증서 관리자 입력창 Activity ID
     */
    public static final int mXecureSmartCertMgrInputVID = 72600;
    /**
     * Xecure Smart Copy 인증서 관리자 입력창 Activity ID
     */
    public static final int mXecureSmartCertMgrCopyID = 72500;
    /**
     * Export Certificate Activity ID
     */
    public static final int mExportCertificateID = 72800;
    /**
     * Import Certificate Activity ID
     */
    public static final int mImportCertificateID = 7310;
    /**
     * Import Certificate by QRCode Activity ID
     */
    public static final int mImportCertificateByQRCodeID = 7311;
    /**
     * Import Certificate by Auth Code Activity ID
     */
    public static final int mImportCertificateByAuthCodeID = 7312;
    /**
     * Xecure Smart Copy Simple 인증서 관리자 입력창 Activity ID
     */
    public static final int mXecureSmartCertMgrCopySimpleID = 72700;
    /**
     * Xecure Smart 비밀번호 입력창 Activity ID
     */
    public static final int mXecureSmartInputVID = 80000;
    /**
     * PKCS#11 비밀번호 입력창 Activity ID
     */
    public static final int mPKCS11PasswordID = 90000;
    /**
     * PKCS#11 비밀번호 변경창 Activity ID
     */
    public static final int mPKCS11PasswordChangeID = 100000;
    /**
     * 인증서 복사 Activity ID
     */
    public static final int mCopyCertificateID = 110000;
    /**
     * 인증서 이동 Activity ID
     */
    public static final int mMoveCertificateToAppDataID = 120000;
    /**
     * 비밀번호 입력창 Activity ID
     */
    public static final int mInputPasswordDialogID = 74000;
    /**
     * 인증서 가져오기창 Activity ID
     */
    public static final int mImportDialogID = 75000;
    /**
     * 인증서 내보내기창 Activity ID
     */
    public static final int mExportDialogID = 76000;
    /**
     * 인증서 발급 요청창 Activity ID
     */
    public static final int mRequesetCertWindowID = 77000;
    /**
     * 비밀번호 변경창 Activity ID
     */
    public static final int mChangePasswordDialogID = 78000;
    /**
     * 주민번호 입력창 Activity ID
     */
    public static final int mVerifyVidDialogID = 79000;
    /**
     * Yessign 앱으로 인증서 내보내기 Activity ID
     */
    public static final int mExportCertificateToYessignAppID = 72900;
    /**
     * Yessign 앱에서 인증서 가져오기 Activity ID
     */
    public static final int mImportCertificateToYessignAppID = 73200;
}
