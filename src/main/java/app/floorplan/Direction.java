/*
 * Direction codes; fromCode scans the values in order and maps any unmatched code, such as 0, to
 * UNKNOWN.
 */
package app.floorplan;

public enum Direction {
	UP(1), HORIZONTAL(2), DOWN(3), UNKNOWN(-1);

	private int code;

	private Direction(int code) {
		this.code = code;
	}

	public static Direction fromCode(final int code) {
		for (Direction x : Direction.values()) {
			if (code == x.getCode())
				return x;
		}
		return UNKNOWN;
	}

	public int getCode() {
		return code;
	}
}
