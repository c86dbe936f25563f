// Stand-in for the analytics service's AnalyticsConfig (not served in the version the app calls):
// only the member the app calls; it logs what it is given.
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {
	public static void setChannel(String channel) {
		Log.i("Analytics", "setChannel " + channel);
	}
}
