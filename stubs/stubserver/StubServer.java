// Replacement for the servers this library talks to, on loopback (JDK's com.sun.net.httpserver):
// the game's app server (/user: the user of the one account it was started with, for that account's
// access token) and the core's report server (/report, /error: kept; /confirm: "paid" when a kept
// pay-result report says the order was paid, else "unpaid"; it never holds an order back).
// Run: java stubs/stubserver/StubServer.java [port] [access_token] [user id] [user name]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer implements HttpHandler {
	public final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> errors = new CopyOnWriteArrayList<Map<String, String>>();
	private final String token, userId, userName;
	private HttpServer server;

	public StubServer(String token, String userId, String userName) {
		this.token = token;
		this.userId = userId;
		this.userName = userName;
	}

	/** Starts on the port, 0 for a free one */
	public StubServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
		return this;
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		int status = 200;
		String reply = "ok";
		switch (exchange.getRequestURI().getPath()) {
		case "/user":
			if (token.equals(form.get("access_token"))) {
				reply = "{\"id\":\"" + userId + "\",\"name\":\"" + userName + "\"}";
			} else {
				status = 401;
				reply = "{\"error\":\"invalid access_token\"}";
			}
			break;
		case "/report":
			reports.add(form);
			break;
		case "/error":
			errors.add(form);
			break;
		case "/confirm":
			reply = "unpaid";
			for (Map<String, String> report : reports) {
				if ("1".equals(report.get("type")) && report.get("result").endsWith("|||" + form.get("orderid"))) {
					reply = "paid";
				}
			}
			break;
		default:
			status = 404;
		}
		System.out.println(exchange.getRequestURI().getPath() + " " + form + " -> " + status + " " + reply);
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = new StubServer(args.length > 1 ? args[1] : "token-1001", args.length > 2 ? args[2] : "1001",
				args.length > 3 ? args[3] : "player").start(port);
		System.out.println("app and report server on " + s.url());
	}
}
