/*
 * Checks UtilBase's version strings, MAC address lookup and clipboard copy against Robolectric's
 * shadowed services.
 */
package com.altevia.phone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilBaseTest {
	@Test
	public void versionFromManifest() {
		// The version string joins version_name and version_code with an underscore: "1.0" and "1"
		// give "1.0_1".
		assertEquals("1.0_1", UtilBase.getVersion());
		assertEquals("1", UtilBase.getVersionMap().get("version_code"));
		assertEquals("1.0", UtilBase.getVersionMap().get("version_name"));
	}

	@Test
	public void macAddressReadFromWifiOnceThenKeptInRgpref() {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("12:34:56:78:9a:bc");
		shadowOf(wifi).setConnectionInfo(info);
		// Wifi is off, yet the address is still read and wifi is left off afterwards.
		wifi.setWifiEnabled(false);

		assertEquals("12:34:56:78:9a:bc", UtilBase.getMacAddress(context));
		assertFalse(wifi.isWifiEnabled());
		SharedPreferences rgpref = context.getSharedPreferences("rgpref", Context.MODE_PRIVATE);
		// The first read stores the address in the "rgpref" preferences under wifi_mac_addr.
		assertEquals("12:34:56:78:9a:bc", rgpref.getString("wifi_mac_addr", ""));

		// Once stored, the saved address wins: a changed wifi address is not read again.
		shadowOf(info).setMacAddress("00:00:00:00:00:01");
		assertEquals("12:34:56:78:9a:bc", UtilBase.getMacAddress(context));
	}

	@Test
	public void copyToClipBoardSetsClipAndShowsToast() {
		Context context = RuntimeEnvironment.getApplication();
		// The first argument becomes the first clip item and the second is shown as a toast.
		UtilBase.copyToClipBoard("IMEI 3569", "copied");
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("IMEI 3569", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("copied", ShadowToast.getTextOfLatestToast());
	}
}
