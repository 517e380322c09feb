// Server stand-in (not part of the app): the entry point, the socket side, the url dispatch and the handler registry.
package server;

import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * One process serving the app's socket protocol and its HTTP requests from in-memory state
 * (State, seeded from seed.json). Handlers live in area classes: every class server.*Handlers
 * that implements Area is found in this package at start and registers its paths and head types;
 * adding an area needs no change here. Everything binds to 127.0.0.1.
 */
public class StandInServer {
	public static final String HOST = "127.0.0.1";

	/** One area of handlers (server.XxxHandlers, public no-argument constructor). */
	public interface Area {
		void register(StandInServer server);
	}

	/** A path handler: its result (a Json, a bean-shaped object, or JSON text) is the reply. */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** A handler of one socket head type. */
	public interface HeadHandler {
		void handle(Session session, Head head) throws Exception;
	}

	/** Called after a login's reply and the resent outbox. */
	public interface LoginListener {
		void loggedIn(Session session);
	}

	public final State state = new State(this);
	private final Map<String, Handler> paths = new LinkedHashMap<String, Handler>();
	private final Map<String, HeadHandler> heads = new HashMap<String, HeadHandler>();
	private final Set<String> openHeads = new HashSet<String>();
	private final List<LoginListener> loginListeners = new ArrayList<LoginListener>();
	private final Set<Session> connections = Collections.synchronizedSet(new HashSet<Session>());
	private final File seedFile;
	private ServerSocket serverSocket;
	private HttpSide http;
	private volatile boolean running;
	private final boolean logging = !"false".equals(System.getProperty("standin.log"));

	/** Seeded from stubs/server/seed.json (or the file in the system property standin.seed). */
	public StandInServer() {
		this(null);
	}

	public StandInServer(File seedFile) {
		this.seedFile = seedFile;
	}

