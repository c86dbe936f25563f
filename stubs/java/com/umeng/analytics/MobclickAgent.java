// Stand-in for the analytics service's MobclickAgent: the members the app calls, each logging
// what it is given through android.util.Log. Nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "Analytics";

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> values) {
		Log.i(TAG, "onEvent " + eventId + " " + values);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> values, int value) {
		Log.i(TAG, "onEventValue " + eventId + " " + values + " " + value);
	}

	public static void onKillProcess(Context context) {
		Log.i(TAG, "onKillProcess");
	}
}
