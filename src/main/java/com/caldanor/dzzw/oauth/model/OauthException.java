/*
 * Carries an error from a sign-on call together with a status code, which stays -1 unless a
 * constructor supplies one.
 */
package com.caldanor.dzzw.oauth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Oauth抛出的异常
 */
public class OauthException extends Exception{ 
	
	private static final long serialVersionUID = 7839646292161469911L;
	private int statusCode = -1;
	private String request;
	private String error;
	private String errorDescription;
	public OauthException(String msg, Exception cause) {
		super(msg, cause);
	}
	public OauthException(String msg, Exception cause,int statusCode) {
		super(msg, cause);
		this.statusCode = statusCode;
	}
	
	/**
	 * Needs error, error_description and request keys in json; if any is absent, getString throws
	 * JSONException before the exception is built. The message has request appended directly after
	 * the description.
	 */
	public OauthException(String msg, JSONObject json,int statusCode) throws JSONException {
		super(msg + "\n error:"+json.getString("error")+" error_description:"+json.getString("error_description")+json.getString("request"));
		this.statusCode = statusCode;
		this.error = json.getString("error");
		this.errorDescription = json.getString("error_description");
		this.request = json.getString("request");
	}

	public int getStatusCode() {
		return statusCode;
	}
	public String getRequest() {
		return request;
	}
	public String getError() {
		return error;
	}
	public String getErrorDescription() {
		return errorDescription;
	}


}
