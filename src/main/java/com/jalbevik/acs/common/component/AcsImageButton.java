/*
 * Button that can float in its own WindowManager window at a pixel position and reacts to press,
 * click and long hold. Touches swap the background between the off and on images, or between two
 * plain colors when no image id is set. A click vibrates and calls the VisibilityCallback's
 * onHide. A long click sets longPressed, which a 120 ms Timer task polls, vibrating and calling
 * onShow on each tick until release. Enabling and disabling go through a Handler message, so
 * sendStateMessage can be called from any thread and the background changes on the thread that
 * created the button. The attached flag stops the window from being added or removed twice.
 */
package com.jalbevik.acs.common.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import app.overlay2.VisibilityCallback;
import app.floorplan.ColorRgba;
import app.error.ErrorReporter;
import app.util.DeviceInfo;

import java.util.Timer;
import java.util.TimerTask;

/** 自定义ImageButton，主要支持长按显示和POP窗口 */
@SuppressLint("AppCompatCustomView")
public class AcsImageButton extends Button implements View.OnClickListener,
		View.OnLongClickListener {

	// 活动
	protected Activity activity = null;

	// 窗口
	protected WindowManager windowManager = null;

	// Button可能有3种图片，背景图片（off），点击图片（on），不可用图片
	protected int bmpOffId = -1;
	/**
	 * An id above zero means that image is used; the default of -1 falls back to plain colors on
	 * press and release.
	 */
	protected int bmpOnId = -1;
	protected int bmpDisableId = -1;
	/**
	 * Only the Activity constructors set the size; buttons built from XML keep 0 by 0, which
	 * addToWindow passes on to createOverlayParams.
	 */
	protected int buttonWidth = 0;
	protected int buttonHeight = 0;

	// 是否已经添加到窗口
	private boolean attached = false;
	// 显示的位置
	private int positionX = 0;
	private int positionY = 0;

	// 回调
	private VisibilityCallback listener = null;

	// 长按定时器
	protected boolean longPressed = false;
	/**
	 * Cancelled and cleared by hide and dismiss, and created again by show, so ticks stop while
	 * the button is off screen.
	 */
	private Timer longPressTimer = null;

	// 是否不可用
	protected boolean enabled = true;

	// 是否设置手机自动震动
	protected boolean vibratorEnabled = true;

	// 显示参数
	protected WindowManager.LayoutParams layoutParams = null;

	/**
	 * 
	 * @param activity
	 * @param resourceOffId
	 *            当前未点击的显示图片
	 * @param resourceOnId
	 *            点击时的背景图片
	 * @param resourceDisableId
	 *            不可用时的背景图片
	 * @param width
	 * @param height
	 */
	public AcsImageButton(Activity activity, int resourceOffId,
			int resourceOnId, int resourceDisableId, int width, int height) {
		super(activity);
		this.setPadding(0, 0, 0, 0);
		this.setGravity(Gravity.CENTER);
		// The button starts out showing the off image.
		this.setBackgroundResource(resourceOffId);
		this.initListeners();

		this.activity = activity;
		this.bmpOffId = resourceOffId;
		this.bmpOnId = resourceOnId;
		this.bmpDisableId = resourceDisableId;

		this.windowManager = activity.getWindowManager();

		this.buttonWidth = width;
		this.buttonHeight = height;
	}

	/**
	 * 
	 * @param activity
	 * @param resourceId
	 * @param width
	 * @param height
	 */
	public AcsImageButton(Activity activity, int resourceId, int width,
			int height) {
		super(activity);
		this.setAlpha(0.8f);
		this.setPadding(0, 0, 0, 0);
		this.setGravity(Gravity.CENTER);
		this.setBackgroundResource(resourceId);
		this.initListeners();

		this.activity = activity;
		// The one image is shown again on release; a press shows the plain pressed color.
		this.bmpOffId = resourceId;
		this.windowManager = activity.getWindowManager();

		this.buttonWidth = width;
		this.buttonHeight = height;
	}

	public AcsImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, or the cast throws ClassCastException. windowManager is
		// not set here, so show, hide and dismiss only change the flag and timer for such buttons.
		this.activity = (Activity) context;
		this.initListeners();
	}

	/**
	 * 结束时，直接将View从WindowManager中移出
	 */
	public void dismiss() {
		if (null != longPressTimer) {
			longPressTimer.cancel();
			longPressTimer = null;
		}

		// attached is cleared before the window manager check, so a later show adds the window
		// again.
		if (!attached) {
			return;
		}
		attached = false;

		if (null == windowManager) {
			return;
		}
		// removeViewImmediate removes the view at once, unlike removeView in hide.
		windowManager.removeViewImmediate(this);
	}

	/**
	 * 隐藏时直接从WindowManager中移除View（如需要，用show重新显示）
	 */
	public void hide() {
		if (null != longPressTimer) {
			longPressTimer.cancel();
			longPressTimer = null;
		}

		if (!attached) {
			return;
		}
		attached = false;

		removeFromWindow(windowManager);
	}

	/**
	 * 设置按钮可用或者不可用
	 * 
	 * @param value
	 */
	public void sendStateMessage(boolean value) {
		// true queues what 0, which enables the button; false queues what 1, which disables it;
		// these match the handler's cases.
		Message message;
		if (value) {
			message = new Message();
			message.what = 0;
		} else {
			message = new Message();
			message.what = 1;
		}
		this.handler.sendMessage(message);
	}

	/**
	 * 移动到指定坐标
	 * 
	 * @param x
	 * @param y
	 */
	public void moveTo(int x, int y) {
		// Unlike moveToX and moveToY, this uses the activity's window manager and does not check
		// attached; it needs layoutParams from an earlier show.
		try {
			if (null == activity) {
				return;
			}

			WindowManager windowManager = activity.getWindowManager();
			if (null == windowManager) {
				return;
			}

			WindowManager.LayoutParams currentLayout = layoutParams;
			if (null == currentLayout) {
				return;
			}

			// The stored position changes only after every null check has passed.
			positionX = x;
			positionY = y;

			currentLayout.x = x;
			currentLayout.y = y;
			windowManager.updateViewLayout(this, currentLayout);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

	}

	/**
	 * 显示
	 * 
	 * @param positionX
	 * @param positionY
	 */
	public void show(int positionX, int positionY) {
		// The timer is created again only if hide or dismiss cancelled it; otherwise the one
		// started in initListeners keeps running.
		if (null == longPressTimer) {
			longPressTimer = new Timer();
			longPressTimer.schedule(new LongPressTask(), 0, 120);
		}

		// A show while attached leaves the window where it is; moveTo repositions it.
		if (attached) {
			return;
		}
		attached = true;

		this.positionX = positionX;
		this.positionY = positionY;

		addToWindow(windowManager, positionX, positionY);
	}

	/**
	 * 只调节X坐标
	 * 
	 * @param x
	 */
	public void moveToX(int x) {
		try {
			WindowManager.LayoutParams currentLayout = layoutParams;
			if (null == currentLayout) {
				return;
			}

			positionX = x;
			updateLayout(x, currentLayout.y);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	@Override
	public void onClick(View view) {
		// While disabled, a click neither vibrates nor notifies the listener.
		if (!enabled) {
			return;
		}

		if (vibratorEnabled) {
			DeviceInfo.getInstance().vibrate(activity);
		}

		if (null != listener) {
			listener.onHide();
		}
	}

	/**
	 * 长按，设置长按标志
	 */
	@Override
	public boolean onLongClick(View view) {
		// Returning true consumes the long click, so Android does not also deliver onClick for the
		// same press.
		if (!enabled) {
			return true;
		}

		// 设置长按
		longPressed = true;

		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass still runs, so click and long-click detection work; its result is ignored
		// and the event is always consumed.
		super.onTouchEvent(event);

		// 获取事件的操作
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		// 释放操作
		if ( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// 设置为松开状态
			longPressed = false;
		}

		// longPressed is cleared above, before this check, so releasing a button disabled mid-hold
		// still stops the repeats.
		if (!enabled) {
			return true;
		}

		if (action == MotionEvent.ACTION_DOWN) {
			// With an on image the press returns here; otherwise the pressed color is used.
			if ( bmpOnId > 0 ){
				setBackgroundResource(bmpOnId);
				return true;
			}
			// 按下时的背景色
			int color = ColorRgba.AMBER_HEX;
			setBackgroundColor(color);
		}else if (action == MotionEvent.ACTION_UP){
			// CANCEL is not handled here, so a cancelled press keeps its pressed background.
			if ( bmpOffId > 0){
				setBackgroundResource(bmpOffId);
				return true;
			}
			// 松开时的背景色
			int color = ColorRgba.LIGHT_GRAY_HEX;
			setBackgroundColor(color);
		}
		return true;
	}

	/**
	 * 只调节Y坐标
	 * 
	 * @param y
	 */
	public void moveToY(int y) {
		try {
			WindowManager.LayoutParams currentLayout = layoutParams;
			if (null == currentLayout) {
				return;
			}

			positionY = y;
			updateLayout(currentLayout.x, y);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public int getButtonHeight() {
		return buttonHeight;
	}

	public int getButtonWidth() {
		return buttonWidth;
	}

	public float getCenterX() {
		// Integer division: width 45 gives 22, so position 100 has centre 122.0.
		return getPositionX() + getButtonWidth() / 2;
	}

	public float getCenterY() {
		return getPositionY() + getButtonHeight() / 2;
	}

	public int getIdBmpDisable() {
		return bmpDisableId;
	}

	public int getIdBmpOff() {
		return bmpOffId;
	}

	public int getIdBmpOn() {
		return bmpOnId;
	}

	public VisibilityCallback getListener() {
		return listener;
	}

	public int getPositionX() {
		return positionX;
	}

	public int getPositionY() {
		return positionY;
	}

	public void setIdBmpDisable(int idBmpDisable) {
		this.bmpDisableId = idBmpDisable;
	}

	public void setIdBmpOff(int idBmpOff) {
		this.bmpOffId = idBmpOff;
	}

	public void setIdBmpOn(int idBmpOn) {
		this.bmpOnId = idBmpOn;
	}

	public void setListener(VisibilityCallback listener) {
		this.listener = listener;
	}

	public void setPositionX(int positionX) {
		this.positionX = positionX;
	}

	public void setPositionY(int positionY) {
		this.positionY = positionY;
	}

	public void setVibratorEnable(boolean enable) {
		vibratorEnabled = enable;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				// 0 enables and 1 disables; any other value is ignored.
				case 0:
					showEnabledBackground();
					break;

				case 1:
					showDisabledBackground();
					break;
				}
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
	};

	// 添加到窗口
	private void addToWindow(WindowManager windowManager, int positionX,
			int positionY) {
		if (null == windowManager) {
			return;
		}

		// New params are made on every add, so moveTo and updateLayout edit the params the window
		// is using now.
		this.layoutParams = DeviceInfo.getInstance().createOverlayParams(positionX, positionY, buttonWidth, buttonHeight);
		windowManager.addView(this, layoutParams);
	}

	// 初始化监听器
	private void initListeners() {
		this.setOnClickListener(this);
		this.setOnLongClickListener(this);
		// The task first runs at once and then every 120 ms on the Timer's own background thread,
		// even before show.
		longPressTimer = new Timer();
		longPressTimer.schedule(new LongPressTask(), 0, 120);
	}

	// 隐藏时，从窗口中移除
	private void removeFromWindow(WindowManager windowManager) {
		if (null == windowManager) {
			return;
		}

		windowManager.removeView(this);
	}

	// 显示无效背景状态
	private void showDisabledBackground() {
		// The disabled image is applied only for an id above zero, but enabled is cleared in every
		// case.
		if (bmpDisableId > 0) {
			this.setBackgroundResource(bmpDisableId);
		}
		enabled = false;
	}

	private void showEnabledBackground() {
		if (bmpOffId > 0) {
			this.setBackgroundResource(bmpOffId);
		}
		enabled = true;
	}

	// 更新Layout
	private void updateLayout(int x, int y) {
		try {
			if (null == windowManager) {
				return;
			}

			// While detached, moveToX and moveToY change only the stored position.
			if (!attached) {
				return;
			}

			WindowManager.LayoutParams currentLayout = layoutParams;
			if (null == currentLayout) {
				return;
			}

			currentLayout.x = x;
			currentLayout.y = y;
			windowManager.updateViewLayout(this, currentLayout);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/** 长按时监听器 */
	protected void onLongPressTick() {
		// Runs on the Timer thread on each tick while longPressed holds, so vibration and onShow
		// repeat about every 120 ms until release.
		if (!enabled) {
			return;
		}

		if (vibratorEnabled) {
			DeviceInfo.getInstance().vibrate(activity);
		}

		if (null != listener) {
			listener.onShow();
		}
	}

	// 长按事件的定时器
	private class LongPressTask extends TimerTask {
		@Override
		public void run() {
			if (!longPressed) {
				return;
			}

			// 以长按方式触发
			onLongPressTick();
		}
	}

}
