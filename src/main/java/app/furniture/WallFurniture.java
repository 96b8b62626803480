/*
 * Models furniture mounted on a wall, or on another wall-mounted item, and keeps its mesh
 * vertices, its oriented box and its children moving together. onMoved is the main entry: the host
 * box under the drop point decides whether the item goes onto a bay window, onto a host item's
 * wall plane or onto the wall itself. After that it leaves its old parent's child list and joins
 * the new host's. Every item and child is found by name through the FurnitureObjectFactory
 * singleton. Embedded items also register with the host wall and rebuild its WallRecord, and that
 * record's parent link, after each move.
 */
package app.furniture;

import com.jalbevik.acs.common.vo.load.AcsObjectProperty;
import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import app.crop.AttachableRegistry;
import app.crop.GroupItem;
import app.crop.MeshData;
import app.crop.PlacementManager;
import app.crop.RulerManager;
import app.crop.WallFinder;
import app.ceiling.ShadowFloor;
import app.ceiling.Wall;
import app.ceiling.WallRecord;
import app.collision.OrientedBox;
import app.error.AcsException;
import app.error.ErrorCode;
import app.floorplan.FurnitureObject;
import app.floorplan.OpeningType;
import app.floorplan.Point3D;
import app.floorplan.PlacementType;
import app.floorplan.SurfaceType;
import app.geometry.LineSegment;
import app.util.GeometryHelper;
import app.util.PointUtils;
import furniture.BayWindow;

/**
 * Wall furniture tracks its host in attachedItem and its mounted children as boxes in children;
 * only children whose fix type is ON_WALL are looked up and moved.
 */
public class WallFurniture extends FurnitureModel {
	public WallFurniture()
	{
		super(PlacementType.ON_WALL);
		
		// Sets the box's plane normal only when the base constructor has already created a box.
		refreshPosition();
		// Every constructor registers the new item with the factory after setting its plane normal, so it
		// can be found by name.
		FurnitureObjectFactory.getInstance().addObject(this);
	}

	public WallFurniture(String centerName)
	{
		super(centerName,PlacementType.ON_WALL);
		
		refreshPosition();
		FurnitureObjectFactory.getInstance().addObject(this);
	}
	
	public WallFurniture(String id,GroupItem group)
	{
		super(id,PlacementType.ON_WALL,group);

		refreshPosition();
		FurnitureObjectFactory.getInstance().addObject(this);
	}
	
	/**
	 * Takes the placement type from the caller instead of ON_WALL.
	 */
	public WallFurniture(String id,PlacementType floorId,GroupItem group)
	{
		super(id,floorId,group);
			
		refreshPosition();
		FurnitureObjectFactory.getInstance().addObject(this);
	}
	
	public WallFurniture(GroupItem group)
	{
		super(PlacementType.ON_WALL,group);
		
		refreshPosition();
		FurnitureObjectFactory.getInstance().addObject(this);
	}
	
	public WallFurniture(PlacementType item_floor_id,GroupItem group)
	{
		super(item_floor_id,group);
		
		refreshPosition();
		FurnitureObjectFactory.getInstance().addObject(this);
	}
	
	/**
	 * Asks PlacementManager for the box the item meets among its anchor and children, then
	 * recurses into ON_WALL descendants. getDescendants already returns the whole flattened
	 * subtree and each entry recurses again, so deeper items are checked more than once. The
	 * result is still true as soon as any check reports a block.
	 */
	private boolean isBlocked(WallFurniture item)
	{
		OrientedBox obb = item.findHostElement();
		if (isObstructed(item, obb)) return true;
		List<FurnitureItem> list = item.getDescendants();
		for(FurnitureItem child : list)
		{
			if (child == null) continue;
			if (child.getFixType() != PlacementType.ON_WALL) continue;
			if (isBlocked((WallFurniture)child)) return true;
		}
		return false;
	
	}
	
	/**
	 * True only when the named item is registered, is a WINDOW_BAY and reports itself ready.
	 */
	private boolean isOnBayWindow(String id)
	{
		FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(id);
		if (item == null) return false;
		if (item.getItemType() != OpeningType.WINDOW_BAY) return false;
		BayWindow bay = (BayWindow)item;
		return bay.isReady();
	}
	
