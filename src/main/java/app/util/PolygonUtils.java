/*
 * Singleton of planar polygon helpers for Point3D outlines, using only x and y to decide winding.
 * computeTotalArea and triangulate both hand the outline to ContourSplitter, then walk each
 * returned piece as a fan from its first point. The area path sums Heron's formula over the fan
 * triangles. The triangulation path emits the same triangles as vertex triples, after forcing
 * counterclockwise order with isCounterClockwise and the in-place reverse.
 */
package app.util;

import app.contour.ContourSplitter;
import app.contour.PointList;
import app.floorplan.Point3D;
import app.geometry.RulerController;
import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * 多边形算法工具类
 */
public class PolygonUtils {
	
	private static PolygonUtils instance = new PolygonUtils();
	
	private PolygonUtils() {
	}
	
	/**
	 * Emits n-2 triangles for n points, (0,1,2), (0,2,3) and so on, three vectors each. Pieces
	 * with fewer than 3 points add nothing.
	 */
	private void appendTriangleStrip(List<Point3D> list, List<AcsVector3f> result) {
		if(list.size() < 3) {
			return;
		}
		List<Point3D> copy = copyCounterClockwise(list);
		Point3D pnt0 = copy.get(0);
		for(int i = 0; i <= copy.size() - 3; i++) {
			Point3D pnt1 = copy.get(i+1);
			Point3D pnt2 = copy.get(i+2);
			result.add(pnt0.toVector3f());
			result.add(pnt1.toVector3f());
			result.add(pnt2.toVector3f());
		}
	}

	public static PolygonUtils getInstance() {
		return instance;
	}
	
	/**
	 * 计算面积
	 * @param list
	 * @return
	 */
	private float computeArea(List<Point3D> list) {
		// Same fan as appendTriangleStrip but without reordering; Heron's formula uses only side
		// lengths, so the winding does not change the sum.
		if(list.size() < 3) {
			return 0;
		}
		float area = 0;
		Point3D pnt0 = list.get(0);
		for(int i = 0; i <= list.size() - 3; i++) {
			Point3D pnt1 = list.get(i+1);
			Point3D pnt2 = list.get(i+2);
			area += triangleArea(pnt0, pnt1, pnt2);
		}
		return area;
	}
	
	/**
	 * 翻转
	 */
	public void reverse(List<Point3D> list) {
		int size = list.size();
		// Swaps mirror pairs up to the middle; with an odd size the centre element stays in place.
		for(int i = 0; i < size / 2; i++) {
			Point3D pnt0 = list.get(i);
			Point3D pnt1 = list.get(size - i - 1);
			list.set(i, pnt1);
			list.set(size - i - 1, pnt0);
		}
	}

	/**
	 * 计算多边形的总面积
	 * @param points
	 * @return float 返回拆分后的多边形面积之和
	 */
	public float computeTotalArea(List<Point3D> points) {
		// Points go to the splitter as given; an empty split result gives 0.
		PointList pointList = new PointList();
		pointList.setPoints(points);
		List<PointList> list = ContourSplitter.getInstance().split(pointList);
		float sum = 0;
		for(PointList one: list) {
			float area = computeArea(one.getPoints());
			sum += area;
		}
		return sum;
	}

	/**
	 * 生成逆时针顺序点位
	 * 
	 * @param list
	 * @return
	 */
	public List<Point3D> copyCounterClockwise(List<Point3D> list) {
		// The Point3D objects are shared with the input list; only their order in the new list may
		// differ.
		List<Point3D> copy = new ArrayList<Point3D>();
		int size = list.size();
		for(int i = 0; i < size; i++) {
			copy.add(list.get(i));
		}
		if(size < 3) {
			return copy;
		}
		if(!isCounterClockwise(copy)) {
			reverse(copy);
		}
		return copy;
	}

	/**
	 * 生成顺时针顺序点位
	 * 
	 * @param list
	 * @return
	 */
	public List<Point3D> copyClockwise(List<Point3D> list) {
		List<Point3D> copy = new ArrayList<Point3D>();
		int size = list.size();
		for(int i = 0; i < size; i++) {
			copy.add(list.get(i));
		}
		if(size < 3) {
			return copy;
		}
		if(isCounterClockwise(copy)) {
			reverse(copy);
		}
		return copy;
	}

	public List<AcsVector3f> triangulate(List<Point3D> points) {
		ArrayList<AcsVector3f> result = new ArrayList<AcsVector3f>();
		// Copied into a new list first, so the splitter receives a view of this copy, not the
		// caller's list.
		List copy = new ArrayList();
		copy.addAll(points);
		PointList pointList = new PointList();
		pointList.setPoints(copy.subList(0, copy.size()));
		List<PointList> list = ContourSplitter.getInstance().split(pointList);
		for(PointList one: list) {
			appendTriangleStrip(one.getPoints(), result);
		}
		return result;
	}
	
	/**
	 * 计算三角形面积(海伦公式)
	 * @param pt0
	 * @param pt1
	 * @param pt2
	 * @return float 0-N范围的数值
	 */
	public float triangleArea(Point3D pt0, Point3D pt1, Point3D pt2) {
		// Each side is the distance times 0.01. Sides of 300, 400 and 500 become 3, 4 and 5, so p
		// = 6, dv = 6*3*2*1 = 36 and the area is 6.
		float a = (float) (RulerController.getInstance().distance(pt0, pt1) * 0.01);
		float b = (float) (RulerController.getInstance().distance(pt1, pt2) * 0.01);
		float c = (float) (RulerController.getInstance().distance(pt2, pt0) * 0.01);
		float p = (a + b + c) / 2;
		float dv = p * (p - a) * (p - b) * (p - c);
		// 规避三点共线或趋于共线的情况
		if(dv <= 1E-6f) {
			// dv is the squared area, so any area up to 0.001 returns 0. This also keeps a
			// slightly negative value from float rounding away from sqrt.
			return 0;
		}
		return (float) Math.sqrt(dv);
	}

	/**
	 * 多边形的点是否为逆时针方向
	 * @return boolean
	 */
	public boolean isCounterClockwise(List<Point3D> points) {
		int size = points.size();
		if(size < 3) {
			return false;
		}
		Point3D pnt0 = points.get(0);
		// The vertex with the largest x (then largest y) is a corner of the convex hull, so the
		// turn at that vertex gives the winding of the whole outline.
		int findex = 0;
		//获取x最大的点, 如果同x值,取y最大
		for(int i = 0; i < size; i++) {
			Point3D pnt1 = points.get(i);
			if((pnt1.getX() > pnt0.getX()) || (pnt1.getX() == pnt0.getX() && pnt1.getY() > pnt0.getY())) {
				findex = i;
				pnt0 = pnt1;
			}
		}
		// Neighbours wrap around: for findex 0 the previous point is the last one.
		int index1 = (findex - 1 + size) % size;
		int index2 = (findex + 1) % size;
		Point3D p1 = points.get(index1);
		Point3D p2 = points.get(findex);
		Point3D p3 = points.get(index2);
		// Cross product of edge p1->p2 and edge p2->p3. For (0,0), (1,0), (1,1) the chosen point
		// is (1,1), with p1 = (1,0) and p3 = (0,0). That gives v = 0*(-1) - 1*(-1) = 1, so the
		// result is true; a zero turn also counts as counterclockwise.
		float v = (p2.getX() - p1.getX()) * (p3.getY() - p2.getY()) - (p2.getY() - p1.getY()) * (p3.getX() - p2.getX());
		if(v < 0) {
			// 正表示逆时针,负表示顺时针 
			return false;
		} else {
			return true;
		}
	}

}
