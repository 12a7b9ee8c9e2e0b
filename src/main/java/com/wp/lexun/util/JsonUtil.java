/*
 * Turns a JSON array string into a List of the given element class, using Gson with a
 * parameterized List type.
 */
package com.wp.lexun.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 转换工具
 */
public class JsonUtil {

	/** JSON 数组转为对象列表；没有数组时为空列表 */
	public static <T> List<T> convertJsonToList(String json, Class<T> clazz) {
		List<T> list = new Gson().fromJson(json,
				TypeToken.getParameterized(List.class, clazz).getType());
		// Gson returns null for null or empty input; that case becomes a new empty ArrayList.
		return list == null ? new ArrayList<T>() : list;
	}
}
