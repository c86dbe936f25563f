// Stand-in for the project's HTTP servers (*.flashtool.example): a small server on 127.0.0.1 that
// the JVM reaches through http.proxyHost/http.proxyPort, so the app's URLs stay as they are.
// It serves plain file downloads (with Range) from the folder its user gives.
package com.lorsalix.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

public class StubServer {
	private final File folder;
	private final Map<String, Object> settings;
	private HttpServer server;

	public StubServer(File folder, Map<String, Object> settings) {
		this.folder = folder;
		this.settings = settings;
	}

	/** Starts on a free loopback port and points the JVM's HTTP proxy at it. */
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			sendFile(exchange, new File(folder, exchange.getRequestURI().getPath()));
		} finally {
			exchange.close();
		}
	}

	private void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		long from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
		}
		long length = file.length() - from;
		if (length < 0) {
			exchange.sendResponseHeaders(416, -1);
			return;
		}
		exchange.sendResponseHeaders(range != null ? 206 : 200, length == 0 ? -1 : length);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(from);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		}
	}
}
