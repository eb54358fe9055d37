/*
 * One static map of settings shared by all callers; init replaces it, and getProperty throws
 * NullPointerException until init has run.
 */
package com.caldanor.dzzw.oauth.util;

import java.util.Map;

/**
 * OauthClient的配置：client_id、client_secret、url
 */
public class OauthConfig {

	private static Map<String, String> properties;

	public static void init(Map<String, String> map) {
		properties = map;
	}

	public static String getProperty(String name) {
		return properties.get(name);
	}
}
