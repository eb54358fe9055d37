/*
 * Serializable holder pairing a token with a UserInfo so both sit in one session entry; each field
 * stays null until set.
 */
package com.caldanor.dzzw.oauth.model;

import java.io.Serializable;

/**
 * session中保存的token和用户信息
 */
public class OauthCache implements Serializable {

	private static final long serialVersionUID = -6416208447931460112L;

	private String token;

	private UserInfo user;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}
}
