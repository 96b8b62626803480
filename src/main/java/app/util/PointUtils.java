/*
 * Planar geometry helpers for floor-plan points: intersections, nearest-point snapping,
 * projection, interpolation, bounding boxes, point-in-polygon and segment containment tests,
 * collinearity and edge lookup. Interpolation, projection and bounding boxes compute in x and y,
 * taking z from one input or using 0. Tolerances are either a fixed 0.00001 or distances divided
 * by DisplayConfig.scale. isSegmentInside combines the others: isPointInPolygon, then
 * projectOntoSegment with isSamePoint for points on an edge, then intersectSegments for crossings.
 */
package app.util;

import app.display.DisplayConfig;
import app.floorplan.Point3D;
import app.geometry.LineSegment;
import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.d2.opengl.view.AcsD2OpenglView;

import java.util.List;

public class PointUtils {
  private static PointUtils INSTANCE = new PointUtils();

  private PointUtils() {
  }

  public static PointUtils getInstance() {
    return INSTANCE;
  }

  public AcsVector3f intersectLines(final AcsVector3f a1, final AcsVector3f a2, final AcsVector3f b1, final AcsVector3f b2) {
    return GeometryHelper.getInstance().intersectLines(a1, a2, b1, b2, 0.00001f);
  }

  public AcsVector3f intersectSegments(AcsVector3f a1, AcsVector3f a2, AcsVector3f k1, AcsVector3f k2) {
    return GeometryHelper.getInstance().intersectSegmentsStrict(a1, a2, k1, k2, 0.00001f);
  }

  public AcsVector3f intersectPoints(Point3D a1, Point3D a2, Point3D k1, Point3D k2) {
    if (a1 == null) {
      return null;
    }
    if (a2 == null) {
      return null;
    }
    if (k1 == null) {
      return null;
    }
    if (k2 == null) {
      return null;
    }
    return intersectSegments(a1.toVector3f(), a2.toVector3f(), k1.toVector3f(), k2.toVector3f());
  }
  
  public float getSnapTolerance() {
    // The snap distance is divided by the display scale: scale 2 gives 0.05 and scale 0.5 gives
    // 0.2; while AcsD2OpenglView.editingLayout is set, a fixed 0.03 applies instead.
    float eps = 0.1f / DisplayConfig.scale;
    if (AcsD2OpenglView.editingLayout) {
      eps = 0.03f;
    }
    return eps;
  }

  public Point3D findNearestInRange(Point3D oldPoint, List<Point3D> points) {
    if (oldPoint == null) {
      return null;
    }
    // An empty list yields null; ties keep the earlier point because only a strictly smaller
    // distance replaces it. For example, distances 0.2 and 0.05 with tolerance 0.1 return the
    // second point, while a nearest distance of 0.12 returns null.
    if (points.size() <= 0) {
      return null;
    }
    
    Point3D newPoint = points.get(0);
    float eps = GeometryHelper.getInstance().distanceBetweenPoints(newPoint, oldPoint);
    for (int p = 1, count = points.size(); p < count; p++) {
      Point3D temp = points.get(p);
      float ep = GeometryHelper.getInstance().distanceBetweenPoints(temp, oldPoint);
      if (eps > ep) {
        newPoint = points.get(p);
        eps = ep;
      }
    }
    
    float eps2 = getSnapTolerance();
    
    if (eps > eps2) {
      return null;
    } else {
      return newPoint;
    }
  }

  public Point3D findNearestWithinDistance(Point3D oldPoint, List<Point3D> points, float distance) {
    if (oldPoint == null) {
      return null;
    }
    if (points.size() <= 0) {
      return null;
    }
    
    Point3D newPoint = points.get(0);
    float eps = GeometryHelper.getInstance().distanceBetweenPoints(newPoint, oldPoint);
    for (int p = 1, count = points.size(); p < count; p++) {
      Point3D temp = points.get(p);
      float ep = GeometryHelper.getInstance().distanceBetweenPoints(temp, oldPoint);
      if (eps > ep) {
        newPoint = points.get(p);
        eps = ep;
      }
    }
    
    // The limit is inclusive: a nearest distance exactly equal to distance still returns the
    // point.
    if (eps > distance) {
      return null;
    } else {
      return newPoint;
    }
  }

  public Point3D findNearestPoint(Point3D oldPoint, List<Point3D> points) {
    if (oldPoint == null) {
      return null;
    }
    if (points.size() <= 0) {
      return null;
    }
    // Same scan as the two methods above but with no distance limit, so any non-empty list returns
    // a point.
    Point3D newPoint = points.get(0);
    float eps = GeometryHelper.getInstance().distanceBetweenPoints(newPoint, oldPoint);
    for (int p = 1, count = points.size(); p < count; p++) {
      Point3D temp = points.get(p);
      float ep = GeometryHelper.getInstance().distanceBetweenPoints(temp, oldPoint);
      if (eps > ep) {
        newPoint = points.get(p);
        eps = ep;
      }
    }
    return newPoint;
  }  
  
