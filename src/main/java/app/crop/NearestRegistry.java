/*
 * Picks the registered box closest along the screen picker's ray. Boxes that are not hit are
 * skipped, since the picker reports them with a negative distance.
 */
package app.crop;

import app.collision.OrientedBox;
import app.collision.ScreenPicker;

public class NearestRegistry extends EntityRegistry {

	/** Singleton instance of the nearest finder registry */
	private static NearestRegistry instance = new NearestRegistry(); 
	
	/**
	 * The private constructor
	 * 
	 */
	private NearestRegistry()
	{
	    // Do nothing
	}

	public static NearestRegistry getInstance() {
		return instance;
	}

	public NearestResult findNearest(ScreenPicker picker) {
        if (picker == null) {
            return null;
        }
    	float distance;
        float nearest = Float.MAX_VALUE;
        Integer nearestIndex = -1;
        Object[] values = getAll();
        for (int i = 0; i < values.length; i++) {
        	OrientedBox entity = (OrientedBox) values[i];
			distance = picker.pickDistance(entity);
	        if (distance < 0.0f) {
	            continue;
	        }
	        // The strict comparison keeps the earlier index on ties. For distances 3, 2, 2 the
	        // result is index 1 with distance 2.
	        if (!(nearest > distance)) {
	            continue;
	        }
	        nearest = distance;
	        nearestIndex = i;
        }
        // Still -1 when nothing was hit, including an empty registry, so null is returned.
        if (nearestIndex <= -1) {
        	return null;
        }
        return new NearestResult((OrientedBox) values[nearestIndex], nearest);
	}
}
