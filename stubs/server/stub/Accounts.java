package stub;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.wrap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stands in for the user service at m.service.example (UserLogin_*): verification codes, register,
 * login, set password and login info. A plain stand-in, not the real sign-in: it keeps its users
 * and codes in memory and signs in the users registered here. The text message that would carry a
 * code is a line in the server's log (and StubServer.sentCode for tests). Error codes are those of
 * app.report.ErrorCode.
 */
final class Accounts {
	static final class User {
		final long id;
		final String name;
		final int type;
		String password;
		boolean paid;

		User(long id, String name, int type, String password) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.password = password;
		}
	}

	/** senceType of AcsVerificationCodeVO */
	private static final int REGISTER = 1, RESET = 2;
	final Map<String, User> users = new HashMap<>();
	/** user name + "/" + senceType -> code */
	private final Map<String, String> codes = new HashMap<>();
	private long nextId = 1001;

	Accounts(StubServer server) {
		server.json("http://m.service.example/p/html/product/UserLogin_sendVerificationCode.action", this::sendCode);
		server.json("http://m.service.example/p/html/product/UserLogin_register.action", this::register);
		server.json("http://m.service.example/p/html/product/UserLogin_setPassword.action", this::setPassword);
		server.json("http://m.service.example/p/html/my/UserLogin_login.action", this::login);
		server.json("http://m.service.example/p/html/my/UserLogin_getLoginInfo.action", this::loginInfo);
	}

	private JSONObject sendCode(StubServer.Call call) throws Exception {
		String name = call.body.optString("userName");
		int sence = call.body.optInt("senceType");
		if (name.isBlank())
			return fail(4097);
		if (sence == REGISTER && users.containsKey(name))
			return fail(4098);
		if (sence == RESET && !users.containsKey(name))
			return fail(4111);
		if (sence != REGISTER && sence != RESET)
			return fail(1);
		String code = String.format("%06d", StubServer.random.nextInt(1000000));
		codes.put(name + "/" + sence, code);
		System.out.println("[stub] verification code for " + name + ": " + code);
		return ok(null);
	}

	/** The checks shared by register and setPassword; null when the input passes. */
	private JSONObject check(JSONObject body, int sence) throws Exception {
		String name = body.optString("userName"), password = body.optString("password");
		if (name.isBlank())
			return fail(4097);
		if (password.isBlank())
			return fail(4100);
		if (password.length() < 6)
			return fail(4134);
		if (sence == REGISTER && users.containsKey(name))
			return fail(4098);
		if (sence == RESET && !users.containsKey(name))
			return fail(4111);
		if (!body.optString("verificationCode").equals(codes.get(name + "/" + sence)))
			return fail(4110);
		codes.remove(name + "/" + sence);
		return null;
	}

	private JSONObject register(StubServer.Call call) throws Exception {
		JSONObject invalid = check(call.body, REGISTER);
		if (invalid != null)
			return invalid;
		User user = new User(nextId++, call.body.optString("userName"), call.body.optInt("userType"), call.body.optString("password"));
		users.put(user.name, user);
		return ok(wrap(String.valueOf(user.id)));
	}

	private JSONObject setPassword(StubServer.Call call) throws Exception {
		JSONObject invalid = check(call.body, RESET);
		if (invalid != null)
			return invalid;
		users.get(call.body.optString("userName")).password = call.body.optString("password");
		return ok(null);
	}

	private JSONObject login(StubServer.Call call) throws Exception {
		String name = call.body.optString("userName"), password = call.body.optString("password");
		if (name.isBlank())
			return fail(4097);
		if (password.isBlank())
			return fail(4100);
		User user = users.get(name);
		if (user == null)
			return fail(4111);
		if (!user.password.equals(password))
			return fail(4099);
		StubServer.sessions.put(call.session, name);
		return ok(wrap(user.id));
	}

	private JSONObject loginInfo(StubServer.Call call) throws Exception {
		User user = users.get(String.valueOf(call.user()));
		if (user == null)
			return fail(4103);
		return ok(new JSONObject().put("id", user.id).put("userName", user.name).put("userType", user.type));
	}

	boolean setPaid(String userName) {
		User user = users.get(userName);
		if (user != null)
			user.paid = true;
		return user != null;
	}

	/** The code waiting for the user, to register or to reset the password. */
	String sentCode(String userName) {
		return codes.getOrDefault(userName + "/" + REGISTER, codes.get(userName + "/" + RESET));
	}
}
