package com.altevia.phone.util;

import java.util.HashMap;
import java.util.Map;

// 全局设置

public class Settings {
	// 调试模式，正式渠道包会关闭（见StatisticUtil.initChannel）
	public static boolean Debug = true;

	// 操作类型
	public enum ActionType {
		Root,				// Root
		Flash,				// 刷机
		RemoveRoot			// 移除Root
	}

	// 操作类型对应的名字
	public static Map<ActionType, String> getActionTypeNames() {
		Map<ActionType, String> names = new HashMap<ActionType, String>();
		names.put(ActionType.Root, "Root");
		names.put(ActionType.Flash, "Flash");
		names.put(ActionType.RemoveRoot, "RemoveRoot");
		return names;
	}
}
