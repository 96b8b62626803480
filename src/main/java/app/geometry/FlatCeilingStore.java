/*
 * Holds the ceiling polygons of the 2D plan as a singleton FlatBase, together with the line
 * handlers that draw their edges and length labels. Edits take a lock on a shared string literal.
 * addFlat drops a default-sized rectangle scaled by the ruler. addPoint snaps a tap onto an edge
 * and inserts a vertex. The remove methods queue affected points in selectedPoints and call
 * refreshAll. reload loads stored ceilings and records a baseline snapshot; saveCeiling and
 * exportRoom write the rooms out. createSnapshot and restoreSnapshot give UndoHistory its ceiling
 * part.
 */
package app.geometry;

import com.jalbevik.acs.common.vo.load.AcsStoreCeiling;
import com.jalbevik.acs.common.vo.load.AcsStoreFlat;
import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.selsalio.SelsaLioFactory;
import app.floorplan.Point3D;
import app.house.HouseStore;
import app.error.ErrorReporter;
import app.util.AppSettings;
import app.util.GeometryHelper;
import app.util.PointUtils;

public class FlatCeilingStore extends FlatBase {
    /**
     * Created eagerly; getInstance always returns this one object.
     */
    private static FlatCeilingStore instance = new FlatCeilingStore();

    /**
     * Passes the ceiling name prefix "c_", a display label and a false flag to FlatBase.
     */
    private FlatCeilingStore() {
        super("c_", "吊顶", false);
    }

    /**
     * Snaps a tap onto an edge and inserts it as a vertex. findNearestPoint supplies the closest
     * projection onto a room that does not contain the tap. Each room in turn is asked to insert
     * it, and the first that returns a point gives it an id. A null input, no projection or no
     * accepting room all give null.
     */
    private Point3D resolvePoint(Point3D point) {
        // String literals are interned, so every block in this class that locks this literal
        // shares one monitor.
        synchronized ("AcsD2FlatBase") {
            if (point == null) {
                return null;
            }

            Point3D nearest = findNearestPoint(point);
            if (nearest == null) {
                return null;
            }

            for (Polygon room : rooms) {
                Point3D anchor = room.insertPoint(nearest);
                if (anchor != null) {
                    ensurePointId(anchor);
                    return anchor;
                }
            }

            return null;
        }
    }

    public static FlatCeilingStore getInstance() {
        return instance;
    }

    /**
     * Turns every room into a store record of its name, label and vertex vectors; saveCeiling and
     * exportRoom both write this record out.
     */
    private AcsStoreCeiling buildCeiling() {
        List<AcsStoreFlat> flats = new ArrayList();

        for (Polygon polygon : getRooms()) {
            List<AcsVector3f> vectorList = GeometryHelper.getInstance().toVectorList(polygon.getPointList());
            flats.add(new AcsStoreFlat(polygon.getName(), polygon.getLabel(), vectorList));
        }

        AcsStoreCeiling ceiling = new AcsStoreCeiling();
        ceiling.setCeilings(flats);
        return ceiling;
    }

    /**
     * Order matters here. Lines touching the points queued in selectedPoints are removed before
     * that list is cleared. Then a LineHandler is registered for every room edge, replacing any
     * handler with an equal LineKey.
     */
    private void rebuildSegments() {
        removeLinesMatching(selectedPoints);
        selectedPoints.clear();
        List<LineSegment> lines = new ArrayList();

        for (Polygon polygon : rooms) {
            lines.addAll(polygon.getEdges());
        }

        for (LineSegment line : lines) {
            LineKey key = new LineKey(line);
            LineHandler renderer = new LineHandler(line);
            segmentRenders.put(key, renderer);
        }
    }

