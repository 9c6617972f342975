package com.nortevia.xecure.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mo.kosaf.properties.XecureConstants;
import com.nortevia.xecure.core.CoreWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Helpers of the Xecure SDK: the core's set-up, password rules and small conversions.
 */
public class XUtil {
    private static final String RES_DIR = "res";
    private static final String RES_STAMP = "version";

    /**
     * Fills each array with zeros, so a password does not stay in memory.
     */
    public static void resetByteArray(byte[]... arrays) {
        if (arrays == null) {
            return;
        }
        for (byte[] array : arrays) {
            if (array != null) {
                Arrays.fill(array, (byte) 0);
            }
        }
    }

    /**
     * True when the core's resource folder (files/res, handed to the native init) is missing or
     * was written by another install of the app.
     */
    public static boolean checkResourcesUpdate(Context context) {
        File stamp = new File(context.getFileStreamPath(RES_DIR), RES_STAMP);
        try {
            return !stamp.exists() || !new String(Files.readAllBytes(stamp.toPath()), StandardCharsets.UTF_8).equals(installStamp(context));
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Writes the core's resource folder; with loadCore the native core is loaded (CoreWrapper's
     * static block) and given the log level.
     */
    public static void initializeXecureCoreConfig(Context context, boolean loadCore) {
        File res = context.getFileStreamPath(RES_DIR);
        if (res.isDirectory() || res.mkdirs()) {
            try {
                Files.write(new File(res, RES_STAMP).toPath(), installStamp(context).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                XSLog.e("resource stamp not written: " + e);
            }
        }
        if (loadCore) {
            CoreWrapper.load();
            CoreWrapper.setLogLevel(XecureConstants.EnvironmentConfig.mLogLevel);
        }
    }

    private static String installStamp(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + ":" + info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersion() {
        return CoreWrapper.getVersion();
    }

    public static String getHWInfo(Context context, int option) {
        return CoreWrapper.getHWInfo(option);
    }

    /**
     * The value of the first "cn=" part of an RDN ("cn=Name,ou=...,c=kr" gives "Name"); the RDN
     * itself when it has none.
     */
    public static String getCNFromRDN(String rdn) {
        if (rdn == null) {
            return "";
        }
        for (String part : rdn.split(",")) {
            String trimmed = part.trim();
            if (trimmed.regionMatches(true, 0, "cn=", 0, 3)) {
                return trimmed.substring(3);
            }
        }
        return rdn;
    }

    /**
     * The hash, in hex, of the file (or, when no such file exists, the text) named by search,
     * taken with the algorithm of the certificate record certTreeInfo; "" without a certificate.
     */
    public static String getSearchHashValue(String certTreeInfo, String search) {
        if (certTreeInfo == null || certTreeInfo.isEmpty() || search == null || search.isEmpty()) {
            return "";
        }
        String[] fields = new XDetailData(certTreeInfo.split("\t\n")[0], XDetailData.TYPE_CERT).getValueArray();
        String algorithm = fields.length > XDetailData.CERT_KEY.SIGNATURE_ALG_DESC
                && fields[XDetailData.CERT_KEY.SIGNATURE_ALG_DESC].toLowerCase().contains("sha1") ? "SHA-1" : "SHA-256";
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            File file = new File(search);
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        digest.update(buffer, 0, read);
                    }
                }
            } else {
                digest.update(search.getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return "";
        }
    }

    /**
     * Checks a password that the secure keypad encrypted with random (mode 2: the new rules of
     * newCheckPasswordFormat, else those of checkPasswordFormat). The core decrypts it.
     */
    public static int checkPassword(String encryptedData, byte[] random, int mode) {
        return CoreWrapper.checkPasswordWithKDF(encryptedData, random, mode);
    }

    /**
     * 0 valid, 1 shorter than 8 characters, 2 not both letters and digits.
     */
    public static int checkPasswordFormat(String password) {
        if (password == null || password.length() < 8) {
            return 1;
        }
        return password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*") ? 0 : 2;
    }

    public static int newCheckPasswordFormat(String password) {
        return password == null ? 3 : newCheckPasswordFormat(password.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 0 valid, 3 not 10 to 56 characters, 4 missing a letter, a digit or a special character,
     * 5 a quote, backslash, '|' or space, or a character three times in a row.
     */
    public static int newCheckPasswordFormat(byte[] password) {
        if (password == null || password.length < 10 || password.length > 56) {
            return 3;
        }
        boolean letter = false, digit = false, special = false;
        for (int i = 0; i < password.length; i++) {
            int c = password[i] & 0xff;
            if (c == '\'' || c == '"' || c == '\\' || c == '|' || c == ' '
                    || (i >= 2 && c == (password[i - 1] & 0xff) && c == (password[i - 2] & 0xff))) {
                return 5;
            }
            letter |= Character.isLetter(c);
            digit |= Character.isDigit(c);
            special |= c > ' ' && c < 0x7f && !Character.isLetterOrDigit(c);
        }
        return letter && digit && special ? 0 : 4;
    }
}
