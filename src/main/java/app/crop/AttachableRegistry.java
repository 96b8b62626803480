package app.crop;

import app.camera.CameraManager;
import app.ceiling.ShadowFloor;
import app.collision.OrientedBox;
import app.collision.ScreenPicker;
import app.floorplan.PlacementType;
import app.floorplan.SurfaceType;
import app.furniture.FurnitureItem;
import app.furniture.FurnitureObjectFactory;

import java.util.List;

/**
 * This class finds elements that can be attached to
 * others by using the screen picker.
 *
 */
public class AttachableRegistry extends EntityRegistry {
	
	/** Singleton instance of the nearest finder registry */
	private static AttachableRegistry instance = new AttachableRegistry(); 
	
	/**
	 * The private constructor
	 * 
	 */
	private AttachableRegistry() {
		// Nothing to do
	}

	/**
	 * Get the one instance of this class
	 * 
	 * @return An instance
	 */
	public static AttachableRegistry getInstance() {
		return instance;
	}
	
    /**
     * True when the picker hits at least one child. NaN counts as a miss. children must not be
     * null.
     */
    private boolean anyInRange(ScreenPicker picker, List<OrientedBox> children) {
        if (picker == null) {
            return false;
        }
		boolean result = false;
		float distance;
		for (OrientedBox child : children) {
			distance = picker.pickDistance(child);
			if (!(distance >= 0.0f)) {
				continue;
			}
			result = true;
			break;
		}
		return result;
	}
	
	/**
	 * Returns the first box on root's level that passes every filter and intersects root, and
	 * highlights it. The order follows map iteration and is not stable.
	 */
	public OrientedBox findAttachable(OrientedBox root, List<OrientedBox> neighbors) {
		if (root == null) {
			// No element to attach
			return null;
		}
		if (root.isAnimated()) {
			// Can't attach while animated
			return null;
		}
		if (root.isHighlighted2()) {
			return null;
		}
		ShadowFloor owner = root.getOwner();
		List<OrientedBox> surrounding = findByLevel(owner);
		for (OrientedBox neighbor : surrounding) {
			if (neighbor == null) {
				// No empty elements to use
				continue;
			}
			if (neighbor.getSurfaceType() == SurfaceType.FLOOR) {
				// Floors are skipped
				continue;
			}
			if (neighbor.isHighlighted2()) {
				continue;
			}
			// Boxes here must have non-null names.
			if (neighbor.getName().equals(root.getName())) {
				// Skip the root itself
				continue;
			}
			if (neighbor.isAnimated()) {
				// Don't highlight elements that are
				// being animated
				continue;
			}
			// A box equal to an entry in neighbors collides with it, so boxes already in that list
			// are never picked.
			if (collidesWithAny(neighbor, neighbors)) {
				continue;
			}
			if (neighbor.intersects(root)) {
				neighbor.setHighlighted(true);
				return neighbor;
			}
		}
		return null;
	}
	
	/**
	 * Same nearest rule as findNearest, over the given list. Returns only the box.
	 */
	public OrientedBox nearestIn(ScreenPicker picker, List<OrientedBox> selectables) {
        if (picker == null) {
            return null;
        }
        float distance;
        float nearest = Float.MAX_VALUE;
        Integer nearestIndex = -1;
        for (int i = 0; i < selectables.size(); i++) {
        	distance = picker.pickDistance(selectables.get(i));
	        if (distance < 0.0f) {
	            continue;
	        }
	        if (!(nearest > distance)) {
	            continue;
	        }
	        nearest = distance;
	        nearestIndex = i;
        }
        if (nearestIndex <= -1) {
        	return null;
        }
        return selectables.get(nearestIndex);
	}
	
	/**
	 * Only boxes whose name resolves to a furniture item that is on the floor and allowed are
	 * considered. A box is skipped when the picker also hits any of its children.
	 */
	public NearestResult findNearestAttachable(ScreenPicker picker) {
        if (picker == null) {
            return null;
        }
    	float distance;
        float nearest = Float.MAX_VALUE;
        Integer nearestIndex = -1;
        Object[] values = getAll();
        for (int i = 0; i < values.length; i++) {
        	OrientedBox entity = (OrientedBox) values[i];
        	FurnitureObjectFactory factory = FurnitureObjectFactory.getInstance();
			FurnitureItem item = factory.findByName(entity.getName());
			if (item == null) {
				continue;
			}
			if (!item.isOnFloor()) {
				continue;
			}
			if (!isAttachAllowed(item)) {
				continue;
			}
			distance = picker.pickDistance(entity);
	        if (distance < 0.0f) {
	            continue;
	        }
	        if (anyInRange(picker, item.getChildren())) {
	        	// Skip items whose children are hit by the picker
	            continue;
	        }
	        if (!(nearest > distance)) {
	            continue;
	        }
	        nearest = distance;
	        nearestIndex = i;
        }
        if (nearestIndex <= -1) {
        	return null;
        }
        return new NearestResult((OrientedBox) values[nearestIndex], nearest);
	}
	
	/**
	 * Same filters as findAttachable but against one neighbor. A null neighbor excludes nothing. A
	 * match is highlighted as a side effect.
	 */
	public boolean canAttach(OrientedBox root, OrientedBox neighbor) {
		if (root == null) {
			// No element to attach
			return false;
		}
		if (root.isAnimated()) {
			// Can't attach while animated
			return false;
		}
		if (root.isHighlighted2()) {
			return false;
		}
		ShadowFloor owner = root.getOwner();
		List<OrientedBox> surrounding = findByLevel(owner);
		for (OrientedBox node : surrounding) {
			if (node == null) {
				// No empty elements to use
				continue;
			}
			if (node.getSurfaceType() == SurfaceType.FLOOR) {
				// Floors are skipped
				continue;
			}
			if (node.isHighlighted2()) {
				continue;
			}
			if (node.getName().equals(root.getName())) {
				// Skip the root itself
				continue;
			}
			if (node.isAnimated()) {
				// Don't highlight elements that are
				// being animated
				continue;
			}
			if (collides(node, neighbor)) {
				continue;
			}
			if (node.intersects(root)) {
				node.setHighlighted(true);
				return true;
			}
		}
		return false;
	}
	
	protected boolean isAttachAllowed(FurnitureItem item) {
		// Free mode returns true even for a null item.
		if (CameraManager.getInstance().isFreeMode()) {
			// Everything is allowed in free mode
			return true;
		}
		if (item == null) {
			return false;
		}
		PlacementType fixType = item.getFixType();
		return fixType != PlacementType.ATTACH_ROOF;
	}
	
}
