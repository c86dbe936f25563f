package com.altevia.phone.util.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// JSON文本和Map/List之间的转换

public class HttpDataWrap {

	/**
	 * JSON对象文本转成Map，嵌套的对象为Map、数组为List，JSON的null为null
	 * @return 不是JSON对象的文本返回null
	 */
	public static Map<String, Object> getMapForJson(String json) {
		if (json == null) {
			return null;
		}
		try {
			Object value = new JSONTokener(json).nextValue();
			if (!(value instanceof JSONObject)) {
				return null;
			}
			return toMap((JSONObject) value);
		} catch (JSONException e) {
			return null;
		}
	}

	// Map转成JSON文本，嵌套的Map、List、数组一起转换
	public static String MapToJson(Map<?, ?> map) {
		if (map == null) {
			return new JSONObject().toString();
		}
		return toJsonObject(map).toString();
	}

	public static String getJsonStrByDataType(Map<?, ?> map) {
		return MapToJson(map);
	}

	private static Map<String, Object> toMap(JSONObject obj) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, fromJson(obj.get(key)));
		}
		return map;
	}

	private static List<Object> toList(JSONArray arr) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < arr.length(); i++) {
			list.add(fromJson(arr.get(i)));
		}
		return list;
	}

	private static Object fromJson(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return toList((JSONArray) value);
		}
		if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}

	private static JSONObject toJsonObject(Map<?, ?> map) {
		JSONObject obj = new JSONObject();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			try {
				obj.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
			} catch (JSONException e) {
				// toJson已把非法数字转成文本，这里不会发生
			}
		}
		return obj;
	}

	private static Object toJson(Object value) {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof Map) {
			return toJsonObject((Map<?, ?>) value);
		}
		if (value instanceof Collection) {
			JSONArray arr = new JSONArray();
			for (Object o : (Collection<?>) value) {
				arr.put(toJson(o));
			}
			return arr;
		}
		if (value.getClass().isArray()) {
			JSONArray arr = new JSONArray();
			int len = Array.getLength(value);
			for (int i = 0; i < len; i++) {
				arr.put(toJson(Array.get(value, i)));
			}
			return arr;
		}
		if ((value instanceof Double || value instanceof Float)
				&& (Double.isNaN(((Number) value).doubleValue())
						|| Double.isInfinite(((Number) value).doubleValue()))) {
			// JSON不能表示NaN和无穷大，写成文本
			return value.toString();
		}
		if (value instanceof String || value instanceof Boolean || value instanceof Number) {
			return value;
		}
		return value.toString();
	}
}
