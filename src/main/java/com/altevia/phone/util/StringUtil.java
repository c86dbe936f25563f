package com.altevia.phone.util;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

// 字符串工具

public class StringUtil {

	/**
	 * null、空字符串（String、StringBuffer等）、空byte[]视为空，其它对象不为空
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof byte[]) {
			return ((byte[]) obj).length == 0;
		}
		return false;
	}

	// 取map中key对应值的文本，map、key或值不存在时返回""
	public static String getDefaultEmpty(Map<?, ?> map, Object key) {
		if (map == null || key == null) {
			return "";
		}
		Object value = map.get(key);
		if (value == null) {
			return "";
		}
		return value.toString();
	}

	// text中是否包含part
	public static boolean contains(String text, String part, boolean ignoreCase) {
		if (text == null || part == null) {
			return false;
		}
		if (!ignoreCase) {
			return text.contains(part);
		}
		int max = text.length() - part.length();
		for (int i = 0; i <= max; i++) {
			if (text.regionMatches(true, i, part, 0, part.length())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 通配符匹配整个文本，*匹配任意个字符，?匹配一个字符
	 */
	public static boolean wildcardMatch(String pattern, String text) {
		if (pattern == null || text == null) {
			return false;
		}
		int p = 0, t = 0;
		int star = -1, mark = 0;
		while (t < text.length()) {
			if (p < pattern.length()
					&& (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t))) {
				p++;
				t++;
			} else if (p < pattern.length() && pattern.charAt(p) == '*') {
				star = p++;
				mark = t;
			} else if (star != -1) {
				// 回到上一个*，让它多吃一个字符
				p = star + 1;
				t = ++mark;
			} else {
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '*') {
			p++;
		}
		return p == pattern.length();
	}

	// 字节数转成可读的大小，如 1.5MB
	public static String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double size = bytes / 1024.0;
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f%s", size, units[unit]);
	}

	// 按pattern格式化时间（毫秒）
	public static String formatTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	public static String convertASCIIToString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		return new String(bytes, StandardCharsets.US_ASCII);
	}

	// 按名字取对应语言的文本
	public static String getString(String name) {
		return TranslateUtil.translate(name);
	}
}
