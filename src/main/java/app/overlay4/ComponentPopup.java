/*
 * A floating toggle button that starts or stops component drawing through the shared
 * ComponentManager. Each click first lets the base toggle react, then stops drawing if it is
 * running, or otherwise resets the activity view and starts it. openSafely and closeSafely switch
 * the toggle state without a click, and every path reports exceptions instead of throwing them.
 */
package app.overlay4;

import android.view.View;

import app.floorplan.DrawConstants;
import app.geometry.ComponentManager;
import app.overlay2.FloatingToggleButton;
import app.error.ErrorReporter;

import com.jalbevik.acs.R;
import com.jalbevik.acs.d2.D2Activity;

/** 构件 */
public class ComponentPopup extends FloatingToggleButton {
	/**
	 * 构造方法
	 * @param activity 活动
	 * @param posX 坐标x
	 * @param posY 坐标y
	 */
	public ComponentPopup(D2Activity activity, int posX, int posY) {
		super(activity, posX, posY, R.drawable.btn_component, R.drawable.btn_component_touched, "构件", DrawConstants.BLACK_OPAQUE);
	}

	/** 关闭构件 */
	public void closeSafely() {
		try {
			turnOff();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/** 开启构件 */
	public void openSafely() {
		try {
			turnOn();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/** 创建面板 */
	@Override
	public void onClick(View view) {
		try {
			super.onClick(view);
			if (ComponentManager.getInstance().isRunning()) {// 正在绘制构件
				ComponentManager.getInstance().stop();
			} else {// 尚未绘制构件
				((D2Activity) activity).resetView();
				ComponentManager.getInstance().start();
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

}
