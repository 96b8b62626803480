/*
 * Maps payment states to integer codes. fromCode scans all constants and returns UNKOWN (-1) for a
 * code that matches none; for example, 7 gives UNKOWN.
 */
package app.pay;

/**
 * 支付状态
 * 
 *
 */
public enum PayStatus {
	NOTPAY(1), // 未支付
	SUCCERSS(2), // 支付成功
	ERROR(3), // 支付失败
	UNKOWN(-1);

	private int code;

	private PayStatus(int code) {
		this.code = code;
	}

	public static PayStatus fromCode(int code) {
		PayStatus[] statuses = values();
		int length = statuses.length;
		for (int i = 0; i < length; ++i) {
			PayStatus ret = statuses[i];
			if (code == ret.getCode()) {
				return ret;
			}
		}
		return UNKOWN;
	}

	public int getCode() {
		return this.code;
	}
}
