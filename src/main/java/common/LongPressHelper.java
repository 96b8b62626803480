/*
 * Only one press is tracked at a time: start overwrites the down time, and triggered stays set
 * across later presses until reset.
 */
package common;

import android.os.SystemClock;
import android.view.ViewConfiguration;

/**
 * 长按判定：start 在按下时记下时间，stop 在抬起时判断按住是否超过系统长按时长。长按后的下一次按下
 * 由 isTriggered 报告，调用方 reset 后忽略这次按下；cancel（如双击）放弃当前这次按压。
 */
public class LongPressHelper {

	private long downTime = 0;
	private boolean pressing = false;
	private boolean triggered = false;

	public void start() {
		downTime = SystemClock.uptimeMillis();
		pressing = true;
	}

	public void stop() {
		// uptimeMillis ignores wall-clock changes, and a press exactly as long as the timeout
		// still counts.
		if (pressing && SystemClock.uptimeMillis() - downTime >= ViewConfiguration.getLongPressTimeout()) {
			triggered = true;
		}
		pressing = false;
	}

	public void cancel() {
		pressing = false;
	}

	public void reset() {
		triggered = false;
	}

	public boolean isTriggered() {
		return triggered;
	}
}
