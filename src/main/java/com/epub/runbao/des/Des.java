/*
 * Encrypts one string for use as a request parameter and returns the ciphertext as Base64 text.
 */
package com.epub.runbao.des;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request parameter encoding, decrypted by the server:
 * DES, ECB mode, PKCS5 padding; the key is the first 8 bytes of the key string's UTF-8 bytes
 * (a longer key is cut to 8 bytes); the plain text is UTF-8; the result is standard Base64
 * (RFC 4648 alphabet with '+' '/', '=' padding, no line breaks).
 */
public class Des {

	public static String encryptDES(String plain, String key) throws Exception {
		// ECB encrypts each 8-byte block on its own, and PKCS5 always adds 1 to 8 padding bytes.
		// So a 5-byte plain text becomes 8 bytes (12 Base64 characters), and an 8-byte one becomes
		// 16 bytes (24 characters).
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// The key string must give at least 8 UTF-8 bytes; otherwise SecretKeySpec throws
		// IllegalArgumentException.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), 0, 8, "DES"));
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
