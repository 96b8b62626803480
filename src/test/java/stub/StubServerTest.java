/*
 * Drives the stub server end to end with the app's own request VOs and the Alibaba OSS SDK,
 * checking each answer as the app would read it. The first test takes one fresh user through a
 * verification code, registration, a failed and a good login, the login info and membership, which
 * stays unpaid until StubControl marks the user paid. The second gets an STS key, checks the
 * published apk version against the manifest, then puts five objects and lists them back two at a
 * time. Within a test, post keeps the session cookie, so calls after the login act for that user.
 */
package stub;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.jalbevik.acs.common.vo.load.AcsAliStsKeyVO;
import com.jalbevik.acs.common.vo.load.AcsApk;
import com.jalbevik.acs.common.vo.load.AcsJsonLong;
import com.jalbevik.acs.common.vo.load.AcsJsonString;
import com.jalbevik.acs.common.vo.load.AcsReq;
import com.jalbevik.acs.common.vo.load.AcsReqUserLoginVO;
import com.jalbevik.acs.common.vo.load.AcsReqUserRegisterVO;
import com.jalbevik.acs.common.vo.load.AcsVerificationCodeVO;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pay.PayOrder;

/**
 * The stub server as the app calls it, through the stub settings alone: the JSON calls with the
 * app's request VOs, and the object store through the OSS SDK with the STS key.
 */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {
	private static final String SERVICE = "http://m.service.example/p/html/";
	/**
	 * The name=value part of the last Set-Cookie seen; null until the server sets one, and JUnit
	 * makes a new instance for each test, so each test starts without it.
	 */
	private String session;

	/** Posts as JsonHttpClient does: a JSON body or none, and the JSESSIONID cookie; gives the envelope. */
	private JSONObject post(String url, JSONObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		// Without the cookie the server sees no logged-in user, and getLoginInfo or
		// checkPermission would answer 4103.
		if (session != null)
			connection.setRequestProperty("Cookie", session);
		try (OutputStream out = connection.getOutputStream()) {
			// A null body still sends zero bytes, because doOutput is on; the getLoginInfo and
			// checkPermission calls post this way.
			out.write(body == null ? new byte[0] : body.toString().getBytes(UTF_8));
		}
		if (connection.getHeaderField("Set-Cookie") != null)
			session = connection.getHeaderField("Set-Cookie").split(";")[0];
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), UTF_8));
		}
	}

	@Test
	public void registeredUserSignsInAndStaysUnpaidUntilATestPays() throws Exception {
		// nanoTime keeps the name unused, since the stub keeps its users in memory for the whole
		// JVM and registering a taken name answers 4098.
		String name = "user" + System.nanoTime();
		AcsVerificationCodeVO code = new AcsVerificationCodeVO();
		code.setUserName(name);
		// Scene 1 asks for a registration code, which StubControl.sentCode reads back in place of
		// the text message.
		code.setUserType(1);
		code.setSenceType(1);
		assertEquals(0, post(SERVICE + "product/UserLogin_sendVerificationCode.action", code.toJsonObject()).getInt("errorCode"));
		AcsReqUserRegisterVO register = new AcsReqUserRegisterVO();
		register.setUserName(name);
		register.setPassword("secret1");
		register.setUserType(1);
		register.setVerificationCode(StubControl.sentCode(name));
		JSONObject registered = post(SERVICE + "product/UserLogin_register.action", register.toJsonObject());
		// Registration answers the new id as a string inside value, hence the parse to long.
		long id = Long.valueOf(new AcsJsonString(registered.getJSONObject("value")).getValue());

		AcsReqUserLoginVO login = new AcsReqUserLoginVO();
		login.setUserName(name);
		login.setPassword("wrong-password");
		login.setUserType(1);
		// 4099 means the user exists but the password is wrong; an unknown name would give 4111.
		assertEquals(4099, post(SERVICE + "my/UserLogin_login.action", login.toJsonObject()).getInt("errorCode"));
		login.setPassword("secret1");
		assertEquals(id, new AcsJsonLong(post(SERVICE + "my/UserLogin_login.action", login.toJsonObject()).getJSONObject("value")).getValue());
		assertEquals(name, post(SERVICE + "my/UserLogin_getLoginInfo.action", null).getJSONObject("value").getString("userName"));

		// 4137: registered and logged in, but not in a paid member period.
		assertEquals(4137, post(SERVICE + "product/UserMember_checkPermission.action", null).getInt("errorCode"));
		AcsJsonString authCode = new AcsJsonString();
		authCode.setValue("auth-code");
		// receivePay returns the order as a JSON string inside value, which PayOrder parses; its
		// buyer is the auth code, not the user.
		PayOrder order = new PayOrder(post("http://192.168.1.2:8080/receivePay", authCode.toJsonObject()).getString("value"));
		JSONObject status = post(SERVICE + "product/UserMember_queryPayStatus.action", new AcsReq(order.getPrepayId()).toJsonObject());
		// 1 is not paid; this order's buyer is no registered user, so it stays 1 even after
		// setPaid.
		assertEquals(1, status.getJSONObject("value").getInt("value"));
		// True only because the name is registered; this is the only way a user becomes paid.
		assertTrue(StubControl.setPaid(name));
		assertEquals(0, post(SERVICE + "product/UserMember_checkPermission.action", null).getInt("errorCode"));
	}

	@Test
	public void ossSdkGetsPutsAndListsInPages() throws Exception {
		AcsAliStsKeyVO key = new AcsAliStsKeyVO(post("https://m.cloudhost.example/p/AliYun_getStsKey.action", null).getJSONObject("value"));
		OSSClient oss = new OSSClient(RuntimeEnvironment.getApplication(), key.getEndpoint(),
				new OSSStsTokenCredentialProvider(key.getKeyId(), key.getKeySecret(), key.getSecurityToken()));

		String manifest = Files.readString(Paths.get("src/main/AndroidManifest.xml"));
		// The apk description in jiaxuan-app must name the same version as versionName in the
		// manifest, which is read relative to the working directory.
		String version = new AcsApk(read(oss, "jiaxuan-app", "apk/JiaXuan.txt")).getVersion();
		assertTrue(manifest.contains("android:versionName=\"" + version + "\""));

		// A fresh prefix keeps objects from earlier runs out of the listing.
		String dir = "test/" + System.nanoTime() + "/";
		for (String name : new String[] {"a", "b", "c", "d", "e"})
			oss.putObject(new PutObjectRequest("example-3d", dir + name, name.getBytes(UTF_8)));
		List<String> keys = new ArrayList<>();
		String marker = null;
		ListObjectsResult page;
		do {
			ListObjectsRequest request = new ListObjectsRequest("example-3d");
			request.setMarker(marker);
			// Two keys a page over five objects gives a,b then c,d then e; the first two pages are
			// truncated and each next marker starts after the page's last key.
			request.setMaxKeys(2);
			request.setPrefix(dir);
			page = oss.listObjects(request);
			for (OSSObjectSummary summary : page.getObjectSummaries())
				keys.add(summary.getKey());
			marker = page.getNextMarker();
		} while (page.isTruncated());
		assertEquals(Arrays.asList(dir + "a", dir + "b", dir + "c", dir + "d", dir + "e"), keys);
		assertEquals("d", read(oss, "example-3d", dir + "d"));
	}

	private static String read(OSSClient oss, String bucket, String key) throws Exception {
		try (InputStream in = oss.getObject(new GetObjectRequest(bucket, key)).getObjectContent()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}
}
