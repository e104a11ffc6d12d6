/*
 * Encrypts and decrypts short strings with the one scheme described on the class. Both directions
 * build their cipher through getCipher, so a value encrypted with a seed decrypts only with that
 * same seed.
 */
package com.teltetra.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Prices stored in the database: AES-128, ECB mode, PKCS5 padding; the key is the first 16 bytes
 * of SHA-256 over the seed's UTF-8 bytes; the text is UTF-8; the stored form is standard Base64
 * without line breaks.
 */
public class AESEncryptor {

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] result = getCipher(seed, Cipher.ENCRYPT_MODE).doFinal(cleartext.getBytes("UTF-8"));
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] result = getCipher(seed, Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
		return new String(result, "UTF-8");
	}

	private static Cipher getCipher(String seed, int mode) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// SHA-256 yields 32 bytes; offset 0 and length 16 take the first half as the AES-128 key.
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"));
		return cipher;
	}
}
