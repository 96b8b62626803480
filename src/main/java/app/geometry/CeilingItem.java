package app.geometry;

import app.item.ItemCategory;

/**
 * Ceiling item: placing it adds a ceiling of the default size (FlatCeilingStore.addFlat) instead
 * of an opening on a wall, so it never has a line.
 */
public class CeilingItem extends PlaneItem {

	/** Default ceiling size in centimetres. */
	public static int defaultWidth = 200;

	public static int defaultHeight = 200;

	public CeilingItem() {
		super(ItemCategory.CEILING);
		this.width = defaultWidth;
		this.height = defaultHeight;
	}

	@Override
	public CeilingItem clone() {
		CeilingItem newCeiling = new CeilingItem();

		copyTo(newCeiling);

		return newCeiling;
	}
}
