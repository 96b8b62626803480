/*
 * Singleton for the 3D view's menu toggle button and the menu panel that it opens. show places the
 * button at defaultX + offsetX, the opposite direction from the floor-plan button, and
 * bottomHeight below bottomY. Each click inflates d3_menu_panel into a new TogglePanel, shows it
 * under the button and registers it with DialogManager. The button and panel stay paired: turnOff
 * closes the panel, and DismissListener turns the button off when the panel reports a dismissal.
 */
package app.overlay;

import com.jalbevik.acs.R;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.jalbevik.acs.d3.D3Activity;

import app.dialog.TogglePanel;
import app.overlay2.FloatingToggleButton;

import app.error.ErrorReporter;
import app.popup.DialogManager;

public class MenuManager {
	
	private static MenuManager instance = new MenuManager();
	
	// 当前活动
	private D3Activity activity = null;
	
	// 浮窗按钮
	private MenuButton menuButton = null;
	
	/**
	 * 构造函数
	 */
	private MenuManager() {
	}
	
	/**
	 * 获取本地实例
	 * 
	 * @return
	 */
	public static MenuManager getInstance() {
		return instance;
	}
	
	/**
	 * 显示菜单浮动按钮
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
		offsetY = bottomHeight;
		// Example: defaultX 500, offsetX 100, bottomY 1000 and bottomHeight 200 give a button at
		// (600, 1200).
		defaultX += offsetX;
		bottomY += offsetY;
		// 创建浮动按钮
		menuButton = new MenuButton(act, defaultX, bottomY);
		menuButton.show();
	}
	
	/**
	 * 隐藏菜单浮动按钮
	 */
	public void hide() {
		if (menuButton != null) {
			menuButton.removeImmediately();
			menuButton = null;
		}
	}
	
	/**
	 * 显示菜单浮动按钮
	 */
	public class MenuButton extends FloatingToggleButton {
		
		// 设置选项弹出窗口
		private TogglePanel dialog = null;
		
		/**
		 * 构造函数
		 * 
		 * @param activity
		 * @param posX
		 * @param posY
		 */
		public MenuButton(D3Activity activity, int posX, int posY) {
			super(activity, posX, posY, R.drawable.d3_menu_icon, R.drawable.d3_menu_icon_on,"菜单");
		}
		
		/**
		 * 关闭选项弹窗
		 * 
		 * @see app.overlay2.FloatingToggleButton#turnOff()
		 */
		@Override
		public void turnOff() {
			super.turnOff();
			// dialog is null until the first click. After that it refers to the most recent panel.
			if (dialog != null)
				dialog.dismissDialog();
		}
		
		/**
		 * 获取光标弹窗
		 * 
		 * @return TogglePanel
		 */
		public TogglePanel getDialog() {
			return dialog;
		}
		
		@Override
		public void onClick(View v) {
			try {
				super.onClick(v);
				// Inflation uses the manager's activity field, which show sets.
				LayoutInflater inflater = LayoutInflater.from(activity);
				View contentView = inflater.inflate(R.layout.d3_menu_panel, null);
				// Each click makes a new TogglePanel and replaces the dialog field, so turnOff and
				// getDialog refer only to the latest panel.
				dialog = new TogglePanel(activity, contentView, true);
				dialog.setOnDismissListener(new DismissListener(this));
				// 计算坐标
				int menuPosX = posX + width / 2;
				int menuPosY = posY + height + 10;
				dialog.showBelow(menuPosX, menuPosY);
				// 创建光标菜单
				DialogManager.getInstance().show(dialog);
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
		
		/**
		 * 访问弹窗取消事件处理类
		 * 
		 * @see MenuButton
		 */
		private class DismissListener implements DialogInterface.OnDismissListener {
			
			private MenuButton menuButton = null;
			
			/**
			 * 构造函数
			 */
			public DismissListener(MenuButton b) {
				menuButton = b;
			}
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					if (menuButton == null)
						return;
					// Turning the button off keeps its state in step with a panel that was closed
					// some other way.
					menuButton.turnOff();
				} catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}
		}
	}
}
