/*
 * A singleton screen grabber whose size is read from SceneRenderer's static viewport fields on
 * every call, so it follows viewport changes without being rebuilt.
 */
package app.crop;

import app.overlay2.ScreenGrabber;
import app.acs.webview.SceneRenderer;

public class GridSettings extends ScreenGrabber {
	
	private static GridSettings instance = new GridSettings();
	
	private GridSettings() {
		super();
	}
	
	public static GridSettings getInstance() {
		return instance;
	}

	@Override
	protected int getHeight() {
		return SceneRenderer.viewportHeight;
	}

	@Override
	protected int getWidth() {
		return SceneRenderer.viewportWidth;
	}

}
