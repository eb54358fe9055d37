package com.caldanor.dzzw.oauth.http;

import org.json.JSONObject;
import com.caldanor.dzzw.oauth.model.OauthToken;
import com.caldanor.dzzw.oauth.model.UserInfo;

import java.util.Map;

/**
 * HTTP请求类
 */
public interface OauthRequest {
	/**
	 * An interface field is implicitly static and final, so one HttpClient serves every
	 * implementation and every call.
	 */
	static final HttpClient client = new HttpClient();
	
	/**
	 * ticket校验
	 */
	OauthToken ticketValidate(String ticket);
	
	/**
	 * 获取用户信息
	 * @param token
	 * @return
	 */
	UserInfo getUserInfo(String token);

	/**
	 * 用client credentials获取token
	 */
	OauthToken getTokenByCredentials();
	
	/**
	 * 用户注册
	 * @param token
	 * @param userinfo
	 * @return
	 */
	JSONObject registerUser(String token,Map<String,String> userinfo);
}
