/*
 * Groups the certificate features' constants by the screen or component their names refer to. The
 * members are string key names, numeric result codes and screen IDs, certificate type, location
 * and search codes, and the runtime settings in EnvironmentConfig. Nothing here runs logic: every
 * member is either a constant or a field of a singleton object. Many key strings repeat with the
 * same text across objects, for example "media_id_key" at top level and in CMPProgressDialog,
 * SignCertSelectWindow and XApplication, so those keys match one another as strings. Only
 * EnvironmentConfig holds state that can change, and its var fields are shared by everything in
 * the process.
 */
package com.mo.kosaf.properties

import com.mo.kosaf.ui.MainActivity

/**
 * Every const val is a compile-time constant that Kotlin inlines at each use site, so changing one
 * needs its users recompiled. Only the var fields in EnvironmentConfig can change at run time.
 */
object XecureConstants {
    /**
     * Most of these top-level keys have twins with the same text in CMPProgressDialog or
     * XApplication. For example, mMediaIDKey here and XApplication.mMediaIDKey are both
     * "media_id_key".
     */
    const val mHostNameKey = "host_name_key"
    const val mPortKey = "port_key"
    const val mPathKey = "path_key"
    const val mDownloadPathKey = "download_file_path_key"
    const val mTargetFilePathKey = "target_file_path_key"
    const val mOperationResultKey = "xecure_smart_result_key"
    const val mOldPasswordKey = "old_password_key"
    /**
     * The "e_ncrypted" spelling is part of the key text, so any lookup by a literal string must
     * repeat it exactly.
     */
    const val mNewEncryptedDataKey = "new_e_ncrypted_data_key"
    const val mEncryptedDataKey = "e_ncrypted_data_key"
    const val mRandomValueKey = "random_value_key"
    const val mSessionIDKey = "session_id_key"
    const val mMediaIDKey = "media_id_key"
    const val mEncStringKey = "en_c_string_key"
    const val mICToken = "ictoken_connect_key"
    const val mCookie = "cookie_key"
    const val mICCertificateIndex = "iccertificate_index_key"
    const val mQueryStringKey = "query_string_key"
    const val mSubjectRDNKey = "subject_rdn_key"
    const val mIssuerRDN = "issuer_rdn_key"
    const val mCertSerial = "cert_serial_key"
    const val mPasswordKey = "password_key"
    const val mVidKey = "vid_key"
    const val mCallModeForSignCertSelectWindowKey =
        "call_mode_for_sign_cert_select_window"
    const val mSignFileCertInfo = "sign_file_cert_info"
    /**
     * 50000 equals none of the XActivityIDs values and none of the small result codes below.
     */
    const val XKKeypadRequestCode = 50000
    /**
     * 100 lies above every other top-level result code, whose highest value is 34.
     */
    const val RESULT_TOKEN_LOCKED = 100
    /**
     * Import results use 2 to 11 and export results use 12 and 13. The XCS export set starts at 22
     * and the XCS import set at 32, so no two top-level result codes share a number.
     */
    const val mResultForImportCertOK = 2
    const val mResultForImportCertFail = 3
    const val mResultForImportCertCancel = 4
    const val mResultForImportCertCopyFail = 5
    const val mResultForImportCertNotExistSDCard = 6
    const val mResultForImportCertCopyingFail = 7
    const val mResultForImportCertCreateCNumFail = 8
    const val mResultForImportCertConnectionDone = 9
    const val mResultForImportCertWrongVID = 10
    const val mResultForImportCertNetworkError = 11
    const val mResultForExportCertOK = 12
    const val mResultForExportCertFail = 13
    const val mResultForExportCertByXCSOK = 22
    const val mResultForExportCertByXCSFail = 23
    const val mResultForExportCertByXCSCancel = 24
    const val mResultForExportCertByXCSCreateCNumFail = 25
    const val mResultForImportCertByXCSOK = 32
    const val mResultForImportCertByXCSFail = 33
    const val mResultForImportCertByXCSCreateCNumFail = 34

