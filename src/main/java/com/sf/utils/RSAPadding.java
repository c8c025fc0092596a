package com.sf.utils;

import java.security.SecureRandom;

/**
 * PKCS#1 v1.5 padding of a block for raw RSA: 00 | type | padding string | 00 | data, where the
 * padding string is FF bytes for block type 1 (signature) and random nonzero bytes for block
 * type 2 (encryption).
 */
public class RSAPadding {

	private static final int PAD_BLOCKTYPE_1 = 1;
	private static final int PAD_BLOCKTYPE_2 = 2;

	private final int type;
	private final int paddedSize;
	private final SecureRandom random = new SecureRandom();

	private RSAPadding(int type, int paddedSize) {
		this.type = type;
		this.paddedSize = paddedSize;
	}

	/** paddedSize is the RSA modulus length in bytes. */
	public static RSAPadding getInstance(int type, int paddedSize) {
		if (type != PAD_BLOCKTYPE_1 && type != PAD_BLOCKTYPE_2)
			throw new IllegalArgumentException("Tipo de padding no soportado: " + type);
		return new RSAPadding(type, paddedSize);
	}

	public byte[] pad(byte[] data) {
		if (data.length > paddedSize - 11)
			throw new IllegalArgumentException("Datos demasiado largos: " + data.length + " bytes");
		byte[] block = new byte[paddedSize];
		int end = paddedSize - data.length - 1;
		block[1] = (byte) type;
		for (int i = 2; i < end; i++) {
			if (type == PAD_BLOCKTYPE_1) {
				block[i] = (byte) 0xFF;
			} else {
				do {
					block[i] = (byte) random.nextInt(256);
				} while (block[i] == 0);
			}
		}
		System.arraycopy(data, 0, block, end + 1, data.length);
		return block;
	}
}
