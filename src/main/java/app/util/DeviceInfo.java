/*
 * Singleton holding device facts and small helpers. It reads brand, model, OS release and the
 * Android ID, builds top-left-anchored window layout parameters for overlay windows, and scales
 * dimensions by screen density. readDisplayMetrics must run with an Activity before scaleDimen,
 * since density stays 0 until then and every scaled value comes out 0. vibrate consults the shared
 * app settings before firing a short one-shot vibration.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 设备信息管理
 * 
 * 包括：
 * 1.android id
 * 2.品牌
 * 3.尺寸
 * 4.分辨率
 */
@SuppressLint("NewApi") 
public class DeviceInfo {
	
	private static DeviceInfo instance = new DeviceInfo();
	
	/**
	 * Filled only by readDisplayMetrics; scaleDimen reads density.
	 */
	private float density = 0;
	private int densityDpi = 0;
	
	private DeviceInfo() {
	}

	public static DeviceInfo getInstance() {
		return instance;
	}

	/**
	 * 获取品牌
	 * @return
	 */
	public String getBrand() {
		return android.os.Build.BRAND;
	}

	/**
	 * 获取android id
	 * @return
	 */
	public String getAndroidId(Context context) {
		if(context == null) {
			return null;
		}
		// Read through the application context's content resolver, so the passed context only
		// needs to be non-null.
		String value = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		return value;
	}

	/**
	 * 创建window参数
	 * 
	 * @param x
	 * @param y
	 * @return WindowManager.LayoutParams
	 */
	public WindowManager.LayoutParams createOverlayParams(int x, int y, int width, int height) {
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// 设置图片格式，效果为背景透明
		params.format = PixelFormat.RGBA_8888;
		// Not focusable, so keys and the input method stay with the window below. With
		// NOT_TOUCH_MODAL, touches inside this window reach it while touches outside go to the
		// windows behind it.
		params.flags =
		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
		WindowManager.LayoutParams.FLAG_FULLSCREEN |
		WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		params.x = x;
		params.y = y;
		params.width = width;
		params.height = height;
		// LEFT|TOP gravity makes x and y pixel offsets from the top-left corner, and the cutout
		// mode above lets the window extend into the cutout on the short edges.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		return params;
	}

	/**
	 * 创建窗口参数
	 */
	public WindowManager.LayoutParams createInteractiveOverlayParams(int x, int y, int width, int height) {
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// 设置图片格式，效果为背景透明
		params.format = PixelFormat.RGBA_8888;
		// Unlike createOverlayParams, FLAG_NOT_TOUCHABLE sends every touch through to the windows
		// behind. FLAG_ALT_FOCUSABLE_IM inverts the input-method interaction that
		// FLAG_NOT_FOCUSABLE alone would give.
		params.flags =
		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
		WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | 
		WindowManager.LayoutParams.FLAG_FULLSCREEN | 
		WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | 
		WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		params.x = x;
		params.y = y;
		params.width = width;
		params.height = height;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		return params;
	}

	/**
	 * 按照设备放大倍率
	 */
	public int scaleDimen(int value) {
		// Multiplies by half the density: at density 3.0, scaleDimen(10) = 10 * 3.0 / 2 = 15. The
		// cast truncates toward zero, and before readDisplayMetrics the result is always 0.
		return (int) (value * density / 2);
	}

	/**
	 * 获取型号
	 * @return
	 */
	public String getModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 获取系统版本
	 * @return
	 */
	public String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * 读取设备信息
	 * @param activity
	 */
	public void readDisplayMetrics(Activity activity) {
		if(activity == null) {
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm from the activity's default display: density is the logical scale factor and
		// densityDpi the dots per inch.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		densityDpi = dm.densityDpi;
	}

	/**
	 * 触动震动
	 * @param activity
	 */
	public void vibrate(Activity activity) {
		if(activity == null) {
			return;
		}
		// No vibration once the vibration-cancel flag is set. Otherwise a 150 ms one-shot at
		// default amplitude.
		if(AppSettings.getInstance().isVibrationCancel()) {
			return;
		}
		// Looked up through the Application rather than the activity itself.
		Vibrator vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		VibrationEffect vibrationEffect = VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE);
		vibrator.vibrate(vibrationEffect);
	}

}
