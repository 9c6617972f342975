/*
 * Checks stored key material against hashes kept in the same encrypted store, and runs a
 * background DUKPT key download through DukptClient. The constructor binds the shared
 * EncryptedPrefer instance. Both checkIntegrity and updateKey go through loadPublicKey, which on
 * first use copies the PublicKey.pem asset into PUB_KEY and PUB_KEY_HASH. updateKey reports its
 * result only through the callback.
 */
package com.velderia.cellfie.entry.deviceManagement;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.velderia.cellfie.entry.callback.CellfieEntryCallback;
import com.velderia.cellfie.entry.data.Config;
import com.velderia.cellfie.entry.data.ResponseCode;
import com.velderia.cellfie.entry.data.encryptedprefer.EncryptedPrefer;
import com.velderia.cellfie.entry.dukpt.DukptClient;
import com.velderia.cellfie.entry.dukpt.DukptResponseCode;
import com.velderia.cellfie.entry.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;

import org.apache.commons.lang3.StringUtils;

/**
 * 무결성 체크
 */
public class CheckIntegrity {

    public Context context;
    public EncryptedPrefer prefs;

    /**
     * 무결성 체크 객체를 생성합니다.
     *
     * @param context the context
     */
    public CheckIntegrity(Context context) {

        // With a null context both fields stay null; updateKey checks for this and calls fail.
        if(context != null) {
            this.context = context;
            try {
                this.prefs = EncryptedPrefer.getInstance(context);
            } catch (IOException | GeneralSecurityException e) { }
        }
    }

    /**
     * 무결성 체크 메소드
     * 저장된 데이터의 Hash 값과 비교하여 일치 여부를 판단합니다.
     *
     * @return 에러코드
     */
    public int checkIntegrity() {

            // loadPublicKey runs first, so on a first call it records the hash that this line then
            // compares against.
            String pubKey = loadPublicKey();
            boolean tamperedPubKey = !StringUtils.equals(prefs.get("PUB_KEY_HASH"), Utils.startHashString(pubKey));

            // A missing DEVICE_ID returns C602 before the KEK is examined.
            if (StringUtils.isBlank(prefs.get("DEVICE_ID"))) {
                return ResponseCode.C602.getCode(); // 디바이스 인증키가 발급 되지 않았습니다
            }
            // KEK 키가 없으면 무결성 실패로 처리
            boolean tamperedKekKey = StringUtils.isBlank(prefs.get("KEK_KEY"))
                    || !StringUtils.equals(prefs.get("KEK_KEY_HASH"), Utils.startHashString(Utils.byteArrayToHexString(Base64.decode(prefs.get("KEK_KEY"), Base64.DEFAULT))));

            // Both flags must be false for success; for example, a matching public key with a
            // blank KEK_KEY still gives C114. The KEK hash is taken over the hex form of the
            // Base64-decoded key.
            boolean checkIntegrity = (!tamperedPubKey) & (!tamperedKekKey);
            Log.d("무결성 검사", checkIntegrity ? "성공" : "실패");
            if (!checkIntegrity) {
                return ResponseCode.C114.getCode(); // Integrity 에러
            } else {
                return ResponseCode.C200.getCode(); // 성공
            }
    }

    /**
     * 저장된 공개키를 반환하며, 없으면 assets의 PublicKey.pem을 읽어 키와 Hash를 저장합니다.
     *
     * @return 공개키
     */
    public final String loadPublicKey() {

        // The asset is read only while PUB_KEY is null or blank; once a key is stored, later calls
        // reuse it.
        if(prefs.get("PUB_KEY") == null || StringUtils.isBlank(prefs.get("PUB_KEY"))) {
            StringBuffer strBuff = new StringBuffer();

            try (InputStream stream = context.getAssets().open("PublicKey.pem");
                 BufferedReader in = new BufferedReader(new InputStreamReader(stream))) {
                String str;

                while ((str = in.readLine()) != null) {
                    // A newline is appended after every line, so the stored text and its hash both
                    // include them.
                    strBuff.append(str + "\n");
                }

            } catch (IOException e) {
                // PublicKey.pem 파일을 읽을 수 없습니다.
            }
            // save skips blank values, so if nothing was read, PUB_KEY stays unset and the next
            // call reads the asset again.
            prefs.save("PUB_KEY", strBuff.toString());
            prefs.save("PUB_KEY_HASH", Utils.startHashString(strBuff.toString()));
            strBuff.delete(0, strBuff.length());
        }
        // The value comes back from the store, not from the buffer that was just emptied.
        return prefs.get("PUB_KEY");
    }

    /**
     * DUKPT Key를 업데이트 하는 메소드
     *
     * @param initKey         기기 인증키
     * @param initValue       기기 인증 키별 값
     * @param isProd          개발/운영 서버 여부
     * @param cellfieEntryCallback 콜백 함수
     */
    public void updateKey(String initKey, String initValue, boolean isProd, CellfieEntryCallback cellfieEntryCallback) {
        // All steps run on a new thread, and the callback is invoked from that thread.
        new Thread(() -> {
            // The server flag is set before the context check, so it changes even when the call
            // fails.
            Config.bPROD = isProd;
            if(context == null) {
                Log.d("DUKPT 키다운로드", "Context cannot be null");
                if (cellfieEntryCallback != null) {
                    cellfieEntryCallback.fail();
                }
                return;
            }
            Log.d("DUKPT 키다운로드", "Initialize KeyDownload");
            DukptClient dukptClient = new DukptClient(context);
            dukptClient.dukptInitialize(initKey, initValue, loadPublicKey());

            StringBuilder sBuilder = new StringBuilder();
            // KEK 다운로드
            DukptResponseCode dukptResponseCode = dukptClient.startKeyDownload(sBuilder);
            // Any code other than C000 ends the run with fail. success is reached only when both
            // download and verify return C000, with verify using the text the download wrote into
            // sBuilder.
            if (dukptResponseCode != DukptResponseCode.C000) {
                Log.d("DUKPT 키다운로드", dukptResponseCode.getMessage());
                if (cellfieEntryCallback != null) {
                    cellfieEntryCallback.fail();
                }
                return;
            }
            // DUKPT 키 검증
            dukptResponseCode = dukptClient.startKeyVerify(sBuilder.toString());
            if (dukptResponseCode != DukptResponseCode.C000) {
                Log.d("DUKPT 키다운로드", dukptResponseCode.getMessage());
                if (cellfieEntryCallback != null) {
                    cellfieEntryCallback.fail();
                }
                return;
            }
            if (cellfieEntryCallback != null) {
                cellfieEntryCallback.success();
            }

        }).start();
    }
}
