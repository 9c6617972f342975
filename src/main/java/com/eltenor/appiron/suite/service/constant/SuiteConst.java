/*
 * Defines the shared preferences file name, the files subdirectory that holds unpacked suite
 * files, a notification title and text, and one further key string.
 */
package com.eltenor.appiron.suite.service.constant;

public final class SuiteConst {
    public static final String SUITE_SP_NAME = "appiron_suite_pref";
    public static final String SUITE_SUB_MODULE_PATH = "appiron_suite_files";
    public static final String SUITE_SCHEDULING_NOTI_TITLE = "AppIron 3.0.1 Service";
    public static final String SUITE_SCHEDULING_NOTI_CONTENT = "AppIron 3.0.1 실시간 탐지 중입니다.";

    public static final String SUITE_UPDATE_INDEX = "suite_update_index";
}
