package gameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's server, on this machine. login_fb registers a Facebook player (the game
 * account's uid is the Facebook id) and answers the player's record; fb/meta answers what it knows
 * of a player's Facebook login ({} for none); any other path (fb/report, plat/google) takes a
 * report and answers it back. The last parameters each path got are kept for the example and tests.
 */
public class GameServer {

	public static final Map<String, Map<String, String>> received = new ConcurrentHashMap<String, Map<String, String>>();
	private static final Map<String, JSONObject> players = new ConcurrentHashMap<String, JSONObject>();
	private static HttpServer server;

	/** Listens on the port of the given URL (a setting of the app's). */
	public static synchronized void start(String baseUrl) throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			Map<String, String> params = new HashMap<String, String>();
			for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
			}
			received.put(uri.getPath().substring(1), params);
			byte[] body;
			try {
				body = answer(uri.getPath().substring(1), params).toString().getBytes(StandardCharsets.UTF_8);
			} catch (JSONException e) {
				throw new IOException(e);
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	static JSONObject answer(String path, Map<String, String> params) throws JSONException {
		if (path.equals("login_fb")) {
			String gender = params.get("gender");
			JSONObject player = new JSONObject().put("uid", params.get("fb_id")).put("username", params.get("username"))
					.put("email", params.get("fb_email"))
					.put("gender", "male".equals(gender) ? "1" : "female".equals(gender) ? "2" : "0");
			players.put(params.get("fb_id"), player);
			return player;
		}
		if (path.equals("fb/meta")) {
			JSONObject player = players.get(params.get("uid"));
			return player == null ? new JSONObject()
					: new JSONObject().put("faceid", player.get("uid")).put("faceage", "").put("loginWay", "f").put("gender", player.get("gender"));
		}
		return new JSONObject(params);
	}
}
