package com.altevia.phone.util;

import android.os.Environment;

import java.io.File;

// SD卡工具

public class SdcardUtils {

	/**
	 * 取外部存储的下载目录
	 * @param bytesNeeded 需要的空间（字节）
	 * @param out 成功时把下载目录追加到这里
	 * @return 成功返回NoError，没有SD卡返回NoSdcrad，空间不足返回NoSpace
	 */
	public static ErrDef.ErrorCode getDownloadDir(long bytesNeeded, StringBuffer out) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return ErrDef.ErrorCode.NoSdcrad;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			return ErrDef.ErrorCode.NoSdcrad;
		}
		dir.mkdirs();
		if (!dir.isDirectory()) {
			return ErrDef.ErrorCode.NoSdcrad;
		}
		if (dir.getUsableSpace() < bytesNeeded) {
			return ErrDef.ErrorCode.NoSpace;
		}
		out.append(dir.getAbsolutePath());
		return ErrDef.ErrorCode.NoError;
	}
}
