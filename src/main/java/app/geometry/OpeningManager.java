/*
 * Keeps the shared list of wall openings and the plan bitmaps they use as textures, and runs every
 * edit on that list. loadBitmaps fills the bitmap fields, which opening constructors read through
 * the getters, so it must run before any openings are created. Openings enter through addOpening,
 * addOpeningOfType, setOpenings or restoreOpenings. The destroy methods only mark an opening
 * DESTROYED and remove its model, so it stays in the list, and drawAll, pickOpening and isBlocked
 * skip it. Moves are checked by isBlocked, which compares the offset spans of openings on the same
 * wall line through isOutsideSpan and isBetween.
 */
package app.geometry;

import com.jalbevik.acs.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

import app.floorplan.Point3D;
import app.furniture.FurnitureObjectFactory;
import app.item.ItemCategory;
import app.item.ItemState;
import app.error.ErrorReporter;
import app.util.GeometryHelper;
import app.util.PointUtils;

import java.util.ArrayList;
import java.util.List;

public class OpeningManager {

	private Bitmap doorBitmap = null;
	
	private Bitmap doorBitmapFlipped = null;
	
	private Bitmap moveDoorBitmap = null;
	
	private Bitmap moveDoorBitmapFlipped = null;
	
	private Bitmap singleWindowBitmap = null;
	
	private Bitmap singleWindowBitmapAlt = null;
	
	private Bitmap bayWindowBitmap = null;
	
	private Bitmap bayWindowBitmapAlt = null;
	
	private Bitmap wallBitmap = null;
	
	private Bitmap wallBitmapAlt = null;
	
	/**
	 * This is the live list: setOpenings replaces it with the caller's list object and getOpenings
	 * hands it out, so outside changes to either one reach this manager directly.
	 */
	private List<PlaneItem> openings;
	
	/**
	 * One and only instance.
	 */
	private static OpeningManager instance = new OpeningManager();
	
	private OpeningManager() {
		this.openings = new ArrayList<PlaneItem>();
	}
	
	public static OpeningManager getInstance() {
		return instance;
	}
	
	/**
	 * Matching uses LineSegment.equals, so every opening on that wall is marked destroyed and has
	 * its model removed; the entries stay in the list.
	 */
	public synchronized void destroyOpeningsOn(LineSegment line) {
		
		if (null == line) {
			return;
		}
		
		for (PlaneItem opening : this.openings) {
			
			if (null == opening) {
				continue;
			}

			if (line.equals(opening.getLine())) {
				opening.setState(ItemState.DESTROYED);
				FurnitureObjectFactory.getInstance().removeModel(opening);
			}

		}
	}

	public synchronized void destroyOpening(PlaneItem selectedOpening) {
		
		if (null == selectedOpening) {
			return;
		}
		
		selectedOpening.setState(ItemState.DESTROYED);
		
		FurnitureObjectFactory.getInstance().removeModel(selectedOpening);
	}

	/**
	 * Any opening whose line starts or ends at this point, as tested with isSamePosition, is
	 * destroyed and its model removed.
	 */
	public synchronized void destroyOpeningsAt(Point3D point) {
		
		if (null == point) {
			return;
		}
		
		for (PlaneItem opening : this.openings) {
			
			if (null == opening) {
				continue;
			}

			LineSegment line = opening.getLine();
			if (null == line) {
				continue;
			}

			Point3D start = line.getStart();
			Point3D end = line.getEnd();

			if (point.isSamePosition(start) 
					|| point.isSamePosition(end)) {
				opening.setState(ItemState.DESTROYED);
				FurnitureObjectFactory.getInstance().removeModel(opening);
			}

		}
	}
	
	/**
	 * Applies each opening's transform in list order, including destroyed entries.
	 */
	public synchronized void updateAll() {
		for (PlaneItem opening : this.openings) {
			opening.applyTransform();
		}
	}
	
