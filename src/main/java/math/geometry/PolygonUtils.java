/*
 * Geometry helpers for polygons given as lists of Point3D. Most tests work in the XZ plane and
 * ignore Y, but distances are measured in full 3D. nearestBoundaryPoint projects the point onto
 * each edge with closestPointOnSegment and keeps the closest result by distance. polygonsOverlap
 * combines edge crossing, tested by segmentsIntersect through orientation signs, with even-odd
 * vertex containment from containsPoint. Each polygon is closed implicitly by an edge from the
 * last vertex back to the first.
 */
package math.geometry;

import java.util.List;

import app.floorplan.Point3D;

/**
 * 几何运算相关的工具集
 */

public class PolygonUtils
{

    /**
     * The instance is created eagerly and holds no fields, so the single shared object carries no
     * state between calls.
     */
    private static PolygonUtils instance = new PolygonUtils();

    private PolygonUtils()
    {
    }

    public static PolygonUtils getInstance()
    {
        return instance;
    }

    /**
     * 计算两点间距离
     *
     * @param point1
     * 、point2
     * @return 返回两点间距离
     */
    private float distance(Point3D point1, Point3D point2)
    {
        // The Y difference is included, so a projected point that kept a different Y still adds
        // that gap.
        float distance = (float) Math.sqrt((float) Math.pow(point2.getX() - point1.getX(), 2)
                + (float) Math.pow(point2.getY() - point1.getY(), 2) + (float) Math.pow(point2.getZ() - point1.getZ(), 2));
        return distance;
    }

    /**
     * 计算点point到线段（pt1，pt2）的最近点
     *
     * @param point
     * point
     * @param pt1
     * pt1
     * @param pt2
     * pt2
     * @return 最近点
     */
    private Point3D closestPointOnSegment(Point3D point, Point3D pt1, Point3D pt2)
    {
        if (point == null)
        {
            return null;
        }

        if (pt1 == null)
        {
            return null;
        }

        if (pt2 == null)
        {
            return null;
        }

        Point3D closestPoint = null;

        float x = 0;
        float z = 0;

        // A segment with equal X at both ends has no finite slope. x is fixed, and the point's Z
        // is clamped into the segment's Z range.
        if (pt2.getX() == pt1.getX())
        {
            x = pt2.getX();
            z = Math.max(Math.min(pt1.getZ(), pt2.getZ()), Math.min(point.getZ(), Math.max(pt1.getZ(), pt2.getZ())));
        }
        else
        {
            // For the segment (0,0) to (2,2) and the point (2,0) in XZ, m = 1, x = (0 + 0 + 2) / 2
            // = 1 and z = 1, so the foot of the perpendicular is (1,1).
            float m = (pt2.getZ() - pt1.getZ()) / (pt2.getX() - pt1.getX());
            x = (float) ((Math.pow(m, 2) * pt1.getX() + (point.getZ() - pt1.getZ()) * m + point.getX()) / (Math
                    .pow(m, 2) + 1));
            z = m * (x - pt1.getX()) + pt1.getZ();
        }

        Point3D ptMin = pt1;
        Point3D ptMax = pt2;
        if (pt1.getX() > pt2.getX())
        {
            ptMin = pt2;
            ptMax = pt1;
        }

        // Clamping compares only X. An endpoint that wins is returned as the endpoint object
        // itself, with its own Y, while an interior foot is a new point that takes the query
        // point's Y.
        if (x < ptMin.getX())
        {
            closestPoint = ptMin;
        }
        else if (x > ptMax.getX())
        {
            closestPoint = ptMax;
        }
        else
        {
            closestPoint = new Point3D(x, point.getY(), z);
        }

        return closestPoint;
    }

    /**
     * 计算向量r->p与r->q在XZ平面上的叉积
     *
     * @param p
     * p
     * @param q
     * q
     * @param r
     * r
     * @return r->p与r->q的叉积
     */
    private double orientation(Point3D p, Point3D q, Point3D r)
    {
        // This is the XZ cross product of (p-r) and (q-r). It is positive when q lies
        // counter-clockwise from p around r, negative when clockwise, and 0 when the three points
        // are collinear.
        double orientation = (p.getX() - r.getX()) * (q.getZ() - r.getZ()) - (q.getX() - r.getX())
                * (p.getZ() - r.getZ());

        return orientation;
    }

    /**
     * 计算点point到polygon各边的最近点
     *
     * @param point
     * point
     * @param polygon
     * polygon
     * @return 最近点
     */
    public Point3D nearestBoundaryPoint(Point3D point, List<Point3D> polygon)
    {
        if (point == null)
        {
            return null;
        }

        float distance = Float.MAX_VALUE;
        Point3D ptNearest = null;

        // An empty polygon runs no loop and returns null. Edges whose projection is null, because
        // of a null vertex, are skipped.
        int count = polygon.size();

        for (int i = 0; i < count; i++)
        {
            Point3D ptStart = polygon.get(i);
            Point3D ptEnd = polygon.get((i + 1) % count);

            Point3D ptPerpendicular = closestPointOnSegment(point, ptStart, ptEnd);
            if (ptPerpendicular == null)
            {
                continue;
            }

            float pp = distance(point, ptPerpendicular);
            if (pp < distance)
            {
                distance = pp;
                ptNearest = ptPerpendicular;
            }
        }

        return ptNearest;
    }

