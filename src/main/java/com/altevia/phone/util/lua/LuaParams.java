package com.altevia.phone.util.lua;

import java.util.TreeMap;

// 脚本传给请求的参数表

public class LuaParams {
	private TreeMap<String, Object> params = new TreeMap<String, Object>();

	public TreeMap<String, Object> getAll() {
		return params;
	}

	public void put(String key, Object value) {
		params.put(key, value);
	}

	@Override
	public String toString() {
		return params.toString();
	}
}
