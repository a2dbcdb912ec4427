/*
 * Hashes a string to the lower-case hex form of the MD5 digest of its UTF-8 bytes.
 */
package com.evbevan.www.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具
 */
public class Md5Util {

	/**
	 * Hex MD5 of the UTF-8 bytes of text (lower-case digits).
	 */
	public static String GetMD5Code(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte gives two hex digits, high nibble first; masking with 0xf drops the
				// sign bits that >> copies from a negative byte, so byte -1 gives "ff".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
