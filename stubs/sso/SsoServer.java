/*
 * A plain stand-in for the SSO sign-in server, for the tests and the example (the real one can't be had here).
 * It checks each POST's client and sign, issues one-time tickets and tokens, and keeps registered users in memory.
 * Run: java sso.SsoServer PORT CLIENT_ID SECRET (port 0 takes a free one).
 */
package sso;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class SsoServer {

	/** One path's answer: a JSON reply, or null once a redirect is set. */
	private interface Endpoint {
		JSONObject answer(HttpExchange ex) throws IOException;
	}

	/** An error reply. */
	private static class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final String error;

		Refusal(int status, String error, String description) {
			super(description);
			this.status = status;
			this.error = error;
		}
	}

	private final String clientId;
	private final String secret;
	private final HttpServer server;
	// requests are handled one at a time on the server's own thread
	private final Map<String, String> users = new HashMap<String, String>(); // USER_ID -> LOGIN_PWD
	private final Map<String, String> tickets = new HashMap<String, String>(); // unused ticket -> USER_ID
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> USER_ID, "" for the client's own

	public SsoServer(int port, String clientId, String secret) throws IOException {
		this.clientId = clientId;
		this.secret = secret;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/login", ex -> handle(ex, this::login));
		server.createContext("/oauth/token", ex -> handle(ex, this::token));
		server.createContext("/api/register/user/1.0", ex -> handle(ex, this::register));
		server.createContext("/api/basic_user_info/get_user_info/1.0", ex -> handle(ex, this::userInfo));
		server.start();
	}

	public static void main(String[] args) throws IOException {
		SsoServer sso = new SsoServer(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("SSO stand-in on http://127.0.0.1:" + sso.getPort() + "/");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex, Endpoint endpoint) throws IOException {
		int status = 200;
		JSONObject reply;
		try {
			reply = endpoint.answer(ex);
		} catch (Refusal r) {
			status = r.status;
			reply = new JSONObject().put("error", r.error).put("error_description", r.getMessage())
					.put("request", ex.getRequestURI().getPath());
		}
		if (reply == null) {
			ex.sendResponseHeaders(302, -1);
		} else {
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	/** GET /login?user=U&service=URL: the sign-in page; redirects a registered user to URL with a new ticket. */
	private JSONObject login(HttpExchange ex) throws IOException {
		Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
		String user = query.get("user");
		String service = query.get("service");
		if (!users.containsKey(user) || service == null) {
			throw new Refusal(401, "invalid_user", "unknown user " + user);
		}
		String ticket = "ST-" + UUID.randomUUID();
		tickets.put(ticket, user);
		ex.getResponseHeaders().set("Location", service + (service.contains("?") ? "&" : "?") + "ticket=" + ticket);
		return null;
	}

	private JSONObject token(HttpExchange ex) throws IOException {
		Map<String, String> form = signedForm(ex);
		String grantType = form.get("grant_type");
		String user;
		if ("client_credentials".equals(grantType)) {
			user = "";
		} else if ("authorization_code".equals(grantType) && tickets.containsKey(form.get("ticket"))) {
			user = tickets.remove(form.get("ticket"));
		} else {
			throw new Refusal(400, "invalid_grant", "unknown or used ticket, or unsupported grant_type");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		return new JSONObject().put("access_token", token).put("expires_in", "7200")
				.put("refresh_token", UUID.randomUUID().toString()).put("token_type", "bearer");
	}

	private JSONObject register(HttpExchange ex) throws IOException {
		Map<String, String> form = signedForm(ex);
		tokenUser(ex);
		String userId = form.get("USER_ID");
		if (userId == null || userId.isEmpty()) {
			throw new Refusal(400, "invalid_request", "USER_ID is empty");
		}
		users.put(userId, form.containsKey("LOGIN_PWD") ? form.get("LOGIN_PWD") : "");
		return new JSONObject().put("result", new JSONObject().put("USER_ID", userId));
	}

	private JSONObject userInfo(HttpExchange ex) throws IOException {
		signedForm(ex);
		String userId = tokenUser(ex);
		if (userId.isEmpty()) {
			throw new Refusal(401, "invalid_token", "the token has no user");
		}
		return new JSONObject().put("result",
				new JSONObject().put("USER_ID", userId).put("LOGIN_PWD", users.get(userId)));
	}

	/** The user of the request's Bearer token, "" for a client token. */
	private String tokenUser(HttpExchange ex) {
		String authorization = ex.getRequestHeaders().getFirst("Authorization");
		String user = authorization == null || !authorization.startsWith("Bearer ") ? null
				: tokens.get(authorization.substring("Bearer ".length()));
		if (user == null) {
			throw new Refusal(401, "invalid_token", "unknown token");
		}
		return user;
	}

	/** The form of a POST whose client_id and sign (MD5 of client_id, secret and time) are right. */
	private Map<String, String> signedForm(HttpExchange ex) throws IOException {
		Scanner scanner = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
		Map<String, String> form = parse(scanner.hasNext() ? scanner.next() : "");
		String sign;
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((clientId + secret + form.get("time")).getBytes(StandardCharsets.UTF_8));
			sign = String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		if (!clientId.equals(form.get("client_id")) || !sign.equals(form.get("sign"))) {
			throw new Refusal(401, "invalid_client", "unknown client or wrong sign");
		}
		return form;
	}

	private static Map<String, String> parse(String encoded) throws UnsupportedEncodingException {
		Map<String, String> fields = new HashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}
}
