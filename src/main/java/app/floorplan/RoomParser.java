/*
 * Turns a room JSON object into wall segments and five lists of opening segments, each entry
 * giving from and end points with integer x and y at z 0. Walls are read first; each opening list
 * is then read and passed to addSnappedWalls, which may append a wall for each opening, so later
 * kinds see walls added by earlier ones. An exception escaping the parse is reported, leaving any
 * list not yet reached empty.
 */
package app.floorplan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.error.ErrorReporter;
import app.geometry.LineSegment;
import app.util.PointUtils;

/**
 * 
 * Parser for Room JSON object.
 */
public class RoomParser {
	private List<LineSegment> walls = new ArrayList<LineSegment>();
	private List<LineSegment> casementWindows = new ArrayList<LineSegment>();
	private List<LineSegment> scoopWindows = new ArrayList<LineSegment>();
	private List<LineSegment> singleDoors = new ArrayList<LineSegment>();
	private List<LineSegment> slidingDoors = new ArrayList<LineSegment>();
	private List<LineSegment> entryDoors = new ArrayList<LineSegment>();

	public RoomParser(JSONObject designJson) {
		try {
			parseRoom(designJson);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * Returns null when findNearestWithinDistance, given limit 20, finds a projection of the
	 * opening's midpoint onto a current wall; otherwise builds a new segment from the opening's
	 * endpoints.
	 */
	private LineSegment snapWall(LineSegment wallSeg) {
		if (wallSeg == null) {
			return null;
		}		
		Point3D point = wallSeg.getMidpoint();
		List<Point3D> pointList = new ArrayList<Point3D>();
		Point3D nearestOnWall = null;
		for (LineSegment wall : walls) {
			nearestOnWall = PointUtils.getInstance().projectOntoSegment(wall.getStart(), wall.getEnd(), point);
			if (nearestOnWall != null) {
				nearestOnWall.setWall(wall);
				pointList.add(nearestOnWall);
			}
		}
		
		final float PROXIMITY_CM = 20f;
		
		nearestOnWall = PointUtils.getInstance().findNearestWithinDistance(point, pointList, PROXIMITY_CM);
		
		if (nearestOnWall != null) {
			// The query wall is already sufficiently close to an existing wall 
			return null;
		} else {
			// Each endpoint is swapped for a current wall endpoint found within 20 by
			// findNearbyPoint, else kept as parsed.
			Point3D start = findNearbyPoint(wallSeg.getStart());
			if (start == null) {
				start = wallSeg.getStart();
			}
			
			Point3D end = findNearbyPoint(wallSeg.getEnd());
			if (end == null) {
				end = wallSeg.getEnd();
			}
			
			final LineSegment ls = new LineSegment(start, end);
			return ls;
		}
	}
	
	/**
	 * Appends to walls while looping over the opening list, so each wall added here is a snap
	 * target for the next opening in the same list.
	 */
	private void addSnappedWalls(List<LineSegment> windowWalls) {
		LineSegment snapped = null;
		for (LineSegment lineSegment : windowWalls) {
			snapped = snapWall(lineSegment);
			if (snapped != null) {
				walls.add(snapped);
			}
		}
	}

	private LineSegment parseWall(JSONObject wallJson) {
		if (wallJson == null) {
			return null;
		}
		final JSONObject from = wallJson.optJSONObject("from");
		if (from == null) {
			return null;
		}
		// isNull is checked first because optInt would turn a missing or null x into 0; a missing
		// coordinate drops the entry, while a fractional one such as 12.7 is truncated to 12.
		final Integer x1 = from.isNull("x") ? null : from.optInt("x");
		if(x1 == null) {
			return null;
		}
		final Integer y1 = from.isNull("y") ? null : from.optInt("y");
		if(y1 == null) {
			return null;
		}
		final JSONObject end = wallJson.optJSONObject("end");
		if (end == null) {
			return null;
		}
		final Integer x2 = end.isNull("x") ? null : end.optInt("x");
		if(x2 == null) {
			return null;
		}
		final Integer y2 = end.isNull("y") ? null : end.optInt("y");
		if(y2 == null) {
			return null;
		}

		final float z = 0f;

		final Point3D start = new Point3D(x1, y1, z);
		final Point3D endPoint = new Point3D(x2, y2, z);
		final LineSegment wall = new LineSegment(start, endPoint);

		return wall;
	}

	private List<LineSegment> parseWalls(JSONArray walls) {
		final List<LineSegment> ret = new ArrayList<LineSegment>();
		// An absent key gives a null array from optJSONArray and so an empty list.
		if (walls == null) {
			return ret;
		}
		final int length = walls.length();
		for (int i = 0; i < length; i++) {
			// Caught per entry, so a non-object entry is reported and skipped while the rest of
			// the array is still read.
			try {
				final JSONObject wall = walls.getJSONObject(i);
				final LineSegment wallSeg = parseWall(wall);
				if (wallSeg != null) {
					ret.add(wallSeg);
				}
			} catch (JSONException e) {
				ErrorReporter.getInstance().report(e);
			}
		}
		return ret;
	}

	private Point3D findNearbyPoint(Point3D source) {
		if (source == null) {
			return null;
		}

		// Rebuilt on every call from the current walls, including walls appended by earlier snaps.
		List<Point3D> pointList = collectPoints();

		final float PROXIMITY_CM = 20f;
		Point3D nearest = PointUtils.getInstance().findNearestWithinDistance(source, pointList, PROXIMITY_CM);
		if (nearest == null) {
			return null;
		} else {
			return nearest;
		}
	}

	private List<Point3D> collectPoints() {
		List<Point3D> pointList = new ArrayList<Point3D>();
		for (LineSegment ls : walls) {
			final List<Point3D> endpoints = ls.toList();
			for (Point3D endpoint : endpoints) {
				endpoint.setWall(ls);
				pointList.add(endpoint);
			}
		}
		return pointList;
	}

	private void parseRoom(JSONObject room) {
		// A null room leaves every list empty.
		if (room == null) {
			return;
		}
		// Walls must be parsed before any opening list, because snapWall and findNearbyPoint read
		// this.walls.
		this.walls = parseWalls(room.optJSONArray("walls"));
		this.casementWindows = parseWalls(room.optJSONArray("casement_windows"));
		addSnappedWalls(this.casementWindows);
		this.scoopWindows = parseWalls(room.optJSONArray("scoop_windows"));
		addSnappedWalls(this.scoopWindows);
		this.singleDoors = parseWalls(room.optJSONArray("single_doors"));
		addSnappedWalls(this.singleDoors);
		this.slidingDoors = parseWalls(room.optJSONArray("sliding_doors"));
		addSnappedWalls(this.slidingDoors);
		this.entryDoors = parseWalls(room.optJSONArray("entry_doors"));
		addSnappedWalls(this.entryDoors);
	}

	public List<LineSegment> getScoopWindows() {
		return scoopWindows;
	}

	public List<LineSegment> getEntryDoors() {
		return entryDoors;
	}

	public List<LineSegment> getSingleDoors() {
		return singleDoors;
	}

	public List<LineSegment> getCasementWindows() {
		return casementWindows;
	}

	public List<LineSegment> getSlidingDoors() {
		return slidingDoors;
	}

	public List<LineSegment> getWalls() {
		return walls;
	}
}
