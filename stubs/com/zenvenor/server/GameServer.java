package com.zenvenor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's server on 127.0.0.1: a uid and a session that are both non-empty pass
 * the check ({"status":1}), anything else fails it ({"status":0}).
 */
public class GameServer implements HttpHandler {
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public static GameServer start(int port) throws IOException {
		GameServer gameServer = new GameServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", gameServer);
		server.start();
		return gameServer;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		requests.add(exchange.getRequestURI().getPath() + "?" + query);
		String q = "&" + query + "&";
		boolean ok = q.matches(".*&uid=[^&]+&.*") && q.matches(".*&session=[^&]+&.*");
		byte[] body = ("{\"status\":" + (ok ? 1 : 0) + "}").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
