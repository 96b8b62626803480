/*
 * Activity kinds with fixed integer codes, UNKOWN carrying -1.
 */
package app.floorplan;

public enum ActivityKind {
	START_ACTIVITY(1), MAIN_ACTIVITY(2), D3_ACTIVITY(3), D2_ACTIVITY(4), UNKOWN(-1);
	private int code;

	private ActivityKind(int code) {
		this.code = code;
	}
	public int getCode() {
		return code;
	}	
}
