package com.lorsalix.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {
	// UserSettings keeps the preferences of the first app it sees, so all cases run in one test.
	@Test
	public void defaultsOnFirstRunThenValuesKeptInSettingPreferences() {
		SharedPreferences prefs = LorsaLixApp.getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
		assertTrue(UserSettings.isFirstRun());
		assertFalse(UserSettings.isAutoDownloadOnWifiOpen());
		assertEquals(9, UserSettings.getMaxDatabackUp());
		assertNull(UserSettings.getModleId());
		assertTrue(prefs.getBoolean("IsFirstUse", false));

		UserSettings.setFirstRun(false);
		UserSettings.setAutoDownloadOnWifiOpen(true);
		UserSettings.setMaxDatabackUp(3);
		UserSettings.setModleId("m7");
		UserSettings.init();
		assertFalse(UserSettings.isFirstRun());
		assertTrue(UserSettings.isAutoDownloadOnWifiOpen());
		assertEquals(3, UserSettings.getMaxDatabackUp());
		assertEquals("m7", UserSettings.getModleId());
		assertEquals(3, prefs.getInt("MaxDatabackUp", 0));
		assertEquals("m7", prefs.getString("modle_id", null));

		// What the preferences hold wins over the values in memory.
		prefs.edit().putBoolean("IsFirstUse", true).putBoolean("IsAutoDownloadOnWifiOpenKey", false)
				.putInt("MaxDatabackUp", 5).putString("modle_id", "m8").commit();
		UserSettings.init();
		assertTrue(UserSettings.isFirstRun());
		assertFalse(UserSettings.isAutoDownloadOnWifiOpen());
		assertEquals(5, UserSettings.getMaxDatabackUp());
		assertEquals("m8", UserSettings.getModleId());

		// Setters and getModleId first take what the preferences hold, as a new process must.
		prefs.edit().putInt("MaxDatabackUp", 7).commit();
		UserSettings.setFirstRun(false);
		assertEquals(7, prefs.getInt("MaxDatabackUp", 0));
		prefs.edit().putString("modle_id", "m9").commit();
		assertEquals("m9", UserSettings.getModleId());
	}
}
