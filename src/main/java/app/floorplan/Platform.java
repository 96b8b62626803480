/*
 * Client platform identifiers with integer codes, UNKOWN carrying -1.
 */
package app.floorplan;

public enum Platform {
	ANDROID(1), IOS(2), UNKOWN(-1);
	
	private int code;

	private Platform(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
