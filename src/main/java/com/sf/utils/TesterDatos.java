/*
 * Runs a one-off RSA and triple DES check from main and prints each value. It builds an RSA public
 * and private key from a fixed hex modulus and exponents. It pads a new AES key with RSAPadding,
 * encrypts it with raw RSA under the public key, prints a CRC32 of the ciphertext's hex text, and
 * decrypts it with the private key. Last, it prints a check value by triple-DES-encrypting eight
 * zero bytes under the AES key. The static helpers below mirror those of SHAUtils.
 */
package com.sf.utils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class TesterDatos
{
	public static void main(String[] args)
	{
		// --- Modulus para encriptar o decriptar
		byte[] Modulus = toByteArray("00B4932D7A8D26B7DC5971758B31E0B72404248201E85222AD4F7ABF441A8B01CE861BE54DD7BE35D4367B7D3EB87BAB8C08BDB0B624C94A79BE8715C4BFA08B33B4C4686416F91AC4E5E50111D31FB4FD5D77CD51162DE153A506E720CBF7AE4BECB5FB45803F927690A3B57965D068A107A55AB5E9D2F1C9FD1F021F2844FDD4F655B9EC514E4338E4BCD9C818B92E051DC3B50611ADE7DBABA3195FA15C4184DE3306E01FE2F51049F41C910B42E4531F4DBD4435D1F03930351EC68BA9819655772DDD41353D800859778B47AFB03C51ABACB16EA0FAEADF7EAF86B16F87BC231A61CEAC6A8D03B946911EEE010EADA4E06B1AC714C2D03C27DC4B4E9A07DB");
		// Public exponente para encriptar o decriptar..
		byte[] publicExponent = toByteArray("010001");
		// private exponente
		byte[] privateExponent = toByteArray(
				"PRIVATE_EXPONENT_PLACEHOLDER");

		try
		{
			// addProvider appends BouncyCastle to the end of the provider list, so
			// KeyFactory.getInstance takes the first provider that offers RSA.
			Security.addProvider(new BouncyCastleProvider());
			// Creamos una instancia de KeyFactory para generar la llave
			// publica.
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");

			// pasamos el Modulus y el public Exponente
			RSAPublicKeySpec rsaPubKeySpec = new RSAPublicKeySpec(
					new BigInteger(Modulus), new BigInteger(publicExponent));

			// Obtenemos nuestra llave publica publicexponente, Modulus.
			SecureRandom random = new SecureRandom();

			// new BigInteger(byte[]) reads two's complement, so the leading 00 byte keeps the
			// modulus positive even though its next byte has the high bit set.
			RSAPublicKey key = (RSAPublicKey) keyFactory
					.generatePublic(rsaPubKeySpec);

			RSAPrivateKeySpec rsaPriKeySpec = new RSAPrivateKeySpec(
					new BigInteger(Modulus), new BigInteger(privateExponent));

			RSAPrivateKey priKey = (RSAPrivateKey) keyFactory
					.generatePrivate(rsaPriKeySpec);

			// The padded block goes straight into RSA/ECB/NoPadding, which accepts at most the
			// modulus length in bytes.
			RSAPadding padding = RSAPadding.getInstance(2, 256);

			// kgen is never initialised, so the key size is the provider default.
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			SecretKey aesKey = kgen.generateKey();

			String keyTxt = byteArrayToHexString(aesKey.getEncoded())
					.toUpperCase();

			System.out.println("llave: "
					+ byteArrayToHexString(aesKey.getEncoded()).toUpperCase());
			// Converting to hex and back gives the same bytes, so pad receives the raw AES key.
			byte[] padded = padding.pad(toByteArray(byteArrayToHexString(
					aesKey.getEncoded()).toUpperCase()));

			System.out.println("Padded : " + toHexString(padded));

			Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
			// Encrypt the cipher using the public key
			cipher.init(Cipher.ENCRYPT_MODE, key, random);
			byte[] mac = cipher.doFinal(padded);

			System.out.println("Cifrada: " + toHexString(mac));

			// CRC32 runs over the ASCII bytes of the upper-case hex text, not over the raw
			// ciphertext, so it matches a CRC taken on the printed string.
			byte[] in = toHexString(mac).getBytes();

			Checksum checksumEngine = new CRC32();
			checksumEngine.update(in, 0, in.length);
			long checksum = checksumEngine.getValue();

			// Long.toHexString drops leading zeros, so the CRC can print fewer than 8 digits.
			System.out.println("CRC32: "
					+ Long.toHexString(checksum).toUpperCase());

			// Decrypt the cipher using the private key
			cipher.init(Cipher.DECRYPT_MODE, priKey);
			// No padding is removed, so plain is the whole padded block and not just the AES key.
			byte[] plain = cipher.doFinal(mac);
			System.out.println("Plano  : " + toHexString(plain));

			// encrypt3DESECB uses the first 16 bytes of keyTag as a two-key triple DES key, so the
			// AES key must be at least 16 bytes.
			byte[] keyTag = toByteArray(keyTxt);
			byte[] message = toByteArray("0000000000000000");
			// Only ab[0..7] is written; the substring prints the first 3 bytes of that block as 6
			// hex digits.
			byte ab[] = new byte[32];
			encrypt3DESECB(ab, 0, message, 0, 8, keyTag, 0);

			System.out.println("Check value: "
					+ toHexString(ab).substring(0,
							6));

		} catch (Exception e)
		{
			// Any failure ends main after printing a stack trace, so the later values are not
			// printed.
			e.printStackTrace();
		}

	}

	/**
	 * Same as SHAUtils.encrypt3DESECB but static: a K1 K2 K1 key from the 16 bytes at soffset,
	 * with errors only printed.
	 */
	public final static void encrypt3DESECB(byte[] t, int toffset, byte[] m,
			int moffset, int len, byte[] s, int soffset)
	{
		// Triple DES needs a 24 byte key
		byte[] s24 = new byte[24];
		System.arraycopy(s, soffset, s24, 0, 16);
		System.arraycopy(s, soffset, s24, 16, 8);
		try
		{
			SecretKeySpec key = new SecretKeySpec(s24, "DESede");
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			cipher.doFinal(m, moffset, len, t, toffset);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	} // encrypt3DESECB

	public static String byteArrayToHexString(byte[] b)
	{
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < b.length; i++)
		{

			if ((0xFF & b[i]) < 0x10)
			{
				hexString.append("0");
			}
			hexString.append(Long.toString(0x00FF & b[i], 16));
		}
		return hexString.toString();
	}

	/**
	 * Does not throw on characters that are not hex: Character.digit returns -1, and the shift and
	 * OR then set the upper bits, so a pair of two such characters becomes 0xFF. An odd last
	 * character is ignored.
	 */
	public static byte[] toByteArray(String hex)
	{
		byte[] bytesOut = new byte[hex.length() / 2];
		for (int i = 0; i < bytesOut.length; i++)
		{
			int v = (Character.digit(hex.charAt(2 * i), 16) << 4)
					| Character.digit(hex.charAt(2 * i + 1), 16);
			bytesOut[i] = (byte) v;
		}
		return bytesOut;
	}

	/**
	 * Same digits as byteArrayToHexString, in upper case.
	 */
	public static String toHexString(byte[] a)
	{
		StringBuffer sbToken = new StringBuffer();
		for (int i = 0; i < a.length; i++)
		{
			if ((0xFF & a[i]) < 0x10)
				sbToken.append("0");
			sbToken.append(Long.toString(0x00FF & a[i], 16));
		}
		return sbToken.toString().toUpperCase();
	}

}
