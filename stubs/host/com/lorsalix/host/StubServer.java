// Stand-in for the project's HTTP servers (*.flashtool.example): a small server on 127.0.0.1 that
// the JVM reaches through http.proxyHost/http.proxyPort, so the app's URLs stay as they are.
// It works from the folder and the settings map its user gives: plain file downloads (with Range)
// from the folder on any host; on the API hosts (*service.flashtool.example) api/ping (the
// settings), api/get_script, api/get_flash_files (files by name), api/get_rom and api/rom_info
// (a file by its MD5), api/upload_flash_log; on the stats host report/*/log (answer OK).
// API bodies are read RC4-decoded (or SHM: RC4 over the reversed, 'k'-xored bytes) and answered
// RC4-encoded, as HttpDataClient encodes and decodes them; the upload's params are Base64 of
// RC4 and its answer is plain. Every request it took is kept in `received`.
package com.lorsalix.host;

import com.altevia.phone.util.RC4Wrapper;
import com.altevia.phone.util.net.MD5Wrap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
	/** Where the answers point for downloads (HttpDataClient rewrites big-dl to android-big-dl). */
	public static final String DOWNLOAD = "http://big-dl.flashtool.example/";
	private static final String KEY = "RC4_KEY_PLACEHOLDER";
	private final File folder;
	private final Map<String, Object> settings;
	private HttpServer server;
	public final List<Request> received = new CopyOnWriteArrayList<Request>();

	/** One request taken: host, path, query (URL-decoded), body (decoded text), uploaded file bytes. */
	public static class Request {
		public String host;
		public String path;
		public final Map<String, String> query = new HashMap<String, String>();
		public String body;
		public byte[] file;
	}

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

	/** Stops answering and points the proxy at a closed loopback port: requests are refused. */
	public void halt() throws IOException {
		server.stop(0);
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** The requests taken on this path, oldest first. */
	public List<Request> received(String path) {
		List<Request> list = new ArrayList<Request>();
		for (Request request : received) {
			if (request.path.equals(path)) {
				list.add(request);
			}
		}
		return list;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() == null ? "" : uri.getHost();
			if (host.equals("stats.flashtool.example") && uri.getPath().matches("/report/[^/]+/log")) {
				record(uri, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
			} else if (host.endsWith("service.flashtool.example") && uri.getPath().startsWith("/api/")) {
				api(exchange, uri);
			} else {
				record(uri, null);
				sendFile(exchange, new File(folder, uri.getPath()));
			}
		} catch (JSONException e) {
			send(exchange, 400, e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private Request record(URI uri, String body) throws IOException {
		Request request = new Request();
		request.host = uri.getHost();
		request.path = uri.getPath();
		request.body = body;
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				request.query.put(eq < 0 ? pair : pair.substring(0, eq),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		received.add(request);
		return request;
	}

	private void api(HttpExchange exchange, URI uri) throws IOException, JSONException {
		byte[] raw = exchange.getRequestBody().readAllBytes();
		String name = uri.getPath().substring("/api/".length());
		if (name.equals("upload_flash_log")) {
			upload(record(uri, null), exchange.getRequestHeaders().getFirst("Content-Type"), raw);
			send(exchange, 200, new JSONObject().put("error", "NONE").toString(1).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String body = decode(raw);
		record(uri, body);
		JSONObject in = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
		JSONObject out = new JSONObject();
		if (name.equals("ping")) {
			out = new JSONObject(settings);
		} else if (name.equals("get_script")) {
			File script = file(in.optString("script_name"));
			out.put("error", "NONE").put("script_url", script == null ? "" : DOWNLOAD + script.getName());
		} else if (name.equals("get_flash_files")) {
			JSONArray names = in.optJSONArray("filenames");
			JSONArray files = new JSONArray();
			for (int i = 0; names != null && i < names.length(); i++) {
				File file = file(names.getString(i));
				JSONObject info = new JSONObject().put("filename", names.getString(i)).put("exist", file != null);
				if (file != null) {
					info.put("file_url", DOWNLOAD + file.getName()).put("file_hash", md5(file)).put("size", file.length());
				}
				files.put(info);
			}
			out.put("error", "NONE").put("files", files);
		} else if (name.equals("get_rom") || name.equals("rom_info")) {
			File rom = byMd5(in.optString("rom_hash"));
			if (rom == null) {
				out.put("error", "rom not found");
			} else if (name.equals("get_rom")) {
				out.put("error", "NONE").put("rom_url", DOWNLOAD + rom.getName());
			} else {
				out.put("error", "NONE").put("rom_hash", md5(rom)).put("filename", rom.getName()).put("size", rom.length());
			}
		} else {
			send(exchange, 404, null);
			return;
		}
		send(exchange, 200, rc4(out.toString(1).getBytes(StandardCharsets.UTF_8)));
	}

	/** A multipart/form-data body (RFC 2046 delimiters): the params part, then the file part. */
	private void upload(Request request, String contentType, byte[] raw) {
		String delimiter = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		String body = "\r\n" + new String(raw, StandardCharsets.ISO_8859_1);
		String[] parts = body.substring(0, body.indexOf(delimiter + "--")).split(java.util.regex.Pattern.quote(delimiter + "\r\n"));
		for (int i = 1; i < parts.length; i++) {
			int blank = parts[i].indexOf("\r\n\r\n");
			String headers = parts[i].substring(0, blank), content = parts[i].substring(blank + 4);
			if (headers.contains("name=\"params\"")) {
				request.body = new String(rc4(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
			} else if (headers.contains("filename=\"")) {
				request.file = content.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
	}

	private static String decode(byte[] raw) {
		byte[] plain = rc4(raw);
		byte[] shm = new byte[plain.length];
		for (int i = 0; i < plain.length; i++) {
			shm[i] = (byte) (plain[plain.length - 1 - i] ^ 'k');
		}
		for (byte[] candidate : new byte[][] { plain, shm }) {
			if (candidate.length > 0 && candidate[0] == '{') {
				return new String(candidate, StandardCharsets.UTF_8);
			}
		}
		return new String(raw, StandardCharsets.UTF_8);
	}

	private static byte[] rc4(byte[] data) {
		return new RC4Wrapper(KEY).ecodeHttpBuffer(data, data.length);
	}

	/** The file of the folder with this plain name, null when there is none. */
	private File file(String name) throws IOException {
		File file = new File(folder, name);
		return file.isFile() && file.getCanonicalFile().getParentFile().equals(folder.getCanonicalFile()) ? file : null;
	}

	private File byMd5(String hash) throws IOException {
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile() && md5(files[i]).equals(hash)) {
				return files[i];
			}
		}
		return null;
	}

	private static String md5(File file) throws IOException {
		try {
			return MD5Wrap.getMD5(Files.readAllBytes(file.toPath()));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] answer) throws IOException {
		exchange.sendResponseHeaders(status, answer == null || answer.length == 0 ? -1 : answer.length);
		if (answer != null && answer.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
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