  public AcsVector3f pointOnLine(LineSegment line, float ratio) {
    if (line == null) {
      return null;
    }
    Point3D start = line.getStart();
    if (start == null) {
      return null;
    }
    Point3D end = line.getEnd();
    if (end == null) {
      return null;
    }
    return interpolate(start.toVector3f(), end.toVector3f(), ratio);
  }

  public AcsVector3f interpolate(AcsVector3f start, AcsVector3f end, float ratio) {
    if (start == null) {
      return null;
    }
    if (end == null) {
      return null;
    }
    // Linear blend: ratio 0 gives start, 1 gives end, and values outside 0..1 extrapolate; e.g.
    // (0,0) to (10,4) at 0.25 gives (2.5,1), with z taken from start.
    float x = start.getX() * (1 - ratio) + end.getX() * ratio;
    float y = start.getY() * (1 - ratio) + end.getY() * ratio;
    return new AcsVector3f(x, y, start.getZ());
  }

  public Point3D projectOntoSegment(Point3D a, Point3D b, Point3D c) {
    if (a == null) {
      return null;
    }
    if (b == null) {
      return null;
    }
    if (c == null) {
      return null;
    }

    // A segment shorter than 0.00001 on both axes has no direction to project onto, so it yields
    // null.
    if (Math.abs(b.getX() - a.getX()) <= 0.00001f && Math.abs(b.getY() - a.getY()) <= 0.00001f) {
      return null;
    }

    float x;
    float y;

    // Near-vertical and near-horizontal segments are handled separately so the slope k below never
    // divides by a tiny x difference; the foot keeps c's y (or x) and is rejected outside the
    // segment's inclusive span.
    if (Math.abs(b.getX() - a.getX()) <= 0.00001f) {
      x = (b.getX() + a.getX()) / 2f;
      y = c.getY();
      float min = a.getY();
      float max = b.getY();
      if (min > max) {
        min = b.getY();
        max = a.getY();
      }
      if (y < min || y > max) {
        return null;
      }
    } else if (Math.abs(b.getY() - a.getY()) <= 0.00001f) {
      y = (b.getY() + a.getY()) / 2f;
      x = c.getX();
      float min = a.getX();
      float max = b.getX();
      if (min > max) {
        min = b.getX();
        max = a.getX();
      }
      if (x < min || x > max) {
        return null;
      }
    } else {
      float k = (b.getY() - a.getY()) / (b.getX() - a.getX());
      // Foot of the perpendicular from c onto y = k(x - ax) + ay; e.g. a (0,0), b (4,4), c (0,4)
      // give k 1, x (0 + 4 + 0) / 2 = 2 and y 2.
      x = (float) ((Math.pow(k, 2) * a.getX() + k * (c.getY() - a.getY()) + c.getX()) / (Math.pow(k, 2) + 1));
      y = k * (x - a.getX()) + a.getY();
      if (a.getX() > b.getX()) {
        Point3D temp = b;
        b = a;
        a = temp;
      }
      if (x < a.getX() || x > b.getX()) {
        return null;
      }
    }
    return new Point3D(x, y, c.getZ());
  }
  
  public LineSegment boundingBox(List<Point3D> points) {
    if (points.size() <= 0) {
      return null;
    }
    
    // A single pass tracks all four extremes; the box comes back as a LineSegment from (minX,
    // minY, 0) to (maxX, maxY, 0), e.g. points (1,5) and (3,2) give (1,2)-(3,5).
    float minX = Float.MAX_VALUE;
    float maxX = -Float.MAX_VALUE;
    float minY = Float.MAX_VALUE;
    float maxY = -Float.MAX_VALUE;
    
    for(Point3D point : points) {
      if (minX > point.getX()) {
        minX = point.getX();
      }
      if (minY > point.getY()) {
        minY = point.getY();
      }      
      if (maxX < point.getX()) {
        maxX = point.getX();
      }
      if (maxY < point.getY()) {
        maxY = point.getY();
      }      
    }
    Point3D start = new Point3D(minX, minY, 0);
    Point3D end = new Point3D(maxX, maxY, 0);
    LineSegment boundingBox = new LineSegment(start, end);
    return boundingBox;
  }  

  /**
   * 判断点是否在多边形内（射线法）
   * 
   * @param point
   * @param polygon
   * @return
   */
  public boolean isPointInPolygon(Point3D point, List<Point3D> polygon) {
    if (point == null) {
      return false;
    }
    
    boolean oddNodes = false;

    int count = polygon.size();
    int j = 0;

    for (int i = 0; i < count; i++) {
      Point3D pi = polygon.get(i);
      if (pi == null) {
        continue;
      }
      // Edges wrap from the last vertex back to the first; a null vertex drops both edges that
      // touch it.
      j = ((i + 1) % count);
      Point3D pj = polygon.get(j);      
      if (pj == null) {
        continue;
      }
      // Horizontal edges are skipped, and the half-open test min <= y < max counts a vertex shared
      // by two edges once; a crossing counts only strictly right of the point. For the square
      // (0,0),(4,0),(4,4),(0,4) and point (1,2), only the edge at x 4 counts, so the result is
      // true.
      if (pi.getY() == pj.getY()) {
        continue;
      }
      if (point.getY() < Math.min(pi.getY(), pj.getY())) {
        continue;
      }
      if (point.getY() >= Math.max(pi.getY(), pj.getY())) {
        continue;
      }
      double x = (double) (point.getY() - pi.getY()) * (pj.getX() - pi.getX()) / (pj.getY() - pi.getY()) + pi.getX();
      if (x > point.getX()) {
        oddNodes = !oddNodes;
      }
    }
    return oddNodes;
  }
  
