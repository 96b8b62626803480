/*
 * Holds a floor-plan shape as a ring of Point3D vertices, a list of child polygons and two text
 * labels, one for the label text and one for the computed area. Many methods assume the stored
 * list may end with a repeat of the first point that closes the ring; getPoints strips that repeat
 * and returns counter-clockwise order, and bounds, edges and resizing use that view. Vertex edits
 * such as insertPoint, removePoint and setPixelWidth/Height refresh the area label through
 * updateAreaLabel, while adding or removing children rebuilds the cached index and vertex buffers
 * through updateBuffers. Pixel sizes, label offsets and edge lengths all come from the
 * RulerController singleton, and colours are shared static values chosen by selection state or by
 * whether ImageQuadManager holds a bitmap.
 */
package app.geometry;

import android.annotation.SuppressLint;
import android.graphics.Color;

import app.floorplan.Bounds;
import app.floorplan.ColorRgba;
import app.floorplan.Point3D;
import app.util.GeometryHelper;
import app.util.ListUtils;
import app.util.PointUtils;
import app.util.PolygonUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Polygon with vertices, child polygons, labels and cached render buffers.
 */
@SuppressLint("UseSparseArrays")
public class Polygon {

    /**
     * Fill returned by getFillColor(false); alpha 0.5 keeps whatever is drawn underneath visible.
     */
    private static ColorRgba unselectedColor = new ColorRgba(0.80f, 0.85f, 0.85f, 0.50f);

    /**
     * Fill returned by getFillColor(true), the same half-transparent alpha as the unselected fill.
     */
    private static ColorRgba selectedColor = new ColorRgba(0.00f, 0.85f, 0.00f, 0.50f);

    /**
     * Outline returned by getOutlineColor when ImageQuadManager has no bitmap.
     */
    private static ColorRgba plainColor = ColorRgba.BLACK;

    /**
     * Outline returned by getOutlineColor when a bitmap is loaded.
     */
    private static ColorRgba highlightColor = ColorRgba.BROWN;

    private static ColorRgba greenColor = new ColorRgba(0.00f, 1.00f, 0.00f, 1.00f);
    public static ColorRgba getGreenColor() {
        return greenColor;
    }

    private static ColorRgba blueColor = new ColorRgba(0.00f, 0.00f, 1.00f, 1.00f);
    public static ColorRgba getBlueColor() {
        return blueColor;
    }

    private static ColorRgba blackColor = ColorRgba.CYAN;
    public static ColorRgba getBlackColor() {
        return blackColor;
    }

    private static ColorRgba redColor = new ColorRgba(1.00f, 0.00f, 0.00f, 1.00f);
    public static ColorRgba getRedColor() {
        return redColor;
    }

    private static ColorRgba pinkColor = new ColorRgba(1.00f, 0.00f, 1.00f, 1.00f);

    private static ColorRgba linkColor = ColorRgba.BROWN;

    private static ColorRgba horizontalColor = ColorRgba.AZURE;
    public static ColorRgba getHorizontalColor() {
        return horizontalColor;
    }

    private static ColorRgba verticalColor = ColorRgba.ORANGE;
    public static ColorRgba getVerticalColor() {
        return verticalColor;
    }

    /**
     * Live vertex list, possibly ending with a repeat of the first point. setPoints and
     * insertPoint replace this reference, so a list obtained earlier from getPointList stops
     * reflecting the polygon after either call.
     */
    private List<Point3D> points = Collections.synchronizedList(new ArrayList<>());

    /**
     * Order matters: updateBuffers packs the children's vertices in this order, and addChild keeps
     * entries unique.
     */
    private List<Polygon> children;

    private Point3D selectedPoint = null;

    /**
     * When true, computeArea subtracts an allowance for every edge; open shapes return the raw
     * area.
     */
    private boolean closed = true;

    /**
     * Derived from the children by updateBuffers. It must be set before buildVertexBuffer runs,
     * because that method sizes its array from getVertexCount.
     */
    private int vertexCount;
    /**
     * Each entry is one child's vertex count, not a vertex index; it starts as the helper's shared
     * zero buffer.
     */
    private IntBuffer indexBuffer;
    private FloatBuffer vertexBuffer;

    private String name = "";

    private String label = "";

