/*
 * Sends signed POST requests to the sign-on server through the HttpClient shared by OauthRequest,
 * and turns the answers into model objects. Each public method builds a fresh parameter list; the
 * three-argument getResult appends client_id, time and an MD5 sign to it, joins the configured
 * base url with a path and posts. Calls that need a bearer set the token on the shared client
 * first and pass withToken as true. An OauthException is caught and folded into a result carrying
 * its status code and message, so callers check getStatusCode instead of catching.
 */
package com.caldanor.dzzw.oauth.http;

import org.json.JSONObject;
import com.caldanor.dzzw.oauth.model.OauthException;
import com.caldanor.dzzw.oauth.model.OauthToken;
import com.caldanor.dzzw.oauth.model.PostParameter;
import com.caldanor.dzzw.oauth.model.UserInfo;
import com.caldanor.dzzw.oauth.util.OauthConfig;
import com.caldanor.dzzw.oauth.util.ServiceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HTTP请求类
 */
public class OauthHttpRequest implements OauthRequest {

	@Override
	public OauthToken ticketValidate(String ticket) {
		OauthToken token = null;
		List<PostParameter> params = new ArrayList<PostParameter>();
		params.add(new PostParameter("grant_type", "authorization_code"));
		params.add(new PostParameter("ticket", ticket) );
		try {
			OauthResponse result = this.getResult(params, "oauth/token");
			if (result != null) {
				token = new OauthToken(result);
			}
		} catch (OauthException e) {
			// A token answer missing any expected field ends here with status -1, because
			// OauthToken wraps the JSON error without giving a status.
			token = new OauthToken(e.getStatusCode(), e.getMessage());
		}
		return token;
	}
	
	
	/**
	 * 开始调用ssoserver接口
	 *
	 */
	protected OauthResponse getResult(List<PostParameter> params,String path) throws OauthException {
		return getResult(params, path, false);
	}
	
	/**
	 * Appends to params in place, so a list must not be reused across calls. A base of abc with
	 * path oauth/token gives abc/oauth/token, and a base of abc/ gives the same.
	 */
	protected OauthResponse getResult(List<PostParameter> params,String path,boolean withToken) throws OauthException {
		OauthResponse results = null;
		String url = OauthConfig.getProperty("url");
		String client_id = OauthConfig.getProperty("client_id");
		String client_secret = OauthConfig.getProperty("client_secret");
		String time = ServiceUtil.getTime(); 
		String sign = ServiceUtil.getMd5Sing(client_id,client_secret,time);
		params.add(new PostParameter("client_id",client_id));
		params.add(new PostParameter("time",time));
		params.add(new PostParameter("sign",sign));
		if (!url.endsWith("/")) {
			url += "/";
		}
		url += path;
		results = client.post(url, params,withToken);
		System.out.println("sso url:"+url+";client_id:"+client_id+",\u748b\u51aa\u6564\u93c2\u89c4\u7876\u951b\ufffd"+path+",\u6769\u65bf\u6d16\u934a\u7877\u7d30"+results.getStatusCode());
		return results;
	}

	@Override
	public UserInfo getUserInfo(String token) {
		UserInfo userInfo = null;
		List<PostParameter> params = new ArrayList<PostParameter>();
		try {
			// Sets the bearer on the client shared by every OauthRequest, so it must come before
			// the getResult call that posts with it.
			client.setToken(token);
			OauthResponse result = this.getResult(params, "api/basic_user_info/get_user_info/1.0",true);
			if (result != null) {
				userInfo = new UserInfo(result);
			}
		} catch (OauthException e) {
			userInfo = new UserInfo(e.getStatusCode(), e.getMessage());
		}
		return userInfo;
	}


	@Override
	public OauthToken getTokenByCredentials() {
		OauthToken token = null;
		List<PostParameter> params = new ArrayList<PostParameter>();
		params.add(new PostParameter("grant_type", "client_credentials"));
		params.add(new PostParameter("scope", "read,write") );
		try {
			OauthResponse result = this.getResult(params, "oauth/token");
			if (result != null) {
				token = new OauthToken(result);
			}
		} catch (OauthException e) {
			token = new OauthToken(e.getStatusCode(), e.getMessage());
		}
		return token;
	}

	@Override
	public JSONObject registerUser(String token, Map<String, String> userinfo) {
		JSONObject json = new JSONObject();
		List<PostParameter> params = new ArrayList<PostParameter>();		
		try {
			for(Map.Entry<String, String> entry : userinfo.entrySet()) {
				params.add(new PostParameter(entry.getKey(), entry.getValue()));
			}
			client.setToken(token);
			OauthResponse result = this.getResult(params, "api/register/user/1.0",true);
			// The server's JSON is returned as is; only an OauthException yields an object with a
			// lone error key.
			json = result.asJSONObject();
		} catch (OauthException e) {
			json.put("error", e.getMessage());
		}
		return json;
	}

}