    /**
     * Its text "result_key" differs from mOperationResultKey ("xecure_smart_result_key"), so the
     * two keys are not interchangeable.
     */
    const val mResultKey = "result_key"

    /**
     * The four values are distinct and cover 0 to 3 but are declared out of numeric order:
     * USER_SDCARD 0, PUBLIC 1, ROOT 2, USER_APPDATA 3.
     */
    object CertMenuType {
        const val USER_APPDATA = 3
        const val USER_SDCARD = 0
        const val ROOT = 2
        const val PUBLIC = 1
    }

    /**
     * mCMP_REQUEST, mCMP_RENEW and mCMP_REISSUE are 0, 1 and 2. Six keys here (password, random
     * value, encrypted data, media ID, old password, new encrypted data) carry the same text as
     * the top-level keys of those names. mSubjectDNKey ("subject_dn_key") differs from the
     * top-level "subject_rdn_key".
     */
    object CMPProgressDialog {
        const val mCMP_REQUEST = 0
        const val mCMP_RENEW = 1
        const val mCMP_REISSUE = 2
        const val mRANameKey = "ra_name_key"
        const val mCANameKey = "ca_name_key"
        const val mCATypeKey = "ca_type_key"
        const val mSubjectDNKey = "subject_dn_key"
        const val mPasswordKey = "password_key"
        const val mAuthCodeKey = "auth_code_key"
        const val mCMPTypeKey = "cmp_type_key"
        const val mRefNumKey = "ref_num_key"
        const val mRandomValueKey = "random_value_key"
        const val mEncryptedDataKey = "e_ncrypted_data_key"
        const val mMediaIDKey = "media_id_key"
        const val mOldPasswordKey = "old_password_key"
        const val mNewPasswordKey = "new_password_key"
        const val mNewEncryptedDataKey = "new_e_ncrypted_data_key"
        const val mOptionKey = "option_key"
        const val mCAaddrKey = "ca_addr_key"
        const val mCAportKey = "ca_port_key"
    }

    object XecureSmartCertMgr {
        /**
         * mCERT_TYPE_ALL is 3, one past the single types 0 to 2.
         */
        const val mCERT_TYPE_ROOT = 0
        const val mCERT_TYPE_CA = 1
        const val mCERT_TYPE_USER = 2
        const val mCERT_TYPE_ALL = 3

        /**
         * The location codes are sparse (1, 101, 401, 1401), not consecutive, so they cannot serve
         * directly as array indexes.
         */
        const val mCERT_LOCATION_HDD = 1
        const val mCERT_LOCATION_SDCARD = 101
        const val mCERT_LOCATION_PKCS11 = 401
        const val mCERT_LOCATION_APPDATA = 1401

        /**
         * The search type codes are sparse as well, running from 0 for mCERT_SEARCH_TYPE_ANY up to
         * 50 for mCERT_SEARCH_TYPE_PRIVATE_ANY.
         */
        const val mCERT_SEARCH_TYPE_ANY = 0
        const val mCERT_SEARCH_TYPE_SUBJECTRDN_FULL = 14
        const val mCERT_SEARCH_TYPE_ISSUERRDN_CN = 20
        const val mCERT_SEARCH_TYPE_ANY_EXCLUDE_EXPIRE = 25
        const val mCERT_SEARCH_TYPE_OFFICIAL_ANY = 30
        const val mCERT_SEARCH_TYPE_PRIVATE_ANY = 50

        /*
         * For CertContentLevel Flags
         */
        const val mCERT_CONTENT_LEVEL_FULL = 0x00
        const val mCERT_CONTENT_LEVEL_SIMPLE_LIST = 0x05

        /**
         * These result codes use 0x00 to 0x05 plus 0x0a and 0x0b, and mResultForVerifyOwner (0x00)
         * is declared last. They share numbers with the top-level import codes: 0x02 to 0x05 equal
         * 2 to 5, and 0x0a and 0x0b equal 10 and 11 (mResultForImportCertWrongVID and
         * mResultForImportCertNetworkError).
         */
        const val mResultForChangePassword = 0x01
        const val mResultForInputVID = 0x02
        const val mResultForMoveCertificateAppData = 0x03

