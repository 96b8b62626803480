/*
 * Kinds of items placeable on the plan, passed to PlaneItem's constructor.
 */
package app.item;

/**
 * 平面图上可放置元素的类别：单开门、推拉门、单窗、飘窗和吊顶。
 */
public enum ItemCategory {
	DOOR_SINGLE,
	DOOR_MOVE,
	WINDOW_SINGLE,
	WINDOW_BAY,
	CEILING
}
