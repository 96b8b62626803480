package app.acs.webview;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import com.jalbevik.acs.R;
import com.jalbevik.acs.StartApp;
import com.jalbevik.acs.common.vo.load.AcsReqUserLoginVO;
import com.jalbevik.acs.common.vo.load.AcsReqUserRegisterVO;
import com.jalbevik.acs.common.vo.load.AcsVerificationCodeVO;
import com.jalbevik.acs.d3.D3Activity;
import com.jalbevik.acs.d3.view.IAcsD3WebContact;

import app.account.LoginManager;
import app.crop.WealthBox;
import stub.StubControl;

/**
 * The web panel's page as the tests play it: it calls window.AppClient, the bridge that D3Activity's
 * WebView carries, on a thread of its own as the WebView's bridge thread does, while the test thread
 * does the missing GL thread's part (frames) and the main looper's; and it signs a new user in at the
 * user service with its own session, as the page's login does before it tells the app.
 */
public final class WebPage {
	private static final String SERVICE = "http://m.service.example/p/html/";
	public final IAcsD3WebContact client;
	private final D3Activity d3;
	/** The WebView's bridge thread: a thread with its own looper, named JavaBridge */
	private final HandlerThread bridge = new HandlerThread("JavaBridge");
	private String session;

	public WebPage(D3Activity d3) {
		this.d3 = d3;
		bridge.start();
		WebView web = d3.findViewById(R.id.layout_webview_d3);
		client = (IAcsD3WebContact) shadowOf(web).getJavascriptInterface("AppClient");
		open(shadowOf(web).getLastLoadedUrl());
	}

	/** The WebView shows url, as after the app's load or a followed link: it tells its client the page started and finished. */
	public void open(String url) {
		WebView web = d3.findViewById(R.id.layout_webview_d3);
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	/** The page's call on the bridge thread; frames are drawn and the main looper idled until it returns. */
	public <T> T call(Callable<T> js) throws Exception {
		FutureTask<T> task = new FutureTask<>(js);
		new Handler(bridge.getLooper()).post(task);
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(d3.getGlView(), "renderer");
		StartApp.waitFor(() -> {
			renderer.onDrawFrame(null);
			return task.isDone();
		}, 30_000);
		return task.get(1, TimeUnit.SECONDS);
	}

	/** A call with no answer, as call. */
	public void run(Runnable js) throws Exception {
		call(() -> {
			js.run();
			return null;
		});
	}

	/** What a test leaves to the next (these are singletons): the app signed out, the treasure box empty. */
	public static void leave() {
		LoginManager.getInstance().saveLoginInfo(new AcsReqUserLoginVO());
		LoginManager.getInstance().setLoggedIn(false);
		AcsD3WebView.getInstance().updateSessionCookie(null);
		WealthBox.getInstance().clearItems();
		StartApp.idle(100);
	}

	/** Registers a new user and signs in on the page's session; gives the user as the page hands it to onLogin. */
	public String signIn(String name) throws Exception {
		AcsVerificationCodeVO code = new AcsVerificationCodeVO();
		code.setUserName(name);
		code.setUserType(1);
		code.setSenceType(1);
		post("product/UserLogin_sendVerificationCode.action", code.toJsonObject());
		AcsReqUserRegisterVO register = new AcsReqUserRegisterVO();
		register.setUserName(name);
		register.setPassword("secret1");
		register.setUserType(1);
		register.setVerificationCode(StubControl.sentCode(name));
		post("product/UserLogin_register.action", register.toJsonObject());
		AcsReqUserLoginVO login = new AcsReqUserLoginVO();
		login.setUserName(name);
		login.setPassword("secret1");
		login.setUserType(1);
		login.setId(post("my/UserLogin_login.action", login.toJsonObject()).getJSONObject("value").getLong("value"));
		return login.toJsonObject().toString();
	}

	/** The file's text, "" while it is missing. */
	public static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	/** The page's session id at the user service (JSESSIONID). */
	public String session() {
		return session;
	}

	private JSONObject post(String action, JSONObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVICE + action).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		if (session != null)
			connection.setRequestProperty("Cookie", "JSESSIONID=" + session);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(UTF_8));
		}
		String cookie = connection.getHeaderField("Set-Cookie");
		if (cookie != null)
			session = cookie.replaceFirst("^JSESSIONID=([^;]*).*", "$1");
		try (InputStream in = connection.getInputStream()) {
			JSONObject answer = new JSONObject(new String(in.readAllBytes(), UTF_8));
			if (answer.getInt("errorCode") != 0)
				throw new AssertionError(action + " answered " + answer);
			return answer;
		}
	}
}
