package com.altevia.phone.util;

// 日志接口

public interface LogInterface {
	void w(String tag, String logstr);

	void w(String logstr);

	void d(String tag, String logstr);

	void d(String logstr);

	void i(String logstr);

	void i(String tag, String logstr);

	void e(String logstr);

	void e(String tag, String logstr);

	void v(String tag, String logstr);

	void e(Exception e);

	void e(String tag, String logstr, Exception e);
}
