/*
 * One shared instance whose methods all lock it; cancel and reset both just forget the category,
 * and titleFor stores its argument, null included, before picking a title.
 */
package plan;

import app.item.ItemCategory;

/**
 * 2D 绘图的编辑会话：删除确认框按元素类别取标题；双击取消、放置完成后重置会话。
 */
public class Session {

	private static Session instance = new Session();

	// 会话中最近一次取标题的元素类别
	private ItemCategory category = null;

	private Session() {
	}

	public static Session getInstance() {
		return instance;
	}

	public synchronized void cancel() {
		category = null;
	}

	public synchronized void reset() {
		category = null;
	}

	/**
	 * 元素类别的名称，用作对话框标题。没有类别时返回 null，调用方改用 "确认"。
	 */
	public synchronized String titleFor(ItemCategory category) {
		this.category = category;
		if (category == null) {
			return null;
		}
		// Categories other than these five also give null.
		switch (category) {
		case DOOR_SINGLE:
			return "单开门";
		case DOOR_MOVE:
			return "推拉门";
		case WINDOW_SINGLE:
			return "窗户";
		case WINDOW_BAY:
			return "飘窗";
		case CEILING:
			return "吊顶";
		default:
			return null;
		}
	}
}
