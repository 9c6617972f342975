// Stand-in for the Cellfie DUKPT key-injection server (a server that can't be had); it reaches no network. For a device's
// auth key and value it issues a device id, a key-encryption key (KEK) and the initial DUKPT key (IPEK, derived from a
// base derivation key of its own and wrapped under the KEK) with its key serial number (KSN) and key check value.
package com.velderia.cellfiegw.dukpt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class KeyServer {
    private static final byte[] BDK = new byte[16];

    static {
        new SecureRandom().nextBytes(BDK);
    }

    public static final class Answer {
        public String deviceId;
        public byte[] kek;
        public String wrappedIpek;
        public String ksn;
        public String kcv;
    }

    /** @return null when the request is refused (a value missing) */
    public static Answer download(String initKey, String initValue, String publicKeyPem) throws Exception {
        if (isBlank(initKey) || isBlank(initValue) || isBlank(publicKeyPem)) {
            return null;
        }
        byte[] id = MessageDigest.getInstance("SHA-256").digest((initKey + ":" + initValue).getBytes(StandardCharsets.UTF_8));
        Answer answer = new Answer();
        answer.deviceId = hex(id).substring(0, 16);
        answer.ksn = "FFFF" + hex(id).substring(16, 26) + "E00000";
        byte[] ksnHead = Arrays.copyOf(unhex(answer.ksn), 8);
        byte[] variant = BDK.clone();
        for (int i : new int[]{0, 1, 2, 3, 8, 9, 10, 11}) {
            variant[i] ^= (byte) 0xC0;
        }
        byte[] ipek = new byte[16];
        System.arraycopy(tdes(BDK, Cipher.ENCRYPT_MODE, ksnHead), 0, ipek, 0, 8);
        System.arraycopy(tdes(variant, Cipher.ENCRYPT_MODE, ksnHead), 0, ipek, 8, 8);
        answer.kek = new byte[16];
        new SecureRandom().nextBytes(answer.kek);
        answer.wrappedIpek = hex(tdes(answer.kek, Cipher.ENCRYPT_MODE, ipek));
        answer.kcv = hex(tdes(ipek, Cipher.ENCRYPT_MODE, new byte[8])).substring(0, 6);
        return answer;
    }

    private static byte[] tdes(byte[] key16, int mode, byte[] data) throws Exception {
        byte[] key24 = Arrays.copyOf(key16, 24);
        System.arraycopy(key16, 0, key24, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key24, "DESede"));
        return cipher.doFinal(data);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
