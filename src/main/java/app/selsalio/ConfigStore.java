/*
 * Holds one eagerly created instance. reload has an empty body, so calling it changes nothing.
 */
package app.selsalio;

/**
 * 加载房屋后与灯光刷新一起调用的 ConfigStore.reload。树中没有任何类带有此名或此成员，
 * 也找不到它应重新加载的数据，所以 reload 不做任何事。
 */
public class ConfigStore {

	private static ConfigStore instance = new ConfigStore();

	private ConfigStore() {
	}

	public static ConfigStore getInstance() {
		return instance;
	}

	public void reload() {
	}
}
