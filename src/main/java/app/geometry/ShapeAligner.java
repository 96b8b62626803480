package app.geometry;

import java.util.ArrayList;
import java.util.List;

import app.display.DisplayConfig;
import app.floorplan.Point3D;

/**
 * Point-list transforms of the 2D plan (also reached as Renderer from FlatBase and ImageQuadManager),
 * and the fit of the whole plan into the view before the 2D image is taken for the 3D screen.
 */
public class ShapeAligner {

	private static ShapeAligner instance = new ShapeAligner();

	/**
	 * Share of the view that the fitted plan fills.
	 */
	private static final float FIT_MARGIN = 0.9f;

	private ShapeAligner() {
	}

	public static ShapeAligner getInstance() {
		return instance;
	}

	/** Width of the 2D view in pixels. */
	public static int getWidth() {
		return DisplayConfig.width;
	}

	/** Height of the 2D view in pixels. */
	public static int getHeight() {
		return DisplayConfig.height;
	}

	/**
	 * Centres the rooms and wall lines of the layout in the view and scales the view so they all
	 * fit. Nothing changes while the layout is empty or the view has no size.
	 */
	public void alignSelection() {
		List<Point3D> points = new ArrayList<Point3D>();
		FlatRoomLayout layout = FlatRoomLayout.getInstance();
		synchronized ("AcsD2FlatBase") {
			for (Polygon room : layout.getRooms()) {
				points.addAll(room.getPointList());
			}
			for (LineSegment line : layout.getWallLines()) {
				points.addAll(line.toList());
			}
		}
		if (points.isEmpty() || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (Point3D p : points) {
			minX = Math.min(minX, p.getX());
			minY = Math.min(minY, p.getY());
			maxX = Math.max(maxX, p.getX());
			maxY = Math.max(maxY, p.getY());
		}
		// The view spans -ratio..ratio across and -1..1 up (DisplayConfig's projection).
		float ratio = (float) getWidth() / (float) getHeight();
		float spanX = maxX - minX;
		float spanY = maxY - minY;
		float scale = DisplayConfig.scale;
		if (spanX > 0 || spanY > 0) {
			float scaleX = spanX > 0 ? 2f * ratio / spanX : Float.MAX_VALUE;
			float scaleY = spanY > 0 ? 2f / spanY : Float.MAX_VALUE;
			scale = Math.min(scaleX, scaleY) * FIT_MARGIN;
		}
		DisplayConfig.scale = scale;
		DisplayConfig.offsetX = -scale * (minX + maxX) * 0.5f;
		DisplayConfig.offsetY = -scale * (minY + maxY) * 0.5f;
	}

	/** Moves every point by the offsets (FlatBase.offsetAll). */
	public void scaleAll(List<Point3D> points, float dx, float dy, float dz) {
		translate(points, dx, dy, dz);
	}

	public void translate(List<Point3D> points, float dx, float dy, float dz) {
		for (Point3D p : points) {
			transformPoint(p, dx, dy, dz);
		}
	}

	public void transformPoint(Point3D p, float dx, float dy, float dz) {
		if (p == null) {
			return;
		}
		p.translate(dx, dy, dz);
	}

	/** Mirrors x: x becomes -x. */
	public void mirrorPointHorizontal(Point3D p) {
		if (p == null) {
			return;
		}
		p.setX(-p.getX());
	}

	/** Mirrors y: y becomes -y. */
	public void mirrorPointVertical(Point3D p) {
		if (p == null) {
			return;
		}
		p.setY(-p.getY());
	}

	public void mirrorNodesHorizontal(List<Point3D> points) {
		for (Point3D p : points) {
			mirrorPointHorizontal(p);
		}
	}

	public void mirrorNodesVertical(List<Point3D> points) {
		for (Point3D p : points) {
			mirrorPointVertical(p);
		}
	}

	public void mirrorAllX(List<Point3D> points) {
		mirrorNodesHorizontal(points);
	}

	public void mirrorAllY(List<Point3D> points) {
		mirrorNodesVertical(points);
	}

	public void flipHorizontal(List<Point3D> points) {
		mirrorNodesHorizontal(points);
	}

	public void flipVertical(List<Point3D> points) {
		mirrorNodesVertical(points);
	}

	/** Same as FlatBase.commitPoints, which mirrors y. */
	public void commit(List<Point3D> points) {
		mirrorNodesVertical(points);
	}

	/** Same as FlatBase.syncPoints, which mirrors x. */
	public void syncPoint(Point3D p) {
		mirrorPointHorizontal(p);
	}

	public void syncNodes(List<Point3D> points) {
		mirrorNodesHorizontal(points);
	}

	/** Quarter turn about the origin: (x, y) becomes (-y, x). */
	public void rotateAll(List<Point3D> points) {
		for (Point3D p : points) {
			if (p == null) {
				continue;
			}
			float x = p.getX();
			p.setX(-p.getY());
			p.setY(x);
		}
	}
}
