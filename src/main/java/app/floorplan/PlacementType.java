/*
 * Placement kinds with integer codes; 4 is unused, so fromCode(4), like any other unmatched code,
 * returns UNKNOWN.
 */
package app.floorplan;

public enum PlacementType {
	ON_FLOOR(0), ON_WALL(1), ON_ROOF(2), 
	BELONG_ALL(3), 
	ATTACH_WALL(5), ATTACH_ROOF(6), 
	UNKNOWN(-1);

	private PlacementType(int code) {
		this.code = code;
	}

	private int code;

	public static PlacementType fromCode(final int code2) {
		for (PlacementType t : PlacementType.values()) {
			if (code2 == t.getCode()) {
				return t;
			}
		}
		return UNKNOWN;
	}

	public int getCode() {
		return code;
	}
}
