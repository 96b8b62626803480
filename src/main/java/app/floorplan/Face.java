/*
 * Face identifiers with integer codes that have no accessor.
 */
package app.floorplan;

public enum Face {
	TOP(1), 
	DWON(2), 
	LEFT(3), 
	RIGHT(4), 
	FRONT(5), 
	BACK(6), 
	UNKOWN(-1);
	
	private int code;

	private Face(int code) {
		this.code = code;
	}
}
