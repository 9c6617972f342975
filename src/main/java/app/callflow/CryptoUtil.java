package app.callflow;

import android.util.Base64;

import com.pririra.util.PririRaLog;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

	public static byte[] deriveKey(final String input, final String merchantId, final String deviceId) {
		String key = null;
		byte[] data = null;
		String baseKey;

		if (StringUtil.isEmpty(input)) {
			baseKey = merchantId + StringDecoder.decode("") + deviceId;
		} else {
			baseKey = input + StringDecoder.decode("") + merchantId + StringDecoder.decode("") + deviceId;
		}

		try {
			baseKey = baseKey.toUpperCase();
			MessageDigest md = MessageDigest.getInstance(StringDecoder.decode(""));
			md.update(baseKey.getBytes());
			byte[] digest = md.digest();
			StringBuilder hash = new StringBuilder();
			for (byte aDigest : digest) {
				hash.append(Integer.toString((aDigest & 0xff) + 256, 16).substring(1));
			}

			key = hash.toString();
		} catch (NoSuchAlgorithmException nsae) {
			PririRaLog.printStackTrace(nsae);
		}
		if (null != key) {
			try {
				final byte[] bytes = new byte[key.length() / 2];
				String[] hex = new String[key.length() / 2];
				for (int i = 0, j = 0; i < key.length(); i += 2, j++) {
					hex[j] = key.substring(i, i + 2);
					bytes[j] = (byte) Integer.parseInt(hex[j], 16);
				}
				data = bytes;
			} catch (Exception e) {
			}
		}

		return data;
	}

	public static String decrypt(final String input, final String merchantId, final String deviceId, final String sessionId) {
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + input);
		try {
			final SecretKeySpec secUserKey = new SecretKeySpec(deriveKey(merchantId, deviceId, sessionId), StringDecoder.decode(""));
			final Cipher cipher = Cipher.getInstance(StringDecoder.decode(""));
			cipher.init(Cipher.DECRYPT_MODE, secUserKey);
			if (!StringUtil.isEmpty(input)) {
				return new String(cipher.doFinal(Base64.decode(input, Base64.NO_WRAP)));
			}
		} catch (final Exception e) {
			PririRaLog.printStackTrace(e);
		}

		return null;
	}

	public static String encrypt(final String input, final String merchantId, final String deviceId, final String sessionKey, final boolean isEncode) {
		try {
			final SecretKeySpec secUserKey = new SecretKeySpec(deriveKey(merchantId, deviceId, sessionKey), StringDecoder.decode(""));
			final Cipher cipher = Cipher.getInstance(StringDecoder.decode(""));
			cipher.init(Cipher.ENCRYPT_MODE, secUserKey);
			if ( !isEncode)
				return Base64.encodeToString(cipher.doFinal(input.getBytes()), Base64.NO_WRAP);

			else
				return URLEncoder.encode(Base64.encodeToString(cipher.doFinal(input.getBytes()), Base64.NO_WRAP), StringDecoder.decode(""));
		} catch (final Exception e) {
			PririRaLog.printStackTrace(e);
		}

		return null;
	}

}
