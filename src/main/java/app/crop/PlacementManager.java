package app.crop;

import app.collision.OrientedBox;
import app.error.ErrorReporter;
import app.floorplan.SurfaceType;
import app.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages a simple manner of placing
 * furniture and walls on the flat.
 *
 */
public class PlacementManager
{
	/**
	 * Get the single instance of this class
	 * 
	 * @return The manager
	 */
    public static PlacementManager getInstance() {
        return instance;
    }
    
    /**
     * The constructor
     * 
     */
    private PlacementManager()
    {
    	// Nothing to do
    }
    
    /**
     * Finds a node that can be used to place a selection
     * 
     * @param selection Item to attach or contact
     * @param all All items to find contacts on
     * @return The node found, or null
     */
    public OrientedBox findPlacement(OrientedBox selection, List<OrientedBox> all) {
		try {
			// Null nodes are dropped. Everything that is not FURNITURE, floors included, goes into
			// the wall list.
			List<OrientedBox> furniture = new ArrayList<>();
			List<OrientedBox> walls = new ArrayList<>();
	    	for (OrientedBox node : all) {
				if (node == null) {
					continue;
				}
				if (node.getSurfaceType() == SurfaceType.FURNITURE) {
					furniture.add(node);
				} else {
					walls.add(node);
				}
			}
    		// Deselect possible elements
			AttachableRegistry.getInstance().deselectNeighbors(selection);
			// Both registries are cleared before searching on every call, even when placement is
			// disabled.
			WallFinder.getInstance().deselectNeighbors(selection);
			AppSettings settings = AppSettings.getInstance();
			// The searches below still run, and can still highlight a match, when this is false.
			// Only their result is discarded.
			boolean enabled = settings.isEnabled();
			
			// Highlight the first node that can be attached to
	    	OrientedBox attachable = AttachableRegistry.getInstance().findAttachable(selection, furniture);
	    	// Attaching to furniture takes precedence over joining a wall.
	    	if (attachable != null && enabled) {
	    		return attachable;
	    	}

	    	// Find a node that can be joined
	    	OrientedBox neighbor = WallFinder.getInstance().findNeighbor(selection, walls);
	    	if (neighbor != null && enabled) {
	    		return neighbor;
	    	}
    	} catch (Exception e) {
    		// Any exception is reported and swallowed, so the caller only sees null.
    		ErrorReporter.getInstance().report(e);
    	}
    	return null;
	}
    
    /**
     * Determines if a selection can be placed on other nearby objects
     * 
     * @param selection Item to test
     * @return The result of the test
     */
    public boolean canPlace(OrientedBox selection) {
    	// A null other means no specific item, so no candidate is excluded.
    	return canPlaceWith(selection, null);
    }
    
    /**
     * Determines if a selection can be placed on another item
     * 
     * @param selection Item to test
     * @param other Item to test against, or null
     * @return The result of the test
     */
    public boolean canPlaceWith(OrientedBox selection, OrientedBox other) {
    	OrientedBox specific = other;
    	OrientedBox wall = null;

    	try {
	    	// Break out walls from other objects
    		if (specific != null) {
	    		// A non-furniture other is passed on as the wall. canAttach then gets null, which
	    		// excludes no candidate.
	    		if (specific.getSurfaceType() != SurfaceType.FURNITURE) {
	    			wall = specific;
	    			specific = null;
	    		}
	    	}

    		// Deselect possible elements
			AttachableRegistry.getInstance().deselectNeighbors(selection);
			WallFinder.getInstance().deselectNeighbors(selection);
			AppSettings settings = AppSettings.getInstance();
			boolean enabled = settings.isEnabled();

	    	// Highlight node that can be attached to
	    	boolean canAttach = AttachableRegistry.getInstance().canAttach(selection, specific);
	    	if (canAttach && enabled) {
	    		return true;
	    	}

	    	// Check for a node that can be joined
	    	boolean canJoin = WallFinder.getInstance().hasJoinedNeighbor(selection, wall);
	    	if (canJoin && enabled) {
	    		return true;
	    	}
    	} catch (Exception e) {
    		// A failure is reported and treated as not placeable.
    		ErrorReporter.getInstance().report(e);
    	}
    	return false;
    }
    
    /**
     * Save the one instance of this manager class
     */
    private static PlacementManager instance = new PlacementManager();
}
