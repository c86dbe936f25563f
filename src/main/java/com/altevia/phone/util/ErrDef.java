/*
 * Defines the app's error codes as an enum with fixed numbers and, in each ErrDef instance, a
 * table that maps every code to a name string used with the language files. The numbers are
 * grouped by area: 100s for device and connection, 130s for adb, root and flashing, 160s for write
 * and setup, 200s for scripts, 300s for network, 400s for files and ROM packages, 500s for user
 * actions, 800 for unsupported and 999 for undefined. Lookups run both ways, from a code to a
 * display name and from a string back to a message or an enum constant.
 */
package com.altevia.phone.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// 错误定义的类

public class ErrDef 
{
	// 错误码定义
	public enum ErrorCode {
		NoError(0),
		
		TooManyDevices(100),							// 太多设备
		NoDeciveFound (101),							// 没有发现可用的设备
		WaitForDeviceTimeout(102),						// 等待设备超时
		DeviceTypeMismatching(103),						// 设备型号不匹配

		ToolsError(104),								// 工具错误
		NoSdcrad(105),									// 无SD卡
		NoSpace(106),									// 空间不足
		ConnectionUnstabitily(107),						// 连接不稳定
		NeedADB(108),									// 需要连接ADB
		LowMemory(109),									// 内存不足
		NeedUpdate(110),								// 需要更新
		OperationTimeout(111),							// 操作超时
		LowBattery(112),								// 电量过低
		READ_DEV_INFO_UNKNOW_ERROR(113),				// 未知的设备信息错误

		AdbError(130),									// Adb错误
		
		NeedRoot(132),									// 需要Root
		RebootFailed(133),								// 重启失败
		PushFileFailed(134),							// 推送文件失败
		PullFileFailed(135),							// 拉取文件失败
		Locked(136),									// 设备被锁了
		UnlockFailed(137),								// 解锁设备失败
		FileBootFailed(138),							// 根据文件启动设备失败
		DeviceBootFailed(139),							// 设备启动失败
		FlashFailed (140),								// 刷机失败
		
		SSDLIsRunning(160),								// SSDL正在运行
		WriteTimeout(161),								// 写入超时
		SetupTimeout(162),								// 安装超时
		SamsungEmmcBug(163),		 					// 三星emmcbug
		
		NoScript(200),									// 没有发现脚本文件
		ScriptError(201),								// 脚本错误
		ScriptImportError(202),							// 脚本导入错误
		
		DownloadError(300),								// 下载错误
		ServerError(301),								// 服务器错误
		ServerDataParse (302),							// 服务器数据解析错误
		NoNetWork(303),									// 无网络连接
		
		FileNotFound(400),								// 文件未找到
		UnSupportArchivedFile(401),						// 不支持的压缩文件类型
		WrongPassword(402),								// 密码错误
		FileOpenError(403),								// 文件打开错误
		ExtractError(404),								// 解压错误
		UnknownRomType(405),							// 未知的ROM类型
		RomPackageNotFound(406),						// ROM包未发现
		RomFileCheckError(407),							// ROM包校验错误
		SignVerifyFailed(408),							// 签名校验错误
		DangerAppFound(409),							// 发现危险APP
		RomAlreadyInDownloadQueue(410),					// ROM已在下载队列中
		RomListNotFound(411),							// romlist文件未找到
		
		UserCanceled(500),								// 用户放弃了执行
		CableDisconnected(501),							// USB断开连接线
		
		NotSupport(800),								// 不支持的功能

		UndefError(999);								// 未定义错误

		/**
		 * getValue returns this number, which differs from ordinal(): TooManyDevices has ordinal 1
		 * but value 100.
		 */
		private int value;
		ErrorCode(int value)	{
			this.value=value;
		}
		public int getValue() {
			return value;
		}
	}

	// 错误码对应的名字
	public class ErrorCodeName {
		/**
		 * ErrorCodeName is an inner, non-static class, so making one needs an ErrDef instance.
		 */
		public ErrorCodeName(String name, String msg) {
			this.name = name;
			this.msg = msg;
		}
		String name;
		String msg;
	}

	// 错误码的名称定义，方便和语言包配合
	public Map<ErrorCode, String> errorNames = new HashMap<ErrorCode, String> ();

