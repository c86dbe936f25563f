package com.altevia.phone.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;

// 本地日志：每行追加到工作目录下的日志文件，上传反馈时拷贝出去

public class EncryptLog implements LogInterface {
	private static final String LOG_FILE = "local.log";
	private static final Object lock = new Object();

	@Override
	public void w(String tag, String logstr) {
		write("W", tag, logstr);
	}

	@Override
	public void w(String logstr) {
		write("W", null, logstr);
	}

	@Override
	public void d(String tag, String logstr) {
		write("D", tag, logstr);
	}

	@Override
	public void d(String logstr) {
		write("D", null, logstr);
	}

	@Override
	public void i(String logstr) {
		write("I", null, logstr);
	}

	@Override
	public void i(String tag, String logstr) {
		write("I", tag, logstr);
	}

	@Override
	public void e(String logstr) {
		write("E", null, logstr);
	}

	@Override
	public void e(String tag, String logstr) {
		write("E", tag, logstr);
	}

	@Override
	public void v(String tag, String logstr) {
		write("V", tag, logstr);
	}

	@Override
	public void e(Exception e) {
		write("E", null, Log.getStackTraceString(e));
	}

	@Override
	public void e(String tag, String logstr, Exception e) {
		write("E", tag, logstr + "\n" + Log.getStackTraceString(e));
	}

	// 日志文件，context还没设置时返回null
	private static File getLogFile() {
		if (UtilBase.getContext() == null) {
			return null;
		}
		String dir = FileMan.getWorkDir();
		if (dir.length() == 0) {
			return null;
		}
		return new File(dir, LOG_FILE);
	}

	private static void write(String level, String tag, String logstr) {
		try {
			File file = getLogFile();
			if (file == null) {
				return;
			}
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
			StringBuilder line = new StringBuilder();
			line.append(time).append(' ').append(level);
			if (tag != null) {
				line.append('/').append(tag);
			}
			line.append(": ").append(logstr).append('\n');
			synchronized (lock) {
				Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
				try {
					out.write(line.toString());
				} finally {
					out.close();
				}
			}
		} catch (Exception e) {
			// 写日志失败时不再记录，避免递归
		}
	}

	/**
	 * 把本地日志拷贝到dst，compress为true时用Deflater压缩
	 * @return 拷贝成功返回true；没有本地日志或写入失败返回false
	 */
	public static boolean CopyTo(String dst, boolean compress) {
		File file = getLogFile();
		if (file == null || !file.exists()) {
			return false;
		}
		synchronized (lock) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(file);
				out = new FileOutputStream(dst);
				if (compress) {
					out = new DeflaterOutputStream(out);
				}
				FileMan.copy(in, out);
				out.close();
				out = null;
				return true;
			} catch (IOException e) {
				return false;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
