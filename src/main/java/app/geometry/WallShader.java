/*
 * Singleton screen grabber whose capture size is read from the DisplayConfig width and height on
 * each call, so it follows display changes.
 */
package app.geometry;

import app.display.DisplayConfig;
import app.overlay2.ScreenGrabber;

/**
 * Screen grabber sized to the display.
 */
public class WallShader extends ScreenGrabber {

	private static WallShader instance = new WallShader();
	
    private WallShader() {
	}

	public static WallShader getInstance() {
		return instance;
	}

	@Override
	protected int getHeight() {
		return DisplayConfig.height;
	}

	@Override
	protected int getWidth() {
		return DisplayConfig.width;
	}
	
}