	/**
	 * Each ErrDef builds its own errorNames table here. The field is public, so callers can change
	 * it afterwards.
	 */
	public ErrDef () {
		// Every ErrorCode constant gets an entry. Most names are lowercase with underscores, but
		// "need adb", "adb error" and "flash failed" use spaces and "SamsungEmmcBug" is mixed
		// case, so exact-match lookups must use these strings as written.
		errorNames.put(ErrorCode.NoError, 								"no_error");
		errorNames.put(ErrorCode.TooManyDevices, 						"too_many_devices");
		errorNames.put(ErrorCode.TooManyDevices, 						"too_many_devices");
		errorNames.put(ErrorCode.NoDeciveFound , 						"no_device_found");
		errorNames.put(ErrorCode.WaitForDeviceTimeout, 					"wait_for_device_timeout");
		errorNames.put(ErrorCode.DeviceTypeMismatching, 				"device_type_mismatching");
		errorNames.put(ErrorCode.ToolsError, 							"tools_error");
		errorNames.put(ErrorCode.NoSdcrad, 								"no_sdcard");
		errorNames.put(ErrorCode.NoSpace, 								"no_space");
		errorNames.put(ErrorCode.ConnectionUnstabitily, 				"connection_unstabitily");
		errorNames.put(ErrorCode.NeedADB, 								"need adb");
		errorNames.put(ErrorCode.LowMemory, 							"low_memory");
		errorNames.put(ErrorCode.NeedUpdate, 							"need_update");
		errorNames.put(ErrorCode.OperationTimeout, 						"operation_timeout");
		errorNames.put(ErrorCode.LowBattery, 							"low_battery");
		errorNames.put(ErrorCode.READ_DEV_INFO_UNKNOW_ERROR, 			"read_dev_info_unknow_error"); 	
		errorNames.put(ErrorCode.AdbError,								"adb error");
		errorNames.put(ErrorCode.NeedRoot,								"need_root");
		errorNames.put(ErrorCode.RebootFailed,							"reboot_failed");
		errorNames.put(ErrorCode.PushFileFailed,						"push_file_failed");
		errorNames.put(ErrorCode.PullFileFailed,						"pull_file_failed");
		errorNames.put(ErrorCode.Locked,								"locked");
		errorNames.put(ErrorCode.UnlockFailed,							"unlock_failed");
		errorNames.put(ErrorCode.FileBootFailed,						"file_boot_failed");
		errorNames.put(ErrorCode.DeviceBootFailed,						"device_boot_failed");
		errorNames.put(ErrorCode.FlashFailed, 							"flash failed");
		errorNames.put(ErrorCode.SSDLIsRunning, 						"ssdl_is_running");
		errorNames.put(ErrorCode.WriteTimeout, 							"write_timeout");
		errorNames.put(ErrorCode.SetupTimeout, 							"setup_timeout");
		errorNames.put(ErrorCode.SamsungEmmcBug, 						"SamsungEmmcBug");
		errorNames.put(ErrorCode.NoScript, 								"no_script");
		errorNames.put(ErrorCode.ScriptError, 							"script_error");
		errorNames.put(ErrorCode.ScriptImportError, 					"script_import_error");
		errorNames.put(ErrorCode.DownloadError, 						"download_error");
		errorNames.put(ErrorCode.ServerError, 							"server_error");
		errorNames.put(ErrorCode.ServerDataParse, 						"server_data_parse");
		errorNames.put(ErrorCode.NoNetWork, 							"no_net_work");
		errorNames.put(ErrorCode.FileNotFound, 							"file_not_found");
		errorNames.put(ErrorCode.UnSupportArchivedFile, 				"unsupport_archived_file");
		errorNames.put(ErrorCode.WrongPassword,							"wrong_password");
		errorNames.put(ErrorCode.FileOpenError, 						"file_open_error");
		errorNames.put(ErrorCode.ExtractError, 							"extract_error");
		errorNames.put(ErrorCode.UnknownRomType,						"unknown_rom_type");
		errorNames.put(ErrorCode.RomPackageNotFound,					"rom_package_not_found");
		errorNames.put(ErrorCode.RomFileCheckError, 					"rom_check_error");
		errorNames.put(ErrorCode.SignVerifyFailed, 						"sign_verify_failed");
		errorNames.put(ErrorCode.DangerAppFound, 						"danger_app_found");
		errorNames.put(ErrorCode.RomAlreadyInDownloadQueue, 			"rom_already_in_download_queue");
		errorNames.put(ErrorCode.RomListNotFound, 						"rom_list_not_found");
		errorNames.put(ErrorCode.UserCanceled,							"user_canceled");
		errorNames.put(ErrorCode.CableDisconnected, 					"cable_disconnected");
		errorNames.put(ErrorCode.NotSupport, 							"not_support");
		errorNames.put(ErrorCode.UndefError,							"undef_error");
	}

	public String getErrorNameByCode(ErrorCode errcode) {
		// A null code returns the stored "no_error" unchanged, while ErrorCode.NoError goes
		// through the else branch and returns "no error".
		String s = "no_error";
		if (null == errcode) {
			s = errorNames.get(ErrorCode.NoError);
		} else {
			// Underscores become spaces for display, so "low_battery" gives "low battery". The
			// lookup relies on the code being in errorNames, which the constructor ensures for
			// every constant.
			s = errorNames.get(errcode).replace("_", " ");
		}

		return s;
	}

	// 通过错误码字符串查找错误信息
	public String getErrorMsgByErrCodeStr(String errcode) {
		// A string that matches nothing is returned unchanged.
		String str = errcode;
		Set<ErrorCode> errset = errorNames.keySet();
		
		for (ErrorCode err : errset) {
			String ss = errorNames.get(err);
			// The match is exact and case-sensitive, against either the stored name or the
			// constant name. Both "no_space" and "NoSpace" lead to
			// StringUtil.getString("no_space").
			if (ss.equals(errcode) || err.toString().equals(errcode)) {
				str = StringUtil.getString(ss);
				break;
			}
		}
		
		return str;
	}

	// 查找对应的错误枚举
	public ErrorCode getErrorCodeByErrorStr (String errStr) {
		// This is the result when nothing matches, e.g. "no-such-error" gives UndefError.
		ErrorCode errcode = ErrorCode.UndefError;
		
		// Input that StringUtil.isEmpty reports as empty means no error, not an unknown one.
		if (StringUtil.isEmpty(errStr)) {
			return ErrorCode.NoError;
		}

		// 遍历错误定义
		Set<ErrorCode> errors = errorNames.keySet();
		for(ErrorCode error : errors) {
			String errorname = error.toString();
			// The match ignores case and trims the stored strings but not errStr. So "LOWBATTERY"
			// and "low_battery" both give LowBattery, while " low_battery" with a leading space
			// gives UndefError.
			if ( errorname.trim().equalsIgnoreCase(errStr) ||		 // 查找枚举生成的字符串
					errorNames.get(error).trim().equalsIgnoreCase(errStr))			 {		// 查找语言文件生成的字符串
				errcode = error;
				break;
			}
		}

		return errcode;
	}
}
