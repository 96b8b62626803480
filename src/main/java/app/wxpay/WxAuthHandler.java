/*
 * Receives authorization and business-view responses from the payment SDK through one shared
 * instance. An authorization code from a successful response is turned into a pay order through
 * MemberManager. When an order is returned, the entry activity is launched with that order as
 * JSON. setActivity must be called before a response arrives, since the launch uses the stored
 * activity. Exceptions are reported through ErrorReporter instead of reaching the SDK caller.
 */
package app.wxpay;

import android.content.Intent;

import app.account.MemberManager;
import app.pay.PayOrder;
import app.util.ToastUtils;

import com.jalbevik.acs.d3.D3Activity;
import com.jalbevik.acs.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import app.error.ErrorReporter;

public class WxAuthHandler {

	private static WxAuthHandler instance = new WxAuthHandler();
	private D3Activity activity = null;
	
	private WxAuthHandler() {
	}
	
	public static WxAuthHandler getInstance() {
		return instance;
	}

	public void setActivity(D3Activity activity) {
		this.activity = activity;
	}
	
	public void onAuthResponse(SendAuth.Resp authResp) {
		if (authResp == null) { return; }
		try {
			// TODO: authResp.errStr
			if (authResp.errCode != BaseResp.ErrCode.ERR_OK) {
				return;
			}
			final String code = authResp.code;
			System.out.println("authResp.code received");
			ErrorReporter.getInstance().trace("authResp.code received");
			final PayOrder order = MemberManager.getInstance().receivePay(code);
			// A null order means there is nothing to pay, so no activity is launched.
			if (order == null) { return; }
			
			final Intent intent = new Intent();
			intent.putExtra("type", WXEntryActivity.TYPE_MERCHANT_PAY);
			intent.putExtra("value", order.toJson().toString());
			intent.setClass(this.activity, WXEntryActivity.class);
			this.activity.startActivity(intent);
		}
		catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	public void onBusinessResponse(WXOpenBusinessView.Resp bizResp) {
		if (bizResp == null) { return; }
		try {
			// TODO: bizResp.errStr
			if (bizResp.errCode != BaseResp.ErrCode.ERR_OK) {
				ToastUtils.getInstance().showToast("收款失败.");
				return;
			}
			System.out.println("bizResp.businessType=" + bizResp.businessType);
			System.out.println("bizResp.extMsg=" + bizResp.extMsg);
			final String orderId = bizResp.transaction;
			System.out.println("orderId=" + orderId);
			ToastUtils.getInstance().showToast("收款成功.");
		}
		catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
}
