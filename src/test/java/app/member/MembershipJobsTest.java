/*
 * Tests the membership gate, the purchase of a period that hands an order to WeChat pay, the pay
 * entry's handling of request and answer, and the customer service button. Users are registered on
 * the stub and marked paid there through StubControl. For a signed-in unpaid user,
 * MemberManager.checkPermission opens the purchase panel, whose buy button starts
 * WXPayEntryActivity with the order JSON. Without a WeChat app, each request sent through the SDK
 * leaves an error log line under the tag acs, and sendErrors counts these lines. The find methods
 * walk every window's views to reach a button by its label.
 */
package app.member;

import static app.member.MemberSteps.shown;
import static app.member.MemberSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.vo.load.AcsReqUserLoginVO;
import com.jalbevik.acs.d3.D3Activity;
import com.jalbevik.acs.wxapi.WXPayEntryActivity;
import com.jalbevik.acs.wxapi.WXServiceEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import app.account.LoginManager;
import app.account.MemberManager;
import app.pay.PayOrder;
import app.pay.PayStatus;
import stub.StubControl;

/**
 * The membership gate and purchase, WeChat pay and the WeChat customer service. The WeChat SDK's
 * classes carry no stack map frames, which the JVM's verifier requires of their class version;
 * Robolectric's instrumentation of the package rewrites them with frames and runs their own code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class MembershipJobsTest {

	/**
	 * Reads a TextView's text in the dialog as a plain String so it can be compared with
	 * assertEquals.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void gateOffersThePeriodsAndOnlyAPaidUserPasses() throws Exception {
		D3Activity d3 = MemberSteps.openD3();
		String name = MemberSteps.registerUser("secret1");
		// Signs in with secret1, the password registerUser was given.
		assertTrue(LoginManager.getInstance().login(login(name)));

		assertFalse(MemberManager.getInstance().checkPermission());
		Dialog purchase = shown();
		assertNotNull("an unpaid member is offered the periods", purchase);
		// The promoted and standard prices are checked as the panel shows them.
		assertEquals("¥30/月", text(purchase, R.id.purchaseMonthPromotedPriceLabel));
		assertEquals("¥45/月", text(purchase, R.id.purchaseMonthStandardPriceLabel));
		assertEquals("¥80/季", text(purchase, R.id.purchaseQuarterPromotedPriceLabel));
		assertEquals("¥280/年", text(purchase, R.id.purchaseYearPromotedPriceLabel));
		// Tapping the year row checks its radio and unchecks the month radio, so the rows act as a
		// single choice.
		tap(purchase.findViewById(R.id.purchseYearLayout));
		assertTrue(((RadioButton) purchase.findViewById(R.id.purchseYearRadio)).isChecked());
		assertFalse(((RadioButton) purchase.findViewById(R.id.purchseMonthRadio)).isChecked());

		// Buying closes the panel and starts WXPayEntryActivity. Its value extra is the order
		// JSON, which PayOrder parses, and that order must carry a prepay id.
		purchase.findViewById(R.id.purchaseBuyBtn).performClick();
		assertFalse(purchase.isShowing());
		Intent pay = shadowOf(d3).getNextStartedActivity();
		assertNotNull("buying starts WeChat pay", pay);
		assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
		PayOrder order = new PayOrder(pay.getStringExtra("value"));
		assertNotNull(order.getPrepayId());

		// no WeChat app: the order stays unpaid and the gate stays shut
		ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup();
		// Destroying the entry without any answer leaves the stub's order at NOTPAY.
		entry.destroy();
		assertEquals(PayStatus.NOTPAY, MemberManager.getInstance().queryPayStatus(order.getPrepayId()));
		assertFalse(MemberManager.getInstance().checkPermission());
		// checkPermission has reopened the purchase panel, which is recognised by its buy button.
		assertNotNull("the periods are offered again", shown().findViewById(R.id.purchaseBuyBtn));

		// Once the stub marks the user paid, the gate passes, and the same order now reads
		// SUCCERSS.
		assertTrue(StubControl.setPaid(name));
		assertTrue(MemberManager.getInstance().checkPermission());
		assertEquals(PayStatus.SUCCERSS, MemberManager.getInstance().queryPayStatus(order.getPrepayId()));
	}

	@Test
	public void payEntrySendsTheOrderThroughWeChatAndFinishesOnItsAnswer() throws Exception {
		MemberSteps.openD3();
		// A fixed order in the form PayOrder reads; its prepayId matches the answer built below.
		String order = "{\"appId\":\"YOUR_WECHAT_APP_ID\",\"partnerId\":\"1900000109\",\"prepayId\":\"wx00000000000000\","
				+ "\"nonceStr\":\"5K8264ILTKCH16CQ\",\"timeStamp\":\"1700000000\",\"packageValue\":\"Sign=WXPay\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}";
		Intent intent = new Intent().putExtra("type", WXPayEntryActivity.TYPE_CUSTOMER_PAY).putExtra("value", order);
		// Clearing the log makes sendErrors count only this test's sends.
		ShadowLog.clear();

		ActivityController<WXPayEntryActivity> first = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
		assertEquals("the WeChat SDK got the request", 1, sendErrors());
		PayResp answer = new PayResp();
		answer.prepayId = "wx00000000000000";
		// A PayResp for the same prepay id makes the entry finish, and the purchase success toast
		// must not appear for this answer.
		first.get().onResp(answer);
		assertTrue(first.get().isFinishing());
		assertFalse("恭喜您,您已购买会员成功.".equals(ShadowToast.getTextOfLatestToast()));
		// The first entry is fully taken down before the second one starts.
		first.pause().stop().destroy();

		ActivityController<WXPayEntryActivity> second = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
		// The count reaching 2 shows that the second entry sent its own request after the first
		// had finished.
		assertEquals("a finished pay entry lets the next one send", 2, sendErrors());
		second.destroy();
	}

	@Test
	public void customerServiceButtonOpensTheWeChatChatAndCloses() throws Exception {
		D3Activity d3 = MemberSteps.openD3();
		ShadowLog.clear();
		// The button is looked up by its label across the live windows, not by an id.
		Button service = find("客服");
		assertNotNull("the 3D screen shows 客服", service);
		service.performClick();
		Intent chat = shadowOf(d3).getNextStartedActivity();
		assertEquals(WXServiceEntryActivity.class.getName(), chat.getComponent().getClassName());

		ActivityController<WXServiceEntryActivity> entry = Robolectric.buildActivity(WXServiceEntryActivity.class, chat).setup();
		// The service entry sends its request during setup and is finishing right away.
		assertTrue(entry.get().isFinishing());
		assertEquals("the WeChat SDK got the request", 1, sendErrors());
		entry.destroy();
	}

	@Test
	public void grantedPermissionIsKeptForTheDayButNotForTheNextUser() throws Exception {
		MemberSteps.openD3();
		// Both users get the password secret1, which login(...) uses.
		String paid = MemberSteps.registerUser("secret1"), unpaid = MemberSteps.registerUser("secret1");
		assertTrue(StubControl.setPaid(paid));
		assertTrue(LoginManager.getInstance().login(login(paid)));
		assertTrue(MemberManager.getInstance().checkPermission());
		assertTrue("kept for the day", MemberManager.getInstance().checkPermission());

		// Signing in another user must drop the granted permission: the gate refuses and shows the
		// purchase panel again.
		assertTrue(LoginManager.getInstance().login(login(unpaid)));
		assertFalse(MemberManager.getInstance().checkPermission());
		assertNotNull(shown().findViewById(R.id.purchaseBuyBtn));
	}

	private static AcsReqUserLoginVO login(String name) {
		AcsReqUserLoginVO user = new AcsReqUserLoginVO();
		user.setUserName(name);
		user.setPassword("secret1");
		return user;
	}

	/** The app's report of WeChat's answer to sendReq when no WeChat app is installed. */
	private static int sendErrors() {
		// Counts exact matches of the message among the log items under tag acs since the last
		// ShadowLog.clear.
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("acs")) {
			if ("WXAPIFactory.sendReq Error!".equals(item.msg)) {
				n++;
			}
		}
		return n;
	}

	private static Button find(String label) {
		// mViews is WindowManagerGlobal's private list of root views, one for each added window;
		// they are searched in list order.
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (View window : windows) {
			Button found = find(window, label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Depth-first search that tests the view itself, then each child in order, and returns the
	 * first Button whose text equals the label, or null.
	 */
	private static Button find(View view, String label) {
		if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