    /**
     * 计算point是否包含在polygon中
     *
     * @param point
     * point点
     * @param polygon
     * polygon
     * @return 如果包含在polygon中，则返回true，否则false
     */
    public boolean containsPoint(Point3D point, List<Point3D> polygon)
    {
        int i, nvert = polygon.size();
        boolean c = false;

        for (i = 0; i < nvert; i++)
        {
            Point3D pointI = polygon.get(i);
            Point3D pointJ = polygon.get((i + 1) % nvert);
            // Edges with equal Z at both ends are skipped, since a ray along X never crosses them
            // at a single point.
            if ((pointI.getZ() == pointJ.getZ()))
            {
                continue;
            }

            // Together with the >= test below, the Z range is half-open: [min, max). A vertex
            // shared by two edges is therefore counted once, not twice, so the parity stays
            // correct.
            if ((point.getZ() < Math.min(pointI.getZ(), pointJ.getZ())))
            {
                continue;
            }

            if ((point.getZ() >= Math.max(pointI.getZ(), pointJ.getZ())))
            {
                continue;
            }

            // A ray goes from the point toward +X, and the flag flips once for each edge crossed
            // to its right. For the square (0,0),(4,0),(4,4),(0,4) and the point (1,1), only the
            // edge x=4 crosses at x>1, giving one flip, so the result is true.
            if ((((double) (point.getZ() - pointI.getZ()) * (pointJ.getX() - pointI.getX()) / (pointJ.getZ() - pointI
                    .getZ())) + pointI.getX()) > point.getX())
                c = !c;
        }
        return c;
    }

    /**
     * 计算两个polygon是否有交叠，如果一个包含在另一个中，就返回true
     *
     * @param polygon1
     * polygon1
     * @param polygon2
     * polygon2
     * @return 是否有交叠，如果一个包含在另一个中，就返回true
     */
    public boolean polygonsOverlap(List<Point3D> polygon1, List<Point3D> polygon2)
    {
        int count1 = polygon1.size();
        int count2 = polygon2.size();

        for (int i = 0; i < count1; i++)
        {
            Point3D p1 = polygon1.get(i);
            Point3D p2 = polygon1.get((i + 1) % count1);

            for (int j = 0; j < count2; j++)
            {
                Point3D q1 = polygon2.get(j);
                Point3D q2 = polygon2.get((j + 1) % count2);
                if (segmentsIntersect(p1, p2, q1, q2))
                {
                    return true;
                }
            }
        }

        // Edges can fail to cross when one polygon lies wholly inside the other, so vertex
        // containment is checked both ways. Empty polygons give false.
        for (Point3D point : polygon1)
        {
            if (containsPoint(point, polygon2))
            {
                return true;
            }
        }

        for (Point3D point : polygon2)
        {
            if (containsPoint(point, polygon1))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断两条线段是否相交
     *
     * @param p1
     * p1
     * @param q1
     * q1
     * @param p2
     * p2
     * @param q2
     * q2
     * @return 是否相交
     */
    public boolean segmentsIntersect(Point3D p1, Point3D q1, Point3D p2, Point3D q2)
    {
        // Segment 1 is p1-q1 and segment 2 is p2-q2. Disjoint X or Z bounding ranges rule out an
        // intersection cheaply.
        if (Math.max(p1.getX(), q1.getX()) < Math.min(p2.getX(), q2.getX()))
        {
            return false;
        }

        if (Math.max(p1.getZ(), q1.getZ()) < Math.min(p2.getZ(), q2.getZ()))
        {
            return false;
        }

        if (Math.max(p2.getX(), q2.getX()) < Math.min(p1.getX(), q1.getX()))
        {
            return false;
        }

        if (Math.max(p2.getZ(), q2.getZ()) < Math.min(p1.getZ(), q1.getZ()))
        {
            return false;
        }

        // A negative product means p2 and q2 lie strictly on the same side of line p1-q1. The
        // second pair tests p1 and q1 against line p2-q2 in the same way.
        double d1 = orientation(p2, q1, p1);
        double d2 = orientation(q1, q2, p1);
        if ((d1 * d2) < 0)
        {
            return false;
        }

        d1 = orientation(p1, q2, p2);
        d2 = orientation(q2, q1, p2);

        if ((d1 * d2) < 0)
        {
            return false;
        }

        // A product of 0 is let through, so segments that only touch at an endpoint or lie
        // collinear count as intersecting.
        return true;
    }

}
