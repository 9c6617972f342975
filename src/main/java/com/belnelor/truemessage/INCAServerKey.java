/*
 * Turns a hex string into a salt and an RSA public key, then RSA-encrypts messages with that key.
 * The constructor splits the string into a 16-byte IV and an ARIA-encrypted payload. It decrypts
 * the payload through BelnelorCrypto when that reports itself available, and through AriaCipher
 * otherwise. In the resulting text, the first 64 characters are hex that deriveSalt maps to 32
 * salt bytes, and the rest is a PEM public key that parsePublicKey decodes. encrypt chooses its
 * RSA engine by the same availability check.
 */
package com.belnelor.truemessage;

import com.inca.npcrypto.ARIAKey;
import com.belnelor.ijcommon.crypto.AriaCipher;
import com.belnelor.ijcommon.crypto.RsaCipher;
import com.belnelor.ixSmart.cryptolite.engine.BelnelorCrypto;
import com.belnelor.ixSmart.cryptolite.exceptions.CryptoException;
import com.belnelor.ixSmart.cryptolite.exceptions.CryptoNotInitialize;
import com.belnelor.ixSmart.cryptolite.exceptions.InvalidPublicKey;
import com.belnelor.ixSmart.util.Base64;
import com.belnelor.ixSmart.util.HexUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class INCAServerKey {
	private byte[] salt;
	private PublicKey publicKey;

	public INCAServerKey(String hexKey) throws InvaildServerKeyException, CryptoOperationException {
		// Needs at least 32 hex characters for the IV and an even length so every byte has two
		// digits. A 33-character string, for example, fails the parity test.
		if (hexKey == null || 32 > hexKey.length() || hexKey.length() % 2 != 0) {
			throw new InvaildServerKeyException("");
		}
		
		salt = null;
		publicKey = null;
		
		// The first 32 hex characters give the 16-byte IV, and the remaining characters are the
		// encrypted payload.
		byte[] iv = HexUtils.toByteArray(hexKey.substring(0, 32));
		if (iv == null) {
			throw new InvaildServerKeyException("IV is not hex-string");
		}
		
		// placeholder for the embedded 32-byte key
		byte[] k = new byte[32];
		
		byte[] enckey = HexUtils.toByteArray(hexKey.substring(32));
		if (enckey == null) {
			throw new InvaildServerKeyException("invaild encrypted key");
		}
		
		byte[] key = null;
		byte[] keydata = null;
		
		if(BelnelorCrypto.isAvailable() == true) {
			try {
				new BelnelorCrypto();
				key = BelnelorCrypto.ariaDecrypt(enckey, k, iv);
			} catch (CryptoNotInitialize e) {
				throw new CryptoOperationException();
			} catch (CryptoException e) {
				throw new CryptoOperationException();
			}
			
			String privateKeyPem = new String(key);
			salt = deriveSalt(privateKeyPem);
			publicKey = parsePublicKey(privateKeyPem);
		}
		else {
			try {
				ARIAKey nk = BelnelorCrypto.createAriaKey(k, iv);
				// Takes the key and IV from the ARIAKey built from the same inputs, and treats a
				// null result as a bad server key.
				keydata = AriaCipher.decrypt(nk._key, nk._iv, enckey);
				if (keydata == null) {
					throw new InvaildServerKeyException("decryption is fail");
				}
			} catch (InvaildServerKeyException e) {
				throw e;
			} catch (CryptoNotInitialize e) {
				throw new CryptoOperationException();
			} catch (CryptoException e) {
				throw new CryptoOperationException();
			} catch (Exception e) {
				e.printStackTrace();
				throw new InvaildServerKeyException("decryption is fail");
			}

			String privateKeyPem = new String(keydata);		
			salt = deriveSalt(privateKeyPem);
			publicKey = parsePublicKey(privateKeyPem);
		}
	}
	
	public byte[] getSalt() {
		return salt;
	}

	public byte[] encrypt(byte[] message) throws CertificateException, InvalidPublicKey, CryptoNotInitialize, CryptoException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, ShortBufferException, BadPaddingException {
		
		byte[] encMsg = null;
		
		BelnelorCrypto crypto = new BelnelorCrypto();

		if(crypto.isAvailable() == true)
		{
			encMsg = BelnelorCrypto.rsaEncrypt(message, (RSAPublicKey)publicKey);
		}
		else
		{
			RsaCipher rsa = RsaCipher.getInstance(1, 1, 9);
			rsa.init(1, publicKey);

			encMsg = rsa.doFinal(message);
		}
		
		return encMsg;
	}
	
	private static PublicKey parsePublicKey(String key) throws InvaildServerKeyException {
		// Skips the 64 hex characters used for the salt, then strips line breaks and PEM armor so
		// that only the Base64 of an X.509-encoded key remains.
		key = key.substring(64);
		key = key.trim();
		key = key.replace("\r", "").replace("\n", "");
		key = key.replace("-----BEGIN PUBLIC KEY-----", "");
		key = key.replace("-----END PUBLIC KEY-----", "");
		
		byte[] keyBytes;
		try {
			keyBytes = Base64.decode(key);
		} catch (Exception e) {
			throw new InvaildServerKeyException("");
		} 
		
		X509EncodedKeySpec keySpec;
		// Generate public key.
		try {
			keySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(keySpec);
			return publicKey;
		} catch (NoSuchAlgorithmException e) {
			throw new InvaildServerKeyException("");
		} catch (InvalidKeySpecException e) {
			throw new InvaildServerKeyException("");
		} catch (Exception e) {
			throw new InvaildServerKeyException("");
		}
	}
	
	private static byte[] deriveSalt(String privateKeyPem) throws InvaildServerKeyException {
		byte[] bs = HexUtils.toByteArray(privateKeyPem.substring(0, 64));
		if (bs == null) {
			throw new InvaildServerKeyException("");
		} else {
			byte[] salt = new byte[32];

			for (int i = 0; i < 32; i++) {
				// Each salt byte is picked from the first 32 decoded bytes, at the unsigned value
				// of bs[i] mod 32. For example, bs[0] = 0x45 (69) gives index 5, so salt[0] =
				// bs[5]. The & 255 mask keeps every index within 0 to 31.
				salt[i] = bs[Math.abs(((bs[i] & 255) % 32))];
			}

			return salt;
		}
	}
}
