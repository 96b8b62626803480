/*
 * Manages a minimap NavSurfaceView that sits as a window overlay over a D3Activity. init must run
 * first: it stores the activity, works out a 135-by-202 unit size and a position, and hands the
 * minimap background bitmap to ArrowOverlay. addView then creates the view and adds it through the
 * activity's WindowManager. A second addView while the view exists does nothing. destroy removes
 * the view so that addView can add it again, and requestRender forwards to the view when one is
 * present.
 */
package app.overlay;

import com.jalbevik.acs.R;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;

import com.jalbevik.acs.d3.D3Activity;

import app.render.ArrowOverlay;
import app.render.NavSurfaceView;
import app.util.DeviceInfo;

import app.error.ErrorReporter;

/**
 * 导航视图管理类
 * 
 * @see NavSurfaceView
 */
public class OverlayViewManager {
	
	// 本地实例
	private static OverlayViewManager instance = new OverlayViewManager();
	
	// 当前活动
	private D3Activity activity = null;
	// 导航视图宽度
	protected int glWidth = 0;
	// 导航视图高度
	protected int glHeight = 0;
	// 导航视图参数
	protected WindowManager.LayoutParams layoutParams = null;
	// 导航视图水平坐标
	protected int posX = 0;
	// 导航视图纵向坐标
	protected int posY = 0;;
	// 户型导航视图
	private NavSurfaceView glView = null;
	
	/**
	 * 构造函数
	 */
	private OverlayViewManager() {
	}
	
	/**
	 * 获取本地实例
	 * 
	 * @return
	 */
	public static OverlayViewManager getInstance() {
		return instance;
	}
	
	/**
	 * 初始化导航视图参数
	 * 
	 * @param act
	 * @param px
	 * @param py
	 */
	public synchronized void init(D3Activity act, int px, int py, int bottomHeight) {
		// 更新当前活动
		this.activity = act;
		// 计算导航视图大小和位置
		int naviViewHeight = DeviceInfo.getInstance().scaleDimen(135);
		// The width is 1.5 times the height: (int)(135 * 1.5f) is 202 before scaling.
		int naviViewWidth = DeviceInfo.getInstance().scaleDimen((int) (135 * 1.5f));
		glHeight = naviViewHeight;
		glWidth = naviViewWidth;
		posX = px;
		// The view is placed bottomHeight plus 80 scaled units below py.
		posY = py + bottomHeight + DeviceInfo.getInstance().scaleDimen(80);
		// 加载小地图图片
		Bitmap resource = BitmapFactory.decodeResource(act.getResources(), R.drawable.minimap_background);
		// Every init decodes the bitmap again and passes it to ArrowOverlay.
		ArrowOverlay.getInstance().setBitmap(resource);
	}
	
	/**
	 * 释放导航视图资源
	 */
	public synchronized void destroy() {
		removeView();
	}
	
	/**
	 * 显示导航视图
	 */
	public void addView() {
		// 参数检查
		if (glView != null)
			return;
		// Without init, activity stays null and no view is added.
		if (activity == null)
			return;
		WindowManager wm = activity.getWindowManager();
		if (wm == null)
			return;
		// 添加导航视图
		layoutParams = DeviceInfo.getInstance().createOverlayParams(posX, posY, glWidth, glHeight);
		glView = new NavSurfaceView(activity);
		wm.addView(glView, layoutParams);
	}
	
	/**
	 * 移除导航视图
	 */
	private void removeView() {
		try {
			// 参数检查
			if (glView == null)
				return;
			// After a failed removal glView remains set, so addView will not add a second view.
			if (activity == null)
				return;
			WindowManager wm = activity.getWindowManager();
			if (wm == null)
				return;
			// 移除导航视图
			wm.removeViewImmediate(glView);
			// 清空变量
			glView = null;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	/**
	 * 强制渲染导航视图
	 */
	public void requestRender() {
		if (glView == null)
			return;
		// Before addView, or after destroy, the call above returns and no render is requested.
		glView.requestRender();
	}
}
