package com.ixreno.util;

/**
 * 字符串工具,所有方法都接受null
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** null返回空字符串 */
	public static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
