/*
 * Tests the property reader through a getprop stub, which prints the file named by the
 * GETPROP_FILE environment variable. setDeviceProps writes that file before a test calls
 * readDeviceInfo, and removeDeviceProps deletes it after each test. Other tests cover per-brand
 * readers, build.prop and string parsing, vendor ids, size strings and df partition sizes. valueOf
 * is read after readDeviceInfo and gives the last values read, even when the read failed.
 */
package com.altevia.phone.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class propertysreaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// getprop (stubs/bin) prints the file surefire names in GETPROP_FILE
	private static void setDeviceProps(String... lines) throws IOException {
		// If GETPROP_FILE is unset, new File(null) throws NullPointerException, so the test run
		// must set it.
		File f = new File(System.getenv("GETPROP_FILE"));
		f.getParentFile().mkdirs();
		// The lines are joined by newlines with no trailing one, so a call with no arguments
		// writes an empty file.
		Files.write(f.toPath(), String.join("\n", lines).getBytes());
	}

	// other tests see no getprop output: the device's Build values
	@After
	public void removeDeviceProps() {
		// The result of delete is ignored, so a test that never wrote the file still passes this
		// step.
		new File(System.getenv("GETPROP_FILE")).delete();
	}

	/**
	 * Takes alternating keys and values, so map("a", "1", "b", "2") gives {a=1, b=2}. An odd count
	 * throws ArrayIndexOutOfBoundsException, and a repeated key keeps its later value.
	 */
	private static Map<String, Object> map(String... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void readDeviceInfoReadsGetpropAndDf() throws IOException {
		setDeviceProps("ro.product.manufacturer=samsung", "ro.product.model=SM-G900F", "ro.product.device=klte",
				"ro.build.PDA=G900FXXU1", "ro.serialno=R58M", "gsm.version.baseband=MAUI.11A");
		Map<String, Object> info = new HashMap<String, Object>();
		// With brand readers on, the Samsung reader uses the model as device id, ro.build.PDA as
		// internal version and 04E8 as vendor id.
		assertEquals(ErrDef.ErrorCode.NoError, propertysreader.readDeviceInfo(info, true));
		assertEquals("SM-G900F", info.get(propertysreader.KEY_DEVICE_ID));
		assertEquals("G900FXXU1", info.get(propertysreader.KEY_INTERNAL_VERSION));
		assertEquals("04E8", info.get(propertysreader.KEY_VID));
		assertEquals("R58M", info.get(propertysreader.KEY_SN));
		assertEquals("MAUI.11A", info.get(propertysreader.KEY_BASEBAND));
		// The stored size and free values must equal a fresh getParatitionSize("sdcard") exactly,
		// with delta 0.
		float total = (Float) info.get(propertysreader.KEY_SDCARD_SIZE);
		assertArrayEquals(new float[] {total, (Float) info.get(propertysreader.KEY_SDCARD_FREE)},
				propertysreader.getParatitionSize("sdcard"), 0);
		assertTrue(total > 0);

		assertEquals("SM-G900F", propertysreader.valueOf(propertysreader.KEY_MODEL_NAME));
		assertEquals(String.valueOf(total), propertysreader.valueOf(propertysreader.KEY_SDCARD_SIZE));
		// An unknown key, and a known key with no value such as region, both give an empty string.
		assertEquals("", propertysreader.valueOf("no.such.key"));
		assertEquals("", propertysreader.valueOf(propertysreader.KEY_REGION));

		// without the brand readers: the generic values
		assertEquals(ErrDef.ErrorCode.NoError, propertysreader.readDeviceInfo(info, false));
		assertEquals("klte", info.get(propertysreader.KEY_DEVICE_ID));
		assertNull(info.get(propertysreader.KEY_INTERNAL_VERSION));
	}

	@Test
	public void readDeviceInfoFailsWithoutDeviceId() throws IOException {
		// There is no ro.product.device, so the read fails, yet valueOf still returns the
		// manufacturer it parsed.
		setDeviceProps("ro.product.manufacturer=acme", "ro.product.model=A1");
		Map<String, Object> info = new HashMap<String, Object>();
		assertEquals(ErrDef.ErrorCode.READ_DEV_INFO_UNKNOW_ERROR, propertysreader.readDeviceInfo(info, true));
		assertEquals("acme", propertysreader.valueOf(propertysreader.KEY_MANUFACTURER));

		// With an empty getprop output, the read fails again; the model falls back to Build.MODEL
		// and the base version to "1".
		setDeviceProps();
		assertEquals(ErrDef.ErrorCode.READ_DEV_INFO_UNKNOW_ERROR, propertysreader.readDeviceInfo(info, true));
		assertEquals(android.os.Build.MODEL, propertysreader.valueOf(propertysreader.KEY_MODEL_NAME));
		assertEquals("1", propertysreader.valueOf(propertysreader.KEY_BASE_VERSION));
	}

	@Test
	public void vendorReadersFillTheirFieldsOnTopOfTheGenericOnes() {
		Map<String, Object> samsung = new HashMap<String, Object>();
		// "Samsung" in mixed case still selects the Samsung reader: ril.sw_ver gives base version
		// and ro.build.PDA gives internal version.
		propertysreader.readDetailedPropertys(map("ro.product.manufacturer", "Samsung", "ro.product.model", "SM-G900F",
				"ro.product.device", "klte", "ril.sw_ver", "G900FXXU1ANG2", "ro.build.PDA", "PDA1"), samsung);
		assertEquals(map(propertysreader.KEY_DEVICE_ID, "SM-G900F", propertysreader.KEY_BASE_VERSION, "G900FXXU1ANG2",
				propertysreader.KEY_INTERNAL_VERSION, "PDA1", propertysreader.KEY_VID, "04E8"),
				pick(samsung, propertysreader.KEY_DEVICE_ID, propertysreader.KEY_BASE_VERSION,
						propertysreader.KEY_INTERNAL_VERSION, propertysreader.KEY_VID));

		// For HTC, ro.aa.romver gives internal version, ro.aa.maincid gives "htc_cid" and
		// ro.bootloader gives "bl_ver". The vendor id is an empty string, not absent.
		Map<String, Object> htcProps = map("ro.product.manufacturer", "HTC Corporation", "ro.product.device", "m8",
				"ril.sw_ver", "RIL1", "ro.aa.romver", "4.16.401", "ro.aa.maincid", "HTC__001", "ro.bootloader", "3.19");
		Map<String, Object> htc = new HashMap<String, Object>();
		propertysreader.readDetailedPropertys(htcProps, htc);
		assertEquals(map(propertysreader.KEY_DEVICE_ID, "m8", propertysreader.KEY_INTERNAL_VERSION, "4.16.401",
				"htc_cid", "HTC__001", "bl_ver", "3.19", propertysreader.KEY_VID, ""),
				pick(htc, propertysreader.KEY_DEVICE_ID, propertysreader.KEY_INTERNAL_VERSION, "htc_cid", "bl_ver",
						propertysreader.KEY_VID));
		// HTC adds no base version to a map without one, but replaces an existing one with
		// ril.sw_ver, as the next three lines show.
		assertFalse(htc.containsKey(propertysreader.KEY_BASE_VERSION));
		htc = map(propertysreader.KEY_BASE_VERSION, "old");
		propertysreader.readDetailedPropertys(htcProps, htc);
		assertEquals("RIL1", htc.get(propertysreader.KEY_BASE_VERSION));

		Map<String, Object> googleProps = map("ro.product.manufacturer", "Google", "ro.product.model", "Pixel",
				"ro.product.device", "sailfish", "ro.boot.baseband", "BB1", "ril.sw_ver", "SW1", "ro.bootloader", "8996");
		// Google fills base version from ro.boot.baseband only when it is empty; "kept" below
		// survives. ril.sw_ver goes to internal version.
		Map<String, Object> google = map(propertysreader.KEY_BASE_VERSION, "");
		propertysreader.readDetailedPropertys(googleProps, google);
		assertEquals(map(propertysreader.KEY_DEVICE_ID, "sailfish", propertysreader.KEY_BASE_VERSION, "BB1",
				propertysreader.KEY_INTERNAL_VERSION, "SW1", "bl_ver", "8996", propertysreader.KEY_VID, "18D1"),
				pick(google, propertysreader.KEY_DEVICE_ID, propertysreader.KEY_BASE_VERSION,
						propertysreader.KEY_INTERNAL_VERSION, "bl_ver", propertysreader.KEY_VID));
		google = map(propertysreader.KEY_BASE_VERSION, "kept");
		propertysreader.readDetailedPropertys(googleProps, google);
		assertEquals("kept", google.get(propertysreader.KEY_BASE_VERSION));

		Map<String, Object> other = new HashMap<String, Object>();
		// An unknown manufacturer gets only the generic device id.
		propertysreader.readDetailedPropertys(map("ro.product.manufacturer", "acme", "ro.product.device", "a1"), other);
		assertEquals("a1", other.get(propertysreader.KEY_DEVICE_ID));
		assertFalse(other.containsKey(propertysreader.KEY_INTERNAL_VERSION));
	}

	/**
	 * Missing keys map to null, so a compare through pick cannot tell absent from null;
	 * containsKey checks cover that.
	 */
	private static Map<String, Object> pick(Map<String, Object> m, String... keys) {
		Map<String, Object> r = new HashMap<String, Object>();
		for (String k : keys) {
			r.put(k, m.get(k));
		}
		return r;
	}

	@Test
	public void readPropertysByFileReadsABuildProp() throws IOException {
		// The comment line is skipped, and spaces round "=" are trimmed, so the model reads "Nexus
		// 5X". ro.build.id maps to firmware version.
		File prop = tmp.newFile("build.prop");
		Files.write(prop.toPath(), ("# begin build properties\nro.build.id=MMB29M\nro.product.model = Nexus 5X\n"
				+ "ro.product.manufacturer=LGE\nro.product.device=bullhead\n").getBytes());
		Map<String, Object> props = new HashMap<String, Object>();
		assertTrue(propertysreader.readPropertysByFile(props, prop.getPath()));
		assertEquals("MMB29M", props.get(propertysreader.KEY_FIRMWARE_VERSION));
		assertEquals("Nexus 5X", props.get(propertysreader.KEY_MODEL_NAME));
		assertEquals("bullhead", props.get(propertysreader.KEY_DEVICE_ID));
		assertNull(props.get(propertysreader.KEY_REGION));

		// A file that does not exist makes the read return false.
		assertFalse(propertysreader.readPropertysByFile(props, new File(tmp.getRoot(), "none.prop").getPath()));
	}

	@Test
	public void readStrPropertysKeepsFirstValueAndSkipsCommentsAndBareLines() {
		Map<String, Object> props = new HashMap<String, Object>();
		// Traced: "# a=0" and "bare line" are skipped; k keeps 1 and "k =2" is dropped; "  a = b "
		// gives a=b; "x=y=z" and "e=" both give an empty value.
		assertTrue(propertysreader.readStrPropertys("# a=0\nbare line\nk=1\nk =2\n  a = b \nx=y=z\ne=", props, "="));
		assertEquals(map("k", "1", "a", "b", "x", "", "e", ""), props);
	}

	@Test
	public void vendorIdsAndSizes() {
		// The vendor id lookup ignores case; an unknown maker gives "".
		assertEquals("04E8", propertysreader.getVendorIdByManufacturer("SAMSUNG"));
		assertEquals("0FCE", propertysreader.getVendorIdByManufacturer("sony-ericsson"));
		assertEquals("", propertysreader.getVendorIdByManufacturer("acme"));

		// Units are powers of 1024: 1.5G is 1.5 * 1024^3 = 1610612736, " 512m " is trimmed to 512
		// * 1024^2, "2GB" is 2 * 1024^3 and "4.0K" is 4096. A bare number with no unit gives 0.
		assertEquals(1610612736f, propertysreader.formatSize("1.5G"), 0);
		assertEquals(536870912f, propertysreader.formatSize(" 512m "), 0);
		assertEquals(2147483648f, propertysreader.formatSize("2GB"), 0);
		assertEquals(4096f, propertysreader.formatSize("4.0K"), 0);
		assertEquals(0f, propertysreader.formatSize("4096"), 0);
	}

	@Test
	public void getParatitionSizeReadsTotalAndFreeColumnsOfDf() {
		// Index 0 is the total and index 1 the free space; both must lie within 1% of the total
		// space the File API reports.
		float[] root = propertysreader.getParatitionSize("/");
		File slash = new File("/");
		assertEquals(slash.getTotalSpace(), root[0], slash.getTotalSpace() * 0.01);
		assertEquals(slash.getUsableSpace(), root[1], slash.getTotalSpace() * 0.01);
		// a row of total 0 is skipped
		assertArrayEquals(new float[] {0, 0}, propertysreader.getParatitionSize("/proc"), 0);
	}
}