        const val mResultVerifyCertOwnerSuccess = 0x0a
        const val mResultVerifyCertOwnerFail = 0x0b

        const val mResultPwPinLock = 0x04
        const val mResultPwPinInitState = 0x05
        const val mResultForVerifyOwner = 0x00
    }

    object EnvironmentConfig {
        // Log levels
        const val NONE = 0
        /**
         * The numbers increase from NONE (0) to DEBUG (3), and mLogLevel holds one of them.
         */
        const val INFO = 1
        const val ERROR = 2
        const val DEBUG = 3

        /**
         * Starts at 2, which is ERROR.
         */
        @JvmField
        var mLogLevel = 2       // NONE : 0, INFO : 1, ERROR : 2, DEBUG : 3
        /**
         * Being const, this flag and those below it to mPasswordTryLimit are inlined where they
         * are read, so no code path can flip them at run time.
         */
        const val mUsePKCS11 = false   //PKCS11 사용 : true,  비사용 : false

        // Certificate
        const val mUseCertExport = false  // 인증서 추출 기능 사용 : true  비사용 : false
        const val mUseNewPasswordValidCheck = true  // 신규 패스워드 유효성 검사 사용 : true  비사용 : false
        const val mVerifyPasswordOrigin = false    // origin 검증 사용 : true  비사용 : false
        /**
         * Set to 5.
         */
        const val mPasswordTryLimit = 5

        //Certificate Manager
        @JvmField
        var mAppDataOnlyUse = true
        @JvmField
        var mSDCardOnlyUse = false
        @JvmField
        var mSDCardAppDataUse = false
        @JvmField
        var mPreloaded = false
        @JvmField
        var mExcludeExpiredCert = false
        @JvmField
        var mBasicKeyUsage = false

        /**
         * Unlike the fields around it this is a val and cannot be reassigned. It is the only
         * member that refers to another package (the ui MainActivity), so this object depends on
         * that class.
         */
        @JvmField
        val mMainActivityClass: Class<*> = MainActivity::class.java
        /**
         * The library names are bare strings, with no directory, "lib" prefix or ".so" suffix.
         */
        @JvmField
        var mXWClientLibFilePath = "XWClientSM_jni"
        @JvmField
        var mXecureCryptoLibFilePath = "XecureCrypto"
        var mMysignLibFilePath = "KeySharp_Android_Core"

        // XecureKeypad
        @JvmField
        var mXecureKeypadNormalViewUsage = true
        @JvmField
        var mXecureKeypadFullViewUsage = false
        @JvmField
        var mXecureKeypadEncryptionUsage = true

