/*
 * Decides whether the device looks rooted by combining many independent probes: installed package
 * names looked up through PackageManager, fixed file system paths tested with File, and shell
 * commands (su, getprop, mount, which) whose launch success or output is inspected. isRooted is
 * the only public entry point; it chains the private checks with short-circuit or, so the first
 * positive probe ends the scan and any later process launches are skipped. The path and name
 * arrays are static tables that are only read, and the helpers keep no state between calls. Most
 * probes turn I/O failures into a negative result instead of throwing.
 */
package com.belnelor.core.root;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 루팅 여부를 결정하기위한 검사 클래스입니다.
 */
public final class RootDetector {
    /**
     * checkSuPaths reports rooted as soon as any one of these entries exists. The entries built
     * from getExternalStorageDirectory are computed once, when the class is initialised, not on
     * each check.
     */
    private static final String[] suPaths = {
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/data/data/com.kingroot.kinguser/applib/su","/data/data/com.noshufou.android.su",
            "/dev/kingroot/xbin_bind/su", "/sbin/su", "/system/su", "/system/bin/su",
            "/system/bin/.ext/.su", "/system/sbin/su", "/system/xbin/su", "/system/bin/failsafe/su",
            "/system/sd/xbin/su", "/tegrak/bin/su", "/vendor/su", "/vendor/bin/su",
            android.os.Environment.getExternalStorageDirectory().getPath() + "/system/bin/su",
            android.os.Environment.getExternalStorageDirectory().getPath() + "/system/xbin/su",
            "/system/lib/libsupol.so", "/system/xbin/daemonsu", "/system/xbin/supolicy", "/data/adb/su",
            "/system/app/SuperUser.apk", android.os.Environment.getExternalStorageDirectory().getPath() + "/system/app/SuperUser.apk", 
            android.os.Environment.getExternalStorageDirectory().getPath() + "/data/com.noshufou.android.su",
            "/data/data/com.kingouser.com/files/supolicy", "/data/data/com.kingouser.com/files/supersu.cfg", 
            "/data/data/com.kingouser.com/files/libsupol.so", "/data/data/com.kingouser.com/files/99SuperSUDaemon",
            "/data/data/com.kingouser.com/databases/su.sqlite", "/data/data/com.kingouser.com/databases/su.sqlite-journal",
            // generic su path(s)
            "/su/bin/su", "/system/bin/.ext/su", "/system/usr/we-need-root/su", "/cache/su", "/data/su", "/dev/su"
    };
    
    /**
     * Read only by checkSudoPaths; any single existing entry counts as positive.
     */
    private static final String[] sudoPaths = {
            // sudo
            "/sbin/sudo", "/system/sudo", "/system/bin/sudo", "/system/sbin/sudo",
            "/system/xbin/sudo", "/vendor/sudo", "/vendor/bin/sudo",
    };
    
    /**
     * Consulted only by isRooted when bit 0 of mask is clear; entries may be files or directories,
     * since fileExists accepts either.
     */
    private static final String[] busyboxPaths = {
            // busybox(s)
            "/data/data/exa.free.bbin/files/busybox",  "/data/data/com.kingouser.com/files/busybox",
            "/sbin/busybox", "/system/busybox", "/system/bin/busybox", "/system/sbin/busybox/",
            "/system/xbin/busybox", "/vendor/busybox","/vendor/bin/busybox",
             "/data/data/com.kingroot.kinguser/applib/busybox",
            // generic busybox path(s)
            "/bin/busybox", "/sbin/.magisk/busybox", "/data/adb/magisk/busybox", "/sbin/.magisk/mirror/bin/busybox",
             "/data/local/busybox", "/data/local/bin/busybox", "/data/local/xbin/busybox",
             "/su/bin/busybox", "/system/bin/.ext/busybox", "/system/bin/failsafe/busybox",
             "/system/sd/xbin/busybox", "/system/usr/we-need-root/busybox",
             "/cache/busybox", "/data/busybox", "/dev/busybox"
    };
    
    /**
     * Matched exactly against installed package names by checkRootPackages; one installed match is
     * enough.
     */
    private static final String[] rootPackages = {
            "com.noshufou.android.su", "com.noshufou.android.su.elite", "eu.chainfire.supersu",
            "eu.chainfire.supersu.pro", "eu.chainfire.mobileodin", "eu.chainfire.mobileodin.pro",
            "com.koushikdutta.superuser", "org.zenthougt.android.su", "com.tegrak.lagfix",
            "com.tegrak.lagfix.donation", "kingoroot.supersu", "com.kingoapp.apk", "com.kingroot.kinguser",
            "com.thirdparty.superuser", "com.yellowes.su", "com.koushikdutta.rommanager",
            "com.koushikdutta.rommanager.license", "com.dimonvideo.luckypatcher",
            "com.chelpus.lackypatch", "com.ramdroid.appquarantine", "com.ramdroid.appquarantinepro",
            "com.devadvance.rootcloak", "com.devadvance.rootcloakplus", "de.robv.android.xposed.installer",
            "com.saurik.substrate", "com.zachspong.temprootremovejb", "com.amphoras.hidemyroot",
            "com.amphoras.hidemyrootadfree", "com.formyhm.hiderootPremium", "com.formyhm.hideroot",
            "me.phh.superuser", "com.kingouser.com", "com.topjohnwu.magisk"
    };
    
