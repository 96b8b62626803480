/*
 * Singleton over an EntityRegistry of oriented boxes that finds wall neighbours, picks the entity
 * under a screen ray, and lists walls by group and model name. findSurface maps floor, ceiling and
 * roof boxes to their surface models through the container singletons, so picking can test whether
 * the ray hits the actual surface shape and not just its box. The neighbour searches only look at
 * boxes on the same level and mark the first intersecting wall as highlighted.
 */
package app.crop;

import app.camera.CameraManager;
import app.ceiling.CeilingTemplate;
import app.ceiling.FloorContainer;
import app.ceiling.MainFloorContainer;
import app.ceiling.ModelObject;
import app.ceiling.RoofGroup;
import app.ceiling.ShadowFloor;
import app.ceiling.Wall;
import app.collision.OrientedBox;
import app.collision.ScreenPicker;
import app.floorplan.Point3D;
import app.floorplan.PlacementType;
import app.floorplan.SurfaceType;
import app.furniture.FurnitureItem;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class WallFinder extends EntityRegistry {
	private static WallFinder INSTANCE = new WallFinder();
	
	private WallFinder() {
	}
	
	/**
	 * Walls and other surface types have no container and return null, and pickElement then
	 * accepts them on the box hit alone.
	 */
	private ModelObject findSurface(OrientedBox entity) {
		if (null == entity) {
			return null;
		}
		
		FloorContainer container = null;
		if (entity.getSurfaceType() == SurfaceType.CEILING) {
			container = CeilingTemplate.getInstance();
		} else if (entity.getSurfaceType() == SurfaceType.FLOOR) {
			container = MainFloorContainer.getInstance();
		} else if (entity.getSurfaceType() == SurfaceType.ROOF) {
			container = RoofGroup.getInstance();
		} else {
			return null;
		}
		
		ModelObject surface = container.getNode(entity.getName());
		return surface;
	}
	
	public static WallFinder getInstance() {
        return INSTANCE;
    }
	
	/**
	 * Returns true when the candidate (entity1) should replace the current nearest. When the
	 * distances are within 0.001, the candidate wins if any corner of its bottom footprint lies
	 * inside the current surface, e.g. a rug lying on a floor beats the floor; otherwise the
	 * farther-than check decides.
	 */
	private boolean isCloserSurface(float distance0, float distance1, OrientedBox entity0, OrientedBox entity1) {
		if (Math.abs(distance0 - distance1) <= 0.001f) {
			ModelObject surface0 = findSurface(entity0);
			ModelObject surface1 = findSurface(entity1);
			if (null != surface0 && null != surface1) {
				for (Point3D vertex : surface1.getBottomFootprint()) {
					if (surface0.containsPoint(vertex)) {
						return true;
					}
				}
			}
		}
		return distance0 > distance1;
    }
	
	private boolean isSelectable(OrientedBox entity, FurnitureItem furniture) {
		if (null == entity) {
			return false;
		}
		
		// Free camera allows everything; otherwise roofs and ceilings can be picked only while
		// placing furniture of type ON_ROOF.
		if (CameraManager.getInstance().isFreeMode()) {
			return true;
		} else if (entity.getSurfaceType() == SurfaceType.ROOF || entity.getSurfaceType() == SurfaceType.CEILING) {
			if (null == furniture) {
				return false;
			}
			return furniture.getFixType() == PlacementType.ON_ROOF;
		}
		return true;
	}
	
	public OrientedBox findNeighbor(OrientedBox boundingBox, List<OrientedBox> movedWalls) {
		OrientedBox entity = null;
		if (null == boundingBox) {
			return null;
		}
		
		// Skips horizontal surfaces, the box itself by name, and boxes that already touch a moved
		// wall, then returns the first remaining wall the box intersects.
		List<OrientedBox> entities = findByLevel(boundingBox.getOwner());
		for (OrientedBox currEntity : entities) {
			if (currEntity == null) {
				continue;
			} else if (currEntity.getSurfaceType() == SurfaceType.FLOOR || currEntity.getSurfaceType() == SurfaceType.ROOF
					|| currEntity.getSurfaceType() == SurfaceType.CEILING || currEntity.getName().equals(boundingBox.getName())) {
				continue;
			} else if (collidesWithAny(currEntity, movedWalls)) {
				continue;
			}
			if (currEntity.intersects(boundingBox)) {
				entity = currEntity;
				// Sets the highlight but never clears it, so callers must reset highlights on
				// earlier neighbours.
				entity.setHighlighted(true);
				break;
			}
		}
		return entity;
	}
	
	public List<Wall> getWallsByGroup(String group) {
		List<Wall> walls = new ArrayList<Wall>();
		
		Collection<OrientedBox> c = entities.values();
		Iterator<OrientedBox> i = c.iterator();
		while (i.hasNext()) {
			OrientedBox entity = i.next();
			if (entity.getSurfaceType() != SurfaceType.WALL) {
				continue;
			}
			
			Wall wall = (Wall) entity;
			ModelObject surface = entity.getOwner();

			// A null group matches only walls that have no owner; otherwise the owner's name must
			// equal the group.
			if (surface == null ? group == null : group != null && group.equals(surface.getName())) {
				walls.add(wall);
			}
		}
		return walls;
	}
	
	public EntityRegistry.NearestResult pickElement(ScreenPicker picker, FurnitureItem furniture) {
		if (null == picker) {
			return null;
		}
		
		float nearestDistance = Float.MAX_VALUE;
		Integer entityIndex = -1;
		
        Object[] elements = getAll();
        for (int index = 0; index < elements.length; index++) {
        	OrientedBox element = (OrientedBox) elements[index];
        	if (!isSelectable(element, furniture)) {
            	continue;
            }
        	
        	float distance = picker.pickDistance(element);
            // A negative distance means the ray missed the box.
            if (distance < 0) {
            	continue;
            }
            
            ModelObject surface = findSurface(element);
            if (null == surface) {
            } else {
            	Point3D entryPoint = picker.pickPoint(element);
            	// The box can cover more than the surface's outline, so the hit point must also
            	// fall inside the surface itself.
            	if (!surface.containsPoint(entryPoint)) {
            		continue;
            	}
            }
            
            if (entityIndex < 0) {
            	nearestDistance = distance;
                entityIndex = index;
            } else if (isCloserSurface(nearestDistance, distance, (OrientedBox) elements[entityIndex], element)) {
            	nearestDistance = distance;
                entityIndex = index;
            }
        }
        
        if (entityIndex > -1) {
        	return new EntityRegistry.NearestResult((OrientedBox) elements[entityIndex], nearestDistance);
        }

        return null;
    }
	
	public boolean hasJoinedNeighbor(OrientedBox boundingBox, OrientedBox oldBoundingBox) {
		OrientedBox entity = null;
		if (null == boundingBox) {
			return false;
		}
		
		List<OrientedBox> entities = findByLevel(boundingBox.getOwner());
		for (OrientedBox currEntity : entities) {
			if (currEntity == null) {
				continue;
			} else if (currEntity.getSurfaceType() == SurfaceType.FLOOR || currEntity.getSurfaceType() == SurfaceType.ROOF
					|| currEntity.getSurfaceType() == SurfaceType.CEILING || currEntity.getName().equals(boundingBox.getName())) {
				continue;
			} else if (collides(currEntity, oldBoundingBox)) {
				continue;
			}
			if (currEntity.intersects(boundingBox)) {
				entity = currEntity;
				entity.setHighlighted(true);
				break;
			}
		}
		return null != entity;
	}

	public synchronized List<Wall> getWallsByFilter(String groupName, String name) {
		List<Wall> filteredWalls = new ArrayList<Wall>();
		// A blank group name returns an empty list; the sentinel string stored in keyword turns
		// each filter off.
		if (StringUtils2.getInstance().isBlank(groupName)) {
			return filteredWalls;
		}
		
		// search keyword
		String keyword = "所有";
		if (!StringUtils2.getInstance().isBlank(name)) {
			// Model names are then matched by substring, case-sensitive, against the trimmed name.
			keyword = name.trim();
		}
		
		Collection<OrientedBox> allWalls = entities.values();
		for (OrientedBox wall : allWalls) {
			if (null == wall) {
				continue;
			} else if (wall.getSurfaceType() != SurfaceType.WALL) {
				continue;
			}
			
			Wall ww = (Wall) wall;
			if (!groupName.equals("所有")) {
				ShadowFloor shadowFloor = ww.getOwner();
				if (null == shadowFloor) {
					continue;
				}
				if (!groupName.equals(shadowFloor.getGroupName())) {
					continue;
				}
			}
			
			if (!keyword.equals("所有")) {
				IdNamePair model = ww.getModel();
				if (null == model) {
					continue;
				}
				
				String modelName = model.getName();
				if (StringUtils2.getInstance().isBlank(modelName)) {
					continue;
				}
				
				if (!modelName.contains(keyword)) {
					continue;
				}
			}
			
			filteredWalls.add(ww);
		}
		
		return filteredWalls;
	}
}
