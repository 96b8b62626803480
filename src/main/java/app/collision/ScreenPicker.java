/*
 * Turns a screen position into a normalized world-space ray at construction and tests that ray
 * against oriented boxes. pickPoint hands the ray to the box's own intersection routine.
 * pickDistance walks six faces built from the box corners and intersects each face plane in
 * rayPlaneHit. It accepts a hit either inside the face polygon or on the face's first edge within
 * a y range. The ray fields stay null if the screen ray cannot be built or an exception is
 * reported, and rayPlaneHit then returns null.
 */
package app.collision;

import app.acs.webview.SceneRenderer;
import app.error.ErrorReporter;
import app.floorplan.Point3D;
import app.geometry.LineSegment;
import app.util.GeometryHelper;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕点拾取类
 *
 */
public class ScreenPicker
{
	private AcsVector3f origin = null;
	private AcsVector3f direction = null;
	private AcsVector3f endPoint = null;

	public ScreenPicker(float x, float y)
	{
		try
		{
			ViewportPoint screenPoint = new ViewportPoint(x, y);
			// The current viewport size from SceneRenderer is needed to unproject the screen
			// point; a null ray leaves origin and direction null.
			LineSegment ray = screenPoint.getRay(SceneRenderer.viewportWidth, SceneRenderer.viewportHeight);
			if (ray == null) return;

			Point3D start = ray.getStart();
			Point3D end = ray.getEnd();

			AcsVector3f startPoint = new AcsVector3f(start.getX(), start.getY(), start.getZ());
			AcsVector3f endPoint = new AcsVector3f(end.getX(), end.getY(), end.getZ());

			// Direction runs from the near-plane point to the far-plane point; setRay then
			// normalizes it in place.
			AcsVector3f direction = endPoint.minus(startPoint);

			this.endPoint = endPoint;
			this.setRay(startPoint, direction);
		} catch (Exception e)
		{
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 射线与平面的交点
	 */
	private AcsVector3f rayPlaneHit(AcsVector3f origin, AcsVector3f direction,
			List<AcsVector3f> vertices)
	{
		if (origin == null) return null;
		if (direction == null) return null;

		// A face with two equal neighbouring vertices, last and first included, is treated as
		// degenerate and gets no hit.
		if (!allEdgesDistinct(vertices)) return null;

		float ox = origin.x;
		float oy = origin.y;
		float oz = origin.z;
		float dx = direction.x;
		float dy = direction.y;
		float dz = direction.z;

		float t; // 交点参数
		float e, f;
		AcsVector3f normal = GeometryHelper.getInstance().computeTriangleNormal(
				vertices.get(0), vertices.get(1), vertices.get(2));
		if (normal == null) return null;

		AcsVector3f firstPoint = vertices.get(0);

		if (firstPoint == null) return null;

		float px = firstPoint.x;
		float py = firstPoint.y;
		float pz = firstPoint.z;

		float nx = normal.x;
		float ny = normal.y;
		float nz = normal.z;

		// f is the dot product of normal and direction; within 1e-3 of zero the ray is taken as
		// parallel to the plane.
		f = nx * dx + ny * dy + nz * dz;

		if (Math.abs(f) <= 1e-3f)
		{
			return null; // 平行或线段不与平面相交
		}
		e = (nx * (px - ox) + ny * (py - oy) + nz * (pz - oz));
		// Solving n·(o + t·d − p) = 0 gives t = e / f, and the normal's sign cancels. Example:
		// origin (0,0,0), direction (0,0,1) and a plane through (0,0,5) with normal (0,0,1) give f
		// = 1, e = 5, t = 5 and hit (0,0,5).
		t = e / f;

		// A negative t lies behind the ray origin.
		if (t < 0) return null;

		float hitX = ox + dx * t;
		float hitY = oy + dy * t;
		float hitZ = oz + dz * t;

		AcsVector3f hitPoint = new AcsVector3f(hitX, hitY, hitZ);
		return hitPoint;
	}

	private void setRay(AcsVector3f origin,AcsVector3f direction) {
		this.origin = origin;
		this.direction = direction;

		if(this.direction != null) {
			// This normalizes the same object stored in this.direction, so t in rayPlaneHit is
			// measured in world units.
			direction.normalize();
		}
	}

	/**
	 * 检查数组中相邻两点是否均不相同（存在相邻相同点时返回false）
	 */
	private boolean allEdgesDistinct(List<AcsVector3f> vertices)
	{
		int vnum = vertices.size();
		for (int i = 0; i < vnum; i++)
		{
			AcsVector3f v1 = vertices.get(i);
			// The modulo wraps the last vertex back to the first, closing the polygon.
			AcsVector3f v2 = vertices.get((i + 1) % vnum);

			if (v1.equals3D(v2)) return false;
		}

		return true;
	}

	/**
	 * 点的y坐标是否在a、b的y范围内（在边界上时返回true）
	 */
	private boolean isInRange(AcsVector3f point, AcsVector3f a, AcsVector3f b)
	{
		boolean flag = false;
		if (point == null) return flag;
		if (a == null) return flag;
		if (b == null) return flag;

		float minY;
		float maxY;
		minY = a.y;
		maxY = b.y;

		// Endpoints may come in either order, and swapping makes the bounds ascending. For
		// example, a.y = 3 and b.y = 1 test the inclusive range [1, 3].
		if (minY > maxY)
		{
			float temp = minY;
			minY = maxY;
			maxY = temp;
		}

		if (point.y < minY || point.y > maxY) return flag;

		flag = true;

		return flag;
	}

	/**
	 * 射线与包围盒各面的最近交点距离，无交点时返回-1
	 */
	private float getBoxDistance(AcsVector3f origin,
								 AcsVector3f direction, OrientedBox aabb)
	{
		if (aabb == null) return -1;

		float t = Float.MAX_VALUE;

		AcsVector3f []corners = aabb.getCorners();

		List<AcsVector3f> faceVertices = new ArrayList<AcsVector3f>();

		// 6个面
		faceVertices.clear();
		faceVertices.add(corners[2]);
		faceVertices.add(corners[3]);
		faceVertices.add(corners[7]);
		faceVertices.add(corners[6]);
		t = faceDistance(origin, direction, faceVertices);
		// The first face seeds t. A non-positive or missing hit becomes the no-hit sentinel, so
		// later faces can only lower it.
		if(!(t > 0 && t < Float.MAX_VALUE))
			t = Float.MAX_VALUE;

		faceVertices.clear();
		faceVertices.add(corners[0]);
		faceVertices.add(corners[1]);
		faceVertices.add(corners[5]);
		faceVertices.add(corners[4]);
		float temp = faceDistance(origin, direction, faceVertices);
		if (temp > 0 && temp < t)
		{
			t = temp;
		}

		faceVertices.clear();
		faceVertices.add(corners[0]);
		faceVertices.add(corners[1]);
		faceVertices.add(corners[3]);
		faceVertices.add(corners[2]);
		// The remaining four faces count only hits on the edge from their first to second corner,
		// within the y span of the second and third corners.
		temp = edgeDistance(origin, direction, faceVertices);
		if (temp > 0 && temp < t)
		{
			t = temp;
		}

		faceVertices.clear();
		faceVertices.add(corners[4]);
		faceVertices.add(corners[5]);
		faceVertices.add(corners[7]);
		faceVertices.add(corners[6]);
		temp = edgeDistance(origin, direction, faceVertices);
		if (temp > 0 && temp < t)
		{
			t = temp;
		}

		faceVertices.clear();
		faceVertices.add(corners[0]);
		faceVertices.add(corners[4]);
		faceVertices.add(corners[6]);
		faceVertices.add(corners[2]);
		temp = edgeDistance(origin, direction, faceVertices);
		if (temp > 0 && temp < t)
		{
			t = temp;
		}

		faceVertices.clear();
		faceVertices.add(corners[1]);
		faceVertices.add(corners[5]);
		faceVertices.add(corners[7]);
		faceVertices.add(corners[3]);
		temp = edgeDistance(origin, direction, faceVertices);
		if (temp > 0 && temp < t)
		{
			t = temp;
		}

		// If no face gave an accepted positive distance, -1 is reported.
		if (t == Float.MAX_VALUE) return -1;

		return t;
	}

	private float faceDistance(AcsVector3f origin, AcsVector3f direction,
							   List<AcsVector3f> faceVertices)
	{
		AcsVector3f hitPoint = rayPlaneHit(origin, direction, faceVertices);
		if (hitPoint == null) return -1;

		// 判断点是否在面内
		if (!GeometryHelper.getInstance().isPointInPolygon(hitPoint, faceVertices)) return -1;

		float distance = GeometryHelper.getInstance().distance3D(origin, hitPoint);

		return distance;
	}

	/**
	 * 射线与面的交点须在第一、二个顶点确定的线段上，返回到原点的距离
	 */
	private float edgeDistance(AcsVector3f origin, AcsVector3f direction, List<AcsVector3f> faceVertices)
	{
		AcsVector3f hitPoint = rayPlaneHit(origin, direction, faceVertices);
		if (hitPoint == null) return -1;

		// 点是否在线段上
		if (!GeometryHelper.getInstance().isPointOnSegment(
				hitPoint, faceVertices.get(0), faceVertices.get(1)))
		{
			return -1;
		}

		// 点是否在y范围内
		if (!isInRange(hitPoint, faceVertices.get(1), faceVertices.get(2)))
		{
			return -1;
		}

		float distance = GeometryHelper.getInstance().distance3D(origin, hitPoint);

		return distance;
	}
	/**
	 * 射线是否与包围盒相交，并返回交点
	 */
	public Point3D pickPoint(OrientedBox aabb)
	{
		if(aabb == null) return null;

		// Intersection is delegated entirely to the box, using the ray built in the constructor.
		return aabb.intersectRay(origin, direction); 
	}


	/**
	 * 拾取的点到原点距离
	 */
	public float pickDistance(OrientedBox aabb) {
		return this.getBoxDistance(origin, direction, aabb);
	}
}
