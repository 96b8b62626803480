/*
 * Stores an x and y pair set once in the constructor, with no accessors.
 */
package app.floorplan;

public class Point2D {
	private float x;
	private float y;

	public Point2D(final float x, final float y) {
		this.x = x;
		this.y = y;
	}
}
