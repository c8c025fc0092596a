package com.prisatec.util.cipher;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts a short text (the request's AES key) under the gateway's RSA public key, given as
 * Base64 of its X.509 encoding.
 */
public class RSAAsymetricCrypto {

	private String llavePublica;

	public void setLlavePublica(String llavePublica) {
		this.llavePublica = llavePublica;
	}

	/**
	 * RSA with PKCS#1 v1.5 padding; the result is in Base64.
	 */
	public String rsa_encript(String data) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(llavePublica)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes("UTF-8")));
	}

}