        /* Certificate String */
        const val mCertString =
            "MIIFxTCCBK2gAwIBAgIDPw2yMA0GCSqGSIb3DQEBCwUAMFcxCzAJBgNVBAYTAmtyMRAwDgYDVQQKDAd5ZXNzaWduMRUwEwYDVQQLDAxBY2NyZWRpdGVkQ0ExHzAdBgNVBAMMFnllc3NpZ25DQS1UZXN0IENsYXNzIDIwHhcNMTQwNjI2MTUwMDAwWhcNMTQwODI4MTQ1OTU5WjB9MQswCQYDVQQGEwJrcjEQMA4GA1UECgwHeWVzc2lnbjEUMBIGA1UECwwLcGVyc29uYWw0SUIxEjAQBgNVBAsMCVNPRlRGT1JVTTEyMDAGA1UEAwwpWGVjdXJlQ2VydFNoYXJlVGVzdCgpMDA5MDA0MjAxNDA1MjcxMTA3MzAwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCbhJ1RcVAlEqDVF+DtGV+fJ92gXMI40qHQtKQMSWkel8uWPCXMA0o31zncLgp9ZF84QzNPcszMALivaGZer68FF3RtxruO1V8Xn0ClqAW6ldQTNMx/rn1E1uOxa7f41jS/T/2HfDgEmsusXRS8f9uAsy6lW7Vm2m+o6bM4PqX9KIuoWIBtvQZtumgS4TOjmU3hgdtjlYxoSB8sA7DbOUEMuuZg8+C6WS10xBw7DfpoKc1UymJTORk9j92f4j00UhJxAISLV9c6ON/Kq6BMPGwesKFktDboxv6vKttKoloD5wFf2WWGD3nY99VV/5EXX2Mgakc0naL2MDPOoCopWXuNAgMBAAGjggJyMIICbjCBkwYDVR0jBIGLMIGIgBQUj6BKC6Xz5vfMJkaxkNJdgJzS9KFtpGswaTELMAkGA1UEBhMCS1IxDTALBgNVBAoMBEtJU0ExLjAsBgNVBAsMJUtvcmVhIENlcnRpZmljYXRpb24gQXV0aG9yaXR5IENlbnRyYWwxGzAZBgNVBAMMEktpc2EgVGVzdCBSb290Q0EgNYIBJTAdBgNVHQ4EFgQUY8bAzJDORnQVHjf3IQ3Hs+I9FRIwDgYDVR0PAQH/BAQDAgbAMH4GA1UdIAEB/wR0MHIwcAYJKoMajJpFAQEEMGMwMAYIKwYBBQUHAgIwJB4ix3QAIMd4yZ3BHLKUACDC3NXYxqkAIMd4yZ3BHMeFssiy5DAvBggrBgEFBQcCARYjaHR0cDovL3Nub29weS55ZXNzaWduLm9yLmtyL2Nwcy5odG0wcgYDVR0RBGswaaBnBgkqgxqMmkQKAQGgWjBYDBNYZWN1cmVDZXJ0U2hhcmVUZXN0MEEwPwYKKoMajJpECgEBATAxMAsGCWCGSAFlAwQCAaAiBCD3KoVOr3amqJOqPv1CDIfMSKjKFEREEAFi4Uau2kiwNTB1BgNVHR8EbjBsMGqgaKBmhmRsZGFwOi8vc25vb3B5Lnllc3NpZ24ub3Iua3I6NjAyMC9vdT1kcDE2cDE3LG91PUFjY3JlZGl0ZWRDQSxvPXllc3NpZ24sYz1rcj9jZXJ0aWZpY2F0ZVJldm9jYXRpb25MaXN0MDwGCCsGAQUFBwEBBDAwLjAsBggrBgEFBQcwAYYgaHR0cDovL3Nub29weS55ZXNzaWduLm9yLmtyOjQ2MTIwDQYJKoZIhvcNAQELBQADggEBAFe/4ePuStI4BvNxitxQF0f7W1sATV8reBvZAaVg+AzwZooPGr1niqdxCKF4V6EzMWzmFNXbe4I1i0mdwkIN5mGRMqQFowu3jdZzAc2S4W0xeZR4AEtzTHdXMHVKBkQTkX/MDCguvr7+9u8GvhDjj0o/5+zJPza5t8/lHe69TP8jLOIJRwae4M4vizD+dDzjgRJlRDeRX4BfmyHsWMIEgPUwM7QXMXo1W8lc1G0RrrDsmPSozAtRNRYnJ4uXKxo9q5pq0kB1rLsOo/N1icYXEzLr1umuHdZ5eIrJPbtHv+tMcUi2Fs4AIJ5e9IzQW9u2Jamjbn8ma1xEetSzVZYsErQ="

