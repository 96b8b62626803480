/*
 * Breaks a polygon outline into pieces that can each be fan-triangulated, working only on x and y.
 * split cleans the input ring first, returns a convex ring whole, and otherwise runs ear clipping
 * on a counter-clockwise copy. Ear clipping emits one triangle per pass until three points remain,
 * or returns the unclippable rest as a single piece. All orientation tests go through cross and
 * share one EPSILON tolerance.
 */
package app.contour;

import java.util.ArrayList;
import java.util.List;

import app.floorplan.Point3D;

/**
 * 把简单多边形（可以是凹多边形）拆成凸块，每块都能从第一个点扇形三角化（PolygonUtils）。
 * 凸多边形原样返回；凹多边形用耳切法拆成三角形。只用 x、y。
 */
public class ContourSplitter {

	private static ContourSplitter instance = new ContourSplitter();

	/**
	 * Absolute tolerance for cross products: turns within plus or minus 1e-9 count as collinear,
	 * whatever the coordinate scale.
	 */
	private static final float EPSILON = 1e-9f;

	private ContourSplitter() {
	}

	public static ContourSplitter getInstance() {
		return instance;
	}

	/**
	 * 拆分轮廓。重复的相邻点和闭合用的末点先去掉，少于 3 个点时返回空列表。
	 */
	public List<PointList> split(PointList contour) {
		List<PointList> result = new ArrayList<PointList>();
		if (contour == null || contour.getPoints() == null) {
			return result;
		}

		List<Point3D> ring = new ArrayList<Point3D>();
		for (Point3D p : contour.getPoints()) {
			if (p == null) {
				continue;
			}
			if (!ring.isEmpty() && ring.get(ring.size() - 1).isSamePosition(p)) {
				continue;
			}
			ring.add(p);
		}
		// Drops trailing copies of the first point, so an explicitly closed ring A,B,C,A becomes
		// A,B,C.
		while (ring.size() > 1 && ring.get(0).isSamePosition(ring.get(ring.size() - 1))) {
			ring.remove(ring.size() - 1);
		}
		if (ring.size() < 3) {
			return result;
		}

		if (isConvex(ring)) {
			result.add(toPointList(ring));
			return result;
		}

		// 耳切法按逆时针方向进行
		if (signedArea(ring) < 0) {
			// After reversal the ring runs counter-clockwise, so in the loop below a positive
			// cross means a convex vertex that may be an ear.
			List<Point3D> reversed = new ArrayList<Point3D>();
			for (int i = ring.size() - 1; i >= 0; i--) {
				reversed.add(ring.get(i));
			}
			ring = reversed;
		}

		while (ring.size() > 3) {
			int count = ring.size();
			boolean clipped = false;
			// Each pass removes exactly one vertex, either collinear or an ear, then rescans from
			// index 0, so the outer loop ends after at most size minus 3 passes or on the first
			// pass that clips nothing.
			for (int i = 0; i < count; i++) {
				Point3D prev = ring.get((i - 1 + count) % count);
				Point3D cur = ring.get(i);
				Point3D next = ring.get((i + 1) % count);
				float turn = cross(prev, cur, next);
				if (Math.abs(turn) <= EPSILON) {
					// 共线的点不围成面积，直接去掉
					ring.remove(i);
					clipped = true;
					break;
				}
				if (turn < 0) {
					continue;
				}
				// A vertex inside or on the candidate triangle means cutting it off would overlap
				// the rest of the polygon, so this corner is not an ear.
				if (containsOtherPoint(ring, prev, cur, next)) {
					continue;
				}
				List<Point3D> triangle = new ArrayList<Point3D>();
				triangle.add(prev);
				triangle.add(cur);
				triangle.add(next);
				result.add(toPointList(triangle));
				ring.remove(i);
				clipped = true;
				break;
			}
			if (!clipped) {
				// 自相交等无法切耳的情况：剩下的部分作为一块返回
				result.add(toPointList(ring));
				return result;
			}
		}

		// The last three points become the final triangle unless they are collinear;
		// (0,0),(1,0),(2,0) gives cross 0 and adds nothing.
		if (Math.abs(cross(ring.get(0), ring.get(1), ring.get(2))) > EPSILON) {
			result.add(toPointList(ring));
		}
		return result;
	}

	private PointList toPointList(List<Point3D> points) {
		PointList list = new PointList();
		list.setPoints(new ArrayList<Point3D>(points));
		return list;
	}

	/**
	 * z of (b - a) x (c - b); positive for a left (counter-clockwise) turn at b.
	 */
	private float cross(Point3D a, Point3D b, Point3D c) {
		return (b.getX() - a.getX()) * (c.getY() - b.getY()) - (b.getY() - a.getY()) * (c.getX() - b.getX());
	}

	private float signedArea(List<Point3D> ring) {
		float area = 0;
		int count = ring.size();
		for (int i = 0; i < count; i++) {
			Point3D p = ring.get(i);
			Point3D q = ring.get((i + 1) % count);
			// Shoelace sum, positive for counter-clockwise order: (0,0),(1,0),(1,1),(0,1) sums to
			// 2, giving area 1.
			area += p.getX() * q.getY() - q.getX() * p.getY();
		}
		return area * 0.5f;
	}

	private boolean isConvex(List<Point3D> ring) {
		boolean positive = false;
		boolean negative = false;
		int count = ring.size();
		for (int i = 0; i < count; i++) {
			float turn = cross(ring.get(i), ring.get((i + 1) % count), ring.get((i + 2) % count));
			if (turn > EPSILON) {
				positive = true;
			} else if (turn < -EPSILON) {
				negative = true;
			}
			// The ring is convex when all non-collinear turns share one sign; collinear turns set
			// neither flag.
			if (positive && negative) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when a vertex of the ring other than a, b and c lies inside or on the triangle.
	 */
	private boolean containsOtherPoint(List<Point3D> ring, Point3D a, Point3D b, Point3D c) {
		for (Point3D p : ring) {
			if (p == a || p == b || p == c) {
				continue;
			}
			// Points at the same position as a corner, such as duplicates, are not counted as
			// lying inside.
			if (p.isSamePosition(a) || p.isSamePosition(b) || p.isSamePosition(c)) {
				continue;
			}
			if (cross(a, b, p) >= -EPSILON && cross(b, c, p) >= -EPSILON && cross(c, a, p) >= -EPSILON) {
				return true;
			}
		}
		return false;
	}
}
