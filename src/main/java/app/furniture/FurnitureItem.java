/*
 * Holds the shared state of a placeable object in the 3D house view: its name, product, size in
 * centimetres, angle and placement type, plus the OrientedBox that stands for it in the scene.
 * Subclasses supply geometry, buffers and positioning through the abstract methods. This class
 * turns the box flags into records through toObjectProperty and toRecord and hands them to
 * HouseStore. While the item is selected, draw() builds a drag preview from the view's static grab
 * and current points, and drawAttached then picks floor, roof or wall dimensioning by placement
 * type. Those routines cast rays from face midpoints to the nearest wall and cache one TextTexture
 * per labelled side, which destroy() releases before deleting the stored object.
 */
package app.furniture;

import android.graphics.Bitmap;

import app.ceiling.MainFloorContainer;
import app.ceiling.ModelObject;
import app.ceiling.NodeRenderer;
import app.ceiling.RoofGroup;
import app.ceiling.ShadowFloor;
import app.ceiling.Wall;
import app.ceiling.WallManager;
import app.ceiling.WallRecord;
import app.collision.OrientedBox;
import app.collision.ScreenPicker;
import app.error.ErrorReporter;
import app.floorplan.ColorPalette;
import app.floorplan.ColorRgba;
import app.floorplan.FurnitureObject;
import app.floorplan.NamedImage;
import app.floorplan.OpeningType;
import app.floorplan.PlacementType;
import app.floorplan.Point3D;
import app.floorplan.Rotation;
import app.floorplan.SurfaceType;
import app.geometry.LineSegment;
import app.geometry.TextTexture;
import app.house.HouseStore;
import app.house.ObjModelCache;
import app.crop.RulerManager;
import app.util.GeometryHelper;
import app.util.ListUtils;

import com.jalbevik.acs.common.vo.load.AcsObjectProperty;
import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.d3.view.AcsD3OpenglView;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * base of placeable furniture items
 */
public abstract class FurnitureItem implements Cloneable {
	
	/** object name */
    protected String name = null;
    
	/** product id */
    protected long productId = -1;
    
	/** text description */
    protected String description = null;
    
    /**
     * Free text stored by setComment; unlike description, it is copied into neither
     * toObjectProperty nor toRecord.
     */
    protected String comment = null;

    /** image bitmap */
    protected Bitmap bitmap = null;
    
    /** item shell */
    public OrientedBox item = null;
    
    /**
     * Four boxes filled by initRotateButtons from each constructor; isRotateButton matches a
     * picked box against them by identity, so only these exact instances count as rotate handles.
     */
    protected OrientedBox[] rotateButtons = new OrientedBox[4];

	/** item type */
	protected OpeningType itemType = OpeningType.COMMON;
	
	/** placement type */
	protected PlacementType fixType = PlacementType.UNKNOWN;
	
	/** rotate angle */
	protected float angle = 0;
	
	/** rotate orientation */
	protected Rotation rotateOrientation = Rotation.ZERO;
	
	/** object length */
	protected int length = 0;

	/** object width */
	protected int width = 0;

	/** object height */
	protected int height = 0;
	
	/** elevation */
	protected float elevation = 0;

	/** front dimension label */
	private TextTexture frontLabel = null;

	/** back dimension label */
	private TextTexture backLabel = null;
	
	/** left dimension label */
	private TextTexture leftLabel = null;

	/** right dimension label */
	private TextTexture rightLabel = null;

	/** top dimension label */
	private TextTexture topLabel = null;

	/** bottom dimension label */
	private TextTexture bottomLabel = null;

	/** door dimension label */
	private TextTexture doorLabel = null;

	/** height dimension label */
	private TextTexture heightLabel = null;

	/** width dimension label */
	private TextTexture widthLabel = null;

	/** depth dimension label */
	private TextTexture depthLabel = null;
	
	/** attached item */
	protected OrientedBox attachedItem = null;
	
	/** dependent items */
	protected List<OrientedBox> children = new ArrayList<OrientedBox>();
	
	/** line offset */
	private float lineOffset = 2;
	
	/** float buffer for white color */
	protected static FloatBuffer defaultBuffer = GeometryHelper.getInstance().toFloatBuffer(ColorRgba.WHITE.toArray());

	/** float buffer for gray color */
	protected static FloatBuffer grayBuffer = GeometryHelper.getInstance().toFloatBuffer(new ColorRgba(0.6f, 0.6f, 0.6f, 1).toArray());
	
	/** float buffer for highlight color */
	protected static FloatBuffer highlightBuffer = GeometryHelper.getInstance().toFloatBuffer(ColorPalette.STEEL_BLUE.toArray());
	
	/** float buffer for disabled color */
	protected static FloatBuffer hiddenBuffer = GeometryHelper.getInstance().toFloatBuffer(ColorPalette.ACCENT.toArray());
	
	/**
	 * build front face label
	 * */
	private synchronized TextTexture updateFrontLabel(LineSegment segment) {
		// Every update*Label method follows this pattern: formatLength turns the segment into
		// whole centimetres, and a null result means no label. This one serves the gap above the
		// item in drawOnFloor and in the front pass of drawOnWall.
		String text = formatLength(segment);
		
		if(text == null) {
			return null;
		}
		
		// One TextTexture per side is created on first use and then reused; its text is replaced
		// only when the formatted value differs, so an unchanged measurement leaves the texture
		// alone.
		if(this.frontLabel == null) {
			this.frontLabel = new TextTexture(text, ColorRgba.BLACK, false);
		}else if(!text.equals(this.frontLabel.getText())) {
			this.frontLabel.setText(text);
		}
		
		return this.frontLabel;
	}

	/**
	 * build door label
	 * */
	private synchronized TextTexture updateDoorLabel(LineSegment segment) {
		// Used only by the mirror-face pass of drawOnWall for the gap up to the roof, so the two
		// wall faces never share a texture.
		String text = formatLength(segment);
		
		if(text == null) {
			return null;
		}
		
		if(this.doorLabel == null) {
			this.doorLabel = new TextTexture(text, ColorRgba.BLACK, false);
		}else if(!text.equals(this.doorLabel.getText())) {
			this.doorLabel.setText(text);
		}
		
		return this.doorLabel;
	}

	/**
	 * build preview item at the drop point
	 * */
	private OrientedBox buildPreviewItem(OrientedBox rotateItem, Point3D sourcePoint, Point3D targetPoint) {
		// Returns null, and draw() then measures from the item's own box, when the view marks the
		// drop invalid, when there is no box or target point, or when the point has no owning box.
		if(!AcsD3OpenglView.dropValid) {
			return null;
		}
		
		if(rotateItem == null) {
			return null;
		}
		
		if(targetPoint == null) {
			return null;
		}
		
		OrientedBox targetItem = targetPoint.getOwner();
		if(targetItem == null) {
			return null;
		}
		
		float rotate = 0;
		// The preview is whatever rotateItem.clone() returns; the translate and rotateY below act
		// on that object, not on rotateItem.
		OrientedBox result = rotateItem.clone();
		
		// Dropping on one of this item's rotate handles keeps the current owner and turns by the
		// angle delta. Any other target moves the preview onto the target's owner and shifts it to
		// the drop point.
		if(this.isRotateButton(targetItem)) {
			result.setOwner(rotateItem.getOwner());
			rotate = this.computeAngleDelta(sourcePoint, targetPoint);
		}else {
			result.setOwner(targetItem.getOwner());
			
			// drop on item
			result.translate(this.subtractOffset(result, targetPoint.toVector3f()));
			// computeRotation returns 0 in this class, so an ordinary drop only translates the
			// preview unless a subclass overrides it.
			rotate = this.computeRotation(targetPoint.getOwner());
		}

		result.rotateY(rotate);
		
		return result;
	}

	/**
	 * compute rotation of the drop item
	 * */
	private float computeAngleDelta(Point3D sourcePoint, Point3D targetPoint) {
		// Returns 0 when there is no target point, no box under it or no dragged box; rotateBy
		// treats 0 as no change.
		if(targetPoint == null) {
			return 0;
		}
		
		OrientedBox targetItem = targetPoint.getOwner();
		if(targetItem == null) {
			return 0;
		}
		
		OrientedBox draggedItem = this.item;
		if(draggedItem == null) {
			return 0;
		}
		
		// The dragged box center, the target's top-face center and the raw drop point are
		// flattened to the floor plan by putting world z into the Point3D y slot, so the angle
		// helper works in 2D.
		AcsVector3f draggedCenter = draggedItem.getCenter();
		AcsVector3f targetCenter = targetItem.getFaceCenterTop();
		AcsVector3f droppedCenter = targetPoint.toVector3f();
		
		Point3D xoz1 = new Point3D(draggedCenter.getX(), draggedCenter.getZ(), 0);
		Point3D xoz2 = new Point3D(targetCenter.getX(), targetCenter.getZ(), 0);
		Point3D xoz3 = new Point3D(droppedCenter.getX(), droppedCenter.getZ(), 0);

		float targetRotate = GeometryHelper.getInstance().getDirectionAngle(xoz1, xoz2);
		float myRotate = GeometryHelper.getInstance().getDirectionAngle(xoz1, xoz3);
		
		// The difference between the direction to the target face and the direction to the drop
		// point, both seen from the dragged center; when the two directions coincide the result is
		// 0.
		return targetRotate - myRotate;
	}

