/*
 * Named RGBA colors with components from 0 to 1; each FAINT variant repeats its base color at
 * alpha 0.28, and ACCENT is the same object as ColorRgba.PINK.
 */
package app.floorplan;

public class ColorPalette {
	public static final ColorRgba GRAY_70 = new ColorRgba(.7f, .7f, .7f, 1f);
	public static final ColorRgba GRAY_65 = new ColorRgba(.65f, .65f, .65f, 1f);
	public static final ColorRgba GRAY_65_FAINT = new ColorRgba(.65f, .65f, .65f, .28f);
	public static final ColorRgba STEEL_BLUE = new ColorRgba(0.f, .4f, .7f, 1f);
	public static final ColorRgba STEEL_BLUE_FAINT = new ColorRgba(0.f, .4f, .7f, 0.28f);
	public static final ColorRgba ACCENT = ColorRgba.PINK;
	public static final ColorRgba RED = new ColorRgba(1.f, 0.f, 0.f, 1f);

}