	/**
	 * Drops this item's box from the old host's child list when that host is ON_WALL furniture;
	 * onMoved calls it before setAnchor replaces attachedItem.
	 */
	private void removeFromParent(OrientedBox obb)
	{
		if (obb == null) return;
		FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(obb.getName());
		if (item == null) return;
		if (item.getFixType() != PlacementType.ON_WALL) return;
		WallFurniture furniture = (WallFurniture)item;
		furniture.children.remove(this.item);
	
	}
	
	/**
	 * Copies the rotation of the item registered under the anchor box's name; boxes with no
	 * registered item leave the rotation unchanged.
	 */
	private void copyRotationFrom(OrientedBox anchor)
	{
		if (anchor == null) return;
		FurnitureItem auxItem = FurnitureObjectFactory.getInstance().findByName(anchor.getName());
		if (auxItem == null) return;
		float rotation = auxItem.getRotation();
		setRotation(rotation);
	}
	
	/**
	 * Sends the same delta to each ON_WALL child through translateBy, which in turn moves that
	 * child's own children; a zero delta returns before any lookup.
	 */
	private void translateChildren(float dx,float dy,float dz)
	{
		if (dx == 0.0f && dy == 0.0f && dz == 0.0f) return;
		for(OrientedBox child : children)
		{
			FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(child.getName());
			if (item == null) continue;
			if (item.getFixType() != PlacementType.ON_WALL) continue;
			WallFurniture holder = (WallFurniture)item;
			holder.translateBy(dx,dy,dz);
		}
	
	}
	
	/**
	 * Called from translateBy, so a move spreads through the child tree one level per call.
	 */
	private void moveChildren(float dx,float dy,float dz)
	{
		if (dx == 0.0f && dy == 0.0f && dz == 0.0f) return;
		for(OrientedBox child : children)
		{
			FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(child.getName());
			if (item == null) continue;
			if (item.getFixType() != PlacementType.ON_WALL) continue;
			WallFurniture furniture = (WallFurniture)item;
			furniture.translateBy(dx, dy, dz);
		}
	}
	
	/**
	 * Centres the item between the wall's two faces: each face clamps the drop point and the
	 * midpoint of the two results becomes the new centre. Unless isEscape is true, height is kept
	 * by zeroing the vertical motion. Vertices and box move by the same vector so they stay
	 * aligned; children are not moved here.
	 */
	private void snapToWallCenter(Point3D point)
	{
		if (point == null) return;
		OrientedBox owner = point.getOwner();
		if (owner == null) return;
		if (owner.getSurfaceType() != SurfaceType.WALL) return;
		Wall wall = (Wall)owner;
		WallRecord record = wall.getWallRecord();
		if (record == null) return;
		Point3D front = record.clampToBackPlane(point);
		if (front == null) return;
		Point3D back = record.clampToFrontPlane(point);
		if (back == null) return;
		// midpoint between the two clamped points
		AcsVector3f center = new AcsVector3f((front.getX() + back.getX()) * 0.5f,
				(front.getY() + back.getY()) * 0.5f,
				(front.getZ() + back.getZ()) * 0.5f);
		AcsVector3f oldCenter = this.item.getCenter();
		AcsVector3f motion = center.minus(oldCenter);
		if (!isEscape())
		{
			motion.y = 0.0f;
		}
		
		// Returning here also skips the box translation, so without meshes nothing moves.
		if (meshGroup == null) return;
		for(MeshData mesh : meshGroup.getChildren())
		{
			int count = mesh.getVertexCount();
			float[] position = mesh.getVertices();
			for(int k = 0;k < count;k++)
			{
				// Vertices are packed as x, y, z triples, so vertex k starts at index 3k.
				int base = k * 0x3;
				position[base + 0] += motion.x;
				position[base + 1] += motion.y;
				position[base + 2] += motion.z;
			}
		}
		
		this.item.translate(motion);
	}
	
