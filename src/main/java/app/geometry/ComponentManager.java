/*
 * Process-wide drawing-on/off flag held by one eagerly created instance; start, stop and isRunning
 * all lock that instance, so other threads see each change.
 */
package app.geometry;

/**
 * 构件绘制的开关：ComponentPopup 用它切换是否正在绘制构件。
 */
public class ComponentManager {

	/**
	 * Created at class load, so getInstance never returns null.
	 */
	private static ComponentManager instance = new ComponentManager();

	// 是否正在绘制构件
	private boolean running = false;

	private ComponentManager() {
	}

	public static ComponentManager getInstance() {
		return instance;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized void start() {
		running = true;
	}

	public synchronized void stop() {
		running = false;
	}
}