	/**
	 * format length
	 * */
	private String formatLength(LineSegment segment) {
		// A null segment yields null, which makes callers skip the label.
		if(segment == null) {
			return null;
		}
		
		// Converts scene length to centimetres with the ruler ratio and truncates. For example,
		// length 123.7 with ratio 50 gives 123.7*100/50 = 247.4, printed as 247cm.
		int length = (int) (segment.getLength() * 100f / RulerManager.getInstance().getRatio());
		// Anything under 1 cm truncates to 0 and is reported as null, which also hides the label.
		if(length == 0) {
			return null;
		}
		
		return length + "cm";
	}
	
	/**
	 * subtract item offset from the face point
	 * */
	private AcsVector3f subtractOffset(OrientedBox item, AcsVector3f point) {
		// Gives the vector from the item's center, as reported by getItemPosition, to the drop
		// point; buildPreviewItem passes it to translate. Any null input or missing center yields
		// null.
		if(item == null) {
			return null;
		}
		
		if(point == null) {
			return null;
		}
		
		AcsVector3f target = this.getItemPosition(item);
		if(target == null) {
			return null;
		}
		
		return point.minus(target);
	}

	/**
	 * initialize rotate buttons
	 * */
	private void initRotateButtons() {
		// Each item gets its own four FURNITURE-surface handles with fixed names, so an identity
		// check never matches another item's handles.
		this.rotateButtons[0] = new OrientedBox("btn_rotate_left", SurfaceType.FURNITURE);
		this.rotateButtons[1] = new OrientedBox("btn_rotate_right", SurfaceType.FURNITURE);
		this.rotateButtons[2] = new OrientedBox("btn_rotate_top", SurfaceType.FURNITURE);
		this.rotateButtons[3] = new OrientedBox("btn_rotate_down", SurfaceType.FURNITURE);
	}

	/**
	 * search the intersection of two line segments.
	 * */
	private AcsVector3f intersectFaceLine(AcsVector3f a1, AcsVector3f a2, AcsVector3f b1, AcsVector3f b2) {
		// Each point is projected onto the floor plan as (x, z, 0). From here on a result's y
		// holds world z, and callers rebuild a 3D point as (x, pointA.y, y).
		AcsVector3f p1 = new AcsVector3f(a1.x, a1.z, 0);
		AcsVector3f p2 = new AcsVector3f(a2.x, a2.z, 0);
		AcsVector3f p3 = new AcsVector3f(b1.x, b1.z, 0);
		AcsVector3f p4 = new AcsVector3f(b2.x, b2.z, 0);
		// The crossing reported by intersectLines for the line through the ray points and the line
		// through the wall points; null means there is none.
		AcsVector3f result = GeometryHelper.getInstance().intersectLines(p1, p2, p3, p4);
		
		if(result == null) {
			return null;
		}
		
		// Rejects crossings outside the wall segment's x range. Endpoints with equal x make the
		// range a single value, which still admits a wall that runs straight along z in plan.
		float minX = b1.x;
		float maxX = b2.x;
		if(minX > maxX) {
			minX = b2.x;
			maxX = b1.x;
		}
		if((result.x < minX) || (maxX < result.x)) {
			return null;
		}
		
		// The same check for the wall's z range, compared against result.y because of the
		// projection.
		float minZ = b1.z;
		float maxZ = b2.z;
		if(minZ > maxZ) {
			minZ = b2.z;
			maxZ = b1.z;
		}
		if((result.y < minZ) || (maxZ < result.y)) {
			return null;
		}
		
		// Keeps only crossings on the p2 side of p1, so the test acts as a ray from p1 through p2.
		// When p1 and p2 share a coordinate, that axis is not checked.
		if(p1.x > p2.x) {
			if(p1.x < result.x) {
				return null;
			}
		}else if(p1.x < p2.x) {
			if(p1.x > result.x) {
				return null;
			}
		}
		
		if(p1.y > p2.y) {
			if(p1.y < result.y) {
				return null;
			}
		}else if(p1.y < p2.y) {
			if(p1.y > result.y) {
				return null;
			}
		}
		
		// The z component is replaced by distance3D(p2, result); callers compare it across walls
		// to keep one hit per ray.
		float z = GeometryHelper.getInstance().distance3D(p2, result);
		result.setZ(z);
		return result;
	}

	/**
	 * bottom edge label
	 * */
	private synchronized TextTexture updateBottomLabel(LineSegment segment) {
		// Serves the ray through the pointC face midpoint in drawOnFloor and in drawOnRoof.
		String text = formatLength(segment);
		
		if(text == null) {
			return null;
		}
		
		if(this.bottomLabel == null) {
			this.bottomLabel = new TextTexture(text, ColorRgba.BLACK, false);
		}else if(!text.equals(this.bottomLabel.getText())) {
			this.bottomLabel.setText(text);
		}
		
		return this.bottomLabel;
	}

	/**
	 * build back face label
	 * */
	private synchronized TextTexture updateBackLabel(LineSegment segment) {
		// Serves the gap below the item down to the floor mesh, in drawOnFloor and in the front
		// pass of drawOnWall.
		String text = formatLength(segment);
		
		if(text == null) {
			return null;
		}
		
		if(this.backLabel == null) {
			this.backLabel = new TextTexture(text, ColorRgba.BLACK, false);
		}else if(!text.equals(this.backLabel.getText())) {
			this.backLabel.setText(text);
		}
		
		return this.backLabel;
	}

	/**
	 * build height label
	 * */
	private synchronized TextTexture updateHeightLabel(LineSegment segment) {
		// Used only by the mirror-face pass of drawOnWall for the gap down to the floor.
		String text = formatLength(segment);
		
		if(text == null) {
			return null;
		}
		
		if(this.heightLabel == null) {
			this.heightLabel = new TextTexture(text, ColorRgba.BLACK, false);
		}else if(!text.equals(this.heightLabel.getText())) {
			this.heightLabel.setText(text);
		}
		
		return this.heightLabel;
	}

	/**
	 * top edge label
	 * */
	private synchronized TextTexture updateTopLabel(LineSegment segment) {
		// Serves the ray through the pointB face midpoint in drawOnFloor and in drawOnRoof.
		String text = formatLength(segment);
		
		if(text == null) {
			return null;
		}
		
		if(this.topLabel == null) {
			this.topLabel = new TextTexture(text, ColorRgba.BLACK, false);
		}else if(!text.equals(this.topLabel.getText())) {
			this.topLabel.setText(text);
		}
		
		return this.topLabel;
	}

	/**
	 * left edge label
	 * */
	private synchronized TextTexture updateLeftLabel(LineSegment segment) {
		// Shared by the pointD ray in drawOnFloor and drawOnRoof and by the first horizontal span
		// of the front pass in drawOnWall; whichever routine runs last sets its text.
		String text = formatLength(segment);
		
		if(text == null) {
			return null;
		}
		
		if(leftLabel == null) {
			leftLabel = new TextTexture(text, ColorRgba.BLACK, false);
		}else if(!text.equals(leftLabel.getText())) {
			leftLabel.setText(text);
		}
		
		return leftLabel;
	}
	
	/**
	 * build width label
	 * */
	private synchronized TextTexture updateWidthLabel(LineSegment segment) {
		// Used by the first horizontal span of the mirror-face pass in drawOnWall.
		String text = formatLength(segment);
		
		if(text == null) {
			return null;
		}
		
		if(this.widthLabel == null) {
			this.widthLabel = new TextTexture(text, ColorRgba.BLACK, false);
		}else if(!text.equals(this.widthLabel.getText())) {
			this.widthLabel.setText(text);
		}
		
		return this.widthLabel;
	}

	/**
	 * build right face label
	 * */
	private synchronized TextTexture updateRightLabel(LineSegment segment) {
		// Shared by the pointE ray in drawOnFloor and drawOnRoof and by the second horizontal span
		// of the front pass in drawOnWall.
		String text = formatLength(segment);
		
		if(text == null) {
			return null;
		}
		
		if(this.rightLabel == null) {
			this.rightLabel = new TextTexture(text, ColorRgba.BLACK, false);
		}else if(!text.equals(this.rightLabel.getText())) {
			this.rightLabel.setText(text);
		}
		
		return this.rightLabel;
	}
	
	/**
	 * build depth label
	 * */
	private synchronized TextTexture updateDepthLabel(LineSegment segment) {
		// Used by the second horizontal span of the mirror-face pass in drawOnWall.
		String text = formatLength(segment);
		
		if(text == null) {
			return null;
		}
		
		if(this.depthLabel == null) {
			this.depthLabel = new TextTexture(text, ColorRgba.BLACK, false);
		}else if(!text.equals(this.depthLabel.getText())) {
			this.depthLabel.setText(text);
		}
		
		return this.depthLabel;
	}