	/** Starts both sides; a port of 0 takes a free one (see getSocketPort, getHttpPort). */
	public synchronized void start(int socketPort, int httpPort) throws IOException {
		http = new HttpSide(this);
		http.start(HOST, httpPort);
		state.baseUrl = "http://" + HOST + ":" + http.port() + "/";
		Reader reader = new InputStreamReader(new FileInputStream(findSeed()), StandardCharsets.UTF_8);
		try {
			state.load(reader);
		} finally {
			reader.close();
		}
		loadAreas();
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(HOST, socketPort), 50);
		running = true;
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "stand-in accept");
		acceptor.setDaemon(true);
		acceptor.start();
		log("socket on " + HOST + ":" + getSocketPort() + ", http on " + state.baseUrl);
	}

	public int getSocketPort() {
		return serverSocket.getLocalPort();
	}

	public int getHttpPort() {
		return http.port();
	}

	/** http://127.0.0.1:port/, the base URL of every path and file. */
	public String getBaseUrl() {
		return state.baseUrl;
	}

	public synchronized void stop() {
		running = false;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		for (Session session : new ArrayList<Session>(connections)) {
			session.close();
		}
		if (http != null) {
			http.stop();
		}
	}

	/** The last SMS code sent to the phone number (as the phone's inbox would show it), or null. */
	public String lastCode(String phone) {
		return state.lastCode(phone);
	}

	/** The text of the last mail sent to the address, or null. */
	public String lastMail(String email) {
		return state.lastMail(email);
	}

	// ---- the registry ----

	/** Registers a path (e.g. mobile/room/roomInfo.do) for `url` heads and HTTP alike. */
	public void url(String path, Handler handler) {
		if (paths.put(path, handler) != null) {
			throw new IllegalStateException("path registered twice: " + path);
		}
	}

	/** Registers a head type that only a logged-in session may send. */
	public void head(String type, HeadHandler handler) {
		if (heads.put(type, handler) != null) {
			throw new IllegalStateException("head type registered twice: " + type);
		}
	}

	/** Registers a head type that a session may send before login. */
	public void openHead(String type, HeadHandler handler) {
		head(type, handler);
		openHeads.add(type);
	}

	public void onLogin(LoginListener listener) {
		loginListeners.add(listener);
	}

	/** After a login reply: the outbox goes out again, then the login listeners run. */
	public void loggedIn(Session session) {
		state.flushOutbox(session);
		for (LoginListener listener : loginListeners) {
			listener.loggedIn(session);
		}
	}

	// ---- dispatch ----

	void onFrame(Session session, String text) {
		Head head;
		try {
			head = State.GSON.fromJson(text, Head.class);
		} catch (JsonParseException e) {
			log("unreadable frame from " + session + ": " + text);
			return;
		}
		if (head == null || head.type == null) {
			log("frame without type from " + session + ": " + text);
			return;
		}
		log("<- " + session + " " + head);
		try {
			synchronized (state) {
				if ("url".equals(head.type)) {
					replyUrl(session, head);
					return;
				}
				HeadHandler handler = heads.get(head.type);
				if (handler == null) {
					log("no handler for head type " + head.type);
				} else if (!session.isLoggedIn() && !openHeads.contains(head.type)) {
					log("head " + head.type + " before login ignored");
				} else {
					handler.handle(session, head);
				}
			}
		} catch (Exception e) {
			log("head " + head.type + " failed: " + e);
			e.printStackTrace();
		}
	}

	/** A `url` head: the reply head's type is the requested path, its content the JSON reply. */
	private void replyUrl(Session session, Head head) {
		String path = pathOf(head.content);
		Map<String, String> params = queryOf(head.content);
		Object result = dispatch(path, session, params, null);
		Head reply = new Head(path);
		reply.msgid = head.msgid;
		reply.content = result == null ? State.GSON.toJson(Json.fail("no such path: " + path)) : text(result);
		session.send(reply);
	}

	/**
	 * Runs the path's handler (callers hold the state lock); null when no handler has the path
	 * (or, failing that, the same last segment, e.g. checkUser.do, in exactly one path).
	 */
	Object dispatch(String path, Session session, Map<String, String> params, Map<String, Request.Upload> files) {
		String registered = resolve(path);
		if (registered == null) {
			log("no handler for path " + path);
			return null;
		}
		Request request = new Request(registered, session, params, state);
		if (files != null) {
			request.files.putAll(files);
		}
		try {
			Object result = paths.get(registered).handle(request);
			return result == null ? Json.ok() : result;
		} catch (Exception e) {
			log(registered + " failed: " + e);
			e.printStackTrace();
			return Json.fail(String.valueOf(e.getMessage()));
		}
	}

	private String resolve(String path) {
		if (paths.containsKey(path)) {
			return path;
		}
		String action = path.substring(path.lastIndexOf('/') + 1);
		String found = null;
		for (String known : paths.keySet()) {
			if (known.endsWith("/" + action) || known.equals(action)) {
				if (found != null) {
					return null;
				}
				found = known;
			}
		}
		return found;
	}

	/** A reply's text: a String is JSON already, an Upload is its bytes, anything else goes through Gson. */
	static String text(Object result) {
		if (result instanceof String) {
			return (String) result;
		}
		if (result instanceof Request.Upload) {
			return new String(((Request.Upload) result).data, StandardCharsets.UTF_8);
		}
		return State.GSON.toJson(result);
	}

	/** The path of a URL from "mobile/" on (or without its leading slash): http://h:1/x/mobile/a/b.do?q gives mobile/a/b.do. */
	static String pathOf(String url) {
		String p = url == null ? "" : url.trim();
		int scheme = p.indexOf("://");
		if (scheme >= 0) {
			int slash = p.indexOf('/', scheme + 3);
			p = slash < 0 ? "" : p.substring(slash);
		}
		int cut = p.indexOf('?');
		if (cut >= 0) {
			p = p.substring(0, cut);
		}
		cut = p.indexOf('#');
		if (cut >= 0) {
			p = p.substring(0, cut);
		}
		int mobile = p.indexOf("mobile/");
		if (mobile >= 0) {
			return p.substring(mobile);
		}
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return p;
	}

	/** The query parameters of a URL (or of a bare query or form body), URL-decoded as UTF-8. */
	static Map<String, String> queryOf(String url) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (url == null) {
			return params;
		}
		int q = url.indexOf('?');
		String query = q >= 0 ? url.substring(q + 1) : (url.contains("=") && !url.contains("/") ? url : "");
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return params;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	// ---- connections ----

	private void acceptLoop() {
		while (running) {
			try {
				Socket socket = serverSocket.accept();
				Session session = new Session(this, socket);
				connections.add(session);
				if (!running) {
					// stop() ran between accept and add: it did not see this session
					session.close();
					continue;
				}
				Thread reader = new Thread(session, "stand-in " + session);
				reader.setDaemon(true);
				reader.start();
				log("connected " + session);
			} catch (IOException e) {
				if (running) {
					log("accept failed: " + e);
				}
			}
		}
	}

	void sessionClosed(Session session) {
		connections.remove(session);
		synchronized (state) {
			if (session.userId != null && state.sessions.get(session.userId) == session) {
				state.sessions.remove(session.userId);
			}
		}
		log("closed " + session);
	}

	void log(String message) {
		if (logging) {
			System.out.println("[stand-in] " + message);
		}
	}

	// ---- start-up ----

	private File findSeed() {
		if (seedFile != null) {
			return seedFile;
		}
		String property = System.getProperty("standin.seed");
		if (property != null) {
			return new File(property);
		}
		File here = new File("stubs/server/seed.json");
		if (here.isFile()) {
			return here;
		}
		// Next to the sources: from target/classes/server/ up to the project root.
		try {
			File dir = new File(StandInServer.class.getResource("StandInServer.class").toURI()).getParentFile();
			for (int i = 0; i < 4 && dir != null; i++, dir = dir.getParentFile()) {
				File candidate = new File(dir, "stubs/server/seed.json");
				if (candidate.isFile()) {
					return candidate;
				}
			}
		} catch (URISyntaxException | IllegalArgumentException e) {
			// not a directory on disk
		}
		throw new IllegalStateException("seed.json not found: run from the project root or set -Dstandin.seed");
	}

	/** Instantiates every server.*Handlers class that implements Area, by name order. */
	private void loadAreas() throws IOException {
		List<String> names = new ArrayList<String>();
		URL self = StandInServer.class.getResource("StandInServer.class");
		if ("jar".equals(self.getProtocol())) {
			JarURLConnection connection = (JarURLConnection) self.openConnection();
			connection.setUseCaches(false);
			JarFile jar = connection.getJarFile();
			try {
				for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
					String entry = e.nextElement().getName();
					if (entry.startsWith("server/") && entry.indexOf('/', 7) < 0) {
						names.add(entry.substring(7));
					}
				}
			} finally {
				jar.close();
			}
		} else {
			try {
				String[] list = new File(self.toURI()).getParentFile().list();
				if (list != null) {
					Collections.addAll(names, list);
				}
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
		}
		Collections.sort(names);
		for (String name : names) {
			if (!name.endsWith("Handlers.class") || name.contains("$")) {
				continue;
			}
			try {
				Class<?> type = Class.forName("server." + name.substring(0, name.length() - 6), true,
						StandInServer.class.getClassLoader());
				if (Area.class.isAssignableFrom(type)) {
					((Area) type.getDeclaredConstructor().newInstance()).register(this);
					log("area " + type.getSimpleName());
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot load " + name, e);
			}
		}
	}

	/** Arguments: [socketPort [httpPort [seed.json]]], 0 or none for free ports; prints the ports and serves until killed. */
	public static void main(String[] args) throws Exception {
		int socketPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		StandInServer server = new StandInServer(args.length > 2 ? new File(args[2]) : null);
		server.start(socketPort, httpPort);
		System.out.println("socket port " + server.getSocketPort());
		System.out.println("http port " + server.getHttpPort());
		System.out.flush();
		Thread.currentThread().join();
	}
}
