/*
 * Door and window opening kinds; fromCode returns UNKNOWN for unmatched codes, and toString gives
 * the bare code, so WINDOW_BAY prints 5.
 */
package app.floorplan;

public enum OpeningType {
	COMMON(0), DOOR_SINGLE(1), DOOR_MOVE(2), WINDOW_SINGLE(3), WINDOW_MOVE(4), WINDOW_BAY(5), UNKNOWN(-1);

	private OpeningType(int code) {
		this.code = code;
	}

	private final int code;

	public static OpeningType fromCode(final int code) {
		for (OpeningType t : OpeningType.values()) {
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
