/*
 * Parses a company identifier from a server answer by reading CORPORATE_ID inside a result object
 * and marking the call as status 200. A missing field becomes an OauthException that carries the
 * JSON text.
 */
package com.caldanor.dzzw.oauth.model;

import com.caldanor.dzzw.oauth.http.OauthResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class CorporateInfo extends OauthCallResult{

	private static final long serialVersionUID = 2892168626675252627L;
	private String corpid;
	
	/**
	 * @param statusCode
	 * @param errMsg
	 */
	public CorporateInfo(int statusCode, String errMsg) {
		super(statusCode, errMsg);
	}

	/**
	 * @param res
	 * @throws OauthException
	 */
	public CorporateInfo(OauthResponse res) throws OauthException {
		super(res);
		JSONObject json = res.asJSONObject();
		JSONObject result;
		try {
			result = json.getJSONObject("result");
			setCorpid(result.getString("CORPORATE_ID"));
			// Reached only once CORPORATE_ID has been read; otherwise the constructor throws
			// before any status is set.
			super.setStatusCode(200);
		} catch (JSONException je) {
			throw new OauthException(
					je.getMessage() + ":" + json.toString(), je);
		}
		
	}

	/**
	 * @return the corpid
	 */
	public String getCorpid() {
		return corpid;
	}

	/**
	 * @param corpid the corpid to set
	 */
	public void setCorpid(String corpid) {
		this.corpid = corpid;
	}

}