        /* key String */
        const val mKeyString =
            "MIIFEDAaBggqgxqMmkQBDzAOBAgqAz7KcIsbNAICCAAEggTw+TcW5jcQrShMbBYlcgdE0gS1RHM1y7Sl2ivFmW0njyD34UzSb2RcOD4Upru5QLlxW6Ponrg9BDx/JRn6zclRVTUKcldZ8XRis+0TOgU/aJis4rvqBxr1QUvuzv+nRijzOMADvBLR6qecwjyaNWOxUiPFPtjCmtISXKlcTJyKZmRG2FbnNslJ2CuCak+QirxGYsl9i87WNOPh57I5YArCr56vPUDvnKfNGFtnmACOt8yG2woQmOW//mO+TR8K1YyRBCzhN+oPQz2QgqXi/VZ0UvTf8mvn+E3w10GvnABxA3aeXR8YQM3Kkh1J6SA4h0+rIR74cFtot0Ob55qrhhfft6zYsvfuQxmrl6WZSQ8f1enubZw+3tz8yU2d84ywg0xiAe7y5GQTJ58DTmxRdn3VOdANL8v+fflZpIrA0OZBluD8f5sxfES2RWH0+n1pHyaU+kJQGjk/fLrdCr89nh+6NyhNKOJtCHSG+MmXakuVDM+Fkl+tlCzm0FuHJeHTxK6cs3JoB5xxW8PK2NEWC2JMoPNDXFhQ7neFwv9MiP4mcDtWkFunSm7yVlpzhipUTJbhazxOSCLJxpYgY41yiutXww80E0s1T6QN1n6hQRMhSmHPOJ6uFKGOlbkG3mgXTi9ATiJ+bf+RP10/QBCuH+iYEalHvnrcotthh22GC5uIbae+7BDbKceXAJuKlWJ6Rz7+SFzPAc+IQW/Uzrc8P2KzOCAoiykMr/PjBF/NkVxo13XUkV749ZgybGbKiLhwlM09hfBi6M80EuUgE/lfhdI+enkYizjMUoMtomPAPNZQDqYxwDXXp0bdKsbguqRszgSKP8gDI/aVrDTBFE7IhJ+a+k7eXvlyJbqnS+TQBlxl70OKYoeWrNqb9MzquIJlbOyRLOtcyj80mT/jwsWOqW5SqzWaGwjZOBPXN+oc6W2AUVbOaFJyKiacWVg/Xwxwm2BTBEgp+nWh/slh04fWwpnaLS2uTDgFGCr87+0KNFUHArN+YqwIV8R7ABOeuVNvakfzwOxVbTYFkft1l4QG73hX/0F5HKnkPxSnqwpkvUspUobmFzDsS0ejzlSixA4pbfezbtbWvoOKeOlmaCvVaYXz15WpJ5H4+qBIb9xSM237m3NJh7FrKk5lxaoX9EVu6YBhHxu0Cti5P6OyMMXA7qR2uG/auF//Tk9m1q57ICGMnAlWwO+L0Vc1FdCFRh0i3YoilgDKTcpdfTJTTZeDlPb4yzYNh8watTLqP2E8onrnytQQ/n+H6M/h8k2RlwyYGnj2mWRy3KN8/Q+luMdG6yTySjKaE9tuq21LuWz2JhGy3u/piltQq8DDsj7EnCEOlFFdqrb7WzysX3hH3nsQjhuRmsiz1Rbcp+7bd7wlKNbRoB5aid622mhL/yij/qkkRXAbQquvn+bF7ocHEdq/X1ihX+UQBLmiLA/K1kkWNFiX5CCevq1Mw3OBGZ9pHwFR3gUxxBFe9W3Kc/DJ2D/qpomGrubiTNj9xGU5Eg5nZSaI02YWVMhhYpCxjSCRso0aGXJ8NIsiL1QAYZ43CTnvHspbDQ1SQQdHEsyvJ+Oml7GlkVWAtKdXEWjBKC4C691GAqnEbUL33oTIwJp/m0kCfwBLPWVkW55Naw+4GFtY8TP0rWQNouaeeVbrKhgQ9ahelX+bdgP62tR5bz02RufuxoVwFA=="

    }

    object SignCertPasswordWindow {
        /**
         * Equals XActivityIDs.mSignCertPasswordWindowID (70510).
         */
        const val mSignCertPasswordWindowID = 70510

