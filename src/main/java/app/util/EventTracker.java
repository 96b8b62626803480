/*
 * Shared singleton whose getValue returns 0 and whose track accepts a name and value, storing
 * nothing.
 */
package app.util;

/**
 * 事件跟踪器
 */
public class EventTracker {
	
	private static EventTracker instance = new EventTracker();

	private EventTracker() {
	}

	/**
	 * 获取单例
	 * @return
	 */
	public static EventTracker getInstance() {
		return instance;
	}

	public long getValue() {
		return 0;
	}

	public void track(String name, long value) {
	}

}
