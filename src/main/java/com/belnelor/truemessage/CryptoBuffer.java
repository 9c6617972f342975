/*
 * Builds and reads records of 32-byte blocks, each encrypted with ARIA under one 32-byte key. For
 * reading, the private constructor splits the input into CryptoBlock records and sets the key, and
 * the static getPlain methods decrypt either every record, concatenated, or a single record. For
 * building, setKey must come before appendBytes, because appends made without a key are silently
 * dropped. getEncryptedData then emits each block's IV and data in append order.
 */
package com.belnelor.truemessage;

import com.belnelor.ixSmart.cryptolite.IxCipher;
import com.belnelor.ixSmart.cryptolite.KeySpec;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CryptoBuffer {
	private final int blockSize;
	private int blockCount;
	private KeySpec key;
	private List blocks;

	public CryptoBuffer() {
		blockCount = 0;
		blocks = new ArrayList();
		blockSize = 32;
		blocks.clear();
		blockCount = 0;
	}

	private CryptoBuffer(byte[] data, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
		this();
		
		// Trailing bytes beyond a multiple of 32 are ignored, so 70 bytes give two records and
		// drop 6. One scratch array can be reused because each CryptoBlock copies what it needs.
		int dn = data.length / 32;
		byte[] block = new byte[32];
		
		for (int i = 0, j = 0; i < dn; i++, j += 32) {
			System.arraycopy(data, j, block, 0, 32);
			addBlock(new CryptoBlock(this, block));
		}
		setKey(key);
	}

	private void addBlock(CryptoBlock block) {
		blocks.add(block);
		blockCount++;
	}

	/**
	 * Pairs the stored key with this block's own IV, so each block decrypts independently. Returns
	 * null if the cipher name is unavailable.
	 */
	private byte[] decryptBlock(int i) {
		KeySpec spec = new KeySpec(key.getKey(), ((CryptoBlock) blocks.get(i)).iv);
		try {
			return IxCipher.getInstance("ARIA").decrypt(((CryptoBlock) blocks.get(i)).data, spec);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
	
	private static byte[] encryptBlock(byte[] msg, KeySpec key) {
		try {
			return IxCipher.getInstance("ARIA").encrypt(msg, key);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
	
	private byte[] decryptAll() {
		// Starts at 100 bytes and grows to twice its size or to the needed length, whichever is
		// larger. For example, with 96 bytes used, a 16-byte result needs 112, so the buffer
		// becomes 200.
		byte[] tmp = new byte[100];
		int pos = 0;

		for (int i = 0; i < blocks.size(); i++) {
			byte[] dec = decryptBlock(i);
			if (pos + dec.length > tmp.length) {
				byte[] bigger = new byte[Math.max(tmp.length * 2, pos + dec.length)];
				System.arraycopy(tmp, 0, bigger, 0, pos);
				// Each outgrown buffer is zeroed, as is the final scratch array below, so
				// decrypted bytes are not left behind in it.
				Arrays.fill(tmp, (byte) 0);
				tmp = bigger;
			}
			System.arraycopy(dec, 0, tmp, pos, dec.length);
			pos += dec.length;
		}

		byte[] ret = new byte[pos];
		System.arraycopy(tmp, 0, ret, 0, pos);
		
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = 0;
		}
		return ret;
	}
	
	public static int getDataNum(byte[] encData) {
		return encData.length / 32;
	}
	
	public static byte[] getPlain(byte[] encData, byte[] key) {
		CryptoBuffer cb;
		try {
			cb = new CryptoBuffer(encData, key);
		} catch (InvalidKeyException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}

		return cb.decryptAll();
	}
	
	public static byte[] getPlain(byte[] encData, byte[] key, int index) {
		CryptoBuffer cb;
		try {
			cb = new CryptoBuffer(encData, key);
		} catch (InvalidKeyException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}

		// An index at or past the record count yields null instead of an exception.
		if(index >= cb.blocks.size()){
			return null;
		}else{
			return cb.decryptBlock(index);
		}
	}

	public static String getPlainText(byte[] encData, byte[] key) {
		CryptoBuffer cb;
		try {
			cb = new CryptoBuffer(encData, key);
		} catch (InvalidKeyException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}

		return new String(cb.decryptAll());
	}

	public final void appendString(String s) {
		appendBytes(s.getBytes());
	}

	public final void appendBytes(byte[] b) {
		if(key == null) {
			return;
		}
		
		// The spec starts with a null IV. The IV is read back from it after encryption and stored
		// beside the cipher data in the new block.
		KeySpec tmphw = new KeySpec(key.getKey(), null);
		byte[] enc = encryptBlock(b, tmphw);
		
		if(enc == null) {
			return;
		}
		
		byte[] iv = tmphw.getIv();
		addBlock(new CryptoBlock(this, enc, iv));
	}

	public final byte[] getEncryptedData() {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		for (int i = 0; i < blocks.size(); i++) {			
			bo.write(((CryptoBlock) blocks.get(i)).toBytes(), 0, 32);
		}
		return bo.toByteArray();
	}

	public final byte[] getKey() {
		byte[] copy = new byte[key.getKey().length];
		System.arraycopy(key.getKey(), 0, copy, 0, key.getKey().length);
		return copy;
	}
	
	public final void clear() {
		blocks.clear();
		blockCount = 0;
	}

	public final void setKey(byte[] key) throws InvalidKeyException {
		if (key.length != 32) {
			throw new InvalidKeyException("");
		}		
		this.key = new KeySpec(key);
	}

	/**
	 * Safe on an empty buffer, because the counter and the list each shrink only when they are
	 * nonzero.
	 */
	public final void removeLast() {
		if (blockCount > 0) {
			blockCount--;
		}

		if (blocks.size() > 0) {
			blocks.remove(blocks.size()-1);
		}
	}
}
