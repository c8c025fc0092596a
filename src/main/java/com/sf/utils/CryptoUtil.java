package com.sf.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cryptography for the tracks that the Datecs audio reader sends encrypted.
 */
public class CryptoUtil {

    /**
     * The DUKPT data key for a key serial number, derived from the given key as SHAUtils does.
     */
    public static byte[] calculateDataKey(byte[] ksn, byte[] key) {
        return new SHAUtils(null, null).calculateDataKey(ksn, key);
    }

    /**
     * AES-CBC with a zero IV and no padding, the block layout the reader writes. Null when the key
     * or the data do not fit AES.
     */
    public static byte[] decryptAESCBC(byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] calculateSHA1(byte[] data, int offset, int length) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data, offset, length);
            return md.digest();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
