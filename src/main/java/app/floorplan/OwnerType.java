/*
 * Owner categories with codes; fromCode scans the values and returns UNKOWN for any unmatched
 * code, such as 2.
 */
package app.floorplan;

public enum OwnerType {
	PERSONAL(0), COMPANY(1), UNKOWN(-1);

	private int code;

	private OwnerType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static OwnerType fromCode(final int code) {
		for (OwnerType s : OwnerType.values()) {
			if (code == s.getCode())
				return s;
		}
		return UNKOWN;
	}
}
