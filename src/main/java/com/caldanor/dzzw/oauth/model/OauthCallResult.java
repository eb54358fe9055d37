/*
 * Outcome of one call to the server, as an HTTP status and an error text; callers compare the
 * status with 200 before trusting the call.
 */
package com.caldanor.dzzw.oauth.model;

import com.caldanor.dzzw.oauth.http.OauthResponse;

import java.io.Serializable;

/**
 * 调用ssoserver接口的结果
 */
public class OauthCallResult implements Serializable {

	private static final long serialVersionUID = 5092741735816279813L;

	private int statusCode;

	private String errMsg;

	/**
	 * @param statusCode
	 * @param errMsg
	 */
	public OauthCallResult(int statusCode, String errMsg) {
		this.statusCode = statusCode;
		this.errMsg = errMsg;
	}

	/**
	 * @param res 取其HTTP状态
	 */
	public OauthCallResult(OauthResponse res) {
		// Only the status is taken from the reply, so a result built this way has a null errMsg.
		this.statusCode = res.getStatusCode();
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
