package app.geometry;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.jni.d2.JniD2ShaderFactory;
import com.jalbevik.acs.jni.d2.vo.JniD2ShaderTextureVO;

import java.util.ArrayList;
import java.util.List;

import app.control.ItemListener;
import app.display.DisplayConfig;
import app.error.ErrorReporter;
import app.floorplan.ColorRgba;
import app.floorplan.Point3D;
import app.floorplan.Rotation;
import app.item.ItemCategory;
import app.item.ItemState;
import app.util.GeometryHelper;
import app.util.PointUtils;

/**
 * Opening on the 2D plan (door, window, ceiling marker): it sits on a wall line at a ratio along
 * it and is drawn as a textured quad across the wall. Sizes are centimetres: width along the
 * wall, height across it on the plan (the depth in 3D), elevation the height in 3D.
 * Base of SingleWindow, BayWindow, SwingDoorItem, SlidingDoorItem and CeilingItem.
 */
public class PlaneItem implements ItemListener.ItemInfo {

	/** Colour of the quad while the item is selected. */
	private static ColorRgba selectedColor = ColorRgba.AZURE;

	protected ItemCategory category = null;

	protected ItemState state = ItemState.NORMAL;

	protected String name = null;

	protected int width = 90;

	protected int height = 15;

	protected int elevation = 0;

	/** Drawn normally; backTexture is drawn after a flip (markMoved). */
	protected Bitmap frontTexture = null;

	protected Bitmap backTexture = null;

	protected Rotation rotation = Rotation.ZERO;

	/** The wall line the item sits on. */
	protected LineSegment baseLine = null;

	/** The line the item is drawn along; the subclasses turn it with the rotation. */
	protected LineSegment mirrorLine = null;

	/** Ratio along baseLine of the item's centre, 0 at the start and 1 at the end. */
	protected float position = 0.5f;

	protected AcsVector3f center = null;

	/** Quad corners in strip order, x, y, z each. */
	protected float[] vertices = new float[12];

