/*
 * Lists the files the service manages: two variants of the native core module and a policy data
 * file. Each entry carries the name it is stored under, the prefix used to find it in the app
 * package, the preference key that holds its installed version, another label and a flag byte.
 * moduleValues and suiteValues choose CORE_DEBUG_MODULE or CORE_MODULE by BuildConfig.DEBUG, so
 * only one core variant is returned at a time.
 */
package com.eltenor.appiron.suite.service.constant;

import android.os.Build;

import com.eltenor.appiron.suite.service.BuildConfig;

public enum SuiteFileType {
    CORE_DEBUG_MODULE("dtm-asc", "libAppIron-Suite-Core.so", "dtm-asc", "core", (byte) 0x01),
    /**
     * Dashes in the ABI become underscores, so arm64-v8a gives dtm-asc-arm64_v8a.
     */
    CORE_MODULE     ("dtm-asc", "dtm-asc-" + Build.SUPPORTED_ABIS[0].replace("-", "_"), "dtm-asc", "core", (byte) 0x01),

    POLICY_DATA     ("policy.dat", "policy.dat",
                                "appiron_suite_data_" + "policy", "policyData", (byte) 0x10)
            ;

    private final String fileName;
    private final String prefixHint;
    private final String prefName;
    private final String versionName;
    private final byte flag;

    SuiteFileType(String fileName, String prefixHint, String prefName, String versionName, byte flag) {
        this.fileName = fileName;
        this.prefixHint = prefixHint;
        this.prefName = prefName;
        this.versionName = versionName;
        this.flag = flag;
    }
    public String getFileName () {
        return this.fileName;
    }

    public String getPrefixHint() {
        return prefixHint;
    }

    /**
     * Both core variants share the file name dtm-asc, so only POLICY_DATA returns false.
     */
    public boolean isModule() {
        return this.fileName.compareTo(POLICY_DATA.getFileName()) != 0;
    }

    public byte flag() {
        return flag;
    }

    public static SuiteFileType[] moduleValues() {
        return new SuiteFileType[] { BuildConfig.DEBUG ? CORE_DEBUG_MODULE : CORE_MODULE };
    }

    /**
     * POLICY_DATA comes first, so initSuiteModules handles policy data before the core module.
     */
    public static SuiteFileType[] suiteValues(){
        return new SuiteFileType[] { POLICY_DATA, BuildConfig.DEBUG ? CORE_DEBUG_MODULE : CORE_MODULE };
    }

    public String getPrefName() {
        return this.prefName;
    }

    public String getVersionName() {
        return this.versionName;
    }
}
