/*
 * POSTs to one fixed URL with no body or a UTF-8 JSON body, and turns the reply envelope into
 * errorCode and value. Before each request the session id is read from the AcsD3WebView singleton.
 * After a 200 reply, Set-Cookie records that carry a session are stored back there, so the client
 * and web pages share one session. No exception leaves the class. Non-200 statuses and thrown
 * errors are reported and give null, and an empty body or a top-level value that is not an object
 * gives null without a report.
 */
package app.overlay2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

import app.acs.webview.AcsD3WebView;
import app.error.ErrorReporter;

/**
 * 应用唯一的HTTP客户端：向服务器POST（无内容或JSON内容），应答为 {"errorCode": n, "value": …}。
 * 会话Cookie（JSESSIONID）与Web页面共用，保存在AcsD3WebView中。
 * 不抛出受检异常，没有应答时返回null。
 */
public class JsonHttpClient {

	/**
	 * This is already upper case, so keepSessionCookie can match it against upper-cased records
	 * regardless of case.
	 */
	private static final String SESSION_COOKIE_NAME = "JSESSIONID=";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	private String url = null;

	public JsonHttpClient(String url) {
		this.url = url;
	}

	// 无内容的请求
	public JsonResponse execute() {
		return post(null);
	}

	// 以JSON为内容的请求
	public JsonResponse executeJson(JSONObject json) {
		// A null object is sent as an empty POST, the same as execute.
		return post(json == null ? null : json.toString());
	}

	private JsonResponse post(String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(this.url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept", "application/json");

			// 带上当前的Session
			String sessionId = AcsD3WebView.getInstance().getSessionId();
			if (sessionId != null) {
				conn.setRequestProperty("Cookie", SESSION_COOKIE_NAME + sessionId);
			}

			// 写入内容（无内容时为空的POST）
			byte[] data = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			if (body != null) {
				conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			}
			conn.setDoOutput(true);
			// Sends a Content-Length of data.length, which is 0 for an empty POST.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}

			int status = conn.getResponseCode();
			// Any other status, including other 2xx codes, returns null before the body is read.
			if (status != HttpURLConnection.HTTP_OK) {
				ErrorReporter.getInstance().report("HTTP " + status + " " + this.url);
				return null;
			}

			// 保存服务器设置的Session
			keepSessionCookie(conn.getHeaderFields());

			// 读取应答
			String text = readAll(conn.getInputStream());
			if (text.trim().length() == 0) {
				return null;
			}
			// nextValue parses only the first JSON value, and any text after it is ignored.
			Object root = new JSONTokener(text).nextValue();
			if (!(root instanceof JSONObject)) {
				return null;
			}
			JSONObject envelope = (JSONObject) root;
			Object value = envelope.opt("value");
			// Callers see null both for a missing value and for a JSON null.
			if (value == JSONObject.NULL) {
				value = null;
			}
			return new JsonResponse(envelope.optInt("errorCode", 0), value);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void keepSessionCookie(Map<String, List<String>> headers) {
		List<String> cookies = new ArrayList<String>();
		// The status line sits under a null key, hence the null check. Header names are compared
		// ignoring case.
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("Set-Cookie")) {
				cookies.addAll(entry.getValue());
			}
		}
		for (String record : cookies) {
			// When any record holds the session cookie, every collected Set-Cookie record is
			// passed on. Otherwise nothing is stored.
			if (record.toUpperCase().indexOf(SESSION_COOKIE_NAME) >= 0) {
				AcsD3WebView.getInstance().setCookies(cookies);
				return;
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) > 0) {
				buffer.write(chunk, 0, n);
			}
			// Decoded as UTF-8 whatever charset the server declares.
			return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/**
	 * 服务器应答：错误码（0为成功）与"value"下的内容（JSONObject、JSONArray或String）。
	 */
	public static class JsonResponse {
		private int errorCode;
		private Object value;

		public JsonResponse(int errorCode, Object value) {
			this.errorCode = errorCode;
			this.value = value;
		}

		public int getErrorCode() {
			return this.errorCode;
		}

		public Object getValue() {
			return this.value;
		}
	}
}
