package app.screen;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * 横屏开关：the 3D (LandscapeController) and 2D (HorizontalManager) "横屏" buttons switch the
 * screen between landscape and portrait; the state is kept for the buttons of the next screen.
 */
public class ViewLifecycleHelper {

	private static ViewLifecycleHelper instance = new ViewLifecycleHelper();

	// 是否横屏
	private boolean landscape = false;

	private ViewLifecycleHelper() {
	}

	public static ViewLifecycleHelper getInstance() {
		return instance;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public boolean isEnabled() {
		return isLandscape();
	}

	public void setLandscape(Activity activity, boolean landscape) {
		this.landscape = landscape;
		if (activity == null) {
			return;
		}
		activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	public void openPage(Activity activity, boolean landscape) {
		setLandscape(activity, landscape);
	}
}
