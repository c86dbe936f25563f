/*
 * Builds the endpoint URLs for API, download, unlock and statistics services from fixed host
 * strings. Most API endpoints append a path to the mutable g_ApiHost, which switchHost rebinds.
 * Report, update and page URLs are fixed, and CheckUpdate reads Default_ApiHost directly, so
 * switchHost does not affect it.
 */
package com.altevia.phone.util;

public class Urls {
	public static final String AndroidBigDownloadPrefix = "android-big-dl";
	public static final String PCBigDownloadPrefix = "big-dl";
	private static String baseDownload = "http://dl.flashtool.example/";
	private static final String Test_ApiHost = "http://test-service.flashtool.example/api/";
	private static final String Default_ApiHost = "http://service.flashtool.example/api/";
	private static final String Backup_ApiHost = "http://service.flashtool.example/api/";

	private static final String DefaultUnlockHost = "http://api.flashtool.example/htcemail/";
	private static final String BackupUnlockHost = "http://api.flashtool.example/htcemail/";

	private static String g_AppApiHost = "http://app.flashtool.example/api/";
	private static String g_RomMarketHost = "http://rom.flashtool.example/";
	/**
	 * Read by the endpoint builders below at call time, so a switchHost call affects later URLs.
	 */
	private static String g_ApiHost = Default_ApiHost;
	private static String g_UnlockHost = DefaultUnlockHost;
	private static String g_Channel = "";
	private static String logReportUrl="http://service.flashtool.example/api/report_templog";
	
	private static final String miuiRootPage="http://www.flashtool.example/mi_root.htm";
	private static final String logFlashReportUrl="http://stats.flashtool.example/report/brush/log";
	public static String getChannel() {
		return null;
	}

	public static String findScript() {
		return getApiHost() + "get_script";
	}
	
	public static String getApiHost() {
		return g_ApiHost;
	}

	public static String Check() {
		return g_ApiHost + "ping";
	}
	
	/**
	 * Rebinds the API and unlock hosts used by later URL builds.
	 */
	public static void switchHost(HostType type) {
		if (type == HostType.Default) {
			g_ApiHost = Urls.Default_ApiHost;
			g_UnlockHost = Urls.DefaultUnlockHost;
		} else {
			g_ApiHost = Urls.Default_ApiHost;
			g_UnlockHost = Urls.DefaultUnlockHost;
		}
	}

	public static String RomInfo() {
		return getApiHost() + "rom_info";
	}

	public static String GetFlashFiles() {
		return getApiHost() + "get_flash_files";
	}

	public static String Feedback() {
		return g_ApiHost + "upload_flash_log";
	}

	public static String Update() {
		return "http://update.flashtool.example/check";
	}

	public static String License() {
		return "http://www.flashtool.example/root-disclaimer.htm";
	}

	public static String RomIcon(String icon) {
		// The icon name is appended as-is after the image path.
		return baseDownload + "romlibrary-image/roms/images/" + icon;
	}

	public static String RomDownloadUrl(String name, String hash) {
		// Produces baseDownload + "rom/" + hash, then a query ending in filename=name; e.g. hash
		// "ab12" and name "x.zip" give ".../rom/ab12?...&filename=x.zip".
		return baseDownload + "rom/" + hash
				+ "?_k=YOUR_DOWNLOAD_KEY&filename=" + name;
	}

	public static String GetRom() {
		return g_ApiHost + "get_rom";
	}

	public static String GetModleId() {
		return g_ApiHost + "get_model";
	}

	public static String getRomList() {
		return g_ApiHost + "get_android_romlist";
	}

	public static String getAndroidrom() {
		return g_ApiHost + "get_androidrom";
	}

	public static String Report() {
		return "http://stats.flashtool.example/report/product/log";
	}
	public static String rootReport(){
		return "http://stats.flashtool.example/report/root/log";
	}
	public static String ReportFlashLog(){
		return logFlashReportUrl;
	}
	/**
	 * 上报本地的log
	 * */
	public static String ReportLog(){
		return logReportUrl;
	}
	
	public static String CheckUpdate() {
		// Uses the default host constant, not g_ApiHost.
		return Default_ApiHost + "get_version";
	}

	public enum HostType {
		Default, Backup,
	}

	public static String MiuiRootPage(){
		return miuiRootPage;
	}
}
