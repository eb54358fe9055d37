/*
 * Runs a Jetty server with sessions on and this servlet on every path, after configuring
 * OauthClient from the command line. /register copies each query parameter into a field map,
 * caches a client-credentials token in the session and prints the server's reply. /login exchanges
 * the ticket, then prints the user id on a 200 or the status and error otherwise; any other path
 * gets a 404.
 */
package com.caldanor.dzzw.oauth.example;

import com.caldanor.dzzw.oauth.OauthClient;
import com.caldanor.dzzw.oauth.model.OauthCallResult;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 示例web应用：/register?USER_ID=..&LOGIN_PWD=.. 注册用户，/login?ticket=.. 为SSO登录回调
 * 参数：PORT CLIENT_ID CLIENT_SECRET SSO_URL
 */
public class ExampleApp extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public static void main(String[] args) throws Exception {
		OauthClient.initConfig(args[1], args[2], args[3]);
		Server server = new Server(Integer.parseInt(args[0]));
		// Sessions are switched on because OauthClient keeps its token and user cache in the
		// request's session.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(ExampleApp.class, "/*");
		server.setHandler(context);
		server.start();
		server.join();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		OauthClient client = OauthClient.getInstance();
		response.setContentType("text/plain;charset=UTF-8");
		if ("/register".equals(request.getPathInfo())) {
			Map<String, String> fields = new HashMap<String, String>();
			// For a name given more than once, getParameter keeps only its first value.
			for (String name : request.getParameterMap().keySet()) {
				fields.put(name, request.getParameter(name));
			}
			// The client token has to be cached in the session before registerUser, which gives
			// null without one.
			client.getTokenByCredentials(request);
			response.getWriter().println(client.registerUser(request, fields));
		} else if ("/login".equals(request.getPathInfo())) {
			OauthCallResult login = client.oauthLogin(request, request.getParameter("ticket"));
			if (login.getStatusCode() == 200) {
				// Runs only after a 200 login, when the session holds the user's token for the
				// fetch.
				response.getWriter().println(client.getUserInfo(request).getUserid());
			} else {
				response.getWriter().println(login.getStatusCode() + " " + login.getErrMsg());
			}
		} else {
			response.sendError(404);
		}
	}
}
