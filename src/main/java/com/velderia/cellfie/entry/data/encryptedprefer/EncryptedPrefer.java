package com.velderia.cellfie.entry.data.encryptedprefer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 보안 데이터를 보관 하기 위해서 사용하며 Jetpack Security(Security-Crypto 라이브러리)을 사용
 */
public class EncryptedPrefer {
    public final SharedPreferences prefs;
    public static EncryptedPrefer instance;
    public final Context context;

    /**
     * @param context 컨텍스트
     */
    public EncryptedPrefer(Context context) throws IOException, GeneralSecurityException {
        this.context = context;
        this.prefs = EncryptedSharedPreferences.create(
                context,
                "CellfieEntryPreference",
                createMasterKey(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * 인스턴스
     *
     * @param context 컨텍스트
     * @return EncryptedPrefer
     */
    public static EncryptedPrefer getInstance(Context context) throws IOException, GeneralSecurityException{
        if (instance == null) {
            instance = new EncryptedPrefer(context);
        }
        return instance;
    }

    public final MasterKey createMasterKey() throws IOException, GeneralSecurityException {
        return new MasterKey.Builder(context, "_androidx_security_master_key_velderia")
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
    }

    /**
     * 키가 빈 값이면 false, 읽기 오류 시 true 를 반환합니다.
     *
     * @param key 키
     * @return 키에 해당하는 값
     */
    public boolean booleanGet(String key) {
        if (StringUtils.isBlank(key)) {
            Log.e("EncryptedPrefer", "키 이름은 빈 값이 올 수 없습니다.");
            return false;
        }
        try {
            return prefs.getBoolean(key, false);
        } catch (Exception e) {
            Log.e("EncryptedPrefer", e.getMessage(), e);
            return true;
        }
    }

    /**
     * 키가 빈 값이 아니여야 저장됩니다.
     *
     * @param key 키
     * @param val 값
     */
    public void booleanSave(String key, boolean val) {
        if (StringUtils.isBlank(key)) {
            Log.e("EncryptedPrefer", "키 또는 값은 빈 값이 올 수 없습니다.");
            return;
        }
        try {
            prefs.edit().putBoolean(key, val).apply();
        } catch (Exception e) {
            Log.e("EncryptedPrefer", e.getMessage(), e);
        }
    }

    /**
     * 데이터 초기화
     */
    public void clear() {
        try {
            prefs.edit().clear().apply();
        } catch (Exception e) {
            Log.e("EncryptedPrefer", e.getMessage(), e);
        }
    }

    /**
     * 해당키의 반환되는 값이 NULL 일 수 있음을 주의하시길 바랍니다.
     *
     * @param key 키
     * @return 키에 해당하는 값
     */
    public String get(String key) {
        if (StringUtils.isBlank(key)) {
            Log.e("EncryptedPrefer", "키 이름은 빈 값이 올 수 없습니다.");
            return null;
        }
        try {
            return prefs.getString(key, null);
        } catch (Exception e) {
            Log.e("EncryptedPrefer", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Key 값에 해당하는 Set 값을 반환합니다.
     *
     * @param key 키
     * @return 키에 해당하는 Set
     */
    public Set<String> getList(String key) {
        return prefs.getStringSet(key, new HashSet<>());
    }

    /**
     * 해당키의 반환되는 값이 0 일 수 있음을 주의하시길 바랍니다.
     *
     * @param key 키
     * @return 키에 해당하는 값
     */
    public int intGet(String key) {
        if (StringUtils.isBlank(key)) {
            Log.e("EncryptedPrefer", "키 이름은 빈 값이 올 수 없습니다.");
            return 0;
        }
        try {
            return prefs.getInt(key, 0);
        } catch (Exception e) {
            Log.e("EncryptedPrefer", e.getMessage(), e);
            return 0;
        }
    }

    /**
     * 키가 빈 값이 아니여야 저장됩니다.
     *
     * @param key 키
     * @param val 값
     */
    public void intSave(String key, int val) {
        if (StringUtils.isBlank(key)) {
            Log.e("EncryptedPrefer", "키 또는 값은 빈 값이 올 수 없습니다.");
            return;
        }
        try {
            prefs.edit().putInt(key, val).apply();
        } catch (Exception e) {
            Log.e("EncryptedPrefer", e.getMessage(), e);
        }
    }

    /**
     * Android 키 저장소의 H/W TEE 지원 여부 확인
     *
     * @return Hardware TEE 지원 여부
     */
    public boolean isInSecureHardware() {
        boolean inSecureHardware = false;

        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder("key1", KeyProperties.PURPOSE_SIGN).build();
            keyPairGenerator.initialize(keyGenParameterSpec);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            KeyFactory factory = KeyFactory.getInstance(keyPair.getPrivate().getAlgorithm(), "AndroidKeyStore");
            KeyInfo keyInfo = factory.getKeySpec(keyPair.getPrivate(), KeyInfo.class);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                inSecureHardware = keyInfo.isInsideSecureHardware();
            } else {
                int securityLevel = keyInfo.getSecurityLevel();
                inSecureHardware = (securityLevel == KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT)
                                || (securityLevel == KeyProperties.SECURITY_LEVEL_STRONGBOX);
            }
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchProviderException | InvalidKeySpecException e) {
            e.printStackTrace();
        }

        Log.i("EncryptedPrefer", "Android Keystore의 H/W TEE 지원여부: " + (inSecureHardware ? "지원 함" : "지원 안함"));
        return inSecureHardware;
    }

    /**
     * 데이터 삭제
     *
     * @param key 키
     */
    public void remove(String key) {
        try {
            prefs.edit().remove(key).apply();
        } catch (Exception e) {
            Log.e("EncryptedPrefer", e.getMessage(), e);
        }
    }

    /**
     * 키와 값이 빈 값이 아니여야 저장됩니다.
     *
     * @param key 키
     * @param val 값
     */
    public void save(String key, String val) {
        if (StringUtils.isBlank(key) || StringUtils.isBlank(val)) {
            Log.e("EncryptedPrefer", "키 또는 값은 빈 값이 올 수 없습니다.");
            return;
        }
        try {
            prefs.edit().putString(key, val).apply();
        } catch (Exception e) {
            Log.e("EncryptedPrefer", e.getMessage(), e);
        }
    }

    /**
     * 해당 Key에 Set 형태의 값을 저장합니다.
     *
     * @param key 키
     * @param list 값
     */
    public void saveList(String key, Set<String> list) {
        prefs.edit().putStringSet(key, list).apply();
    }
}
