/*
 * Integration tests that run OauthClient against an in-process SsoServer, started once per class
 * on a free port and stopped after the last test. Users come from register, which takes a
 * client-credentials token and registers through the client, and tickets from ticketFor, which
 * signs in as a browser would and reads the redirect. The tests check that tokens and users land
 * in the request's session cache, that refusals and failed connections surface as statuses, nulls
 * or error replies, and that concurrent threads each send their own bearer token.
 */
package com.caldanor.dzzw.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldanor.dzzw.oauth.http.OauthHttpRequest;
import com.caldanor.dzzw.oauth.http.OauthResponse;
import com.caldanor.dzzw.oauth.model.OauthCallResult;
import com.caldanor.dzzw.oauth.model.OauthException;
import com.caldanor.dzzw.oauth.model.OauthToken;
import com.caldanor.dzzw.oauth.model.PostParameter;
import com.caldanor.dzzw.oauth.model.UserInfo;
import com.caldanor.dzzw.oauth.util.ServiceUtil;
import com.caldanor.dzzw.oauth.util.SessionUtil;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sso.SsoServer;

public class OauthClientTest {

	private static SsoServer sso;

	private final OauthClient client = OauthClient.getInstance();

	@BeforeClass
	public static void startSso() throws IOException {
		// Port 0 lets the system pick a free port; getPort then reports the one actually bound.
		sso = new SsoServer(0, "test-client", "test-secret");
	}

	@AfterClass
	public static void stopSso() {
		sso.stop();
	}

	@Before
	public void initConfig() {
		// Runs before every test because some tests switch to a wrong secret or a bad URL;
		// resetting stops those changes leaking into later tests.
		OauthClient.initConfig("test-client", "test-secret", "http://127.0.0.1:" + sso.getPort());
	}

