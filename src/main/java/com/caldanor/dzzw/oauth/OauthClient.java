/*
 * Wraps the single sign-on server for a servlet app. oauthLogin or getTokenByCredentials obtains a
 * token through OauthRequest and, only on status 200, stores it in a per-session OauthCache,
 * creating and attaching that cache on first use. getUserInfo and registerUser then read the
 * cached token, so they return null until a token call has succeeded for the session. initConfig
 * must run before any call, since every request reads the server url and client credentials from
 * OauthConfig.
 */
package com.caldanor.dzzw.oauth;

import com.caldanor.dzzw.oauth.http.OauthHttpRequest;
import com.caldanor.dzzw.oauth.http.OauthRequest;
import org.json.JSONObject;
import com.caldanor.dzzw.oauth.model.OauthCache;
import com.caldanor.dzzw.oauth.model.OauthCallResult;
import com.caldanor.dzzw.oauth.model.OauthToken;
import com.caldanor.dzzw.oauth.model.UserInfo;
import com.caldanor.dzzw.oauth.util.OauthConfig;
import com.caldanor.dzzw.oauth.util.SessionUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * oauth 授权客户端
 */
public class OauthClient {

	/**
	 * Created eagerly; getInstance always hands back this one object, so all callers share
	 * orequest.
	 */
	private static OauthClient client = new OauthClient();
	OauthRequest orequest = new OauthHttpRequest();
	
	public static OauthClient getInstance() {
		return client;
	}
	/**
	 * 初始化OauthClient
	 * @param clientId 
	 * @param clientSecret
	 * @param url
	 */
	public static void initConfig(String clientId, String clientSecret, String url) {
		// These three keys are the names OauthHttpRequest reads back from OauthConfig.
		Map<String, String> map = new HashMap<String, String>();
		map.put("client_id", clientId);
		map.put("client_secret", clientSecret);
		map.put("url", url);
		OauthConfig.init(map);
	}
	
	/**
	 * oauth登录，成功返回token并加入cache
	 * @param request
	 * @param ticket
	 * @return OauthCallResult
	 */
	public OauthCallResult oauthLogin(HttpServletRequest request, String ticket) {
		OauthToken token = orequest.ticketValidate(ticket);
		// A failed exchange still returns the token object with its error status, but leaves the
		// session cache untouched.
		if (token != null && token.getStatusCode() == 200) {
			OauthCache cache = SessionUtil.getInstance().getCache(request);
			if (cache == null) {
				cache = new OauthCache();
				SessionUtil.getInstance().setCache(request, cache);
			}
			cache.setToken(token.getToken());
		}
		return token;
	}
	
	/**
	 * 获取用户信息
	 * @param request
	 * @return
	 */
	public UserInfo getUserInfo(HttpServletRequest request) {
		OauthCache cache = SessionUtil.getInstance().getCache(request);
		if (cache == null) {
			return null;
		}
		UserInfo userInfo = orequest.getUserInfo(cache.getToken());
		// A non-200 answer becomes null and is still written to the cache, clearing any user
		// stored earlier.
		if (200 != userInfo.getStatusCode()) {
			userInfo = null;
		}
		cache.setUser(userInfo);
		return userInfo;
	}
	
	/**
	 * 用client credentials获取token
	 * @param request
	 * @return
	 */
	public OauthCallResult getTokenByCredentials(HttpServletRequest request) {
		OauthToken token = orequest.getTokenByCredentials();
		if (token != null && token.getStatusCode() == 200) {
			OauthCache cache = SessionUtil.getInstance().getCache(request);
			if (cache == null) {
				cache = new OauthCache();
				SessionUtil.getInstance().setCache(request, cache);
			}
			cache.setToken(token.getToken());
		}
		return token;
	}
	/**
	 * 用户注册
	 * @param request
	 * @param userinfo
	 * @return
	 */
	public JSONObject registerUser(HttpServletRequest request,Map<String,String> userinfo){
		OauthCache cache = SessionUtil.getInstance().getCache(request);
		if (cache == null) {
			return null;
		}
		return orequest.registerUser(cache.getToken(),userinfo);
	}
}
