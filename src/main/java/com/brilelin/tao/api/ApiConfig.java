package com.brilelin.tao.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Endpoint names and the common query string of every API call.
 */
public final class ApiConfig {
	/** Indexed by the request type. */
	public static final String[] endpoints = {"init", "checkVersion", "goodsList", "feedback", "click", "goodsReport", "activityList"};

	private static volatile String baseQuery = "";

	private ApiConfig() {
	}

	/**
	 * Stores the values sent with every call.
	 */
	public static void setQueryParams(int versionCode, int screenWidth, String channel, String pkg) {
		baseQuery = "&v=" + versionCode + "&sw=" + screenWidth + "&ch=" + encode(channel) + "&pn=" + encode(pkg);
	}

	/**
	 * "&v=..&sw=..&ch=..&pn=..", or "" before setQueryParams has run.
	 */
	public static String getBaseQuery() {
		return baseQuery;
	}

	/**
	 * This build always talks to the production server.
	 */
	public static boolean isTestMode() {
		return false;
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