	@Test
	public void credentialsTokenGoesIntoSession() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The cast relies on getTokenByCredentials returning an OauthToken when the server grants
		// the token.
		OauthToken token = (OauthToken) client.getTokenByCredentials(request);
		assertEquals(200, token.getStatusCode());
		assertEquals(token.getToken(), SessionUtil.getInstance().getCache(request).getToken());
	}

	@Test
	public void registerUserReturnsServerReply() {
		// The stub answers {"result":{"USER_ID":...}}, echoing the id it stored.
		assertEquals("reg", register("reg", "pwd").getJSONObject("result").getString("USER_ID"));
	}

	@Test
	public void loginByTicketPutsTokenInSession() throws IOException {
		register("login", "pwd");
		MockHttpServletRequest request = new MockHttpServletRequest();
		// A ticket can be exchanged only once, since the stub removes it on use; each test
		// therefore fetches a fresh one.
		OauthToken token = (OauthToken) client.oauthLogin(request, ticketFor("login"));
		assertEquals(200, token.getStatusCode());
		assertEquals(token.getToken(), SessionUtil.getInstance().getCache(request).getToken());
	}

	@Test
	public void userInfoIsReadAndKeptInCache() throws IOException {
		register("info", "info-pwd");
		MockHttpServletRequest request = new MockHttpServletRequest();
		// System.out is captured across the login and the user fetch so the check below can search
		// the output; the finally restores it even if a call throws.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		UserInfo user;
		try {
			client.oauthLogin(request, ticketFor("info"));
			user = client.getUserInfo(request);
		} finally {
			System.setOut(stdout);
		}
		assertEquals("info", user.getUserid());
		assertEquals("info-pwd", user.getLoginpwd());
		// The user returned must equal the one kept in the session cache.
		assertEquals(user, SessionUtil.getInstance().getCache(request).getUser());
		// the token and the password are not printed
		String log = printed.toString();
		assertFalse(log, log.contains(SessionUtil.getInstance().getCache(request).getToken()) || log.contains("info-pwd"));
	}

	@Test
	public void userInfoIsFetchedWithEachCallersOwnToken() throws IOException {
		register("first", "pwd");
		register("second", "pwd");
		// Tokens for two users are taken straight from OauthHttpRequest, outside any session.
		final String first = new OauthHttpRequest().ticketValidate(ticketFor("first")).getToken();
		final String second = new OauthHttpRequest().ticketValidate(ticketFor("second")).getToken();
		// another thread sets its own token and fetches its user between this call's setToken and its post
		OauthHttpRequest request = new OauthHttpRequest() {
			private Thread other;

			@Override
			protected OauthResponse getResult(List<PostParameter> params, String path, boolean withToken) throws OauthException {
				// other is set before the thread starts, so when that thread's getUserInfo reaches
				// this same override it skips the block instead of starting another thread.
				if (other == null) {
					other = new Thread(() -> getUserInfo(second));
					other.start();
					try {
						other.join();
					} catch (InterruptedException e) {
						throw new OauthException(e.toString(), e);
					}
				}
				return super.getResult(params, path, withToken);
			}
		};
		// Passing shows this thread still sent the first user's token although the second's was
		// set later on the other thread.
		assertEquals("first", request.getUserInfo(first).getUserid());
	}

	@Test
	public void usedOrUnknownTicketIsRefusedWithoutCache() throws IOException {
		register("twice", "pwd");
		String ticket = ticketFor("twice");
		assertEquals(200, client.oauthLogin(new MockHttpServletRequest(), ticket).getStatusCode());
		// The first login used up the ticket, so both the reused ticket and an unknown one get the
		// stub's 400 invalid_grant, and no cache is made for the request.
		for (String refused : new String[] { ticket, "ST-unknown" }) {
			MockHttpServletRequest request = new MockHttpServletRequest();
			OauthCallResult result = client.oauthLogin(request, refused);
			assertEquals(400, result.getStatusCode());
			assertTrue(result.getErrMsg(), result.getErrMsg().contains("invalid_grant"));
			assertNull(SessionUtil.getInstance().getCache(request));
		}
	}

	@Test
	public void serverRefusalsGiveStatusNullOrErrorReply() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		client.getTokenByCredentials(request);
		// a client token has no user; a user needs a USER_ID
		assertNull(client.getUserInfo(request));
		// With no USER_ID the stub answers 400, and the "HTTP 400" text matches the message
		// HttpClient.post builds for a non-200 reply.
		assertTrue(client.registerUser(request, new HashMap<String, String>()).getString("error").contains("HTTP 400"));
		// A wrong secret changes the expected sign, so the stub refuses the token request with 401
		// invalid_client.
		OauthClient.initConfig("test-client", "wrong-secret", "http://127.0.0.1:" + sso.getPort());
		OauthCallResult result = client.getTokenByCredentials(new MockHttpServletRequest());
		assertEquals(401, result.getStatusCode());
		assertTrue(result.getErrMsg(), result.getErrMsg().contains("invalid_client"));
	}

	@Test
	public void noJsonErrorOrNoConnectionGivesStatus() {
		// The extra path matches no context on the stub, whose 404 body is not JSON, yet the
		// status still comes through.
		OauthClient.initConfig("test-client", "test-secret", "http://127.0.0.1:" + sso.getPort() + "/nowhere/");
		assertEquals(404, client.getTokenByCredentials(new MockHttpServletRequest()).getStatusCode());
		// Nothing normally listens on port 1, so the connection fails and the status is -1.
		OauthClient.initConfig("test-client", "test-secret", "http://127.0.0.1:1/");
		assertEquals(-1, client.getTokenByCredentials(new MockHttpServletRequest()).getStatusCode());
	}

	@Test
	public void withoutCacheUserInfoAndRegisterGiveNull() {
		// A fresh request has no cached token, so both calls give null.
		assertNull(client.getUserInfo(new MockHttpServletRequest()));
		assertNull(client.registerUser(new MockHttpServletRequest(), new HashMap<String, String>()));
	}

	@Test
	public void signIsMd5OfClientSecretAndTime() {
		// The expected value is the MD5 of "abc", so the three arguments are joined in the order
		// given.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", ServiceUtil.getMd5Sing("a", "b", "c"));
		// Fourteen digits match the yyyyMMddHHmmss pattern.
		assertTrue(ServiceUtil.getTime().matches("\\d{14}"));
	}

	private JSONObject register(String userId, String password) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// registerUser needs a token in this request's session, so one is fetched first; without
		// it the call gives null.
		client.getTokenByCredentials(request);
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("USER_ID", userId);
		fields.put("LOGIN_PWD", password);
		return client.registerUser(request, fields);
	}

	/** Signs in at the SSO's page as a browser would and takes the ticket from its redirect. */
	private String ticketFor(String userId) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + sso.getPort()
				+ "/login?user=" + userId + "&service=http://app/login").openConnection();
		con.setInstanceFollowRedirects(false);
		assertEquals(302, con.getResponseCode());
		return con.getHeaderField("Location").replaceFirst(".*ticket=", "");
	}
}
