/*
 * Shared Android ARGB color ints built with Color.argb, plus the system line separator.
 */
package app.floorplan;

import android.annotation.SuppressLint;
import android.graphics.Color;

/**
 * Silences Android lint's InlinedApi warning for the whole class.
 */
@SuppressLint("InlinedApi")
public class DrawConstants {
	/**
	 * Read once, at class load, from the line.separator system property.
	 */
	public static final String NEW_LINE = System.getProperty("line.separator");

	public static final int ACCENT_ORANGE = Color.argb(255, 214, 138, 54);
	public static final int MID_GRAY = Color.argb(255, 163, 163, 163);
	public static final int LIGHT_GRAY = Color.argb(255, 220, 220, 220);
	public static final int DARK_GRAY = Color.argb(255, 36, 36, 36);
	public static final int GOLD = Color.argb(255, 206, 161, 38);

	public static final int WHITE_OPAQUE = Color.argb(255, 255, 255, 255);
	public static final int BLACK_OPAQUE = Color.argb(255, 0, 0, 0);
	public static final int TRANSPARENT = Color.argb(0, 0, 0, 0);
	public static final int SOFT_GRAY = Color.argb(255, 170, 170, 170);

	/**
	 * Black at alpha 150 of 255, about 59 percent opaque.
	 */
	public static final int SHADOW = Color.argb(150, 0, 0, 0);
}
