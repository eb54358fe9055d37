package com.caldanor.dzzw.oauth.model;

import com.caldanor.dzzw.oauth.http.OauthResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo extends OauthCallResult {

	private static final long serialVersionUID = 3540405581452154260L;
	
	private String userid;

    private String loginpwd;
	
	/**
	 * @param statusCode
	 * @param errMsg
	 */
	public UserInfo(int statusCode, String errMsg) {
		// Failure form: userid and loginpwd stay null.
		super(statusCode, errMsg);
	}

	/**
	 * @param res
	 * @throws OauthException
	 */
	public UserInfo(OauthResponse res) throws OauthException {
		// Expects {"result":{"USER_ID":...,"LOGIN_PWD":...}}. Both keys are required, and the
		// status becomes 200 only after both are read. Otherwise OauthException carries the raw
		// body.
		super(res);
		JSONObject json = res.asJSONObject();
		JSONObject result;
		try {
			result = json.getJSONObject("result");
			userid = result.getString("USER_ID");
			setLoginpwd(result.getString("LOGIN_PWD"));
			super.setStatusCode(200);
		} catch (JSONException je) {
			throw new OauthException(
					je.getMessage() + ":" + json.toString(), je);
		}
		
	}

	/**
	 * @return the userid
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @param userid the userid to set
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * @return the loginpwd
	 */
	public String getLoginpwd() {
		return loginpwd;
	}

	/**
	 * @param loginpwd the loginpwd to set
	 */
	public void setLoginpwd(String loginpwd) {
		this.loginpwd = loginpwd;
	}
	
}