        /**
         * These keys carry a "sign_cert_password_" prefix, so they differ from the top-level keys
         * of the same names. mOldPasswordKey instead starts with "old_cert_password_".
         */
        const val mMediaIDKey = "sign_cert_password_media_id_key"
        const val mOldPasswordKey = "old_cert_password_password_key"
        const val mPasswordKey = "sign_cert_password_password_key"
        /**
         * mEncryptedDataKey, mNewEncryptedDataKey and mRandomValueKey hold the same strings as
         * the keys of the same names in XecureSmartChangePassword; keep them in step.
         */
        const val mEncryptedDataKey = "sign_cert_password_e_ncrypted_data_key"
        const val mNewEncryptedDataKey =
            "sign_cert_password_new_e_ncrypted_data_key"
        const val mRandomValueKey = "sign_cert_password_random_value_key"

        const val mSelectedCertDataKey =
            "sign_cert_password_selected_cert_data_key"
        /**
         * The export call-mode strings are distinct from one another and from every call mode in
         * SignCertSelectWindow.
         */
        const val mCallModeExportCertificate = "call_mode_export_certificate"
        const val mCallModeExportCertificateByCertShare =
            "call_mode_export_certificate_certshare"
        const val mCallModeExportCertificateEX = "call_mode_export_certificate_ex"

        /**
         * mCallModeKey ("call_mode_key") and mCallModeSign ("call_mode_sign") have the same text
         * as their namesakes in SignCertSelectWindow.
         */
        const val mCallModeKey = "call_mode_key"
        const val mCallModeSign = "call_mode_sign"


        // Return values
        const val RESULT_PASSWD_FAIL = 2
        /**
         * The three return values are 2, 3 and 4. RESULT_PASSWD_FAIL matches
         * XecureSmartChangePassword.RESULT_PASSWD_FAIL, and both equal the top-level
         * mResultForImportCertOK (2).
         */
        const val RESULT_VERIFY_PASSWORD_OK = 3
        const val RESULT_EXPORT_CERTIFICATE_OK = 4
    }

    object SignCertSelectWindow {
        /**
         * Seven distinct call-mode strings, from mCallModeRevoke to mCallModeBlockEncCallBack,
         * follow this key.
         */
        const val mCallModeKey = "call_mode_key"
        const val mCallModeRevoke = "call_mode_revoke"
        const val mCallModeRenew = "call_mode_renew"
        const val mCallModeFilesSignInfo = "call_mode_file_sign_info"
        const val mCallModeSign = "call_mode_sign"
        const val mCallModeEnvelop = "call_mode_envelop"
        const val mCallModeDecryption = "call_mode_decryption"
        const val mCallModeBlockEncCallBack = "call_mode_blockenc_callback"
        const val mPluginSessionIDKey = "plugin_session_id_key"

        const val mSearchValueKey = "search_value_key"
        const val mCertTypeKey = "cert_type_key"
        const val mMediaTypeKey = "media_type_key"
        const val mXaddrKey = "xaddr_key"
        /**
         * Its text "media_id_key" is the same as the top-level and XApplication mMediaIDKey.
         */
        const val mMediaIDKey = "media_id_key"
        const val mPainTextKey = "sign_plain_text_data"
        const val mSignOption = "sign_option"
        /**
         * Its text "search_serial_key" differs from the top-level mCertSerial ("cert_serial_key").
         */
        const val mCertSerialKey = "search_serial_key"
    }

    object XecureSmartChangePassword {
        /**
         * 78000 equals XActivityIDs.mChangePasswordDialogID.
         */
        const val mXecureSmartChangePasswordID = 78000

        const val mMediaIDKey = "xecure_smart_changepw_media_id_key"
        /**
         * mOldPasswordKey has the same text as SignCertPasswordWindow.mOldPasswordKey.
         * mNewPasswordKey has the same text as SignCertPasswordWindow.mPasswordKey, so the new
         * password here and the password there share one key string.
         */
        const val mOldPasswordKey = "old_cert_password_password_key"
        const val mNewPasswordKey = "sign_cert_password_password_key"
        const val mNewEncryptedDataKey =
            "sign_cert_password_new_e_ncrypted_data_key"
        const val mEncryptedDataKey = "sign_cert_password_e_ncrypted_data_key"
        const val mRandomValueKey = "sign_cert_password_random_value_key"
        /**
         * Unlike the keys above it, this one does not match
         * SignCertPasswordWindow.mSelectedCertDataKey.
         */
        const val mSelectedCertDataKey = "xecure_smart_changepw_data_key"

