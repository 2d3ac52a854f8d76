/*
 * Replacement server for what can't be had here (not the real services): the app's own site,
 * answering GET site/get_updates/<author web id>/<quote web id> from catalogue.jsonl beside this
 * file with only the newer entries, and Twitter's status update, POST 1.1/statuses/update.json,
 * which records and prints each status and answers with it as JSON.
 * Start: java stubs/server/ReplacementServer.java [port], from the project's folder (port 8080).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer {
	public static final List<String> statuses = new ArrayList<String>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/site/get_updates/", exchange -> {
			String[] ids = exchange.getRequestURI().getPath().split("/");
			List<String> lines = Files.readAllLines(Paths.get("stubs/server/catalogue.jsonl"));
			answer(exchange, "{\"authors\":[" + newer(lines, "au_web_id", ids[3])
					+ "],\"quotes\":[" + newer(lines, "qu_web_id", ids[4]) + "]}");
		});
		// Records any posted status without checking OAuth, and answers with only id, text and
		// created_at; Twitter's statuses/update rejects unauthorised requests and returns the full
		// tweet.
		server.createContext("/1.1/statuses/update.json", exchange -> {
			String status = "";
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String field : form.split("&")) {
				if (field.startsWith("status=")) {
					status = URLDecoder.decode(field.substring(7), StandardCharsets.UTF_8);
				}
			}
			synchronized (statuses) {
				statuses.add(status);
			}
			System.out.println("status posted: " + status);
			// The id is just the running count of recorded statuses, unlike Twitter's unique ids.
			answer(exchange, "{\"id\":" + statuses.size() + ",\"text\":\""
					+ status.replace("\\", "\\\\").replace("\"", "\\\"")
					+ "\",\"created_at\":\"Mon Jan 01 12:00:00 +0000 2018\"}");
		});
		server.start();
		System.out.println("replacement server on http://localhost:" + port + "/");
		return server;
	}

	// The catalogue lines whose id under key is above the one asked, joined as a JSON array's items
	private static String newer(List<String> lines, String key, String after) {
		List<String> found = new ArrayList<String>();
		Pattern idPattern = Pattern.compile("\"" + key + "\":(\\d+)");
		for (String line : lines) {
			Matcher id = idPattern.matcher(line);
			if (id.find() && Integer.parseInt(id.group(1)) > Integer.parseInt(after)) {
				found.add(line);
			}
		}
		return String.join(",", found);
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
