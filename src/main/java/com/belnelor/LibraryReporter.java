/*
 * Prints a diagnostic report to standard output about which optional library modules are present
 * in the app and whether the resources they need are bundled. listLibraries probes each Library
 * entry by loading its className through reflection. printLibraryReport then walks that list and
 * prints, for each entry, its displayName, the version from readLibVersion and the
 * missing-resource report from checkResources. For NOSLINK and TACHLINK, the package name held in
 * the Constants class's SDK_APP_PKG_NAME field decides the label, and describeApplication reports
 * whether that package is installed, with its label and version code. The methods are all static
 * and share no fields.
 */
package com.belnelor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 *
 * 모듈 및 Application 설치 체크 Class
 *
 */
public final class LibraryReporter {

    public static LibraryReporter instance;

    // for Library Version Method Name.
    private final String libVersionMethod = "getLibVersionString";

    /**
     * LibraryReport 객체를 생성한다.
     */
    public LibraryReporter() {
        super();
    }

    /**
     * 라이브러리 버전코드 조회함수.
     *
     * @param library enum의 Library에 있는 관련라이브러리 카테고리.
     * @return library 버전.
     */
    private static String readLibVersion(Library library) {
        // Loads the class named by versionClassName and calls its public no-argument
        // getLibVersionString through reflection. The Class object is passed as the receiver, so
        // the call only succeeds when that method is static. Any failure, such as an absent class,
        // a missing method or a non-String result, yields null, and printLibraryReport then prints
        // no version line.
        try {
            Class<?> c = Class.forName(library.versionClassName);
            Method libVerMethod = c.getMethod("getLibVersionString");
            return (String) libVerMethod.invoke(c);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Library resources 체크 함수.
     * - 라이브러리를 사용하기 위해 필요한 리소스를 체크한다.
     *
     * @param library enum의 Library에 있는 관련라이브러리 카테고리.
     * @param context
     * @return 누락된 리소스 목록, NOSLINK/TACHLINK 는 null.
     */
    private static String checkResources(Library library, Context context) {
        // Collects one line per missing resource. Resources.getIdentifier returns 0 when no
        // resource of that name and type exists in the app's own package.
        StringBuilder errorLogs = new StringBuilder();

        try {
            // KEYCRYPT first checks the ten keypad digit drawables zix_num_0 through zix_num_9.
            if (Library.KEYCRYPT == library) {
                int num;
                // 번호패드
                for (num = 0; num < 10; num++) {
                    final String drawableName = "zix_num_" + String.valueOf(num);
                    final int rs = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());

                    if (rs == 0) {
                        errorLogs.append("drawable resource is not found. " + drawableName + "\n");
                    }
                }

                // 버튼 drawable 접미사
                final String pageName[] = {"_normal", "_special", "_capital"};

                // handover drawable 접미사
                final String pageName1[] = {"", "_sp", "_up"};

                // 숫자 키
                for (num = 0; num < 10; num++) {
                    // Digits use only pages 0 and 1. For digit 3 the names checked are
                    // zix_btn_3_normal, zix_btn_3_special, zix_handover_3 and zix_handover_3_sp,
                    // which gives 40 names over all ten digits.
                    for (int page = 0; page < 2; page++) {
                        final String drawableName = "zix_btn_" + String.valueOf(num);
                        final int rs = context.getResources().getIdentifier(drawableName + pageName[page], "drawable", context.getPackageName());

                        if (rs == 0) {
                            errorLogs.append("drawable resource is not found. " + drawableName + pageName[page] + "\n");
                        }
                        final String drawableName1 = "zix_handover_" + String.valueOf(num);
                        final int res = context.getResources().getIdentifier(drawableName1 + pageName1[page], "drawable", context.getPackageName());
                        if (res == 0) {
                            errorLogs.append("drawable resource is not found. " + drawableName1 + pageName1[page] + "\n");
                        }
                    }
                }

                // QWERTY 키패드
                for (int code = 'a'; code < ('z' + 1); code++) {
                    final String drawableName = "zix_btn_" + (char) code;
                    for (int page = 0; page < 3; page++) {
                        final int rs = context.getResources().getIdentifier(drawableName + pageName[page], "drawable", context.getPackageName());
                        if (rs == 0) {
                            errorLogs.append("drawable resource is not found. " + drawableName + pageName[page] + "\n");
                        }

                    }
                    final String drawableName1 = "zix_handover_" + (char) code;
                    for (int page = 0; page < 3; page++) {
                        final int res = context.getResources().getIdentifier(drawableName1 + pageName1[page], "drawable", context.getPackageName());
                        if (res == 0) {
                            errorLogs.append("drawable resource is not found. " + drawableName1 + pageName1[page] + "\n");
                        }
                    }

                }

                // 공통 키패드 drawable
                final String drawableNames[] = {
                        "zix_btn_black_normal",
                        "zix_btn_black_push",
                        "zix_btn_gap",
                        "zix_btn_gray_normal",
                        "zix_btn_gray_push",
                        "zix_btn_white_normal",
                        "zix_btn_white_push",
                        "zix_cancel_normal",
                        "zix_confirm_normal",
                        "zix_del_normal",
                        "zix_hide_normal",
                        "zix_hover_black",
                        "zix_hover_white",
                        "zix_num_btn_black",
                        "zix_num_btn_black_disable",
                        "zix_num_btn_black_push",
                        "zix_num_btn_press",
                        "zix_num_btn_white",
                        "zix_num_btn_white_push",
                        "zix_num_del",
                        "zix_num_del_btn_press",
                        "zix_num_done",
                        "zix_num_done_btn_press",
                        "zix_num_gap",
                        "zix_num_hide",
                        "zix_num_re",
                        "zix_qwerty_del_btn_press",
                        "zix_qwerty_eng_btn_press",
                        "zix_qwerty_hide_btn_press",
                        "zix_qwerty_mode_btn_press",
                        "zix_qwerty_num_btn_press",
                        "zix_qwerty_remap_btn_press",
                        "zix_qwerty_shift_btn_lock",
                        "zix_qwerty_shift_btn_press",
                        "zix_qwerty_space_btn_press",
                        "zix_re_normal",
                        "zix_shift_normal",
                        "zix_shift_push",
                        "zix_space",
                        "zix_toggle_special",
                        "zix_toggle_txt"};
                // Each of the 41 shared names must exist as a drawable, and the two layouts below
                // must exist as layouts.
                for (final String drawableName : drawableNames) {
                    if (context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()) == 0) {
                        errorLogs.append("drawable resource is not found. " + drawableName + "\n");
                    }
                }
                final String layoutNames[] = {"zix_custom_input", "zix_custom_dialog"};

                for (final String layoutName : layoutNames) {
                    if (context.getResources().getIdentifier(layoutName, "layout", context.getPackageName()) == 0) {
                        errorLogs.append("layout resource is not found. " + layoutName + "\n");
                    }
                }

            } else if (Library.FDS == library) {

                // FDS needs only the array resource zix_country_codes.
                if (context.getResources().getIdentifier("zix_country_codes", "array", context.getPackageName()) == 0) {
                    errorLogs.append("drawable resource is not found. zix_country_codes.xml" + "\n");
                }

            } else if (Library.INAPP == library) {
                // INAPP needs three drawables and two layouts.
                final String drawableNames[] = {"tray", "tray_info_r", "zix_splash"};
                for (final String drawableName : drawableNames) {
                    if (context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()) == 0) {
                        errorLogs.append("drawable resource is not found. " + drawableName + "\n");
                    }
                }

                final String layoutNames[] = {"zix_activity_scanresult", "zix_result_row"};
                for (final String layoutName : layoutNames) {
                    if (context.getResources().getIdentifier(layoutName, "layout", context.getPackageName()) == 0) {
                        errorLogs.append("layout resource is not found. " + layoutName + "\n");
                    }
                }
            } else if (Library.NOSLINK == library) {
                // The link entries return null instead of a report, so printLibraryReport prints
                // no resource line for them.
                return null;
            } else if (Library.TACHLINK == library) {
                return null;
            }

        } catch (Exception ignore) {
        }

