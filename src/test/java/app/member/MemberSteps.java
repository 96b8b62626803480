package app.member;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.jalbevik.acs.common.vo.load.AcsReqUserRegisterVO;
import com.jalbevik.acs.common.vo.load.AcsVerificationCodeVO;
import com.jalbevik.acs.d3.D3Activity;

import app.account.LoginManager;
import stub.StubControl;

/** Steps shared by the account and membership tests: the 3D screen as host, a user on the stub, taps. */
final class MemberSteps {
	private MemberSteps() {
	}

	/** The 3D screen as the user has it after start-up: laid out, focused, its modules started. */
	static D3Activity openD3() {
		D3Activity d3 = Robolectric.buildActivity(D3Activity.class).setup().get();
		d3.onWindowFocusChanged(true);
		idle();
		return d3;
	}

	/** Registers a new user on the stub server through the app's LoginManager; gives the name. */
	static String registerUser(String password) throws Exception {
		String name = "u" + System.nanoTime();
		AcsVerificationCodeVO code = new AcsVerificationCodeVO();
		code.setUserName(name);
		code.setSenceType(1);
		assertTrue(LoginManager.getInstance().sendVerificationCode(code));
		AcsReqUserRegisterVO user = new AcsReqUserRegisterVO();
		user.setUserName(name);
		user.setPassword(password);
		user.setVerificationCode(StubControl.sentCode(name));
		assertTrue(LoginManager.getInstance().register(user) > 0);
		return name;
	}

	/** The dialog on top, if it is showing. */
	static Dialog shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	/** A finger down and up on the view, as the panels' TapToggleListeners take it. */
	static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** Idles the main looper until the condition holds (worker and timer threads post there), at most 10 s. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		return done.getAsBoolean();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
