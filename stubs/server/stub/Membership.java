package stub;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.wrap;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the membership service at m.service.example (UserMember_*) and for WeChat pay and
 * the pay receiver at http://192.168.1.2:8080/receivePay. A plain stand-in that answers unpaid: it
 * keeps the member periods (stubs/server/periods.json) and the orders it makes, takes no payment, so
 * every order stays "not paid" (PayStatus 1) and checkPermission answers 4137 (not in a member
 * period); only a test can make a user paid (StubServer.setPaid). Orders carry the fields PayOrder
 * reads, signed as WeChat's app pay signs them (MD5 of the sorted fields and the merchant key).
 */
final class Membership {
	/** The WeChat app id the app registers with; the merchant is the stand-in's own. */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID", PARTNER_ID = "1900000109", KEY = "stub-merchant-key";
	private final Accounts accounts;
	private final JSONArray periods;
	/** prepayId of each order -> the user (or the WeChat auth code) it is for */
	private final Map<String, String> buyers = new HashMap<>();
	private long orderCount;

	Membership(StubServer server, Accounts accounts) throws Exception {
		this.accounts = accounts;
		periods = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/periods.json")), StandardCharsets.UTF_8));
		server.json("http://m.service.example/p/html/product/UserMember_queryPeriods.action", call -> ok(periods));
		server.json("http://m.service.example/p/html/product/UserMember_buyPeriod.action", this::buyPeriod);
		server.json("http://m.service.example/p/html/product/UserMember_checkPermission.action", this::checkPermission);
		server.json("http://m.service.example/p/html/product/UserMember_queryPayStatus.action", this::queryPayStatus);
		server.json("http://192.168.1.2:8080/receivePay", this::receivePay);
	}

	private JSONObject checkPermission(StubServer.Call call) throws Exception {
		String user = call.user();
		if (user == null)
			return fail(4103);
		return fail(accounts.users.get(user).paid ? 0 : 4137);
	}

	/** AcsReq(periodId) -> a PayOrder for WXPayEntryActivity */
	private JSONObject buyPeriod(StubServer.Call call) throws Exception {
		String user = call.user();
		if (user == null)
			return fail(4103);
		for (int i = 0; i < periods.length(); i++)
			if (call.value().equals(periods.getJSONObject(i).optString("id")))
				return ok(order(user, "Sign=WXPay"));
		return fail(4102);
	}

	/** {"value": WeChat auth code} -> the merchant transfer order, as a JSON string */
	private JSONObject receivePay(StubServer.Call call) throws Exception {
		if (call.value().isBlank())
			return fail(4110);
		return ok(order("wechat:" + call.value(), StubServer.hex(16)).toString());
	}

	/** AcsReq(prepayId) -> {"value": 1 NOTPAY | 2 SUCCESS} */
	private JSONObject queryPayStatus(StubServer.Call call) throws Exception {
		String buyer = buyers.get(call.value());
		if (buyer == null)
			return fail(4102);
		Accounts.User user = accounts.users.get(buyer);
		return ok(wrap(user != null && user.paid ? 2 : 1));
	}

	private JSONObject order(String buyer, String packageValue) throws Exception {
		JSONObject order = new JSONObject().put("appId", APP_ID).put("partnerId", PARTNER_ID)
				.put("orderId", String.format("ACS%012d", ++orderCount)).put("prepayId", "wx" + StubServer.hex(14))
				.put("nonceStr", StubServer.hex(16)).put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000))
				.put("packageValue", packageValue);
		String text = "appid=" + APP_ID + "&noncestr=" + order.getString("nonceStr") + "&package=" + packageValue
				+ "&partnerid=" + PARTNER_ID + "&prepayid=" + order.getString("prepayId") + "&timestamp="
				+ order.getString("timeStamp") + "&key=" + KEY;
		byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		order.put("sign", String.format("%032X", new BigInteger(1, md5)));
		buyers.put(order.getString("prepayId"), buyer);
		return order;
	}
}
