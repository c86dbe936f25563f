package com.altevia.phone.util;

// 全局日志入口，输出到logcat和本地日志文件
// 每个方法直接调用DebugLog，DebugLog取调用栈时正好跳过这一层

public class MLog {
	private static final DebugLog log = new DebugLog(new EncryptLog());

	public static void d(String msg) {
		log.d(msg);
	}

	public static void i(String msg) {
		log.i(msg);
	}

	public static void i(String tag, String msg) {
		log.i(tag, msg);
	}

	public static void w(String msg) {
		log.w(msg);
	}

	public static void w(String tag, String msg) {
		log.w(tag, msg);
	}

	public static void e(String msg) {
		log.e(msg);
	}

	public static void e(Exception e) {
		log.e(e);
	}

	public static void e(String tag, String msg, Exception e) {
		log.e(tag, msg, e);
	}
}
