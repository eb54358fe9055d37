/*
 * Holds the outcome of a token request: either an error status with a message, or the access
 * token, expiry, refresh token and type read from the server's JSON.
 */
package com.caldanor.dzzw.oauth.model;

import com.caldanor.dzzw.oauth.http.OauthResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAuth token
 */
public class OauthToken extends OauthCallResult {

	private static final long serialVersionUID = -3015513874992572208L;

	private String token;

    private String expireIn;

    private String refreshToken;

    private String utype;

    public void setToken(String token) {
        this.token = token;
    }


    public OauthToken(int statusCode, String errMsg) {
		super(statusCode, errMsg);
	}

	public OauthToken(OauthResponse res) throws OauthException {
		super(res);
		JSONObject json = res.asJSONObject();
		try {
			// All four keys are required; a missing one is rethrown as an OauthException with the
			// JSON text, and status 200 is set only when every read succeeds.
			token = json.getString("access_token");
			expireIn = json.getString("expires_in");
			refreshToken = json.getString("refresh_token");
			utype = json.getString("token_type");
			super.setStatusCode(200);
		} catch (JSONException je) {
			throw new OauthException(
					je.getMessage() + ":" + json.toString(), je);
		}
    }

    public String getToken() {
        return token;
    }

    public String getExpireIn() {
        return expireIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUtype() {
        return utype;
    }
}
