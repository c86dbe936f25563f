/*
 * Stores four user settings in a private preferences file named "setting" and mirrors them in
 * static fields. Every getter and setter first calls init(), which reloads all fields from the
 * file, so a stored value always beats the in-memory one. Setters then change one field, and
 * save() writes all four back with a synchronous commit. The preferences object is fetched when
 * the class loads, so LorsaLixApp.onCreate must already have stored its context.
 */
package com.lorsalix.root;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSettings{
	private final static String XMLFileName = "setting",

	Key_IsAutoDownloadOnWifiOpenKey = "IsAutoDownloadOnWifiOpenKey",
	Key_MaxDatabackUp = "MaxDatabackUp",
	Key_IsFirstUse = "IsFirstUse",
	Key_Modle_ID = "modle_id"
			;

	/**
	 * These values act only as defaults for keys the file lacks; for example, a fresh install
	 * reports auto download off, first run true and a backup limit of 9.
	 */
	private static boolean isAutoDownloadOnWifiOpen = false,
			isFirstlyRun = true;
	private static String modleId = null;
	private static int maxDatabackUp = 9;
	private static SharedPreferences settings = LorsaLixApp.getContext().getSharedPreferences(XMLFileName, Context.MODE_PRIVATE);

	public static String getModleId() {
		init();
		return modleId;
	}

	public static void setModleId(String modleId) {
		init();
		UserSettings.modleId = modleId;
		save();
	}

	public static boolean isFirstRun() {
		init();
		return isFirstlyRun;
	}

	public static void setFirstRun(boolean isFirstUse) {
		init();
		UserSettings.isFirstlyRun = isFirstUse;
		save();
	}

	public static boolean isAutoDownloadOnWifiOpen() {
		init();
		return isAutoDownloadOnWifiOpen;
	}

	public static void setAutoDownloadOnWifiOpen(boolean isAutoDownloadOnWifiOpen) {
		init();
		UserSettings.isAutoDownloadOnWifiOpen = isAutoDownloadOnWifiOpen;
		save();
	}

	public static int getMaxDatabackUp() {
		init();
		return maxDatabackUp;
	}

	public static void setMaxDatabackUp(int maxDatabackUp) {
		init();
		UserSettings.maxDatabackUp = maxDatabackUp;
		save();
	}

	public static void save(){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(Key_IsAutoDownloadOnWifiOpenKey, isAutoDownloadOnWifiOpen);
		editor.putInt(Key_MaxDatabackUp, maxDatabackUp);
		editor.putBoolean(Key_IsFirstUse, isFirstlyRun);
		editor.putBoolean(Key_IsFirstUse, isFirstlyRun);
		editor.putString(Key_Modle_ID, modleId);
		// commit() writes to disk on the calling thread, and init() ends with save(), so even a
		// getter triggers a write.
		editor.commit();
	}

	public static void  init(){
		isAutoDownloadOnWifiOpen = settings.getBoolean(Key_IsAutoDownloadOnWifiOpenKey, isAutoDownloadOnWifiOpen);
		maxDatabackUp = settings.getInt(Key_MaxDatabackUp, maxDatabackUp);
		isFirstlyRun = settings.getBoolean(Key_IsFirstUse, isFirstlyRun);
		// A missing model ID entry yields null, not the current field value as the other reads do.
		modleId = settings.getString(Key_Modle_ID, null);
		save();
	}
}