    // Adds a default-sized rectangular ceiling centred on the given point.
    public Polygon addFlat(Point3D point) {
        synchronized ("AcsD2FlatBase") {
            if (point == null) {
                return null;
            }

            // A scale of zero or less would give an infinite or inverted size, so no room is
            // added.
            float pixelsPerCm = RulerController.getInstance().getScale();
            if (pixelsPerCm <= 0.0F) {
                return null;
            }

            // The default sizes are divided by the scale; for example, a width of 300 at scale 2
            // gives a halfWidth of 75.
            double halfWidthPx = CeilingItem.defaultWidth * 0.5;
            double scale = pixelsPerCm;
            float halfWidth = (float) (halfWidthPx / scale);
            float halfHeight = (float) (CeilingItem.defaultHeight * 0.5 / scale);
            float centerX = point.getX();
            float centerY = point.getY();
            float z = point.getZ();
            // The corner with the smaller y is named top.
            Point3D topLeft = new Point3D(centerX - halfWidth, centerY - halfHeight, z);
            ensurePointId(topLeft);

            Point3D topRight = new Point3D(centerX + halfWidth, centerY - halfHeight, z);
            ensurePointId(topRight);

            Point3D bottomLeft = new Point3D(centerX - halfWidth, centerY + halfHeight, z);
            ensurePointId(bottomLeft);

            Point3D bottomRight = new Point3D(centerX + halfWidth, centerY + halfHeight, z);
            ensurePointId(bottomRight);

            // Corners go top-left, top-right, bottom-right, bottom-left. The first point is
            // appended again to close the ring, so the list holds five entries with the same
            // object at both ends.
            List<Point3D> points = new ArrayList();
            points.add(topLeft);
            points.add(topRight);
            points.add(bottomRight);
            points.add(bottomLeft);
            points.add(points.get(0));
            String name = this.nextRoomName();
            Polygon room = new Polygon(name, this.nextWallName(), points, false);
            // The room is added under the lock, before refreshAll redraws.
            rooms.add(room);
            this.refreshAll();
            return room;
        }
    }

    public Point3D addPoint(Point3D point) {
        // Any exception is reported and turned into a null result.
        try {
            Point3D resolved = resolvePoint(point);
            if (resolved == null) {
                return null;
            }

            // The new vertex is queued in selectedPoints, which rebuildSegments later consumes to
            // drop stale lines.
            selectedPoints.add(resolved);
            refreshAll();
            return resolved;
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
            return null;
        }
    }

    /**
     * Rooms with two or fewer inner points cannot form an area and are skipped. Each remaining
     * room's points also go to AlignmentGuides.updateAlignment, which appends to its aligned-node
     * list on every call.
     */
    public void drawAll() {
        synchronized ("AcsD2FlatBase") {
            if (rooms == null) {
                return;
            }

            for (Polygon room : rooms) {
                List<Point3D> points = getRoomInnerPoints(room);
                if (points.size() <= 2) {
                    continue;
                }

                drawRoomTexture(points, room);
                updateRoom(points, room, true);
                room.drawDimensions();
                AlignmentGuides.getInstance().updateAlignment(points);
                addCornerPoints(points);
            }

        }
    }

    /**
     * Rooms that contain the point are skipped. Every other room offers the projection from
     * findOrSplitPoint, and the nearest of these is returned.
     */
    public Point3D findNearestPoint(Point3D point) {
        synchronized ("AcsD2FlatBase") {
            List<Point3D> candidates = new ArrayList();

            for (Polygon room : rooms) {
                if (room.containsPoint(point)) {
                    continue;
                }

                Point3D projected = room.findOrSplitPoint(point);
                if (projected != null) {
                    candidates.add(projected);
                }
            }

            return PointUtils.getInstance().findNearestPoint(point, candidates);
        }
    }

    @Override
    protected float getLineWidth() {
        // The line width is a fifth of the handle size, so a handle of 20 gives 4.
        return RulerController.getInstance().getHandleSize() / 5.0F;
    }

    @Override
    public Point3D findPointAt(Point3D point) {
        // Collects each room's findPoint hit and keeps the nearest one within range.
        synchronized ("AcsD2FlatBase") {
            List<Point3D> projections = new ArrayList();

            for (Polygon room : rooms) {
                Point3D projected = room.findPoint(point);
                if (projected != null) {
                    projections.add(projected);
                }
            }

            return PointUtils.getInstance().findNearestInRange(point, projections);
        }
    }