	/**
	 * Moves the centre to the edge point the bay window returns for the drop position, using the
	 * same vertex and box update as snapToWallCenter.
	 */
	private void snapToBay(Point3D point,BayWindow bay)
	{
		if (point == null) return;
		if (bay == null) return;
		
		AcsVector3f aux = point.toVector3f();
		AcsVector3f position = bay.getEdgePoint(aux);
		if (position == null) return;
		AcsVector3f oldCenter = this.item.getCenter();
		AcsVector3f motion = position.minus(oldCenter);
		if (!isEscape())
		{
			motion.y = 0.0f;
		}
		
		if (meshGroup == null) return;
		
		for(MeshData mesh : meshGroup.getChildren())
		{
			int count = mesh.getVertexCount();
			float[] temps = mesh.getVertices();
			for(int k = 0;k < count;k++)
			{
				int base = k * 0x3;
				temps[base + 0] += motion.x;
				temps[base + 1] += motion.y;
				temps[base + 2] += motion.z;
			}
		}
		
		this.item.translate(motion);
	}
	
	/**
	 * SneakyThrows lets the checked AcsException leave without a throws clause. For a bay window
	 * the back-side check runs before any rotation or move, so a rejected drop leaves the item
	 * untouched.
	 */
	@SneakyThrows
	private void installFurniture(Point3D point)
	{
		if (point == null) return;
		OrientedBox obb = point.getOwner();
		if (obb == null) return;
		FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(obb.getName());
		if (item == null) return;
		if (item.getItemType() == OpeningType.WINDOW_BAY)
		{
			BayWindow window = (BayWindow)item;
			if (!window.isBackSide()) throw new AcsException(ErrorCode.ERROR_ACS_INSTALL_TO_BAY_BACK_ONLY);
			copyRotationFrom(obb);
			snapToBay(point,window);
		}
		else
		{
			copyRotationFrom(obb);
			placeOnWallPlane(point);
		}
	}
	
	/**
	 * Used on destroy: an embedded item leaves a wall through updateWallLinks, and any other host
	 * through attachTo, which calls removeChild on the host item.
	 */
	private void refreshAttachment()
	{
		if (!isEmbedded()) return;
		if (this.attachedItem == null) return;
		if (this.attachedItem.getSurfaceType() == SurfaceType.WALL)
		{
			updateWallLinks();
		}
		else
		{
			attachTo(this.attachedItem);
		}
	}
	
	private void attachTo(OrientedBox obb)
	{
		if (obb == null) return;
		FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(obb.getName());
		if (item == null) return;
		item.removeChild(this);
	}
	
	/**
	 * Removes this item from the front and mirror faces of the host wall's record and rebuilds the
	 * record only if either removal reported a change. It then repeats the same steps on the
	 * record's parent link. Both removals always run, because each is called before the results
	 * are combined.
	 */
	private void updateWallLinks()
	{
		if (this.attachedItem == null) return;
		if (this.attachedItem.getSurfaceType() != SurfaceType.WALL) return;
		Wall wall = (Wall)this.attachedItem;
		if (wall == null) return;
		WallRecord record = wall.getWallRecord();
		if (record == null) return;
		Wall face = record.getFrontFace();
		boolean refreshed = false;
		if (face != null)
		{
			refreshed = face.removeAttachmentByName(this);
		}
		Wall mirror = record.getMirrorFace();
		boolean use = false;
		if (mirror != null)
		{
			use = mirror.removeAttachmentByName(this);
		}
		if (refreshed || use)
		{
			record.rebuild();
		}
		
		WallRecord relation = record.getParentLink();
		if (relation == null) return;
		
		refreshed = false;
		face = relation.getFrontFace();
		if (face != null)
		{
			refreshed = face.removeAttachmentByName(this);
		}
		mirror = relation.getMirrorFace();
		use = false;
		if (mirror != null)
		{
			use = mirror.removeAttachmentByName(this);
		}
		if (refreshed || use)
		{
			relation.rebuild();
		}
	}
	
