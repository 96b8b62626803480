package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for every server the app names: one small HTTP server that serves by Host and path, so
 * no URL in the app changes. The app reaches it through JVM settings only (property stub.jvm in
 * pom.xml): every http:// URL, the fixed IP 192.168.1.2:8080 included, through the proxy settings
 * http.proxyHost/http.proxyPort (the plain listener on 127.0.0.1); the https:// hosts through the
 * hosts file stubs/server/hosts and the TLS listener on 127.0.0.1:443, whose self-signed key store
 * (javax.net.ssl.keyStore) is also the trust store. This file answers the web pages (a plain page
 * naming the page and its parameters) and the crash report (m.crashreport.example, kept in memory);
 * the other stand-ins have a file each. JSON calls answer in the envelope that JsonHttpClient reads,
 * {"errorCode": n, "value": ...}, and keep the session in the JSESSIONID cookie.
 */
public class StubServer implements HttpHandler {
	/** A JSON call: the posted body (an empty object when none) and the caller's session. */
	static final class Call {
		final JSONObject body;
		final String session;

		Call(JSONObject body, String session) {
			this.body = body;
			this.session = session;
		}

		/** The user logged in on this session, or null. */
		String user() {
			String user = sessions.get(session);
			return user.isEmpty() ? null : user;
		}

		/** The "value" of an AcsReq / AcsJson* body. */
		String value() {
			return body.optString("value");
		}
	}

	interface Action {
		JSONObject answer(Call call) throws Exception;
	}

	static final String[] PAGE_HOSTS = {"m.service.example", "m.demo.example", "m.shop.example"};
	static final SecureRandom random = new SecureRandom();
	/** session id -> user name ("" while nobody is logged in on it) */
	static final Map<String, String> sessions = new ConcurrentHashMap<>();

	private static StubServer instance;
	private final Map<String, Action> actions = new HashMap<>();
	private final List<JSONObject> crashes = new ArrayList<>();
	private HttpServer http;
	private HttpsServer https;
	final ObjectStore store;
	final Accounts accounts;

	private StubServer() throws Exception {
		store = new ObjectStore(this);
		accounts = new Accounts(this);
		new Membership(this, accounts);
		new Designs(this, store);
		new Products(this, store);
		json("http://m.crashreport.example/p/Tools_analyseCrash.action", this::crash);
	}

	/** Starts both listeners once per JVM, with the proxy port and the key store of the settings. */
	public static synchronized void start() throws Exception {
		if (instance != null)
			return;
		StubServer server = new StubServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		for (HttpServer listener : new HttpServer[] {server.http, server.https}) {
			listener.createContext("/", server);
			listener.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread thread = new Thread(r, "stub-server");
				thread.setDaemon(true);
				return thread;
			}));
			listener.start();
		}
		instance = server;
		System.out.println("[stub] serving on 127.0.0.1:" + server.http.getAddress().getPort() + " (proxy) and 127.0.0.1:443 (TLS)");
	}

	public static synchronized void stop() {
		if (instance == null)
			return;
		instance.http.stop(0);
		instance.https.stop(0);
		instance = null;
	}

	public static void main(String[] args) throws Exception {
		start();
	}

	/** Test only (no URL reaches it): makes a registered user a paying member. */
	public static boolean setPaid(String userName) {
		synchronized (instance) {
			return instance.accounts.setPaid(userName);
		}
	}

	/** Test only: the verification code last sent to the user, the stand-in for the text message. */
	public static String sentCode(String userName) {
		synchronized (instance) {
			return instance.accounts.sentCode(userName);
		}
	}

	/** Registers a JSON action under the URL as the app writes it. */
	void json(String url, Action action) {
		actions.put(url.replaceFirst("^https?://", ""), action);
	}

	static JSONObject answer(int errorCode, Object value) throws JSONException {
		JSONObject envelope = new JSONObject().put("errorCode", errorCode);
		return value == null ? envelope : envelope.put("value", value);
	}

	static JSONObject ok(Object value) throws JSONException {
		return answer(0, value);
	}

	static JSONObject fail(int errorCode) throws JSONException {
		return answer(errorCode, null);
	}

	/** The {"value": x} wrapper that AcsJsonLong / AcsJsonString / AcsJsonInt read. */
	static JSONObject wrap(Object value) throws JSONException {
		return new JSONObject().put("value", value);
	}

	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":(80|443)$", "");
			String path = exchange.getRequestURI().getPath();
			Action action = actions.get(host + path);
			if (action != null)
				answerJson(exchange, action);
			else if (host.equals(ObjectStore.HOST))
				store.handle(exchange);
			else if (path.endsWith(".html") && List.of(PAGE_HOSTS).contains(host))
				page(exchange, path);
			else
				send(exchange, 404, "text/plain", ("no such page: " + host + path).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private void answerJson(HttpExchange exchange, Action action) throws Exception {
		String session = null;
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		for (String part : cookie == null ? new String[0] : cookie.split(";"))
			if (part.trim().startsWith("JSESSIONID="))
				session = part.trim().substring("JSESSIONID=".length());
		if (session == null || !sessions.containsKey(session)) {
			session = hex(16).toUpperCase();
			sessions.put(session, "");
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		}
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject body = text.isBlank() ? new JSONObject() : new JSONObject(text);
		JSONObject answer;
		synchronized (this) {
			answer = action.answer(new Call(body, session));
		}
		send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Tools_analyseCrash: keeps the AcsLogVO and logs it. */
	private JSONObject crash(Call call) throws JSONException {
		crashes.add(call.body);
		System.out.println("[stub] crash report " + crashes.size() + ": " + call.body);
		return ok(null);
	}

	/** A plain page: the page's name and the JSON or parameters of its query. */
	private void page(HttpExchange exchange, String path) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		query = query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8);
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(path)
				+ "</title></head><body><h1>" + escape(path.substring(path.lastIndexOf('/') + 1))
				+ "</h1><p>" + escape(query) + "</p></body></html>";
		send(exchange, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
