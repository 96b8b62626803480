/*
 * Create and load modes with integer codes that have no accessor.
 */
package app.floorplan;

public enum LoadMode {
	CREATE(0), LOAD(1), UNKNOWN(-1);

	private int code;

	private LoadMode(int code) {
		this.code = code;
	}
}