    public void reload() {
        try {
            synchronized ("AcsD2FlatBase") {
                // Counters and rooms are reset before loading, so ids and names restart from zero.
                // With no stored ceiling the method returns with an empty list and takes no
                // snapshot.
                nextPointId = 0;
                rooms.clear();
                nextRoomId = 0;
                nextWallId = 0;
                AcsStoreCeiling ceiling = SelsaLioFactory.getInstance().getCeiling();
                if (ceiling == null) {
                    return;
                }

                loadRooms(ceiling.getCeilings());
                // Ids are assigned after all rooms are loaded and before the snapshot, so the
                // baseline includes them.
                assignPointIds();
                // 载入的吊顶作为改动的基准
                takeSnapshot();
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }

    }

    /**
     * Removes only the first room with that name. Its points join selectedPoints after the lock is
     * released, then refreshAll runs. A null name returns before any refresh.
     */
    public void removeFlat(String name) {
        List<Point3D> removedPoints = new ArrayList();
        synchronized ("AcsD2FlatBase") {
            if (name == null) {
                return;
            }

            Iterator<Polygon> roomIterator = rooms.iterator();

            while (roomIterator.hasNext()) {
                Polygon room = roomIterator.next();
                if (room.getName().equals(name)) {
                    roomIterator.remove();
                    removedPoints.addAll(room.getPoints());
                    break;
                }
            }
        }

        selectedPoints.addAll(removedPoints);
        refreshAll();
    }

    /**
     * Matches on the floor room name that FlatRoomLayout finds for each ceiling's points, and
     * removes every match rather than only the first.
     */
    public void removeFlatsByName(String name) {
        List<Point3D> removedPoints = new ArrayList();
        synchronized ("AcsD2FlatBase") {
            if (name == null) {
                return;
            }

            Iterator<Polygon> roomIterator = rooms.iterator();

            while (roomIterator.hasNext()) {
                Polygon room = roomIterator.next();
                String roomName = FlatRoomLayout.getInstance().findRoomNameFor(room.getPointList());
                if (name.equals(roomName)) {
                    roomIterator.remove();
                    removedPoints.addAll(room.getPoints());
                }
            }
        }

        selectedPoints.addAll(removedPoints);
        refreshAll();
    }

    /**
     * Takes the point out of every room and drops any room left with fewer than three points. The
     * point is queued in selectedPoints even when no room held it.
     */
    public void removePointFromFlats(Point3D point) {
        synchronized ("AcsD2FlatBase") {
            Iterator<Polygon> roomIterator = rooms.iterator();

            while (roomIterator.hasNext()) {
                Polygon room = roomIterator.next();
                if (room == null) {
                    continue;
                }

                room.removePoint(point);
                if (room.getPointList().size() < 3) {
                    roomIterator.remove();
                }
            }
        }

        selectedPoints.add(point);
        refreshAll();
    }

    /**
     * Builds and writes the record under the lock; failures are reported and not rethrown.
     */
    public void saveCeiling() {
        try {
            synchronized ("AcsD2FlatBase") {
                AcsStoreCeiling ceiling = this.buildCeiling();
                SelsaLioFactory.getInstance().saveCeiling(ceiling);
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }

    }

    /**
     * Rebuilds the room list from the snapshot. Each room goes through cloneAndSnap against the
     * rooms restored so far, and rooms for which it returns null are dropped. The name counters
     * return to the snapshot's values so later names continue from there. A null snapshot changes
     * nothing.
     */
    public void restoreSnapshot(FlatBase.Snapshot state) {
        if (state == null) {
            return;
        }

        synchronized ("AcsD2FlatBase") {
            rooms = new ArrayList();

            for (Polygon room : state.getRooms()) {
                Polygon cloned = cloneAndSnap(room, rooms);
                if (cloned != null) {
                    rooms.add(cloned);
                }
            }

            nextRoomId = state.getRoomIndex();
            nextWallId = state.getWallIndex();
        }
    }

    @Override
    public FlatBase.Snapshot createSnapshot() {
        FlatBase.Snapshot state = new FlatBase.Snapshot();
        List<Polygon> clones = new ArrayList();

        synchronized ("AcsD2FlatBase") {
            for (Polygon room : rooms) {
                if (room == null) {
                    continue;
                }

                clones.add(room.clone());
            }

            state.setRooms(clones);
            state.setRoomIndex(nextRoomId);
            state.setWallIndex(nextWallId);
        }
        return state;
    }

    @Override
    protected boolean isWallEdge(Point3D start, Point3D end) {
        // Ceiling edges are never treated as wall edges.
        return false;
    }

    @Override
    protected void onLineAdded(LineSegment line) {
        LineKey key = new LineKey(line);
        LineHandler handler = segmentRenders.get(key);
        if (handler == null) {
            return;
        }

        TextTexture label = handler.getTexture();
        if (label == null) {
            return;
        }

        boolean cameraMode = AppSettings.getInstance().isWallLengthHide();
        if (cameraMode) {
            return;
        }

        float offset = RulerController.getInstance().getLabelOffset();
        line.drawOffset(offset, 0.0F, label);
    }

    @Override
    public void redraw() {
        this.rebuildSegments();
    }

    @Override
    public void exportRoom() {
        try {
            AcsStoreCeiling ceiling = this.buildCeiling();
            HouseStore.getInstance().saveCeiling(ceiling);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }

    }
}
