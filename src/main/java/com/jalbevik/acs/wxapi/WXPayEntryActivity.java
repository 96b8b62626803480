package com.jalbevik.acs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.error.ErrorReporter;
import app.pay.PayOrder;
import app.wxpay.WxPayHandler;

/**
 * WeChat pay: sends the order of the "value" extra to WeChat, hands the answer to WxPayHandler
 * and closes itself.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static int TYPE_CUSTOMER_PAY = 1;

    /**
     * The pay activity that is running, cleared when it is destroyed.
     */
    private static Activity activity = null;

    /**
     * Read from the "value" extra; if it is null, onCreate sends nothing.
     */
    private PayOrder payRequest;

    private IWXAPI api = null;

    private void sendPayRequest() {
        if (payRequest == null) {
            return;
        }
        // only one pay activity may be active at a time
        if (activity != null) {
            return;
        } else {
            activity = this;
        }

        api = WXAPIFactory.createWXAPI(this, payRequest.getAppId(), true);
        PayReq payReq = new PayReq();
        // Every request field, app ID included, comes from payRequest.
        payReq.appId = payRequest.getAppId();
        payReq.partnerId = payRequest.getPartnerId();
        payReq.prepayId = payRequest.getPrepayId();
        payReq.nonceStr = payRequest.getNonceStr();
        payReq.timeStamp = payRequest.getTimeStamp();
        payReq.packageValue = payRequest.getPackageValue();
        payReq.sign = payRequest.getSign();
        boolean res = api.sendReq(payReq);
        if (!res) {
            ErrorReporter.getInstance().report("WXAPIFactory.sendReq Error!");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String value = getIntent().getStringExtra("value");
        payRequest = (value == null) ? null : new PayOrder(value);
        sendPayRequest();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // WeChat's answer comes back to the running instance and goes on to onResp.
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        this.finish();
        if (resp instanceof PayResp) {
            WxPayHandler.getInstance().onPayResponse((PayResp) resp);
        }
    }

}
