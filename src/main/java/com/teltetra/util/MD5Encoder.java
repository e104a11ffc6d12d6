/*
 * Hashes a string to MD5 hex.
 */
package com.teltetra.util;

import java.security.MessageDigest;

public class MD5Encoder {

	/**
	 * 字符串(UTF-8)的MD5，32位小写十六进制
	 */
	public static String EncoderByMd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// ORing with 0x100 forces three hex digits and substring(1) drops the first, so
				// 0x0a becomes "0a", not "a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
