/*
 * Keeps oriented boxes in a map keyed by their names and answers lookups over that map: by name,
 * by equality, by owning level, and by whether a box has no owner at all. It also tests whether
 * two boxes collide and hides boxes in bulk through setVisible(false). Subclasses search the same
 * map through getAll and findByLevel. Each subclass singleton has its own map, so a box is only
 * found by the registries it was added to.
 */
package app.crop;

import app.ceiling.ModelObject;
import app.ceiling.ShadowFloor;
import app.ceiling.Wall;
import app.collision.OrientedBox;
import app.floorplan.SurfaceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityRegistry {
	/**
	 * Adding a second box under a name already present replaces the first one. The concurrent map
	 * lets the value scans below run while other threads add or remove boxes.
	 */
	protected Map<String, OrientedBox> entities = new ConcurrentHashMap<>();
	
    public void add(OrientedBox entity)
    {
        if (entity == null)
        {
            return;
        }
        // The registered flag is set before the put. The name must not be null, because
        // ConcurrentHashMap rejects null keys.
        entity.setRegistered(true);
        entities.put(entity.getName(), entity);
    }
	
	/**
	 * Hides every box on the same level as node, or every box with no owner when node has none.
	 * The node itself is left visible because the equals check skips it.
	 */
	public void deselectNeighbors(OrientedBox node) {
		if (node == null) {
			return;
		}
		ShadowFloor owner = node.getOwner();
		List<OrientedBox> neighbors = findByLevel(owner);
		for (OrientedBox neighbor : neighbors) {
			if (neighbor == null) {
				continue;
			}
			if (neighbor.equals(node)) {
				continue;
			}
			neighbor.setVisible(false);
		}
	}
	
	/**
	 * Scans the values with equals and returns the stored instance that equals the argument, or
	 * null. Names play no part in this lookup.
	 */
	public OrientedBox find(OrientedBox wall) {
		Collection<OrientedBox> values = entities.values();
		for(OrientedBox value : values) {
			if (value.equals(wall)) {
				return value;
			}
		}
		return null;
	}
	
	public OrientedBox getByName(String name){
		// Needed because ConcurrentHashMap.get throws on a null key.
		if (name == null) {
			return null;
		}
		return entities.get(name);
	}
	
	public Object[] getAll() {
		// Returns an array copy, so index-based searches stay stable while the map changes.
		return entities.values().toArray();
	}
	
	protected List<OrientedBox> findByLevel(ShadowFloor owner) {
		if (owner == null) {
			// Entities that belong to no level
			return findUnleveled();
		}
		return findByLevelId(owner);
	}
	
	protected List<OrientedBox> findByLevelId(ShadowFloor owner) {
		List<OrientedBox> result = new ArrayList<OrientedBox>();
		if (owner == null) {
			return result;
		}
		Collection<OrientedBox> values = entities.values();
		for (OrientedBox value : values) {
			// Boxes are matched to a level by their owner's name, not by identity, so two level
			// objects that share a name also share their boxes.
			ModelObject model = value.getOwner();
			if (model == null) {
				continue;
			}
			String name = model.getName();
			if (name == null) {
				continue;
			}
			if (name.equals(owner.getName())){
				result.add(value);
			}
		}
		return result;
	}
	
	protected List<OrientedBox> findUnleveled() {
		List<OrientedBox> result = new ArrayList<OrientedBox>();
		Collection<OrientedBox> values = entities.values();
		for (OrientedBox value : values) {
			ModelObject model = value.getOwner();
			if (model == null) {
				result.add(value);
			}
		}
		return result;
	}
	
	/**
	 * Uses reference identity, not equals, so an equal but distinct copy of a box does not count
	 * as contained.
	 */
	public boolean contains(List<OrientedBox> elements, OrientedBox wall) {
		if (wall == null) {
			return false;
		}
		boolean result = false; 
		for (Object element : elements) {
			if (wall == element) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	protected boolean collidesWithAny(OrientedBox wall, List<OrientedBox> neighbors) {
		for (OrientedBox neighbor : neighbors) {
			if (collides(wall, neighbor)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A null wall counts as colliding, so callers skip it, while a null neighbor never collides.
	 * Two boxes that are both of the WALL surface type are cast to Wall, and they collide when
	 * their direction angles are within one degree of each other. Any other pairing is not a
	 * collision.
	 */
	protected boolean collides(OrientedBox wall, OrientedBox neighbor) {
		if (wall == null) {
			return true;
		}
		if (neighbor == null) {
			return false;
		}
		if (wall.equals(neighbor)) {
			// An entity counts as colliding with itself
			return true;
		}
		if (wall.getSurfaceType() == SurfaceType.WALL && neighbor.getSurfaceType() == SurfaceType.WALL) {
			Wall wall1 = (Wall) wall;
			Wall wall2 = (Wall) neighbor;
			// Example: angles 0.5 and 359.8 differ by 359.3, which is at least 359, so they
			// collide.
			float diff = Math.abs(wall1.getDirectionAngle() - wall2.getDirectionAngle());
			if (diff <= 1.0f || diff >= 359.0f) {
				// Values within 1 of each other, also across the 360 wrap, collide
				return true;
			}
		}
		return false;
	}
	
	public void remove(OrientedBox node)
	{
	    if (node == null)
	    {
	        return;
	    }
	    // Removes by name, so whatever box is stored under that name goes, even if it is not this
	    // exact instance.
	    entities.remove(node.getName());
	}
	
    public void deselectAll()
    {
        Collection<OrientedBox> values = entities.values();
        for (OrientedBox value : values)
        {
        	if (value == null) {
        		continue;
        	}
            value.setVisible(false);
        }
    }
    
    /**
     * Hides every stored box except those in the list, which are compared by identity through
     * contains.
     */
    public void deselectExcept(List<OrientedBox> except)
    {
        Collection<OrientedBox> values = entities.values();
        for (OrientedBox value : values)
        {
            if (value == null) {
                continue;
            }
            if (!contains(except, value)) {
                value.setVisible(false);
            }
        }
    }
    
    /**
     * An inner, non-static class, so creating one needs a registry instance. It pairs the nearest
     * box with the pick distance that chose it.
     */
    public class NearestResult
    {
        private OrientedBox entity;
        private float distance;

        public NearestResult(OrientedBox entity, float distance)
        {
            this.entity = entity;
            this.distance = distance;
        }

        public float getDistance()
        {
            return distance;
        }

        public OrientedBox getEntity()
        {
            return entity;
        }
    }
    
    public void clear() {
    	// Empties the map without clearing the registered flag that add set on each box.
    	entities.clear();
    }
    
}
