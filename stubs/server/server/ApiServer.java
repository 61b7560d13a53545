/*
 * Stand-in for the app's API server, which can't be had: api.example (the JSON API under
 * index.php?/appApi/<endpoint> and the update APK under /apk/), img.example (the list and banner
 * pictures under /img/) and the plain web pages of help.example / shop.example. Written from the
 * app's callers (api/NetworkTask, download/BitmapLoader, main/ActShare, main/MainListFragment and
 * the request and reply formats of api/ApiHelper); every answer is worked out from the request and the data
 * files in stubs/server/data (override the folder with -Dserver.data=<dir>). The host names reach
 * 127.0.0.1:80 (-Dserver.ip=<loopback address>) through the JVM hosts file stubs/hosts
 * (-Djdk.net.hosts.file).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * The running server. Envelope of every API answer: {"code":100,"msg":"ok","data":{...}};
 * failures keep HTTP 200 and carry code 101 (body not accepted), 102 (unknown category or ad id)
 * or 104 (unknown endpoint).
 */
public final class ApiServer {
	private static final Path DATA = Paths.get(System.getProperty("server.data", "stubs/server/data"));
	private static ApiServer running;

	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "stub-api-server");
		t.setDaemon(true);
		return t;
	});
	/** Accepted request bodies per endpoint name, in arrival order. */
	private final Map<String, List<JSONObject>> received = new LinkedHashMap<>();
	/** Run-time overrides of data/update.json; -1 = use the data file. */
	private volatile int latestCode = -1, latestType = -1, cfgVer = -1;

	/** Binds 127.0.0.1:80, or returns the instance already running. */
	public static synchronized ApiServer start() {
		if (running == null) {
			try {
				running = new ApiServer();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	private ApiServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("server.ip", "127.0.0.1")), 80), 16);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public void stop() {
		synchronized (ApiServer.class) {
			if (running == this)
				running = null;
		}
		http.stop(0);
		pool.shutdownNow();
	}

	/** Bodies of the requests to {@code endpoint} (e.g. "feedback") that were answered with code 100. */
	public List<JSONObject> received(String endpoint) {
		synchronized (received) {
			return new ArrayList<>(received.getOrDefault(endpoint, List.of()));
		}
	}

	public void clearReceived() {
		synchronized (received) {
			received.clear();
		}
	}

	/** Serves {@code versionCode} as the latest version with {@code updateType} (1 offered, 2 forced). */
	public void setLatest(int versionCode, int updateType) {
		latestCode = versionCode;
		latestType = updateType;
	}

	/** Serves {@code cfgVer} as the config version instead of the data file's. */
	public void setCfg(int cfgVer) {
		this.cfgVer = cfgVer;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
			if (path.matches("/img/[\\w-]+\\.png")) {
				sendFile(ex, DATA.resolve(path.substring(1)), "image/png");
			} else if (path.startsWith("/apk/")) {
				JSONObject latest = readJson("update.json").getJSONObject("latest");
				boolean current = path.equals("/apk/tao-" + latestCode(latest) + ".apk");
				sendFile(ex, current ? DATA.resolve(latest.getString("apk")) : null,
						"application/vnd.android.package-archive");
			} else if (path.equals("/index.php") && query != null && query.startsWith("/appApi/")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				byte[] json = answer(query.substring(8), body).toString().getBytes(StandardCharsets.UTF_8);
				String enc = ex.getRequestHeaders().getFirst("Accept-Encoding");
				if (enc != null && enc.contains("gzip")) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
						gz.write(json);
					}
					json = bytes.toByteArray();
					ex.getResponseHeaders().set("Content-Encoding", "gzip");
				}
				send(ex, 200, "application/json; charset=utf-8", json);
			} else {
				String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path
						+ "</title></head><body><p>Stand-in page for http://" + ex.getRequestHeaders().getFirst("Host")
						+ ex.getRequestURI() + "</p></body></html>";
				send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** {@code route} is the query after "/appApi/": the endpoint name, then the base query "&v=..&sw=..". */
	private JSONObject answer(String route, String body) throws Exception {
		int amp = route.indexOf('&');
		String endpoint = amp < 0 ? route : route.substring(0, amp);
		Map<String, String> query = new HashMap<>();
		for (String pair : (amp < 0 ? "" : route.substring(amp + 1)).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		JSONObject req;
		try {
			req = new JSONObject(body);
		} catch (Exception e) {
			return fail(101, "body is not a JSON object");
		}
		JSONObject data = null;
		switch (endpoint) {
		case "checkVersion":
			String ver = query.get("v");
			data = update(blank(ver) ? req.opt("ver") : ver);
			if (data == null)
				return fail(101, "no client version");
			break;
		case "goodsList":
			if ((data = readJson("categories.json").optJSONObject(String.valueOf(req.opt("cid")))) == null)
				return fail(102, "unknown cid");
			break;
		case "activityList":
			if ((data = readJson("adlists.json").optJSONObject(String.valueOf(req.opt("id")))) == null)
				return fail(102, "unknown ad id");
			break;
		case "feedback":
			if (blank(req.opt("content")))
				return fail(101, "content missing");
			break;
		case "click":
			if (blank(req.opt("gid")))
				return fail(101, "gid missing");
			break;
		case "goodsReport":
			if (blank(req.opt("pid")) || blank(req.opt("desc")))
				return fail(101, "pid or desc missing");
			break;
		default:
			return fail(104, "unknown endpoint " + endpoint);
		}
		synchronized (received) {
			received.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(req);
		}
		JSONObject ok = new JSONObject().put("code", 100).put("msg", "ok");
		return data == null ? ok : ok.put("data", data);
	}

	/** The update answer for a client at {@code clientVer}, or null when that is no number. */
	private JSONObject update(Object clientVer) throws Exception {
		int client;
		try {
			client = Integer.parseInt(String.valueOf(clientVer).trim());
		} catch (NumberFormatException e) {
			return null;
		}
		JSONObject file = readJson("update.json"), latest = file.getJSONObject("latest");
		JSONObject out = file.getJSONObject("config");
		int code = latestCode(latest);
		boolean newer = client < code;
		out.put("versionCode", code)
				.put("updateType", newer ? (latestType >= 0 ? latestType : latest.getInt("updateType")) : 0)
				.put("apkUrl", newer ? "http://api.example/apk/tao-" + code + ".apk" : "")
				.put("updateDesc", newer ? latest.getString("updateDesc") : "");
		if (cfgVer >= 0)
			out.put("cfgVer", cfgVer);
		return out;
	}

	private int latestCode(JSONObject latest) throws Exception {
		return latestCode >= 0 ? latestCode : latest.getInt("versionCode");
	}

	private static boolean blank(Object value) {
		return value == null || value == JSONObject.NULL || value.toString().trim().isEmpty();
	}

	private static JSONObject fail(int code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private static JSONObject readJson(String name) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8));
	}

	/** Sends the file with its Content-Length, or 404 when it is null or absent. */
	private static void sendFile(HttpExchange ex, Path file, String type) throws IOException {
		if (file == null || !Files.isRegularFile(file))
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, type, Files.readAllBytes(file));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}
}
