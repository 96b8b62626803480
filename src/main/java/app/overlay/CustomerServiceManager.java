/*
 * Singleton that keeps one floating customer-service toggle button over the bottom bar of a
 * D3Activity. show stores the activity and offsets, then builds and displays the button. updateX
 * and updatePosition move the button using those stored offsets. hide removes the button and
 * clears the activity. A click opens WXServiceEntryActivity from the activity that show stored, so
 * show must run first.
 */
package app.overlay;

import com.jalbevik.acs.R;
import android.content.Intent;
import android.view.View;

import com.jalbevik.acs.d3.D3Activity;
import com.jalbevik.acs.wxapi.WXServiceEntryActivity;

import app.floorplan.DrawConstants;
import app.overlay2.FloatingToggleButton;
import app.util.DeviceInfo;

import app.error.ErrorReporter;

public class CustomerServiceManager {
	
	// 按钮偏移量
	private static int serviceOffset = DeviceInfo.getInstance().scaleDimen(85);
	
	private static CustomerServiceManager instance = new CustomerServiceManager();
	
	// 当前活动
	private D3Activity activity = null;
	
	// 浮窗按钮
	private ServiceButton serviceButton = null;
	
	/**
	 * 显示在底栏上面的浮动按钮
	 */
	public class ServiceButton extends FloatingToggleButton {
		
		/**
		 * 构造函数
		 * 
		 * @param activity
		 * @param posX
		 * @param posY
		 */
		public ServiceButton(D3Activity activity, int posX, int posY) {
			super(activity, posX, posY, R.drawable.d3_service_icon, R.drawable.d3_service_icon_on,
					"客服", DrawConstants.WHITE_OPAQUE);
			switchEnabled = false;
		}
		
		@Override
		public void onClick(View v) {
			try {
				super.onClick(v);
				Intent webIntent = new Intent();
				// This uses the manager's activity field, not the constructor argument; if hide()
				// has already cleared that field, the resulting exception goes to the catch below.
				webIntent.setClass(activity, WXServiceEntryActivity.class);
				activity.startActivity(webIntent);
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
	}
	
	/**
	 * 构造函数
	 */
	private CustomerServiceManager() {
	}
	
	/**
	 * 获取本地实例
	 * 
	 * @return
	 */
	public static CustomerServiceManager getInstance() {
		return instance;
	}
	
	/**
	 * 显示客服浮动按钮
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
		// offsetY is kept so that updatePosition can repeat the same sum. The button's y works out
		// to bottomY - bottomHeight: with bottomHeight 200, serviceOffset 85 and bottomY 1000,
		// offsetY is 115, bottomY becomes 885 and the button sits at 885 - 85 = 800.
		offsetY = bottomHeight - serviceOffset;
		defaultX -= offsetX;
		bottomY -= offsetY;
		// 创建浮动按钮
		serviceButton = new ServiceButton(act, defaultX, bottomY - serviceOffset);
		serviceButton.show();
	}
	
	/**
	 * 隐藏客服浮动按钮并释放当前活动
	 */
	public void hide() {
		if (serviceButton != null) {
			serviceButton.removeImmediately();
			serviceButton = null;
		}
		activity = null;
	}
	
	/**
	 * 定位到水平坐标
	 * 
	 * @param posX
	 */
	public void updateX(int posX) {
		if (serviceButton == null)
			return;
		// This subtracts the same offsetX that show used, so a later update lines up with the
		// first placement.
		serviceButton.moveToX(posX - offsetX);
	}
	
	/**
	 * 定位到纵轴坐标
	 * 
	 * @param posY
	 */
	public void updatePosition(int posY) {
		if (serviceButton == null)
			return;
		// posY is compared raw, before any offset is applied: below 650 the button is taken off
		// the window, otherwise it is shown again.
		if (posY < 650) {
			serviceButton.removeFromWindow();
		} else {
			serviceButton.show();
		}
		// The move runs even while the button is off the window. posY - offsetY - serviceOffset
		// comes to posY - bottomHeight, which matches show.
		serviceButton.moveToY(posY - offsetY - serviceOffset);
		
	}
}
