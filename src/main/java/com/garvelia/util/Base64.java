package com.garvelia.util;

/**
 * 표준 Base64 인코딩. java.util.Base64에 넘긴다.
 */
public class Base64 {
	public static char[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
	}
}
