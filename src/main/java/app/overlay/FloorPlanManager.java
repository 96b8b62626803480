/*
 * Singleton that keeps the floor-plan toggle button over the 3D view's bottom bar and leaves the
 * 3D view for the 2D floor plan. show places the button and remembers its offsets for updateX.
 * getBounds reports the button's live rectangle, or null when the button is absent. A tap, or
 * triggerClick, ends in openFloorPlan. openFloorPlan turns on refreshing, stops the camera, starts
 * D2Activity and finishes the current activity.
 */
package app.overlay;

import com.jalbevik.acs.R;
import android.content.Intent;
import android.view.View;

import com.jalbevik.acs.d2.D2Activity;
import com.jalbevik.acs.d3.D3Activity;

import app.camera.CameraManager;
import app.selsalio.RefreshScheduler;
import app.floorplan.Bounds;
import app.floorplan.DrawConstants;
import app.overlay2.FloatingToggleButton;

import app.error.ErrorReporter;

public class FloorPlanManager {
	
	private static FloorPlanManager instance = new FloorPlanManager();
	
	// 当前活动
	private D3Activity activity = null;
	
	// 浮窗按钮
	private FloorPlanButton floorPlanButton = null;
	
	/**
	 * 构造函数
	 */
	private FloorPlanManager() {
	}
	
	/**
	 * 获取本地实例
	 * 
	 * @return
	 */
	public static FloorPlanManager getInstance() {
		return instance;
	}
	
	/**
	 * 显示户型图浮动按钮
	 * 
	 * @param act
	 * @param defaultX
	 * @param offsetX
	 * @param bottomY
	 * @param bottomHeight
	 */
	protected int offsetX = 0;
	protected int offsetY = 0;
	public void show(D3Activity act, int defaultX, int offsetX, int bottomY, int bottomHeight) {
		// 更新当前活动
		this.activity = act;
		// 更新菜单位置
		this.offsetX = offsetX;
		// Here bottomHeight is added below bottomY, whereas the customer-service button is placed
		// above it. Example: defaultX 500, offsetX 100, bottomY 1000 and bottomHeight 200 put the
		// button at (400, 1200).
		offsetY = bottomHeight;
		defaultX -= offsetX;
		bottomY += offsetY;
		// 创建浮动按钮
		floorPlanButton = new FloorPlanButton(act, defaultX, bottomY);
		floorPlanButton.show();
	}
	
	/**
	 * 隐藏户型图浮动按钮
	 */
	public void hide() {
		if (floorPlanButton != null) {
			floorPlanButton.removeImmediately();
			floorPlanButton = null;
		}
	}
	
	/**
	 * 获取户型图按钮实时边界
	 * 
	 * @return
	 */
	public Bounds getBounds() {
		// The result is null before show and after hide, so callers must check it.
		if (floorPlanButton == null)
			return null;
		float leftX = floorPlanButton.getPosX();
		float topY = floorPlanButton.getPosY();
		float width = floorPlanButton.getMyWidth();
		float height = floorPlanButton.getMyHeight();
		// Bounds is built from the button's current position and size, so a button moved by
		// updateX reports its new place.
		return new Bounds(leftX, topY, width, height);
	}
	
	/**
	 * 定位到水平坐标
	 * 
	 * @param posX
	 */
	public void updateX(int posX) {
		if (floorPlanButton == null)
			return;
		floorPlanButton.moveToX(posX - offsetX);
	}
	
	/**
	 * 触发按钮点击事件
	 */
	public void triggerClick() {
		if (floorPlanButton == null)
			return;
		// turnOn sets the on state first; then the same onClick path that a tap uses runs.
		floorPlanButton.turnOn();
		floorPlanButton.onClick(floorPlanButton);
	}
	
	/**
	 * 打开全屏户型图
	 */
	public void openFloorPlan() {
		try {
			// Refreshing is set and the camera is stopped before the new activity starts, so the
			// 3D view is idle during the switch.
			RefreshScheduler.getInstance().setRefreshing(true);
			CameraManager.getInstance().stop();
			// 打开二维户型图页面
			Intent webIntent = new Intent();
			webIntent.setClass(activity, D2Activity.class);
			activity.startActivity(webIntent);
			// Finishing the 3D activity leaves the activity field pointing at it, because hide
			// does not clear that field.
			activity.finish();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	/**
	 * 显示在底栏上面的浮动按钮
	 */
	public class FloorPlanButton extends FloatingToggleButton {
		
		/**
		 * 构造函数
		 * 
		 * @param activity
		 * @param posX
		 * @param posY
		 */
		public FloorPlanButton(D3Activity activity, int posX, int posY) {
			super(activity, posX, posY, R.drawable.floor_plan_icon, R.drawable.floor_plan_icon_on,
					"户型图", DrawConstants.WHITE_OPAQUE);
		}
		
		@Override
		public void onClick(View v) {
			try {
				super.onClick(v);
				// 打开全屏户型图
				FloorPlanManager.getInstance().openFloorPlan();
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
	}
}
