/*
 * Models a bay-window opening on a wall line and renders it as one textured quad. setLine or
 * attachToLine stores the base line and derives mirrorLine, whose direction follows the rotation
 * through onRotationChanged. markMoved flips the rotation and rebuilds mirrorLine. draw reads
 * mirrorLine, position, width, height and bayDepth, builds four corners from two partial quads of
 * that line, stores them in the inherited vertex array and center, and sends the resulting
 * triangles to the native shader.
 */
package app.geometry;

import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.jni.d2.JniD2ShaderFactory;
import com.jalbevik.acs.jni.d2.vo.JniD2ShaderTextureVO;

import app.display.DisplayConfig;
import app.floorplan.ColorRgba;
import app.floorplan.Point3D;
import app.floorplan.Rotation;
import app.furniture.FurnitureObjectFactory;
import app.item.ItemCategory;
import app.error.ErrorReporter;
import app.util.GeometryHelper;

/**
 * Bay window opening.
 */
public class BayWindow extends PlaneItem {
	
	/**
	 * Depth of the bay.
	 */
	private float bayDepth = 4f;
	
	/**
	 * Default constructor
	 */
	public BayWindow() {
		super(ItemCategory.WINDOW_BAY);
		initDefaults();
	}
	
	private void initDefaults() {
		
		this.width = 140;
		
		this.height = 50;
		
		this.elevation = 160;
		
		// Textures are read from OpeningManager during construction, so its bitmaps must already
		// be loaded, or these fields stay null.
		this.frontTexture = OpeningManager.getInstance().getBayWindowBitmap();
		
		this.backTexture = OpeningManager.getInstance().getBayWindowBitmapAlt();
		
		this.rotation = Rotation.ZERO;
	}
	
	@Override
	public void markMoved() {
		
		super.markMoved();
		
		// Each call flips the rotation to its opposite and recomputes mirrorLine right away, so
		// the next draw renders the window on the other side; the factory refresh then picks up
		// the change.
		this.rotation = Rotation.opposite(this.rotation);
		
		onRotationChanged();
		
		FurnitureObjectFactory.getInstance().refresh();
	}

	@Override
	protected void onRotationChanged() {
		
		LineSegment oppositeLine = null;
		// Without a base line there is nothing to mirror, so mirrorLine keeps its current value.
		if (null == this.baseLine) {
			return;
		}
		
		// ZERO gives the reversed line and TWO keeps the base order; any other rotation returns
		// early and leaves the previous mirrorLine in place.
		switch (this.rotation) {
		
		case ZERO:
			oppositeLine = new LineSegment(this.baseLine.getEnd(), this.baseLine.getStart());
			break;

		case TWO:
			oppositeLine = new LineSegment(this.baseLine.getStart(), this.baseLine.getEnd());
			break;

		default:
			return;
		}
		
		this.mirrorLine = oppositeLine;
	}
	
	@Override
	public void setLine(LineSegment line) {
		
		if(null == line) {
			return;
		}

		this.baseLine = line;
		// mirrorLine starts reversed, then follows the current rotation.
		this.mirrorLine = new LineSegment(this.baseLine.getEnd(), this.baseLine.getStart());	
		onRotationChanged();
	}

	@Override
	public void attachToLine(LineSegment line, Point3D linePoint) {
		
		if(null == line) {
			return;
		}

		setLine(line);
		
		// The position is the ratio of linePoint along the new base line, and it is computed after
		// setLine so that it refers to that line.
		setPosition(GeometryHelper.getInstance().getSegmentRatio(this.baseLine, linePoint));
	}

	@Override
	public BayWindow clone() {
		BayWindow newBayWindow = new BayWindow();
		
		copyTo(newBayWindow);
		
		return newBayWindow;
	}
	
