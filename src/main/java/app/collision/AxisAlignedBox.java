/*
 * Grows an axis-aligned box by widening running min and max corners as points are included,
 * starting from the empty state that reset sets up. The corner getters expand those two extremes
 * into eight points.
 */
package app.collision;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

/**
 * 轴对齐包围盒
 *
 */
public class AxisAlignedBox extends BoundingVolume
{
	AcsVector3f min = new AcsVector3f(); // 最小点
	AcsVector3f max = new AcsVector3f(); // 最大点

	public AxisAlignedBox(String name)
	{
		super(name, BoundingType.AABB);
		reset();
	}

	public void include(float x, float y, float z)
	{
		if (Float.isNaN(x) || Float.isNaN(y) || Float.isNaN(z))
		{
			return;
		}

		if (x < min.x)
			min.x = x;
		if (x > max.x)
			max.x = x;

		if (y < min.y)
			min.y = y;
		if (y > max.y)
			max.y = y;

		if (z < min.z)
			min.z = z;
		if (z > max.z)
			max.z = z;
	}

	public void includePoint(AcsVector3f pt)
	{
		if (pt.x < min.x)
			min.x = pt.x;
		if (pt.x > max.x)
			max.x = pt.x;

		if (pt.y < min.y)
			min.y = pt.y;
		if (pt.y > max.y)
			max.y = pt.y;

		if (pt.z < min.z)
			min.z = pt.z;
		if (pt.z > max.z)
			max.z = pt.z;
	}

	public void includeVertices(float []vertices)
	{
		if (vertices == null)
			return;
		int verNum = vertices.length;
		int stride = 3;

		for (int i = 0; i < verNum; i += stride)
		{
			include(vertices[i], vertices[i+1], vertices[i+2]);
		}
	}

	public void reset()
	{
		// Inverted extremes let the first included point become both min and max on each axis.
		min.x = min.y = min.z = Float.MAX_VALUE;
		max.x = max.y = max.z = -Float.MAX_VALUE;
	}

	public AcsVector3f[] getCorners()
	{
		AcsVector3f[] corners = new AcsVector3f[8];
		for (int i = 0; i < 8; i ++)
		{
			corners[i] = getCorner(i);
		}

		return corners;
	}

	public AcsVector3f getCorner(int index)
	{
		if (index < 0 || index > 7) return null;

		// Bit 0 picks x, bit 1 picks y and bit 2 picks z; a clear bit takes max and a set bit
		// takes min, so index 5 gives (min.x, max.y, min.z).
		AcsVector3f corner = new AcsVector3f(
				(index & 0x01) == 0 ? max.x : min.x,
				(index & 0x02) == 0 ? max.y : min.y,
				(index & 0x04) == 0 ? max.z : min.z);

		return corner;
	}

	public boolean isValid()
	{
		// Including any point moves the x extremes off their reset values.
		return (min.x != Float.MAX_VALUE && max.x != -Float.MAX_VALUE);
	}
}
