/*
 * Hashes text with MD5 after encoding it in the named charset and returns hex digits, turning any
 * failure, including null text or an unknown charset, into an IllegalArgumentException.
 */
package com.zalneto.fashweky.common;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Transform {

	/**
	 * 文本按指定编码取字节后的MD5（32位小写十六进制）
	 */
	public static String EncoderByMd5(String text, String charset) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
