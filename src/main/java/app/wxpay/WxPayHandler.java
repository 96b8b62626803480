/*
 * Starts customer payment activities and handles the payment SDK's result through one shared
 * instance. startPayActivity passes the order as JSON to the pay entry activity, and setActivity
 * must be called first. onPayResponse logs the response, asks MemberManager for the status of its
 * prepay id and reports any failure through ErrorReporter.
 */
package app.wxpay;

import android.annotation.SuppressLint;
import android.content.Intent;

import app.account.MemberManager;
import app.acs.webview.AcsD3WebView;
import app.util.ToastUtils;
import app.error.AcsException;
import app.error.ErrorCode;
import app.pay.PayOrder;
import app.pay.PayStatus;

import com.jalbevik.acs.d3.D3Activity;
import com.jalbevik.acs.wxapi.WXPayEntryActivity;
import com.m2m.iss.ccp.components.util.common.CcpPersistUO;
import com.tencent.mm.opensdk.modelpay.PayResp;

import app.error.ErrorReporter;

@SuppressLint("HandlerLeak")
public class WxPayHandler {

	private static WxPayHandler instance = new WxPayHandler();
	private D3Activity activity = null;

	private WxPayHandler() {
	}

	public static WxPayHandler getInstance() {
		return instance;
	}

	public void setActivity(D3Activity activity) {
		this.activity = activity;
	}
	
	public void startPayActivity(PayOrder order) {
		if (order == null) { return; }
		try {
			// Orders without a prepay id cannot be paid, so they are skipped without a report.
			if (order.getPrepayId() == null) {
				return;
			}
			final Intent intent = new Intent();
			intent.putExtra("type", WXPayEntryActivity.TYPE_CUSTOMER_PAY);
			intent.putExtra("value", order.toJson().toString());
			intent.setClass(this.activity, WXPayEntryActivity.class);
			this.activity.startActivity(intent);
		}
		catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	public void onPayResponse(PayResp resp) {
		if (resp == null) { return; }
		try {
			// TODO: PayResp.errCode
			// TODO: PayResp.errStr
			ErrorReporter.getInstance().log("onResponse WX = " + CcpPersistUO.writeObjectToXMLString(resp));
			// The status is queried by prepay id whatever errCode the response carries.
			PayStatus status = MemberManager.getInstance().queryPayStatus(resp.prepayId);
			if (status == PayStatus.SUCCERSS) {
				ToastUtils.getInstance().showToast("恭喜您,您已购买会员成功.");
			}
			else if (status == PayStatus.ERROR) {
				// Throwing sends control to the catch, so the page load below is skipped only on
				// ERROR; any other non-success status still loads it without a toast.
				throw new AcsException(ErrorCode.ERROR_ACS_MEMBER_PAY_FAIL);
			}
			AcsD3WebView.getInstance().setPageUrlAndLoad("http://m.shop.example/p/html/my/personal/buyer/buyer_order_list.html");
		}
		catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

}
