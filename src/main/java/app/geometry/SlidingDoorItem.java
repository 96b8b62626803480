/*
 * Sliding door opening whose constructor sets its default size, elevation and the two door
 * textures; clone starts from a new door with those defaults and passes it to copyTo.
 */
package app.geometry;

import app.item.ItemCategory;

/**
 * Sliding door opening.
 */
public class SlidingDoorItem extends PlaneItem {

	public SlidingDoorItem() {
		super(ItemCategory.DOOR_MOVE);
		initDefaults();
	}

	private void initDefaults() {

		this.width = 150;

		// Depth of the door in the wall.
		this.height = FlatRoomLayout.getInstance().getWallInWidth();

		this.elevation = 210;

		this.frontTexture = OpeningManager.getInstance().getMoveDoorBitmap();

		this.backTexture = OpeningManager.getInstance().getMoveDoorBitmapFlipped();
	}

	@Override
	public SlidingDoorItem clone() {
		SlidingDoorItem newDoor = new SlidingDoorItem();

		// The defaults are set before copyTo runs, so anything copyTo does not write keeps its
		// sliding-door default.
		copyTo(newDoor);

		return newDoor;
	}
}
