// Server stand-in (not part of the app): the HTTP side: registered paths, form and multipart parameters, stored files.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /files/KEY serves a stored file. Any other request goes to the handler of its path (from
 * "mobile/" on), with the query parameters and the body's parameters (form, multipart or a JSON
 * object) merged, and gets the handler's reply as JSON (404 with result_code 1 for an unknown path).
 */
class HttpSide implements HttpHandler {
	private final StandInServer server;
	private HttpServer http;
	private ExecutorService executor;

	HttpSide(StandInServer server) {
		this.server = server;
	}

	void start(String host, int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext("/", this);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "stand-in http");
				thread.setDaemon(true);
				return thread;
			}
		});
		http.setExecutor(executor);
		http.start();
	}

	int port() {
		return http.getAddress().getPort();
	}

	void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(exchange, path.substring("/files/".length()));
				return;
			}
			Map<String, String> params = StandInServer.queryOf("?" + nonNull(exchange.getRequestURI().getRawQuery()));
			Map<String, Request.Upload> files = new LinkedHashMap<String, Request.Upload>();
			readBody(exchange, params, files);
			String route = StandInServer.pathOf(path);
			server.log("<- http " + exchange.getRequestMethod() + " " + route + " " + params.keySet()
					+ (files.isEmpty() ? "" : " files " + files.keySet()));
			Object result;
			synchronized (server.state) {
				result = server.dispatch(route, null, params, files);
			}
			if (result instanceof Request.Upload) {
				Request.Upload raw = (Request.Upload) result;
				send(exchange, 200, raw.contentType, raw.data);
			} else if (result == null) {
				send(exchange, 404, "application/json; charset=utf-8",
						StandInServer.text(Json.fail("no such path: " + route)).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json; charset=utf-8",
						StandInServer.text(result).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			server.log("http " + exchange.getRequestURI() + " failed: " + e);
			send(exchange, 500, "application/json; charset=utf-8",
					StandInServer.text(Json.fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private void serveFile(HttpExchange exchange, String key) throws IOException {
		State.StoredFile file = server.state.file(key);
		if (file == null) {
			send(exchange, 404, "text/plain; charset=utf-8", ("no file " + key).getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, file.contentType, file.data);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head ? -1 : data.length);
		if (!head) {
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		}
	}

	private static void readBody(HttpExchange exchange, Map<String, String> params, Map<String, Request.Upload> files)
			throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		if (body.length == 0) {
			return;
		}
		String type = nonNull(exchange.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (type.toLowerCase().startsWith("multipart/") && boundary.find()) {
			multipart(body, boundary.group(1), params, files);
			return;
		}
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) {
			JsonObject object = JsonParser.parseString(text).getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
				JsonElement value = entry.getValue();
				params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
			}
		} else {
			params.putAll(StandInServer.queryOf("?" + text));
		}
	}

	/** Splits a multipart/form-data body: file parts into files, the other parts into params. */
	static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, Request.Upload> files) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, blank, start);
			if (headerEnd >= 0 && headerEnd < next) {
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
				String name = find(headers, "(?i)content-disposition:[^\\r\\n]*?\\bname=\"([^\"]*)\"");
				String fileName = find(headers, "(?i)content-disposition:[^\\r\\n]*?filename=\"([^\"]*)\"");
				String contentType = find(headers, "(?i)content-type:\\s*([^\\r\\n;]+)");
				if (name != null) {
					if (fileName != null) {
						files.put(name, new Request.Upload(fileName, contentType, content));
					} else {
						params.put(name, new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			at = next;
		}
	}

	private static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
