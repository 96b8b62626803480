package com.jalbevik.acs.d3.pay.wechat;

import android.app.Activity;
import android.os.Bundle;

import b.b.a.a.g.d;

import com.jalbevik.acs.a.AcsLogger;
import com.jalbevik.acs.a.h.t.PayRequest;

public class AcsWechatActivity extends Activity {

    /**
     * Must be set before this activity starts; if it is null, onCreate sends nothing.
     */
    public static PayRequest payRequest;

    private void sendPayRequest() {
        if (payRequest == null) {
            return;
        }
        // only one pay activity may be active at a time
        if (WechatPayContext.activity != null) {
            return;
        } else {
            WechatPayContext.activity = this;
        }

        b.b.a.a.g.a_2 api = d.b(this, payRequest.getAppId(), true);
        b.b.a.a.f.a_2 payReq = new b.b.a.a.f.a_2();
        // Every request field, app ID included, comes from payRequest.
        payReq.c = payRequest.getAppId();
        payReq.d = payRequest.getPartnerId();
        payReq.e = payRequest.getPrepayId();
        payReq.f = payRequest.getNonceStr();
        payReq.g = payRequest.getTimeStamp();
        payReq.h = payRequest.getPackageValue();
        payReq.i = payRequest.getSign();
        boolean res = api.a(payReq);
        if (res) {
            AcsLogger.getInstance().error("WXAPIFactory.sendReq Error!");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendPayRequest();
    }

}