	@Override
	public void draw() {
		
		try {
			
			LineSegment oppositeLine = this.mirrorLine;
			if (null == oppositeLine) {
				return;
			}
			
			float subPosition = this.position;
			
			// When mirrorLine runs opposite to baseLine, the position is mirrored so the quad
			// lands on the same spot of the wall: position 0.3 becomes 0.7, measured from the
			// reversed start.
			if (!oppositeLine.equalsInOrder(this.baseLine)) {
				
				subPosition = 1f - this.position;
			}
			
			/**
			 * Load the opening bitmap as a texture and get texture id
			 */
			loadTexture();

			Point3D start = oppositeLine.getStart();
			Point3D end = oppositeLine.getEnd();
			
			float scale = RulerController.getInstance().getScale();
			float frameSpan = (this.height/scale);

			float xSpan = (this.width/scale);
			
			/**
			 * The quad coordinates of the opening
			 */
			LineSegment openingArea = new LineSegment(start, end);
			// The frame depth passed to getPartialQuad is twice height/scale, and the bay depth
			// below is doubled the same way.
			float yFrameSpan = (frameSpan * 2f);
			
			float[] frameBox = openingArea.getPartialQuad(xSpan, yFrameSpan, subPosition);

			float frontStartFrameX = frameBox[0];
			float frontStartFrameY = frameBox[1];

			float frontEndFrameX = frameBox[3];
			float frontEndFrameY = frameBox[4];
			
			/**
			 * The quad coordinates of the bay depth
			 */
			float yTurnSpan = (bayDepth/scale);
			float yBayTurnSpan = (yTurnSpan * 2f);
			
			float[] sideBox = openingArea.getPartialQuad(xSpan, yBayTurnSpan, subPosition);
			
			// Corners are read as x,y,z triples: the frame quad supplies its first and second
			// vertices, and the bay quad supplies its fourth and third, giving the four points of
			// the bay outline.
			float startTurnX = sideBox[9];
			float startTurnY = sideBox[10];
			
			float endTurnX = sideBox[6];
			float endTurnY = sideBox[7];
			
			// All four corners share the z of the start point.
			float cornerZ = start.getZ();
			
			AcsVector3f child = new AcsVector3f(startTurnX, startTurnY, cornerZ);
			AcsVector3f mother = new AcsVector3f(endTurnX, endTurnY, cornerZ);
			AcsVector3f frontStart = new AcsVector3f(frontStartFrameX, frontStartFrameY, cornerZ);
			AcsVector3f frontEnd = new AcsVector3f(frontEndFrameX, frontEndFrameY, cornerZ);
			
			/**
			 * Center of the opening
			 */
			this.center = child.add(frontEnd).multiK(0.5f);
			
			this.vertices[0] = child.getX();
			this.vertices[1] = child.getY();
			this.vertices[2] = child.getZ();
			
			this.vertices[3] = mother.getX();
			this.vertices[4] = mother.getY();
			this.vertices[5] = mother.getZ();
			
			this.vertices[6] = frontStart.getX();
			this.vertices[7] = frontStart.getY();
			this.vertices[8] = frontStart.getZ();
			
			this.vertices[9] = frontEnd.getX();
			this.vertices[10] = frontEnd.getY();
			this.vertices[11] = frontEnd.getZ();
			
			/**
			 * Transform the vertices to triangles
			 */
			float[] nodeData = GeometryHelper.getInstance()
					.toTriangleList(this.vertices);
			// Each vertex takes three floats, so nodeSize is the vertex count of the triangle
			// list.
			int nodeSize = ((nodeData.length)/3);
			
			JniD2ShaderTextureVO openingTextureVO = new JniD2ShaderTextureVO();
			openingTextureVO.setFinalMatrix(DisplayConfig.finalMatrix.getValues());
			openingTextureVO.setPosition(nodeData);
			openingTextureVO.setColor(ColorRgba.WHITE.toArray());
			openingTextureVO.setTexture(this.texCoords);
			openingTextureVO.setTextureId(this.textureIds[0]);
			openingTextureVO.setNodeSize(nodeSize);
			
			JniD2ShaderFactory.drawTexture(openingTextureVO);
			
		} catch (Exception e) {
			// Any failure is reported, and only this frame's drawing of the window is skipped.
			ErrorReporter.getInstance().report(e);
		}
	}
}
