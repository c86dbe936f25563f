package com.altevia.phone.util;

import android.content.Context;

// 脚本和请求数据的加解密

public class EncryptUtils {
	private static final String KEY = "RC4_KEY_PLACEHOLDER";

	// 解密脚本数据
	public static byte[] decryptScriptBuffer(byte[] buf, Context context) {
		if (buf == null) {
			return null;
		}
		return new RC4Wrapper(KEY).ecodeHttpBuffer(buf, buf.length);
	}

	public static byte[] shmEncrypt(byte[] buf) {
		if (buf == null) {
			return null;
		}
		return new RC4Wrapper(KEY).ecodeHttpBuffer(buf, buf.length);
	}
}
