package com.altevia.phone.util;

// 什么都不记录的日志

public class NullDebugLog implements LogInterface {

	@Override
	public void w(String tag, String logstr) {
	}

	@Override
	public void w(String logstr) {
	}

	@Override
	public void d(String tag, String logstr) {
	}

	@Override
	public void d(String logstr) {
	}

	@Override
	public void i(String logstr) {
	}

	@Override
	public void i(String tag, String logstr) {
	}

	@Override
	public void e(String logstr) {
	}

	@Override
	public void e(String tag, String logstr) {
	}

	@Override
	public void v(String tag, String logstr) {
	}

	@Override
	public void e(Exception e) {
	}

	@Override
	public void e(String tag, String logstr, Exception e) {
	}
}
