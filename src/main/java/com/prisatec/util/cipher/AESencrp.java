package com.prisatec.util.cipher;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of a request's data under a key the caller sets (16, 24 or 32 bytes).
 */
public class AESencrp {

	private byte[] keyValue;

	public void setKeyValue(byte[] keyValue) {
		this.keyValue = keyValue;
	}

	/**
	 * Encrypts the UTF-8 text with the named algorithm ("AES") and returns it in Base64.
	 */
	public String encryptAES(String data, String algorithm) throws Exception {
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyValue, algorithm));
		return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes("UTF-8")));
	}

}
