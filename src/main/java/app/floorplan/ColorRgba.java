package app.floorplan;

import android.graphics.Color;

/**
 * To construct a color with a transparency element call
 * {@link ColorRgba#ColorRgba(float,float,float,float)}
 */
public class ColorRgba {
	/**
	 * Components are floats from 0 to 1. The constructor never clamps, and every preset stays
	 * within that range.
	 */
	public static ColorRgba WHITE 		= new ColorRgba(1.f, 1.f, 1.f, 1.f);
	public static ColorRgba BLACK 		= new ColorRgba(0.f, 0.f, 0.f, 1.f);
	public static ColorRgba LIGHT_GRAY 	= new ColorRgba(0.8f, 0.8f, 0.8f, 1.f);
	public static ColorRgba LIGHTER_GRAY= new ColorRgba(0.9f, 0.9f, 0.9f, 1.f);
	public static ColorRgba GRAY 		= new ColorRgba(0.6f, 0.6f, 0.6f, 1.f);
	public static ColorRgba BLUE 		= new ColorRgba(0.f, 0.f, 1.0f, 1.f);
	public static ColorRgba CYAN 		= new ColorRgba(0.f, 1.0f, 1.0f, 1.f);
	public static ColorRgba AZURE 		= new ColorRgba(0.f, 0.6f, 1.0f, 1.f);
	public static ColorRgba GREEN 		= new ColorRgba(0.f, 1.f, 0.f, 1.f);
	public static ColorRgba PALE_CYAN 	= new ColorRgba(0.6f, 0.9f, 1.f, 1.f);
	public static ColorRgba TEAL 		= new ColorRgba(0.f, 0.7f, 0.8f, 1.f);
	public static ColorRgba PINK 		= new ColorRgba(0.8f, 0.2f, 0.5f, 1.f);
	/**
	 * LILAC is the only preset with alpha below 1, so it draws partly transparent.
	 */
	public static ColorRgba LILAC 		= new ColorRgba(1.f, 0.8f, 1.f, 0.7f);
	public static ColorRgba ORANGE 		= new ColorRgba(0.84f, 0.54f, 0.21f, 1.f);
	public static ColorRgba BROWN 		= new ColorRgba(0.6f, 0.4f, 0.2F, 1.f);
	/**
	 * Snap guides of the 2D plan while a wall is drawn: the guide lines and the nodes they pass.
	 */
	public static ColorRgba GUIDE_LINE 	= new ColorRgba(0.f, 0.6f, 1.0f, 0.5f);
	public static ColorRgba GUIDE_NODE 	= new ColorRgba(0.f, 0.6f, 1.0f, 1.f);
	
	/**
	 * These are packed ARGB ints rather than ColorRgba objects. A six-digit string gets full
	 * alpha, 0xFF.
	 */
	public static int AMBER_HEX = Color.parseColor("#FFAA00");
	public static int LIGHT_GRAY_HEX = Color.parseColor("#D0D0D0");
	public static int SILVER_HEX = Color.parseColor("#BBBBBB");
	public static int MEDIUM_GRAY_HEX = Color.parseColor("#AAAAAA");
	public static int DARK_GRAY_HEX = Color.parseColor("#252525");
	public static int BLACK_HEX = Color.parseColor("#000000");
	
	private float red;
	private float green;
	private float blue;
	private float alpha;

	/**
	 * Values are stored as given, with no range check.
	 */
	public ColorRgba(final float red, final float green, final float blue, final float alpha){
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha; // Alpha can be transparency, not necessarily brightness!
	}
	public float getAlpha() {
		return alpha;
	}
	
	/**
	 * @return a new "array" each time this method is called.
	 */
	public float[] toArray() {
		// Order is red, green, blue, alpha. Callers may modify the result without changing this
		// color.
		return new float[] { red, green, blue, alpha };
	}

	public float getBlue() {
		return blue;
	}

	public float getGreen() {
		return green;
	}

	public float getRed() {
		return red;
	}
}
