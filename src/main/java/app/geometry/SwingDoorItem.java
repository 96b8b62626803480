package app.geometry;

import app.item.ItemCategory;

/**
 * Single swing door opening. Its plan symbol shows the door's swing, so it is drawn as deep as it
 * is wide.
 */
public class SwingDoorItem extends PlaneItem {

	public SwingDoorItem() {
		super(ItemCategory.DOOR_SINGLE);
		initDefaults();
	}

	private void initDefaults() {

		this.width = 90;

		// Depth of the door in the wall.
		this.height = FlatRoomLayout.getInstance().getWallInWidth();

		this.elevation = 210;

		// Null until OpeningManager has loaded its bitmaps.
		this.frontTexture = OpeningManager.getInstance().getDoorBitmap();

		this.backTexture = OpeningManager.getInstance().getDoorBitmapFlipped();
	}

	@Override
	protected int getPlanDepth() {
		return this.width;
	}

	@Override
	public SwingDoorItem clone() {
		SwingDoorItem newDoor = new SwingDoorItem();

		copyTo(newDoor);

		return newDoor;
	}
}
