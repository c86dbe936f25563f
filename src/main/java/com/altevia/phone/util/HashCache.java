package com.altevia.phone.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

// 文件MD5缓存，文件大小和修改时间不变时不重新计算

public class HashCache {
	private static class Entry {
		long size;
		long time;
		String hash;
	}

	private static final Map<String, Entry> cache = new HashMap<String, Entry>();

	// 该类型文件的MD5（小写十六进制），文件不存在或读取失败时返回""
	public static String getFileHash(String name, FileMan.FileType type) {
		String path = FileMan.getInstance().getFilePath(name, type);
		if (path.length() == 0) {
			return "";
		}
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		long size = file.length();
		long time = file.lastModified();
		synchronized (cache) {
			Entry e = cache.get(path);
			if (e != null && e.size == size && e.time == time) {
				return e.hash;
			}
		}

		String hash;
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				md.update(buf, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			hash = sb.toString();
		} catch (IOException e) {
			MLog.e(e);
			return "";
		} catch (NoSuchAlgorithmException e) {
			MLog.e(e);
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		Entry e = new Entry();
		e.size = size;
		e.time = time;
		e.hash = hash;
		synchronized (cache) {
			cache.put(path, e);
		}
		return hash;
	}
}