	/**
	 * Check if the given marker is between the two other markers.
	 */
	private boolean isBetween(Point3D m1, Point3D m2, Point3D m) {
		if (null == m1) {
			return false;
		}
		
		if (null == m2) {
			return false;
		}
		
		if (null == m) {
			return false;
		}
		
		// The axis is chosen as follows: if m1 and m2 share x within 0.0015, the test runs on y;
		// if they share y, it runs on x; a diagonal pair passes when m lies strictly inside on
		// either axis. The inequalities are strict and assume m1 is the lower corner, so m=(0,1)
		// counts as between (0,0) and (0,2), while m=(0,2) does not.
		float xDelta = Math.abs(m1.getX() - m2.getX());
		if (xDelta <= 0.0015f) {
			if (m1.getY() < m.getY() && m.getY() < m2.getY()) {
				return true;
			}
		}
		
		float yDelta = Math.abs(m1.getY() - m2.getY());
		if (yDelta <= 0.0015f) {
			if (m1.getX() < m.getX() && m.getX() < m2.getX()) {
				return true;
			}
		}
		
		/**
		 * If both x and y differ, check both axes.
		 */
		boolean xDual = (xDelta > 0.0015f);
		boolean yDual = (yDelta > 0.0015f);
		if (xDual && yDual) {
			if (m1.getX() < m.getX() && m.getX() < m2.getX()) {
				return true;
			}
			
			if (m1.getY() < m.getY() && m.getY() < m2.getY()) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Check if the span between the first two markers is outside
	 * the span between the third and forth markers.
	 */
	private boolean isOutsideSpan(Point3D m1, Point3D m2, Point3D m3, Point3D m4) {
		if (null == m3) {
			return false;
		}
		
		if (null == m4) {
			return false;
		}
		
		if (null == m1) {
			return false;
		}
		
		if (null == m2) {
			return false;
		}
		
		// The axis is picked by comparing m1 with m3 only. On a vertical wall from y=0 to y=10, an
		// offset span from y=-1 to y=2 is outside because m1.y < m3.y.
		float xDelta = Math.abs(m1.getX() - m3.getX());
		if (xDelta <= 0.0015f
				&& (m1.getY() < m3.getY() || m2.getY() > m4.getY())) {
			return true;
		}
		
		float yDelta = Math.abs(m1.getY() - m3.getY());
		if (yDelta <= 0.0015f
				&& (m1.getX() < m3.getX() || m2.getX() > m4.getX())) {
			return true;
		}
		
		/**
		 * If both x and y differ, check both axes.
		 */
		boolean xDual = (xDelta > 0.0015f);
		boolean yDual = (yDelta > 0.0015f);
		if (xDual && yDual) {
			// In the diagonal case, the span is outside if either offset corner passes the wall
			// corners on x or on y.
			return (m1.getX() < m3.getX() || m1.getY() < m3.getY()
					|| m2.getX() > m4.getX() || m2.getY() > m4.getY());
		}
		
		return false;
	}

	/**
	 * Test the marker after it's position is changed to identify whether its new
	 * place is in open area or some other opening.
	 * 
	 * @param selectedOpening
	 * @return true if the opening is blocked and false otherwise.
	 */
	private boolean isBlocked(PlaneItem selectedOpening) {
		
		if (null == selectedOpening) {
			return false;
		}

		LineSegment sourceLine = selectedOpening.getLine();
		if (null == sourceLine) {
			return false;
		}
		
		LineSegment sourceOffsetLine = selectedOpening.getScaledLine();
		if (null == sourceOffsetLine) {
			return false;
		}
		
		// Taking the min and max corners orders both spans the same way, since isOutsideSpan and
		// isBetween need the lower corner first.
		Point3D sourceStart = sourceLine.getMinCorner();
		Point3D sourceEnd = sourceLine.getMaxCorner();
		
		Point3D sourceOffsetStart = sourceOffsetLine.getMinCorner();
		Point3D sourceOffsetEnd = sourceOffsetLine.getMaxCorner();
				
		/**
		 * Test if offset line goes over the edges when the position is changed
		 */
		if (isOutsideSpan(sourceOffsetStart, sourceOffsetEnd, sourceStart, sourceEnd)) {
			return true;
		}
		
		/**
		 * Check if the opening is on the same line with separation by other
		 * marker
		 */
		LineSegment reverseSourceLine = new LineSegment(sourceLine.getEnd(), sourceLine.getStart());
		
		// Only other live openings on the same wall line, stored in either direction, can block.
		// An opening counts as blocked when one of their offset corners lies strictly inside this
		// opening's offset span.
		for (PlaneItem opening : this.openings) {
			
			if (null == opening) {
				continue;
			}

			// A deleted opening stays in the list but no longer takes room on the wall.
			if (opening.getState() == ItemState.DESTROYED) {
				continue;
			}

			if (selectedOpening.equals(opening)) {
				continue;
			}
			
			LineSegment turningLine = opening.getLine();
			
			boolean sameLine = sourceLine.equals(turningLine);
			boolean sameRevLine = reverseSourceLine.equals(turningLine);
			
			if (!sameLine && !sameRevLine) {
				continue;
			}
			
			/**
			 * Get also the offset line and check if it lays between the markers
			 */
			LineSegment turningOffsetLine = opening.getScaledLine();
			if (null == turningOffsetLine) {
				continue;
			}
			
			if (isBetween(sourceOffsetStart, sourceOffsetEnd, 
					turningOffsetLine.getMinCorner())) {
				return true;
			}
			
			if (isBetween(sourceOffsetStart, sourceOffsetEnd, 
					turningOffsetLine.getMaxCorner())) {
				return true;
			}
		
		}
		
		return false;
	}

	private boolean updateOpeningSide(PlaneItem opening, LineSegment wallSide, Point3D endPoint) {
		
		if (null == opening) {
			return false;
		}

		LineSegment segment = opening.getLine();
		if (null == segment) {
			return false;
		}

		if (segment.equals(wallSide)) {

			// This is the ratio of the moved point along the wall side. An opening at or before it
			// gets its segment end moved to that point; an opening after it gets its start moved.
			// The LineSegment from getLine is changed in place, so every holder of that object
			// sees the new point.
			float position = GeometryHelper.getInstance().getSegmentRatio(wallSide, endPoint);
			if (opening.getPosition() <= position) {
				segment.setEnd(endPoint);
			} else {
				segment.setStart(endPoint);
			}

			// Returning true tells the caller that this side matched, so the reversed side is not
			// tried.
			return true;

		}
		
		return false;
	}
	
	public void flipOpening(PlaneItem opening) {
		
		if (null == opening) {
			return;
		}
		
		// Flipping is delegated to the opening; for a BayWindow, markMoved reverses its rotation.
		opening.markMoved();
	}
	
	public synchronized void setOpenings(List<PlaneItem> openings) {
		this.openings = openings;
	}
	
	public void restoreOpenings(List<PlaneItem> source) {
		
		List<PlaneItem> copies = new ArrayList<PlaneItem>();
		
		// Null entries are dropped, and each remaining item is replaced by its clone in the new
		// list.
		for (PlaneItem opening : source) {
			if (null == opening) {
				continue;
			}

			copies.add(opening.clone());
		}

		setOpenings(copies);
		
		// Each clone is rebound to the line object that FlatRoomLayout owns and that matches its
		// stored line, so the openings share line objects with the layout.
		for (PlaneItem opening : copies) {
			opening.setLine(
					FlatRoomLayout.getInstance().findOwnedLine(opening.getLine()));
		}
	}
	
	public synchronized void placeOpening(LineSegment line, Point3D movedPoint) {
		
		if (null == line) {
			return;
		}
		
		try {
			
			Point3D start = line.getStart();
			Point3D end = line.getEnd();
			// Only the wall's two points are passed on, because updateWallOpenings builds both
			// orientations itself.
			updateWallOpenings(start, end, movedPoint);
			
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	/**
	 * We've just moved the markers on the associated wall, so now we have to
	 * align the items found on the old wall.
	 * 
	 * @param start -
	 *            The initial point of the old wall
	 * @param end -
	 *            The end point of the old wall
	 * @param movedPoint -
	 *            the updated point of the moved marker
	 */
	public synchronized void updateWallOpenings(Point3D start, Point3D end, Point3D movedPoint) {
		
		if (null == start) {
			return;
		}
		
		if (null == end) {
			return;
		}
		
		if (null == movedPoint) {
			return;
		}
		
		try {
			
			// Both orientations are tried because an opening's line may be stored either way; the
			// continue keeps an opening from being updated twice.
			LineSegment firstHalf = new LineSegment(start, end);
			LineSegment secondHalf = new LineSegment(end, start);
			
			for (PlaneItem opening : this.openings) {
				
				boolean changedSegment = updateOpeningSide(opening, firstHalf, movedPoint);
				if (changedSegment) {
					continue;
				}

				updateOpeningSide(opening, secondHalf, movedPoint);
				
			}
			
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		
	}
	
	public void moveOpening(PlaneItem selectedOpening, float xySpan) {
		
		if (null == selectedOpening) {
			return;
		}
		
		// A move either way along the wall is checked. A blocked move is undone by sliding back
		// the same span.
		float originalPosition = selectedOpening.measureOffset();

		selectedOpening.slideAlongWall(xySpan);
		
		float newPosition = selectedOpening.measureOffset();
		// An unchanged offset needs no block check and leaves nothing to undo.
		if (originalPosition == newPosition) {
			return;
		}
		
		boolean positionBlocked = isBlocked(selectedOpening);
		
		if (!positionBlocked) {
			return;
		}
		
		// The undo slides by the negated span rather than restoring originalPosition.
		selectedOpening.slideAlongWall(-xySpan);
	}

	public synchronized PlaneItem addOpening(PlaneItem opening) {
		
		if (null == opening) {
			return null;
		}

		if (null == opening.getLine()) {
			return null;
		}

		// Duplicates by equals are rejected. A null return means nothing was added, which also
		// happens for a null opening or one without a line.
		if (containsOpening(opening)) {
			return null;
		}
		
		this.openings.add(opening);
		
		return opening;
	}

	/**
	 * Creates and appends in one step, with no line or duplicate check; CEILING and all other
	 * unlisted categories give null and add nothing.
	 */
	public synchronized PlaneItem addOpeningOfType(ItemCategory viewType) {

		PlaneItem opening = null;
		switch (viewType) {
		case DOOR_SINGLE:
			opening = new SwingDoorItem();
			break;
		case DOOR_MOVE:
			opening = new SlidingDoorItem();
			break;
		case WINDOW_SINGLE:
			opening = new SingleWindow();
			break;
		case WINDOW_BAY:
			opening = new BayWindow();
			break;
		default:
			break;
		}

		if (null != opening) {
			this.openings.add(opening);
		}

		return opening;
	}
	
	public synchronized void clearOpenings() {
		this.openings.clear();
	}

	public synchronized void deselectAll() {

		// Clears the reversed flag on every non-null opening.
		for (PlaneItem opening : this.openings) {
			if (null == opening) {
				continue;
			}

			opening.setReversed(false);
		}
	}

	/**
	 * This method only builds the opening and does not add it to the list. Unlike
	 * addOpeningOfType, it can also build a CeilingItem.
	 */
	public synchronized PlaneItem createOpening(ItemCategory viewType) {

		PlaneItem opening = null;
		switch (viewType) {
		case DOOR_SINGLE:
			opening = new SwingDoorItem();
			break;
		case DOOR_MOVE:
			opening = new SlidingDoorItem();
			break;
		case WINDOW_SINGLE:
			opening = new SingleWindow();
			break;
		case WINDOW_BAY:
			opening = new BayWindow();
			break;
		case CEILING:
			opening = new CeilingItem();
			break;
		default:
			break;
		}

		return opening;
	}

	public synchronized PlaneItem createOpeningByName(String openingType) {
		
		// Enum valueOf throws IllegalArgumentException for an unknown name and
		// NullPointerException for null.
		ItemCategory viewType = ItemCategory.valueOf(openingType);
		
		return createOpening(viewType);
	}

	public synchronized void tickAll() {
		
		try {
			
			for (PlaneItem opening : this.openings) {
				// Releases each opening's texture. The try wraps the whole loop, so one exception
				// leaves the later openings unreleased.
				opening.releaseTexture();
			}
			
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public synchronized void resetState() {
	}

	public synchronized void drawAll() {
		
		try {
			
			// Destroyed openings stay in the list but are not drawn. An exception escaping one
			// draw ends the loop for the rest of this pass.
			for (PlaneItem opening : this.openings) {
				
				if (opening.getState() == ItemState.DESTROYED) {
					continue;
				}

				opening.draw();
			}
			
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public Bitmap getWallBitmap() {
		return wallBitmap;
	}

	public Bitmap getWallBitmapAlt() {
		return wallBitmapAlt;
	}

	public Bitmap getDoorBitmap() {
		return doorBitmap;
	}
	
	public Bitmap getMoveDoorBitmap() {
		return moveDoorBitmap;
	}

	public Bitmap getDoorBitmapFlipped() {
		return doorBitmapFlipped;
	}
	
	public Bitmap getMoveDoorBitmapFlipped() {
		return moveDoorBitmapFlipped;
	}

	public Bitmap getBayWindowBitmap() {
		return bayWindowBitmap;
	}

	public Bitmap getBayWindowBitmapAlt() {
		return bayWindowBitmapAlt;
	}

	public Bitmap getSingleWindowBitmap() {
		return singleWindowBitmap;
	}

	public Bitmap getSingleWindowBitmapAlt() {
		return singleWindowBitmapAlt;
	}

	public synchronized PlaneItem findByName(String openingName) {
		
		if (null == openingName) {
			return null;
		}
		
		// Returns the first match in list order; an opening with a null name never matches.
		for (PlaneItem opening : this.openings) {
			if (openingName.equals(opening.getName())) {
				return opening;
			}
		}
		
		return null;
	}

	public synchronized List<PlaneItem> getOpenings() {
		return openings;
	}

	public synchronized List<PlaneItem> copyOpenings() {
		
		List<PlaneItem> duplicates = new ArrayList<PlaneItem>();
		
		// Returns a new list holding the clone of every non-null opening, so the internal list
		// itself is not handed out.
		for (PlaneItem opening : this.openings) {
			
			if (null == opening) {
				continue;
			}
			
			PlaneItem newOpening = opening.clone();
			
			duplicates.add(newOpening);
		}
		
		return duplicates;
	}

	public synchronized PlaneItem pickOpening(Point3D referencePoint) {
		
		if (null == referencePoint) {
			return null;
		}
		
		/**
		 * Check the openings if the marker is somewhere among them and if
		 * not return the nearest in range
		 */
		List<Point3D> ranges = new ArrayList<Point3D>();
		
		// An opening whose area contains the point wins at once, in list order. Otherwise, each
		// live opening's center is tagged with its opening, and the nearest center within range is
		// chosen.
		for (PlaneItem opening : this.openings) {

			if (opening.getState() == ItemState.DESTROYED) {
				continue;
			}
			
			if (opening.isInsideArea(referencePoint)) {
				return opening;
			}
			
			AcsVector3f center = opening.getCenter();
			// The center can be null, as for a BayWindow before its first draw sets it.
			if (null == center) {
				continue;
			}
			
			OpeningPoint centerPoint = new OpeningPoint(
					center.getX(), center.getY(), center.getZ());
			centerPoint.setOpening(opening);
			ranges.add(centerPoint);
		}

		Point3D nearestMarker = PointUtils.getInstance()
				.findNearestInRange(referencePoint, ranges);
		if (null == nearestMarker) {
			return null;
		}

		// The cast relies on findNearestInRange returning one of the listed points, all of which
		// are OpeningPoint.
		OpeningPoint openingMarker = (OpeningPoint) nearestMarker;
		return openingMarker.getOpening();
	}

	public void loadBitmaps(Activity activity) {
		
		if (null == activity) {
			return;
		}

		// An exception at any step is reported and leaves the later bitmaps null. Openings already
		// built keep the bitmaps they read at construction.
		try {

			Matrix matrix = new Matrix();
			// This matrix is a horizontal mirror; the flipped door bitmaps are built from the
			// originals with it, with filtering on.
			matrix.postScale(-1, 1);

			this.doorBitmap = BitmapFactory.decodeResource(activity
					.getResources(), R.drawable.plan_door);
			
			this.moveDoorBitmap = BitmapFactory.decodeResource(activity
					.getResources(), R.drawable.plan_sliding_door);

			this.doorBitmapFlipped = Bitmap.createBitmap(this.doorBitmap, 0, 0,
					this.doorBitmap.getWidth(), this.doorBitmap.getHeight(),
					matrix, true);
			
			this.moveDoorBitmapFlipped = Bitmap.createBitmap(this.moveDoorBitmap, 0, 0,
					this.moveDoorBitmap.getWidth(), moveDoorBitmap.getHeight(),
					matrix, true);
			
			this.singleWindowBitmap = BitmapFactory.decodeResource(activity
					.getResources(), R.drawable.plan_window);
			
			this.singleWindowBitmapAlt = BitmapFactory.decodeResource(activity
					.getResources(), R.drawable.plan_window_alt);

			this.bayWindowBitmap = BitmapFactory.decodeResource(activity
					.getResources(), R.drawable.plan_bay_window);
			
			this.bayWindowBitmapAlt = BitmapFactory.decodeResource(activity
					.getResources(), R.drawable.plan_bay_window_alt);
			
			this.wallBitmap = BitmapFactory.decodeResource(activity
					.getResources(), R.drawable.plan_wall);
			
			this.wallBitmapAlt = BitmapFactory.decodeResource(activity
					.getResources(), R.drawable.plan_wall_alt);
			
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

	}

	public synchronized boolean containsOpening(PlaneItem newOpening) {
		
		if (null == newOpening) {
			return false;
		}
		
		// Uses the candidate's equals and returns true on the first match.
		for (PlaneItem opening : this.openings) {
			if (newOpening.equals(opening)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Special 3D point to consider when searching for the opening item.
	 *
	 */
	class OpeningPoint extends Point3D {

		/**
		 * Back-reference set by pickOpening, so the result of the nearest-point search can be
		 * mapped back to its opening.
		 */
		private PlaneItem opening = null;
		
		public OpeningPoint(float x, float y, float z) {
			super(x, y, z);
		}

		public PlaneItem getOpening() {
			return opening;
		}

		public void setOpening(PlaneItem opening) {
			this.opening = opening;
		}
		
	}
	
}
