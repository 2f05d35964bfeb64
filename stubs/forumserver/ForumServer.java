// Stand-in for the forum server the app talks to, which can't be had here: a small working forum on
// loopback that serves the config flags and users of a JSON data file (stubs/forum-data.json).
// GET config; POST signin {userName, password} opens a session; GET user gives the session's user;
// POST signout ends it. The session goes in the X-Session-Id and X-Session-Token headers.
package forumserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ForumServer {
	private record Session(String token, JsonObject user) {
	}

	private final Gson gson = new Gson();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final JsonObject data;
	public final HttpServer server;

	public ForumServer(int port, String dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(dataFile))) {
			data = gson.fromJson(reader, JsonObject.class);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/config", exchange -> reply(exchange, 200, data.get("config")));
		server.createContext("/signin", this::signIn);
		server.createContext("/user", exchange -> {
			Session session = session(exchange);
			reply(exchange, session == null ? 401 : 200, session == null ? null : session.user());
		});
		server.createContext("/signout", exchange -> {
			Session session = session(exchange);
			sessions.values().remove(session);
			reply(exchange, session == null ? 401 : 200, null);
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		ForumServer forum = new ForumServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("Forum stand-in on http://localhost:" + forum.server.getAddress().getPort() + "/");
	}

	private void signIn(HttpExchange exchange) throws IOException {
		JsonObject request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
		for (JsonElement element : data.getAsJsonArray("users")) {
			JsonObject user = element.getAsJsonObject().deepCopy();
			if (request != null && Objects.equals(request.get("userName"), user.get("userName"))
					&& Objects.equals(request.get("password"), user.remove("password"))) {
				String id = UUID.randomUUID().toString();
				String token = UUID.randomUUID().toString();
				sessions.put(id, new Session(token, user));
				JsonObject reply = new JsonObject();
				reply.addProperty("sessionId", id);
				reply.addProperty("sessionToken", token);
				reply(exchange, 200, reply);
				return;
			}
		}
		reply(exchange, 403, null);
	}

	private Session session(HttpExchange exchange) {
		String id = exchange.getRequestHeaders().getFirst("X-Session-Id");
		Session session = id == null ? null : sessions.get(id);
		boolean valid = session != null && session.token().equals(exchange.getRequestHeaders().getFirst("X-Session-Token"));
		return valid ? session : null;
	}

	private void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
		byte[] bytes = (body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