	/**
	 * attachedItem is stored even when it is null or a wall; only ON_WALL hosts also get this box
	 * added as a child.
	 */
	private void setAnchor(OrientedBox owner)
	{
		this.attachedItem = owner;
		if (owner == null) return;
		FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(owner.getName());
		if (item == null) return;
		if (item.getFixType() != PlacementType.ON_WALL) return;
		item.addChild(this.item);
	}
	
	private void detachFromBay(OrientedBox owner)
	{
		if (owner == null) return;
		FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(owner.getName());
		if (item == null) return;
		if (item.getItemType() != OpeningType.WINDOW_BAY) return;
		BayWindow window = (BayWindow)item;
		window.rebuild();
	}
	
	/**
	 * Casts without checking the surface type; refreshWall only calls it for walls. A hidden
	 * parent link is not rebuilt.
	 */
	private void resetWall(OrientedBox owner)
	{
		if (owner == null) return;
		Wall wall = (Wall)owner;
		WallRecord item = wall.getWallRecord();
		if (item == null) return;
		item.rebuild();
	
		item = item.getParentLink();
		if (item == null) return;
		if (item.isHidden()) return;
		item.rebuild();
	}
	
	/**
	 * Returns the name of a bay window's host, or null for any other anchor; the result is saved
	 * as the father name.
	 */
	private String findBayName(OrientedBox owner)
	{
		if (owner == null) return null;
		FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(owner.getName());
		if (item == null) return null;
		if (item.getItemType() != OpeningType.WINDOW_BAY) return null;
		BayWindow window = (BayWindow)item;
		item = window.getHost();
		if (item == null) return null;
		return item.getName();
	}
	
	/**
	 * Not blocked when nothing is detected, the detected box is the item's own child or its
	 * anchor, or there is no registered anchor. With a non-bay anchor, any other detected box
	 * blocks. With a bay anchor, it blocks only when the bay's host does not contain the detected
	 * box.
	 */
	private boolean isObstructed(WallFurniture item,OrientedBox detected)
	{
		if (detected == null) return false;
		if (item.hasChild(detected)) return false;
		OrientedBox obb = item.getAttachedItem();
		if (obb == null) return false;
		if (obb == detected) return false;
		FurnitureItem window = FurnitureObjectFactory.getInstance().findByName(obb.getName());
		if (window == null) return false;
		if (window.getItemType() != OpeningType.WINDOW_BAY) return true;
		BayWindow bay = (BayWindow)window;
		app.furniture.BayWindow layout = bay.getHost();
		if (layout == null) return false;
		return !layout.containsItem(detected);
	}
	
	@Override
	public boolean isMovable() 
	{
		// Only single doors, moving doors and single windows are movable.
		return (itemType == OpeningType.DOOR_SINGLE || itemType == OpeningType.DOOR_MOVE || itemType == OpeningType.WINDOW_SINGLE);
	}
	
	public boolean isBlockedByWalls() 
	{
		return isBlocked(this);
	}
	
	@Override
	public boolean isEnabled() 
	{
		// Both door types are disabled; every other type is enabled.
		return !(itemType == OpeningType.DOOR_MOVE || itemType == OpeningType.DOOR_SINGLE);
	}
	
	@Override
	public boolean isDraggable() 
	{
		return !isEmbedded();
	}
	
	public void refreshAll() 
	{
		// Saves the property of this item and then of every descendant from the flattened child list.
		saveProperty();
		List<FurnitureItem> items = getDescendants();
		for(FurnitureItem item : items)
		{
			item.saveProperty();
		}
	}
	
	/**
	 * Rotation comes from the wall's direction. An embedded item moves its registration from the
	 * previous anchor to this wall, and takes its floor from the wall's owner. Both the old and
	 * the new host are rebuilt, which is a no-op unless embedded.
	 */
	protected void attachToWall(Wall wall)
	{
		if (wall == null) return;
		OrientedBox auxItem = this.attachedItem;
		float rotation = wall.getDirectionAngle();
		setRotation(rotation);
		if (isEmbedded())
		{
			updateWallConnections(auxItem,wall);
		}
		
		ShadowFloor plan = wall.getOwner();
		setFloor(plan);
		refreshWall(auxItem);
		refreshWall(wall);
	}
	