    /**
     * Mixes files and directories; checkMagiskPaths treats any existing entry as a positive
     * result.
     */
    private static final String[] magiskPaths = {
            // magisk files/directories
        "/data/adb/magisk.db", "/data/adb/magisk", "/sbin/.magisk", "/sbin/magisk", "/sbin/magiskhide",
            "/sbin/magiskinit", "/sbin/magiskpolicy", "/sbin/magisk.bin", "/cache/magisk.log",
            "/data/magisk.apk", "/sbin/.magisk/mirror/bin/", 
            // generic magisk path(s)
            "/data/local/magisk", "/data/local/bin/magisk", "/data/local/xbin/magisk",
            "/su/bin/magisk", "/system/bin/magisk", "/system/bin/.ext/magisk",
            "/system/bin/failsafe/magisk", "/system/sd/xbin/magisk", "/system/usr/we-need-root/magisk",
            "/system/xbin/magisk", "/cache/magisk", "/data/magisk", "/dev/magisk"
    };
    
    /**
     * Bare names, not paths, passed one at a time to which by checkWhichMagisk.
     */
    private static final String[] magiskNames = {
            // magisk binary names
            "magisk", ".magisk", "magisk.db", "magiskhide", "magiskinit",
            "magiskpolicy", "magisk.bin", "magisk.log", "magisk.apk"
    };
    
    /**
     * Compared against the start of each line of mount output, so a line must begin with one of
     * these paths, not merely contain it.
     */
    private static final String[] magiskMountPaths = {
            "/sbin/.magisk/block/persist", "/sbin/.magisk/block/system", "/sbin/.magisk/block/data"
    };
    
    /**
     * Looked up as installed packages only when bit 0 of the mask given to isRooted is clear.
     */
    private static final String[] busyboxPackages = {
            "exa.free.bbin", "stericson.busybox", "stericson.busybox.donate"
    };

    /**
     * 루팅 여부를 검사합니다. mask 의 1 비트가 꺼져 있으면 BusyBox 검사도 함께 수행합니다.
     * 
     * @param context
     * @param mask
     * @return 루팅여부 : true, false
     */
    public static boolean isRooted(Context context, int mask) {
        // Bit 0 clear turns the busybox checks on. For example mask 0b10 gives 0b10 & 1 = 0, so
        // this branch runs; mask 0b11 gives 1 and skips to the plain chain at the end.
        if ((mask & 0b000001) != 0b000001) {
            for (String pkg : busyboxPackages) {
                if (isPackageInstalled(context, pkg)) {
                    return true;
                }
            }
            // If any of these four package or path checks succeeds, the method jumps to the return
            // true below; only when all four fail are the busybox paths and then the process-based
            // checks tried.
            if (!checkRootPackages(context) && !checkMagiskPaths() && !checkSuPaths() && !checkSudoPaths()) {
                for (String path : busyboxPaths) {
                    if (fileExists(path)) {
                        return true;
                    }
                }
                // Same process-based checks, in the same order, as the tail of the chain used when
                // bit 0 is set.
                return checkSuExists() || checkMountPoints() || checkForDangerousProps() || checkWhichMagisk()
                        || checkWhichSu() || checkSuIdCommand();
            }
            return true;
        }
        // Package and file lookups come first so that the checks which start external processes
        // run only when those lookups all fail.
        return checkRootPackages(context) || checkMagiskPaths() || checkSuPaths() || checkSudoPaths()
                || checkSuExists() || checkMountPoints() || checkForDangerousProps() || checkWhichMagisk()
                || checkWhichSu() || checkSuIdCommand();
    }

