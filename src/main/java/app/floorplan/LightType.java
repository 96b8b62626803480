/*
 * Light kinds with codes from 0; fromCode scans the values and returns UNKNOWN for any unmatched
 * code, such as 3.
 */
package app.floorplan;

public enum LightType {
	FLOOD(0), SPOT(1), BELT(2), UNKNOWN(-1);

	private int code;

	private LightType(int code) {
		this.code = code;
	}

	public static LightType fromCode(final int code) {
		for (LightType ft : LightType.values()) {
			if (code == ft.getCode()) {
				return ft;
			}
		}
		return UNKNOWN;
	}

	public int getCode() {
		return code;
	}
}