	public void moveBy(float dx,float dy)
	{
		{
			// Each axis counts only if the item accepted it, so children follow exactly the moves
			// the item made.
			float ox = moveForward(dx) ? dx : 0.0f;
			float oy = moveVertically(dy) ? dy : 0.0f;
			float rad = (float)Math.toRadians(getHostRotation());
			// Turns the accepted forward step into world x and z, as moveForward does. For
			// example, host rotation 0 and dx 10 give a child move of (10, oy, 0).
			translateChildren((float)(ox * Math.cos(rad)),oy,(float)(-ox * Math.sin(rad)));
		}
		
	}
	
	@Override
	public void refresh()
	{
		// Turns the item half a turn from its stored angle.
		setRotation(angle + 180);
	}
	
	/**
	 * onAlign moves the item itself; children then get the same delta, so the whole tree moves
	 * rigidly.
	 */
	public void translateBy(float dx,float dy,float dz)
	{
		onAlign(new AcsVector3f(dx,dy,dz));
		onDeselect();
		moveChildren(dx,dy,dz);
	}
	
	/**
	 * Returns false for zero or when there are no meshes, and moveBy then leaves children still on
	 * that axis. Only vertex x and z change; dirY holds the z part.
	 */
	public boolean moveForward(float dx)
	{
		if (dx == 0.0f) return false;
		// offset along the host direction, split into x and z
		float angle = (float)Math.toRadians(getHostRotation());
		float dirX = (float)(dx * Math.cos(angle));
		float dirY = (float)(-dx * Math.sin(angle));
		if (meshGroup == null) return false;
		for(MeshData mesh : meshGroup.getChildren())
		{
			int count = mesh.getVertexCount();
			float[] position = mesh.getVertices();
			for(int k = 0;k < count;k++)
			{
				int base = k * 0x3;
				position[base + 0x0] += dirX;
				position[base + 0x2] += dirY;
			}
		}
		
		AcsVector3f vector = new AcsVector3f(dirX,0,dirY);
		this.item.translate(vector);
		refreshWall(attachedItem);
		onDeselect();
		return true;
	}
	
	@Override
	protected void onGeometryChanged()
	{
		refreshWall(attachedItem);
	}
	
	/**
	 * Vertical moves need isEscape and must pass the wall-height check in isMoveAllowed.
	 */
	public boolean moveVertically(float dz)
	{
		if (dz == 0.0f) return false;
		if (!isEscape()) return false;
		if (!isMoveAllowed(dz)) return false;
		if (meshGroup == null) return false;
		for(MeshData group : meshGroup.getChildren())
		{
			int count = group.getVertexCount();
			float[] position = group.getVertices();
			for(int k = 0;k < count;k++)
			{
				int base = k * 0x3;
				position[base + 0x1] += dz;
			}
		}
		
		AcsVector3f vector = new AcsVector3f(0.0f,dz,0.0f);
		this.item.translate(vector);
		refreshWall(attachedItem);
		onDeselect();
		return true;
	}
	
	/**
	 * Clears the flags of the host wall's record for an embedded item on a wall.
	 */
	@Override
	protected void onNodesRebuilt()
	{
		if (!isEmbedded()) return;
		if (this.attachedItem == null) return;
		if (this.attachedItem.getSurfaceType() != SurfaceType.WALL) return;
		WallRecord record = ((Wall)this.attachedItem).getWallRecord();
		if (record == null) return;
		record.clearWallFlags();
	}

	@Override
	public AcsObjectProperty toObjectProperty() 
	{
		// Adds the anchor name, the bay host name (null unless the anchor is a bay window) and the
		// opening type to the base property.
		AcsObjectProperty property = super.toObjectProperty();
		if (property == null) return null;
		
		if (this.attachedItem != null)
		{
			property.setOnObbName(this.attachedItem.getName());
		}

		property.setFatherName(findBayName(this.attachedItem));
		property.setFurnitureType(itemType);
		return property;

	}
	
