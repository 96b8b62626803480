/*
 * Keeps a duplicate-free list of pending items and a one-shot refreshing flag, both guarded by the
 * instance lock. refresh calls saveProperty on each item, reporting failures and continuing, then
 * clears the list and runs the listener.
 */
package app.selsalio;

import java.util.ArrayList;
import java.util.List;

import app.error.ErrorReporter;
import app.furniture.FurnitureItem;

/**
 * 收集在3D中修改过的物品，打开2D户型图时再将它们刷新（保存其属性）。
 * openFloorPlan 设置刷新标记，D2Activity 用 pollPending 取出：null 为无刷新，TRUE 为有待刷新的物品。
 */
public class RefreshScheduler {

	private static RefreshScheduler instance = new RefreshScheduler();

	private final List<FurnitureItem> pending = new ArrayList<FurnitureItem>();
	private boolean refreshing = false;
	private Runnable listener = null;

	private RefreshScheduler() {
	}

	public static RefreshScheduler getInstance() {
		return instance;
	}

	// 记录一个在3D中修改过的物品
	public synchronized void schedule(FurnitureItem item) {
		// contains uses equals, so an item equal to one already queued is dropped.
		if (item == null || pending.contains(item)) {
			return;
		}
		pending.add(item);
	}

	// 打开2D户型图前设置
	public synchronized void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	// 取出刷新标记：未设置时为null，否则为是否有待刷新的物品
	public synchronized Boolean pollPending() {
		if (!refreshing) {
			return null;
		}
		refreshing = false;
		// Example: with the flag set and two items, this returns TRUE and clears the flag, so a
		// second poll gives null.
		return Boolean.valueOf(!pending.isEmpty());
	}

	// 刷新收集到的物品，然后通知监听者
	public synchronized void refresh() {
		for (FurnitureItem item : pending) {
			try {
				item.saveProperty();
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
		pending.clear();
		if (listener != null) {
			// Runs while the lock is still held.
			listener.run();
		}
	}

	public synchronized void setListener(Runnable listener) {
		this.listener = listener;
	}

	// 回到3D页面时，不再等待刷新
	public synchronized void pause() {
		refreshing = false;
	}

	// 释放：丢弃所有待刷新的物品
	public synchronized void cancel() {
		refreshing = false;
		pending.clear();
		listener = null;
	}
}
