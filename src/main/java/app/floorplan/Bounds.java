/*
 * Immutable: the constructor fixes the four values and the getters only read them; nothing checks
 * that width or height is non-negative.
 */
package app.floorplan;

/**
 * An axis-aligned rectangle: top-left corner, width and height.
 */
public class Bounds {
	private float x;
	private float y;
	private float width;
	private float height;

	public Bounds(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
