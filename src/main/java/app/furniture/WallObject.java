/*
 * A wall-attached item whose own update and fill calls draw only its child copies, each fitted to
 * a temporary Wall built from a matrix. instantiate clones this object, removes the clone from
 * FurnitureObjectFactory and AttachableRegistry, fits it above that wall's surface and keeps it in
 * children. updateBuffer and fillVertices then draw each child with this object's visibility. Size
 * changes re-link the attached wall by name and make this object its bottom paint. destroy clears
 * that paint and destroys every child. Moving, rotating, resizing and deleting are refused.
 */
package app.furniture;

import java.util.ArrayList;
import java.util.List;

import app.ceiling.ShadowFloor;
import app.ceiling.Wall;
import app.crop.AttachableRegistry;
import app.crop.GroupItem;
import app.crop.WallFinder;
import app.floorplan.NamedImage;
import app.floorplan.Point3D;
import app.floorplan.PlacementType;
import app.error.ErrorReporter;

public class WallObject extends WallFurniture{

	/**
	 * Copies created by instantiate; they are drawn, released and destroyed along with this
	 * object.
	 */
	private List<WallObject> children = new ArrayList<WallObject>();
	
	/**
	 * Construct
	 * @param instanceId - the instanceId to identify this furniture
	 * @param mesh - the model
	 */
	public WallObject(String instanceId, GroupItem mesh) {
		super(instanceId, PlacementType.ATTACH_WALL, mesh);
		this.setBlocked(true);
	}

	/**
	 * Construct
	 * @param mesh - the model
	 */
	public WallObject(GroupItem mesh) {
		super(PlacementType.ATTACH_WALL, mesh);
		this.setBlocked(true);
	}

	/**
	 * draw this item
	 * @param matrix
	 */
	private void drawSelf(float[] matrix){
		// Calls the base drawing directly, skipping this class's child loop; it is used on
		// children.
		super.updateBuffer(matrix);
	}
	
	/**
	 * render this item
	 * @param matrix
	 */
	private void renderSelf(float[] matrix){
		super.fillVertices(matrix);
	}

	/**
	 * re-link to the current instance of the attached wall
	 */
	private void resolveTarget(){
		// Looks up the wall by the attached one's name so a rebuilt wall replaces the old
		// reference. Nothing changes when there is no attached item or no match.
		if(this.attachedItem == null) return;
		WallFinder search = WallFinder.getInstance();
		Wall wall2 = (Wall)search.getByName(this.attachedItem.getName());
		if(wall2 == null) return;
		
		this.attachedItem = wall2;
		
		// The found wall records this object as its bottom paint.
		wall2.setBottomPaint(this);
	}
	
	@Override
	public boolean isEnabled(){
		return(false);
	}

	/**
	 * render each child instance
	 */
	@Override
	public void fillVertices(float[] matrix){
		try{
			for(WallObject item : children){
				// Each child takes the parent's current visibility before rendering, so hiding
				// this object hides every copy.
				item.item.setVisible(this.item.isVisible());
				item.renderSelf(matrix);	
			}			
			
		}catch(Exception e){
			ErrorReporter.getInstance().report(e);
		}
	}

	@Override
	public synchronized void collectFaces(List<NamedImage> faces){
		// The base object's faces come first, then each child's in order.
		super.collectFaces(faces);
		for(WallObject item : children){
			item.collectFaces(faces);
		}
	}

	/**
	 * attach to a wall
	 * @param wall
	 */
	@Override
	public void attachToWall(Wall wall){
		// Stored even when null; a null wall leaves the pose unchanged.
		this.attachedItem = wall;
		if(wall == null) return;
		// Rotation is zeroed so stretchTo sizes the unrotated model, and the wall's direction is
		// applied afterwards.
		this.rotateTo(0);
		this.stretchTo(wall);
		this.rotateTo(wall.getDirectionAngle());
		this.placeAboveSurface(wall);		
		this.onDeselect();
	}

	@Override
	public boolean moveForward(float amount){
		return(false);
	}

	@Override
	public boolean moveVertically(float amount){
		return(false);
	}

	/**
	 * length is reported as the relative height
	 */
	@Override
	public int getLength(){
		return((int)super.getRelativeHeight());
	}
	
