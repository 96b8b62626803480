package app.overlay4;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.component.AcsImageButton;
import com.jalbevik.acs.d2.D2Activity;

import app.control.ItemListener;
import app.control.OverlayController;
import app.overlay2.FloatingView;
import app.overlay2.VisibilityCallback;
import app.error.ErrorReporter;
import app.util.DeviceInfo;

/** 2D绘图控制面板 */
public class D2ControlPanel {
	/**控制面板宽*/
	private static final int panelWidth = DeviceInfo.getInstance().scaleDimen(285);
	/**控制面板高*/
	private static final int panelHeight = DeviceInfo.getInstance().scaleDimen(365);

	/** 控制面板实例 */
	private static D2ControlPanel instance = new D2ControlPanel();
	private D2Activity activity = null;// 绘图界面类
	private FloatingView panelView = null;// 窗口视图
	private AcsImageButton imageButton = null;// 按钮提示图标
	private VisibilityCallback listener;// 关闭控制面板回调函数
	private boolean showing = false;// 是否已显示标识位
	private int anchorX = 0;// 坐标X
	private int anchorY = 0;// 坐标Y

	/**
	 * 初始化
	 * 
	 * @param activity 当前活动
	 * @param anchorX 起始坐标
	 * @param anchorY 起始坐标
	 */
	public void init(D2Activity activity, int anchorX, int anchorY) {
		this.activity = activity;
		this.anchorX = anchorX;
		this.anchorY = anchorY;

		// This local panelHeight shadows the static one and sizes only the 45×45 hint button.
		int panelWidth = DeviceInfo.getInstance().scaleDimen(45);
		int panelHeight = DeviceInfo.getInstance().scaleDimen(45);
		// D2ControlPanel.panelWidth is used as the frame width here. In layout it is subtracted from anchorX. The
		// static sizes call DeviceInfo when the class loads, so DeviceInfo must be ready before
		// first use.
		this.panelView = new FloatingView(this.activity, R.drawable.frame, D2ControlPanel.panelWidth, D2ControlPanel.panelHeight);
		this.imageButton = new AcsImageButton(this.activity, R.drawable.board, R.drawable.board_touched, R.drawable.board, panelWidth, panelHeight);
		this.imageButton.setListener(new ControlPanelListener());
		this.imageButton.setLongClickable(false);
		this.imageButton.setVibratorEnable(false);

		// The controllers are attached here. hide() detaches them and collapse() resumes them.
		OverlayController.getInstance().attach(activity);
		ItemListener.getInstance().attach(activity);

		// init always leaves the panel not showing, so the next layout call proceeds.
		this.showing = false;
	}

	/** 隐藏 */
	public void hide() {
		// This does nothing unless a layout call has marked the panel showing.
		if (!showing) {// 窗口没有显示
			return;
		}
		showing = false;

		if (panelView != null) {
			panelView.dismissImmediately();
		}
		if (imageButton != null) {
			imageButton.dismiss();
		}

		OverlayController.getInstance().detach();
		ItemListener.getInstance().detach();
	}

	/** 收起面板 */
	public void collapse() {
		// This acts only while showing, like hide(). It uses the animated dismiss, hides the
		// button, and resumes rather than detaches the controllers.
		if (!showing) {// 窗口没有显示
			return;
		}

		showing = false;
		if (panelView != null) {
			panelView.dismiss();
		}
		if (imageButton != null) {
			imageButton.hide();
		}

		OverlayController.getInstance().resume();
		ItemListener.getInstance().resume();
	}

	/**
	 * @return 返回是否已显示控制面板标识位
	 */
	public boolean isShowing() {
		return showing;
	}

	/** 是否显示音量图标 */
	public void setVolumeEnabled(boolean visible) {
		ItemListener.getInstance().setVolumeEnabled(visible);
		ItemListener.getInstance().setVolumeIconEnabled(visible);
		ItemListener.getInstance().setVolumeTextEnabled(visible);
	}

	/** 是否显示灯光图标 */
	public void setLightEnabled(boolean visible) {
		ItemListener.getInstance().setLightEnabled(visible);
		ItemListener.getInstance().setLightIconEnabled(visible);
		ItemListener.getInstance().setLightTextEnabled(visible);
	}

