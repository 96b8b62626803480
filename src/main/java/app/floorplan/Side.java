/*
 * Side identifiers FRONT, BACK, LEFT and RIGHT with integer codes.
 */
package app.floorplan;

public enum Side {
	FRONT(1), BACK(2), LEFT(3), RIGHT(4), UNKOWN(-1);
	
	private int code;

	Side(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}	
}
