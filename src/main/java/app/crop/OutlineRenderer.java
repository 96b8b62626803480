/*
 * Draws a closed 36-segment ellipse outline on a horizontal plane from four points. The first pair
 * sets the length and direction of one axis and the centre, and the second pair sets only the
 * length of the other axis. PolygonBuilder computes the vertices around the origin, then rotates
 * and shifts them. The public methods join consecutive vertices into line segments at the first
 * point's height and pass them to NodeRenderer, either as solid lines of a given width or as
 * dotted lines.
 */
package app.crop;

import app.ceiling.NodeRenderer;
import app.floorplan.ColorRgba;
import app.floorplan.Point3D;
import app.geometry.LineSegment;
import app.util.GeometryHelper;
import math.geometry.VectorMath;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.util.ArrayList;
import java.util.List;

public class OutlineRenderer {
    private static OutlineRenderer instance = new OutlineRenderer();

    private OutlineRenderer() {
    }

    public static OutlineRenderer getInstance() {
        return instance;
    }

    /**
     * Any null point or a null color draws nothing.
     */
    public void drawPolygonWithWidth(AcsVector3f twPoint, AcsVector3f birthPoint,
                                     AcsVector3f crossPoint, AcsVector3f rdPoint, ColorRgba color, float width) {
        if (twPoint == null || birthPoint == null) {
            return;
        }

        if (crossPoint == null || rdPoint == null) {
            return;
        }

        if (color == null) {
            return;
        }

        // All vertices are drawn at twPoint's height. The heights of the other three points count
        // only through the distances.
        float y = twPoint.getY();
        PolygonBuilder builder = new PolygonBuilder(twPoint, birthPoint, crossPoint, rdPoint);
        List<AcsVector3f> centers = builder.getVertices();
        List<LineSegment> segments = new ArrayList<>();
        int n = centers.size();
        for (int i = 0; i < n; i++) {
            AcsVector3f p0 = centers.get(i);
            // The modulo closes the loop: with 36 vertices, i = 35 pairs with vertex 0.
            AcsVector3f p1 = centers.get((i + 1) % n);
            Point3D p0m = new Point3D(p0.x, y, p0.z);
            Point3D p1m = new Point3D(p1.x, y, p1.z);
            segments.add(new LineSegment(p0m, p1m));
        }

        NodeRenderer.getInstance().drawLineWidth(segments, color, width);
    }

    /**
     * Draws the same outline as drawPolygonWithWidth, but dotted and with no width argument.
     */
    public void drawPolygon(AcsVector3f twPoint, AcsVector3f birthPoint, AcsVector3f crossPoint, AcsVector3f rdPoint,
                            ColorRgba color) {
        if (twPoint == null || birthPoint == null) {
            return;
        }

        if (crossPoint == null || rdPoint == null) {
            return;
        }

        if (color == null) {
            return;
        }

        float y = twPoint.getY();
        PolygonBuilder builder = new PolygonBuilder(twPoint, birthPoint, crossPoint, rdPoint);
        List<AcsVector3f> centers = builder.getVertices();
        List<LineSegment> segments = new ArrayList<>();
        int n = centers.size();
        for (int i = 0; i < n; i++) {
            AcsVector3f p0 = centers.get(i);
            AcsVector3f p1 = centers.get((i + 1) % n);
            Point3D p0m = new Point3D(p0.x, y, p0.z);
            Point3D p1m = new Point3D(p1.x, y, p1.z);
            segments.add(new LineSegment(p0m, p1m));
        }

        NodeRenderer.getInstance().drawDotLine(segments, color);
    }

    /**
     * 用椭圆和旋转生成多边形的顶点。
     */
    class PolygonBuilder {
        /**
         * Stays empty when the constructor returns early on a null point.
         */
        private List<AcsVector3f> vertices = new ArrayList<>();

        /**
         * 36 vertices, one every 10 degrees.
         */
        private int segmentCount = 360 / 10;

        public PolygonBuilder(AcsVector3f twPoint_in, AcsVector3f birthPoint_in, AcsVector3f crossPoint_in,
                              AcsVector3f rdPoint_in) {
            if (twPoint_in == null || birthPoint_in == null) {
                return;
            }

            if (crossPoint_in == null || rdPoint_in == null) {
                return;
            }

            // Projects x and z onto a 2D plane, with z negated, to get the direction from twPoint
            // to birthPoint used for the rotation.
            Point3D two = new Point3D(twPoint_in.x, -twPoint_in.z, 0);
            Point3D birth = new Point3D(birthPoint_in.x, -birthPoint_in.z, 0);
            float angle = GeometryHelper.getInstance().getDirectionAngle(two, birth);

            // Example: twPoint (0,0,0) and birthPoint (4,0,0) give width 4, radiusWidth 2 and
            // centre (2,0,0).
            float width = GeometryHelper.getInstance().distance3D(twPoint_in, birthPoint_in);

            float radiusWidth = width * 0.5f;
            AcsVector3f unitPos = new AcsVector3f(
                    (twPoint_in.getX() + birthPoint_in.getX()) * 0.5f,
                    0.0f,
                    (twPoint_in.getZ() + birthPoint_in.getZ()) * 0.5f);

            // Only the length from crossPoint to rdPoint is used; its direction does not affect
            // the orientation.
            float height = GeometryHelper.getInstance().distance3D(crossPoint_in, rdPoint_in);
            float radiusHeight = height * 0.5f;

            List<AcsVector3f> points = makeEllipsePoints(radiusWidth, radiusHeight);
            // Each point is rotated about the Y axis first and then translated, so the ellipse
            // turns around its own centre.
            for (AcsVector3f p : points) {
                VectorMath.rotateYInPlace(p, angle);
                float x = p.getX() + unitPos.getX();
                float z = p.getZ() + unitPos.getZ();
                p.setX(x);
                p.setZ(z);
            }

            this.vertices = points;
        }

        private List<AcsVector3f> makeEllipsePoints(float radiusWidth, float radiusHeight) {
            List<AcsVector3f> points = new ArrayList<>();
            // A segment count of three or fewer yields no points.
            if (segmentCount <= 3) {
                return points;
            }

            float dStep = 360.0f / segmentCount;
            for (int i = 0; i < segmentCount; i++) {
                float dA = i * dStep;
                // 0.017453292 is π/180, which converts degrees to radians. With radii 2 and 1, i =
                // 0 gives (2,0,0), and i = 9 (90°) gives about (0,0,1).
                double radian = dA * 0.017453292f;
                float x = (float) (radiusWidth * Math.cos(radian));
                float z = (float) (radiusHeight * Math.sin(radian));
                points.add(new AcsVector3f(x, 0, z));
            }

            return points;
        }

        /**
         * Returns the internal list itself, not a copy.
         */
        public List<AcsVector3f> getVertices() {
            return vertices;
        }
    }
}
