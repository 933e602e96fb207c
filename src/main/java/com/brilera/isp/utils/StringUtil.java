/*
 * Static string helpers: blank checks, an MD5 hex digest, a countdown text, conversions between
 * lists, org.json values and maps, random alphanumeric text, and comma joining and splitting.
 */
package com.brilera.isp.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 字符串工具类
 */
public class StringUtil {

	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * 判断是否为空: null 或只含空白
	 */
	public static boolean empty(String str) {
		return !notEmpty(str);
	}

	/**
	 * 判断是否不为空: 不为 null, 且 toString() 去掉空白后不是空串
	 */
	public static boolean notEmpty(Object obj) {
		// trim strips every character up to space, so null, "" and "  " all count as empty; any
		// other object is judged by its toString.
		return obj != null && obj.toString().trim().length() > 0;
	}

	/**
	 * MD5 加密, 返回 32 位小写十六进制串 (缓存文件名用)
	 */
	public static String MD5Encode(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff stops negative bytes from sign-extending, and single digits
				// are padded, so byte 0x0a gives "0a" and a digest is always 32 characters.
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 距离 time (毫秒) 还剩的时间, 如 "2天3小时5分钟"; time 已过返回 null
	 */
	public static String getDateString(long time) {
		long left = time - System.currentTimeMillis();
		if (left <= 0) {
			return null;
		}
		// Whole minutes come first and the rest is truncated. 93,930,000 ms is 1565 minutes: 1
		// day, 26 % 24 = 2 hours and 5 minutes, giving "1天2小时5分钟". With a day left, hours show
		// even at 0; under a minute left gives "0分钟".
		long minutes = left / (60 * 1000);
		long days = minutes / (24 * 60);
		long hours = minutes / 60 % 24;
		minutes = minutes % 60;
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days).append("天");
		}
		if (days > 0 || hours > 0) {
			sb.append(hours).append("小时");
		}
		sb.append(minutes).append("分钟");
		return sb.toString();
	}

	/**
	 * 字符串列表转成 JSON 数组, 如 ["a","b"]
	 */
	public static JSONArray getJsonArrayFormStringList(List<String> list) {
		JSONArray array = new JSONArray();
		// A null list gives an empty array rather than null.
		if (list != null) {
			for (String str : list) {
				array.put(str);
			}
		}
		return array;
	}

	/**
	 * 整数列表转成 JSON 数组字符串, 如 [1,2]
	 */
	public static String getJsonArrayFormIntegerList(List<Integer> list) {
		JSONArray array = new JSONArray();
		if (list != null) {
			for (Integer i : list) {
				array.put(i);
			}
		}
		return array.toString();
	}

	/**
	 * JSON 对象字符串转成 Map; 解析失败返回 null
	 */
	public static Map<String, Object> getMap(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * JSON 数组字符串转成 Map 列表; 解析失败返回 null
	 */
	public static List<Map<String, Object>> getList(String json) {
		try {
			JSONArray array = new JSONArray(json);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws if any element is not an object, which makes the whole
				// result null.
				list.add(toMap(array.getJSONObject(i)));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		// Values stay as org.json returns them: nested JSONObject or JSONArray values are not
		// converted, and a JSON null becomes JSONObject.NULL.
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, object.get(key));
		}
		return map;
	}

	/**
	 * 随机字符串 (字母和数字)
	 */
	public static String getRandomString(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 列表用逗号连成字符串, 如 "1,2,3"
	 */
	public static String listToString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/**
	 * 逗号分隔的字符串拆成数组, listToString 的反向
	 */
	public static String[] stringToList(String str) {
		// String.split drops trailing empty pieces, so "1,2," gives two elements; "" gives one
		// empty string, so an empty list joined and split back has one element.
		return str.split(",");
	}
}
