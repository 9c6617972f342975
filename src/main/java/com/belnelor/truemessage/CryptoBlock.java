/*
 * Holds one 32-byte record, a 16-byte IV then 16 bytes of cipher data, each copied into its own
 * array; toBytes rebuilds the record in that same order.
 */
package com.belnelor.truemessage;

import java.util.Arrays;

final class CryptoBlock {
	byte[] iv;
	byte[] data;
	private CryptoBuffer owner;

	public CryptoBlock(CryptoBuffer parent, byte[] data) {
		owner = parent;
		iv = new byte[16];
		System.arraycopy(data, 0, iv, 0, 16);

		this.data = new byte[16];
		System.arraycopy(data, 16, this.data, 0, 16);
	}

	/**
	 * A null IV becomes 16 zero bytes, and only the first 16 bytes of data are kept.
	 */
	public CryptoBlock(CryptoBuffer parent, byte[] data, byte[] iv) {
		owner = parent;
		this.data = new byte[16];
		System.arraycopy(data, 0, this.data, 0, 16);

		this.iv = new byte[16];
		if (iv == null) {
			Arrays.fill(this.iv, (byte)0);
		}
		else {
			System.arraycopy(iv, 0, this.iv, 0, 16);
		}
	}

	public final byte[] toBytes() {
		byte[] b = new byte[32];
		System.arraycopy(iv, 0, b, 0, 16);
		System.arraycopy(data, 0, b, 16, 16);

		return b;
	}
}
