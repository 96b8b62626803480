/*
 * Singleton for the furniture-property controls in the 3D view: a floating popup frame, a 45-unit
 * icon button and the config panels. show builds the popup and icon, attaches ButtonConfigManager,
 * ItemEditPanel and ButtonConfigPanel, and stores topY and leftX. showItemPanel positions all of
 * these for one item using the stored topY and leftX, so show must run first. onResume only hides
 * the controls, while hide dismisses them immediately and destroys the config manager.
 */
package app.overlay;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.component.AcsImageButton;
import com.jalbevik.acs.d3.D3Activity;
import com.jalbevik.acs.d3.button.config.ButtonConfigManager;
import com.jalbevik.acs.d3.button.config.ButtonConfigPanel;
import com.jalbevik.acs.d3.button.config.ItemEditPanel;

import app.furniture.FurnitureItem;
import app.floorplan.PlacementType;
import app.overlay2.FloatingView;
import app.overlay2.VisibilityCallback;
import app.util.DeviceInfo;

import app.error.ErrorReporter;

public class FloatingButtonManager {
  
	private static FloatingButtonManager instance = new FloatingButtonManager();
	
	private D3Activity activity = null;
	
	// 家具属性悬浮窗口
	private FloatingView floatView = null;
	// 按钮图像
	private AcsImageButton imageButton = null;
	
	/**
	 * 构造函数
	 */
	private FloatingButtonManager() {}
	
	/**
	 * 获取本地实例
	 * 
	 * @return
	 */
	public static FloatingButtonManager getInstance() {
		return instance;
	}
	
	/**
	 * 创建各个按钮
	 * 
	 * @param leftX
	 * @param bottomY
	 */
	public void show(D3Activity act, int leftX, int bottomY, int bottomHeight) {
		this.activity = act;
		
		// 创建家具属性悬浮窗口
		floatView = new FloatingView(activity, R.drawable.property_panel_frame, panelWidth, panelHeight);
		// 创建家具属性按钮图标
        int imageWidth = DeviceInfo.getInstance().scaleDimen(45);
        int imageHeight = DeviceInfo.getInstance().scaleDimen(45);
        imageButton = new AcsImageButton(activity, R.drawable.property_panel_icon_off, R.drawable.property_panel_icon_on, R.drawable.property_panel_icon_off, imageWidth, imageHeight);
		// ButtonListener refreshes the activity's GL view each time the icon reports that it has
		// hidden.
		imageButton.setListener(new ButtonListener());
		imageButton.setLongClickable(false);
		imageButton.setVibratorEnable(false);
		
		// 悬浮窗口附加到活动界面
		ButtonConfigManager.getInstance().attach(activity);
		ItemEditPanel.getInstance().attach(activity);
		// The panels are attached or set up here, before any showItemPanel call, because that
		// method shows them straight away.
		ButtonConfigPanel.getInstance().setUp(act);
		
		// 计算顶边坐标
		topY = bottomY - floatView.getH() - bottomHeight;
		// 计算左边坐标
		this.leftX = leftX + DeviceInfo.getInstance().scaleDimen(5);
	}
	
	/**
	 * 隐藏家具属性按钮
	 */
	public void hide() {
		// 家具属性按钮弹窗立即隐藏
		if (floatView != null)
			floatView.dismissImmediately();
		// 家具属性按钮立即隐藏
		if (imageButton != null)
			imageButton.dismiss();
		// 家具属性配置面板立即销毁
		ButtonConfigManager.getInstance().destroy();
		// hide goes further than onResume: it uses the immediate and destroy variants instead of
		// hide or remove-from-window.
		ItemEditPanel.getInstance().removeImmediately();
		ButtonConfigPanel.getInstance().hide();
	}
	
	/**
	 * 窗口切换
	 */
	public void onResume() {
		// 家具属性按钮弹窗隐藏
		if (floatView != null)
			floatView.dismiss();
		// 家具属性按钮隐藏
		if (imageButton != null)
			imageButton.hide();
		// 家具属性配置面板隐藏
		ButtonConfigManager.getInstance().hideAll();
		// onResume uses the non-destroying variants, so show's popup and icon stay in memory and
		// showItemPanel can display them again without a new show.
		ItemEditPanel.getInstance().removeFromWindow();
		ButtonConfigPanel.getInstance().hideAndRemove();
	}
	
	/**
	 * 更改视角
	 * 
	 * @param cameraAngle
	 */
	public void setAngle(float cameraAngle) {
		ItemEditPanel.getInstance().setAngle(cameraAngle);
	}
	
	/**
	 * 显示家具属性面板
	 * 
	 * @param item
	 */
	public void showItemPanel(FurnitureItem item) {
		// 参数检查
		if (item == null)
			return;
		
		// A call before show leaves activity null; the resulting exception goes to ErrorReporter
		// here instead of propagating.
		try {
			// 计算按钮的坐标
			int percentWidth = activity.getLeftPanelX();
			// configX is the shared right-hand anchor for the popup, icon and panel. At a scale of
			// 1, with getLeftPanelX 1500 and leftX 30, configX is 1470.
			int configX = percentWidth - leftX;
			// The popup and icon sit 20 scaled units above the topY computed in show.
			int configY = topY - DeviceInfo.getInstance().scaleDimen(20);
			// 显示家具属性按钮弹窗
			if (floatView != null) {
				int floatWidth = floatView.getW();
				// The popup's right edge is aligned to configX: with configX 1470 and a width of
				// 285 it starts at x 1185.
				floatView.showAt(configX - floatWidth, configY);
			}
			// 显示家具属性按钮图标
			if (floatView != null) {
				int xOffset = 48;
				int yOffset = 4;
				xOffset = DeviceInfo.getInstance().scaleDimen(xOffset);
				yOffset = DeviceInfo.getInstance().scaleDimen(yOffset);
				// The icon goes 48 scaled units left of configX and 4 units below configY.
				imageButton.show(configX - xOffset, configY + yOffset);
			}
			// 显示家具属性配置面板
			int configTop = topY + DeviceInfo.getInstance().scaleDimen(95);
			// The config panels start 95 scaled units below topY, which is lower than the popup's
			// top.
			ButtonConfigManager.getInstance().showAll(item, configX, configTop);
			// Items of type BELONG_ALL go to ButtonConfigPanel; every other placement type uses
			// ItemEditPanel. Both panels are anchored at the same point.
			if (item.getFixType() == PlacementType.BELONG_ALL)
				ButtonConfigPanel.getInstance().show(item, configX, configTop);
			else
				ItemEditPanel.getInstance().show(item, configX, configTop);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	/**
	 * 按钮弹窗光标事件处理类
	 * 
	 * @see FloatingButtonManager
	 */
	private class ButtonListener implements VisibilityCallback {
		
		/**
		 * 构造函数
		 */
		public ButtonListener() {}
		
		@Override
		public void onShow() {
			// 啥都不做
		}
		
		@Override
		public void onHide() {
			// This uses the outer activity field, which is set by show.
			activity.refreshGlView();
		}
		
	}
	
	// 家具属性面板宽度(单位dp)
	private final int panelWidth = DeviceInfo.getInstance().scaleDimen(285);
	// 家具属性面板高度(单位dp)
	private final int panelHeight = DeviceInfo.getInstance().scaleDimen(460);
	// 浮窗按钮顶边坐标
	private int topY = 0;
	// 浮窗按钮左边坐标
	private int leftX = 0;
	
}
