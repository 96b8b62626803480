/*
 * Opens a WeChat customer-service chat for a fixed corp ID and chat URL, then closes at once.
 * onCreate runs init, which creates and registers the api field, passes the launch intent to
 * handleIntent, sends the chat request and reports a failed send. Later intents go to the same
 * api, and any response only finishes the activity.
 */
package com.jalbevik.acs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.error.ErrorReporter;

public class WXServiceEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api = null;
    
    /**
     * 初始化
     */
    private void init() {
    	//APP_ID 替换为你的应用从官方网站申请到的合法appID
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if(api == null) {
        	return;
        }
        //将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Lets the SDK pass any response in the launch intent to onResp before the chat request is
        // sent.
        api.handleIntent(getIntent(), this);
    	WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
    	req.corpId = "YOUR_CORP_ID"; // 企业ID
    	req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"; // 客服URL
    	boolean isSuccess = api.sendReq(req);
        if(!isSuccess) {
        	ErrorReporter.getInstance().report("WXAPIFactory.sendReq Error!");
        }
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.init();
		// Runs right after init whatever the send result, so the activity never stays on screen.
		this.finish();
	}
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
        // Uses the api set by init.
        api.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		
		
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		// The response's content is ignored.
		this.finish();
	    
	}

}
