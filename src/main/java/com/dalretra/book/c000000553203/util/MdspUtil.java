/*
 * Hashes the UTF-8 bytes of the text with SHA-256 and returns the 32-byte digest as 64 lowercase
 * hex characters.
 */
package com.dalretra.book.c000000553203.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public class MdspUtil {

	/**
	 * SHA-256摘要，返回小写十六进制字符串
	 */
	public static String sha256Encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(
					text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes the byte unsigned, so -1 prints as "ff" and every byte
				// yields exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// SHA-256 is required on every Java platform, so this branch does not occur in
			// practice.
			throw new IllegalStateException(e);
		}
	}
}
