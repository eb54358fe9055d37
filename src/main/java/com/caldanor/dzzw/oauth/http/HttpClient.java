/*
 * Sends form-encoded POST requests over HttpURLConnection and turns each reply into an
 * OauthResponse or an OauthException. A caller first stores a bearer token with setToken and then
 * calls post on the same thread with withToken true, so the Authorization header carries that
 * thread's token and never one set by another thread. post builds the body, writes it, reads the
 * status, and lets read drain whichever stream fits that status.
 */
package com.caldanor.dzzw.oauth.http;

import com.caldanor.dzzw.oauth.model.OauthException;
import com.caldanor.dzzw.oauth.model.PostParameter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

/**
 * 用HttpURLConnection发送表单POST请求
 */
public class HttpClient {

	/** 每个线程自己的token：client为所有请求共用 */
	private final ThreadLocal<String> token = new ThreadLocal<String>();

	public void setToken(String token) {
		this.token.set(token);
	}

	/**
	 * POST表单参数(UTF-8)，200返回应答，其他状态抛出OauthException
	 * @param url
	 * @param params
	 * @param withToken 是否加上 Authorization: Bearer token
	 * @return OauthResponse
	 * @throws OauthException 连接失败时状态为-1
	 */
	public OauthResponse post(String url, List<PostParameter> params, boolean withToken) throws OauthException {
		// Both are assigned inside the try; the catch always throws, so they are set whenever the
		// code after the try runs.
		int statusCode;
		String body;
		try {
			StringBuilder form = new StringBuilder();
			for (PostParameter param : params) {
				// The separator goes before every pair but the first: [a=1, b=2] gives "a=1&b=2",
				// and an empty list gives an empty body.
				if (form.length() > 0) {
					form.append('&');
				}
				// URLEncoder turns a space into '+' and other reserved characters into %XX escapes
				// of their UTF-8 bytes.
				form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			if (withToken) {
				con.setRequestProperty("Authorization", "Bearer " + token.get());
			}
			// The body is written and the stream closed before getResponseCode, which sends the
			// request and waits for the reply.
			OutputStream out = con.getOutputStream();
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			statusCode = con.getResponseCode();
			// HttpURLConnection hands a non-200 body over only through getErrorStream, which can
			// be null when the reply has no body; read maps null to "".
			body = read(statusCode == 200 ? con.getInputStream() : con.getErrorStream());
		} catch (IOException e) {
			// The message carries the URL and the exception's text, with the exception kept as the
			// cause.
			throw new OauthException(url + ":" + e, e);
		}
		if (statusCode == 200) {
			return new OauthResponse(statusCode, body);
		}
		OauthException error;
		try {
			// A JSON error body is attached as a JSONObject; a body that is not JSON, such as an
			// HTML 404 page, goes into the message text instead.
			error = new OauthException(url + " HTTP " + statusCode, new JSONObject(body), statusCode);
		} catch (JSONException je) {
			error = new OauthException(url + " HTTP " + statusCode + ":" + body, je, statusCode);
		}
		throw error;
	}

	private static String read(InputStream in) {
		if (in == null) {
			return "";
		}
		// The "\A" delimiter matches only at the start of input, so next() returns the whole
		// stream as one token; an empty stream has no token and gives "".
		try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return scanner.hasNext() ? scanner.next() : "";
		}
	}
}
