/*
 * Immutable name/value pair that HttpClient.post URL-encodes into one "name=value" form field.
 */
package com.caldanor.dzzw.oauth.model;

/**
 * POST表单参数
 */
public class PostParameter {

	private final String name;

	private final String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
