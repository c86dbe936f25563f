/*
 * Static holder for an app-wide Context, client name and battery level, plus helpers for the
 * clipboard, the install channel, the package version and the Wi-Fi MAC address. Helpers without a
 * Context parameter read the one stored by setContext, so it must be called first. The channel is
 * cached in a static field and the MAC address in the "rgpref" preferences.
 */
package com.altevia.phone.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.ClipboardManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UtilBase{

	/**
	 * Read by copyToClipBoard, getVersion and getVersionMap; null until setContext runs.
	 */
	private static Context wmContext;
	/**
	 * Cached getChannel result; stays null until a non-empty channel is found, so each call before
	 * that rescans the APK.
	 */
	private static String channel=null;
	private static String clientName="wmroot_android";
	private static int batteryLevel;

	public static String getClientName() {
		return clientName;
	}

	public static void setClientName(String clientName) {
		UtilBase.clientName = clientName;
	}
	
	public static int getBatteryLevel() {
		return batteryLevel;
	}

	public static void setBatteryLevel(int batteryLevel) {
		UtilBase.batteryLevel = batteryLevel;
	}

	public static void setContext(Context context){
		wmContext=context;
	}

	public static Context getContext() {
		return wmContext;
	}

	/**
	 * 复制文本到系统剪贴板
	 * 
	 * @param msg
	 *            需要复制的文本信息
	 */
	@SuppressLint("NewApi")
	public static void copyToClipBoard(String msg,String toastmsg) {
		// Before Honeycomb only android.text.ClipboardManager exists; later releases take an
		// unlabelled ClipData. Both branches show toastmsg as a short toast.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(msg);
			Toast.makeText(wmContext, toastmsg, Toast.LENGTH_SHORT).show();
		} else {
			android.content.ClipboardManager cm = (android.content.ClipboardManager) getContext().getSystemService(
					Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText(null, msg);
			cm.setPrimaryClip(clipData);
			Toast.makeText(wmContext, toastmsg, Toast.LENGTH_SHORT).show();
		}

	}
	
	public static String getChannel(Context context) {
		if(!StringUtil.isEmpty(channel)){
	    	return channel;
	    }
		
		String channelToken="wmchannel_";
		// sourceDir is the installed APK, opened as a zip and scanned for the first entry whose
		// name contains the channel token.
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		String ret = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<? extends ZipEntry> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String entryName = entry.getName();

				MLog.d("--------entryName:"+entryName);
				if (entryName.contains(channelToken)) {
					MLog.d("--------match entryName:"+entryName);
					ret = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The channel is everything after the first underscore of the matched name:
		// "x/wmchannel_abc" splits to "x/wmchannel" (11 chars) and "abc", so substring(12) gives
		// "abc". With no match ret is "", which splits to one element, so "" is returned and
		// nothing is cached.
		String[] split = ret.split("_");
		if (split != null && split.length >= 2) {
			channel=ret.substring(split[0].length()+1, ret.length());
			return channel;
		}else{
			
			return "";
		}
	}
	
	/**
	 * Get version string, Note: get format: versionName_versionCode
	 */
	public static String getVersion() {

		PackageManager pm = wmContext.getPackageManager();
		Map<String, String> map = getVersionMap();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(wmContext.getPackageName(), 0);
			map.put("version_code", String.valueOf(packageInfo.versionCode));
			map.put("version_name", packageInfo.versionName);
			// Builds "versionName_versionCode", e.g. name "1.2" and code 12 give "1.2_12"; an
			// unknown package gives "".
			return packageInfo.versionName + "_" + String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			MLog.e(e);
		}
		return "";

	}

	/**
	 * Get version info, key contains:version_code, and version_name.
	 */
	public static Map<String, String> getVersionMap() {
		PackageManager pm = wmContext.getPackageManager();
		Map<String, String> map = new HashMap<>();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(wmContext.getPackageName(), 0);
			map.put("version_code", String.valueOf(packageInfo.versionCode));
			map.put("version_name", packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			MLog.e(e);
			// On lookup failure callers get an empty map instead of an exception.
			map = new HashMap<String, String>();
		}
		return map;
	}
	
	public static String getMacAddress(Context context){
		String  macAddress="";
		if(context!=null){
			// An address already stored in "rgpref" is reused, so the Wi-Fi service is only
			// queried when none is stored.
			macAddress=context.getSharedPreferences("rgpref", Context.MODE_PRIVATE).getString("wifi_mac_addr", "");
		}
		if(macAddress.isEmpty()){
			 WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			 if(wifiManager.isWifiEnabled()){
				 WifiInfo wifiinfo = wifiManager.getConnectionInfo();
				 macAddress=wifiinfo.getMacAddress();
			 }else{
				 // When Wi-Fi is off it is switched on just long enough to read the connection
				 // info, then off again.
				 wifiManager.setWifiEnabled(true);
				 WifiInfo wifiinfo = wifiManager.getConnectionInfo();
				 macAddress=wifiinfo.getMacAddress();
				 wifiManager.setWifiEnabled(false);
			 }
			 
		}
		 if(context!=null){
			 // The address is written back on each call that has a Context; commit writes
			 // synchronously.
			 SharedPreferences.Editor edit = context.getSharedPreferences("rgpref", Context.MODE_PRIVATE).edit();
			 edit.putString("wifi_mac_addr", macAddress);
             edit.commit();
		 }
         
         // A null address from WifiInfo becomes "".
         return macAddress==null?"":macAddress;
	}
}