    /**
     * Shows the label string, not the name; setLabel keeps the two in step.
     */
    private TextTexture nameLabel = new TextTexture("", Color.BLACK, true);

    /**
     * Text always comes from formatArea, so it is only as current as the last updateAreaLabel
     * call.
     */
    private TextTexture areaLabel = new TextTexture("", Color.BLACK, true);

    private boolean visible = true;
    public boolean isVisible() {
        return visible;
    }
    public void setVisible(boolean v) {
        this.visible = v;
    }

    /**
     * Starts with no points, no children, a closed ring and empty label texts; the area text stays
     * empty until updateAreaLabel runs.
     */
    public Polygon() {
        super();
        children = new ArrayList<Polygon>();
        vertexCount = 0;
        indexBuffer = GeometryHelper.getInstance().getZeroIndexBuffer();
        vertexBuffer = GeometryHelper.getInstance().getZeroVertexBuffer();
    }

    /**
     * The same as the default constructor, except that c sets whether the ring is closed.
     */
    public Polygon(boolean c) {
        super();
        children = new ArrayList<Polygon>();
        vertexCount = 0;
        indexBuffer = GeometryHelper.getInstance().getZeroIndexBuffer();
        vertexBuffer = GeometryHelper.getInstance().getZeroVertexBuffer();
        closed = c;
    }

    /**
     * The area text is computed from an empty point list, and computeArea returns 0 for fewer than
     * three entries, so it shows a zero area.
     */
    public Polygon(String nm, String lbl, boolean clsd) {
        super();
        this.name = nm;
        this.label = lbl;

        children = new ArrayList<Polygon>();
        vertexCount = 0;
        indexBuffer = GeometryHelper.getInstance().getZeroIndexBuffer();
        vertexBuffer = GeometryHelper.getInstance().getZeroVertexBuffer();
        closed = clsd;
        nameLabel.setText(lbl);
        areaLabel.setText(formatArea());
    }

    /**
     * addAll stores the caller's Point3D references rather than copies, so later edits to those
     * objects move this polygon's vertices. The area is computed only after the points are added.
     */
    public Polygon(String nm, String lbl, List<Point3D> pts, boolean clsd) {
        super();
        this.name = nm;
        this.label = lbl;

        children = new ArrayList<Polygon>();
        vertexCount = 0;
        indexBuffer = GeometryHelper.getInstance().getZeroIndexBuffer();
        vertexBuffer = GeometryHelper.getInstance().getZeroVertexBuffer();
        closed = clsd;
        nameLabel.setText(lbl);
        points.addAll(pts);
        areaLabel.setText(formatArea());
    }

    public TextTexture getNameLabel() {
        return nameLabel;
    }

    public TextTexture getAreaLabel() {
        return areaLabel;
    }

    public String getName() {
        return name;
    }

    /**
     * Only the name changes; no label text depends on it.
     */
    public void setName(String n) {
        this.name = n;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String lbl) {
        this.label = lbl;
        nameLabel.setText(lbl);
    }