	@Override
	public FurnitureObject toRecord() 
	{
		// Adds the same anchor, father and type fields as toObjectProperty, to the record form.
		FurnitureObject property = super.toRecord();
		if (property == null) return null;
		
		if (this.attachedItem != null)
		{
			property.setOnObbName(this.attachedItem.getName());
		}

		property.setFatherName(findBayName(this.attachedItem));
		property.setFurnitureType(itemType);
		return property;
	}
	
	/**
	 * Falls back when the base check fails: an embedded item is ready on a ready bay window, or on
	 * a wall whose record's front face, found through WallFinder, belongs to a floor with shadows
	 * enabled.
	 */
	@Override
	public boolean isReady() 
	{
		if (super.isReady()) return true;
		if (!isEmbedded()) return false;
		if (this.attachedItem == null) return false;
		if (isOnBayWindow(this.attachedItem.getName())) return true;
		if (this.attachedItem.getSurfaceType() != SurfaceType.WALL) return false;
		Wall wall = (Wall)this.attachedItem;
		if (wall == null) return false;
		WallRecord record = wall.getWallRecord();
		if (record == null) return false;
		
		wall = (Wall)WallFinder.getInstance().find(record.getFrontFace());
		if (wall == null) return false;
		ShadowFloor floor = wall.getOwner();
		if (floor == null) return false;
		return floor.isShadowEnabled();
	}
	
	/**
	 * Works in the floor plane: x and z of the host's first two corners and of the drop point are
	 * packed into a Point3D's x and y. The drop point is projected onto that segment, then
	 * unpacked back to x and z with the drop height. The back face centre is moved there.
	 */
	protected void placeOnWallPlane(Point3D snapped)
	{
		if (snapped == null) return;
		OrientedBox wall = snapped.getOwner();
		if (wall == null) return;
		AcsVector3f[] corners = wall.getCorners();
		Point3D a = new Point3D(corners[0].x,corners[0].z,0.0f);
		Point3D b = new Point3D(corners[1].x,corners[1].z,0.0f);
		
		Point3D aux = new Point3D(snapped.getX(),snapped.getZ(),0.0f);
		aux = PointUtils.getInstance().projectOntoSegment(a,b,aux);
		
		if (aux == null) return;
		
		Point3D point = new Point3D(aux.getX(),snapped.getY(),aux.getY());
		
		AcsVector3f position = point.toVector3f();
		if (this.item == null) return;
		AcsVector3f oldCenter = this.item.getFaceCenterBack();
		AcsVector3f motion = position.minus(oldCenter);
		if (!isEscape()) motion.y = 0.0f;
		translateBy(motion.getX(),motion.getY(),motion.getZ());
	}
	
	/**
	 * Embedded items sit at the host's centre, inside the wall; others sit at its back face
	 * centre.
	 */
	@Override
	protected AcsVector3f getItemPosition(OrientedBox owner)
	{
		if (owner == null) return null;
		if (isEmbedded()) return owner.getCenter();
		return owner.getFaceCenterBack();
	}
	
	@Override
	public void setEmbedded(boolean flag) 
	{
		super.setEmbedded(flag);
	}
	
	/**
	 * Recomputes the plane normal after the flag changes.
	 */
	@Override
	public void setControlled(boolean flag) 
	{
		super.setControlled(flag);
		
		refreshPosition();

	}
	
	@Override
	protected float computeRotation(OrientedBox owner) 
	{
		float rotation = 0.0f;
		if (owner == null) return rotation;
		SurfaceType type = owner.getSurfaceType();
		if (type == SurfaceType.FURNITURE)
		{
			FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(owner.getName());
			if (item != null)
			{
				rotation = item.getRotation();
			}
		}
		else if (type == SurfaceType.WALL)
		{
			rotation = ((Wall)owner).getDirectionAngle();
		}
		// Rotation relative to the host, wrapped by 360. For example, host 30 and angle 90 give
		// (30 - 90 + 360) % 360 = 300. Results stay in [0, 360) when both inputs are in that
		// range.
		rotation = (rotation - angle + 360) % 360;
		return rotation;

	}
	
