package com.altevia.phone.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// 解压的基类

public abstract class UnPack {
	protected ErrDef.ErrorCode mLastError = ErrDef.ErrorCode.NoError;

	public UnPack(Context context) {
	}

	public abstract boolean open(String file, String password);

	public abstract void close();

	public abstract boolean exists(String file);

	public abstract boolean isDir(String file);

	public abstract String getType();

	public abstract boolean extract(String targetFolder, String param);

	public abstract List<String> list(String param);

	// 按类型创建解压对象，""或"zip"返回UtilsZip，其它类型不支持返回null
	public static UnPack new_unpack(Context context, String type) {
		if (type == null || type.length() == 0 || type.equalsIgnoreCase("zip")) {
			return new UtilsZip(context);
		}
		return null;
	}

	// 打开、列出文件、关闭；打不开时返回空列表
	public List<String> easyList(String file, String password, String param) {
		if (!open(file, password)) {
			return new ArrayList<String>();
		}
		List<String> ret = list(param);
		close();
		return ret;
	}
}
