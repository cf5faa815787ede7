package com.lanvotec.util;

import java.security.MessageDigest;

public class DigestUtil {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of the string.
	 */
	public static String digest(String source) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// & 0xff maps negative bytes to 0..255; %02x pads, so 0x0a becomes "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
