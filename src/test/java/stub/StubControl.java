package stub;

/**
 * Test-only calls into the stub server of this JVM. StubListener started it on the system class
 * loader; a Robolectric test has its own copy of the classes, so the call goes there by name. Only
 * tests can make a user paid: no URL of the server does.
 */
public final class StubControl {
	private static Object call(String method, String userName) throws Exception {
		return Class.forName("stub.StubServer", true, ClassLoader.getSystemClassLoader())
				.getMethod(method, String.class).invoke(null, userName);
	}

	/** Makes a registered user a paying member; false if there is no such user. */
	public static boolean setPaid(String userName) throws Exception {
		return (Boolean) call("setPaid", userName);
	}

	/** The verification code waiting for the user: the stand-in for the text message. */
	public static String sentCode(String userName) throws Exception {
		return (String) call("sentCode", userName);
	}
}
