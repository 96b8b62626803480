package app.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtils {
	
	private static ToastUtils instance = new ToastUtils();
	
	private Activity activity = null;
	
	private ToastUtils() {
	}

	public static ToastUtils getInstance() {
		return instance;
	}

	/**
	 * 设置Activity
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 吐司消息
	 * @param info
	 */
	public void showToast(String info) {
		if(info == null) {
			return;
		}
		// Uses the Activity from setActivity, which must be set before the first toast. A null
		// message is ignored. Any thread may call it; the toast is shown on the main thread.
		activity.runOnUiThread(() -> Toast.makeText(activity, info, Toast.LENGTH_SHORT).show());
	}
}
