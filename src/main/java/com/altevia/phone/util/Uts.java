/*
 * Statistics and push entry points that each just write a fixed debug line through MLog, whatever
 * arguments are passed.
 */
package com.altevia.phone.util;

public class Uts {

	public synchronized static void log(String catory, String action,
			String opt_label, int opt_value) {
			MLog.d("-----------------uts log2 ----------------");
	}

	public synchronized static void log(String catory, String action,
			String opt_label, String opt_value) {
		MLog.d("-----------------uts log1 ----------------");
	}

	public synchronized static void push(String url, int animationId) {
		MLog.d("-----------------uts push ----------------");
	}
}
