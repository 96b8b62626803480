/*
 * Holds the name, kind, owning floor, visibility flag and highlight flag shared by bounding
 * volumes. Hiding a volume also clears its highlight and notifies an optional listener.
 */
package app.collision;

import app.ceiling.ShadowFloor;

/**
 * 包围盒基类
 *
 */
public class BoundingVolume
{
	protected String name = null;
	protected BoundingType type;
	protected boolean visible; // 是否可见
	protected boolean highlighted; // 是否高亮
	protected ShadowFloor owner = null;
	private VisibilityListener listener = null;

	public BoundingVolume(String name, BoundingType type)
	{
		this.name = name;
		this.type = type;
		this.visible = false;
		this.highlighted = false;
		this.owner = null;
	}

	public interface VisibilityListener
	{
		void onVisibilityChanged(boolean visible);
	}

	public ShadowFloor getOwner()
	{
		return owner;
	}
	public String getOwnerName()
	{
		// With no owner there is no name to report, so null is returned.
		if (owner == null)
			return null;
		return owner.getName();
	}

	public boolean isHighlighted()
	{
		return highlighted;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setHighlighted(boolean highlighted)
	{
		this.highlighted = highlighted;
	}

	public void setOwner(ShadowFloor owner)
	{
		this.owner = owner;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
		// A hidden volume cannot stay highlighted, so hiding always drops the flag; showing leaves
		// it unchanged.
		if (!visible)
			this.highlighted = false;

		// 通知变化
		if (listener != null)
			listener.onVisibilityChanged(visible);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