	protected float[] texCoords = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f};

	protected int[] textureIds = {0};

	/** Bitmap currently uploaded to textureIds[0]. */
	private Bitmap loadedBitmap = null;

	private boolean flipped = false;

	private boolean reversed = false;

	public PlaneItem(ItemCategory category) {
		this.category = category;
	}

	public ItemCategory getCategory() {
		return category;
	}

	public ItemState getState() {
		return state;
	}

	public void setState(ItemState state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Rotation getRotation() {
		return rotation;
	}

	public LineSegment getLine() {
		return baseLine;
	}

	public void setLine(LineSegment line) {
		if (null == line) {
			return;
		}
		this.baseLine = line;
		onRotationChanged();
	}

	public float getPosition() {
		return position;
	}

	public void setPosition(float position) {
		this.position = position;
	}

	/**
	 * Puts the item on the line at the point's ratio along it.
	 */
	public void attachToLine(LineSegment line, Point3D linePoint) {
		if (null == line) {
			return;
		}
		setLine(line);
		setPosition(GeometryHelper.getInstance().getSegmentRatio(this.baseLine, linePoint));
	}

	/**
	 * The centre of the drawn quad, or the point at position on the line before the first draw.
	 */
	public AcsVector3f getCenter() {
		if (center != null) {
			return center;
		}
		if (baseLine == null) {
			return null;
		}
		return GeometryHelper.getInstance().getLerpPointOnSegment(baseLine, position);
	}

	/** Width along the wall. */
	public int getLength() {
		return width;
	}

	/** Depth across the wall. */
	public int getSizeWidth() {
		return height;
	}

	/** Height in 3D. */
	public int getSizeHeight() {
		return elevation;
	}

	public boolean hasWidthRoom() {
		return true;
	}

	public boolean hasHeightRoom() {
		return true;
	}

	public boolean hasElevationRoom() {
		return true;
	}

	public int getDrawOrder() {
		return 10;
	}

	/**
	 * Flips the item to its other side: the back texture is drawn instead of the front one.
	 */
	public void markMoved() {
		flipped = !flipped;
	}

	/**
	 * Rebuilds mirrorLine after the line or the rotation changed. The plain item is drawn along
	 * its line.
	 */
	protected void onRotationChanged() {
		this.mirrorLine = this.baseLine;
	}

	/**
	 * Marks the item as selected (drawn in the selection colour) or not.
	 */
	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	/**
	 * Ends the selected look.
	 */
	public void resetFlip() {
		setReversed(false);
	}

	/**
	 * Brings the drawn geometry up to date with the line and position.
	 */
	public void applyTransform() {
		onRotationChanged();
		this.center = null;
	}

	/**
	 * The span the item takes on its line, centred at its position.
	 */
	public LineSegment getScaledLine() {
		if (baseLine == null) {
			return null;
		}
		float scale = RulerController.getInstance().getScale();
		if (scale <= 0) {
			return null;
		}
		return baseLine.subSegment(width / scale, position);
	}

	/**
	 * Distance of the item's centre from the start of its line, in plan units.
	 */
	public float measureOffset() {
		if (baseLine == null) {
			return 0;
		}
		return position * baseLine.getLength();
	}

	/**
	 * Moves the item along its line by a span in plan units.
	 */
	public void slideAlongWall(float span) {
		if (baseLine == null) {
			return;
		}
		float length = baseLine.getLength();
		if (length <= 0) {
			return;
		}
		position += span / length;
	}

	/**
	 * True when the point lies inside the drawn quad.
	 */
	public boolean isInsideArea(Point3D point) {
		if (point == null || center == null) {
			return false;
		}
		List<Point3D> ring = new ArrayList<Point3D>();
		// Strip order 0, 1, 2, 3 walks the quad as 0, 1, 3, 2.
		int[] order = {0, 1, 3, 2};
		for (int i : order) {
			ring.add(new Point3D(vertices[i * 3], vertices[i * 3 + 1], vertices[i * 3 + 2]));
		}
		return PointUtils.getInstance().isPointInPolygon(point, ring);
	}

	/**
	 * Uploads the bitmap of the current side, if it is not the one already uploaded. Runs on the
	 * GL thread.
	 */
	protected void loadTexture() {
		Bitmap bitmap = flipped && backTexture != null ? backTexture : frontTexture;
		if (bitmap == null || bitmap == loadedBitmap) {
			return;
		}
		TextTexture.upload(textureIds, bitmap);
		loadedBitmap = bitmap;
	}

	/**
	 * Deletes the texture; the next draw uploads it again.
	 */
	public void releaseTexture() {
		if (textureIds[0] != 0) {
			GLES20.glDeleteTextures(1, textureIds, 0);
			textureIds[0] = 0;
		}
		loadedBitmap = null;
	}

	/**
	 * Depth of the drawn quad across the wall, in centimetres.
	 */
	protected int getPlanDepth() {
		return height;
	}

	/**
	 * Draws the textured quad across the line at the item's position.
	 */
	public void draw() {
		try {
			LineSegment line = this.mirrorLine;
			if (null == line) {
				return;
			}
			float scale = RulerController.getInstance().getScale();
			if (scale <= 0) {
				return;
			}
			float subPosition = this.position;
			// position is a ratio along baseLine; a line drawn the other way mirrors it.
			if (!line.equalsInOrder(this.baseLine)) {
				subPosition = 1f - this.position;
			}
			loadTexture();

			float[] box = line.getPartialQuad(this.width / scale, getPlanDepth() / scale, subPosition);
			float z = line.getStart().getZ();
			// Corners 3, 2, 0, 1 of the quad as a strip, as BayWindow orders them.
			int[] order = {3, 2, 0, 1};
			for (int i = 0; i < 4; i++) {
				this.vertices[i * 3] = box[order[i] * 3];
				this.vertices[i * 3 + 1] = box[order[i] * 3 + 1];
				this.vertices[i * 3 + 2] = z;
			}
			this.center = new AcsVector3f((box[0] + box[6]) * 0.5f, (box[1] + box[7]) * 0.5f, z);

			float[] nodeData = GeometryHelper.getInstance().toTriangleList(this.vertices);
			JniD2ShaderTextureVO vo = new JniD2ShaderTextureVO();
			vo.setFinalMatrix(DisplayConfig.matrix.get());
			vo.setPosition(nodeData);
			vo.setColor((this.reversed ? selectedColor : ColorRgba.WHITE).toArray());
			vo.setTexture(this.texCoords);
			vo.setTextureId(this.textureIds[0]);
			vo.setNodeSize(nodeData.length / 3);
			JniD2ShaderFactory.drawTexture(vo);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * Copies the item's data into another item; the line is copied, not shared.
	 */
	public void copyTo(PlaneItem other) {
		if (other == null) {
			return;
		}
		other.name = this.name;
		other.state = this.state;
		other.width = this.width;
		other.height = this.height;
		other.elevation = this.elevation;
		other.rotation = this.rotation;
		other.position = this.position;
		other.flipped = this.flipped;
		other.setLine(this.baseLine == null ? null : this.baseLine.clone());
		other.onRotationChanged();
	}

	@Override
	public PlaneItem clone() {
		PlaneItem copy = new PlaneItem(this.category);
		copy.frontTexture = this.frontTexture;
		copy.backTexture = this.backTexture;
		copyTo(copy);
		return copy;
	}

	@Override
	public int getLightValue() {
		return width;
	}

	@Override
	public void setLightValue(int value) {
		this.width = value;
		this.center = null;
	}

	@Override
	public int getAuxValue() {
		return height;
	}

	@Override
	public void setAuxValue(int value) {
		this.height = value;
		this.center = null;
	}

	@Override
	public int getVolumeValue() {
		return elevation;
	}

	@Override
	public void setVolumeValue(int value) {
		this.elevation = value;
	}
}