	/** 是否辅助线灯光图标 */
	public void setAuxEnabled(boolean visible) {
		ItemListener.getInstance().setAuxEnabled(visible);
		ItemListener.getInstance().setAuxIconEnabled(visible);
		ItemListener.getInstance().setAuxTextEnabled(visible);
	}

	/**
	 * 布局面板
	 * @param itemInfo 元素信息
	 * @param listener 回调函数
	 * @param needMoveToAnchor 是否需要移动到图片中心锚点
	 */
	public void layout(ItemListener.ItemInfo itemInfo, VisibilityCallback listener, boolean needMoveToAnchor) {
		try {
			// While showing, layout does nothing. hide() or collapse() must clear the flag first.
			if (showing) {// 窗口已经显示
				return;
			}
			// The flag is set before any positioning. If an exception follows, the flag stays true
			// and later layout calls are ignored.
			this.showing = true;
			this.listener = listener;

			// 自身面板的位置
			int topDistance = DeviceInfo.getInstance().scaleDimen(10);// 距离上方的控制面板左上角距离
			// At scale 1 with anchorX=1000, x is 1000 − 285 − 10 = 705.
			int selfXPos = anchorX - panelWidth - topDistance;// 自身面板的X坐标
			int distance = DeviceInfo.getInstance().scaleDimen(100);// 距离目标视图的距离
			int selfYPos = 0;// 自身面板的Y坐标
			if (panelView != null) {// 背景视图
				int panelHeight;// 面板高度
				if (itemInfo == null) {// 空元素
					// A null item gets the short 200 frame. At scale 1 with anchorY=800, y is 800
					// − 200 − 100 = 500. With an item, y is 800 − 365 − 100 = 335.
					panelHeight = DeviceInfo.getInstance().scaleDimen(200);// 200
					panelView.setHeight(panelHeight);
					panelView.setBackgroundResource(R.drawable.frame_short);
					selfYPos = this.anchorY - panelHeight - distance;
				} else {// 非空元素
					panelHeight = D2ControlPanel.panelHeight;
					panelView.setHeight(panelHeight);
					panelView.setBackgroundResource(R.drawable.frame);
					selfYPos = this.anchorY - panelHeight - distance;
				}
				panelView.showAt(selfXPos, selfYPos);
			}

			// 提示按钮的位置
			int layerBtnLeftTop = DeviceInfo.getInstance().scaleDimen(59);// 距离左侧上方的控制面板左边界距离
			// The hint button sits 59 left of the anchor and 5 below the frame top. If panelView
			// is null, selfYPos stays 0.
			int layerBtnX = anchorX - layerBtnLeftTop;// 提示按钮的X坐标
			if (imageButton != null) {
				int layerBtnTopBottom = DeviceInfo.getInstance().scaleDimen(5);// 距离上方的控制面板上边界距离
				int layerBtnY = selfYPos + layerBtnTopBottom;// 提示按钮的Y坐标
				imageButton.show(layerBtnX, layerBtnY);
			}
			// 移动锚点位置
			OverlayController.getInstance().moveTo(anchorX, selfYPos);
			// moveTo always runs. moveToAnchor additionally runs only when requested.
			if (needMoveToAnchor) {
				OverlayController.getInstance().moveToAnchor(anchorX, selfYPos);
			}

			// 元素图标位置
			if (itemInfo == null) {
				// With no item, only the frame and hint button are placed.
				return;
			}
			ItemListener.getInstance().layoutItem(itemInfo, selfXPos, selfYPos);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/** 私有构造方法 */
	private D2ControlPanel() {
	}

	/**
	 * 获取D2控制面板实例
	 * 
	 * @return D2控制面板实例
	 */
	public static D2ControlPanel getInstance() {
		return instance;
	}

	/** 控制面板监听类 */
	private class ControlPanelListener implements VisibilityCallback {

		@Override
		public void onShow() {

		}

		/**
		 * This forwards to the callback from the latest layout call and resets the activity's
		 * view, so init must have set activity. The edit menu is closed if it is open.
		 */
		@Override
		public void onHide() {

			if (listener != null) {
				listener.onHide();
			}
			activity.resetView();

			if (OverlayMenu.getInstance().isEditMenuShowing()) {
				OverlayMenu.getInstance().hideEditMenu();
			}

		}

	}

}