    /**
     * Joins all lines with no separator, so output of several lines runs together. On any
     * exception it returns a fixed text that checkSuIdCommand compares against.
     */
    private static String readStream(InputStream in) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
        }
        return "Deny su Access from other";
    }

    /*
     * su 로 id 명령 실행 체크
     */
    private static boolean checkSuIdCommand() {
        String message;
        Process suProcess = null;
        Integer exitValue;
        try {
            // If su cannot be started, exec throws and the check reports not rooted, after killing
            // any process that was created.
            suProcess = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());
            // The command goes to su's standard input; exec makes id replace the shell that su
            // starts.
            os.writeBytes("exec id\n");
            os.flush();
            message = null;
            exitValue = null;
        } catch (Exception e) {
            if (suProcess != null) {
                suProcess.destroy();
            }
            return false;
        }
        try {
            // Blocks until the su process exits and reads its output only afterwards. If
            // interrupted, the interrupt flag is restored and both exitValue and message stay
            // null, so the method returns false.
            exitValue = suProcess.waitFor();
            message = readStream(suProcess.getInputStream());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            suProcess.destroy();
        }

        // Exit code 0 means su ran id successfully.
        if (exitValue != null && exitValue.intValue() == 0) {
            return true;
        }
        // The fixed text readStream returns when reading fails is also treated as a positive
        // result.
        if (message != null && message.equals("Deny su Access from other")) {
            return true;
        }
        return false;
    }

    /**
     * getprop 으로 위험한 시스템 속성 확인
     */
    private static boolean checkForDangerousProps() {
        final Map<String, String> dangerousProps = new HashMap<String, String>();
        // Keys and values include the brackets because getprop prints each property as
        // "[name]: [value]".
        dangerousProps.put("[ro.debuggable]", "[1]");
        dangerousProps.put("[ro.secure]", "[0]");

        BufferedReader buff1 = null;
        Process lsProcess = null;
        try {
            lsProcess = Runtime.getRuntime().exec("getprop");

            buff1 = new BufferedReader(new InputStreamReader(lsProcess.getInputStream()));
            String line;
            boolean result = false;
            // A line matches only when it starts with a key and ends with that key's value, e.g.
            // "[ro.secure]: [0]" matches while "[ro.secure]: [1]" does not. Reading continues to
            // the end of the output even after a hit.
            while ((line = buff1.readLine()) != null) {
                for (String key : dangerousProps.keySet()) {
                    if (line.startsWith(key)) {
                        if (line.endsWith(dangerousProps.get(key))) {
                            result = true;
                        }
                    }
                }
            }
            return result;
        } catch (IOException ex) {
        } finally {
            if (lsProcess != null) {
                lsProcess.destroy();
            }
        }
        // Reached only when getprop cannot be started or reading its output throws IOException.
        return false;
    }

    /**
     * 루팅 관련 앱 설치 여부 확인.
     */
    private static boolean checkRootPackages(Context context) {
        for (String pkg : rootPackages) {
            if (isPackageInstalled(context, pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only NameNotFoundException is turned into false; any package installed under exactly this
     * name gives true.
     */
    private static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True for anything File reports as a regular file, a directory or any other existing entry.
     */
    private static boolean fileExists(String filename) {
        File file = new File(filename);
        if (file.isFile()) {
            return true;
        } else if (file.isDirectory()) {
            return true;
        } else if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * SU 명령어 실행 가능여부 확인.
     */
    private static boolean checkSuExists(){
        Process p = null;
        try {
            // Success here only shows that an su executable could be started; the process is
            // destroyed at once without waiting for or reading any result.
            p = Runtime.getRuntime().exec("su");
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (p != null) {
                try {
                    p.destroy();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * su 실행 파일 확인.
     */
    private static boolean checkSuPaths(){
        for (String path : suPaths) {
            if (fileExists(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * sudo 실행 파일 확인.
     */
    private static boolean checkSudoPaths(){
        for (String path : sudoPaths) {
            if (fileExists(path)) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkWhichSu() {
        Process process = null;
        try {
            // which prints the resolved path when su is on the search path, so any first line of
            // output counts as found.
            process = Runtime.getRuntime().exec(new String[] {
                    "which", "su"
            });
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            return line != null;  
        } catch (IOException ignored) {
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    // --------------------------------
    // Magisk check
    // --------------------------------
    private static boolean checkMagiskPaths() {
        for (String path : magiskPaths) {
            if (fileExists(path)) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkWhichMagisk() {
        for (String name : magiskNames) {
            Process process = null;
            try {
                // Starts one process per name and returns on the first name that yields any
                // output; each process is destroyed before the next one starts.
                process = Runtime.getRuntime().exec(new String[] {
                        "which", "%s", name
                });
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                String line = reader.readLine();

                if (line != null) {
                    return true;
                }
            } catch (IOException ignored) {
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }
        return false;
    }

    private static boolean checkMountPoints() {
        Process process = null;
        try {
            // The first mount line that starts with any listed prefix ends the scan with true.
            process = Runtime.getRuntime().exec("mount");
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                for (String name : magiskMountPaths) {
                    if (line.startsWith(name)) {
                        return true;
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }
}
