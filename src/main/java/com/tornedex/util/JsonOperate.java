/*
 * Converts between JSON text and objects through one shared Jackson mapper that ignores properties
 * the target class lacks, reporting any failure as null.
 */
package com.tornedex.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON 与实体类之间的转换。
 */
public class JsonOperate {

	public static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * 把 JSON 文本转换为指定类的对象；文本无法解析时返回 null。
	 */
	public static <T> T readValue(String json, Class<T> valueType) {
		try {
			// Callers can't tell a failure from a document that is the JSON null.
			return mapper.readValue(json, valueType);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 把对象转换为 JSON 文本；无法转换时返回 null。
	 */
	public static String toJSon(Object object) {
		try {
			return mapper.writeValueAsString(object);
		} catch (Exception e) {
			return null;
		}
	}
}
