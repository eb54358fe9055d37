/*
 * Holds the status and raw body of one reply; asJSONObject parses the body on every call and wraps
 * a parse failure in an OauthException whose message holds the parser's text and the body.
 */
package com.caldanor.dzzw.oauth.http;

import com.caldanor.dzzw.oauth.model.OauthException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ssoserver的一次应答：HTTP状态和内容
 */
public class OauthResponse {

	private final int statusCode;

	private final String responseAsString;

	public OauthResponse(int statusCode, String responseAsString) {
		this.statusCode = statusCode;
		this.responseAsString = responseAsString;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponseAsString() {
		return responseAsString;
	}

	public JSONObject asJSONObject() throws OauthException {
		try {
			return new JSONObject(responseAsString);
		} catch (JSONException je) {
			throw new OauthException(je.getMessage() + ":" + responseAsString, je);
		}
	}
}
