/*
 * Pins ErrDef's three lookups: constant to display name, string to message and string to constant,
 * including how null, empty and unknown input fall back.
 */
package com.altevia.phone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.altevia.phone.util.ErrDef.ErrorCode;

import org.junit.Test;

public class ErrDefTest {
	private final ErrDef errDef = new ErrDef();

	@Test
	public void nameByCode() {
		assertEquals("too many devices", errDef.getErrorNameByCode(ErrorCode.TooManyDevices));
		// A null code reads as "no_error"; the loop then requires a non-null name for every
		// constant.
		assertEquals("no_error", errDef.getErrorNameByCode(null));
		for (ErrorCode code : ErrorCode.values()) {
			assertNotNull(code.name(), errDef.getErrorNameByCode(code));
		}
	}

	@Test
	public void messageByNameOrConstantName() {
		assertEquals("no_sdcard", errDef.getErrorMsgByErrCodeStr("no_sdcard"));
		// A string that matches neither a display name nor a constant name comes back unchanged,
		// so the upper-case "NO_SDCARD" is not treated as "no_sdcard".
		assertEquals("no_sdcard", errDef.getErrorMsgByErrCodeStr("NoSdcrad"));
		assertEquals("NO_SDCARD", errDef.getErrorMsgByErrCodeStr("NO_SDCARD"));
		assertEquals("", errDef.getErrorMsgByErrCodeStr(""));
		assertNull(errDef.getErrorMsgByErrCodeStr(null));
	}

	@Test
	public void codeByNameOrConstantName() {
		assertEquals(ErrorCode.WrongPassword, errDef.getErrorCodeByErrorStr("wrong_password"));
		// Constant names match with case and spaces ignored, so "WRONGPASSWORD" and "Need Adb"
		// both resolve, while a display name must match exactly: a leading space makes it
		// UndefError.
		assertEquals(ErrorCode.WrongPassword, errDef.getErrorCodeByErrorStr("WRONGPASSWORD"));
		assertEquals(ErrorCode.NeedADB, errDef.getErrorCodeByErrorStr("Need Adb"));
		// Null and empty both mean NoError, while any other unmatched string is UndefError.
		assertEquals(ErrorCode.NoError, errDef.getErrorCodeByErrorStr(""));
		assertEquals(ErrorCode.NoError, errDef.getErrorCodeByErrorStr(null));
		assertEquals(ErrorCode.UndefError, errDef.getErrorCodeByErrorStr("no such error"));
		assertEquals(ErrorCode.UndefError, errDef.getErrorCodeByErrorStr(" wrong_password"));
	}
}
