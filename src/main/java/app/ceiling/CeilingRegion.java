/*
 * Turns one plan polygon into a ceiling region. Its points move into model space at a given
 * height, and each edge becomes a vertical Wall node registered with WallFinder. A bounding-box
 * center supplies the light location buffer. Everything is computed once in the constructor, so
 * creating a region registers its nodes as a side effect.
 */
package app.ceiling;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import app.crop.OffsetHelper;
import app.crop.RulerManager;
import app.crop.WallFinder;
import app.floorplan.Point3D;
import app.geometry.LineSegment;
import app.util.GeometryHelper;

public class CeilingRegion {
    private String keyPrefix = null;
    private String areaName = null;
    private AcsVector3f center = null; //For FloatBuffer
    private List<Point3D> points = new ArrayList<Point3D>(); //Original points
    private List<Point3D> scaledPoints = new ArrayList<Point3D>(); //Transformed points
    private List<Wall> nodes = new ArrayList<Wall>();

    /**
     * Plan point (3, 4) with floorWidth 2.7 becomes (3, 2.7, -4). The given list is stored by
     * reference, and the nodes and center come from the mapped points.
     */
    public CeilingRegion(String keyPrefix, List<Point3D> points, float floorWidth, String areaName) {
        this.keyPrefix = keyPrefix;
        this.areaName = areaName;
        this.points = points;
        List<Point3D> newPoints = new ArrayList<Point3D>();
        for (Point3D point : points) {
            //Plan Y becomes the negated Z, floorWidth becomes Y
            newPoints.add(new Point3D(point.getName(), point.getX(),
                    floorWidth, -point.getY()));
        }
        this.scaledPoints = newPoints;
        this.nodes = buildNodes(scaledPoints);
        this.center = computeCenter(this.scaledPoints);
    }

    /**
     * Midpoint of the X/Z bounding box, not the vertex average. Y is the wall height, not
     * floorWidth. X 0..4 and Z -6..-2 give (2, width, -4), and empty input gives null.
     */
    private AcsVector3f computeCenter(List<Point3D> points) {
        if (points.size() == 0) {
            return null;
        }
        Point3D point3D = points.get(0);
        AcsVector3f minModel = point3D.toVector3f();
        AcsVector3f maxModel = point3D.toVector3f(); //Copy

        for (Point3D tempModel : points) {
            if (tempModel.getX() < minModel.getX()) {
                minModel.setX(tempModel.getX());
            }
            if (tempModel.getZ() < minModel.getZ()) {
                minModel.setZ(tempModel.getZ());
            }
            if (tempModel.getX() > maxModel.getX()) {
                maxModel.setX(tempModel.getX());
            }
            if (tempModel.getZ() > maxModel.getZ()) {
                maxModel.setZ(tempModel.getZ());
            }
        }
        AcsVector3f vector = minModel.add(maxModel).multiK(0.5f);
        vector.y = RulerManager.getInstance().getWallHeight();
        return vector;
    }

    /**
     * One node per edge, the last joining the final point back to the first. Three points give 3
     * nodes, and a single point gives one node with both ends equal. The angle is taken in plan
     * coordinates (x, -z), end before start.
     */
    private List<Wall> buildNodes(List<Point3D> scaledPoints) {
        List<Wall> result = new ArrayList<Wall>();
        int count = scaledPoints.size();
        for (int i = 0; i < count; i++) {
            Point3D firstPoint = scaledPoints.get(i);
            Point3D secondPoint = scaledPoints.get((i + 1) % count);
            float[] vertices = computeNodeFaces(firstPoint, secondPoint);
            Point3D roomStart = new Point3D(firstPoint.getX(), -firstPoint.getZ(),0);
            Point3D roomEnd = new Point3D(secondPoint.getX(), -secondPoint.getZ(),0);
            float angle = GeometryHelper.getInstance().getDirectionAngle(roomEnd, roomStart);
            AcsVector3f normal = computeNodeNormal(firstPoint, secondPoint);
            //Create line segment
            LineSegment point3DS = new LineSegment(firstPoint, secondPoint);
            String segmentKey = GeometryHelper.getInstance().buildSegmentKey(this.keyPrefix, point3DS);
            Wall ceilingNode = new Wall(segmentKey, vertices, angle, point3DS);
            //Add to segment collections
            WallFinder.getInstance().add(ceilingNode);
            // The value stored as plane normal is the normal from computeNodeNormal.
            ceilingNode.setPlaneNormal(normal);
            result.add(ceilingNode);
        }
        return result;
    }

    /**
     * Normal of the triangle formed by second, first and second raised by majorStep, so it lies in
     * the vertical plane through the edge. Its sign follows computeTriangleNormal's winding.
     */
    private AcsVector3f computeNodeNormal(Point3D firstPoint, Point3D secondPoint) {
        float majorStep = RulerManager.getInstance().getMajorStep();
        AcsVector3f third = new AcsVector3f(secondPoint.getX(), secondPoint.getY() + majorStep, secondPoint.getZ());
        AcsVector3f normal = GeometryHelper.getInstance().computeTriangleNormal(secondPoint.toVector3f(), firstPoint.toVector3f(), third);
        return normal;
    }

    /**
     * Quad vertices in the order second, first, second raised, first raised. First (0,h,0), second
     * (2,h,0) and step s give 2,h,0, 0,h,0, 2,h+s,0, 0,h+s,0.
     */
    private float[] computeNodeFaces(Point3D firstPoint, Point3D secondPoint) {
        float majorStep = RulerManager.getInstance().getMajorStep();
        Point3D thirdPoint = new Point3D(firstPoint.getX(), firstPoint.getY() + majorStep, firstPoint.getZ());
        Point3D fourthPoint = new Point3D(secondPoint.getX(), secondPoint.getY() + majorStep, secondPoint.getZ());
        float[] vertices = new float[12]; //4 points
        copyVertex(vertices,0, secondPoint.getCoords());
        copyVertex(vertices,1, firstPoint.getCoords());
        copyVertex(vertices,2, fourthPoint.getCoords());
        copyVertex(vertices,3, thirdPoint.getCoords());
        return vertices;
    }

    /**
     * Writes the three floats of copied into floats index*3 to index*3+2 of source; copied needs
     * at least three values.
     */
    private void copyVertex(float[] source, int index, float[] copied) {
        final int xIndex = 0;
        final int zIndex = 2;
        source[(index * 3) + xIndex] = copied[xIndex];
        source[(index * 3) + xIndex + 1] = copied[xIndex + 1];
        source[(index * 3) + zIndex] = copied[zIndex];
    }

    public String getAreaName() {
        return this.areaName;
    }

    public List<Point3D> getPoints() {
        return this.points;
    }

    /**
     * Builds a new offset buffer from center on each call.
     */
    public FloatBuffer getBuffer() {
        return OffsetHelper.getInstance().toOffsetBuffer(center);
    }

    public String getKey() {
        return this.keyPrefix;
    }

    public List<Point3D> getScaledPoints() {
        return scaledPoints;
    }

    public List<Wall> getNodes() {
        return this.nodes;
    }
}