  /**
   * True when the segment a-b lies inside the polygon or on its edges: both ends and the middle
   * are inside or on an edge, and the segment crosses no edge away from the ends.
   */
  public boolean isSegmentInside(Point3D a, Point3D b, List<Point3D> polygon) {
    if (a == null) {
      return false;
    }
    if (b == null) {
      return false;
    }
    // The middle check catches a segment whose ends both sit on the boundary but which runs
    // outside between them, touching edges only at its ends, which the crossing loop below
    // ignores.
    Point3D middle = new Point3D((a.getX() + b.getX()) * 0.5f, (a.getY() + b.getY()) * 0.5f, a.getZ());
    if (!isInsideOrOnEdge(a, polygon) || !isInsideOrOnEdge(b, polygon) || !isInsideOrOnEdge(middle, polygon)) {
      return false;
    }
    int count = polygon.size();
    for (int i = 0; i < count; i++) {
      Point3D q1 = polygon.get(i);
      Point3D q2 = polygon.get((i + 1) % count);
      if (q1 == null || q2 == null) {
        continue;
      }
      AcsVector3f cross = intersectSegments(a.toVector3f(), b.toVector3f(), q1.toVector3f(), q2.toVector3f());
      if (cross == null) {
        continue;
      }
      Point3D c = new Point3D(cross);
      // Contacts at the segment's own ends or at polygon vertices, within isSamePoint tolerance,
      // are allowed; any other crossing means the segment leaves the polygon.
      if (isSamePoint(c, a) || isSamePoint(c, b) || isSamePoint(c, q1) || isSamePoint(c, q2)) {
        continue;
      }
      return false;
    }
    return true;
  }

  private boolean isInsideOrOnEdge(Point3D point, List<Point3D> polygon) {
    // The ray test can go either way for a point lying exactly on an edge, so a point whose
    // projection onto some edge falls within isSamePoint tolerance of itself also counts.
    if (isPointInPolygon(point, polygon)) {
      return true;
    }
    int count = polygon.size();
    for (int i = 0; i < count; i++) {
      Point3D foot = projectOntoSegment(polygon.get(i), polygon.get((i + 1) % count), point);
      if (foot != null && isSamePoint(foot, point)) {
        return true;
      }
    }
    return false;
  }

  public boolean isSamePoint(Point3D a, Point3D b) {
    if (a == null) {
      return false;
    }
    if (b == null) {
      return false;
    }
    
    // The tolerance is divided by the display scale: scale 1 allows 0.03 and scale 3 allows 0.01;
    // the bound is inclusive.
    float eps = 0.03f / DisplayConfig.scale;
    
    float distance = GeometryHelper.getInstance().distanceBetweenPoints(a, b);
    if (distance <= eps) {
      return true;
    }
    
    return false;
  }

  //判断连续的三个点是否共线。
  public boolean isCollinear(Point3D p0, Point3D p1, Point3D p2) {
    // A missing point is reported as collinear.
    if (p0 == null) {
      return true;
    }
    if (p1 == null) {
      return true;
    }
    if (p2 == null) {
      return true;
    }
    
    float aoA = GeometryHelper.getInstance().getDirectionAngle(p0, p1);
    float aoB = GeometryHelper.getInstance().getDirectionAngle(p1, p2);
    // Taking the difference modulo 180 treats opposite directions as the same line: angles 10 and
    // 190 give 0, and 0.5 and 359.8 give 179.3, both collinear.
    float eps = Math.abs(aoA - aoB) % 180;
    if (eps < 1.0f) {
      return true;
    }
    if (eps > 179.0f) {
      return true;
    }
    return false;
  }
  
  public boolean hasEdge(Point3D start, Point3D end, List<Point3D> points) {
    if (start == null) {
      return false;
    }
    if (end == null) {
      return false;
    }
    LineSegment edge = new LineSegment(start, end);
    // Checks each consecutive pair, including the closing edge from last to first, using
    // LineSegment.equals for the match; pairs with a null vertex are skipped.
    for (int i = 0, count = points.size(); i < count; i++) {
      Point3D v1 = points.get(i);
      if (v1 == null) { 
        continue;
      }
      Point3D v2 = points.get((i + 1) % count);
      if (v2 == null) { 
        continue;
      }
      LineSegment segment = new LineSegment(v1, v2);
      if (segment.equals(edge)) {
        return true;
      }
    }
    
    return false;
  }
}
