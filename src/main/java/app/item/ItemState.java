package app.item;

/**
 * 平面图元素的状态。DESTROYED 的元素留在列表里，但不再绘制、拾取或放到 3D 场景。
 */
public enum ItemState {
	NORMAL,
	DESTROYED
}
