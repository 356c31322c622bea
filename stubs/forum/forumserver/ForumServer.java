/*
 * Stand-in for the forum server that the app's forum module talks to, which can't be had here.
 * Serves the app's ForumDataStore: each action is a form POST to /<action>, answered with
 * {"success", "message", "data", "session"}, all computed from the data file (config flags,
 * members with passwords, threads with posts) and the sessions the server has open.
 * Members' pictures are served from avatars/ beside it. Start: ForumServer.start(port, "stubs/forum/forum.json").
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;

public final class ForumServer implements HttpHandler {

	private final JSONObject data;
	private final Path folder;
	private final HttpServer server;
	// open sessions: token to member id, "" for a guest
	private final Map<String, String> sessions = new HashMap<String, String>();
	private int lastSession;

	private ForumServer(int port, Path dataFile) throws Exception {
		this.data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
		this.folder = dataFile.getParent();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static ForumServer start(int port, String dataFile) throws Exception {
		return new ForumServer(port, Paths.get(dataFile));
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized int sessionCount() {
		return sessions.size();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : (scanner.hasNext() ? scanner.next() : "").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath().substring(1);
		int code = 200;
		byte[] reply;
		try {
			// members' pictures are files beside the data file
			reply = path.startsWith("avatars/") ? Files.readAllBytes(folder.resolve(path))
					: answer(path, form).toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception ex) {
			code = 500;
			reply = ex.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(code, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private synchronized JSONObject answer(String action, Map<String, String> form) throws Exception {
		JSONObject reply = new JSONObject().put("success", true);
		String session = form.get("session");
		if (action.equals("config")) {
			return reply.put("data", data.getJSONObject("config"));
		} else if (action.equals("session")) {
			return reply.put("session", open(""));
		} else if (action.equals("signin")) {
			JSONArray members = data.optJSONArray("members");
			for (int i = 0; members != null && i < members.length(); i++) {
				JSONObject member = members.getJSONObject(i);
				if (member.getString("name").equals(form.get("user")) && member.getString("password").equals(form.get("password"))) {
					return reply.put("session", open(member.getString("id"))).put("data", new JSONObject()
							.put("userId", member.getString("id")).put("userName", member.getString("name")).put("avatarUrl", member.getString("avatar")));
				}
			}
			return failure("Wrong user name or password");
		} else if (action.equals("signout")) {
			return sessions.remove(session) != null ? reply : failure("No open session");
		} else if (action.equals("statistics")) {
			if (!sessions.containsKey(session))
				return failure("Your forum session has ended");
			return reply.put("data", statistics());
		}
		return failure("Unknown action " + action);
	}

	/** Counts of the data file's parts that are present, and of the open sessions. */
	private JSONObject statistics() throws Exception {
		JSONObject statistics = new JSONObject();
		JSONArray threads = data.optJSONArray("threads");
		if (threads != null) {
			int posts = 0;
			for (int i = 0; i < threads.length(); i++) {
				posts += threads.getJSONObject(i).getJSONArray("posts").length();
			}
			statistics.put("totalThreads", threads.length()).put("totalPosts", posts);
		}
		if (data.has("members")) {
			HashSet<String> active = new HashSet<String>(sessions.values());
			active.remove("");
			statistics.put("totalMembers", data.getJSONArray("members").length()).put("activeMembers", active.size());
		}
		int guests = 0;
		for (String member : sessions.values()) {
			if (member.isEmpty())
				guests++;
		}
		return statistics.put("totalOnline", sessions.size()).put("guestOnline", guests);
	}

	private String open(String memberId) {
		String token = "s" + (++lastSession);
		sessions.put(token, memberId);
		return token;
	}

	private static JSONObject failure(String message) throws Exception {
		return new JSONObject().put("success", false).put("message", message);
	}
}
