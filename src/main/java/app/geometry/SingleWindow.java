/*
 * Defines a single window opening with a fixed width and elevation, a height taken from the
 * layout's inner wall width, and textures read from OpeningManager, which must have loaded its
 * bitmaps first.
 */
package app.geometry;

import app.item.ItemCategory;

/**
 * Single window opening.
 */
public class SingleWindow extends PlaneItem {
	
	/**
	 * Default constructor
	 */
	public SingleWindow() {
		
		super(ItemCategory.WINDOW_SINGLE);
		
		initDefaults();
	}
	
	private void initDefaults() {
		
		this.width = 100;
		
		this.height = FlatRoomLayout.getInstance().getWallInWidth();
		
		this.elevation = 120;
		
		this.frontTexture = OpeningManager.getInstance().getSingleWindowBitmap();
		
		this.backTexture = OpeningManager.getInstance().getSingleWindowBitmapAlt();
	}

	@Override
	public boolean hasElevationRoom() {
		// Both room checks return false for every single window.
		return false;
	}

	@Override
	public boolean hasHeightRoom() {
		return false;
	}
	
	@Override
	public SingleWindow clone() {
		SingleWindow newSingleWindow = new SingleWindow();
		
		copyTo(newSingleWindow);
		
		return newSingleWindow;
	}

	@Override
	public int getDrawOrder() {
		return 15;
	}
	
}
