/*
 * Writes debug messages to Android's Log and also to a second LogInterface, which defaults to
 * NullDebugLog, but only while Settings.Debug is true. Each message gets a "[File:line] " prefix
 * taken from the stack of a Throwable built inside the logging method. The tagged overloads always
 * pass the tag to Log. Of them, only v and the exception forms pass a tag on to the second logger.
 */
package com.altevia.phone.util;

import android.util.Log;

// 调试用的Log

public class DebugLog  implements LogInterface {
	private LogInterface localLog;		// 本地日志
	
	public DebugLog() {
		localLog = new NullDebugLog();
	}
	
	public DebugLog(LogInterface log) {
		localLog = log;
	}
	
	@Override
	public void w(String tag,  String logstr) {
		if (Settings.Debug) {
			Log.w (tag, getStackInfo(new Throwable()) + logstr);
			// The prefix is computed again for the second logger. Both Throwables are built in
			// this method, so both give the same location.
			localLog.w(getStackInfo(new Throwable()) + logstr);		
		}
	}
	
	@Override
	public void w(String logstr) {
		if(Settings.Debug) {
			Log.w("AlteVia", getStackInfo(new Throwable()) + logstr);
			localLog.w(getStackInfo(new Throwable()) + logstr);
		}
	}

	@Override
	public void d(String tag, String logstr) {
		if (Settings.Debug) {
			Log.d( tag, getStackInfo(new Throwable()) + logstr);
			localLog.d(getStackInfo(new Throwable()) + logstr);	
		}
	}

	@Override
	public void d(String logstr) {
		if(Settings.Debug) {
			Log.d("AlteVia", getStackInfo(new Throwable()) + logstr);
			localLog.d(getStackInfo(new Throwable()) + logstr);
		}
	}
	
	@Override
	public void i(String logstr) {
		if(Settings.Debug) {
			Log.i ("AlteVia", getStackInfo(new Throwable()) + logstr);
			localLog.i(getStackInfo(new Throwable()) + logstr);
		}
	}

	@Override
	public void i(String tag, String logstr) {
		if (Settings.Debug) {
			Log.i(tag, getStackInfo(new Throwable()) + logstr);
			localLog.i(getStackInfo(new Throwable()) + logstr);		
		}
	}

	@Override
	public void e(String logstr) {
		if (Settings.Debug) {
			Log.e("AlteVia", getStackInfo(new Throwable()) + logstr);
			localLog.e(getStackInfo(new Throwable()) + logstr);
		}
	}
	
	@Override
	public void e(String tag, String logstr) {
		if (Settings.Debug) {
			Log.e(tag, getStackInfo(new Throwable()) + logstr);
			localLog.e(getStackInfo(new Throwable()) + logstr);
		}
	}

	@Override
	public void v(String tag, String logstr) {
		if (Settings.Debug) {
			Log.v(tag, getStackInfo(new Throwable()) + logstr);
			localLog.v(tag, getStackInfo(new Throwable()) + logstr);
		}
	}

	// 打印未解析的异常
	@Override
	public void e(Exception e ) {
		// localLog gets this error twice: once as the tagged message, and once as the exception.
		// The prefix is taken here, not in e(tag, msg, e), so that it names this method's caller.
		if (Settings.Debug) {
			String info = getStackInfo(new Throwable());
			Log.e("ERROR", info + e.getMessage (), e);
			e.printStackTrace();
			localLog.e("ERROR", info + e.getMessage (), e);
			localLog.e(e);
		}
	}
	
	// 打印未解析的异常
	@Override
	public void e(String tag, String logstr, Exception e ) {
		if (Settings.Debug) {
			Log.e(tag, getStackInfo(new Throwable()) + logstr, e );
			e.printStackTrace();
			localLog.e(tag, getStackInfo(new Throwable()) + logstr, e );
		}
	}
	
    private String getStackInfo(Throwable throwable) {
        String retinfo = "";
        try {
        	if (throwable != null) {
        		StackTraceElement[] stack = throwable.getStackTrace();
        		if ((stack != null) && (stack.length > 1)) {
        			// Element 0 of the trace is the logging method that built the Throwable, so
        			// element 2 is two frames above it. If the trace is shorter than the index
        			// chosen, the ArrayIndexOutOfBoundsException is caught and the prefix stays
        			// empty.
        			StackTraceElement caller = stack[2];
        			retinfo = "[" + caller.getFileName() + ":" + caller.getLineNumber() + "] ";
        		} else if ((stack != null)
        				&& (stack.length > 0)) {
        			StackTraceElement caller = stack[1];
        			retinfo = "[" + caller.getFileName() + ":" + caller.getLineNumber() + "] ";
        		} else {
        			retinfo = "";
        		}
        	}
        } catch (Exception e) {}

        return retinfo;
    }
}
