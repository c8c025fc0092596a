/*
 * Derives 16-byte DES keys from a base key and a key serial number, using byte arrays passed to
 * each method. calculateIpek encrypts the serial number under the base key and under a masked copy
 * of it. calculateDerivedKey applies one DES-based step for each set bit of a counter read from
 * the serial number. calculateDataKey changes two bytes of that result and encrypts it with
 * itself. The private mem helpers copy C memory routines, destination first; the bdk and ksn
 * strings given to the constructor are not read by the key methods.
 */
package com.sf.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SHAUtils {
	private int iread;
	private String keyLabel;
	private String bdk;
	private String ksn;

	public SHAUtils(String bdk, String ksn) {
		this.bdk = bdk;
		this.ksn = ksn;
	}

	public void setIread(int iread) {
		this.iread = iread;
	}

	public String getkl() {
		return this.keyLabel;
	}

	public String getKb() {
		return this.bdk;
	}

	/**
	 * Writes s1 XOR s2 into t byte by byte; t may be the same array and range as a source, because
	 * each byte is read before it is written, and calculateDerivedKey relies on this.
	 */
	private void memxor(byte[] t, int toffset, byte[] s1, int s1offset,
			byte[] s2, int s2offset, int len) {
		for (int i = 0; i < len; i++)
			t[toffset + i] = (byte) (s1[(s1offset + i)] & 0xff ^ s2[(s2offset + i)] & 0xff);
	}

	/**
	 * Destination comes first, the reverse of System.arraycopy, so memcpy(a, 0, b, 2, 6) copies
	 * b[2..7] into a[0..5].
	 */
	private void memcpy(byte[] s1, int s1offset, byte[] s2, int s2offset,
			int len) {
		System.arraycopy(s2, s2offset, s1, s1offset, len);
	}

	private void memset(byte[] s, int soffset, int c, int len) {
		for (int i = 0; i < len; i++)
			s[(soffset + i)] = (byte) c;
	}

	/**
	 * Single DES under the 8 key bytes at soffset; with a zero IV and one 8-byte block, CBC gives
	 * the same result as ECB. With NoPadding, len must be a multiple of 8, and any exception is
	 * only printed, so the caller gets no signal.
	 */
	public final void encryptDES(byte[] t, int toffset, byte[] m,
			int moffset, int len, byte[] s, int soffset) {
		try {
			SecretKeySpec key = new SecretKeySpec(s, soffset, 8, "DES");
			IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
			Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
			cipher.doFinal(m, moffset, len, t, toffset);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a 24-byte K1 K2 K1 key from the 16 bytes at soffset (bytes 0-15, then 0-7 again),
	 * which gives two-key triple DES; len must be a multiple of 8 and errors are only printed.
	 */
	public final void encrypt3DESECB(byte[] t, int toffset, byte[] m,
			int moffset, int len, byte[] s, int soffset) {
		byte[] s24 = new byte[24];

		System.arraycopy(s, soffset, s24, 0, 16);
		System.arraycopy(s, soffset, s24, 16, 8);
		try {
			SecretKeySpec key = new SecretKeySpec(s24, "DESede");

			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			cipher.doFinal(m, moffset, len, t, toffset);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Uses key as given, without the 16-to-24-byte expansion of encrypt3DESECB, with a zero IV;
	 * data must be a multiple of 8 bytes and failures are rethrown unchecked.
	 */
	public static final byte[] decrypt3DESCBC(byte[] key, byte[] data) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(key, "DESede");
			IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);

			Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

			return cipher.doFinal(data);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public static final byte[] decrypt3DESECB(byte[] key, byte[] data) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(key, "DESede");
			IvParameterSpec ivSpec = new IvParameterSpec(new byte[0]);
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);

			return cipher.doFinal(data);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Two upper-case hex digits per byte, e.g. {0x0A, -1} gives "0AFF"; an empty array gives "".
	 */
	public final String getStringBytes(byte[] b) {
		String s = "";

		for (int i = 0; i < b.length; i++) {
			s = s + String.format("%02X", new Object[] { Byte.valueOf(b[i]) });
		}

		return s;
	}

	/**
	 * A trailing odd character is ignored, and a pair that is not hex throws
	 * NumberFormatException.
	 */
	public byte[] hexStringToByteArray(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int index = i * 2;
			int v = Integer.parseInt(s.substring(index, index + 2), 16);
			b[i] = (byte) v;
		}
		return b;
	}

	/**
	 * ksn needs at least 8 bytes; with a 10-byte ksn, bytes 2..7 seed r8 and bytes 7..9 hold the
	 * 21-bit counter, so ksn[7] feeds both.
	 */
	public byte[] calculateDerivedKey(byte[] ksn, byte[] bdk) {
		byte[] r8 = new byte[8];
		byte[] rightHalf = new byte[8];
		byte[] leftHalf = new byte[8];
		byte[] derivdkey = new byte[16];

		byte[] mask = { -64, -64, -64, -64, 0, 0, 0, 0, -64, -64, -64, -64, 0,
				0, 0, 0 };

		memcpy(derivdkey, 0, bdk, 0, 16);
		memcpy(r8, 0, ksn, 2, 6);
		int i = 5;
		// Clears the counter bits in r8[5] so the register starts at counter zero; the loop then
		// sets them back one at a time.
		r8[i] = (byte) (r8[i] & 0xFFFFFFE0);
		// Example: trailing bytes 00 00 05 give ctr 5, so two steps run, first with r8 ending 00
		// 00 04 and then with 00 00 05.
		int ctr = (ksn[(ksn.length - 3)] & 0x1F) << 16 | (ksn[(ksn.length - 2)] & 0xFF) << 8
				| ksn[(ksn.length - 1)] & 0xFF;

		// 1048576 is 1 << 20, the highest of the 21 counter bits, so bits are taken from high to
		// low.
		for (int shiftreg = 1048576; shiftreg != 0; shiftreg >>= 1) {
			if ((shiftreg & ctr) != 0) {
				byte[] counterBytes = r8;
				int counterIndex = 5;
				// The byte casts keep only the low 8 bits, so each bit lands in one of r8[5..7];
				// for shiftreg 0x800, only r8[6] gains 0x08.
				counterBytes[counterIndex] = (byte) (counterBytes[counterIndex] | shiftreg >> 16);
				counterBytes[(counterIndex + 1)] = (byte)
						(counterBytes[(counterIndex + 1)] | shiftreg >> 8);
				counterBytes[(counterIndex + 2)] = (byte)
						(counterBytes[(counterIndex + 2)] | shiftreg);

				// Right half is DES under the left key half of (right key half XOR r8), XORed
				// again with the right key half; it must be computed before the mask changes the
				// key.
				memxor(rightHalf, 0, derivdkey, 8, r8, 0, 8);
				encryptDES(rightHalf, 0, rightHalf, 0, 8, derivdkey, 0);
				memxor(rightHalf, 0, rightHalf, 0, derivdkey, 8, 8);
				// Masks the key in place with 0xC0 in bytes 0-3 and 8-11; the left half below is
				// computed under this masked key.
				memxor(derivdkey, 0, derivdkey, 0, mask, 0, 16);
				memxor(leftHalf, 0, derivdkey, 8, r8, 0, 8);
				encryptDES(leftHalf, 0, leftHalf, 0, 8, derivdkey, 0);
				memxor(leftHalf, 0, leftHalf, 0, derivdkey, 8, 8);
				// Both halves are written back only after both are computed, because each one
				// reads the old key.
				memcpy(derivdkey, 8, rightHalf, 0, 8);
				memcpy(derivdkey, 0, leftHalf, 0, 8);
			}
		}

		memset(r8, 0, 0, r8.length);
		memset(rightHalf, 0, 0, rightHalf.length);
		memset(leftHalf, 0, 0, leftHalf.length);

		return derivdkey;
	}

	/**
	 * Left half is 3DES of the first 8 ksn bytes, with the low 5 bits of byte 7 cleared, under
	 * bdk; right half is the same under bdk XOR mask. bdk needs 16 bytes.
	 */
	public byte[] calculateIpek(byte[] ksn, byte[] bdk) {
		byte[] ipek = new byte[16];
		byte[] leftPart = new byte[16];
		byte[] rightPart = new byte[16];
		byte[] ksnCopy = new byte[8];

		byte[] mask = { -64, -64, -64, -64, 0, 0, 0, 0, -64, -64, -64, -64, 0,
				0, 0, 0 };

		memset(ksnCopy, 0, 0, ksnCopy.length);
		memcpy(ksnCopy, 0, ksn, 0, 8);
		ksnCopy[7] = (byte) (ksnCopy[7] & 0xE0);
		encrypt3DESECB(leftPart, 0, ksnCopy, 0, 8, bdk, 0);
		// ipek holds the masked key for a moment and is overwritten only after rightPart has used
		// it.
		memxor(ipek, 0, bdk, 0, mask, 0, 16);
		encrypt3DESECB(rightPart, 0, ksnCopy, 0, 8, ipek, 0);
		memcpy(ipek, 0, leftPart, 0, 8);
		memcpy(ipek, 8, rightPart, 0, 8);

		return ipek;
	}

	public byte[] calculateDataKey(byte[] ksn, byte[] bdk) {
		byte[] datakey = calculateDerivedKey(ksn, bdk);

		datakey[5] ^= 255;
		datakey[13] ^= 255;

		// Encrypts the 16 bytes as two ECB blocks with themselves as key; this works in place
		// because encrypt3DESECB copies the key into its own array first.
		encrypt3DESECB(datakey, 0, datakey, 0, datakey.length, datakey, 0);

		return datakey;
	}

	/**
	 * Unlike hexStringToByteArray, an odd length throws ArrayIndexOutOfBoundsException when data[i
	 * + 1] is read past the end.
	 */
	public static byte[] toByteArray(String hexString) {
		byte[] byteArray = new byte[hexString.length() / 2];

		char[] data = hexString.toCharArray();

		for (int i = 0; i < data.length; i = i + 2) {
			StringBuilder node = new StringBuilder(2).append(data[i]).append(
					data[(i + 1)]);
			Integer byteval = Integer.valueOf(Integer.parseInt(
					node.toString(), 16));
			byteArray[(i / 2)] = byteval
					.byteValue();
		}

		return byteArray;
	}

        public static String toHexString(byte[] byteArray) {
	    StringBuilder hexString = new StringBuilder(byteArray.length * 2);
	    for(byte aByte : byteArray)
	    {
	        hexString.append(String.format("%02x", aByte & 255));
	    }
	    return hexString.toString().toUpperCase();
	}

	/**
	 * Lower-case hex; bytes below 0x10 get a leading 0, so each byte gives exactly two digits.
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {

			if ((0xFF & bytes[i]) < 16) {
				hexString.append("0");
			}
			hexString.append(Long.toString(0x00FF & bytes[i], 16));
		}
		return hexString.toString();
	}
}