	/**
	 * add a copy of this object placed on a wall built from the given matrix
	 */
	public void instantiate(float[] matrix){		
		try{
			if(this.meshGroup == null) return;
			
			// Temporary wall built from the given matrix, used only for fitting and the range
			// check.
			Wall dummy = new Wall(null, matrix);
			
			// clone registers the copy; the next steps remove it from both registries, so only
			// this object holds the child.
			WallObject copy = this.clone();
			FurnitureObjectFactory registry = FurnitureObjectFactory.getInstance();
			registry.forget(copy.getName());
			
			AttachableRegistry registry2 = AttachableRegistry.getInstance();
			registry2.remove(copy.item);
			
			// The copy is kept only when its item height lies between the y of corners 0 and 2,
			// inclusive. Corners at 0 and 250 accept a height of 240 but drop 260 without adding
			// anything.
			float depth = copy.item.getHeight();
			float rear = dummy.getCorners()[0].y;			
			float front = dummy.getCorners()[2].y;			
			if((depth >= rear) && (depth <= front)){
				//in range
			}else{
				return;				
			}
					
			copy.rotateTo(0);
			copy.stretchTo(dummy);
			// Copies turn to this object's angle, not the wall's direction.
			copy.rotateTo(this.angle);
			copy.placeAboveSurface(dummy);
			copy.item.setVisible(this.item.isVisible());
			// Copies share this object's owning floor.
			copy.item.setOwner(this.item.getOwner());
			copy.setVisible(true);
			copy.recomputeNormals();
			copy.onDeselect();
			// Added only after every fitting step has run, so an exception leaves children
			// unchanged.
			this.children.add(copy);
			
		}catch(Exception e){
			ErrorReporter.getInstance().report(e);			
		}
	}

	/**
	 * Delete the child instances
	 */
	public void clearInstances(){
		this.children.clear();	
	}

	/**
	 * set the floor that owns the item
	 */
	@Override
	public void setFloor(ShadowFloor owner){
		// Only this object's item gets the new owner; existing children keep the owner set when
		// they were instantiated.
		this.item.setOwner(owner);
	}

	@Override
	public WallObject clone(){
		WallObject dst = null;

		try{
			GroupItem tmp = null;
			if(meshGroup != null){
				tmp = meshGroup.clone();
			}
			dst = new WallObject(tmp);
			dst.item = this.item.clone();
			// The copy's item is named after the copy and added to AttachableRegistry.
			dst.item.setName(dst.getName());
			AttachableRegistry attachableRegistry = AttachableRegistry.getInstance();
			attachableRegistry.add(dst.item);
			dst.setFixed(this.isControlled());
			dst.setEmbedded(this.isEmbedded());
			dst.setControlled(this.isEscape());
			dst.angle = this.angle;
			dst.setLightType(this.lightType);
			dst.setComment(this.comment);
			dst.length = this.length;
			dst.width = this.width;
			dst.height = this.height;

		}catch(Exception e){
			ErrorReporter.getInstance().report(e);
		}

		return(dst);
	}
	
	/**
	 * release resources of this object and its children
	 */
	@Override
	public synchronized void releaseResources(){
		// Base resources are released first, then each child's.
		super.releaseResources();
		for(WallObject child : children){
			child.releaseResources();
		}
	}
	
	/**
	 * Destroy this object and its children
	 */
	@Override
	public void destroy(){
		// The attached wall's bottom paint is cleared before the children and the base are
		// destroyed.
		if(this.attachedItem != null){
			Wall wall = (Wall)this.attachedItem;
			wall.clearBottomPaint();
		}
		for(WallObject child : children){
			child.destroy();
		}
		super.destroy();
	}

	/**
	 * draw each child instance with this object's visibility
	 */
	@Override
	public void updateBuffer(float[] matrix){
		try{
			// Visibility is read once and pushed to every child before it is drawn.
			boolean visible = this.item.isVisible();
			for(WallObject item : children){
				item.item.setVisible(visible);
				item.drawSelf(matrix);	
			}

		}catch(Exception e){
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * @return false 
	 */
	@Override
	public boolean isRotatable(){
		return(false);
	}

	@Override
	public void moveTo(Point3D pos){}

	@Override
	public void onSizeChanged(float height, float length, float width) {
		super.onSizeChanged(height, length, width);
		// After each size, height or width change the attached wall is looked up again and made to
		// hold this object as its bottom paint.
		this.resolveTarget();
	}

	@Override
	public void onHeightChanged(float height) {
		super.onHeightChanged(height);
		this.resolveTarget();
	}

	@Override
	public boolean isStatic() {
		return(false);
	}

	@Override
	public void onWidthChanged(float height) {
		super.onWidthChanged(height);
		this.resolveTarget();
	}

	@Override
	public boolean isResizable(){
		return(false);
	}

	@Override
	public boolean isDeletable() {
		return(false);
	}
}
