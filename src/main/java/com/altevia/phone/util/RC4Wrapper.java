package com.altevia.phone.util;

import java.nio.charset.StandardCharsets;

// RC4加解密，同一个调用既加密又解密

public class RC4Wrapper {
	private byte[] key;

	public RC4Wrapper(String key) {
		this.key = key.getBytes(StandardCharsets.UTF_8);
	}

	// 对字符串的UTF-8字节做RC4
	public byte[] ecodeHttpBuffer(String buffer) {
		byte[] data = buffer.getBytes(StandardCharsets.UTF_8);
		return ecodeHttpBuffer(data, data.length);
	}

	// 对buf的前len个字节做RC4，返回新数组
	public byte[] ecodeHttpBuffer(byte[] buf, int len) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int tmp = s[i];
			s[i] = s[j];
			s[j] = tmp;
		}

		byte[] out = new byte[len];
		int x = 0;
		int y = 0;
		for (int k = 0; k < len; k++) {
			x = (x + 1) & 0xff;
			y = (y + s[x]) & 0xff;
			int tmp = s[x];
			s[x] = s[y];
			s[y] = tmp;
			out[k] = (byte) (buf[k] ^ s[(s[x] + s[y]) & 0xff]);
		}
		return out;
	}
}
