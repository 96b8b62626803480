/*
 * EditText that shows an int value followed by an optional unit. The ItemStateAccessor listener
 * decides how the value steps. Increase and decrease messages go through a Handler, which asks the
 * listener for the next or previous value and rewrites the text. The listener also answers
 * canIncrease and canDecrease, is told of clicks, and receives the stored value on every text
 * change.
 */
package com.jalbevik.acs.common.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.error.ErrorReporter;

import app.overlay2.ItemStateAccessor;

/**
 * 自定义EditText，显示带单位的数值
 *
 */
@SuppressLint("AppCompatCustomView")
public class AcsSizeEditText extends EditText implements View.OnClickListener {

	// 活动
	protected Activity activity = null;

	// 当前显示的值
	private int value = 0;

	//当前显示的值的单位
	private String unit = null;

	// 回调
	private ItemStateAccessor listener = null;

	public AcsSizeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initClickListener();
	}

	/**
	 * 返回当前能否增加 
	 * 
	 * @return boolean
	 */
	public boolean canIncrease() {
		// Without a listener both checks return true, but increase and decrease then leave the
		// value unchanged.
		if (listener == null) {
			return true;
		}
		return listener.canIncrease(value);

	}

	/**
	 * 返回当前能否减小 
	 * 
	 * @return boolean
	 */
	public boolean canDecrease() {
		if (listener == null) {
			return true;
		}
		return listener.canDecrease(value);
	}

	public ItemStateAccessor getListener() {
		return listener;
	}

	public String getUnit() {
		return unit;
	}

	/**
	 * 返回当前数字
	 * 
	 * @return int
	 */
	public int getValue() {
		return value;
	}

	/**
	 * 发送增加指令 
	 */
	public void sendIncreaseMessage() {
		Message message;
		message = new Message();
		// The step runs later on the thread that created the view, so these messages can be sent
		// from any thread.
		message.what = 0;
		handler.sendMessage(message);
	}

	/**
	 * 发送减小指令 
	 */
	public void sendDecreaseMessage() {
		Message message;
		message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}

	public void onClick(View v) {
		if (null != listener) {
			listener.fieldClicked(value);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case 0:
					increaseValue();
					break;

				case 1:
					decreaseValue();
					break;
				}
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
	};

	/**
	 * 增加当前值
	 */
	private void increaseValue() {
		if (null == listener) {
			return;
		}

		// The listener alone sets the step size and any limits.
		value = listener.nextValue(value);

		this.setText(formatValue(value, unit));
	}

	/**
	 * 返回当前文本框显示的数字
	 * 
	 * @param value
	 * @param unit
	 * @return String
	 */
	private String formatValue(int value, String unit) {
		String text = String.valueOf(value);
		// The unit is trimmed and joined with one space: 12 with " mm " gives "12 mm", and a null
		// unit gives just "12".
		if (unit != null) {
			text = text + " " + unit.trim();
		}
		return text;
	}

	/**
	 * 设置点击监听事件
	 */
	private void initClickListener() {
		this.setOnClickListener(this);
	}

	/**
	 * 减小当前值
	 */
	private void decreaseValue() {
		if (null == listener) {
			return;
		}

		value = listener.previousValue(value);

		this.setText(formatValue(value, unit));
	}

	/**
	 * 文本变化时通知监听器
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

		if (null == listener) {
			return;
		}
		
		// Reports the stored value, not the typed text; typing never changes value, so the
		// listener sees the last value from setValue or a step. Every setText from a step or
		// setValue also lands here.
		this.listener.valueChanged(value);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always consumes the touch.
		super.onTouchEvent(event);

		return true;
	}

	public void setListener(ItemStateAccessor listener) {
		this.listener = listener;
	}

	/**
	 * The text is not refreshed; the new unit appears on the next setValue or step.
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * 将值传递到在文本框中显示
	 * 
	 * @param value
	 */
	public void setValue(int value) {
		// value is stored before setText, so the onTextChanged that setText triggers reports the
		// new value.
		this.value = value;
		this.setText(formatValue(value, unit));
	}
}