	@Override
	public void destroy() 
	{
		// Without meshes nothing is torn down, including the base destroy. Otherwise the host
		// links are dropped before it.
		if (meshGroup == null) return;
		refreshAttachment();
		super.destroy();
	}
	
	/**
	 * Aligns the back face centre with the point, keeping height unless isEscape is true.
	 */
	@Override
	protected void moveToPoint(Point3D point)
	{
		if (point == null) return;
		if (this.item == null) return;
		AcsVector3f p1 = this.item.getFaceCenterBack();
		AcsVector3f p2 = point.toVector3f();
		AcsVector3f motion = p2.minus(p1);
		if (!isEscape())
		{
			motion.y = 0.0f;
		}
		translateBy(motion.x,motion.y,motion.z);
	}
	
	@Override
	public WallFurniture clone()
	{
		GroupItem group = (meshGroup != null) ? meshGroup.clone() : null;
		// The constructor registers the copy and sets a plane normal before its box is replaced.
		// The later setControlled call recomputes the normal from the cloned box.
		WallFurniture copy = new WallFurniture(group);
		// The cloned box takes the copy's name so factory lookups by box name find the copy.
		// Anchor and children are not set by this method.
		copy.item = this.item.clone();
		copy.item.setName(copy.getName());
		AttachableRegistry.getInstance().add(copy.item);
		copy.setFixed(isControlled());
		copy.setVisible(isOnFloor());
		copy.setEmbedded(isEmbedded());
		copy.setControlled(isEscape());
		copy.setItemType(this.itemType);
		copy.angle = this.angle;
		copy.setLightType(this.lightType);
		copy.setComment(this.comment);
		copy.length = this.length;
		copy.width = this.width;
		copy.height = this.height;
		return copy;
	}
	
	/**
	 * Only embedded items register with hosts. An old wall drops the item by name, and an old
	 * furniture host drops it through attachTo. Only a new wall is registered here; furniture
	 * hosts get the child in setAnchor.
	 */
	protected void updateWallConnections(OrientedBox oldItem,OrientedBox newItem)
	{
		if (!isEmbedded()) return;
		
		if (oldItem != null)
		{
			if (oldItem.getSurfaceType() == SurfaceType.WALL)
			{
				Wall wall = (Wall)oldItem;
				wall.removeAttachmentByName(this);
			}
			else if (oldItem.getSurfaceType() == SurfaceType.FURNITURE)
			{
				attachTo(oldItem);
			}
		}
		
		if (newItem == null) return;
		if (newItem.getSurfaceType() == SurfaceType.WALL)
		{
			Wall wall = (Wall)newItem;
			wall.attachAttachment(this);
		}
	}
	
	@Override
	public boolean isRotatable() 
	{
		return !(itemType == OpeningType.DOOR_MOVE || itemType == OpeningType.DOOR_SINGLE);
	}
	
	/**
	 * Walls rebuild their records; other hosts go to detachFromBay, which rebuilds only bay
	 * windows.
	 */
	public void refreshWall(OrientedBox owner)
	{
		if (!isEmbedded()) return;
		if (owner == null) return;
		if (owner.getSurfaceType() == SurfaceType.WALL)
		{
			resetWall(owner);
		}
		else
		{
			detachFromBay(owner);
		}
	}
	
	@Override
	public void onMoved(Point3D point) 
	{
		if (point == null) return;
		OrientedBox owner = point.getOwner();
		if (owner == null) return;
		// A drop onto one of the item's own child boxes is ignored.
		if (containsItem(owner)) return;
		
		if (owner.getSurfaceType() == SurfaceType.FURNITURE)
		{
			installFurniture(point);
			// attachedItem still names the previous host here, so this unlinks the item from its
			// old wall faces.
			updateWallLinks();
		}
		else
		{
			if (isEmbedded())
			{
				snapToWallCenter(point);
				// Embedded items are centred inside the wall first, then rotated and registered.
				attachToWall((Wall)owner);
			}
			else
			{
				// Surface items take the wall's rotation first, then their back face is moved to
				// the drop point.
				attachToWall((Wall)owner);
				moveToPoint(point);
			}
		}
		
		onDeselect();
		// Must run before setAnchor, which overwrites attachedItem.
		removeFromParent(this.attachedItem);
		setAnchor(owner);
		this.auxFurniture = owner;
		refreshPosition();
	}
	
