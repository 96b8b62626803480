/*
 * Each test starts the app to the 3D screen, wraps it in WebPage and calls the bridge as the page
 * would, then checks the app's singletons, files, clipboard and started activities. Calls are
 * awaited while frames are drawn, so bridge work that needs a frame can finish, and the After
 * method resets what a test left behind.
 */
package app.acs.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.jalbevik.acs.StartApp;
import com.jalbevik.acs.d3.D3Activity;

import app.account.LoginManager;
import app.selsalio.SelsaLioFactory;
import app.util.StoragePaths;

/** The web panel's JS bridge (window.AppClient) and the 3D screenshot, on the 3D screen after start-up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class WebBridgeJobsTest {

	/**
	 * Sign-in and wealth-box state live in singletons, so resetting after each test keeps every
	 * outcome independent of test order.
	 */
	@After
	public void leave() {
		WebPage.leave();
	}

	@Test
	public void pageReadsTheHouseSignsInAndOutCopiesAndDials() throws Exception {
		D3Activity d3 = StartApp.startToD3(false);
		StartApp.drawFrame(d3);
		WebPage page = new WebPage(d3);

		// the house start-up loaded: the stub's default design, with its floor area
		JSONObject house = new JSONObject(page.call(page.client::getHouseInfo));
		assertEquals(1, house.getLong("id"));
		assertTrue(house.toString(), house.getInt("area") > 0);

		JSONObject capture = new JSONObject(page.call(page.client::getHouseCapture));
		assertEquals(1, capture.getLong("houseId"));
		for (String picture : new String[] {"houseD2", "houseD3"}) {
			// Each picture must be Base64 that decodes to an image, not just a non-empty string.
			byte[] png = Base64.decode(capture.getString(picture), Base64.DEFAULT);
			assertNotNull(picture, BitmapFactory.decodeByteArray(png, 0, png.length));
		}

		// A fresh name per run keeps registration from colliding with users made by earlier runs.
		String name = "web" + System.nanoTime();
		String user = page.signIn(name);
		page.run(() -> page.client.onLogin(page.session(), user));
		File saved = new File(StoragePaths.getInstance().getUserDirectory(), "login.txt");
		// The login file is polled for up to 10 000 ms rather than read once right after onLogin
		// returns.
		assertTrue(StartApp.waitFor(() -> WebPage.read(saved).contains(name), 10_000));
		assertTrue(LoginManager.getInstance().isLoggedIn());
		assertEquals(name, LoginManager.getInstance().getUserName());
		// The app takes the page's session id as its own.
		assertEquals(page.session(), AcsD3WebView.getInstance().getSessionId());
		assertEquals(name, new JSONObject(page.call(page.client::getPassword)).getString("userName"));
		// a followed link to another host gets no login
		page.open("http://other.example/p/html/index.html");
		JSONObject stranger = new JSONObject(page.call(page.client::getPassword));
		assertFalse(stranger.toString(), stranger.has("userName") || stranger.has("password"));

		page.run(page.client::onLogout);
		// Logout must remove the name from the file as well as clear the login state and the
		// session.
		assertTrue(StartApp.waitFor(() -> !WebPage.read(saved).contains(name), 10_000));
		assertFalse(LoginManager.getInstance().isLoggedIn());
		assertNull(LoginManager.getInstance().getUserName());
		assertNull(AcsD3WebView.getInstance().getSessionId());

		page.run(() -> page.client.copyToClip("户型 1"));
		page.run(() -> page.client.onTelephone("4001234567"));
		ClipboardManager clipboard = d3.getSystemService(ClipboardManager.class);
		assertEquals("户型 1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// The dial request is checked as the next activity the screen started, with the number as
		// a tel: URI.
		Intent dial = shadowOf(d3).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());
	}

	/** 分享 with a product picture and no QR code still opens the share chooser. */
	@Test
	public void shareWithoutQrCodeOpensTheChooser() throws Exception {
		D3Activity d3 = StartApp.startToD3(false);
		WebPage page = new WebPage(d3);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		String product = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

		// The share JSON carries a name and a 40 x 30 PNG as Base64, with no QR code field.
		page.run(() -> page.client.onShare("{\"name\":\"户型 1\",\"imgProduct\":\"" + product + "\"}"));
		// The chooser may start later, so peek polls for it without consuming it before get takes
		// it.
		assertTrue(StartApp.waitFor(() -> shadowOf(d3).peekNextStartedActivity() != null, 10_000));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(d3).getNextStartedActivity().getAction());
	}

	@Test
	public void captureScreenGrabsTheNextDrawnFrameAsTheHousePicture() throws Exception {
		D3Activity d3 = StartApp.startToD3(false);
		StartApp.drawFrame(d3);

		// getHouseCapture calls it from the bridge thread; the picture comes from the GL thread's next frame
		new WebPage(d3).run(d3::captureScreen);

		Bitmap shot = SelsaLioFactory.getInstance().getBitmapD3Rotated();
		assertNotNull(shot);
		int width = SceneRenderer.viewportWidth, height = SceneRenderer.viewportHeight;
		// The cap is 819 200 pixels: an 800 x 400 viewport keeps scale 1, while 1600 x 1000 gives
		// sqrt(0.512), about 0.7155, and a 1145 x 716 shot.
		double scale = Math.min(1, Math.sqrt(819200.0 / (width * height)));
		// at most 1280 x 640 pixels, the frame's aspect kept; a portrait frame is turned to landscape
		assertEquals(Math.round(Math.max(width, height) * scale), shot.getWidth(), 1);
		assertEquals(Math.round(Math.min(width, height) * scale), shot.getHeight(), 1);
	}
}