        const val RESULT_PASSWD_FAIL = 2
    }

    /**
     * Each of the thirteen keys repeats, with identical text, the top-level constant of the same
     * name.
     */
    object XApplication {
        const val mEncryptedDataKey = "e_ncrypted_data_key"
        const val mMediaIDKey = "media_id_key"
        const val mPasswordKey = "password_key"
        const val mOldPasswordKey = "old_password_key"
        const val mNewEncryptedDataKey = "new_e_ncrypted_data_key"
        const val mRandomValueKey = "random_value_key"
        const val mICToken = "ictoken_connect_key"
        const val mICCertificateIndex = "iccertificate_index_key"
        const val mSubjectRDNKey = "subject_rdn_key"
        const val mIssuerRDN = "issuer_rdn_key"
        const val mCertSerial = "cert_serial_key"
        const val mCallModeForSignCertSelectWindowKey =
            "call_mode_for_sign_cert_select_window"
        const val mSignFileCertInfo = "sign_file_cert_info"
    }

    /*
     * Activity ID list
     */
    object XActivityIDs {
        /**
         * All values in this object are distinct, and most lie between 70000 and 120000.
         */
        const val mVerifyErrorWindowID = 70000

        const val mHomeCategoryID = 70100
        const val mHomeCategorySubID = 70200

        const val mXecureSmartConfigID = 70300
        const val mXecureSmartInfoID = 70400

        const val mSignCertSelectWindowID = 70500
        /**
         * 70501 sits one above mSignCertSelectWindowID, and mSignCertPasswordWindowID (70510)
         * follows it.
         */
        const val mSignCertSelectWindowCallBackID = 70501
        const val mSignCertPasswordWindowID = 70510

        const val mSignMessageConfirmID = 70520

        const val mXecureSmartSessionCertInfoID = 71000
        const val mXecureSmartSessionDetailID = 71100
        const val mXecureSmartSessionListID = 71200

        const val mXecureSmartCertMgrID = 72000
        const val mXecureSmartCertMgrUserID = 72100
        const val mXecureSmartCertMgrPrivateID = 72200
        const val mXecureSmartCertMgrPublicID = 72300
        const val mXecureSmartCertMgrRootID = 72400

        const val mXecureSmartCertMgrCopyID = 72500
        const val mXecureSmartCertMgrCopySimpleID = 72700
        const val mXecureSmartCertMgrInputVID = 72600

        const val mXecureSmartCertDetailInfoID = 73000

        const val mInputPasswordDialogID = 74000
        const val mImportDialogID = 75000
        const val mExportDialogID = 76000
        const val mRequesetCertWindowID = 77000

        /**
         * Same number as XecureSmartChangePassword.mXecureSmartChangePasswordID.
         */
        const val mChangePasswordDialogID = 78000
        const val mVerifyVidDialogID = 79000

        const val mXecureSmartInputVID = 80000
        const val mPKCS11PasswordID = 90000
        const val mPKCS11PasswordChangeID = 100000
        const val mCopyCertificateID = 110000

        const val mMoveCertificateToAppDataID = 120000

        /**
         * 72800 falls between mXecureSmartCertMgrCopySimpleID (72700) and the next ID below
         * (72900), not at the end of the numbering.
         */
        const val mExportCertificateID = 72800

        // 인증서 가져오기
        const val mImportCertificateToYessignAppID = 73200
        // 인증서 추출
        const val mExportCertificateToYessignAppID = 72900

        /**
         * These three IDs (7310 to 7312) are consecutive four-digit numbers, below every other ID
         * in this object.
         */
        const val mImportCertificateID = 7310
        const val mImportCertificateByQRCodeID = 7311
        const val mImportCertificateByAuthCodeID = 7312
    }
}