	/**
	 * is rotate button
	 * */
	private boolean isRotateButton(OrientedBox item) {
		// Compares by identity, not equals, over the four handles.
		for(OrientedBox i : rotateButtons) {
			if(i == item) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * constructor
	 * */
	public FurnitureItem(String name, PlacementType fixType) {
		// Exceptions are handed to ErrorReporter rather than propagated, and any assignments after
		// the failing step are skipped.
		try {
			this.name = name;
			this.fixType = fixType;
			this.initRotateButtons();
		}catch(Exception e) {
			ErrorReporter.getInstance().handle(e);
		}
	}

	/**
	 * constructor
	 * */
	public FurnitureItem(String name, PlacementType fixType, long productId, String description) {
		// The same as the name-only form plus product id and description; the forms without them
		// leave productId at -1 and description null.
		try {
			this.name = name;
			this.fixType = fixType;
			this.productId = productId;
			this.description = description;
			this.initRotateButtons();
		}catch(Exception e) {
			ErrorReporter.getInstance().handle(e);
		}
	}

	/**
	 * constructor
	 * */
	public FurnitureItem(PlacementType fixType) {
		try {
			// The name comes from FurnitureObjectFactory.nextId(). If that throws, name stays
			// null, fixType stays UNKNOWN and the rotate handles are not created.
			this.name = FurnitureObjectFactory.getInstance().nextId();
			this.fixType = fixType;
			this.initRotateButtons();
		}catch(Exception e) {
			ErrorReporter.getInstance().handle(e);
		}
	}

	/**
	 * constructor
	 * */
	public FurnitureItem(PlacementType fixType, long productId, String description) {
		try {
			// The generated-name form with product id and description; a failure in nextId leaves
			// all four fields and the handles at their defaults.
			this.name = FurnitureObjectFactory.getInstance().nextId();
			this.fixType = fixType;
			this.productId = productId;
			this.description = description;
			this.initRotateButtons();
		}catch(Exception e) {
			ErrorReporter.getInstance().handle(e);
		}
	}

	/**
	 * respond height change
	 * */
	public void onHeightChanged(float height) {

	}

	/**
	 * respond length change
	 * */
	public void onLengthChanged(float length) {

	}

	/**
	 * respond width change
	 * */
	public void onWidthChanged(float width) {
		
	}
	
	/**
	 * respond size changes
	 * */
	public void onSizeChanged(float length, float width, float height) {

	}
	
	/**
	 * respond select event
	 * */
	public void onSelect() {

	}

	/**
	 * is door ?
	 * */
	public boolean isDoor() {
		// Only the two door opening types count; COMMON and every other type return false.
		if(this.itemType == OpeningType.DOOR_SINGLE) {
			return true;
		}
		
		if(this.itemType == OpeningType.DOOR_MOVE) {
			return true;
		}
		
		return false;
	}

	/**
	 * compute rotation angle of right item and target item.
	 * */
	protected float computeRotation(OrientedBox targetItem) {
		// Base behaviour: no extra rotation when the preview is dropped onto another item.
		return 0;
	}
	
	/**
	 * is rotatable ?
	 * */
	public boolean isRotatable() {
		return true;
	}
	
	/**
	 * is dragable ?
	 * */
	public boolean isDraggable() {
		return true;
	}

	/**
	 * collect drawing buffer quads
	 * */
	public abstract void collectFaces(List<NamedImage> result);
	
	public abstract void refresh();
	
	/**
	 * destructor, deallocate resources.
	 * */
	public void destroy() {
		// Subclass buffers are released first, then every label texture that was ever created,
		// then the bitmap, which is recycled and cleared so that a later getBitmap call loads it
		// again.
		this.releaseResources();
		
		if(this.frontLabel != null) {
			this.frontLabel.releaseTexture();
		}
		
		if(this.backLabel != null) {
			this.backLabel.releaseTexture();
		}
		
		if(this.leftLabel != null) {
			this.leftLabel.releaseTexture();
		}

		if(this.rightLabel != null) {
			this.rightLabel.releaseTexture();
		}

		if(this.topLabel != null) {
			this.topLabel.releaseTexture();
		}

		if(this.bottomLabel != null) {
			this.bottomLabel.releaseTexture();
		}

		if(this.doorLabel != null) {
			this.doorLabel.releaseTexture();
		}

		if(this.heightLabel != null) {
			this.heightLabel.releaseTexture();
		}

		if(this.widthLabel != null) {
			this.widthLabel.releaseTexture();
		}

		if(this.depthLabel != null) {
			this.depthLabel.releaseTexture();
		}
		
		if(this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
		
		// deleteObject receives a newly built record, the same kind that save() and saveProperty()
		// send, built while the box is still attached so it still carries name, floor and flags.
		AcsObjectProperty consol = this.toObjectProperty();
		HouseStore.getInstance().deleteObject(consol);
	}
	
	/**
	 * rotateBy calls this with the current angle plus the computed delta.
	 */
	public abstract void setRotation(float angle);

	/**
	 * release object buffer
	 * */
	public abstract void releaseResources();

	/**
	 * update object buffer
	 * */
	public abstract void updateBuffer(float[] vertexData);

	/**
	 * update normals
	 * */
	public abstract void updateNormals(float[] vertexData);

	/**
	 * update length
	 * */
	public void setLengthScaled(float length) {
		// Converts centimetres to scene units before calling the hook: with ratio 50, a length of
		// 200 becomes 200*50/100 = 100.
		this.onLengthChanged(length * RulerManager.getInstance().getRatio() / 100);
	}

	/**
	 * set length
	 * */
	public void setLength(int length) {
		// Stores the whole-centimetre value that toObjectProperty and toRecord report, then
		// notifies the subclass with the scaled size.
		this.length = length;
		this.setLengthScaled(length);
	}

	/**
	 * set height
	 * */
	public void setHeight(int height) {
		// Stored in centimetres; the hook receives scene units.
		this.height = height;
		this.setHeightScaled(height);
	}

	/**
	 * update height
	 * */
	public void setHeightScaled(float height) {
		// The same centimetre-to-unit conversion as setLengthScaled: 250 with ratio 50 gives 125.
		this.onHeightChanged(height * RulerManager.getInstance().getRatio() / 100);
	}
	
	public void rotateBy(Point3D sourcePoint, Point3D targetPoint) {
		// Skips setRotation entirely when the delta is exactly 0, which includes every case where
		// computeAngleDelta stops on missing input.
		float delta = this.computeAngleDelta(sourcePoint, targetPoint);
		if(delta == 0) {
			return;
		}

		// A relative turn: the angle passed on is the stored field plus the delta, and the
		// subclass's setRotation applies it.
		this.setRotation(this.angle + delta);
	}

	/**
	 * update width
	 * */
	public void setWidthScaled(float width) {
		// The same conversion for width, handed to onWidthChanged.
		this.onWidthChanged(width * RulerManager.getInstance().getRatio() / 100);
	}

	public float getRotation() {
		return angle;
	}

	/**
	 * set fixed
	 * */
	public void setFixed(boolean fixed) {
		// Does nothing without a box. The flag lands in the box's passable state, which
		// isControlled reads back and the records store as controlled.
		if(this.item == null) {
			return;
		}
		
		this.item.setPassable(fixed);
	}

	/**
	 * set blocking
	 * */
	public void setEmbedded(boolean blocking) {
		// Stored as the box's blocking flag. isEmbedded reads it back, and drawAttached needs it
		// before it uses the wall or roof routines.
		if(this.item == null) {
			return;
		}
		
		this.item.setBlocking(blocking);
	}

	/**
	 * set bitmap
	 * */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap  = bitmap;
	}

	/**
	 * get bitmap, loading it by product id on first use
	 * */
	public Bitmap getBitmap() {
		// Loads the image by product id on the first call. A null from the cache leaves the field
		// null, so the next call tries again; an exception is reported and the current value
		// returned.
		try {
			if(this.bitmap == null) {
				this.bitmap = ObjModelCache.getInstance().getFrontImage(this.productId);
			}
		}catch(Exception e) {
			ErrorReporter.getInstance().handle(e);
		}
		
		return this.bitmap;
	}

	public void updateSizeFromUnits() {
		// Converts through RulerManager.toUnits, unlike the set*Scaled methods, and fires
		// onSizeChanged once with all three values.
		float lengthUnits = RulerManager.getInstance().toUnits(length);
		float widthUnits = RulerManager.getInstance().toUnits(width);
		float heightUnits = RulerManager.getInstance().toUnits(height);
		this.onSizeChanged(lengthUnits, widthUnits, heightUnits);
	}

	/**
	 * collect bounds
	 * */
	public abstract List<NamedImage> getBounds();

	public void setWidth(int width) {
		// Stored in centimetres, then scaled for onWidthChanged.
		this.width = width;
		this.setWidthScaled(width);
	}
	
	public void onDrag() {
		
	}

	public String getDescription() {
		return this.description;
	}
	
	/**
	 * center of the given item
	 * */
	protected AcsVector3f getItemPosition(OrientedBox item) {
		// Overridable; getPosition and subtractOffset both read the item position through it, so
		// an override changes stored positions and drop offsets together.
		if(item == null) {
			return null;
		}
		
		return item.getCenter();
	}

	/**
	 * set attached item
	 * */
	public void setAttachedItem(OrientedBox attachedItem) {
		this.attachedItem = attachedItem;
	}
	
	public boolean isEnabled() {
		return true;
	}
	
	/**
	 * save object property with its faces
	 * */
	public void save() {
		// Stores the property record and the faces from getFaces() in one call; saveProperty sends
		// only the record.
		AcsObjectProperty consol = this.toObjectProperty();
		List<NamedImage> bounds = this.getFaces();
		HouseStore.getInstance().saveObjectBundle(consol, bounds);
	}
	
	@Override
	public FurnitureItem clone() {
		return null;
	}
	
	/**
	 * save object property
	 * */
	public void saveProperty() {
		AcsObjectProperty consol = this.toObjectProperty();
		// Saves just the record, without faces.
		HouseStore.getInstance().saveObjectJson(consol);
	}
	
	/**
	 * item size in centimeters
	 * */
	public float getRelativeHeight() {
		// Returns 0 with no box or with a zero ratio; the latter avoids dividing by zero.
		if(this.item == null) {
			return 0;
		}
		
		float ratio = RulerManager.getInstance().getRatio();
		if(ratio == 0) {
			return 0;
		}
		
		// Converts the box's getWidth extent to centimetres: 150 units at ratio 50 gives
		// 150*100/50 = 300.
		float z = this.item.getWidth() * 100f / ratio;
		return z;
	}

	/**
	 * set item type
	 * */
	public void setItemType(OpeningType itemType) {
		// isDoor reads this type.
		this.itemType = itemType;
	}

	/**
	 * set hidden
	 * */
	public void setHidden(boolean hidden) {
		// Stored as the box's highlighted2 flag, which isLinked reads back.
		if(this.item == null) {
			return;
		}
		
		this.item.setHighlighted2(hidden);
	}
	
	/**
	 * set position
	 * */
	public abstract void setPosition(float x, float y, float z);
	
	public boolean isMovable() {
		return true;
	}

	public boolean isResizable() {
		return true;
	}

	/**
	 * set locked
	 * */
	public void setLocked(boolean locked) {
		// Stored as the box's marked flag, which isFlipped reads back.
		if(this.item == null) {
			return;
		}
		
		this.item.setMarked(locked);
	}

	/**
	 * set escape
	 * */
	public void setControlled(boolean escape) {
		// Stored as the box's fixed flag, which isEscape reads back and the records save as
		// escape.
		if(this.item == null) {
			return;
		}
		
		this.item.setFixed(escape);
	}

	/**
	 * set penetrated
	 * */
	public void setBlocked(boolean penetrated) {
		// Stored as the box's animated flag, which isPenetrated reads back and the records save as
		// penetrated.
		if(this.item == null) {
			return;
		}
		
		this.item.setAnimated(penetrated);
	}
	
	/**
	 * get elevation
	 * */
	public float getElevation() {
		return this.elevation;
	}
	
	/**
	 * set enabled state
	 * */
	public void setVisible(boolean visible) {
		// Stored as the box's enabled flag. getRenderStyle, getBuffer and isRenderable treat a
		// disabled box as the accent or hidden state, and isOnFloor reads the same flag.
		if(this.item == null) {
			return;
		}
		
		this.item.setEnabled(visible);
	}

	/**
	 * convert to object property
	 * */
	public AcsObjectProperty toObjectProperty() {
		// Every flag getter returns false without a box, so an item with no box still serialises,
		// with those flags false and no object type.
		AcsObjectProperty result = new AcsObjectProperty();
		result.setName(this.name);

		if(this.item != null) {
			result.setObjectType(this.item.getSurfaceType());
		}

		result.setFixType(this.fixType);
		result.setEmbed(this.isEmbedded());
		result.setControlled(this.isControlled());
		result.setEscape(this.isEscape());
		result.setPenetrated(this.isPenetrated());
		result.setProductId(this.productId);
		result.setDescription(this.description);
		// The position comes from getItemPosition and is null when there is no box.
		result.setPosition(this.getPosition());
		result.setAngle(this.angle);
		result.setFloorName(this.getFloorName());
		result.setLength(this.getLength());
		result.setWidth(this.getWidth());
		result.setHeight(this.getHeight());
		
		// setRotateOrientationValue can store null, in which case the orientation value is left
		// unset.
		if(this.rotateOrientation != null) {
			result.setRotateOrientation(this.rotateOrientation.getValue());
		}
		
		return result;
	}

	/**
	 * position of the item
	 * */
	public AcsVector3f getPosition() {
		return this.getItemPosition(this.item);
	}
	
	public int getHeight() {
		return this.height;
	}

	public int getWidth() {
		return this.width;
	}

	/**
	 * is item selected in view ?
	 * */
	protected boolean isSelected() {
		// Selection is decided by identity with the view's static selectedItem, and only while the
		// box's visible flag is set.
		if(this.item == null) {
			return false;
		}
		
		if(!this.item.isVisible()) {
			return false;
		}
		
		if(AcsD3OpenglView.selectedItem == this.item) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * convert to furniture record
	 * */
	public FurnitureObject toRecord() {
		// Carries the same fields as toObjectProperty plus elevation, so a field added to one is
		// missing from the other until added there too.
		FurnitureObject result = new FurnitureObject();
		result.setName(this.name);

		if(this.item != null) {
			result.setObjectType(this.item.getSurfaceType());
		}

		result.setFixType(this.fixType);
		result.setEmbed(this.isEmbedded());
		result.setControlled(this.isControlled());
		result.setEscape(this.isEscape());
		result.setPenetrated(this.isPenetrated());
		result.setProductId(this.productId);
		result.setDescription(this.description);
		result.setPosition(this.getPosition());
		result.setAngle(this.angle);
		result.setFloorName(this.getFloorName());
		result.setLength(this.getLength());
		result.setWidth(this.getWidth());
		result.setHeight(this.getHeight());
		
		if(this.rotateOrientation != null) {
			result.setRotateOrientation(this.rotateOrientation.getValue());
		}
		
		// Elevation is set only through setElevationValue and is the one field this record has
		// that toObjectProperty lacks.
		result.setElevation(this.elevation);
		return result;
	}
	
	/**
	 * is deletable ?
	 * */
	public boolean isDeletable() {
		return true;
	}

	public void setSize(int length, int width, int height) {
		// Updates all three fields before a single onSizeChanged call, so the subclass sees one
		// consistent size instead of the three separate hooks fired by setLength, setWidth and
		// setHeight.
		this.length = length;
		this.width = width;
		this.height = height;
		this.onSizeChanged(RulerManager.getInstance().toUnits(this.length), RulerManager.getInstance().toUnits(this.width), RulerManager.getInstance().toUnits(this.height));
	}

	/**
	 * draw item edges and dimension labels
	 * */
	protected void draw() {
		// Nothing is drawn without a box.
		if(this.item == null) {
			return;
		}
		
		// Edges are drawn only in the states isRenderable accepts, which are exactly the states
		// for which getRenderStyle returns a colour other than white.
		ColorRgba defaultColor = this.getRenderStyle();
		
		if(this.isRenderable()) {
			this.item.drawEdges(defaultColor);
		}
		
		// Dimensions appear only for the selected item.
		if(this.isSelected()) {
			Point3D targetPoint = AcsD3OpenglView.currentPoint;
			Point3D sourcePoint = AcsD3OpenglView.grabPoint;
			// The preview takes the view's static grab point as source and current point as
			// target.
			OrientedBox rightItem = this.buildPreviewItem(this.item, sourcePoint, targetPoint);
			
			// Without a usable preview the dimensions are measured from the item's own box against
			// attachedItem. Otherwise the preview faces are filled orange and measured against the
			// box under the pointer.
			if((rightItem == null) || (targetPoint == null)) {
				this.drawAttached(this.item, this.attachedItem, defaultColor);
			}else {
				defaultColor = ColorRgba.ORANGE;
				rightItem.drawFaces(defaultColor);
				this.drawAttached(rightItem, targetPoint.getOwner(), defaultColor);
			}
		}
	}

	public boolean isStatic() {
		return true;
	}

	/**
	 * is controlled ?
	 * */
	public boolean isControlled() {
		if(this.item == null) {
			return false;
		}
		
		return this.item.isPassable();
	}
	
	public void onDeselect() {
		
	}

	/**
	 * is escape ?
	 * */
	public boolean isEscape() {
		if(this.item == null) {
			return false;
		}
		
		return this.item.isFixed();
	}
	
	public String getName() {
		return this.name;
	}
	
	public void onMove(AcsVector3f velocity) {
		
	}
	
	/**
	 * pick edge color by item state
	 * */
	protected ColorRgba getRenderStyle() {
		// Visible or highlighted wins over disabled; getBuffer follows the same order for the fill
		// buffers.
		ColorRgba defaultColor = ColorRgba.WHITE;
		
		if(this.item == null) {
			return defaultColor;
		}
		
		if (this.item.isVisible() || this.item.isHighlighted()) {
			defaultColor = ColorPalette.STEEL_BLUE;
		} else if(!this.item.isEnabled()) {
			defaultColor = ColorPalette.ACCENT;
		}
		
		return defaultColor;
	}
	
	public void onTouch() {
		
	}
	
	/**
	 * collect images
	 * */
	public abstract List<NamedImage> getFaces();
	
	public void moveTo(Point3D targetPoint) {
		// Forwards to the onMoved hook, which does nothing in this class.
		this.onMoved(targetPoint);
	}
	
	/**
	 * get length
	 * */
	public int getLength() {
		return this.length;
	}

	/**
	 * draw on the floor
	 * */
	protected void drawOnFloor(OrientedBox floorItem, ColorRgba color) {
		// Returns without drawing for a null box or colour.
		if(floorItem == null) {
			return;
		}
		
		if(color == null) {
			return;
		}
		
		// Midpoints of corner pairs: pointA, from corners 0 and 7, is the ray origin, pointB to
		// pointE are the points the four rays pass through, and pointF and pointK anchor the
		// vertical measurements.
		AcsVector3f[] points = floorItem.getCorners();
		AcsVector3f pointA = points[0].add(points[7]).multiK(0.5f);
		AcsVector3f pointB = points[4].add(points[7]).multiK(0.5f);
		AcsVector3f pointC = points[0].add(points[3]).multiK(0.5f);
		AcsVector3f pointD = points[0].add(points[6]).multiK(0.5f);
		AcsVector3f pointE = points[1].add(points[7]).multiK(0.5f);
		AcsVector3f pointF = points[2].add(points[7]).multiK(0.5f);
		AcsVector3f pointK = points[0].add(points[5]).multiK(0.5f);
		
		// Each minDistance tracks the nearest wall hit seen so far for one ray, using the z that
		// intersectFaceLine returns.
		float minDistance2 = Float.MAX_VALUE;
		float minDistance3 = Float.MAX_VALUE;
		float minDistance4 = Float.MAX_VALUE;
		float minDistance5 = Float.MAX_VALUE;
		
		AcsVector3f pointG = null;
		AcsVector3f pointH = null;
		AcsVector3f pointI = null;
		AcsVector3f pointJ = null;
		
		// Walls are looked up by the owner's name, so a box with no owner name draws nothing.
		String floorName = floorItem.getOwnerName();
		if(floorName == null) {
			return;
		}
		
		// Only each wall record's mirror face is tested, so all four rays measure to that face
		// line.
		for(WallRecord wallItem : WallManager.getInstance().getWallsByFloor(floorName)) {
			Wall wall = wallItem.getMirrorFace();
			AcsVector3f p1 = wall.getStartPoint();
			AcsVector3f p2 = wall.getEndPoint();
			
			AcsVector3f point2 = intersectFaceLine(pointA, pointB, p1, p2);
			if(point2 != null) {
				if(point2.z < minDistance2) {
					// Rebuilds the 3D hit at pointA's height, taking world z from the projected y.
					pointG = new AcsVector3f(point2.x, pointA.y, point2.y);
					minDistance2 = point2.z;
				}
			}

			AcsVector3f point3 = intersectFaceLine(pointA, pointC, p1, p2);
			if(point3 != null) {
				if(point3.z < minDistance3) {
					pointH = new AcsVector3f(point3.x, pointA.y, point3.y);
					minDistance3 = point3.z;
				}
			}

			AcsVector3f point4 = intersectFaceLine(pointA, pointD, p1, p2);
			if(point4 != null) {
				if(point4.z < minDistance4) {
					pointI = new AcsVector3f(point4.x, pointA.y, point4.y);
					minDistance4 = point4.z;
				}
			}
			
			AcsVector3f point5 = intersectFaceLine(pointA, pointE, p1, p2);
			if(point5 != null) {
				if(point5.z < minDistance5) {
					pointJ = new AcsVector3f(point5.x, pointA.y, point5.y);
					minDistance5 = point5.z;
				}
			}
		}
		
		// Each ray with a hit gets a dotted line from its face midpoint to the wall and a label
		// with the length; a ray without a hit draws nothing.
		if(pointG != null) {
			LineSegment lineSegment = new LineSegment(new Point3D(pointB), new Point3D(pointG));
			NodeRenderer.getInstance().drawDotSegment(lineSegment, color, this.lineOffset);

			// A length under 1 cm makes the label null, and that null is still passed to
			// drawTexEdge.
			TextTexture edgeLabel = this.updateTopLabel(lineSegment);
			NodeRenderer.getInstance().drawTexEdge(lineSegment, color, edgeLabel);
		}
		
		if(pointH != null) {
			LineSegment lineSegment = new LineSegment(new Point3D(pointC), new Point3D(pointH));
			NodeRenderer.getInstance().drawDotSegment(lineSegment, color, this.lineOffset);

			TextTexture edgeLabel = this.updateBottomLabel(lineSegment);
			NodeRenderer.getInstance().drawTexEdge(lineSegment, color, edgeLabel);
		}
		
		if(pointI != null) {
			LineSegment lineSegment = new LineSegment(new Point3D(pointD), new Point3D(pointI));
			NodeRenderer.getInstance().drawDotSegment(lineSegment, color, this.lineOffset);

			TextTexture edgeLabel = this.updateLeftLabel(lineSegment);
			NodeRenderer.getInstance().drawTexEdge(lineSegment, color, edgeLabel);
		}
		
		if(pointJ != null) {
			LineSegment lineSegment = new LineSegment(new Point3D(pointE), new Point3D(pointJ));
			NodeRenderer.getInstance().drawDotSegment(lineSegment, color, this.lineOffset);

			TextTexture edgeLabel = this.updateRightLabel(lineSegment);
			NodeRenderer.getInstance().drawTexEdge(lineSegment, color, edgeLabel);
		}
		
		// thickness is a tenth of the ratio; ratio 50 gives 5 units, the gap left between the box
		// and the start of each vertical line.
		float thickness = RulerManager.getInstance().getRatio() * 0.1f;
		ModelObject roofMesh = RoofGroup.getInstance().findByParentName(floorName);
		
		// Without a roof mesh for this floor, the height above the item is not shown.
		if(roofMesh != null) {
			AcsVector3f pointF2 = new AcsVector3f(pointF.x, roofMesh.getBaseHeight(), pointF.z);
			// The dotted line starts thickness above pointF and ends at the roof base height,
			// while the label segment spans the whole distance from pointF.
			LineSegment lineSegment = new LineSegment(new Point3D(pointF.getX(), pointF.getY() + thickness, pointF.getZ()), new Point3D(pointF2));
			NodeRenderer.getInstance().drawDotSegment(lineSegment, color, this.lineOffset);

			LineSegment segmentA = new LineSegment(new Point3D(pointF), new Point3D(pointF2));
			this.drawUpperDimension(segmentA, pointD, pointE, thickness, color, this.updateFrontLabel(segmentA));
		}

		// The same for the gap below pointK down to the floor mesh base height, labelled with the
		// back label.
		ModelObject floorMesh = MainFloorContainer.getInstance().findByParentName(floorName);
		if(floorMesh != null) {
			AcsVector3f pointG2 = new AcsVector3f(pointK.x, floorMesh.getBaseHeight(), pointK.z);
			LineSegment lineSegment = new LineSegment(new Point3D(pointK.getX(), pointK.getY() - thickness, pointK.getZ()), new Point3D(pointG2));
			NodeRenderer.getInstance().drawDotSegment(lineSegment, color, this.lineOffset);

			LineSegment segmentA = new LineSegment(new Point3D(pointK), new Point3D(pointG2));
			this.drawLowerDimension(segmentA, pointD, pointE, thickness, color, this.updateBackLabel(segmentA));
		}
	}

	public boolean isLinked() {
		if(this.item == null) {
			return false;
		}
		
		return this.item.isHighlighted2();
	}

	public boolean isFlipped() {
		if(this.item == null) {
			return false;
		}
		
		return this.item.isMarked();
	}

	/**
	 * draw under roof
	 * */
	protected void drawOnRoof(OrientedBox roofItem, ColorRgba color) {
		// A null box or colour draws nothing; only pointA to pointE are needed because this view
		// has no vertical measurements.
		if(roofItem == null) {
			return;
		}
		
		if(color == null) {
			return;
		}
		
		AcsVector3f[] points = roofItem.getCorners();
		AcsVector3f pointA = points[0].add(points[7]).multiK(0.5f);
		AcsVector3f pointB = points[4].add(points[7]).multiK(0.5f);
		AcsVector3f pointC = points[0].add(points[3]).multiK(0.5f);
		AcsVector3f pointD = points[0].add(points[6]).multiK(0.5f);
		AcsVector3f pointE = points[1].add(points[7]).multiK(0.5f);
		
		String floorName = roofItem.getOwnerName();
		if(floorName == null) {
			return;
		}
		
		// Needs a roof mesh on the box's floor. Without one nothing is drawn, whereas drawOnFloor
		// still draws its rays.
		ModelObject roof = RoofGroup.getInstance().findByParentName(floorName);
		if(roof == null) {
			return;
		}
		
		float ratio = RulerManager.getInstance().getRatio();
		float thickness = ratio * 0.1f;
		// All lines are laid just under the roof. With ratio 50 and roof base 300, roofElevation
		// is 300 - 1 = 299, and the labels sit thickness lower, at 294.
		float roofElevation = roof.getBaseHeight() - ratio * 0.02f;
		
		AcsVector3f pointF = null;
		AcsVector3f pointG = null;
		AcsVector3f pointH = null;
		AcsVector3f pointI = null;

		float minDistance2 = Float.MAX_VALUE;
		float minDistance3 = Float.MAX_VALUE;
		float minDistance4 = Float.MAX_VALUE;
		float minDistance5 = Float.MAX_VALUE;
		
		// The same ray search as drawOnFloor, but the hits supply only x and z; their height is
		// replaced by roofElevation below.
		for(WallRecord wallItem : WallManager.getInstance().getWallsByFloor(floorName)) {
			Wall wall = wallItem.getMirrorFace();
			AcsVector3f p1 = wall.getStartPoint();
			AcsVector3f p2 = wall.getEndPoint();
			
			AcsVector3f point2 = this.intersectFaceLine(pointA, pointB, p1, p2);
			if(point2 != null) {
				if(point2.z < minDistance2) {
					pointF = new AcsVector3f(point2.x, pointA.y, point2.y);
					minDistance2 = point2.z;
				}
			}

			AcsVector3f point3 = this.intersectFaceLine(pointA, pointC, p1, p2);
			if(point3 != null) {
				if(point3.z < minDistance3) {
					pointG = new AcsVector3f(point3.x, pointA.y, point3.y);
					minDistance3 = point3.z;
				}
			}

			AcsVector3f point4 = this.intersectFaceLine(pointA, pointD, p1, p2);
			if(point4 != null) {
				if(point4.z < minDistance4) {
					pointH = new AcsVector3f(point4.x, pointA.y, point4.y);
					minDistance4 = point4.z;
				}
			}
			
			AcsVector3f point5 = this.intersectFaceLine(pointA, pointE, p1, p2);
			if(point5 != null) {
				if(point5.z < minDistance5) {
					pointI = new AcsVector3f(point5.x, pointA.y, point5.y);
					minDistance5 = point5.z;
				}
			}
		}
		
		if(pointF != null) {
			// The dotted line and its label segment are drawn at two heights, so the text sits
			// below the line.
			LineSegment lineSegment = new LineSegment(new Point3D(pointB.x, roofElevation, pointB.z), new Point3D(pointF.x, roofElevation, pointF.z));
			NodeRenderer.getInstance().drawDotSegment(lineSegment, color, this.lineOffset);

			float labelElevation = roofElevation - thickness;
			LineSegment segmentA = new LineSegment(new Point3D(pointB.x, labelElevation, pointB.z), new Point3D(pointF.x, labelElevation, pointF.z));
			TextTexture edgeLabel = this.updateTopLabel(segmentA);
			NodeRenderer.getInstance().drawTexEdge(segmentA, color, edgeLabel);
		}
		
		if(pointG != null) {
			LineSegment lineSegment = new LineSegment(new Point3D(pointC.x, roofElevation, pointC.z), new Point3D(pointG.x, roofElevation, pointG.z));
			NodeRenderer.getInstance().drawDotSegment(lineSegment, color, this.lineOffset);

			float labelElevation = roofElevation - thickness;
			LineSegment segmentA = new LineSegment(new Point3D(pointC.x, labelElevation, pointC.z), new Point3D(pointG.x, labelElevation, pointG.z));
			TextTexture edgeLabel = this.updateBottomLabel(segmentA);
			NodeRenderer.getInstance().drawTexEdge(segmentA, color, edgeLabel);
		}
		
		if(pointH != null) {
			LineSegment lineSegment = new LineSegment(new Point3D(pointD.x, roofElevation, pointD.z), new Point3D(pointH.x, roofElevation, pointH.z));
			NodeRenderer.getInstance().drawDotSegment(lineSegment, color, this.lineOffset);

			float labelElevation = roofElevation - thickness;
			LineSegment segmentA = new LineSegment(new Point3D(pointD.x, labelElevation, pointD.z), new Point3D(pointH.x, labelElevation, pointH.z));
			TextTexture edgeLabel = this.updateLeftLabel(segmentA);
			NodeRenderer.getInstance().drawTexEdge(segmentA, color, edgeLabel);
		}
		
		if(pointI != null) {
			LineSegment lineSegment = new LineSegment(new Point3D(pointE.x, roofElevation, pointE.z), new Point3D(pointI.x, roofElevation, pointI.z));
			NodeRenderer.getInstance().drawDotSegment(lineSegment, color, this.lineOffset);

			float labelElevation = roofElevation - thickness;
			LineSegment segmentA = new LineSegment(new Point3D(pointE.x, labelElevation, pointE.z), new Point3D(pointI.x, labelElevation, pointI.z));
			TextTexture edgeLabel = this.updateRightLabel(segmentA);
			NodeRenderer.getInstance().drawTexEdge(segmentA, color, edgeLabel);
		}
	}

	/**
	 * draw upper dimension
	 * */
	public void drawUpperDimension(LineSegment sourceSegment, AcsVector3f leftCenter, AcsVector3f rightCenter, float delta, ColorRgba edgeColor, TextTexture texture) {
		// Skips when the segment, colour or texture is null; a null texture is what update*Label
		// returns for a length under 1 cm.
		if(sourceSegment == null) {
			return;
		}
		
		if(edgeColor == null) {
			return;
		}
		
		if(texture == null) {
			return;
		}

		// point3 and point4 are moved ratio*0.15 from the segment start toward the left and right
		// centers, held at the start's height; with ratio 50 that is 7.5 units each way.
		float scale = RulerManager.getInstance().getRatio() * 0.3f;
		AcsVector3f point0 = sourceSegment.getStart().toVector3f();
		
		AcsVector3f point1 = new AcsVector3f(leftCenter.x, point0.y, leftCenter.z);
		AcsVector3f point2 = new AcsVector3f(rightCenter.x, point0.y, rightCenter.z);
		AcsVector3f point3 = GeometryHelper.getInstance().movePointTowards(point0, point1, scale * 0.5f);
		AcsVector3f point4 = GeometryHelper.getInstance().movePointTowards(point0, point2, scale * 0.5f);

		// The same span is drawn twice, once with drawTexWall and once with drawTexQuad, both with
		// thickness delta.
		NodeRenderer.getInstance().drawTexWall(new Point3D(point3), new Point3D(point4), delta, texture, edgeColor);
		NodeRenderer.getInstance().drawTexQuad(new Point3D(point3), new Point3D(point4), delta, texture, edgeColor);
	}

	/**
	 * draw dimensions according to placement type
	 * */
	protected void drawAttached(OrientedBox rightItem, OrientedBox targetItem, ColorRgba labelColor) {
		// Dimensioning depends on fixType. ATTACH_WALL and ATTACH_ROOF draw nothing, ON_WALL and
		// ON_ROOF use their own routine only when embedded, and every other case, including a
		// non-embedded ON_WALL item, uses the floor measurements.
		if(rightItem == null) {
			return;
		}
		
		if((fixType != PlacementType.ATTACH_WALL) && (fixType != PlacementType.ATTACH_ROOF)) {
			if((this.fixType == PlacementType.ON_WALL) && this.isEmbedded()) {
				this.drawOnWall(rightItem, targetItem, labelColor);
			}else if((this.fixType == PlacementType.ON_ROOF) && this.isEmbedded()) {
				this.drawOnRoof(rightItem, labelColor);
			}else {
				this.drawOnFloor(rightItem, labelColor);
			}
		}
	}

	/**
	 * has child ?
	 * */
	public boolean hasChild(OrientedBox item) {
		// Membership uses the list's contains over direct children only; containsItem walks
		// deeper.
		return this.children.contains(item);
	}

	/**
	 * draw lower dimension
	 * */
	public void drawLowerDimension(LineSegment sourceSegment, AcsVector3f leftCenter, AcsVector3f rightCenter, float delta, ColorRgba edgeColor, TextTexture texture) {
		if(sourceSegment == null) {
			return;
		}
		
		if(edgeColor == null) {
			return;
		}
		
		if(texture == null) {
			return;
		}

		// Identical to drawUpperDimension except that the segment start is first lowered by delta,
		// which places the label below the anchor.
		float scale = RulerManager.getInstance().getRatio() * 0.3f;
		AcsVector3f point0 = sourceSegment.getStart().toVector3f();
		// setY changes the vector returned by toVector3f before point1 and point2 copy its height.
		point0.setY(point0.y - delta);
		
		AcsVector3f point1 = new AcsVector3f(leftCenter.x, point0.y, leftCenter.z);
		AcsVector3f point2 = new AcsVector3f(rightCenter.x, point0.y, rightCenter.z);
		AcsVector3f point3 = GeometryHelper.getInstance().movePointTowards(point0, point1, scale * 0.5f);
		AcsVector3f point4 = GeometryHelper.getInstance().movePointTowards(point0, point2, scale * 0.5f);

		NodeRenderer.getInstance().drawTexWall(new Point3D(point3), new Point3D(point4), delta, texture, edgeColor);
		NodeRenderer.getInstance().drawTexQuad(new Point3D(point3), new Point3D(point4), delta, texture, edgeColor);
	}

	/**
	 * draw dimensions on wall
	 * */
	protected void drawOnWall(OrientedBox rightItem, OrientedBox targetItem, ColorRgba labelColor) {
		// A null box, target or colour, a missing owner name, a target that is not a WALL surface
		// or a wall without a record all end the call without drawing.
		if(rightItem == null) {
			return;
		}
		
		if(targetItem == null) {
			return;
		}
		
		if(labelColor == null) {
			return;
		}
		
		// Ten corner-pair midpoints serve as anchors. The front pass moves toward pointF2, pointF0
		// and point50, and the mirror pass toward pointF3, pointF1 and point51.
		AcsVector3f[] points = rightItem.getCorners();
		AcsVector3f pointF7 = points[0].add(points[6]).multiK(0.5f);
		AcsVector3f pointF6 = points[1].add(points[7]).multiK(0.5f);
		AcsVector3f pointF5 = points[2].add(points[7]).multiK(0.5f);
		AcsVector3f pointF4 = points[0].add(points[5]).multiK(0.5f);
		AcsVector3f pointF3 = points[0].add(points[2]).multiK(0.5f);
		AcsVector3f pointF2 = points[4].add(points[6]).multiK(0.5f);
		AcsVector3f pointF1 = points[1].add(points[3]).multiK(0.5f);
		AcsVector3f pointF0 = points[5].add(points[7]).multiK(0.5f);
		AcsVector3f point51 = points[2].add(points[3]).multiK(0.5f);
		AcsVector3f point50 = points[6].add(points[7]).multiK(0.5f);
		
		String floorName = rightItem.getOwnerName();
		if(floorName == null) {
			return;
		}
		
		// This surface-type check guards the cast to Wall below.
		if(targetItem.getSurfaceType() != SurfaceType.WALL) {
			return;
		}

		Wall wall = (Wall)targetItem;
		WallRecord wallItem = wall.getWallRecord();
		if(wallItem == null) {
			return;
		}

		// roof and floorMesh may be null. The horizontal spans are still drawn, but the vertical
		// gaps need both.
		ModelObject roof = RoofGroup.getInstance().findByParentName(floorName);
		ModelObject floorMesh = MainFloorContainer.getInstance().findByParentName(floorName);

		// With ratio 50, thickness is 5 and delta is 15.
		float thickness = RulerManager.getInstance().getRatio() * 0.1f;
		float delta = RulerManager.getInstance().getRatio() * 0.3f;
		// depth and midDepth both end as half the wall width plus ratio*0.02; width 20 and ratio
		// 50 give 10 + 1 = 11, so both passes use the same offset.
		float depth = wallItem.getWidth() * 0.5f;
		float midDepth = depth + RulerManager.getInstance().getRatio() * 0.02f;
		// halfHeight comes from getHalfWallInWidth and is used only to choose which edge the
		// horizontal spans are measured from.
		float halfHeight = RulerManager.getInstance().getHalfWallInWidth();

		depth = depth + RulerManager.getInstance().getRatio() * 0.02f;
		Wall frontFace = wallItem.getFrontFace();
		
		if(frontFace != null) {
			AcsVector3f start = frontFace.getStartPoint();
			AcsVector3f end = frontFace.getEndPoint();
			
			if((start != null) && (end != null)) {
				// point1 and point4 are the face ends lifted to pointF7's height; their distance
				// is the face length used for len below.
				Point3D point1 = new Point3D(start.getX(), pointF7.getY(), start.getZ());
				Point3D point4 = new Point3D(end.getX(), pointF7.getY(), end.getZ());
				AcsVector3f point8 = GeometryHelper.getInstance().movePointTowards(pointF7, pointF2, depth);
				AcsVector3f point9 = GeometryHelper.getInstance().movePointTowards(pointF6, pointF0, depth);
				AcsVector3f point10 = GeometryHelper.getInstance().movePointTowards(pointF7, pointF2, halfHeight);
				AcsVector3f point11 = GeometryHelper.getInstance().movePointTowards(pointF6, pointF0, halfHeight);
				
				if((point8 != null) && (point9 != null)) {
					// After this comparison, point8 is the offset edge point whose halfHeight
					// counterpart lies farther from the face start, and dist is that larger
					// distance.
					float dist = GeometryHelper.getInstance().distance3D(point1.toVector3f(), point10);
					float dist2 = GeometryHelper.getInstance().distance3D(point1.toVector3f(), point11);
					if(!(dist > dist2)) {
						dist = dist2;
						AcsVector3f d = point8;
						point8 = point9;
						point9 = d;
					}
					
					// In plan along the wall, a face start at 0, point8 at 100 and point9 at 80
					// give dist 100 and point5 at 0, so the first labelled span runs from point9
					// to point5 and measures 80.
					AcsVector3f point5 = GeometryHelper.getInstance().movePointTowards(point8, point9, dist);
					LineSegment lineSegment = new LineSegment(new Point3D(point9), new Point3D(point5));
					NodeRenderer.getInstance().drawDotSegment(lineSegment, labelColor, this.lineOffset);

					TextTexture edgeLabel = this.updateLeftLabel(lineSegment);
					NodeRenderer.getInstance().drawTexEdge(lineSegment, labelColor, edgeLabel);

					// len is the face length. Continuing the example with len 300, point6 lands at
					// 300, so segment3 from point8 to point6 measures the remaining 200.
					float len = GeometryHelper.getInstance().distanceBetweenPoints(point1, point4);
					AcsVector3f point6 = GeometryHelper.getInstance().movePointTowards(point5, point9, len);
					LineSegment segment3 = new LineSegment(new Point3D(point8), new Point3D(point6));
					NodeRenderer.getInstance().drawDotSegment(segment3, labelColor, this.lineOffset);

					TextTexture f2 = this.updateRightLabel(segment3);
					NodeRenderer.getInstance().drawTexEdge(segment3, labelColor, f2);
				}
			}
			
			if((roof != null) && (floorMesh != null)) {
				// pointA is the vertical-gap anchor. pointB is set to pointA's height so that
				// pointC is a level step of delta*0.5 from pointA toward pointB.
				AcsVector3f pointA = GeometryHelper.getInstance().movePointTowards(pointF5, point50, depth);
				AcsVector3f pointB = GeometryHelper.getInstance().movePointTowards(pointF6, pointF0, depth);
				if((pointA != null) && (pointB != null)) {
					pointB.setY(pointA.getY());
					AcsVector3f pointC = GeometryHelper.getInstance().movePointTowards(pointA, pointB, delta * 0.5f);
					// pointD mirrors pointC through pointA: with A at x 10 and C at x 17.5, D is
					// at x 2.5, so the label spans delta centred on A.
					AcsVector3f pointD = new AcsVector3f(pointA.x * 2 - pointC.x, pointA.y, pointA.z * 2 - pointC.z);
					
					LineSegment segA = new LineSegment(new Point3D(pointA), new Point3D(pointA.x, roof.getBaseHeight(), pointA.z));
					// The gap to the roof is first checked in whole centimetres; a gap under 1 cm
					// draws neither line nor label.
					int height = (int)(segA.getLength() * 100f / RulerManager.getInstance().getRatio());
					if(height != 0) {
						LineSegment lineSegment = new LineSegment(new Point3D(pointA.x, pointA.y + thickness, pointA.z), new Point3D(pointA.x, roof.getBaseHeight(), pointA.z));
						NodeRenderer.getInstance().drawDotSegment(lineSegment, labelColor, this.lineOffset);

						TextTexture edgeLabel = this.updateFrontLabel(lineSegment);
						NodeRenderer.getInstance().drawTexWall(new Point3D(pointC), new Point3D(pointD), thickness, edgeLabel, labelColor);
					}
					
					// pointA, pointC and pointD are reused for the gap below, so the roof
					// measurement must be drawn before these setY calls.
					pointA.setY(pointF4.getY());
					pointC.setY(pointF4.y - thickness);
					pointD.setY(pointF4.y - thickness);
					segA = new LineSegment(new Point3D(pointA), new Point3D(pointA.x, floorMesh.getBaseHeight(), pointA.z));
					height = (int)(segA.getLength() * 100f / RulerManager.getInstance().getRatio());
					if(height != 0) {
						LineSegment lineSegment = new LineSegment(new Point3D(pointA.x, pointA.y - thickness, pointA.z), new Point3D(pointA.x, floorMesh.getBaseHeight(), pointA.z));
						NodeRenderer.getInstance().drawDotSegment(lineSegment, labelColor, this.lineOffset);

						TextTexture edgeLabel = this.updateBackLabel(lineSegment);
						NodeRenderer.getInstance().drawTexWall(new Point3D(pointC), new Point3D(pointD), thickness, edgeLabel, labelColor);
					}
				}
			}
		}
		
		// Mirror pass: the same layout on the other face, using midDepth and the mirror anchors,
		// with the width, depth, door and height labels so that neither face overwrites the
		// other's text.
		Wall mirrorFace = wallItem.getMirrorFace();
		if(mirrorFace != null) {
			AcsVector3f start = mirrorFace.getStartPoint();
			AcsVector3f end = mirrorFace.getEndPoint();
			
			if((start != null) && (end != null)) {
				Point3D point1 = new Point3D(start.getX(), pointF7.getY(), start.getZ());
				Point3D point4 = new Point3D(end.getX(), pointF7.getY(), end.getZ());
				AcsVector3f point8 = GeometryHelper.getInstance().movePointTowards(pointF7, pointF3, midDepth);
				AcsVector3f point9 = GeometryHelper.getInstance().movePointTowards(pointF6, pointF1, midDepth);
				AcsVector3f point10 = GeometryHelper.getInstance().movePointTowards(pointF7, pointF3, halfHeight);
				AcsVector3f point11 = GeometryHelper.getInstance().movePointTowards(pointF6, pointF1, halfHeight);
				
				if((point8 != null) && (point9 != null)) {
					float dist = GeometryHelper.getInstance().distance3D(point1.toVector3f(), point10);
					float dist2 = GeometryHelper.getInstance().distance3D(point1.toVector3f(), point11);
					
					if(!(dist > dist2)) {
						dist = dist2;
						AcsVector3f d = point8;
						point8 = point9;
						point9 = d;
					}
					
					AcsVector3f point5 = GeometryHelper.getInstance().movePointTowards(point8, point9, dist);
					LineSegment lineSegment = new LineSegment(new Point3D(point9), new Point3D(point5));
					NodeRenderer.getInstance().drawDotSegment(lineSegment, labelColor, this.lineOffset);

					TextTexture edgeLabel = this.updateWidthLabel(lineSegment);
					NodeRenderer.getInstance().drawTexEdge(lineSegment, labelColor, edgeLabel);

					float len = GeometryHelper.getInstance().distanceBetweenPoints(point1, point4);
					AcsVector3f point6 = GeometryHelper.getInstance().movePointTowards(point5, point9, len);
					
					LineSegment segment3 = new LineSegment(new Point3D(point8), new Point3D(point6));
					NodeRenderer.getInstance().drawDotSegment(segment3, labelColor, this.lineOffset);

					TextTexture f2 = this.updateDepthLabel(segment3);
					NodeRenderer.getInstance().drawTexEdge(segment3, labelColor, f2);
				}
			}
			
			if((roof != null) && (floorMesh != null)) {
				AcsVector3f pointA = GeometryHelper.getInstance().movePointTowards(pointF5, point51, depth);
				// Here pointB starts from pointF7, where the front pass starts it from pointF6.
				AcsVector3f pointB = GeometryHelper.getInstance().movePointTowards(pointF7, pointF3, depth);
				if((pointA != null) && (pointB != null)) {
					pointB.setY(pointA.getY());
					AcsVector3f pointC = GeometryHelper.getInstance().movePointTowards(pointA, pointB, delta * 0.5f);
					AcsVector3f pointD = new AcsVector3f(pointA.x * 2 - pointC.x, pointA.y, pointA.z * 2 - pointC.z);
					
					LineSegment segA = new LineSegment(new Point3D(pointA), new Point3D(pointA.x, roof.getBaseHeight(), pointA.z));
					int height = (int)(segA.getLength() * 100f / RulerManager.getInstance().getRatio());
					if(height != 0) {
						LineSegment lineSegment = new LineSegment(new Point3D(pointA.x, pointA.y + thickness, pointA.z), new Point3D(pointA.x, roof.getBaseHeight(), pointA.z));
						NodeRenderer.getInstance().drawDotSegment(lineSegment, labelColor, this.lineOffset);

						TextTexture edgeLabel = this.updateDoorLabel(lineSegment);
						NodeRenderer.getInstance().drawTexWall(new Point3D(pointC), new Point3D(pointD), thickness, edgeLabel, labelColor);
					}
					
					pointA.setY(pointF4.getY());
					pointC.setY(pointF4.y - thickness);
					pointD.setY(pointF4.y - thickness);
					segA = new LineSegment(new Point3D(pointA), new Point3D(pointA.x, floorMesh.getBaseHeight(), pointA.z));
					height = (int)(segA.getLength() * 100f / RulerManager.getInstance().getRatio());
					
					if(height != 0) {
						LineSegment lineSegment = new LineSegment(new Point3D(pointA.x, pointA.y - thickness, pointA.z), new Point3D(pointA.x, floorMesh.getBaseHeight(), pointA.z));
						NodeRenderer.getInstance().drawDotSegment(lineSegment, labelColor, this.lineOffset);

						TextTexture edgeLabel = this.updateHeightLabel(lineSegment);
						NodeRenderer.getInstance().drawTexWall(new Point3D(pointC), new Point3D(pointD), thickness, edgeLabel, labelColor);
					}
				}
			}
		}
	}

	/**
	 * on rotate
	 * */
	public void onRotate(float sourceAngle, AcsVector3f rightPoint) {
		
	}

	public void onAlign(AcsVector3f position) {
		
	}

	/**
	 * can be placed on the drop point whether?
	 * */
	protected boolean canPlaceOn(OrientedBox item) {
		// A box is rejected when it is null, when matchesName reports it as the attached item, or
		// when it is this item or one of its descendants.
		if(item == null) {
			return false;
		}
		
		if(item.matchesName(this.attachedItem)) {
			return false;
		}
		
		return !this.containsItem(item);
	}
	
	public void onMoved(Point3D targetPoint) {
		
	}

	/**
	 * remove child
	 * */
	public void removeChild(FurnitureItem child) {
		// Removes the child's box rather than the FurnitureItem, because children holds boxes.
		if(child == null) {
			return;
		}
		
		this.children.remove(child.getItem());
	}

	/**
	 * is penetrated ?
	 * */
	public boolean isPenetrated() {
		if(this.item == null) {
			return false;
		}
		
		return this.item.isAnimated();
	}
	
	/**
	 * has drop item as a child ?
	 * */
	protected boolean containsItem(OrientedBox draggedItem) {
		// A depth-first search by identity: first this item's box, then each direct child box,
		// then each child's descendants found through FurnitureObjectFactory.findByName. A child
		// with no registered item is checked only by identity.
		if(draggedItem == null) {
			return false;
		}
		
		if(draggedItem == this.item) {
			return true;
		}
		
		for(OrientedBox child : this.children) {
			if(draggedItem == child) {
				return true;
			}
			
			FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(child.getName());
			if(item == null) {
				continue;
			}
			
			if(item.containsItem(draggedItem)) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isTouchable() {
		return true;
	}
	
	/**
	 * add child
	 * */
	public void addChild(OrientedBox gravityItem) {
		// Null is ignored; ListUtils.addIfAbsent adds to the same list that hasChild, removeChild
		// and containsItem use.
		if(gravityItem == null) {
			return;
		}
		
		ListUtils.getInstance().addIfAbsent(this.children, gravityItem);
	}

	public OpeningType getItemType() {
		return this.itemType;
	}

	/**
	 * get rotate orientation
	 * */
	public Rotation getRotateOrientation() {
		return this.rotateOrientation;
	}

	/**
	 * set rotate orientation
	 * */
	public void setRotateOrientationValue(Rotation rotateOrientation) {
		this.rotateOrientation = rotateOrientation;
	}

	/**
	 * update position
	 * */
	public void setPositionCm(float x, float y, float z) {
		// Passes the values to setPosition unchanged.
		this.setPosition(x, y, z);
	}
	
	/**
	 * get item
	 * */
	public OrientedBox getItem() {
		return this.item;
	}

	/**
	 * item for the picker
	 * */
	public OrientedBox getItemFor(ScreenPicker screenPicker) {
		// The picker argument is not used; the item's box is returned.
		return this.item;
	}
	
	/**
	 * get placement type
	 * */
	public PlacementType getFixType() {
		return this.fixType;
	}
	
	/**
	 * item for the picker
	 * */
	public OrientedBox findItem(ScreenPicker screenPicker) {
		// Like getItemFor, this ignores the picker and returns the item's box.
		return this.item;
	}

	/**
	 * get attached item
	 * */
	public OrientedBox getAttachedItem() {
		return this.attachedItem;
	}
	
	/**
	 * floor name of the item
	 * */
	public String getFloorName() {
		// The floor name is the box owner's name. The records store it, and the dimension routines
		// use their own box's owner name to find walls, roof and floor meshes.
		if(this.item == null) {
			return null;
		}
		
		return this.item.getOwnerName();
	}

	/**
	 * child items
	 * */
	public List<OrientedBox> getChildren() {
		return new ArrayList<OrientedBox>();
	}

	/**
	 * floor of the item
	 * */
	public ShadowFloor getFloor() {
		if(this.item == null) {
			return null;
		}
		
		return this.item.getOwner();
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * set elevation
	 * */
	public void setElevationValue(float elevation) {
		this.elevation = elevation;
	}
	
	/**
	 * set floor
	 * */
	public void setFloor(ShadowFloor floor) {
		// Does nothing without a box; otherwise the box's owner changes, and with it getFloorName
		// and the walls the dimension routines search.
		if(this.item == null) {
			return;
		}
		
		this.item.setOwner(floor);
	}

	public int getAngleInt() {
		// The cast truncates toward zero: 89.9 gives 89 and -45.7 gives -45.
		return (int)(this.angle);
	}

	/**
	 * is embedded ?
	 * */
	public boolean isEmbedded() {
		if(this.item == null) {
			return false;
		}
		
		return this.item.isBlocking();
	}

	/**
	 * fill buffer data
	 * */
	public abstract void fillVertices(float[] vertices);
	
	/**
	 * color buffer by item state
	 * */
	protected FloatBuffer getBuffer(OrientedBox item) {
		// Returns one of the shared static buffers by reference, so every item uses the same
		// instances; a null box gets the white buffer.
		if(item == null) {
			return FurnitureItem.defaultBuffer;
		}
		
		// Visible and highlighted both map to the highlight buffer before the enabled check,
		// matching getRenderStyle.
		if(item.isVisible()) {
			return FurnitureItem.highlightBuffer;
		}
		
		if(item.isHighlighted()) {
			return FurnitureItem.highlightBuffer;
		}
		
		boolean enabled = item.isEnabled();
		if(!enabled){
			return FurnitureItem.hiddenBuffer;
		}
		
		return FurnitureItem.defaultBuffer;
	}

	protected boolean isRenderable() {
		// False without a box, so draw() never draws edges for a missing box.
		if(this.item == null) {
			return false;
		}
		
		return this.item.isVisible() || this.item.isHighlighted() || !this.item.isEnabled();
	}

	public long getProductId() {
		return this.productId;
	}
	
	/**
	 * is item enabled ?
	 * */
	public boolean isOnFloor() {
		// Reads the box's enabled flag, the same flag that setVisible writes.
		if(this.item == null) {
			return false;
		}
		
		return this.item.isEnabled();
	}
}
