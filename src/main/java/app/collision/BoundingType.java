package app.collision;

/**
 * 包围盒类型
 *
 */
public enum BoundingType
{
	AABB(0), // AABB包围盒
	OBB(1), // OBB包围盒
	UNKNOWN(-1); // 未知
	/**
	 * Each type keeps a fixed integer code; UNKNOWN uses -1.
	 */
	BoundingType(int code)
	{
		this.code = code;
	}
	private int code;
}
