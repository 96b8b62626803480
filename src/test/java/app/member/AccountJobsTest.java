/*
 * Walks the login, register and password-reset panels as a user would, on the 3D screen that
 * MemberSteps opens, against the stub server. Each flow marks the user logged out and calls
 * MemberManager.checkPermission so that the gate shows the login panel. It then fills fields with
 * type, presses buttons with performClick or tap, and reads the outcome from the latest toast, the
 * dialog's showing state and LoginManager. Verification codes are read back from the stub with
 * StubControl.sentCode instead of being received as a message.
 */
package app.member;

import static app.member.MemberSteps.shown;
import static app.member.MemberSteps.tap;
import static app.member.MemberSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.jalbevik.acs.R;

import app.account.LoginManager;
import app.account.MemberManager;
import app.util.StoragePaths;
import stub.StubControl;

/** Login, register and password reset, through the panels the membership gate opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class AccountJobsTest {

	@Test
	public void loginPanelSignsInARegisteredUserAndSavesTheLogin() throws Exception {
		MemberSteps.openD3();
		String name = MemberSteps.registerUser("secret1");
		// registerUser leaves a registered user on the stub; setLoggedIn(false) makes the gate
		// treat the session as signed out, so the login panel appears.
		LoginManager.getInstance().setLoggedIn(false);

		// checkPermission answers false for a signed-out user and opens the login panel as a side
		// effect, which shown then picks up.
		assertFalse(MemberManager.getInstance().checkPermission());
		Dialog login = shown();
		assertNotNull("the gate shows the login panel", login);
		// An empty name is refused with the empty-name message, and the panel stays open.
		login.findViewById(R.id.userLoginLoginBtn).performClick();
		assertEquals("用户名不能为空.", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isShowing());

		// The spaces around the name must be trimmed before sign-in, because the saved login is
		// later checked for the bare name.
		type(login, R.id.userNameEditText, " " + name + " ");
		type(login, R.id.userPassEditText, "secret1");
		login.findViewById(R.id.userLoginLoginBtn).performClick();
		// Idling lets posted work close the panel and show the toast before the assertions run.
		MemberSteps.idle();

		assertFalse(login.isShowing());
		assertEquals("尊敬的用户,您已登录成功.", ShadowToast.getTextOfLatestToast());
		assertTrue(LoginManager.getInstance().isLoggedIn());
		// login.txt in the user directory holds the saved login as JSON; the test checks its
		// userName field and that the password text appears in it.
		String saved = new String(Files.readAllBytes(new File(StoragePaths.getInstance().getUserDirectory(), "login.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("\"userName\":\"" + name + "\""));
		assertTrue(saved, saved.contains("secret1"));
	}

	@Test
	public void registerThenResetPasswordThenLoginWithTheNewPassword() throws Exception {
		MemberSteps.openD3();
		String name = "r" + System.nanoTime();
		LoginManager.getInstance().setLoggedIn(false);
		MemberManager.getInstance().checkPermission();
		// The here button switches from the login panel to the register panel.
		tap(shown().findViewById(R.id.userLoginHereBtn));

		Dialog register = shown();
		type(register, R.id.userName, name);
		tap(register.findViewById(R.id.getCode));
		// This is the code the stub recorded for the name; null would mean the panel never
		// requested one.
		String code = StubControl.sentCode(name);
		assertNotNull("the register panel sent a code", code);
		TextView codeButton = (TextView) register.findViewById(R.id.getCode);
		// The button text turning into digits followed by s shows that the countdown is running.
		assertTrue("the code button counts down", MemberSteps.waitFor(() -> codeButton.getText().toString().matches("[0-9]+s")));
		type(register, R.id.password, "first1");
		type(register, R.id.veriCode_1, code);
		register.findViewById(R.id.registber_go).performClick();
		assertEquals("尊敬的用户,您已注册成功.", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isShowing());
		assertTrue("registering signs in", LoginManager.getInstance().isLoggedIn());

		LoginManager.getInstance().setLoggedIn(false);
		MemberManager.getInstance().checkPermission();
		// The forgot label leads from the login panel to the reset panel.
		tap(shown().findViewById(R.id.userLoginForgotLabel));
		Dialog reset = shown();
		type(reset, R.id.userNameEditText, name);
		tap(reset.findViewById(R.id.userResetCodeBtn));
		type(reset, R.id.userPassEditText, "second2");
		// The code is read after the reset code request, so it is the one current at that point.
		type(reset, R.id.userResetCodeEditText, StubControl.sentCode(name));
		reset.findViewById(R.id.userResetSubmitBtn).performClick();
		assertEquals("尊敬的用户,您的密码已修改成功.", ShadowToast.getTextOfLatestToast());
		assertFalse(reset.isShowing());

		LoginManager.getInstance().setLoggedIn(false);
		MemberManager.getInstance().checkPermission();
		Dialog login = shown();
		type(login, R.id.userNameEditText, name);
		// The first password must now fail, and then the second succeeds on the same, still open
		// panel.
		type(login, R.id.userPassEditText, "first1");
		login.findViewById(R.id.userLoginLoginBtn).performClick();
		assertFalse("the old password no longer signs in", LoginManager.getInstance().isLoggedIn());
		type(login, R.id.userPassEditText, "second2");
		login.findViewById(R.id.userLoginLoginBtn).performClick();
		assertTrue(LoginManager.getInstance().isLoggedIn());
		assertFalse(login.isShowing());
	}

	@Test
	public void refusedEntriesKeepThePanelOpenWithTheReason() throws Exception {
		MemberSteps.openD3();
		String name = MemberSteps.registerUser("secret1");
		LoginManager.getInstance().setLoggedIn(false);
		MemberManager.getInstance().checkPermission();
		Dialog login = shown();
		type(login, R.id.userNameEditText, name);
		// A wrong password and then an unknown name are each refused with their own message.
		type(login, R.id.userPassEditText, "secret2");
		login.findViewById(R.id.userLoginLoginBtn).performClick();
		assertEquals("密码有误.", ShadowToast.getTextOfLatestToast());
		type(login, R.id.userNameEditText, "nobody" + System.nanoTime());
		login.findViewById(R.id.userLoginLoginBtn).performClick();
		assertEquals("用户名不存在.", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isShowing());
		assertFalse(LoginManager.getInstance().isLoggedIn());

		tap(login.findViewById(R.id.userLoginHereBtn));
		Dialog register = shown();
		String other = "r" + System.nanoTime();
		type(register, R.id.userName, other);
		tap(register.findViewById(R.id.getCode));
		String code = StubControl.sentCode(other);
		// A second tap during the countdown must not send another code, so the code the stub
		// recorded for the name stays the same.
		tap(register.findViewById(R.id.getCode));
		assertEquals("the countdown holds the code button", code, StubControl.sentCode(other));
		// A three-character password is refused by the length rule, even with the right code.
		type(register, R.id.password, "abc");
		type(register, R.id.veriCode_1, code);
		register.findViewById(R.id.registber_go).performClick();
		assertEquals("密码长度小于6.", ShadowToast.getTextOfLatestToast());
		type(register, R.id.password, "secret1");
		// Picks a six-digit code that surely differs from the real one, so the refusal can only
		// come from the code check.
		type(register, R.id.veriCode_1, code.equals("000000") ? "111111" : "000000");
		register.findViewById(R.id.registber_go).performClick();
		assertEquals("验证码错误.", ShadowToast.getTextOfLatestToast());
		assertTrue(register.isShowing());
		assertFalse(LoginManager.getInstance().isLoggedIn());
	}
}
