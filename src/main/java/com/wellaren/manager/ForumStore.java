/*
 * Client for the forum's JSON HTTP interface: every request goes through call, which adds the
 * session headers once signIn has stored them and turns any non-200 reply into an IOException.
 * Loaded config and user objects are written into ForumModule objects cached by id, so all callers
 * asking for one id share one object. The two session fields are shared state: signIn sets them
 * and every later call sends them.
 */
package com.wellaren.manager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.util.ErrorLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The forum's modules and the signed-in session, loaded from the forum as JSON. */
public class ForumStore {
	private final String url;
	private final Gson gson = new Gson();
	/**
	 * Modules are made on first request and never dropped; HashMap is not thread-safe on its own,
	 * hence the synchronized getter.
	 */
	private final Map<Long, ForumModule> modules = new HashMap<Long, ForumModule>();
	public String sessionId;
	public String sessionToken;

	public ForumStore(String url) {
		this.url = url;
	}

	public synchronized ForumModule getModule(long id) {
		// computeIfAbsent passes the id to the ForumModule constructor, so getModule(0) twice
		// returns the same object.
		return modules.computeIfAbsent(id, ForumModule::new);
	}

	public boolean hasSession() {
		return sessionId != null;
	}

	public void loadConfig(long id) throws IOException {
		// The id only chooses which module receives the result; the request path is the same for
		// every id.
		getModule(id).config = gson.fromJson(call("GET", "config", null), ForumModule.Config.class);
	}

	public void loadUser(long id) throws IOException {
		// If the reply is not 200, call throws before the assignment and user keeps its old value.
		getModule(id).user = gson.fromJson(call("GET", "user", null), ForumModule.User.class);
	}

	/** Opens a session; throws when the forum refuses the name and password. */
	public void signIn(String userName, String password) throws IOException {
		JsonObject request = new JsonObject();
		request.addProperty("userName", userName);
		request.addProperty("password", password);
		// A refusal throws from call with a message such as "The forum refused POST signin: 403",
		// so the session fields keep their earlier values.
		JsonObject session = gson.fromJson(call("POST", "signin", request.toString()), JsonObject.class);
		// JsonObject.get gives null for a missing key, so a reply without sessionId throws
		// NullPointerException here, not IOException.
		sessionId = session.get("sessionId").getAsString();
		sessionToken = session.get("sessionToken").getAsString();
	}

	/** Asks the forum to end the session; false when it did not. */
	public boolean signOut(long id) {
		try {
			// An empty body still makes call open the output stream and send zero bytes. sessionId
			// and sessionToken are left as they were, whatever the answer.
			call("POST", "signout", "");
			return true;
		} catch (IOException ex) {
			// The failure is logged and turned into false, so callers need no try block.
			ErrorLogger.log(ex);
			return false;
		}
	}

	private String call(String method, String path, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
		try {
			connection.setRequestMethod(method);
			// Both headers are sent together, keyed on sessionId alone, since signIn always sets
			// the two at once.
			if (sessionId != null) {
				connection.setRequestProperty("X-Session-Id", sessionId);
				connection.setRequestProperty("X-Session-Token", sessionToken);
			}
			// A null body opens no output stream, so GET requests go without one; setDoOutput has
			// to come before getOutputStream.
			if (body != null) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			// Any status but 200, such as 401 or 403, becomes an IOException naming the method,
			// path and code.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("The forum refused " + method + " " + path + ": " + connection.getResponseCode());
			}
			// The whole reply is read into memory as UTF-8 before the finally block disconnects.
			return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}
}
