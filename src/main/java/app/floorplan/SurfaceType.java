/*
 * Surface kinds with codes from 0; fromCode returns UNKNOWN for unmatched codes, and toString
 * gives the bare code, so CEILING prints 3.
 */
package app.floorplan;

public enum SurfaceType {
	FLOOR(0), WALL(1), ROOF(2), CEILING(3), FURNITURE(4), UNKNOWN(-1);

	private SurfaceType(int code) {
		this.code = code;
	}

	private final int code;

	public static SurfaceType fromCode(final int code) {
		for (SurfaceType t : SurfaceType.values()) {
			if (code == t.getCode()) {
				return t;
			}
		}
		return UNKNOWN;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return String.valueOf(code);
	}
}
