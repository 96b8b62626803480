package app.util;

import android.widget.Toast;

import app.overlay2.MainOverlayActivity;

public class ToastUtils {
	
	private static ToastUtils instance = new ToastUtils();
	
	private MainOverlayActivity activity = null;
	
	private ToastUtils() {
	}

	public static ToastUtils getInstance() {
		return instance;
	}

	/**
	 * 设置Activity
	 * @param activity
	 */
	public void setActivity(MainOverlayActivity activity) {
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
		// message is ignored.
		Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
	}
}
