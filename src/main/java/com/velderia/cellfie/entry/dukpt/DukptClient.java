package com.velderia.cellfie.entry.dukpt;

import android.content.Context;
import android.util.Base64;

import com.velderia.cellfie.entry.data.encryptedprefer.EncryptedPrefer;
import com.velderia.cellfie.entry.util.Utils;
import com.velderia.cellfiegw.dukpt.KeyServer;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * DUKPT(ANSI X9.24, TDES) 키 다운로드와 카드 데이터 암호화
 */
public class DukptClient {
    private EncryptedPrefer prefs;
    private String initKey;
    private String initValue;
    private String publicKey;

    public DukptClient(Context context) {
        try {
            prefs = EncryptedPrefer.getInstance(context);
        } catch (IOException | GeneralSecurityException e) { }
    }

    /**
     * @param initKey   기기 인증키
     * @param initValue 기기 인증 키별 값
     * @param publicKey 공개키 (PEM)
     */
    public void dukptInitialize(String initKey, String initValue, String publicKey) {
        this.initKey = initKey;
        this.initValue = initValue;
        this.publicKey = publicKey;
    }

    /**
     * KEK 와 KEK 로 감싼 IPEK 를 내려받습니다. out 에 "감싼 IPEK=KSN=KCV" 를 담습니다.
     */
    public DukptResponseCode startKeyDownload(StringBuilder out) {
        if (prefs == null) {
            return DukptResponseCode.C001;
        }
        if (StringUtils.isBlank(initKey) || StringUtils.isBlank(initValue)) {
            return DukptResponseCode.C002;
        }
        KeyServer.Answer answer;
        try {
            answer = KeyServer.download(initKey, initValue, publicKey);
        } catch (Exception e) {
            answer = null;
        }
        if (answer == null) {
            return DukptResponseCode.C003;
        }
        prefs.booleanSave("COMPLETE_KEY_DOWNLOAD", false);
        prefs.save("DEVICE_ID", answer.deviceId);
        prefs.save("KEK_KEY", Base64.encodeToString(answer.kek, Base64.DEFAULT));
        prefs.save("KEK_KEY_HASH", Utils.startHashString(Utils.byteArrayToHexString(answer.kek)));
        Utils.clearBuffer(answer.kek);
        out.append(answer.wrappedIpek).append('=').append(answer.ksn).append('=').append(answer.kcv);
        return DukptResponseCode.C000;
    }

    /**
     * 내려받은 IPEK 를 KEK 로 풀어 KCV 를 검증하고 저장합니다.
     */
    public DukptResponseCode startKeyVerify(String downloaded) {
        String[] items = downloaded == null ? new String[0] : downloaded.split("=");
        if (prefs == null || items.length != 3 || StringUtils.isBlank(prefs.get("KEK_KEY"))) {
            return DukptResponseCode.C004;
        }
        try {
            byte[] kek = Base64.decode(prefs.get("KEK_KEY"), Base64.DEFAULT);
            byte[] ipek = tdes(kek, Cipher.DECRYPT_MODE, Utils.hexStringToByteArray(items[0]), "ECB");
            String kcv = Utils.bytesToHex(tdes(ipek, Cipher.ENCRYPT_MODE, new byte[8], "ECB")).substring(0, 6);
            if (!kcv.equalsIgnoreCase(items[2])) {
                return DukptResponseCode.C004;
            }
            prefs.save("IPEK", Base64.encodeToString(ipek, Base64.DEFAULT));
            prefs.save("KSN", items[1]);
            prefs.booleanSave("COMPLETE_KEY_DOWNLOAD", true);
            Utils.clearBuffer(ipek);
            Utils.clearBuffer(kek);
            return DukptResponseCode.C000;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return DukptResponseCode.C004;
        }
    }

    /**
     * 거래 카운터를 올리고 그 거래 키(데이터 변형)로 데이터를 암호화합니다.
     *
     * @param otc       카드 데이터
     * @param termData  KSN (16진수)
     * @param trackData 암호문 (16진수)
     */
    public DukptResponseCode encryptedData(byte[] otc, StringBuilder termData, StringBuilder trackData) {
        if (prefs == null || StringUtils.isBlank(prefs.get("IPEK")) || StringUtils.isBlank(prefs.get("KSN"))) {
            return DukptResponseCode.C005;
        }
        byte[] ksn = Utils.hexStringToByteArray(prefs.get("KSN"));
        int counter = (((ksn[7] & 0x1F) << 16) | ((ksn[8] & 0xFF) << 8) | (ksn[9] & 0xFF)) + 1;
        ksn[7] = (byte) ((ksn[7] & 0xE0) | ((counter >> 16) & 0x1F));
        ksn[8] = (byte) (counter >> 8);
        ksn[9] = (byte) counter;
        prefs.save("KSN", Utils.bytesToHex(ksn));
        try {
            byte[] key = deriveKey(Base64.decode(prefs.get("IPEK"), Base64.DEFAULT), ksn, counter);
            key[5] ^= (byte) 0xFF;
            key[13] ^= (byte) 0xFF;
            byte[] data = Arrays.copyOf(otc, (otc.length + 7) / 8 * 8);
            trackData.append(Utils.bytesToHex(tdes(key, Cipher.ENCRYPT_MODE, data, "CBC")));
            termData.append(Utils.bytesToHex(ksn));
            Utils.clearBuffer(key);
            Utils.clearBuffer(data);
            return DukptResponseCode.C000;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] deriveKey(byte[] ipek, byte[] ksn, int counter) throws GeneralSecurityException {
        byte[] reg = Arrays.copyOfRange(ksn, 2, 10);
        reg[5] &= (byte) 0xE0;
        reg[6] = 0;
        reg[7] = 0;
        byte[] key = ipek;
        for (int bit = 1 << 20; bit > 0; bit >>= 1) {
            if ((counter & bit) != 0) {
                reg[5] |= (byte) (bit >> 16);
                reg[6] |= (byte) (bit >> 8);
                reg[7] |= (byte) bit;
                key = nonReversibleKey(key, reg);
            }
        }
        return key;
    }

    private static byte[] nonReversibleKey(byte[] key, byte[] reg) throws GeneralSecurityException {
        byte[] variant = key.clone();
        for (int i : new int[]{0, 1, 2, 3, 8, 9, 10, 11}) {
            variant[i] ^= (byte) 0xC0;
        }
        byte[] out = new byte[16];
        System.arraycopy(desHalf(variant, reg), 0, out, 0, 8);
        System.arraycopy(desHalf(key, reg), 0, out, 8, 8);
        return out;
    }

    private static byte[] desHalf(byte[] key, byte[] reg) throws GeneralSecurityException {
        byte[] right = Arrays.copyOfRange(key, 8, 16);
        byte[] msg = new byte[8];
        for (int i = 0; i < 8; i++) {
            msg[i] = (byte) (reg[i] ^ right[i]);
        }
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"));
        byte[] result = des.doFinal(msg);
        for (int i = 0; i < 8; i++) {
            result[i] ^= right[i];
        }
        return result;
    }

    private static byte[] tdes(byte[] key16, int mode, byte[] data, String blockMode) throws GeneralSecurityException {
        byte[] key24 = Arrays.copyOf(key16, 24);
        System.arraycopy(key16, 0, key24, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/" + blockMode + "/NoPadding");
        SecretKeySpec spec = new SecretKeySpec(key24, "DESede");
        if ("CBC".equals(blockMode)) {
            cipher.init(mode, spec, new IvParameterSpec(new byte[8]));
        } else {
            cipher.init(mode, spec);
        }
        return cipher.doFinal(data);
    }
}
