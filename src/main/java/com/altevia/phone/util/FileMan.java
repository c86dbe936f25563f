package com.altevia.phone.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

// 工作目录下的文件管理，工作目录为应用的files目录

public class FileMan {
	// 文件类型，每种类型放在工作目录下各自的文件夹中
	public enum FileType {
		FT_Files,
		FT_Tools,
		FT_Drivers
	}

	private static final String TMP_FOLDER = "tmp";
	private static final String SCRIPTS_FOLDER = "scripts";

	private static FileMan instance = null;
	private static final Random random = new Random();

	public static synchronized FileMan getInstance() {
		if (instance == null) {
			instance = new FileMan();
		}
		return instance;
	}

	// 工作目录，context还没设置时返回""
	public static String getWorkDir() {
		Context context = UtilBase.getContext();
		if (context == null) {
			return "";
		}
		File dir = context.getFilesDir();
		if (dir == null) {
			return "";
		}
		return dir.getAbsolutePath();
	}

	// 临时目录，不存在时创建
	public static String getTmpDir() throws FileNotFoundException {
		String work = getWorkDir();
		if (work.length() == 0) {
			throw new FileNotFoundException("No work dir");
		}
		File dir = new File(work, TMP_FOLDER);
		dir.mkdirs();
		if (!dir.isDirectory()) {
			throw new FileNotFoundException(dir.getAbsolutePath());
		}
		return dir.getAbsolutePath();
	}

	// 生成dir下还不存在的文件名（只返回名字）
	public static String mkRandomName(String dir, String suffix) {
		if (suffix == null) {
			suffix = "";
		}
		String name;
		do {
			name = Long.toHexString(System.currentTimeMillis())
					+ String.format("%08x", random.nextInt()) + suffix;
		} while (new File(dir, name).exists());
		return name;
	}

	// 工作目录下的用户目录，不存在时创建
	public static File mkUserDir(String name) {
		File dir = new File(getWorkDir(), name);
		dir.mkdirs();
		return dir;
	}

	// 文件类型对应的文件夹名
	public static String getFileTypeString(FileType type) {
		switch (type) {
		case FT_Tools:
			return "tools";
		case FT_Drivers:
			return "drivers";
		case FT_Files:
		default:
			return "files";
		}
	}

	// 该类型文件应存放的路径，文件夹不存在时创建
	public static String getFileTargetPath(String name, FileType type) {
		File dir = new File(getWorkDir(), getFileTypeString(type));
		dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}

	// 把assets中的文件拷贝到dstDir/dstName
	public static boolean copyAssetsFile(String assetPath, String dstDir, String dstName) {
		Context context = UtilBase.getContext();
		if (context == null) {
			return false;
		}
		File dir = new File(dstDir);
		dir.mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetPath);
			out = new FileOutputStream(new File(dir, dstName));
			copy(in, out);
			return true;
		} catch (IOException e) {
			MLog.e(e);
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	// 读取assets中的文件，不存在时返回null（原样返回字节，不做编码转换）
	public static byte[] readBytesFromAssets(String path, String encoding) {
		Context context = UtilBase.getContext();
		if (context == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	// 把in读完写到out
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	// 已存在的该类型文件的路径，没有时返回""
	public String getFilePath(String name, FileType type) {
		return getLocalFilePath(name, type);
	}

	public String getLocalFilePath(String name, FileType type) {
		if (name == null || name.length() == 0) {
			return "";
		}
		File file = new File(new File(getWorkDir(), getFileTypeString(type)), name);
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		return "";
	}

	/**
	 * 查找脚本：依次找 name、name.lua、name.sbin
	 * @param dir 查找的目录，为空时用工作目录下的scripts文件夹
	 * @return 脚本路径，没有时返回""
	 */
	public String searchScript(String name, String dir) {
		if (name == null || name.length() == 0) {
			return "";
		}
		File folder;
		if (dir == null || dir.length() == 0) {
			folder = new File(getWorkDir(), SCRIPTS_FOLDER);
		} else {
			folder = new File(dir);
		}
		String[] names = { name, name + ".lua", name + ".sbin" };
		for (String n : names) {
			File f = new File(folder, n);
			if (f.isFile()) {
				return f.getAbsolutePath();
			}
		}
		return "";
	}
}
