package com.nortevia.xecurekeypad;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the secure keypad's native core (libXKCore_jni, not available). It shuffles the
 * key order, keeps the entered key indices (100 * mode + position; modes: plain, shift, symbol)
 * and turns them into the entered text. Encodings (not
 * the vendor's): getEncryptedData gives hex of text[i] ^ random[i % n] ^ (0xA5 + 13 i), which the
 * native Xecure stand-in reverses; the E2E packed index is hex of text[i] ^ SHA-256(token)[i % 32].
 */
public class XKCoreWrapper {
    /** Key labels by keypad type (0 number, 1 qwerty) and mode, in position order. */
    static final String[][] KEYS = {{"1234567890"}, {"1234567890qwertyuiopasdfghjklzxcvbnm",
            "1234567890QWERTYUIOPASDFGHJKLZXCVBNM", "!@#$%^&*()-_=+[]{};:'\",.<>/?\\|`~"}};

    private final SecureRandom mRandom = new SecureRandom();
    private final List<Integer> mInput = new ArrayList<>();
    private String[] mKeys = KEYS[0];
    private int mMaxLength = 256;
    private String mSessionId;
    private String mToken;

    void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
    }

    /**
     * A new random order of the keys of keypad type returnType, as "i,j,...".
     */
    public String makeIndex(int returnType) {
        mKeys = KEYS[returnType == 1 ? 1 : 0];
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < mKeys[0].length(); i++) {
            order.add(i);
        }
        Collections.shuffle(order, mRandom);
        StringBuilder index = new StringBuilder();
        for (Integer i : order) {
            index.append(index.length() == 0 ? "" : ",").append(i);
        }
        return index.toString();
    }

    /**
     * As makeIndex, and opens an E2E session (id and token) for the server named by publicKey.
     */
    public String makeIndexE2E(int returnType, String publicKey) {
        mSessionId = UUID.randomUUID().toString();
        byte[] token = new byte[16];
        mRandom.nextBytes(token);
        mToken = hex(token);
        return makeIndex(returnType);
    }

    public String getIndex() {
        StringBuilder index = new StringBuilder();
        for (Integer i : mInput) {
            index.append(index.length() == 0 ? "" : ",").append(i);
        }
        return index.toString();
    }

    public String getIndexE2E() {
        return getIndex();
    }

    /**
     * The labels of the keys in mode, in position order, separated by tab and newline.
     */
    public String getIndexText(int mode) {
        StringBuilder text = new StringBuilder();
        for (char c : mKeys[mode].toCharArray()) {
            text.append(c).append("\t\n");
        }
        return text.toString();
    }

    public void putIndex(String index) {
        int i = Integer.parseInt(index);
        if (i >= 0 && i / 100 < mKeys.length && i % 100 < mKeys[i / 100].length() && mInput.size() < mMaxLength) {
            mInput.add(i);
        }
    }

    public void deleteIndex() {
        if (!mInput.isEmpty()) {
            mInput.remove(mInput.size() - 1);
        }
    }

    public void clearIndex() {
        mInput.clear();
    }

    public int getIndexCount() {
        return mInput.size();
    }

    String getData() {
        StringBuilder text = new StringBuilder();
        for (Integer i : mInput) {
            text.append(mKeys[i / 100].charAt(i % 100));
        }
        return text.toString();
    }

    String getEncryptedData(byte[] random) {
        byte[] data = getData().getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= (byte) ((random != null && random.length > 0 ? random[i % random.length] : 0) ^ (0xA5 + 13 * i));
        }
        return hex(data);
    }

    String getDataE2E() {
        if (mToken == null) {
            return null;
        }
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(mToken.getBytes(StandardCharsets.UTF_8));
            byte[] data = getData().getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < data.length; i++) {
                data[i] ^= key[i % key.length];
            }
            return hex(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    String getE2ESessionID() {
        return mSessionId;
    }

    String getE2EToken() {
        return mToken;
    }

    private static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
