/*
 * Collects device identity, build and hardware details into a string-keyed map, mostly from system
 * properties listed by the getprop shell command. readDeviceInfo clears the caller's map, seeds it
 * from Build fields and the telephony service, then calls readPropertys. readPropertys parses
 * getprop output into a raw property map, adds IMEI, baseband, battery, kernel and storage
 * figures, and passes the raw map to readDetailedPropertys. That method copies selected properties
 * under the class keys, reads USB sysfs files and /proc/cpuinfo, and finally lets the first
 * matching brand reader in prop_readers override a few entries. The last map read is cached in
 * mDeviceInfos for valueOf.
 */
package com.altevia.phone.util;

import android.os.Build;
import android.telephony.TelephonyManager;

import com.altevia.phone.root.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class propertysreader {

	public static int PROPERTY_VERSION = 0x01;

	/**
	 * Keys that hold a raw property name are used as the output key too, so the fingerprint lands
	 * under "ro.build.fingerprint" in the output map as well as in the raw one.
	 */
	public static final String KEY_FINGERPRINT = "ro.build.fingerprint";
	public static final String KEY_INCREMENTAL_VERSION = "ro.build.version.incremental";
	public static final String KEY_FIRMWARE_VERSION = "ro.build.id"; // 固件版本
	public static final String KEY_DESCRIPTION = "ro.build.description";
	public static final String KEY_BOARD = "ro.product.board";
	public static final String KEY_HARDWARE = "ro.hardware";

	public static String KEY_DEVICE_ID = "device_id";
	public static String KEY_MODEL_ID = "model_id";
	public static String KEY_PRODUCT_ID = "ro.product.productid";
	public static final String KEY_REGION = "region";

	public static String KEY_MODEL_NAME = "model_name";
	public static String KEY_BASE_VERSION = "base_version";
	public static String KEY_ANDROID_VERSION = "android_version";
	public static String KEY_INTERNAL_VERSION = "internal_version";
	public static String KEY_DISPLAY_VERSION = "display_version";
	public static String KEY_BASEBAND = "baseband";
	public static String KEY_SDK_VERSION = "sdk_version";
	public static String KEY_MANUFACTURER = "manufacturer";
	public static String KEY_BRAND = "brand";
	public static String KEY_IMEI = "imei";
	public static String KEY_SN = "sn";
	public static String KEY_VID = "vid";
	public static String KEY_PID = "pid";
	public static final String KEY_CPU_HARDWARE = "cpu_hardware";
	public static final String KEY_CPU_PROCESSOR = "processor";
	public static final String KEY_CPU_ARCHITECHURE = "architechure";
	public static final String KEY_CORE_VERSION = "core_version";
	public static String KEY_BATTERY_LEVEL = "battery_level";
	public static String KEY_SDCARD_SIZE = "sdcard_size";
	public static String KEY_SDCARD_FREE = "sdcard_free";
	public static String KEY_KERNEL_VERSION = "kernel_ver";
	public static String KEY_CACHE_VER = "cache_ver";

	/**
	 * Map produced by the latest readDeviceInfo call; it is stored whether or not that read
	 * succeeded, and valueOf serves lookups from it.
	 */
	private static Map<String, Object> mDeviceInfos;

	/**
	 * Brand-specific override step: read gets the raw property map and the output map, and
	 * returning true ends the loop in readDetailedPropertys so later readers are not tried.
	 */
	interface prop_read_func {
		/**
		 * @param, orgi_prop[in]
		 * @param, dst_prop[out]
		 * @return ,if stop next read ,return true
		 **/
		public boolean read(Map<String, Object> orgi_prop, Map<String, Object> dst_prop);
	}

	/**
	 * Matches by substring on the lowercased manufacturer property, so a manufacturer value that
	 * contains the given name anywhere counts as a match.
	 */
	private static boolean isMatch(Map<String, Object> orgi_prop,String manufacturer) {
		return StringUtil.getDefaultEmpty(orgi_prop, "ro.product.manufacturer").toLowerCase(Locale.getDefault())
				.contains(manufacturer);
	}

	public static class google_propertys_reader implements prop_read_func {

		@Override
		public boolean read(Map<String, Object> orgi_prop, Map<String, Object> dst_prop) {
			if (isMatch(orgi_prop, "google".toLowerCase(Locale.getDefault()))) {
				// Base version is only filled when it is missing or empty, so a value set earlier
				// wins over this property.
				if(dst_prop.get(KEY_BASE_VERSION)== null ||StringUtil.isEmpty(dst_prop.get(KEY_BASE_VERSION))) //检查基带版本
				{
					dst_prop.put(KEY_BASE_VERSION, orgi_prop.get("ro.boot.baseband"));
				}
				dst_prop.put(KEY_INTERNAL_VERSION, orgi_prop.get("ril.sw_ver"));
				dst_prop.put("bl_ver", orgi_prop.get("ro.bootloader"));
				dst_prop.put(KEY_DEVICE_ID, orgi_prop.get("ro.product.device"));
				return true;
			}
			return false;
		}
	}

	/**
	 * For this brand the device id is replaced with the model property instead of the device code
	 * name.
	 */
	public static class oppo_propertys_reader implements prop_read_func {

		@Override
		public boolean read(Map<String, Object> orgi_prop, Map<String, Object> dst_prop) {
			if (isMatch(orgi_prop, "oppo".toLowerCase(Locale.getDefault()))) {
				dst_prop.put(KEY_DEVICE_ID, orgi_prop.get("ro.product.model"));
				return true;
			}
			return false;
		}
	}

	/**
	 * Fills base version only when unset, then overwrites the internal version and uses the model
	 * property as device id.
	 */
	public static class samsung_propertys_reader implements prop_read_func {

		@Override
		public boolean read(Map<String, Object> orgi_prop, Map<String, Object> dst_prop) {
			if (isMatch(orgi_prop, "samsung".toLowerCase(Locale.getDefault()))) {
				if(dst_prop.get(KEY_BASE_VERSION)== null ||StringUtil.isEmpty(dst_prop.get(KEY_BASE_VERSION))) //检查基带版本
				{
					dst_prop.put(KEY_BASE_VERSION, orgi_prop.get("ril.sw_ver"));
				}
				dst_prop.put(KEY_INTERNAL_VERSION, orgi_prop.get("ro.build.PDA"));
				dst_prop.put(KEY_DEVICE_ID, orgi_prop.get("ro.product.model"));
				return true;
			}
			return false;
		}
	}

	/**
	 * Same override as the reader above, for another manufacturer string.
	 */
	public static class gionee_propertys_reader implements prop_read_func {

		@Override
		public boolean read(Map<String, Object> orgi_prop, Map<String, Object> dst_prop) {
			if (isMatch(orgi_prop, "gionee".toLowerCase(Locale.getDefault()))) {
				dst_prop.put(KEY_DEVICE_ID, orgi_prop.get("ro.product.model"));
				return true;
			}
			return false;
		}
	}

	public static class htc_propertys_reader implements prop_read_func {

		@Override
		public boolean read(Map<String, Object> orgi_prop, Map<String, Object> dst_prop) {
			if (isMatch(orgi_prop, "htc".toLowerCase(Locale.getDefault()))) {
				// Unlike the other readers, base version is replaced here only when the key
				// already exists in the output map, whatever its current value.
				if (dst_prop.containsKey(KEY_BASE_VERSION)) {
					dst_prop.put(KEY_BASE_VERSION, orgi_prop.get("ril.sw_ver"));
				}
				dst_prop.put(KEY_INTERNAL_VERSION, orgi_prop.get("ro.aa.romver"));
				dst_prop.put("htc_cid", orgi_prop.get("ro.aa.maincid"));
				dst_prop.put("bl_ver", orgi_prop.get("ro.bootloader"));
				dst_prop.put(KEY_DEVICE_ID, orgi_prop.get("ro.product.device"));
				return true;
			}
			return false;
		}
	}

	/**
	 * Readers are tried in array order and the first whose manufacturer matches stops the search;
	 * a null slot also ends it.
	 */
	public static prop_read_func prop_readers[] = { new google_propertys_reader(), new samsung_propertys_reader(),
			new htc_propertys_reader(), new oppo_propertys_reader(), new gionee_propertys_reader() };

	public interface ReadInfoStatusCallback {
		void readInfoStatusChange(String info);
	}

	/**
	 * Precondition: info must be non-null, since every step below writes into it; the return value
	 * is NoError only when a nonempty device id results from readPropertys.
	 */
	public static ErrDef.ErrorCode readDeviceInfo(final Map<String, Object> info, boolean readDiffBybrand) {
		if(info != null) info.clear();
		// Because info was just cleared, each of these checks finds its key empty and writes the
		// Build default; readPropertys later overwrites most of them with getprop values.
		if (StringUtil.getDefaultEmpty(info, propertysreader.KEY_DEVICE_ID).equals("")) {
			info.put(propertysreader.KEY_DEVICE_ID, android.os.Build.DEVICE);
		}
		if (StringUtil.getDefaultEmpty(info, propertysreader.KEY_MODEL_NAME).equals("")) {
			info.put(propertysreader.KEY_MODEL_NAME, android.os.Build.MODEL);
		}
		if (StringUtil.getDefaultEmpty(info, propertysreader.KEY_MANUFACTURER).equals("")) {
			info.put(propertysreader.KEY_MANUFACTURER, android.os.Build.MANUFACTURER);
		}
		if (StringUtil.getDefaultEmpty(info, propertysreader.KEY_BRAND).equals("")) {
			info.put(propertysreader.KEY_BRAND, android.os.Build.BRAND);
		}
		if (StringUtil.getDefaultEmpty(info, propertysreader.KEY_DISPLAY_VERSION).equals("")) {
			info.put(propertysreader.KEY_DISPLAY_VERSION, android.os.Build.DISPLAY);
		}
		if (StringUtil.getDefaultEmpty(info, propertysreader.KEY_ANDROID_VERSION).equals("")) {
			info.put(propertysreader.KEY_ANDROID_VERSION, android.os.Build.VERSION.RELEASE);
		}
		if (StringUtil.getDefaultEmpty(info, propertysreader.KEY_BASE_VERSION).equals("")) {
			// Base version defaults to the Integer 1, not a string.
			info.put(propertysreader.KEY_BASE_VERSION, 1);
		}
		if (StringUtil.getDefaultEmpty(info, propertysreader.KEY_IMEI).equals("")) {
			// IMEI from the telephony service; readPropertys may replace it with the value parsed
			// from dumpsys iphonesubinfo.
			TelephonyManager tm = (TelephonyManager) UtilBase.getContext().getSystemService(UtilBase.getContext().TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			info.put(propertysreader.KEY_IMEI, imei);
		}
		if (StringUtil.getDefaultEmpty(info, propertysreader.KEY_SN).equals("")) {
			// Build.SERIAL exists from API 9 onward; older releases fall back to the reflective
			// getDeviceSerial.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				info.put(propertysreader.KEY_SN, android.os.Build.SERIAL);
			else
				info.put(propertysreader.KEY_SN, getDeviceSerial());
		}

		// No status callback is passed; readDiffBybrand decides whether brand readers run.
		boolean succeed = propertysreader.readPropertys(info, null, readDiffBybrand);

		if (succeed) {
			mDeviceInfos = info;
			return ErrDef.ErrorCode.NoError;
		} else {
			mDeviceInfos = info;
			return ErrDef.ErrorCode.READ_DEV_INFO_UNKNOW_ERROR;
		}
	}

	/**
	 * Calls Build's private static getString("ro.serialno") by reflection; the receiver instance
	 * is ignored for a static method, and any reflection failure is logged and leaves "unknown".
	 */
	public static String getDeviceSerial() {
		String serial = "unknown";
		try {
			Class<?> c = Class.forName("android.os.Build");
			Class<?> paraTypes = Class.forName("java.lang.String");
			Method method = c.getDeclaredMethod("getString", paraTypes);
			if (!method.isAccessible())
				method.setAccessible(true);
			serial = (String) method.invoke(new android.os.Build(), "ro.serialno");
		} catch (ClassNotFoundException e) {
			MLog.e(e);
		} catch (NoSuchMethodException e) {
			MLog.e(e);
		} catch (InvocationTargetException e) {
			MLog.e(e);
		} catch (IllegalAccessException e) {
			MLog.e(e);
		}
		return serial;
	}

	public static String valueOf(String key) {
		// Reads and caches device info on first use or when the cache lacks a device id; keys not
		// present or stored as null give "".
		if (mDeviceInfos == null || !mDeviceInfos.containsKey(KEY_DEVICE_ID))
			readDeviceInfo(new HashMap<String, Object>(), true);

		// readDeviceInfo always stores a device id key, so even after a failed read the cache
		// keeps later calls from reading again.
		return StringUtil.getDefaultEmpty(mDeviceInfos, key);
	}

	/**
	 * Convenience overload with brand readers enabled.
	 */
	static boolean readPropertys(Map<String, Object> props, ReadInfoStatusCallback callback) {
		return readPropertys(props, callback, true);
	}

	/**
	 * Returns false without adding anything to props when getprop output is empty; otherwise
	 * returns true only when a nonempty device id ends up in props.
	 */
	static boolean readPropertys(Map<String, Object> props, ReadInfoStatusCallback callback, boolean readDiffBybrand) {
		ShellUtils shell = ShellUtils.newInstance();
		Map<String, Object> allProps = new HashMap<String, Object>();
		// getprop prints one "[key]: [value]" line per property.
		String propStr = shell.execJniCmd("getprop"); // 使用getprop 读取所有接口
		if (!StringUtil.isEmpty(propStr)) {
			String[] listLine = propStr.split("\n");
			for (String str : listLine) {

				// Lines without the bracketed key/value form, such as continuation lines of
				// multi-line values, are logged and skipped.
				java.util.regex.Pattern p = java.util.regex.Pattern.compile("\\[(.*)\\]:\\s*\\[(.*)\\]");
				java.util.regex.Matcher m = p.matcher(str);

				if (!m.find()) {
					MLog.i(str + " not match ----------------------");
					continue;
				}

				// Example: "[ro.build.id]: [ABC123]" splits into "[ro.build.id" and "ABC123]", and
				// stripping brackets gives key ro.build.id with value ABC123; a value containing
				// "]: [" gives more than two parts and the line is dropped.
				String[] info = str.split("\\]:\\s*\\[");
				if (info.length == 2) {
					String key = info[0].trim().replace("[", "").replace("]", "");
					String value = info[1].trim().replace("[", "").replace("]", "");
					allProps.put(key, value);
				}
			}

			// The dumpsys IMEI lookup is skipped when the app's pid resource equals that id;
			// otherwise the first "Device ID = digits" match replaces the seeded IMEI.
			if (!"com.altevia.root.en".equals(UtilBase.getContext().getString(R.string.pid))) {
				propStr = shell.exec("dumpsys iphonesubinfo", false, -1).msg();
				java.util.regex.Pattern rxImei = java.util.regex.Pattern.compile("Device ID = (\\d+)");
				java.util.regex.Matcher matcher = rxImei.matcher(propStr);
				if (matcher.find()) {
					props.put(KEY_IMEI, matcher.group(1).trim());
				}
			}
			// Baseband is copied as is; a value starting with "MAUI." also stores "mtk" as the
			// vendor id.
			if (allProps.containsKey("gsm.version.baseband")) {
				props.put(KEY_BASEBAND, allProps.get("gsm.version.baseband"));
				if (StringUtil.getDefaultEmpty(allProps, "gsm.version.baseband").startsWith("MAUI.")) {
					props.put(KEY_VID, "mtk");
				}
			}

			// The battery level is stored as an int when UtilBase reports a positive level, but as
			// a digit String when parsed from the "level: N" line of dumpsys battery.
			if (UtilBase.getBatteryLevel() > 0) {
				props.put(KEY_BATTERY_LEVEL, UtilBase.getBatteryLevel());
			} else {
				propStr = shell.exec("dumpsys battery").msg();
				if (!StringUtil.isEmpty(propStr)) {
					java.util.regex.Pattern rxBattery = java.util.regex.Pattern.compile("level: (\\d+)");
					java.util.regex.Matcher matcher = rxBattery.matcher(propStr);
					if (matcher.find()) {
						props.put(KEY_BATTERY_LEVEL, matcher.group(1).trim());
					}
				}
			}
			props.put(KEY_KERNEL_VERSION, shell.exec("cat /proc/version", false, -1).msg());

			// The sdcard partition is tried first; if its total is not positive the emmc partition
			// is used, and 0 for both is stored when neither yields a line.
			float[] sizes = getParatitionSize("sdcard");
			float sd_total = sizes[0];
			float sd_free = sizes[1];
			if (sd_total <= 0) {
				sizes = getParatitionSize("emmc");
				sd_total = sizes[0];
				sd_free = sizes[1];
			}
			props.put(KEY_SDCARD_SIZE, sd_total);
			props.put(KEY_SDCARD_FREE, sd_free);

			// Detailed reading runs last so its property values overwrite the Build-derived
			// defaults seeded by readDeviceInfo.
			readDetailedPropertys(allProps, props, readDiffBybrand);

			return !(StringUtil.getDefaultEmpty(props, KEY_DEVICE_ID).equals(""));
		}
		return false;
	}

	// 用df命令读分区信息，返回 (total_size, free)，读取失败时为 0
	public static float[] getParatitionSize(String part) {
		ShellUtils shell = ShellUtils.newInstance();
		String[] sl = shell.exec("df " + part, false, -1).successMsg.split("\n");
		float[] sizes = new float[2];
		// Only lines containing the partition name with exactly five whitespace-separated columns
		// count: column 1 is total and column 3 free, e.g. "/sdcard 12.5G 3.1G 9.4G 4096" gives
		// 12.5*1024^3 total; the first such line with a nonzero total wins.
		for (String s : sl) {
			if (s.contains(part)) {
				String[] ss = s.split("\\s+");
				if (ss.length == 5) {
					float total = formatSize(ss[1]);
					float free = formatSize(ss[3]);
					if (total != 0) {
						sizes[0] = total;
						sizes[1] = free;
						return sizes;
					}
				}
			}
		}
		return sizes;
	}

	/**
	 * Parses "key<split>value" lines, skipping "#" comments and lines without the separator; split
	 * is a regex, an existing non-null entry is kept so the first occurrence wins, and "a=b=c"
	 * stores key a with an empty value. Always returns true.
	 */
	public static boolean readStrPropertys(String string, Map<String, Object> props, String split) {
		String[] sl = string.split("\n");
		for (String s : sl) {
			s = s.trim();
			if (!s.startsWith("#") && s.contains(split)) {
				String[] kv = s.split(split);
				String key = kv[0].trim();
				if (props.get(key) == null) {
					String value = kv.length == 2 ? kv[1] : "";
					props.put(key.trim(), value.trim());
				}
			}
		}
		return true;
	}

	public static float formatSize(String sizeStr) {
		String s = sizeStr.toLowerCase(Locale.getDefault()).trim();
		float size = 0;
		// unit is how many suffix characters to cut: 2 for suffixes ending in "b" such as "mb",
		// otherwise 1; a string with no k, m or g suffix, like "4096", gives 0.
		int unit = s.endsWith("b") ? 2 : 1;
		if (s.endsWith("gb") || s.endsWith("g")) {
			// The unit ("G" or "GB") is cut off, so "1.5G" gives 1.5 * 1024^3 = 1610612736 and
			// "512MB" gives 536870912; a number that does not parse throws NumberFormatException to
			// the caller.
			size = Float.parseFloat(s.substring(0, s.length() - unit)) * 1024.0f * 1024 * 1024;
		} else if (s.endsWith("mb") || s.endsWith("m")) {
			size = Float.parseFloat(s.substring(0, s.length() - unit)) * 1024.0f * 1024;
		} else if (s.endsWith("kb") || s.endsWith("k")) {
			// Example: "256K" gives 256 * 1024 = 262144.
			size = Float.parseFloat(s.substring(0, s.length() - unit)) * 1024.0f;
		}
		return size;
	}

	public static void readDetailedPropertys(Map<String, Object> orgi_prop, Map<String, Object> dst_prop) {
		readDetailedPropertys(orgi_prop, dst_prop, true);
	}

	/**
	 * Raw properties absent from orgi_prop are looked up as null, so their output keys are written
	 * with null values rather than skipped.
	 */
	public static void readDetailedPropertys(Map<String, Object> orgi_prop, Map<String, Object> dst_prop,
			boolean readDiffBybrand) {
		dst_prop.put(KEY_ANDROID_VERSION, orgi_prop.get("ro.build.version.release"));
		if (orgi_prop.containsKey("ro.build.version.sdk")) {
			dst_prop.put(KEY_SDK_VERSION, orgi_prop.get("ro.build.version.sdk"));
		}
		if (!StringUtil.getDefaultEmpty(orgi_prop, "ro.product.manufacturer").toLowerCase(Locale.getDefault()).equals("unknown"))
			dst_prop.put(KEY_MANUFACTURER, orgi_prop.get("ro.product.manufacturer"));
		dst_prop.put(KEY_BRAND, orgi_prop.get("ro.product.brand"));
		dst_prop.put(KEY_DEVICE_ID, orgi_prop.get("ro.product.device"));
		dst_prop.put(KEY_MANUFACTURER, orgi_prop.get("ro.product.manufacturer"));
		dst_prop.put(KEY_MODEL_NAME, orgi_prop.get("ro.product.model"));
		dst_prop.put(KEY_DISPLAY_VERSION, orgi_prop.get("ro.build.display.id"));
		dst_prop.put(KEY_INCREMENTAL_VERSION, orgi_prop.get("ro.build.version.incremental"));

		String vid = "";
		// On API 14 and later, the USB gadget sysfs files supply serial, product id and vendor id
		// with newlines removed; the serial is stored even when empty.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			String serial = ShellUtils.newInstance().exec("cat /sys/class/android_usb/android0/iSerial").msg()
					.replaceAll("\n", "");
			dst_prop.put(KEY_SN, serial);
			String pid = ShellUtils.newInstance().exec("cat /sys/class/android_usb/android0/idProduct").msg()
					.replaceAll("\n", "");
			dst_prop.put(KEY_PID, pid);
			vid = ShellUtils.newInstance().exec("cat /sys/class/android_usb/android0/idVendor").msg()
					.replaceAll("\n", "");
		}
		// Falls back to the manufacturer table when sysfs gave no vendor id or the API level is
		// below 14.
		if (StringUtil.isEmpty(vid)) {
			vid = getVendorIdByManufacturer(StringUtil.getDefaultEmpty(dst_prop, KEY_MANUFACTURER));
		}
		dst_prop.put(KEY_VID, vid);
		if (StringUtil.isEmpty(vid)) {
			vid = getVendorIdByManufacturer(StringUtil.getDefaultEmpty(dst_prop, KEY_MANUFACTURER));
			dst_prop.put(KEY_VID, vid);
		}
		// The USB serial is replaced by ro.serialno when it is missing or empty.
		if (dst_prop.get(KEY_SN) == null || StringUtil.isEmpty(dst_prop.get(KEY_SN))) {
			dst_prop.put(KEY_SN, orgi_prop.get("ro.serialno"));
		}
		dst_prop.put(KEY_FINGERPRINT, orgi_prop.get("ro.build.fingerprint"));
		dst_prop.put(KEY_REGION, orgi_prop.get("ro.csc.sales_code"));
		dst_prop.put(KEY_DESCRIPTION, orgi_prop.get("ro.build.description"));
		dst_prop.put(KEY_DESCRIPTION, orgi_prop.get("ro.build.description"));
		dst_prop.put(KEY_BOARD, orgi_prop.get("ro.product.board"));
		dst_prop.put(KEY_HARDWARE, orgi_prop.get("ro.hardware"));
		dst_prop.put(KEY_BRAND, orgi_prop.get("ro.product.brand"));
		dst_prop.put(KEY_DEVICE_ID, orgi_prop.get("ro.product.device"));
		dst_prop.put(KEY_MANUFACTURER, orgi_prop.get("ro.product.manufacturer"));
		dst_prop.put(KEY_MODEL_NAME, orgi_prop.get("ro.product.model"));
		dst_prop.put(KEY_DISPLAY_VERSION, orgi_prop.get("ro.build.display.id"));
		dst_prop.put(KEY_FIRMWARE_VERSION, orgi_prop.get("ro.build.id"));
		// Each file below is read with a single read call of at most 1024 chars, so only the start
		// of /proc/cpuinfo is parsed and later lines are never seen.
		int buff_len = 1024;
		FileReader reader = null;
		// 读取CPU相关信息
		try {
			char[] buff = new char[buff_len];
			reader = new FileReader("/proc/cpuinfo");
			Properties properties = new Properties();
			// Properties splits keys at whitespace, so "CPU architecture: 7" would yield key
			// "CPU"; rewriting it as "CPU_architecture: 7" keeps the whole name as key with value
			// 7.
			properties.load(new StringReader(String.valueOf(buff, 0, reader.read(buff)).replaceAll("CPU\\s+", "CPU_")));
			reader.close();
			dst_prop.put(KEY_CPU_HARDWARE, properties.getProperty("Hardware", ""));
			dst_prop.put(KEY_CPU_PROCESSOR, properties.getProperty("Processor", ""));
			dst_prop.put(KEY_CPU_ARCHITECHURE, properties.getProperty("CPU_architecture", ""));
			buff = new char[buff_len];
			reader = new FileReader("/proc/version");
			int read = reader.read(buff);
			reader.close();
			dst_prop.put(KEY_CORE_VERSION, String.valueOf(buff, 0, read).trim());
		} catch (IOException e1) {
			MLog.e(e1);
		} finally {
			// Closing again here covers an exception thrown between opening and the explicit
			// close; closing an already closed reader has no effect.
			if(reader != null)
				try {
					reader.close();
				} catch (IOException e1) {
					MLog.e(e1);
				}
		}

		// Brand readers run after all generic copies, so the matching reader's values override
		// them.
		if (readDiffBybrand) {
			for (int i = 0; i < prop_readers.length; i++) {
				prop_read_func func = prop_readers[i];
				if (func == null)
					break;

				if (!func.read(orgi_prop, dst_prop))
					continue;

				// 只要发现一个品牌适合就不再搜索，因为不可能存在两种不同品牌转换情况
				break;
			}
			return;
		}

	}

	/**
	 * Returns false only when the file cannot be read; read errors are printed and still return
	 * true. The shell and /proc steps in readDetailedPropertys describe the running device, not
	 * the file.
	 */
	public static boolean readPropertysByFile(Map<String, Object> props, String fileName) {
		File file = new File(fileName);
		if (!file.canRead())
			return false;
		RandomAccessFile rFile = null;
		try {
			rFile = new RandomAccessFile(file, "r");
			// The whole file is read at once into a buffer sized from its length cast to int.
			byte[] bytes = new byte[(int) file.length()];
			rFile.readFully(bytes);
			String propStr = StringUtil.convertASCIIToString(bytes);
			Map<String, Object> allProps = new HashMap<String, Object>();
			readStrPropertys(propStr, allProps, "=");
			readDetailedPropertys(allProps, props);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (rFile != null) {
				try {
					rFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	// /sys/class/android_usb/android0/idVendor
	public static String getVendorIdByManufacturer(String manufacturer) {
		switch (manufacturer.toLowerCase(Locale.getDefault())) {
		case "samsung":
			return "04E8";
		case "google":
			return "18D1";
		case "htc":
			return "0BB4";
		case "lg":
			return "1004";
		case "k-touch":
		case "k_touch":
		case "k touch":
			return "24E3";
		case "motorola":
			return "22B8";
		case "huawei":
			return "12D1";
		case "sony ericsson":
		case "sony-ericsson":
		case "sony_ericsson":
			return "0FCE";
		case "nec":
			return "0409";
		case "pantech":
			return "10A9";
		case "lenovo":
			return "17EF";
		case "acer":
			return "0502";
		case "dell":
			return "413C";
		case "pmc sierra":
		case "pmc_sierra":
		case "pmc-sierra":
			return "04DA";
		case "toshiba":
			return "0930";
		case "kyocera":
			return "0482";
		case "zte":
			return "19D2";
		case "asus":
			return "0B05";
		case "garmin_asus":
			return "091E";
		case "foxconn":
			return "0489";
		case "sk telesys":
		case "sk-telesys":
		case "sk_telesys":
			return "1F53";
		case "fujitsu":
		case "fujitsu_toshiba":
			return "04C5";
		case "kt tech":
		case "kt-tech":
		case "kt_tech":
			return "2116";
		case "hisense":
			return "109B";
		case "qualcomm":
			return "05C6";
		case "sharp":
			return "04DD";
		case "nvidia":
			return "0955";
		case "pegatron":
			return "1D4D";
		case "nook":
			return "2080";
		case "teleepoch":
			return "2340";
		case "sony":
			return "054C";
		case "otgv":
			return "2257";
		case "philips":
			return "0471";
		// An unknown or empty manufacturer gives "", which callers test with StringUtil.isEmpty to
		// detect no match.
		default:
			return "";
		}

	}
}