	protected void refreshPosition()
	{
		isEscape();
		if (this.item == null) return;
		// Plane normal is set to the box's front face normal.
		AcsVector3f aux = this.item.getFrontFaceNormal();
		this.item.setPlaneNormal(aux);
	}
	
	/**
	 * Depth-first, with each child before its own descendants; skips self, unregistered names and
	 * items that are not ON_WALL.
	 */
	public List<FurnitureItem> getDescendants()
	{
		List<FurnitureItem> items = new ArrayList<FurnitureItem>();
		for(OrientedBox obb : children)
		{
			FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(obb.getName());
			if (item == null) continue;
			if (item == this) continue;
			if (item.getFixType() != PlacementType.ON_WALL) continue;
			WallFurniture aux = (WallFurniture)item;
			items.add(aux);
			List<FurnitureItem> list = aux.getDescendants();
			items.addAll(list);
		}
		return items;
	}
	
	/**
	 * Wall anchors give their direction angle and registered furniture its rotation; with no
	 * anchor or no registered item the result is 0.
	 */
	public float getHostRotation()
	{
		if (this.attachedItem == null) return 0.0f;
		if (this.attachedItem.getSurfaceType() == SurfaceType.WALL)
		{
			return ((Wall)this.attachedItem).getDirectionAngle();
		}
		FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(this.attachedItem.getName());
		if (item != null)
		{
			return item.getRotation();
		}
		return 0.0f;
	}

	/**
	 * The anchor comes first, followed by all child boxes.
	 */
	protected List<OrientedBox> collectAnchors()
	{
		List<OrientedBox> items = new ArrayList<OrientedBox>();
		if (this.attachedItem != null)
		{
			items.add(this.attachedItem);
		}
		if (this.children.size() > 0x0)
		{
			items.addAll(this.children);
		}
		return items;
	}
	
	public OrientedBox findHostElement()
	{
		List<OrientedBox> list = collectAnchors();
		return PlacementManager.getInstance().findPlacement(item, list);
	}

	/**
	 * Moves the position to the height of the wall line's midpoint before projecting, so only the
	 * position along the wall sets the elevation ratio.
	 */
	public void updatePlacementPoint()
	{
		if (this.attachedItem == null) return;
		if (this.attachedItem.getSurfaceType() != SurfaceType.WALL) return;
		Wall wall = (Wall)this.attachedItem;
		LineSegment line = wall.getBounds2D();
		if (line == null) return;
		AcsVector3f position = getPosition();
		if (position == null) return;
		AcsVector3f aux = position.clone();
		if (line.getMidpoint() != null)
		{
			aux.setY(line.getMidpoint().getY());
		}
		elevation = GeometryHelper.getInstance().getProjectionRatio(line, aux);
	}
	
	/**
	 * Keeps the box strictly between floor and wall height. For example, wall height 280, centre
	 * 100 and full height 40 give low 80 and high 120. An offset of 150 passes (270 < 280), 160
	 * fails, and -80 fails because 0 is not above 0. A box already spanning the full height can
	 * never move.
	 */
	public boolean isMoveAllowed(float offset)
	{
		if (offset == 0.0f) return true;
		if (this.item == null) return false;
		AcsVector3f position = this.item.getCenter();
		float low = position.y - this.item.getFullExtents().y / 2;
		float high = position.y + this.item.getFullExtents().y / 2;
		float limit = RulerManager.getInstance().getWallHeight();
		if (low <= 0.0f && high >= limit) return false;
		if (offset > 0)
		{
			if ((high + offset) < limit) return true;
		}
		else
		{
			if ((low + offset) > 0.0f) return true;
		}
		return false;
	}
}
