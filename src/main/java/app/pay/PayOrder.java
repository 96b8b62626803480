/*
 * Holds the fields of a payment order read from JSON and writes them back out. Both constructors
 * feed parseFields, which copies eight string keys into fields. toJson emits the same keys, so its
 * output can be parsed back into an equal order. Parse failures go to ErrorReporter instead of
 * being thrown, which leaves the fields null.
 */
package app.pay;

import org.json.JSONObject;

import app.util.StringUtils2;
import app.error.ErrorReporter;

public class PayOrder {
    private String appId = null;
    private String partnerId = null;
    private String orderId = null;
    private String prepayId = null;
    private String nonceStr = null;
    private String timeStamp = null;
    private String packageValue = null;
    private String sign = null;

    public PayOrder(String payOrder) {
        try {
            // A null or blank string leaves every field null and reports nothing.
            if (StringUtils2.getInstance().isBlank(payOrder)) {
                return;
            }
            // If the text is not valid JSON, the JSONObject constructor throws before parseFields
            // runs, so every field stays null and the exception is reported.
            this.parseFields(new JSONObject(payOrder));
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }

    }

    public PayOrder(JSONObject params) {
        try {
            this.parseFields(params);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }

    }

    private void parseFields(JSONObject params) {
        if (params == null) {
            return;
        }
        // optString with a null fallback gives null for a missing key, not an empty string.
        this.appId = params.optString("appId", null);
        this.partnerId = params.optString("partnerId", null);
        this.orderId = params.optString("orderId", null);
        this.prepayId = params.optString("prepayId", null);
        this.nonceStr = params.optString("nonceStr", null);
        this.timeStamp = params.optString("timeStamp", null);
        this.packageValue = params.optString("packageValue", null);
        this.sign = params.optString("sign", null);
    }

    public String getAppId() {
        return this.appId;
    }

    public String getNonceStr() {
        return this.nonceStr;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getPackageValue() {
        return this.packageValue;
    }

    public String getPartnerId() {
        return this.partnerId;
    }

    public String getPrepayId() {
        return this.prepayId;
    }

    public String getSign() {
        return this.sign;
    }

    public String getTimeStamp() {
        return this.timeStamp;
    }

    public JSONObject toJson() {
        try {
            JSONObject e = new JSONObject();
            e.put("appId", this.appId);
            e.put("partnerId", this.partnerId);
            e.put("orderId", this.orderId);
            e.put("prepayId", this.prepayId);
            e.put("nonceStr", this.nonceStr);
            e.put("timeStamp", this.timeStamp);
            e.put("packageValue", this.packageValue);
            // org.json's put removes the key when the value is null, so fields that were never set
            // are left out of the output.
            e.put("sign", this.sign);
            return e;
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
            // Callers must check for this null result.
            return null;
        }
    }
}
