/*
 * Mutable holder of an ordered point list; setPoints keeps the given list itself rather than a
 * copy.
 */
package app.contour;

import java.util.ArrayList;
import java.util.List;

import app.floorplan.Point3D;

/**
 * 轮廓点列表：ContourSplitter 拆分的输入和拆出的每一块。
 */
public class PointList {

	private List<Point3D> points = new ArrayList<Point3D>();

	public List<Point3D> getPoints() {
		return points;
	}

	public void setPoints(List<Point3D> points) {
		this.points = points;
	}
}