    public List<Polygon> getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * Names come back in child order, so they line up with the per-child entries of the index
     * buffer.
     */
    public List<String> getChildNames() {
        final List<String> names = new ArrayList<String>();
        for (final Polygon p : children) {
            names.add(p.getName());
        }
        return names;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public IntBuffer getIndexBuffer() {
        return (indexBuffer);
    }

    public FloatBuffer getVertexBuffer() {
        return (vertexBuffer);
    }

    /**
     * Returns the backing list itself, closing repeat included; changes made through it change the
     * polygon without refreshing labels or buffers.
     */
    public synchronized List<Point3D> getPointList() {
        return (points);
    }

    /**
     * Example: stored [A,B,C,A] gives [A,B,C] in counter-clockwise order. When the ends differ, or
     * there are fewer than two entries, the live list comes back unchanged and its order is not
     * normalised.
     */
    public synchronized List<Point3D> getPoints() {
        int numInPoints = this.points.size();

        // Need at least two points to have duplicated ends
        if (numInPoints < 2)
            return this.points;

        // A null first entry makes isSameAs unusable, so the raw list is returned.
        Point3D firstPoint = this.points.get(0);
        // If it is null, bail out
        if (firstPoint == null)
            return this.points;

        // If it doesn't have duplicate ends, return as is.
        if (!firstPoint.isSameAs(this.points.get(this.points.size() - 1)))
            return this.points;

        // if it has duplicate ends, extract points and return point list
        int numPointsNoLast = numInPoints - 1;
        // subList is a view over the backing list, and copyCounterClockwise receives that view.
        List<Point3D> noLast = this.points.subList(0, numPointsNoLast);
        noLast = PolygonUtils.getInstance().copyCounterClockwise(noLast);

        return noLast;
    }

    /**
     * The list is stored directly, without being wrapped in a synchronized list, and labels are
     * not refreshed.
     */
    public synchronized void setPoints(List<Point3D> p) {
        this.points = p;
    }

    /**
     * Every point is copied, closing repeat included, so order and duplicates are kept and edits
     * to the copy leave the polygon untouched.
     */
    public synchronized List<Point3D> getPointsCopy() {
        List<Point3D> copy = new ArrayList<Point3D>();
        for (Point3D p : points) {
            copy.add(p.copy());
        }
        return (copy);
    }

    /**
     * Copies of all points except the last one, skipping null entries.
     */
    public List<Point3D> getPointsCopyWithoutLast() {
        // The last entry is dropped whether or not it repeats the first, for example [A,B,C,A]
        // gives copies of A, B and C. An empty list gives lastIndex -1, so the result is empty.
        List<Point3D> copy = new ArrayList<Point3D>();
        int lastIndex = points.size() - 1;
        for (int i = 0; i < lastIndex; i++) {
            Point3D p = points.get(i);
            if (p != null) {
                copy.add(p.copy());
            }
        }
        return copy;
    }

    /**
     * Points without duplicates, in counter-clockwise order.
     */
    public synchronized List<Point3D> getUniquePoints() {
        // containsEqual keeps only the first of any equal entries, which also removes a closing
        // repeat before reordering.
        List<Point3D> unique = new ArrayList<Point3D>();
        for (Point3D p : points) {
            if (ListUtils.getInstance().containsEqual(unique, p)) {
                continue;
            }
            unique.add(p);
        }
        return PolygonUtils.getInstance().copyCounterClockwise(unique);
    }

    /**
     * Axis-aligned bounding box of the polygon's points.
     */
    private Bounds computeBounds() {
        // Sentinels start inverted so the first point sets both extremes on each axis.
        float maxX = -Float.MAX_VALUE;
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (Point3D p : getPoints()) {
            float x = p.getX();
            if (minX > x) {
                minX = x;
            }
            if (maxX < x) {
                maxX = x;
            }
            float y = p.getY();
            if (minY > y) {
                minY = y;
            }
            if (maxY < y) {
                maxY = y;
            }
        }
        // The origin is the minimum corner; width and height are the extents on each axis.
        return new Bounds(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * World width times the ruler scale, truncated by the int cast; for example, scale 100 and
     * width 2.345 give 234.
     */
    public int getPixelWidth() {
        Bounds bounding = computeBounds();
        if (null == bounding) {
            return 0;
        } else {
            return (int) (RulerController.getInstance().getScale() * bounding.getWidth());
        }
    }

    /**
     * Updates the width of this polygon to a given value
     *
     * @param width in pixels
     */
    public void setPixelWidth(int width) {
        // A zero or negative target leaves the shape as it is.
        if (width <= 0) {
            return;
        }
        final Bounds bounding = computeBounds();
        if (null == bounding) {
            return;
        }
        // Computed exactly as in getPixelWidth, so the equality check compares like with like.
        final int currentWidth = (int) (RulerController.getInstance().getScale() * bounding.getWidth());
        if (width == currentWidth) {
            return;
        }
        // A zero current width, such as all points on one vertical line, would otherwise mean
        // dividing by zero.
        if (currentWidth <= 0) {
            return;
        }
        // Example: target 300 and current 200 give a ratio of 1.5, so a point 2 units right of
        // centre moves to 3 units right. The centre stays fixed and Y is left alone.
        final float ratio = width / (float) currentWidth;
        final float centerX = bounding.getX() + bounding.getWidth() / 2f;
        for (final Point3D p : getPoints()) {
            float deltaX = p.getX() - centerX;
            p.setX(deltaX * ratio + centerX);
        }
        // The width changed, so the area shown has to be recomputed.
        updateAreaLabel();
    }

    public int getPixelHeight() {
        Bounds bounding = computeBounds();
        if (null == bounding) {
            return 0;
        } else {
            return (int) (RulerController.getInstance().getScale() * bounding.getHeight());
        }
    }

    /**
     * Updates the height of this polygon to a given value
     *
     * @param height in pixels
     */
    public void setPixelHeight(int height) {
        // Mirrors setPixelWidth on the Y axis and scales about the vertical centre of the bounding
        // box.
        if (height <= 0) {
            return;
        }
        Bounds bounding = computeBounds();
        if (null == bounding) {
            return;
        }
        final int currentHeight = (int) (RulerController.getInstance().getScale() * bounding.getHeight());
        if (height == currentHeight) {
            return;
        }
        // A zero current height would otherwise mean dividing by zero.
        if (currentHeight <= 0) {
            return;
        }
        final float ratio = height / (float) currentHeight;
        final float centerY = bounding.getY() + bounding.getHeight() / 2f;
        for (final Point3D p : getPoints()) {
            float deltaY = p.getY() - centerY;
            p.setY(deltaY * ratio + centerY);
        }
        updateAreaLabel();
    }

    /**
     * Works on deep copies, so trimming the list never touches the stored points.
     */
    public float computeArea() {
        // For tally polygons, the first point in the area is the same as the 'last'
        // That duplicates an edge and will disturb our area calculation
        List<Point3D> pointList = getPointsCopy();

        // Two entries or fewer enclose no area.
        if (pointList.size() <= 2)
            return 0;

        // Drop the duplicated closing point
        if (pointList.get(0).equals(pointList.get(pointList.size() - 1)))
            pointList = pointList.subList(0, pointList.size() - 1);

        // The closing edge from the last point back to the first is left to PolygonUtils; the list
        // passed in has no repeated end.
        float totalArea = PolygonUtils.getInstance().computeTotalArea(pointList);

        // Open shapes skip the edge allowance below.
        if (! closed)
            return totalArea;

        // subtract off the area of the edges based on their lengths
        int N = pointList.size();
        // Each edge, including the wrap from the last point to the first, subtracts (0.01·len −
        // 0.075)·0.075. Example: len 100 gives a thickness of 0.925 and subtracts 0.069375, while
        // len below 7.5 makes the thickness negative and adds a little area.
        for (int ii = 0; ii < N; ii++) {
            Point3D pp1 = pointList.get(ii);
            Point3D pp2 = pointList.get((ii + 1) % N);

            // The length is measured by RulerController, so it follows that controller's units.
            double len = RulerController.getInstance().distance(pp1, pp2);

            float thickness = (float) (.01 * len - .075f);

            totalArea -= thickness * .075f;
        }

        return totalArea;
    }

    /**
     * A null segment has no edge; otherwise the check uses its two ends.
     */
    public boolean hasEdge(LineSegment segment) {
        if (segment == null)
            return false;

        Point3D start = segment.getStart();
        Point3D end = segment.getEnd();

        return hasEdgeBetween(start, end);
    }

    /**
     * Ends match by equals, and the edge counts in either direction.
     */
    public boolean hasEdgeBetween(Point3D start, Point3D end) {
        if (start == null)
            return false;

        if (end == null)
            return false;

        List<Point3D> polyEdges = getPointsCopy();
        // This assumes the last entry is the closing duplicate and drops it. An empty point list
        // has no edges.
        if (polyEdges.isEmpty())
            return false;
        // Example: [A,B,C,A] becomes [A,B,C] with edges A–B, B–C and C–A; a single entry leaves
        // nothing, so the loop never runs and the result is false.
        polyEdges = polyEdges.subList(0, polyEdges.size() - 1);
        int edgeCount = polyEdges.size();

        for (int ii = 0; ii < edgeCount; ii++) {
            Point3D pp = polyEdges.get(ii);

            if (start.equals(pp)) {
                // The wrap-around index makes index 0's previous neighbour the last vertex, which
                // is how a reversed or closing edge such as (A,C) is found.
                Point3D next = polyEdges.get((ii - 1 + edgeCount) % edgeCount);
                if (end.equals(next))
                    return true;

                next = polyEdges.get((ii + 1) % edgeCount);
                if (end.equals(next))
                    return true;
            }
        }

        return false;
    }

    public boolean hasEdgeNear(LineSegment segment) {
        if (segment == null)
            return false;

        Point3D start = segment.getStart();
        Point3D end = segment.getEnd();

        return hasEdgeNearBetween(start, end);
    }

    /**
     * Same walk as hasEdgeBetween, but ends match by hasSameName instead of equals.
     */
    public boolean hasEdgeNearBetween(Point3D start, Point3D end) {
        if (start == null)
            return false;
        if (end == null)
            return false;

        List<Point3D> polyEdges = getPointsCopy();
        if (polyEdges.isEmpty())
            return false;
        polyEdges = polyEdges.subList(0, polyEdges.size() - 1);
        int edgeCount = polyEdges.size();

        for (int ii = 0; ii < edgeCount; ii++) {
            Point3D pp = polyEdges.get(ii);

            if (start.hasSameName(pp)) {
                Point3D next = polyEdges.get((ii - 1 + edgeCount) % edgeCount);
                if (end.hasSameName(next))
                    return true;

                next = polyEdges.get((ii + 1) % edgeCount);
                if (end.hasSameName(next))
                    return true;
            }
        }

        return false;
    }


    /**
     * Takes the largest X and largest Y separately, so the result need not be a vertex. It starts
     * from a copy of the first point, which keeps that point's Z and leaves the stored point
     * untouched.
     */
    public synchronized Point3D getMaxPoint() {
        if (points.size() <= 0) {
            return null;
        }
        Point3D maxPoint = points.get(0).copy();

        for (int i = 1; i < points.size(); i++) {
            Point3D p = points.get(i);
            if (maxPoint.getX() < p.getX()) {
                maxPoint.setX(p.getX());
            }
            if (maxPoint.getY() < p.getY()) {
                maxPoint.setY(p.getY());
            }
        }
        return maxPoint;
    }

    /**
     * Component-wise minimum, built the same way as getMaxPoint.
     */
    public synchronized Point3D getMinPoint() {
        if (points.size() <= 0) {
            return null;
        }
        Point3D minPoint = points.get(0).copy();

        for (int i = 1; i < points.size(); i++) {
            Point3D p = points.get(i);
            if (minPoint.getX() > p.getX()) {
                minPoint.setX(p.getX());
            }
            if (minPoint.getY() > p.getY()) {
                minPoint.setY(p.getY());
            }
        }
        return minPoint;
    }

    /**
     * Middle of the bounding box of the points, or null without points.
     */
    public synchronized Point3D getCenter() {
        // Null only when there are no points; Z comes from the first point through getMinPoint's
        // copy.
        Point3D min = getMinPoint();
        Point3D max = getMaxPoint();
        if (min == null || max == null) {
            return null;
        }
        // Example: min (0,0) and max (4,2) give a centre of (2,1).
        return new Point3D((min.getX() + max.getX()) * 0.5f, (min.getY() + max.getY()) * 0.5f, min.getZ());
    }

    /**
     * Static, so every polygon shares the same two fill instances.
     */
    public static ColorRgba getFillColor(boolean selected) {
        if (selected) {
            return selectedColor;
        }
        return unselectedColor;
    }

    /**
     * The outline switches to highlightColor whenever ImageQuadManager holds a bitmap.
     */
    public static ColorRgba getOutlineColor() {
        if (ImageQuadManager.getInstance().getBitmap() != null) {
            return highlightColor;
        } else {
            return plainColor;
        }
    }

    /**
     * Searches the raw stored list, closing repeat included, using PointUtils' notion of range.
     */
    private Point3D findInRange(Point3D pp) {
        Point3D result;

        result = PointUtils.getInstance().findNearestInRange(pp, points);
        return result;
    }

    /**
     * Leaves points unchanged and returns only a candidate split point, with its wall set to the
     * edge it projects onto, or null.
     */
    public Point3D insertSplitPoint(Point3D splitPoint) {
        // It's only worth trying division involving links if there is more than one segment
        if (points.size() <= 2)
            return null;

        List<Point3D> copyPoly = new ArrayList<>();
        copyPoly.addAll(points);

        // Drops the last entry as the closing repeat. The view is over the local copy, so
        // reordering never reaches points.
        List<Point3D> invCopyPoly =
                copyPoly.subList(0, copyPoly.size() - 1);

        invCopyPoly = PolygonUtils.getInstance().copyCounterClockwise(invCopyPoly);

        int numPoints = invCopyPoly.size();

        List<Point3D> splitPoints = new ArrayList<>();

        // idx runs from 1 to numPoints and second wraps to 0, so three vertices give edges (0,1),
        // (1,2) and (2,0).
        for (int idx = 1; idx <= numPoints; idx++) {
            Point3D first = invCopyPoly.get(idx - 1);
            Point3D second = invCopyPoly.get(idx % numPoints);

            Point3D newPoint =
                    PointUtils.getInstance().projectOntoSegment(first, second, splitPoint);
            if (newPoint != null) {
                LineSegment linkSegment = new LineSegment(first, second);
                // The edge is tagged with this polygon's name so the caller can tell which shape
                // the split belongs to.
                linkSegment.setTag(name);

                newPoint.setWall(linkSegment);
                splitPoints.add(newPoint);
            }
        }

        // Null when no projection lies within range of the requested point.
        Point3D found = PointUtils.getInstance().findNearestInRange(splitPoint, splitPoints);

        return found;
    }

    public Point3D findPoint(Point3D point) {
        Point3D result = findInRange(point);

        return result;
    }

    /**
     * Prefers an existing vertex within range; otherwise returns the projected candidate from
     * insertSplitPoint. Neither path changes points.
     */
    public Point3D findOrSplitPoint(Point3D point) {
        Point3D pp = findInRange(point);
        if (pp != null) {
            return pp;
        } else {
            pp = insertSplitPoint(point);
        }

        return pp;
    }

    /**
     * Built from getPoints, so a closing repeat is removed and the edge count equals the vertex
     * count, wrap edge included. One point gives one edge from the point to itself, and no points
     * give an empty list.
     */
    public List<LineSegment> getEdges() {
        List<LineSegment> edges = new ArrayList<LineSegment>();

        List<Point3D> pointL = getPoints();
        int count = pointL.size();

        for (int i = 0; i < count; i++) {
            Point3D end1 = pointL.get(i);
            Point3D end2 = pointL.get((i + 1) % count);

            LineSegment edge = new LineSegment(end1, end2);
            edges.add(edge);
        }

        return edges;
    }

    /**
     * Matches by equals, so an equal but distinct Point3D also counts.
     */
    public synchronized boolean containsPoint(Point3D point) {
        boolean containsPoint = false;

        for (Point3D pp : points) {
            if (pp.equals(point)) {
                containsPoint = true;
                break;
            }
        }

        return containsPoint;
    }

    /**
     * Compares references; Polygon declares no equals, so removeChild's List.remove matches by
     * identity too.
     */
    public boolean containsChild(Polygon child) {
        if (child == null)
            return false;

        for (Polygon pp : children) {
            if (child == pp)
                return true;
        }

        return false;
    }

    /**
     * Buffers are rebuilt only when addIfAbsent actually added the child.
     */
    public void addChild(Polygon child) {
        if (child == null)
            return;

        if (ListUtils.getInstance().addIfAbsent(children, child))
            updateBuffers();
    }

    public void removeChild(Polygon child) {
        if (child == null)
            return;

        if (children.remove(child))
            updateBuffers();
    }

    /**
     * The parameter hides the field; each added child may trigger its own buffer rebuild.
     */
    public void addChildren(List<Polygon> children) {
        for (Polygon child : children) {
            addChild(child);
        }
    }

    public void removeChildren(List<Polygon> children) {
        for (Polygon child : children) {
            removeChild(child);
        }
    }

    /**
     * Appends after any closing repeat and refreshes neither the area label nor the buffers.
     */
    public void addPoint(Point3D point) {
        if (point == null)
            return;

        points.add(point);
    }

    /**
     * Inserts the point into the edge it lies on, if it lies strictly inside one.
     *
     * @return the inserted point, or null if it lies on no edge
     */
    public Point3D insertPoint(Point3D point) {
        // Needs at least three entries; a null point is ignored.
        if (point == null)
            return null;

        int count = points.size();
        if (count <= 2)
            return null;

        Point3D start = null;
        Point3D end = null;
        boolean onEdge = false;
        // A hit needs the projection to equal the point itself and to differ from both ends, so
        // points on a vertex or off every edge return null.
        for (int idx = 1; idx <= count; idx++) {
            start = points.get(idx - 1);
            end = points.get(idx % count);
            Point3D projected = PointUtils.getInstance().projectOntoSegment(start, end, point);
            if (projected != null && projected.equals(point)
                    && !projected.equals(start) && !projected.equals(end)) {
                onEdge = true;
                break;
            }
        }

        if (!onEdge)
            return null;

        // A new list is built and swapped in rather than edited in place.
        List<Point3D> newPoints = Collections.synchronizedList(new ArrayList<Point3D>());
        int total = points.size();
        // Example: [A,B,C,A] with P on C–A, where start is C, gives [A,B,C,P,A]; with P on A–B it
        // gives [A,P,B,C,A].
        for (int ii = 0; ii < total; ii++) {
            Point3D pp = points.get(ii);
            if (pp != null) {
                newPoints.add(pp);
                // The new point goes after every entry equal to start except a final one that
                // closes the ring. In a closed ring, where start is also the closing entry, this
                // inserts it once, after the first. Null entries are dropped.
                if (pp.equals(start) && (ii != total - 1 || !pp.equals(points.get(0))))
                    newPoints.add(point);
            }
        }
        // Replaces the reference, so lists taken earlier through getPointList no longer reflect
        // the polygon.
        points = newPoints;
        // Refreshes the area, then records the split edge as the new point's wall.
        onPointInserted(start, end, point);
        point.setWall(new LineSegment(start, end));
        return point;
    }

    /**
     * Called on entire polygon when any point coordinates have changed
     *
     * @param point
     */
    public synchronized void onPointChanged(Point3D point) {
        // The point argument is not used; any change simply recomputes the area text.
        updateAreaLabel();
    }

    public synchronized void onPointInserted(Point3D start, Point3D end, Point3D point) {
        updateAreaLabel();
    }

    /**
     * Rebuilds the cached render buffers from the children.
     */
    public void updateBuffers() {
        // The order is required: buildVertexBuffer sizes its array from the vertexCount set here.
        vertexCount = countVertices(children);
        indexBuffer = buildIndexBuffer(children);
        vertexBuffer = buildVertexBuffer(children);
    }

    /**
     * Sizes come from getPoints, so a child's closing repeat is not counted.
     */
    private IntBuffer buildIndexBuffer(List<Polygon> polygonList) {
        int[] indices = new int[polygonList.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = polygonList.get(i).getPoints().size();
        }
        return GeometryHelper.getInstance().toIntBuffer(indices);
    }

    private int countVertices(List<Polygon> polygonList) {
        int count = 0;
        for (int i = 0; i < polygonList.size(); i++) {
            count += polygonList.get(i).getPoints().size();
        }
        return count;
    }

    /**
     * Packs x, y, z per vertex in child order. Example: children with 3 and 4 vertices give 21
     * floats, and the second child starts at offset 9.
     */
    private FloatBuffer buildVertexBuffer(List<Polygon> polygonList) {
        if (polygonList.size() <= 0) {
            return GeometryHelper.getInstance().getZeroVertexBuffer();
        }
        float[] buffer = new float[getVertexCount() * 3];
        int offset = 0;
        int k;
        for (int i = 0; i < polygonList.size(); i++) {
            List<Point3D> pointList = polygonList.get(i).getPoints();
            for (int j = 0; j < pointList.size(); j++) {
                k = offset + j * 3;
                Point3D p = pointList.get(j);
                buffer[k] = p.getX();
                buffer[k + 1] = p.getY();
                buffer[k + 2] = p.getZ();
            }
            offset += pointList.size() * 3;
        }
        return GeometryHelper.getInstance().toFloatBuffer(buffer);
    }

    /**
     * With one or two entries the first point serves as both corners; otherwise the bounding-box
     * minimum and maximum are used.
     */
    public void drawDimensions() {
        int count = points.size();
        if (count == 0) {
            return;
        }

        Point3D minPoint = points.get(0).copy();
        Point3D maxPoint = points.get(0).copy();

        if (count > 2) {
            minPoint = getMinPoint();
            maxPoint = getMaxPoint();
        }

        // Label offset from RulerController. The name sits 1.2 offsets above the top at size 1.1
        // offsets, and the area sits 1.2 below at size 0.9.
        float diff = RulerController.getInstance().getLabelOffset();

        Point3D cooked = maxPoint.copy();
        float cookedY = maxPoint.getY();
        cooked.setY(cookedY + 1.2f * diff);

        TextureRenderer name = new TextureRenderer(minPoint, cooked);
        name.drawLabelColored(ColorRgba.LILAC, 1.1f * diff, getNameLabel());

        Point3D areaPoint = maxPoint.copy();
        float areaY = maxPoint.getY();
        areaPoint.setY(areaY - 1.2f * diff);
        TextureRenderer areaLabel = new TextureRenderer(minPoint, areaPoint);
        areaLabel.drawLabelColored(ColorRgba.LILAC, 0.9f * diff, getAreaLabel());


    }

    /**
     * Returns the stored instance, not the argument, so the caller can edit the polygon's own
     * vertex.
     */
    public Point3D findEqualPoint(Point3D inPoint) {
        if (inPoint == null)
            return null;

        for (Point3D pp : points) {
            if (pp.equals(inPoint))
                return pp;
        }
        return null;
    }

    /**
     * Matches by isSamePosition instead of equals.
     */
    public Point3D findNearPoint(Point3D inPoint) {
        if (inPoint == null)
            return null;

        for (Point3D pp : points) {
            if (inPoint.isSamePosition(pp))
                return pp;
        }

        return null;
    }

    public Point3D getFirstPoint() {
        if (points.size() == 0)
            return null;

        return points.get(0);
    }

    /**
     * Example: closed [A,B,C,A] with A removed first drops index 0 to give [B,C,A]. The trailing A
     * then equals the last entry but not the new first B, so it is removed and B appended, giving
     * [B,C,B].
     */
    public void removePoint(Point3D deadPoint) {
        if (deadPoint == null)
            return;

        Iterator<Point3D> iter = points.iterator();
        while (iter.hasNext()) {
            Point3D point = iter.next();
            if (point.equals(deadPoint)) {
                if (point.equals(points.get(points.size() - 1)) &&
                        !point.equals(points.get(0))) {
                    // break is needed because points.add below changes the list behind the
                    // iterator.
                    iter.remove();
                    Point3D newStartPoint = points.get(0);
                    // A lone remaining point is not repeated; for example, [A,B] with B removed
                    // leaves [A].
                    if (points.size() > 1)
                        points.add(newStartPoint);
                    break;
                } else {
                    iter.remove();
                }
            }
        }

        // The area text is refreshed even when nothing matched.
        onPointChanged(deadPoint);
    }

    /**
     * Labels are not refreshed, so the area text keeps its old value until updateAreaLabel runs.
     */
    public synchronized void clearPoints() {
        points.clear();
    }

    @Override
    public synchronized Polygon clone() {
        // Copies closed, label, name and points; children and buffers are not carried over.
        final Polygon clone = new Polygon(closed);
        clone.label = label;
        clone.name = name;
        List<Point3D> list = clone.getPointList();
        for (int i = 0; i < points.size(); i++) {
            Point3D original = points.get(i);
            if (original != null) {
                // An entry that is the same reference as the first point reuses the clone's first
                // copy, so the clone keeps a shared closing point.
                Point3D duplication = original == points.get(0) && i > 0 ? list.get(0) : original.copy();
                list.add(duplication);
            }
        }
        // The clone has its own TextTexture objects, set from its label and its points.
        clone.nameLabel.setText(label);
        clone.updateAreaLabel();
        return (clone);
    }

    /**
     * Two decimals with a square-metre suffix, following the default locale's symbols; for
     * example, 12.3456 becomes "12.35 m²".
     */
    public String formatArea() {
        float area = computeArea();
        DecimalFormat df = new DecimalFormat("0.00");
        return (df.format(area) + " m\u00B2");

    }

    /**
     * The null check guards against the label object being absent.
     */
    public synchronized void updateAreaLabel() {
        if (areaLabel != null) {
            areaLabel.setText(formatArea());
        }
    }

    /**
     * Both label objects stay in place and only their textures are released.
     */
    public synchronized void resetLabels() {
        if (null != nameLabel) {
            nameLabel.releaseTexture();
        }
        if (null != areaLabel) {
            areaLabel.releaseTexture();
        }
    }

}
