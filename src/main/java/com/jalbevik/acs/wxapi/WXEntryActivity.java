/*
 * Starts a WeChat user sign-in or a merchant transfer, depending on the "type" extra of the
 * launching Intent, and forwards WeChat's answer to WxAuthHandler. init reads the extras and calls
 * getWechatUserOpenid or merchantPay. Each of these creates and registers the api field, passes
 * the current intent to handleIntent, and sends one request. WeChat's answer arrives through
 * handleIntent at onResp, which finishes the activity and routes the response by its type.
 */
package com.jalbevik.acs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.pay.PayOrder;
import app.error.ErrorReporter;
import app.wxpay.WxAuthHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	/**
	 * Sent as the auth request's state; onResp forwards an auth response only when its state
	 * equals this value.
	 */
	private static final String AUTH_STATE = "example_auth";
	/**
	 * Values of the "type" extra; init treats any value other than TYPE_USER_AUTH as a payment,
	 * not only TYPE_MERCHANT_PAY.
	 */
	public static int TYPE_USER_AUTH = 1;
	public static int TYPE_MERCHANT_PAY = 2;
    
    /**
     * Set by getWechatUserOpenid or merchantPay, and reused by onNewIntent to pass later intents
     * to the SDK.
     */
    private IWXAPI api = null;
    
    /**
     * 获取微信用户openid
     */
    private void getWechatUserOpenid() {
    	//APP_ID 替换为你的应用从官方网站申请到的合法appID
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if(api == null) {
        	return;
        }
        //将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Lets the SDK pass any response carried by the launch intent to onReq or onResp before
        // the new request goes out.
        api.handleIntent(getIntent(), this);
		//构造一个请求
		SendAuth.Req req = new SendAuth.Req();
		//应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
		req.scope = "snsapi_userinfo";
		//非必需参数，由开发者自行填写，用于开发者验证微信的有效性（ps：可用于某些业务的业务自定义参数）
		req.state = AUTH_STATE;
		//向微信发送请求
		boolean isSuccess = api.sendReq(req);
        //验证是否成功
        if(!isSuccess) {
        	// A failed send is only reported; nothing is retried.
        	ErrorReporter.getInstance().report("WXAPIFactory.sendReq Error!");
        }
    }
    
    /**
     * 初始化
     */
    private void init() {
    	Intent intent = this.getIntent();
    	if(intent == null) {
    		return;
    	}
    	// With no extra the default is sign-in, so a launch with no extras runs
    	// getWechatUserOpenid.
    	int type = intent.getIntExtra("type", TYPE_USER_AUTH);
    	if(type == TYPE_USER_AUTH) {
    		this.getWechatUserOpenid();
    	} else {
    		String value = intent.getStringExtra("value");
    		// A payment launch without a "value" extra sends nothing.
    		if(value == null) {
    			return;
    		}
    		PayOrder payOrder = new PayOrder(value);
    		this.merchantPay(payOrder);
    	}
    }
    
    /**
     * 微信企业支付
     */
    public void merchantPay(PayOrder payOrder) {
    	if(payOrder == null) {
    		return;
    	}
    	//APP_ID 替换为你的应用从官方网站申请到的合法appID
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if(api == null) {
        	return;
        }
        //将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        // Without the WeChat client a toast is shown and no request is sent.
        if(!api.isWXAppInstalled()) {
        	Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_SHORT).show();
        	return;
        }
        WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
        req.businessType = "requestMerchantTransfer";
        String mchId = payOrder.getPartnerId();
        String str = payOrder.getPackageValue();
        // Each value is URI-encoded, so a mchId of "a&b" cannot add a parameter, and the parts
        // join as mchId=...&appId=...&package=....
        req.query = "mchId=" + Uri.encode(mchId, "UTF-8") + "&appId=" + Uri.encode("YOUR_WECHAT_APP_ID", "UTF-8") + "&package=" + Uri.encode(str, "UTF-8");
        req.transaction = payOrder.getOrderId();
        //验证是否成功
		boolean isSuccess = api.sendReq(req);
        if(!isSuccess) {
        	ErrorReporter.getInstance().report("WXAPIFactory.sendReq Error!");
        }
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Every creation runs init, so every launch sends a new request.
		this.init();
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return this newer intent rather than the launch one.
		this.setIntent(intent);
        api.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		
		
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		// Finishing comes first, so the activity closes on every response, including a null one.
		this.finish();
		if(resp == null) {
			return;
		}
		if(resp instanceof SendAuth.Resp) {
			SendAuth.Resp authResp = (SendAuth.Resp)resp;
			String state = authResp.state;
			// A sign-in response with any other state is dropped without notice.
			if(state.equals(AUTH_STATE)) {
				WxAuthHandler.getInstance().onAuthResponse(authResp);
			}
		} else if(resp instanceof WXOpenBusinessView.Resp) {
			WXOpenBusinessView.Resp resp2 = (WXOpenBusinessView.Resp)resp;
			// Business-view responses are forwarded with no state check.
			WxAuthHandler.getInstance().onBusinessResponse(resp2);
		}
	    
	}
}