        // Any exception during the checks is swallowed, so only the lines gathered up to that
        // point are returned. An empty log, which is also what any Library entry not named above
        // produces, gives the ready message.
        return TextUtils.isEmpty(errorLogs.toString()) ? "all resources are ready." : errorLogs.toString();
    }

    /**
     * 설치되어 있는 Library를 리스트로 저장.
     */
    private static ArrayList<Library> listLibraries() {
        // Keeps the order of Library.values(). An entry whose className cannot be loaded is
        // skipped, and that is how a module's presence is detected.
        ArrayList<Library> librariesList = new ArrayList<Library>();
        Library[] libraries = Library.values();
        for (int i = 0; i < libraries.length; i++) {
            try {
                final String libPackage = libraries[i].className;
                // Class.forName also runs the class's static initializer. Only
                // ClassNotFoundException is caught here, and errors such as
                // ExceptionInInitializerError are not Exceptions, so they propagate out of this
                // method.
                Class.forName(libPackage);
            } catch (ClassNotFoundException e) {
                continue;
            }

            try {
                // For either link entry, a package name containing tachyonlink adds TACHLINK and
                // skips the entry itself. A NOSLINK class whose target package matches is
                // therefore listed as TACHLINK.
                if (libraries[i] == Library.NOSLINK
                        || libraries[i] == Library.TACHLINK) {
                    // SDK 의 Constants 에 설정된 대상 앱 패키지명을 조회한다.
                    Field install_pkg_changed = Class.forName("com.belnelor.security.Constants").getDeclaredField("SDK_APP_PKG_NAME");
                    // setAccessible allows the field to be read even if it is not public.
                    // get(null) only works because the field is static.
                    install_pkg_changed.setAccessible(true);
                    // A null field value makes contains throw NullPointerException. Like any other
                    // reflection failure, the catch below then drops this entry from the list
                    // without any output.
                    String jar_pkg_name = (String) install_pkg_changed.get(null);

                    // 패키지명에 tachyonlink 가 포함되어 있으면 tachlink 로 분류한다.
                    if (jar_pkg_name.contains("tachyonlink")) {
                        librariesList.add(Library.TACHLINK);
                        continue;
                    }
                }
                // 일반 frameworks는 일반 모듈로 표기
                librariesList.add(libraries[i]);

            } catch (Exception e) {
            }
        }

        return librariesList;
    }

    /**
     * Library의 설명 또는 Application의 설명 출력.
     *
     * @param context
     */
    public static void printLibraryReport(Context context) {
        // Android routes System.out to logcat, so the report appears there under the System.out
        // tag.
        System.out.println("=========================================");
        System.out.println("========== Library Description ==========");
        System.out.println("=========================================");
        ArrayList<Library> importLibraries = listLibraries();
        for (Library library : importLibraries) {
            if (library != null) {
                // 대상 앱 패키지명이 tachyonlink 인 경우 TACHLINK 로 표기
                if (Library.NOSLINK == library) {
                    try {
                        Field install_pkg_changed = Class.forName("com.belnelor.security.Constants").getDeclaredField("SDK_APP_PKG_NAME");
                        install_pkg_changed.setAccessible(true);
                        String jar_pkg_name = (String) install_pkg_changed.get(null);
                        if (jar_pkg_name.contains("tachyonlink")) {
                            library = Library.TACHLINK;
                        }
                    } catch (Exception e) {

                    }
                }

                final String libraryName = library.displayName;
                System.out.println("library Name => " + libraryName);
                final String libVers = readLibVersion(library);
                // The version and resource lines are printed only when non-empty, so a null from
                // readLibVersion or checkResources leaves that line out.
                if (!TextUtils.isEmpty(libVers)) System.out.println("library Ver => " + libVers);
                final String res_report = checkResources(library, context);
                if (!TextUtils.isEmpty(res_report))
                    System.out.println("library Res report => " + res_report);

                // 선정, tachlink 모듈에 대해서만 App 정보 표기
                if ((Library.NOSLINK == library) || (Library.TACHLINK == library)) {
                    System.out.println("=========================================");
                    System.out.println("======== Application Description ========");
                    System.out.println("=========================================");
                    final String appDescription = describeApplication(context);
                    if (!TextUtils.isEmpty(appDescription)) System.out.println(appDescription);
                }
            } else {
                System.out.println("library Name => unknown");
            }
            // Every entry ends with a separator line.
            System.out.println("=========================================");
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        // A null context or empty name returns false without calling PackageManager. For an absent
        // package, getPackageInfo throws NameNotFoundException, which the catch turns into false.
        if (context == null || TextUtils.isEmpty(packageName)) return false;
        boolean result = false;
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            result = true;
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * If the package name cannot be read, a fixed failure message is returned instead of a
     * description. An installed package produces two lines, the label and the version code, each
     * ending in a newline. An absent package produces one line with no trailing newline.
     */
    private static String describeApplication(Context context) {

        // tachlink 대상 application 패키지명 구하기.
        String package_name = "";
        try {
            Field install_pkg_changed = Class.forName("com.belnelor.security.Constants").getDeclaredField("SDK_APP_PKG_NAME");
            install_pkg_changed.setAccessible(true);
            package_name = (String) install_pkg_changed.get(null);
        } catch (Exception e) {
            return "Failed to found Application Info.";
        }

        StringBuilder builder = new StringBuilder();
        if (isInstalled(context, package_name)) {
            builder.append(getAppLabel(context, package_name) + " is installed.\n");
            builder.append("version code => " + getVersionCode(context, package_name) + "\n");
        } else {
            builder.append(getAppLabel(context, package_name) + " is not installed.");
        }

        return builder.toString();
    }

    private static String getAppLabel(Context context, String packageName) {
        // Returns null for a null context or empty name. It returns "unknown" when the lookup
        // throws, and also when the label is a CharSequence that is not a String, because the
        // cast's ClassCastException is caught too.
        String label = null;
        if (context == null || TextUtils.isEmpty(packageName)) return label;
        label = "unknown";
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            label = (String) (info != null ? pm.getApplicationLabel(info) : "unknown");
        } catch (Exception e) {
        }

        return label;
    }

    private static String getVersionCode(Context context, String packageName) {
        // Follows the same null and "unknown" rules as getAppLabel. The integer versionCode
        // becomes its decimal text, so 42 gives "42".
        String versionCode = null;
        if (context == null || TextUtils.isEmpty(packageName)) return versionCode;
        versionCode = "unknown";
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionCode = String.valueOf(pi != null ? pi.versionCode : "unknown");

        } catch (Exception e) {
        }

        return versionCode;
    }
}
