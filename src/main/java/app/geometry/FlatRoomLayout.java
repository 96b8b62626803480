/*
 * Keeps a single 2D floor-plan model made of closed rooms (Polygon, in the inherited rooms list),
 * free-standing wall lines (wallLines) and one LineHandler per wall segment (walls). A click goes
 * through addNodeUndoable, addNode and connectNodes to tryMergeLine. That step either stores a new
 * wall line or, when the line closes a loop found by PathFinder, turns the loop into a room.
 * Deleting a node or line dissolves the rooms that used it and sends their remaining edges through
 * cycle detection again. refreshChanges cleans up merged and collinear nodes and records a
 * ChangeSet against the last snapshot. redraw rebuilds the per-node wall corner table (nodeJoints)
 * that drawAll uses to draw walls as quads; most public methods lock the interned literal
 * "AcsD2FlatBase".
 */
package app.geometry;

import app.ceiling.PointTriple;
import app.selsalio.SelsaLioFactory;
import app.display.DisplayConfig;
import app.error.AcsException;
import app.error.ErrorCode;
import app.floorplan.ColorRgba;
import app.floorplan.Point3D;
import app.house.HouseStore;
import app.item.ItemCategory;
import app.error.ErrorReporter;
import app.util.AppSettings;
import app.util.GeometryHelper;
import app.util.ListUtils;
import app.util.PathFinder;
import app.util.PointUtils;
import app.util.PolygonUtils;
import com.jalbevik.acs.common.vo.load.AcsStoreFlat;
import com.jalbevik.acs.common.vo.load.AcsStoreLine;
import com.jalbevik.acs.common.vo.load.AcsStoreRoom;
import com.jalbevik.acs.common.vo.load.AcsStoreWall;
import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.d2.opengl.view.AcsD2OpenglView;
import com.jalbevik.acs.jni.d2.JniD2ShaderFactory;
import com.jalbevik.acs.jni.d2.vo.JniD2ShaderNodeVO;
import com.jalbevik.acs.jni.d2.vo.JniD2ShaderTextureVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room layout on the 2D floor plan: rooms, free-standing wall lines and their walls.
 */
public class FlatRoomLayout extends FlatBase {

    /**
     * Created eagerly and returned by getInstance; the private constructor leaves this as the only
     * instance.
     */
    private static FlatRoomLayout INSTANCE = new FlatRoomLayout();

    /**
     * Free wall segments that belong to no room outline. Many checks compare nodes with ==, so a
     * line's endpoints must be the same Point3D objects as the room nodes they touch.
     */
    protected List<LineSegment> wallLines = new ArrayList<LineSegment>();

    /**
     * Cached result of collectAllLines, refreshed only by rebuildJoints. isOnAllLines reads it, so
     * width decisions reflect the layout as of the last joint rebuild.
     */
    protected List<LineSegment> allLines = new ArrayList<LineSegment>();

    /**
     * Start node of the wall being drawn, or null when no drawing is in progress. addNode connects
     * new clicks from it, and tryMergeLine or mergeIntoRoom set it to null when the new wall
     * closes a room.
     */
    protected Point3D pendingNode = null;

    /**
     * Wall line under a dragged non-ceiling item, set by setDragTarget and compared by
     * isHoverLine; clearDragTargets resets it.
     */
    protected LineSegment hoverLine = null;

    private final float snapDistance = 5.0f;

    /**
     * Filled by removeStraightNodes: maps each node that was dropped from a straight run to the
     * single segment that now spans it. reattachItems and findLineWithName read it;
     * removeStraightNodes and clearRooms clear it.
     */
    private Map<Point3D, LineSegment> nodeLineMap = new HashMap<Point3D, LineSegment>();

    /**
     * For each node, one PointTriple per neighbour: start is the neighbour, middle and end are the
     * wall outline corners on either side of the spoke toward it. Built by rebuildJoints and read
     * by computeWallQuad, findWallLink and findInnerWallLink.
     */
    private Map<Point3D, List<PointTriple>> nodeJoints = new HashMap<Point3D, List<PointTriple>>();

    /**
     * One handler per wall segment, kept in step by addWall, removeWallFor and removeWallsAt.
     * buildStoreRoom saves each as a wall record with its height.
     */
    private List<LineHandler> walls = new ArrayList<LineHandler>();

    /** Inner wall width. */
    private int wallInWidth = 15;

    /** Outer wall width. */
    private int wallOutWidth = 24;

    /** Wall height. */
    private int wallHeight = 260;

    /**
     * Private so that INSTANCE stays the only object; the arguments are handed to FlatBase.
     */
    private FlatRoomLayout() {
        super("r_", "房间", true);
    }

    /**
     * Finds the node whose X is closest to exclude, which is the reference point; p1 is added as
     * an extra candidate. Callers pass the pending node as p1 and the hover point as exclude. When
     * two X distances tie within 0.0015, the node with the smaller Y gap wins. Example: exclude at
     * x=100, nodes at x=103 and x=97 tie at 3, so the one with smaller |dy| is kept; with within=4
     * it is returned.
     */
    private Point3D findNearestNodeByX(Point3D p1, Point3D exclude, float within) {
        if (p1 == null) return null;
        if (exclude == null) return null;

        float dx0 = Float.MAX_VALUE;
        Point3D nearest = null;
        List<Point3D> nodes = collectNodes();

        // collectNodes builds a fresh list, so adding the extra candidate here does not touch the
        // layout.
        nodes.add(p1);

        for (Point3D p2 : nodes) {
            // The reference point itself would always win with distance 0, so it is skipped.
            if (exclude.isSameAs(p2)) continue;

            float dx = Math.abs(exclude.getX() - p2.getX());
            if (dx0 > dx) {
                nearest = p2;
                dx0 = dx;
            } else if (Math.abs(dx0 - dx) <= 0.0015f) {
                float dy0 = Math.abs(exclude.getY() - nearest.getY());
                float dy = Math.abs(exclude.getY() - p2.getY());

                if (dy0 > dy) {
                    nearest = p2;
                    dx0 = dx;
                }
            }
        }

        // Only a match inside the snap radius counts; otherwise there is no alignment.
        if (dx0 <= within) {
            return nearest;
        }

        return null;
    }

    /**
     * Returns true when the segments (p1, p2) and (p3, p4) cross at a point that is none of their ends.
     */
    private boolean segmentsCross(Point3D p1, Point3D p2, Point3D p3, Point3D p4) {
        if (p1 == null) return false;
        // All four points are flattened to z=0, so the test is purely 2D.
        AcsVector3f v1 = new AcsVector3f(p1.getX(), p1.getY(), 0.0f);

        if (p2 == null) return false;
        AcsVector3f v2 = new AcsVector3f(p2.getX(), p2.getY(), 0.0f);

        if (p3 == null) return false;
        AcsVector3f v3 = new AcsVector3f(p3.getX(), p3.getY(), 0.0f);

        if (p4 == null) return false;
        AcsVector3f v4 = new AcsVector3f(p4.getX(), p4.getY(), 0.0f);

        AcsVector3f cross = PointUtils.getInstance().intersectSegments(v1, v2, v3, v4);
        if (cross == null) return false;

        // An intersection at any endpoint means the segments only touch at a shared node, which
        // does not count as a crossing.
        if (cross.equals(v1)) return false;
        if (cross.equals(v2)) return false;
        if (cross.equals(v3)) return false;
        return !cross.equals(v4);
    }

    /**
     * Returns true when the node is in no room and ends at most one wall line.
     */
    private boolean isLooseNode(Point3D p) {
        if (p == null) return false;

        for (Polygon room : rooms) {
            if (room.containsPoint(p)) return false;
        }

        // Counts the wall lines whose containsPoint accepts p; zero or one such line qualifies.
        int count = 0;
        for (LineSegment line : wallLines) {
            if (line.containsPoint(p)) count++;
        }
        return count <= 1;
    }

    /**
     * Returns the first room, in list order, whose outline contains p by a point-in-polygon test.
     * With nested rooms, the result depends on the order of the list.
     */
    private Polygon findRoomAt(Point3D p, List<Polygon> rooms) {
        if (p == null) return null;
        for (Polygon r : rooms) {
            boolean ok = PointUtils.getInstance().isPointInPolygon(p, r.getPointList());
            if (ok) return r;
        }

        return null;
    }

    /**
     * True when the segment already exists as a wall line (LineSegment.equals) or as an edge of
     * any room. connectNodes and addLine use it so that the same segment is never stored twice.
     */
    private boolean containsLine(Point3D p1, Point3D p2) {
        if (p1 == null) return false;
        if (p2 == null) return false;

        LineSegment line = new LineSegment(p1, p2);

        boolean b1 = false;

        for (LineSegment r : wallLines) {
            if (line.equals(r)) return true;
        }

        for (Polygon r1 : rooms) {
            b1 = r1.hasEdgeBetween(p1, p2);
            if (b1) return true;
        }

        return false;
    }

    /**
     * Wires a room into the nesting tree. Rooms whose centers lie inside it become its children,
     * and the innermost room enclosing its own center becomes its parent.
     */
    private void attachRoom(Polygon room) {
        if (room == null) return;

        // find neighbors
        int index = rooms.indexOf(room);
        // The room is taken out of the list for the searches, so that findAdjacentRooms and
        // findOuterRoom cannot pick the room itself. It is put back at the same index afterwards;
        // a room that was not in the list is not added.
        if (index >= 0) rooms.remove(index);
        List<Polygon> list = findAdjacentRooms(room);
        room.addChildren(list);

        Point3D p = room.getCenter();

        Polygon base = findOuterRoom(p);
        if (index >= 0) rooms.add(index, room);
        if (base == null) return;

        // The parent gives up the rooms that are now nested one level deeper under the new room,
        // then adopts the new room.
        base.removeChildren(list);
        base.addChild(room);
    }

    /**
     * Skips null and any line that is already present by LineSegment.equals, so a pool of edges
     * gathered from several rooms holds each segment once.
     */
    private void addLineIfAbsent(LineSegment line, List<LineSegment> list) {
        if (line == null) return;

        for (LineSegment l : list) {
            if (line.equals(l)) return;
        }

        list.add(line);
    }

    /**
     * Linear scan for the closest point by GeometryHelper distance. Because of the strict
     * comparison, the first point wins a tie, and an empty list yields index 0.
     */
    private int indexOfNearest(List<Point3D> points, Point3D p) {
        int size = points.size();
        float min = Float.MAX_VALUE;
        int index = 0;
        for (int i = 0; i < size; i++) {
            Point3D q = points.get(i);
            float distance = GeometryHelper.getInstance().distanceBetweenPoints(p, q);
            if (min > distance) {
                index = i;
                min = distance;
            }
        }
        return index;
    }

    /**
     * True only if every point is inside the room outline; an empty list gives true, so the first
     * room in the list would match.
     */
    private boolean roomContainsAll(List<Point3D> points, Polygon room) {
        List<Point3D> boundary = room.getPointList();
        for (Point3D p : points) {
            if (!PointUtils.getInstance().isPointInPolygon(p, boundary)) return false;
        }
        return true;
    }

    /**
     * Returns the direct children a room should adopt: rooms whose center is inside its outline,
     * minus those nested inside another candidate. Example: if A contains B and B contains C,
     * adding A first collects {B, C}; C's center lies inside B, so C is dropped and only B
     * remains.
     */
    private List<Polygon> findAdjacentRooms(Polygon room) {
        List<Polygon> list = new ArrayList<Polygon>();

        if (room == null) return list;

        List<Point3D> nodes = room.getPointList();

        for (Polygon r1 : rooms) {
            Point3D p = r1.getCenter();
            // Rooms for which containsPoint accepts the center are skipped before the
            // point-in-polygon test.
            boolean b1 = room.containsPoint(p);
            if (b1) continue;

            b1 = PointUtils.getInstance().isPointInPolygon(p, nodes);
            if (!b1) continue;

            list.add(r1);
        }

        // Second pass keeps only the outermost candidates. Removed entries stop counting for the
        // rooms checked after them.
        Iterator<Polygon> it = list.iterator();
        while (it.hasNext()) {
            Polygon r1 = it.next();
            boolean b1 = isOutermost(r1, list);
            if (!b1) {
                it.remove();
            }
        }

        return list;
    }

    /**
     * Adds a node to the active drawing with snapping and wall validation.
     *
     * @param p clicked point
     * @return final point
     * @throws AcsException when the node already exists in the room or a wall would be crossed
     */
    private Point3D addNode(Point3D p) throws AcsException {
        // A null click returns null without touching the layout.
        if (p == null) return null;
        // resolveNode snaps the click to an existing node, a point on an edge, or an aligned
        // position. With no match, the raw click point is used as is.
        Point3D point = resolveNode(p);
        if (point != null) {
            p = point;
        }

        ensurePointId(p);

        Point3D pending = this.pendingNode;
        // First click of a drawing: nothing to connect yet, so any line under the point is only
        // split and the point is returned to become the pending node.
        if (pending == null) {
            splitLinesAt(p);
            return p;
        }

        // Rejects a second click that is already joined to the pending node by wall lines inside
        // the same room.
        if (isConnectedInRoom(pending, p)) {
            throw new AcsException(ErrorCode.ERROR_ACS_NODE_IS_EXIST);
        }

        // Sets p's movable flag to false when the segment from the pending node crosses an
        // existing edge or line; such a node is refused here and drawn red elsewhere.
        markPending(this.pendingNode, p);
        if (!p.isMovable()) {
            throw new AcsException(ErrorCode.ERROR_ACS_WALL_CANNOT_CROSSED);
        }

        // Splitting happens before connecting, so that the new segment ends on a real node of the
        // line or room edge it lands on.
        splitLinesAt(p);

        List<Point3D> centers = new ArrayList<Point3D>();
        centers.add(this.pendingNode);

        // find nodes on the connecting line
        List<Point3D> all = collectAllNodes();
        // Collects every existing node that lies on the new segment, so that a wall drawn across
        // them is stored as several segments joined at those nodes.
        for (Point3D p3 : all) {
            // The end point is added last, after the loop, so it is skipped here; the pending node
            // matches itself but addIfAbsent keeps only one copy.
            if (p.equals(p3)) continue;
            Point3D np = PointUtils.getInstance().projectOntoSegment(this.pendingNode, p, p3);
            if (np == null) continue;
            boolean isOn = PointUtils.getInstance().isSamePoint(np, p3);
            if (isOn) {
                ListUtils.getInstance().addIfAbsent(centers, p3);
            }
        }

        ListUtils.getInstance().addIfAbsent(centers, p);

        // Sorts the collected nodes by distance from the pending node. Example: pending (0,0),
        // found (7,0) and (3,0), end (10,0) gives pending, (3,0), (7,0), (10,0), so three segments
        // are connected.
        List<Point3D> points = orderNodes(centers);

        int size = points.size();
        for (int i = 1; i < size; i++) {
            Point3D p0 = points.get(i - 1);
            Point3D p2 = points.get(i);

            // Each consecutive pair becomes its own segment; any one of them may close a room.
            connectNodes(p0, p2);
        }

        return p;
    }

    /**
     * Returns true when every other room of the list contains the room's center.
     */
    private boolean isInnermostRoom(Polygon room, List<Polygon> rooms) {
        // Used by findOuterRoom to pick, among the rooms enclosing a point, the one nested inside
        // all the others.
        if (room == null) return false;

        Point3D p = room.getCenter();
        for (Polygon r : rooms) {
            if (room == r || r.containsPoint(p) || PointUtils.getInstance().isPointInPolygon(p, r.getPoints())) continue;

            return false;
        }

        return true;
    }

    /**
     * Decides whether a new segment reshapes rooms. If its midpoint lies inside a room,
     * mergeIntoRoom splits or extends that room. Otherwise a shortest path between its ends over
     * the existing lines means the segment closes a loop, and the loop becomes a new room.
     */
    private boolean tryMergeLine(LineSegment line) {
        if (line == null) return false;
        Polygon r1 = findRoomAt(line.getMidpoint(), rooms);
        // in room, reshape the room
        if (r1 != null) {
            return mergeIntoRoom(line, r1);
        } else {
            // out room, create a new room
            List<Point3D> list = findPath(line.getStart(), line.getEnd());
            if (list.size() <= 0) return false;

            // The loop's segments now belong to the room, so they are removed from wallLines,
            // together with their render and wall handlers, before the room adds its own walls.
            removeDuplicateLines(list, wallLines);

            addRoom(list);
            // Clearing the pending node tells addNodeUndoable that the drawing closed a room.
            pendingNode = null;
            return true;
        }
    }

    public static FlatRoomLayout getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a graph from wall lines only and asks for a path between the two nodes. The result is
     * true only if such a path exists, p1 lies inside some room, and that room's containsPoint
     * accepts p2.
     */
    private boolean isConnectedInRoom(Point3D p1, Point3D p2) {
        if (p1 == null) return false;
        if (p2 == null) return false;

        PathFinder finder = new PathFinder();
        for (LineSegment line : wallLines) {
            Point3D start = line.getStart();
            Point3D end = line.getEnd();
            finder.connect(start, end);
        }

        List<Point3D> nodes = finder.findShortestPath(p1, p2);
        int size = nodes.size();
        if (size <= 0) return false;

        Polygon room = findRoomAt(p1, rooms);
        if (room == null) return false;

        boolean inRoom = room.containsPoint(p2);
        return inRoom;
    }

    /**
     * Adds a wall graph edge, merges closed polygons, or inserts a plain line.
     *
     * @param p0 fixed node
     * @param p1 edge endpoint
     */
    private void connectNodes(Point3D p0, Point3D p1) {
        // Null ends are ignored, and an existing segment is not added again.
        if (p0 == null) return;
        if (p1 == null) return;

        if (containsLine(p0, p1)) return;

        LineSegment line = new LineSegment(p0, p1);
        boolean ok = tryMergeLine(line);
        // When tryMergeLine succeeds, the segment has become part of a room outline and must not
        // also be stored as a free wall line.
        if (ok) return;

        wallLines.add(line);

        // create wall
        addWall(line);
    }

    /**
     * Returns true when the room node lies on a straight run of its room and can be dropped.
     */
    private boolean isStraightRoomNode(Point3D p, Polygon room, Map<Point3D, LineSegment> map) {
        // Nodes already in the map were dropped earlier and count as removable at once. Otherwise
        // the node must be collinear with its two neighbours in this room. Across all rooms, it
        // may have at most two neighbours that are not already dropped, so a T-junction shared
        // with a third room is kept. It must also not end any wall line. Node identity (==) is
        // used throughout.
        if (p == null) return false;
        if (room == null) return false;
        if (map.get(p) != null) return true;

        List<Point3D> nodes = room.getPointList();
        int size = nodes.size();
        boolean straight = false;
        for (int i = 0; i < size; i++) {
            Point3D node = nodes.get(i);
            if (node == p) {
                // Index arithmetic wraps around, so the first node's previous is the last entry
                // and the last node's next is the first.
                Point3D previous = nodes.get((i - 1 + size) % size);
                if (previous != null) {
                    Point3D next = nodes.get((i + 1) % size);
                    if (next != null) {
                        straight = PointUtils.getInstance().isCollinear(node, previous, next);
                        if (straight) break;
                    }
                }
            }
        }
        if (!straight) return false;

        List<Point3D> neighbors = new ArrayList<Point3D>();
        // Gathers neighbours from every room that uses the same node object; a third distinct
        // neighbour means the node joins more than a straight run.
        for (Polygon r1 : rooms) {
            List<Point3D> list = r1.getPointList();
            int size1 = list.size();
            for (int i = 0; i < size1; i++) {
                if (list.get(i) == p) {
                    Point3D previous = list.get((i - 1 + size1) % size1);
                    if (previous != null && map.get(previous) == null) {
                        ListUtils.getInstance().addIfAbsent(neighbors, previous);
                        if (neighbors.size() > 2) return false;
                    }
                    Point3D next = list.get((i + 1) % size1);
                    if (next != null && map.get(next) == null) {
                        ListUtils.getInstance().addIfAbsent(neighbors, next);
                        if (neighbors.size() > 2) return false;
                    }
                }
            }
        }

        // A wall line ending here would lose its anchor if the node were dropped.
        for (LineSegment line : wallLines) {
            if (p == line.getStart()) return false;
            if (p == line.getEnd()) return false;
        }
        return true;
    }

    /**
     * True for a node that belongs to no room and sits between exactly two wall lines that run
     * straight through it. Example: lines A(0,0)-P(5,0) and P-B(10,0) give neighbours A and B,
     * which are collinear with P. A third line P-C makes three neighbours and the result false.
     */
    private boolean isStraightJoint(Point3D p, List<Polygon> rooms,
                                    List<LineSegment> lines) {
        if (p == null) return false;

        for (Polygon r1 : rooms) {
            List<Point3D> nodes = r1.getPointList();

            for (Point3D q : nodes) {
                if (p == q) return false;
            }
        }

        List<Point3D> neighbors = new ArrayList<Point3D>();
        for (LineSegment r1 : lines) {
            Point3D q1 = r1.getStart();
            if (q1 == null) continue;
            Point3D q2 = r1.getEnd();
            if (q2 == null) continue;
            if (p == q1) {
                ListUtils.getInstance().addIfAbsent(neighbors, q2);
            }
            if (p == q2) {
                ListUtils.getInstance().addIfAbsent(neighbors, q1);
            }
        }

        int size = neighbors.size();
        if (size != 2) return false;

        Point3D v0 = neighbors.get(0);
        Point3D v1 = neighbors.get(1);

        boolean b1 = PointUtils.getInstance().isCollinear(p, v0, v1);
        if (b1) return true;
        return false;
    }

    /**
     * Builds per-vertex RGBA colours for drawNodeChain: eight floats per segment, four for each
     * end. Segment i-1 to i is red when node i is not movable, green when it is a wall line, and
     * otherwise the outline colour. The last slot holds the closing segment from the last node
     * back to the first, which is never red. Example: two points give 16 floats, one slot for
     * p0-p1 and one for p1-p0.
     */
    private float[] buildColorArray(List<Point3D> points) {
        int size = points.size();

        // Fewer than two points cannot form a segment, so null is returned.
        if (size <= 1) return null;

        float[] colors = new float[size * 8];

        for (int i = 1; i < size; i++) {
            Point3D p0 = points.get(i - 1);
            Point3D p1 = points.get(i);
            ColorRgba color;
            if (!p1.isMovable()) {
                color = Polygon.getRedColor();
            } else {
                boolean b1 = isWallEdge(p0, p1);
                if (b1) {
                    color = Polygon.getGreenColor();
                } else {
                    color = Polygon.getOutlineColor();
                }
            }

            int pos = (i - 1) * 8;
            {
                colors[pos] = color.getRed();
                colors[pos + 1] = color.getGreen();
                colors[pos + 2] = color.getBlue();
                colors[pos + 3] = color.getAlpha();
            }

            pos += 4;
            {
                colors[pos] = color.getRed();
                colors[pos + 1] = color.getGreen();
                colors[pos + 2] = color.getBlue();
                colors[pos + 3] = color.getAlpha();
            }
        }

        {
            Point3D p0 = points.get(0);
            Point3D p1 = points.get(size - 1);
            ColorRgba c;
            boolean b1 = isWallEdge(p1, p0);
            if (b1) {
                c = Polygon.getGreenColor();
            } else {
                c = Polygon.getOutlineColor();
            }
            int pos = (size - 1) * 8;
            colors[pos] = c.getRed();
            colors[pos + 1] = c.getGreen();
            colors[pos + 2] = c.getBlue();
            colors[pos + 3] = c.getAlpha();

            pos += 4;
            colors[pos] = c.getRed();
            colors[pos + 1] = c.getGreen();
            colors[pos + 2] = c.getBlue();
            colors[pos + 3] = c.getAlpha();
        }
        return colors;
    }

    /**
     * Membership is tested against the cached allLines from the last rebuildJoints, not the
     * current layout.
     */
    private boolean isOnAllLines(LineSegment line) {
        if (line == null) return false;
        for (LineSegment l : allLines) {
            if (line.equals(l)) return true;
        }
        return false;
    }

    /**
     * Builds line-shader positions with six floats per segment, from each point to the next and
     * wrapping at the end, so n points describe a closed chain of n segments. Example: two points
     * give 12 floats, p0 to p1 and p1 to p0.
     */
    private float[] buildVertexArray(List<Point3D> segments) {
        int size2 = segments.size();
        if (size2 <= 1) return null;

        float[] vertexData = new float[size2 * 6];

        for (int j = 0; j < size2; j++) {
            Point3D p1 = segments.get(j);
            Point3D p2 = segments.get((j + 1) % size2);

            int pos = j * 6;
            vertexData[pos] = p1.getX();
            vertexData[pos + 1] = p1.getY();
            vertexData[pos + 2] = p1.getZ();
            vertexData[pos + 3] = p2.getX();
            vertexData[pos + 4] = p2.getY();
            vertexData[pos + 5] = p2.getZ();
        }

        return vertexData;
    }

    /**
     * Returns true when no other room of the list contains the room's center.
     */
    private boolean isOutermost(Polygon room, List<Polygon> rooms) {
        if (room == null) return false;

        Point3D p = room.getCenter();
        for (Polygon r : rooms) {
            if (room == r || r.containsPoint(p) || !PointUtils.getInstance().isPointInPolygon(p, r.getPointList())) continue;

            return false;
        }

        return true;
    }

    /**
     * Creates a room from a loop of nodes. The caller's list is closed in place by repeating its
     * first node, named from the base counters, added to rooms, wired into the nesting tree, and
     * given one wall handler per edge.
     */
    private Polygon addRoom(List<Point3D> nodes) {
        if (nodes.size() <= 0) return null;

        // This appends to the caller's list, so the same list object also ends closed.
        nodes.add(nodes.get(0));

        Polygon r2 = new Polygon(nextRoomName(), nextWallName(), nodes, true);
        rooms.add(r2);

        // attachRoom runs after the room is in the list, so it can take its index and put it back
        // there.
        attachRoom(r2);

        for (LineSegment r1Line : r2.getEdges()) {
            addWall(r1Line);
        }

        return r2;
    }

    /**
     * Two nodes count as close when RulerController.distance between them is at most 10; a null
     * node is never close.
     */
    private boolean areNodesClose(Point3D p1, Point3D p2) {
        if (p1 == null) return false;
        if (p2 == null) return false;
        return RulerController.getInstance().distance(p1, p2) <= 10;
    }

    private void addRooms(List<List<Point3D>> loops) {
        for (List<Point3D> nodes : loops) {
            addRoom(nodes);
        }
    }

    /**
     * Looks for a line equal under equalsInOrder, rather than the equals used elsewhere.
     * computeWallPoints uses the result to choose which side of a room edge is widened.
     */
    private boolean containsOverlap(LineSegment l, List<LineSegment> lines) {
        if (l == null) return false;

        boolean found = false;

        for (LineSegment line : lines) {
            if (l.equalsInOrder(line)) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Turns a pool of loose edges back into rooms and wall lines. For each edge in turn, it
     * searches the other edges for paths between that edge's ends. The first edge with any path
     * closes loops: those loop edges leave the pool and become rooms, and the search stops.
     * Whatever is left becomes wall lines. Example: A-B, B-C, C-A, C-D gives a path from A to B
     * through C, so triangle A, C, B becomes a room and C-D stays a line.
     */
    private void addLinesResolvingCycles(List<LineSegment> lines) {
        int size = lines.size();
        for (int i = 0; i < size; i++) {
            PathFinder finder = new PathFinder();
            List<LineSegment> list1 = withoutIndex(i, lines);
            for (LineSegment line : list1) {
                finder.connect(line.getStart(), line.getEnd());
            }
            LineSegment line = lines.get(i);
            List<List<Point3D>> all = finder.findAllPaths(line.getStart(), line.getEnd());
            if (all.size() <= 0) continue;

            // Removes the loop edges from the pool, including the wrap edge from last to first,
            // which is the edge that closed the loop.
            removeRoomEdges(all, lines);

            addRooms(all);

            // Only the first edge that closes loops is handled; later loops in the same pool stay
            // as plain lines.
            break;
        }

        for (LineSegment line : lines) {
            wallLines.add(line);
            // create wall
            addWall(line);
        }
    }

    /**
     * True when at least two rooms have an edge between the nodes. collectAllLines leaves such
     * shared edges out for every room that has them.
     */
    private boolean hasDuplicateEdge(Point3D p1, Point3D p2,
                                     List<Polygon> rooms) {
        int count = 0;
        for (Polygon r1 : rooms) {
            boolean b1 = r1.hasEdgeBetween(p1, p2);
            if (!b1) continue;

            ++count;
            if (count < 2) continue;

            return true;
        }
        return false;
    }

    /**
     * Snap radius is twice the line width (handle size / 5 * 2); a handle size of 20 gives 8. A
     * radius of zero switches findNodeNear and drawAlignGuide to right-angle snapping.
     */
    private float getSnapRadius() {
        float radius = RulerController.getInstance().getHandleSize() / 5.0f;
        return radius * 2.0f;
    }

    /**
     * Shortest path over the graph of every room edge and wall line; an empty list means the two
     * nodes are not connected.
     */
    private List<Point3D> findPath(Point3D p1, Point3D p2) {
        List<LineSegment> lines = collectAllLines();
        PathFinder finder = new PathFinder();
        for (LineSegment r1 : lines) {
            finder.connect(r1.getStart(), r1.getEnd());
        }
        return finder.findShortestPath(p1, p2);
    }

    private void fillRooms(List<Polygon> rooms) {
        for (Polygon room : rooms) {
            if (room == null) continue;

            // Fills each room using its inner points; a room with fewer than three inner points
            // has no area to fill.
            List<Point3D> nodes = getRoomInnerPoints(room);
            if (nodes.size() <= 2) continue;

            drawRoomTexture(nodes, room);
        }
    }

    /**
     * Distinct nodes of all room outlines and wall lines, returned as a new list that callers may
     * extend.
     */
    private List<Point3D> collectNodes() {
        ArrayList<Point3D> nodes = new ArrayList<Point3D>();

        for (Polygon r : rooms) {
            List<Point3D> list = r.getPoints();
            ListUtils.getInstance().addAllIfAbsent(list, nodes);
        }

        for (LineSegment line : wallLines) {
            List<Point3D> list = line.toList();
            ListUtils.getInstance().addAllIfAbsent(list, nodes);
        }

        return nodes;
    }

    /**
     * Rebuilds free wall lines from stored data. filterPoints swaps stored points for existing
     * room nodes, so lines and rooms share node objects. Only the first two points form the
     * segment.
     */
    private void loadLines(List<AcsStoreLine> lines) {
        for (AcsStoreLine line : lines) {
            boolean b1 = SelsaLioFactory.getInstance().isReload();
            // The whole load stops, not just this line, once the reload flag is no longer set.
            if (!b1) return;

            List<AcsVector3f> group = line.getNodes();
            List<Point3D> list = GeometryHelper.getInstance().toPointList(group);
            list = filterPoints(list);
            if (list.size() <= 1) continue;

            Point3D p0 = list.get(0);
            Point3D p1 = list.get(1);

            LineSegment edge = new LineSegment(p0, p1);

            wallLines.add(edge);

            for (Point3D p2 : list) {
                int index = registerPointId(p2);
                // An id that cannot be registered is cleared, so assignPointIds later gives the
                // node a fresh number.
                if (index == -1) {
                    p2.setName(null);
                }
            }
        }
    }

    /**
     * Restores wall handlers and their heights. addWall reuses a handler whose line equals the
     * stored one instead of adding a second.
     */
    private void loadWalls(List<AcsStoreWall> storedWalls) {
        for (AcsStoreWall storedWall : storedWalls) {
            boolean b1 = SelsaLioFactory.getInstance().isReload();
            if (!b1) return;

            List<AcsVector3f> group = storedWall.getNodes();
            List<Point3D> list = GeometryHelper.getInstance().toPointList(group);

            list = filterPoints(list);
            if (list.size() <= 1) continue;

            Point3D p0 = list.get(0);
            Point3D p1 = list.get(1);

            LineHandler wall = addWall(new LineSegment(p0, p1));
            if (wall == null) continue;

            wall.setHeight(storedWall.getHeight());
        }
    }

    /**
     * Draws a wall as two filled quads on either side of its centre line, using corner points from
     * the joint table. Nothing is drawn when either end lacks a complete joint, since
     * computeWallQuad then returns fewer than 12 values.
     */
    private void drawWall(LineSegment line, ColorRgba color,
                          Map<Point3D, List<PointTriple>> jointMap) {
        if (line == null) return;
        if (color == null) return;

        float[] coords = computeWallQuad(line, jointMap);
        if (coords.length < 12) return;

        Point3D p1 = line.getStart();
        if (p1 == null) return;

        Point3D p2 = line.getEnd();
        if (p2 == null) return;

        // All corner points take the start node's Z, so the wall band lies flat at that height.
        float z = p1.getZ();

        float[] c0 = {coords[0], coords[1], z};
        float[] c1 = {coords[3], coords[4], z};
        float[] c2 = {coords[6], coords[7], z};
        float[] c3 = {coords[9], coords[10], z};

        // First half: the centre line plus the two outline corners on one side, from the start
        // joint's middle and the end joint's end; toTriangleList turns the quad into triangles.
        float[] data1 = {p1.getX(), p1.getY(), p1.getZ(), p2.getX(), p2.getY(), p2.getZ(),
                c0[0], c0[1], c0[2], c1[0], c1[1], c1[2]};

        data1 = GeometryHelper.getInstance().toTriangleList(data1);

        JniD2ShaderTextureVO texture = new JniD2ShaderTextureVO();
        int nodeCount = data1.length / 3;
        texture.setFinalMatrix(DisplayConfig.matrix.get());
        texture.setColor(color.toArray());
        texture.setNodeSize(nodeCount);
        texture.setPosition(data1);

        JniD2ShaderFactory.drawTexture(texture);

        // Second half: the two outline corners on the other side plus the centre line, drawn in
        // the same colour.
        float[] data2 = {c3[0], c3[1], c3[2], c2[0], c2[1], c2[2], p1.getX(),
                p1.getY(), p1.getZ(), p2.getX(), p2.getY(), p2.getZ()};

        data2 = GeometryHelper.getInstance().toTriangleList(data2);

        texture = new JniD2ShaderTextureVO();
        nodeCount = data2.length / 3;
        texture.setFinalMatrix(DisplayConfig.matrix.get());
        texture.setColor(color.toArray());
        texture.setNodeSize(nodeCount);
        texture.setPosition(data2);

        JniD2ShaderFactory.drawTexture(texture);
    }

    /**
     * Find two neighbors of p in rooms
     */
    private List<Point3D> findNeighborsInRooms(Point3D p, List<Polygon> rooms) {
        // Gathers both outline neighbours of p in every room that has it, deduplicated, so a node
        // shared by several rooms yields more than two. getUniquePoints drops the closing
        // duplicate, and adding size2 before the modulo keeps the index non-negative for k=0.
        List<Point3D> neighbors = new ArrayList<Point3D>();
        if (p == null) return neighbors;
        if (rooms == null) return neighbors;

        int size1 = rooms.size();
        for (int j = 0; j < size1; j++) {
            Polygon r = rooms.get(j);
            List<Point3D> nodes = r.getUniquePoints();
            int size2 = nodes.size();
            for (int k = 0; k < size2; k++) {
                Point3D q1 = nodes.get(k);
                if (!q1.equals(p)) continue;

                int n = size2 + k;
                Point3D q2 = nodes.get((n - 1) % size2);
                Point3D q3 = nodes.get((n + 1) % size2);
                ListUtils.getInstance().addIfAbsent(neighbors, q2);
                ListUtils.getInstance().addIfAbsent(neighbors, q3);
            }
        }

        return neighbors;
    }

    /**
     * When two lines overlap, delete the old lines.
     *
     * @param nodes  line's nodes
     * @param existingLines old line list
     */
    private void removeDuplicateLines(List<Point3D> nodes, List<LineSegment> existingLines) {
        // Walks consecutive node pairs and drops the matching stored line, its render handle and
        // its wall handler. existingLines is changed in place; callers pass wallLines after the
        // nodes became a room outline.
        int size = nodes.size();
        for (int i = 0; i < size - 1; i++) {
            Point3D p0 = nodes.get(i);
            Point3D p1 = nodes.get(i + 1);
            LineSegment r2Line = findExistingLine(p0, p1, existingLines);
            if (r2Line == null) continue;

            segmentRenders.remove(new LineKey(r2Line));

            existingLines.remove(r2Line);

            removeWallFor(r2Line);
        }
    }

    /**
     * For each free wall line: choose a colour by endpoints, draw its wall quad from the joint
     * table, draw its length label through onLineAdded, then update the alignment guides with its
     * endpoints.
     */
    private void drawLines(List<LineSegment> lines, Map<Point3D, List<PointTriple>> jointMap) {
        for (LineSegment r0 : lines) {
            if (r0 == null) continue;

            // line color
            ColorRgba lineColor = pickColor(r0.getStart(), r0.getEnd());

            // draw line
            drawWall(r0, lineColor, jointMap);

            onLineAdded(r0);

            AlignmentGuides.getInstance().updateAlignment(r0.toList());
        }
    }

    /**
     * With a two-point line, (k + 1) % 2 returns the other endpoint, so this collects every node
     * joined to p by a line, using equals.
     */
    private List<Point3D> collectNextNodes(Point3D p, List<LineSegment> lines) {
        List<Point3D> neighbors = new ArrayList<Point3D>();

        if (p == null) return neighbors;
        if (lines == null) return neighbors;

        int size = lines.size();
        for (int i = 0; i < size; i++) {
            LineSegment line = lines.get(i);

            List<Point3D> nodes = line.toList();
            int size2 = nodes.size();
            for (int k = 0; k < size2; k++) {
                Point3D q = nodes.get(k);
                if (q.equals(p)) {
                    Point3D next = nodes.get((k + 1) % size2);
                    ListUtils.getInstance().addIfAbsent(neighbors, next);
                }
            }
        }
        return neighbors;
    }

    /**
     * Copy of the list without the entry at index, so the edge under test is left out of the
     * PathFinder graph.
     */
    private List<LineSegment> withoutIndex(int index, List<LineSegment> list) {
        List<LineSegment> result = new ArrayList<LineSegment>();
        int size = list.size();

        for (int i = 0; i < size; i++) {
            if (i != index) result.add(list.get(i));
        }

        return result;
    }

    /**
     * Returns the edge of the named room that covers the segment (p0, p1) in either direction.
     */
    private LineSegment findCrossLine(String roomName, Point3D p0, Point3D p1) {
        // Walks a counter-clockwise copy of the named room's outline and returns the first edge
        // that matches the segment in either direction. The returned edge is tagged with the room
        // name; null when the room or edge is not found.
        if (p0 == null) return null;
        if (p1 == null) return null;

        LineSegment ss1 = new LineSegment(p0, p1);

        LineSegment ss2 = new LineSegment(p1, p0);

        Polygon r = findRoomByName(roomName);
        if (r == null) return null;

        List<Point3D> nodes = r.getPointList();

        nodes = PolygonUtils.getInstance().copyCounterClockwise(nodes);

        int size = nodes.size();
        for (int k = 0; k < size; k++) {
            Point3D p3 = nodes.get(k);
            Point3D p4 = nodes.get((k + 1) % size);

            LineSegment line = new LineSegment(p3, p4);
            line.setTag(roomName);

            boolean in = line.equalsInOrder(ss1);
            if (in) return line;

            in = line.equalsInOrder(ss2);
            if (in) return line;
        }

        return null;
    }

    /**
     * Alignment guides while a selected node is dragged: drawn only with an anchor point and an
     * active touch. It looks for a node level with p0 in Y and one level with it in X. Lines are
     * drawn from them to the point where their axes meet. Example: p2 at y=50 and p3 at x=20 give
     * the corner (20, 50).
     */
    private void drawSnapGuide(Point3D p0) {
        if (p0 == null) return;

        if (anchorPoint == null) return;

        boolean b1 = AcsD2OpenglView.touchActive;
        if (!b1) return;

        Point3D p1, p2, p3;
        LineSegment line;
        float radius = getSnapRadius();

        p2 = findNodeAbove(p0, radius);
        p3 = findNodeLeft(p0, radius);
        if ((p2 != null) && (p3 != null)) {
            p1 = new Point3D(p3.getX(), p2.getY(), p0.getZ());
            line = new LineSegment(p2, p1);
            LineRenderer.getInstance().drawLineWidth(Collections.singletonList(line), ColorRgba.GUIDE_LINE, 10.0f);

            line = new LineSegment(p3, p1);
            LineRenderer.getInstance().drawLineWidth(Collections.singletonList(line), ColorRgba.GUIDE_LINE, 10.0f);

            // No guide marker is drawn on the dragged node itself.
            if (p0 != p2) {
                LineRenderer.getInstance().drawNode(p2, ColorRgba.GUIDE_NODE);
            }

            if (p0 != p3) {
                LineRenderer.getInstance().drawNode(p3, ColorRgba.GUIDE_NODE);
            }
        } else if (p2 != null) {
            p1 = new Point3D(p0.getX(), p2.getY(), p0.getZ());
            line = new LineSegment(p2, p1);
            LineRenderer.getInstance().drawLineWidth(Collections.singletonList(line), ColorRgba.GUIDE_LINE, 10.0f);

            if (p0 != p2) {
                LineRenderer.getInstance().drawNode(p2, ColorRgba.GUIDE_NODE);
            }
        } else if (p3 != null) {
            p1 = new Point3D(p3.getX(), p0.getY(), p0.getZ());
            line = new LineSegment(p3, p1);
            LineRenderer.getInstance().drawLineWidth(Collections.singletonList(line), ColorRgba.GUIDE_LINE, 10.0f);

            if (p0 != p3) {
                LineRenderer.getInstance().drawNode(p3, ColorRgba.GUIDE_NODE);
            }
        }
    }

    /**
     * Removes the named room from the layout and returns it.
     */
    private Polygon extractRoom(String roomName) {
        // Deletes the ceiling flats with the room's name first, then lifts the room's children up
        // to its parent and removes the room from the list. Only the first room with the name is
        // taken.
        synchronized ("AcsD2FlatBase") {
            if (roomName != null) {
                FlatCeilingStore.getInstance().removeFlatsByName(roomName);
                Iterator<Polygon> it = rooms.iterator();
                while (it.hasNext()) {
                    Polygon room = it.next();
                    if (room.getName().equals(roomName)) {
                        detachRoom(room);
                        it.remove();
                        return room;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Guides while drawing: exclude is the pending node and p0 the hover point. Candidate nodes
     * include the pending node, and distances are measured from the hover point.
     */
    private void drawAlignGuide(Point3D exclude, Point3D p0) {
        if (exclude == null) return;
        if (p0 == null) return;

        Point3D p1;
        Point3D p2;
        Point3D p3;

        LineSegment line;
        float radius = getSnapRadius();
        // With a zero radius, only the right-angle guide from the pending node is drawn.
        if (radius == 0) {
            p1 = findRightAngleNode(exclude, p0);
            if (p1 != null) {
                line = new LineSegment(exclude, p1);
                LineRenderer.getInstance().drawLineWidth(Collections.singletonList(line), ColorRgba.GUIDE_LINE, 10.0f);
            }

            return;
        }

        // Argument order matters: the pending node is passed as the extra candidate and p0 as the
        // reference point.
        p2 = findNodeAboveOrBelow(exclude, p0, radius);
        p3 = findNearestNodeByX(exclude, p0, radius);
        if ((p2 != null) && (p3 != null)) {
            p1 = new Point3D(p3.getX(), p2.getY(), p0.getZ());
            line = new LineSegment(p2, p1);
            LineRenderer.getInstance().drawLineWidth(Collections.singletonList(line), ColorRgba.GUIDE_LINE, 10.0f);

            line = new LineSegment(p3, p1);
            LineRenderer.getInstance().drawLineWidth(Collections.singletonList(line), ColorRgba.GUIDE_LINE, 10.0f);

            if (exclude != p2) {
                LineRenderer.getInstance().drawNode(p2, ColorRgba.GUIDE_NODE);
            }

            if (exclude != p3) {
                LineRenderer.getInstance().drawNode(p3, ColorRgba.GUIDE_NODE);
            }
        } else if (p2 != null) {
            p1 = new Point3D(p0.getX(), p2.getY(), p0.getZ());
            line = new LineSegment(p2, p1);
            LineRenderer.getInstance().drawLineWidth(Collections.singletonList(line), ColorRgba.GUIDE_LINE, 10.0f);

            if (exclude != p2) {
                LineRenderer.getInstance().drawNode(p2, ColorRgba.GUIDE_NODE);
            }
        } else if (p3 != null) {
            p1 = new Point3D(p3.getX(), p0.getY(), p0.getZ());
            line = new LineSegment(p3, p1);
            LineRenderer.getInstance().drawLineWidth(Collections.singletonList(line), ColorRgba.GUIDE_LINE, 10.0f);

            if (exclude != p3) {
                LineRenderer.getInstance().drawNode(p3, ColorRgba.GUIDE_NODE);
            }
        }
    }

    /**
     * Each room that holds the given room as a child drops it and adopts its children, so nested
     * rooms move up one level instead of losing their parent.
     */
    private void detachRoom(Polygon room) {
        if (room == null) return;

        for (Polygon r : rooms) {
            boolean b1 = r.containsChild(room);
            if (!b1) continue;

            r.removeChild(room);

            r.addChildren(room.getChildren());
        }
    }

    /**
     * Uses a temporary handler only to draw the in-progress line's length label; it is released
     * straight away.
     */
    private void addWallSegment(LineSegment line1) {
        if (line1 == null) return;
        LineHandler eh = new LineHandler(line1);

        drawWallLabel(line1, eh);

        eh.release();
    }

    /**
     * Draws the line from the pending node to the hover point.
     */
    private void drawPendingLine(Point3D p1, Point3D p2) {
        // Preview of the segment from the pending node to the hover point, blue when the segment
        // would be accepted and red when it crosses something. With a scale of zero or less, it is
        // drawn as a two-point node chain instead of a quad with a label. The scale field is
        // updated as a side effect.
        if (p1 == null) return;
        if (p2 == null) return;

        ColorRgba color = colorForNode(p2);

        if ((scale = RulerController.getInstance().getScale()) <= 0.0f) {
            List<Point3D> nodes = new ArrayList<Point3D>();
            nodes.add(p1);
            nodes.add(p2);
            drawNodeChain(nodes);
        } else {
            // draw line
            LineSegment line = new LineSegment(p1, p2);
            drawLine(line, color);

            addWallSegment(line);
        }
    }

    /**
     * Matches the line's nodes against nodeLineMap keys by name rather than identity, so copies
     * from a snapshot still match. It returns the replacement segment for the first named endpoint
     * found; the order depends on HashMap iteration.
     */
    private LineSegment findLineWithName(LineSegment line) {
        if (line == null) return null;

        List<Point3D> nodes = line.toList();
        for (Point3D node : nodes) {
            if (node == null) continue;
            String nodeId = node.getName();
            if (nodeId == null) continue;

            Set<Map.Entry<Point3D, LineSegment>> all = nodeLineMap.entrySet();
            for (Map.Entry<Point3D, LineSegment> e : all) {
                Point3D p1 = e.getKey();
                if (p1 == null) continue;

                String id1 = p1.getName();
                if (nodeId.equals(id1)) {
                    LineSegment l1 = e.getValue();
                    return l1;
                }
            }
        }

        return null;
    }

    /**
     * Removes every equal line from the list together with its wall handler.
     */
    private void removeMatchingLine(LineSegment line, List<LineSegment> list) {
        if (line == null) return;

        Iterator<LineSegment> it = list.iterator();
        while (it.hasNext()) {
            if (line.equals(it.next())) {
                it.remove();
                removeWallFor(line);
            }
        }
    }

    /**
     * For each room: wall quads from its inner points and joints, then the base drawing with
     * background fill, then its dimension labels. Rooms with fewer than three inner points are
     * skipped.
     */
    private void drawRooms(List<Polygon> rooms, Map<Point3D, List<PointTriple>> jointMap) {
        for (Polygon r1 : rooms) {
            if (r1 == null) continue;

            List<Point3D> nodes = getRoomInnerPoints(r1);

            if (nodes.size() <= 2) continue;

            // draw walls
            drawRoomWalls(nodes, jointMap);

            boolean fillBackground = true;
            drawWalls(nodes, fillBackground);

            r1.drawDimensions();
        }
    }

    private Polygon findRoomByName(String roomName, List<Polygon> rooms) {
        if (roomName == null) return null;

        for (Polygon r : rooms) {
            if (roomName.equals(r.getName())) return r;
        }

        return null;
    }

    /**
     * Removes every edge of each loop from the pool, including the wrap edge from the last node to
     * the first.
     */
    private void removeRoomEdges(List<List<Point3D>> all, List<LineSegment> lines) {
        for (List<Point3D> nodes : all) {
            int size = nodes.size();
            for (int i = 0; i < size; i++) {
                Point3D p1 = nodes.get(i);
                if (p1 == null) continue;

                Point3D p2 = nodes.get((i + 1) % size);
                if (p2 == null) continue;

                LineSegment l1 = new LineSegment(p1, p2);

                removeMatchingLine(l1, lines);
            }
        }
    }

    private void drawRoomOutlines(List<Polygon> rooms) {
        for (Polygon room : rooms) {
            if (room == null) continue;

            List<Point3D> points = room.getPointList();
            if (points.size() <= 2) continue;

            // The closing duplicate is dropped before the outline is copied counter-clockwise,
            // then filled and outlined.
            List<Point3D> open = points.subList(0, points.size() - 1);
            List<Point3D> nodes = PolygonUtils.getInstance().copyCounterClockwise(open);
            drawRoomTexture(nodes, room);
            drawLines(nodes);
        }
    }

    /**
     * Deletes a line: first as a free wall line, otherwise as a room edge, which dissolves the
     * rooms that have it. A drawing in progress is cancelled if the line touches the pending node.
     * Non-null input always yields true.
     */
    private boolean removeLine(LineSegment line) {
        if (line == null) return false;

        if (line.containsPoint(pendingNode)) {
            pendingNode = null;
        }

        boolean ok = removeLineIfPresent(line);
        if (ok) return true;

        removeLineFromLayers(line);

        return true;
    }

    /**
     * Removes the line from every room that has it and re-adds the rest of those rooms' edges as lines.
     *
     * @param line line to remove
     */
    private void removeLineFromLayers(LineSegment line) {
        if (line == null) return;

        // Edges of all dissolved rooms are pooled without duplicates. Example: rectangles A-B-E-F
        // and B-C-D-E share B-E; removing B-E leaves six edges that form the loop A through F,
        // which becomes one merged room.
        ArrayList<LineSegment> list = new ArrayList<LineSegment>();
        Iterator<Polygon> it = rooms.iterator();
        while (it.hasNext()) {
            Polygon room = it.next();
            if (!room.hasEdge(line)) continue;

            for (LineSegment edge : room.getEdges()) {
                if (!edge.equals(line)) {
                    addLineIfAbsent(edge, list);
                }
            }

            detachRoom(room);
            room.resetLabels();
            // The room is unlinked from its parent, its labels are reset and it leaves the list;
            // the removed edge's wall handler goes too.
            it.remove();
            removeWallFor(line);
        }

        addLinesResolvingCycles(list);
    }

    /**
     * Records how the rooms of the last snapshot changed against the current layout.
     */
    private void collectChanges() {
        // A fresh ChangeSet is created on every call; without a snapshot, it stays empty.
        changes = new ChangeSet();

        Snapshot snapshot = this.snapshot;
        if (snapshot == null) return;

        List<Polygon> oldRooms = snapshot.getRooms();
        // Per old room: missing by name means removed. For each old edge, an endpoint that was
        // dropped into a merged segment means replaced. No nearby edge in the current room means
        // removed; a nearby but not exact edge means updated.
        for (Polygon p1 : oldRooms) {
            if (p1 == null) continue;

            String name = p1.getName();

            Polygon r2 = findRoomByName(name);
            if (r2 == null) {
                changes.addRemovedRoom(name);
                continue;
            }

            List<LineSegment> oldEdges = p1.getEdges();
            for (LineSegment l : oldEdges) {
                LineSegment l2 = findLineWithName(l);
                if (l2 != null) {
                    changes.addReplacedWall(l, l2);
                    continue;
                }

                boolean b1 = r2.hasEdgeNear(l);
                if (!b1) {
                    changes.addRemovedWall(name, l);
                    continue;
                }

                b1 = r2.hasEdge(l);
                if (!b1) {
                    changes.addUpdatedWall(name, l);
                }
            }
        }
    }

    /**
     * Removes the first stored wall line equal to the given one, releasing its render handle and
     * wall handler. False when no stored line matches, so removeLine then falls back to room
     * edges.
     */
    private boolean removeLineIfPresent(LineSegment line) {
        if (line == null) return false;

        Iterator<LineSegment> it = wallLines.iterator();
        while (it.hasNext()) {
            if (!line.equals(it.next())) continue;

            LineKey key = new LineKey(line);
            LineHandler eh = segmentRenders.get(key);
            if (eh != null) {
                eh.release();

                segmentRenders.remove(key);
            }
            it.remove();

            removeWallFor(line);
            return true;
        }
        return false;
    }

    /**
     * Passes each distinct line endpoint once, deduplicated with List.contains, to the base
     * notifyPoints.
     */
    private void notifyLinePoints(List<LineSegment> lines) {
        List<Point3D> list0 = new ArrayList<Point3D>();
        for (LineSegment l : lines) {
            if (l == null) continue;

            Point3D p = l.getStart();
            if (!list0.contains(p)) {
                list0.add(p);
            }

            p = l.getEnd();
            if (!list0.contains(p)) {
                list0.add(p);
            }
        }

        notifyPoints(list0);
    }

    /**
     * Returns an existing node equal to the given one, searching the lines first and then the
     * rooms. restoreSnapshot uses it so cloned lines share node objects with cloned rooms and
     * earlier lines.
     */
    private Point3D findSnappedPoint(Point3D node, List<Polygon> rooms,
                                     List<LineSegment> layout) {

        synchronized ("AcsD2FlatBase") {
            for (LineSegment r1 : layout) {
                Point3D result = r1.getMatchingPoint(node);
                if (result != null) return result;
            }
            for (Polygon r1 : rooms) {
                Point3D result = r1.findEqualPoint(node);
                if (result != null) {
                    return result;
                }
            }
            return null;
        }

    }

    /**
     * Per room: notify and align its points, then draw right-angle marks for all points except the
     * last, which is the closing duplicate.
     */
    private void refreshRoomPoints(List<Polygon> rooms) {
        for (Polygon room : rooms) {
            List<Point3D> points = room.getPointList();
            int size = points.size();
            if (size <= 0) continue;

            notifyPoints(points);

            AlignmentGuides.getInstance().updateAlignment(points);

            int index = size - 1;
            addCornerPoints(points.subList(0, index));
        }
    }

    /**
     * Builds the saved form in three lists: rooms with name, label, visibility, nodes and child
     * names; free lines with their tags; and walls with endpoints, length, width and height. The
     * three global wall sizes are stored too. Any exception is reported and null is returned.
     */
    private AcsStoreRoom buildStoreRoom() {
        // build data
        try {
            List<AcsStoreFlat> roomList = new ArrayList<AcsStoreFlat>();

            List<Polygon> rooms = getRooms();

            for (Polygon room : rooms) {
                List<AcsVector3f> nodes = GeometryHelper.getInstance().toVectorList(
                        room.getPointList());

                AcsStoreFlat export = new AcsStoreFlat();

                export.setName(room.getName());
                export.setAlias(room.getLabel());
                export.setRoofShowed(room.isVisible());
                export.setNodeLst(nodes);

                List<String> children = room.getChildNames();
                export.setChildren(children);

                roomList.add(export);
            }

            List<AcsStoreLine> wallAlones = new ArrayList<AcsStoreLine>();
            List<LineSegment> wallLineList = getWallLines();
            for (LineSegment l : wallLineList) {
                if (l == null) continue;
                Point3D start = l.getStart();
                if (start == null) continue;

                Point3D end = l.getEnd();
                if (end == null) continue;

                AcsStoreLine wallAlone = new AcsStoreLine(
                        l.getTag(), start.toVector3f(), end.toVector3f());

                wallAlones.add(wallAlone);
            }

            List<AcsStoreWall> wallInfos = new ArrayList<AcsStoreWall>();

            List<LineHandler> wallList = walls;
            for (LineHandler w : wallList) {
                AcsStoreWall export = new AcsStoreWall();

                Point3D start = w.getStart();
                if (start == null) continue;

                Point3D end = w.getEnd();
                if (end == null) continue;

                export.setNodeFrom(start.toVector3f());
                export.setNodeEnd(end.toVector3f());
                export.setLength(w.getLength());
                export.setWidth(w.getWidth());
                export.setHeight(w.getHeight());

                wallInfos.add(export);
            }

            AcsStoreRoom storeRoom = new AcsStoreRoom();
            storeRoom.setRooms(roomList);
            storeRoom.setWallAlones(wallAlones);
            storeRoom.setWallInfos(wallInfos);
            storeRoom.setWallOutWidth(wallOutWidth);
            storeRoom.setWallInWidth(wallInWidth);
            storeRoom.setWallHeight(wallHeight);

            return storeRoom;
        } catch (Exception err) {
            ErrorReporter.getInstance().report(err);
        }
        return null;
    }

    /**
     * Deletes a node from every room that has it. Each such room is dissolved, and its edges that
     * do not touch the node are pooled and passed to addLinesResolvingCycles, which builds rooms
     * again only from loops that still close.
     */
    private void removeNodeFromRooms(Point3D p0) {
        if (p0 == null) return;

        List<Polygon> rooms = this.rooms;

        ArrayList<LineSegment> list = new ArrayList<LineSegment>();

        Iterator<Polygon> it0 = rooms.iterator();

        while (it0.hasNext()) {
            Polygon room = it0.next();
            List<Point3D> nodes = room.getPointList();
            int size = nodes.size();
            if (size <= 1) continue;
            boolean b1 = room.containsPoint(p0);
            if (!b1) continue;

            // previous starts at the last entry, so the edge into the first node is considered
            // too.
            Point3D previous = nodes.get(size - 1);

            Iterator<Point3D> it = nodes.iterator();

            while (it.hasNext()) {
                Point3D p = it.next();
                if (p.equals(p0)) {
                    it.remove();

                    // Setting previous to null drops the edge that leaves the removed node; the
                    // middle branch drops the edge that enters it.
                    previous = null;

                    removeWallsAt(p0);
                } else if ((previous == null) || (previous.equals(p0))) {
                } else {
                    addLineIfAbsent(new LineSegment(previous, p), list);
                }

                previous = p;
            }

            detachRoom(room);
            room.resetLabels();

            it0.remove();
        }

        addLinesResolvingCycles(list);
    }

    private void drawRoomWalls(List<Point3D> nodes,
                               Map<Point3D, List<PointTriple>> jointMap) {
        // One wall per edge, including the wrap edge from the last inner point back to the first.
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            Point3D p0 = nodes.get(i);
            Point3D p1 = nodes.get((i + 1) % size);

            LineSegment line = new LineSegment(p0, p1);
            ColorRgba lineColor = pickColor(line.getStart(), line.getEnd());
            drawWall(line, lineColor, jointMap);
        }
    }

    /**
     * Deletes every wall line that has the node, releasing each line's render handle and wall
     * handler.
     */
    private void removeLinesAt(Point3D p0) {
        if (p0 == null) return;

        Iterator<LineSegment> it = wallLines.iterator();
        while (it.hasNext()) {
            LineSegment line = it.next();
            boolean b1 = line.containsPoint(p0);
            if (!b1) continue;

            LineKey key = new LineKey(line);

            LineHandler eh = segmentRenders.get(key);
            if (eh != null) {
                eh.release();

                segmentRenders.remove(key);
            }
            it.remove();

            removeWallFor(line);
        }
    }

    /**
     * First triple whose start equals p. A null list, as jointMap.get returns for an unknown node,
     * gives null.
     */
    private PointTriple findTripleByStart(Point3D p, List<PointTriple> list) {
        if (p == null) return null;
        if (list == null) return null;

        for (PointTriple triple : list) {
            if (triple == null || !p.equals(triple.getStart())) continue;
            return triple;
        }
        return null;
    }

    /**
     * Merges wall nodes that lie close to each other on screen.
     */
    private void mergeCloseNodes() {
        // Merges in several passes. First, wall lines whose ends are close map one end onto the
        // other, extending existing chains. Next, consecutive close nodes in a room are mapped.
        // Then room outlines swap in the mapped nodes and drop duplicates. Finally, wall lines are
        // rewritten and lines that would collapse are dropped. Example: a line from (0,0) to
        // (3,0), distance 3, maps start to end and then disappears.
        NodeMap map = new NodeMap();
        for (LineSegment line : wallLines) {
            if (line == null) continue;

            Point3D start = line.getStart();
            if (start == null) continue;

            Point3D end = line.getEnd();
            if (end == null || !areNodesClose(start, end) || map.get(start) != null) continue;

            // If start is already some node's target, end also maps to start. If end already has a
            // target, start joins that same target. Otherwise start maps to end.
            if (map.getKeyFor(start) != null) {
                map.put(end, start);
                continue;
            }

            Point3D target = map.get(end);
            if (target != null) {
                map.put(start, target);
                continue;
            }

            map.put(start, end);
        }

        for (Polygon room : rooms) {
            List<Point3D> nodes = room.getPoints();
            if (nodes.size() <= 1) continue;

            Point3D previous = null;
            for (Point3D node : nodes) {
                if (map.get(node) != null) continue;

                // Within a room, when a node is close to the one before it, the earlier node is
                // mapped onto the later one.
                if (areNodesClose(node, previous)) {
                    map.put(previous, node);
                }
                previous = node;
            }
        }

        for (Polygon room : rooms) {
            List<Point3D> nodes = room.getPoints();
            if (nodes.size() <= 1) continue;

            int size = nodes.size();
            for (int i = 0; i < size; i++) {
                Point3D node = nodes.get(i);
                Point3D target = map.get(node);
                if (target != null && node != target) {
                    nodes.remove(i);
                    nodes.add(i, target);
                }
            }

            // Duplicates left by the replacement are removed, and the outline is closed again by
            // repeating its first node.
            List<Point3D> distinct = ListUtils.getInstance().copyUnique(nodes);
            if (distinct.size() > 0) {
                distinct.add(distinct.get(0));
            }
            room.setPoints(distinct);
        }

        List<LineSegment> list = new ArrayList<LineSegment>();
        for (LineSegment line : wallLines) {
            if (line == null) continue;

            Point3D start = line.getStart();
            if (start == null) continue;

            Point3D end = line.getEnd();
            if (end == null) continue;

            Point3D newStart = map.get(start);
            // A line whose mapped start equals its end would shrink to a point, so it is skipped
            // and falls out of wallLines.
            if (end.isSameAs(newStart)) continue;

            if (newStart != null) {
                line.setStart(newStart);
            }

            Point3D newEnd = map.get(end);
            if (line.getStart().isSameAs(newEnd)) continue;

            if (newEnd != null) {
                line.setEnd(newEnd);
            }

            // The rewritten line gets a new tag from LineHandler.createLabel.
            line.setTag(LineHandler.createLabel("a", line));
            list.add(line);
        }
        wallLines = list;
    }

    /**
     * Joint for a wall-line end with a single neighbour. Corners 0 and 3 of the wall band around
     * center→nextNode become the middle and end of the triple.
     */
    private PointTriple buildJoint(Point3D center, Point3D nextNode,
                                   List<Point3D> neighbors, List<LineSegment> lines) {
        LineSegment line = new LineSegment(center, nextNode);

        AcsVector3f[] pointCol = computeWallPoints(line, lines);

        AcsVector3f p0 = pointCol[0];
        AcsVector3f p3 = pointCol[3];

        Point3D section1 = new Point3D(p0.getX(), p0.getY(), center.getZ());
        Point3D section2 = new Point3D(p3.getX(), p3.getY(), center.getZ());

        PointTriple result = new PointTriple();
        result.setStart(nextNode);
        result.setMiddle(section1);
        result.setEnd(section2);
        return result;
    }

    /**
     * Drops room nodes and wall line nodes that lie on a straight run and joins their neighbors.
     */
    private void removeStraightNodes() {
        // The map is rebuilt from scratch on each run, so reattachItems and collectChanges only
        // see merges from this run.
        nodeLineMap.clear();

        for (Polygon r1 : rooms) {
            List<Point3D> nodes = r1.getPointList();

            if (nodes.size() <= 1) continue;

            Iterator<Point3D> it = nodes.iterator();
            while (it.hasNext()) {
                Point3D p = it.next();

                boolean ok = isStraightRoomNode(p, r1, nodeLineMap);
                if (!ok) continue;

                List<Point3D> list = r1.getPointList();
                // Records the segment that now spans the dropped node before it leaves the
                // outline.
                updateNodeLine(nodeLineMap, p, list);

                it.remove();

                removeWallsAt(p);
            }

            int size2 = nodes.size();
            if (size2 <= 1) continue;

            // Removing the first node can open the outline, so it is closed again by appending the
            // new first node when the ends differ.
            Point3D q1 = nodes.get(0);
            if (q1 == nodes.get(size2 - 1)) continue;
            nodes.add(q1);
        }

        List<Point3D> nodes = new ArrayList<Point3D>();

        // Candidates are gathered once up front; isStraightJoint checks each against the lines as
        // they are after earlier merges.
        for (LineSegment r1 : wallLines) {
            ListUtils.getInstance().addIfAbsent(nodes, r1.getStart());
            ListUtils.getInstance().addIfAbsent(nodes, r1.getEnd());
        }

        for (Point3D p : nodes) {
            boolean b1 = isStraightJoint(p, rooms, wallLines);
            if (!b1) continue;

            List<Point3D> list = new ArrayList<Point3D>();
            Iterator<LineSegment> it = wallLines.iterator();
            // Every line that touches p is removed with its wall, and its other end is collected.
            // Example: A(0,0)-P(5,0) and P-B(10,0) are removed, A-B is added, and P is mapped to
            // A-B.
            while (it.hasNext()) {
                LineSegment line = it.next();
                Point3D q1 = line.getStart();
                if (q1 != null) {
                    Point3D q2 = line.getEnd();
                    if (q2 != null) {
                        if (q1 == p) {
                            ListUtils.getInstance().addIfAbsent(list, q2);
                        } else {
                            if (q2 != p) continue;
                            ListUtils.getInstance().addIfAbsent(list, q1);
                        }
                    }
                }

                it.remove();

                removeWallFor(line);
            }

            if (list.size() == 2) {
                LineSegment newLine = new LineSegment(list.get(0), list.get(1));

                wallLines.add(newLine);

                // create wall
                addWall(newLine);

                nodeLineMap.put(p, newLine);
            }
        }
    }

    /**
     * Computes the wall corner points around a node from the lines to its neighbors.
     */
    private List<PointTriple> buildJoints(Point3D center,
                                          List<Point3D> neighbors, List<LineSegment> lines) {
        // Spokes from the center to each neighbour are sorted by direction. For each pair of
        // adjacent spokes, wrapping around, one side line of the first is intersected with the
        // opposite side of the next. The intersection is the corner shared between them, stored as
        // the first spoke's middle and the next spoke's end. Parallel pairs give no intersection
        // and leave triples incomplete, so those walls are not drawn.
        ArrayList<PointTriple> result = new ArrayList<PointTriple>();
        if (center == null) return result;

        List<LineSegment> spokes = new ArrayList<LineSegment>();
        for (Point3D q : neighbors) {
            spokes.add(new LineSegment(center, q));
        }

        List<LineSegment> sorted = sortByAngle(spokes);
        int size = sorted.size();
        for (int i = 0; i < size; i++) {
            LineSegment line1 = sorted.get(i);
            if (line1 == null) continue;

            LineSegment line2 = sorted.get((i + 1) % size);
            if (line2 == null) continue;

            AcsVector3f[] points1 = computeWallPoints(line1, lines);
            AcsVector3f[] points2 = computeWallPoints(line2, lines);
            AcsVector3f cross = PointUtils.getInstance().intersectLines(points1[0], points1[1], points2[3], points2[2]);
            if (cross == null) continue;

            Point3D corner = new Point3D(cross.getX(), cross.getY(), center.getZ());

            // A triple may already exist from the previous pair, which set only its end; it is
            // reused so both corners end up on one entry.
            PointTriple t1 = findTripleByStart(line1.getEnd(), result);
            if (t1 == null) {
                t1 = new PointTriple();
            }
            t1.setStart(line1.getEnd());
            t1.setMiddle(corner);
            ListUtils.getInstance().addIfAbsent(result, t1);

            PointTriple t2 = findTripleByStart(line2.getEnd(), result);
            if (t2 == null) {
                t2 = new PointTriple();
            }
            t2.setStart(line2.getEnd());
            t2.setEnd(corner);
            ListUtils.getInstance().addIfAbsent(result, t2);
        }
        return result;
    }

    /**
     * Inner wall width converted from pixels to drawing units.
     */
    private float getWallInWidthUnits() {
        float space = RulerController.getInstance().pixelsToUnits(wallInWidth);
        return space;
    }

    /**
     * Returns the four corners of the wall band: the start joint's middle, the end joint's end,
     * the end joint's middle, then the start joint's end. Any missing triple or corner gives an
     * empty array.
     */
    private float[] computeWallQuad(LineSegment line, Map<Point3D, List<PointTriple>> jointMap) {
        float[] EMPTY = new float[0];
        if (line == null) return EMPTY;
        List<PointTriple> list1 = jointMap.get(line.getStart());
        PointTriple t1 = findTripleByStart(line.getEnd(), list1);
        if (t1 == null) return EMPTY;

        List<PointTriple> list2 = jointMap.get(line.getEnd());
        PointTriple t2 = findTripleByStart(line.getStart(), list2);
        if (t2 == null) return EMPTY;

        Point3D v0 = t1.getMiddle();
        if (v0 == null) return EMPTY;

        Point3D v1 = t1.getEnd();
        if (v1 == null) return EMPTY;

        Point3D v2 = t2.getMiddle();
        if (v2 == null) return EMPTY;

        Point3D v3 = t2.getEnd();
        if (v3 == null) return EMPTY;

        return new float[]{v0.getX(), v0.getY(), v0.getZ(), v3.getX(), v3.getY(), v3.getZ(),
                v2.getX(), v2.getY(), v2.getZ(), v1.getX(), v1.getY(), v1.getZ()};
    }

    /**
     * Copies a snapshot line and swaps its endpoints for nodes already restored, so the new layout
     * shares node objects; unmatched endpoints keep the cloned points.
     */
    private LineSegment cloneLineMapped(LineSegment line,
                                        List<Polygon> rooms, List<LineSegment> layout) {
        if (line == null) return null;

        line = line.clone();
        if (line == null) return null;

        Point3D node2 = findSnappedPoint(line.getStart(), rooms, layout);
        if (node2 != null) {
            line.setStart(node2);
        }

        node2 = findSnappedPoint(line.getEnd(), rooms, layout);
        if (node2 != null) {
            line.setEnd(node2);
        }

        return line;
    }

    /**
     * Snap order: an existing node or a point on an edge within range first, then alignment with
     * other nodes relative to the pending node. Null tells addNode to keep the raw click.
     */
    private Point3D resolveNode(Point3D p) {
        if (p == null) return null;

        Point3D p1 = findNodeOnLines(p);
        if (p1 != null) return p1;

        Point3D node = findNodeNear(this.pendingNode, p);
        if (node != null) return node;

        return null;
    }

    /**
     * Returns the stored instance rather than the probe, so callers can remove it and look up its
     * handlers.
     */
    private LineSegment findExistingLine(Point3D p0, Point3D p1, List<LineSegment> list) {
        if (p0 == null) return null;
        if (p1 == null) return null;

        LineSegment line = new LineSegment(p0, p1);
        for (LineSegment l : list) {
            if (line.equals(l)) return l;
        }
        return null;
    }

    /**
     * Sorts spokes by direction angle in the order sortFloats gives. Because angles are HashMap
     * keys, two spokes with the very same angle keep only the later one.
     */
    private List<LineSegment> sortByAngle(List<LineSegment> lines) {
        List<LineSegment> result = new ArrayList<LineSegment>();
        Map<Float, LineSegment> map = new HashMap<Float, LineSegment>();
        for (LineSegment line : lines) {
            map.put(GeometryHelper.getInstance().getDirectionAngle(line.getStart(), line.getEnd()), line);
        }

        Set<Float> keys = map.keySet();
        Float[] angles = GeometryHelper.getInstance().sortFloats(keys.toArray(new Float[0]));
        for (Float angle : angles) {
            result.add(map.get(angle));
        }
        return result;
    }

    /**
     * Same nodes as collectNodes, added one by one without duplicates.
     */
    private List<Point3D> collectAllNodes() {
        ArrayList<Point3D> nodes = new ArrayList<Point3D>();

        for (Polygon room : rooms) {
            for (Point3D p : room.getPoints()) {
                ListUtils.getInstance().addIfAbsent(nodes, p);
            }
        }

        for (LineSegment line : wallLines) {
            for (Point3D p : line.toList()) {
                ListUtils.getInstance().addIfAbsent(nodes, p);
            }
        }

        return nodes;
    }

    /**
     * Collects the edges of every room followed by the wall lines.
     *
     * @return list of line segments
     */
    private List<LineSegment> collectEdges() {
        // Unlike collectAllLines, it keeps shared edges and child rooms. Each outline is closed
        // again from its unique points, so every edge, the wrap edge included, appears once per
        // room.
        List<Polygon> rooms = this.rooms;
        List<LineSegment> lines = wallLines;
        List<LineSegment> result = new ArrayList<LineSegment>();

        int size = rooms.size();
        for (int i = 0; i < size; i++) {
            List<Point3D> nodes = rooms.get(i).getUniquePoints();
            if (nodes.size() <= 1) continue;

            nodes.add(nodes.get(0));
            int size2 = nodes.size();
            for (int j = 0; j < size2 - 1; j++) {
                result.add(new LineSegment(nodes.get(j), nodes.get(j + 1)));
            }
        }

        result.addAll(lines);

        return result;
    }

    /**
     * Projects the point onto the layout and returns the tagged line copy attached to the
     * resulting point, or null.
     */
    private LineSegment findWallLine(Point3D p) {
        Point3D node = findNodeInLayout(p);
        if (node == null) return null;
        return node.getWall();
    }

    /**
     * Outer wall width converted from pixels to drawing units, used as the full band depth on an
     * outer side.
     */
    private float getRoomDepth() {
        float space = RulerController.getInstance().pixelsToUnits(wallOutWidth);
        return space;
    }

    /**
     * Corners of the wall band around a spoke. Wall lines use getSharedWallOffset. Room edges use
     * half the inner width on both sides. If the edge is also on allLines (an unshared edge of a
     * non-child room), one side is pushed out to room depth minus that half. Example: if units
     * equal pixels, inner 15 and outer 24 give 7.5 on one side and 16.5 on the other, a 24-wide
     * band.
     */
    private AcsVector3f[] computeWallPoints(LineSegment line,
                                            List<LineSegment> lines) {
        if (line == null) return null;

        boolean b1 = isWallSegment(line);
        if (b1) {
            return line.getQuadCorners(getSharedWallOffset(line));
        }

        float wallWidth = getWallInWidthUnits();

        float width = wallWidth * 0.5f;
        AcsVector3f[] points = line.getQuadCorners(width);

        b1 = isOnAllLines(line);
        if (!b1) {
            return points;
        }

        AcsVector3f[] points2 = line.getQuadCorners(getRoomDepth() - width);

        // The widened side depends on whether the spoke runs in the same direction as a collected
        // edge: the 2-3 side moves when it does, the 0-1 side when it does not.
        b1 = containsOverlap(line, lines);
        if (b1) {
            points[3] = points2[3];
            points[2] = points2[2];
        } else {
            points[0] = points2[0];
            points[1] = points2[1];
        }

        return points;
    }

    /**
     * Returns the stored node that isSamePoint matches, so loaded points reuse existing nodes.
     */
    private Point3D findRoomNode(Point3D p) {
        if (p == null) return null;

        for (Point3D node : collectNodes()) {
            if (PointUtils.getInstance().isSamePoint(p, node)) return node;
        }
        return null;
    }

    /**
     * Offset of the length label from the line: half the inner width for room edges, the
     * shared-wall offset for wall lines.
     */
    private float getWallOffset(LineSegment line) {
        if (line == null) return 0.0f;

        float width = getWallInWidthUnits();
        if (!isWallSegment(line)) {
            return width * 0.5f;
        }
        return getSharedWallOffset(line);
    }

    /**
     * A wall line whose midpoint is inside a room gets half the inner width; outside rooms it gets
     * outer width minus half the inner width. Example with 15 and 24 in equal units: 7.5 inside,
     * 16.5 outside.
     */
    private float getSharedWallOffset(LineSegment line) {
        float width = getWallInWidthUnits();
        if (isBorderLine(line)) {
            return width * 0.5f;
        }
        return getRoomDepth() - width * 0.5f;
    }

    /**
     * Moves plane items from lines merged away by {@link #removeStraightNodes()} onto the new room edges.
     */
    private void reattachItems() {
        // Nothing was merged, so no opening needs to move.
        if (nodeLineMap.size() == 0) return;

        for (PlaneItem item : OpeningManager.getInstance().getOpenings()) {
            if (item == null) continue;

            LineSegment line = item.getLine();
            if (line == null) continue;

            // For each endpoint of the opening's line that was dropped, the room edge named by the
            // line's tag is looked up along the replacement segment, and the opening is reattached
            // there at its current center.
            for (Point3D node : line.toList()) {
                LineSegment merged = nodeLineMap.get(node);
                if (merged == null) continue;

                LineSegment edge = findCrossLine(line.getTag(), merged.getStart(), merged.getEnd());
                if (edge == null) continue;

                AcsVector3f position = item.getCenter();
                if (position == null) continue;

                item.attachToLine(edge, new Point3D(position));
            }
        }
    }

    /**
     * Returns the snapped drop position for a dragged node: the crossing of the Y-aligned and
     * X-aligned nodes, or one axis only. Null when the radius is zero or nothing aligns.
     */
    private Point3D computeSnapNodeForItem(Point3D p0) {
        float radius = getSnapRadius();
        Point3D result = null;
        if (radius == 0) return null;

        Point3D p2 = findNodeAbove(p0, radius);
        Point3D p3 = findNodeLeft(p0, radius);
        if ((p2 != null) && (p3 != null)) {
            result = new Point3D(p3.getX(), p2.getY(), p0.getZ());
        } else if (p2 != null) {
            result = new Point3D(p0.getX(), p2.getY(), p0.getZ());
        } else if (p3 != null) {
            result = new Point3D(p3.getX(), p0.getY(), p0.getZ());
        }

        return result;
    }

    private void rebuildEdgeHandles() {
        // Render handles touching recently selected points are discarded first and the selection
        // list is emptied, so those edges get fresh handles below.
        removeLinesMatching(selectedPoints);
        selectedPoints.clear();

        List<LineSegment> list = new ArrayList<LineSegment>();
        for (Polygon room : rooms) {
            list.addAll(room.getEdges());
        }
        list.addAll(wallLines);

        for (LineSegment line : list) {
            LineKey key = new LineKey(line);
            if (segmentRenders.get(key) != null) continue;

            // A handle is made only for edges that lack one and whose outline link exists; the
            // link depends on nodeJoints, so the joints must be rebuilt before this runs.
            LineSegment link = findWallLink(line);
            if (link == null) continue;

            LineHandler handler = new LineHandler(link);
            segmentRenders.put(key, handler);
        }
    }

    /**
     * Orders the nodes by their distance from the first one.
     */
    private List<Point3D> orderNodes(List<Point3D> nodes) {
        // Lists of three or fewer are returned unchanged. Longer lists are emptied by this call.
        int size = nodes.size();
        if (size <= 3) return nodes;

        List<Point3D> result = new ArrayList<Point3D>();
        Point3D first = nodes.get(0);
        result.add(first);
        nodes.remove(0);
        for (int i = 1; i < size; i++) {
            int index = indexOfNearest(nodes, first);
            Point3D next = nodes.get(index);
            nodes.remove(index);
            result.add(next);
        }
        return result;
    }

    /**
     * With a zero radius, it returns the right-angle snap. Otherwise it combines the nearest
     * Y-aligned and X-aligned nodes. Z is always taken from the click.
     */
    private Point3D findNodeNear(Point3D pending, Point3D p) {
        float radius = getSnapRadius();
        if (radius == 0) return findRightAngleNode(pending, p);

        Point3D p2 = findNodeAboveOrBelow(pending, p, radius);
        Point3D p3 = findNearestNodeByX(pending, p, radius);
        if ((p2 != null) && (p3 != null)) {
            return new Point3D(p3.getX(), p2.getY(), p.getZ());
        } else if (p2 != null) {
            return new Point3D(p.getX(), p2.getY(), p.getZ());
        } else if (p3 != null) {
            return new Point3D(p3.getX(), p.getY(), p.getZ());
        }

        return null;
    }

    /**
     * When p is dropped, its neighbours are joined into one segment. Earlier entries whose segment
     * contains p are redirected to the longer one. Example on A-B-C-D: dropping B maps B to A-C;
     * dropping C then gives A-D, and B's A-C contains C, so B moves to A-D as well.
     */
    private void updateNodeLine(Map<Point3D, LineSegment> map, Point3D p,
                                List<Point3D> nodes) {
        if (p == null) return;
        if (map.get(p) != null) return;

        int index = nodes.indexOf(p);
        if (index < 0) return;
        int size = nodes.size();

        Point3D previous = nodes.get((index - 1 + size) % size);
        Point3D next = nodes.get((index + 1) % size);

        LineSegment line2 = new LineSegment(previous, next);
        for (Point3D p3 : map.keySet()) {
            LineSegment line1 = map.get(p3);
            if (line1 == null) continue;

            boolean b1 = line1.containsPoint(p);
            if (!b1) continue;

            map.put(p3, line2);
        }

        map.put(p, line2);
    }

    /**
     * Splits the first wall line whose interior holds p0 into two lines meeting there, each with
     * its own wall. It returns right after changing the list, so iteration never goes on over a
     * modified list. Example: A(0,0)-B(10,0) and p0 (4,0) give A-p0 and p0-B.
     */
    private boolean splitLineAt(Point3D p0) {
        if (p0 == null) return false;

        for (LineSegment line : wallLines) {
            Point3D p1 = line.getStart();
            Point3D p2 = line.getEnd();

            Point3D np = PointUtils.getInstance().projectOntoSegment(p1, p2,
                    p0);
            if (np == null) continue;

            boolean b1 = np.equals(p0);
            if (!b1) continue;

            // A point at an endpoint is not in the interior, so that line is left alone.
            if (np.equals(p1)) continue;
            if (np.equals(p2)) continue;

            wallLines.remove(line);

            removeWallFor(line);

            LineSegment line2 = new LineSegment(p1, p0);

            wallLines.add(line2);

            // create wall
            addWall(line2);

            line2 = new LineSegment(p0, p2);

            wallLines.add(line2);

            // create wall
            addWall(line2);

            return true;
        }

        return false;
    }

    /**
     * Snaps when the direction from p1 to p2 lies within 5° of an axis. Near 0° or 180° the point
     * keeps p1's Y; near 90° or 270° it keeps p1's X. Example: a direction of 3° from (0,0) to
     * (10,0.5) gives (10,0). Other angles give null.
     */
    private Point3D findRightAngleNode(Point3D p1, Point3D p2) {
        if (p1 == null) return null;
        if (p2 == null) return null;
        if (p1.equals(p2)) return null;

        float angle = GeometryHelper.getInstance().getDirectionAngle(p1, p2);

        Point3D p = null;

        if ((angle >= 355) || (angle <= 5)) {
            p = new Point3D(p2.getX(), p1.getY(), p2.getZ());
        } else if ((angle >= 85) && (angle <= 95)) {
            p = new Point3D(p1.getX(), p2.getY(), p2.getZ());
        } else if ((angle >= 175) && (angle <= 185)) {
            p = new Point3D(p2.getX(), p1.getY(), p2.getZ());
        } else if ((angle >= 265) && (angle <= 275)) {
            p = new Point3D(p1.getX(), p2.getY(), p2.getZ());
        }

        return p;
    }

    /**
     * Moves an opening onto the wall under its current position, using the point projected onto
     * the layout together with that point's tagged line.
     */
    private void updateMarker(Point3D node, PlaneItem item) {
        if (item == null) return;
        Point3D markerNode = findNodeInLayoutNamed(node);
        if (markerNode == null) return;

        LineSegment link = markerNode.getWall();
        if (link == null) return;

        item.attachToLine(link, markerNode);
    }

    /**
     * Graph of the room's outline plus every wall line, with all paths searched between the new
     * segment's ends. One path adds a new room, which attachRoom nests. Several paths replace the
     * old room with one room per path. Afterwards wall lines on those outlines are removed.
     */
    private boolean mergeIntoRoom(LineSegment line, Polygon r1) {
        if (line == null) return false;
        if (r1 == null) return false;

        PathFinder finder = new PathFinder();
        List<Point3D> nodes = r1.getPointList();
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            Point3D p = nodes.get(i);
            Point3D p2 = nodes.get((i + 1) % size);
            finder.connect(p, p2);
        }
        for (LineSegment link : wallLines) {
            finder.connect(link.getStart(), link.getEnd());
        }
        List<List<Point3D>> loops = finder.findAllPaths(line.getStart(), line.getEnd());
        if (loops.size() <= 0) return false;

        if (loops.size() == 1) {
            List<Point3D> r2Nodes = loops.get(0);
            addRoom(r2Nodes);
        } else {
            rooms.remove(r1);
            addRooms(loops);
        }

        pendingNode = null;

        for (List<Point3D> r2Nodes : loops) {
            removeDuplicateLines(r2Nodes, wallLines);
        }

        return true;
    }

    /**
     * Nearest node by |dy| from p, ties within 0.0015 broken by |dx|; returned only when the Y gap
     * is within the radius.
     */
    private Point3D findNodeAbove(Point3D p, float within) {
        if (p == null) return null;

        float dy0 = Float.MAX_VALUE;
        Point3D nearest = null;

        List<Point3D> nodes = collectNodes();

        for (Point3D p2 : nodes) {
            if (p.isSameAs(p2)) continue;

            float dy = Math.abs(p.getY() - p2.getY());
            if (dy0 > dy) {
                nearest = p2;
                dy0 = dy;
            } else if (Math.abs(dy0 - dy) <= 0.0015f) {
                float dx0 = Math.abs(p.getX() - nearest.getX());
                float dx = Math.abs(p.getX() - p2.getX());

                if (dx0 > dx) {
                    nearest = p2;
                    dy0 = dy;
                }
            }
        }

        if (dy0 <= within) {
            return nearest;
        }

        return null;
    }

    /**
     * True when the segment crosses any room edge or wall line away from their ends.
     */
    private boolean crossesExisting(Point3D p1, Point3D p2) {
        if (p1 == null) return false;

        if (p2 == null) return false;

        synchronized ("AcsD2FlatBase") {
            for (Polygon room : rooms) {
                List<Point3D> nodes = room.getPointList();
                // Outlines repeat their first node at the end, so count is the number of edges.
                // Example: [A,B,C,A] gives count 3 and edges A-B, B-C, and C-A through the wrap to
                // index 0.
                int count = nodes.size() - 1;
                for (int i = 0; i < count; i++) {
                    Point3D q1 = nodes.get(i);
                    if (q1 == null) continue;

                    Point3D q2 = nodes.get((i + 1) % count);
                    if (q2 != null && segmentsCross(p1, p2, q1, q2)) return true;
                }
            }

            for (LineSegment r : wallLines) {
                if (r == null) continue;

                Point3D q1 = r.getStart();
                if (q1 == null) continue;

                Point3D q2 = r.getEnd();
                if (q2 == null || !segmentsCross(p1, p2, q1, q2)) continue;

                return true;
            }
            return false;
        }
    }

    /**
     * Splits the wall line or room edge the node lies on.
     */
    private void splitLinesAt(Point3D p) {
        // A free wall line is split first; only if none holds the point are room edges split.
        if (p == null) return;

        if (splitLineAt(p)) return;

        for (Polygon room : rooms) {
            // insertPoint gives back the inserted node carrying the edge it split. That edge's
            // wall handler is swapped for two, and openings on it are placed again around the new
            // node.
            Point3D node = room.insertPoint(p);
            if (node == null) continue;

            LineSegment line = node.getWall();
            if (line == null) continue;

            removeWallFor(line);
            addWall(new LineSegment(line.getStart(), node));
            addWall(new LineSegment(node, line.getEnd()));
            OpeningManager.getInstance().placeOpening(line, node);
        }
    }

    /**
     * Mirror of findNearestNodeByX on the Y axis: point is the extra candidate and exclude the
     * reference.
     */
    private Point3D findNodeAboveOrBelow(Point3D point, Point3D exclude,
                                         float within) {
        if (point == null) return null;
        if (exclude == null) return null;

        float dy0 = Float.MAX_VALUE;
        Point3D nearest = null;
        List<Point3D> nodes = collectNodes();

        nodes.add(point);

        for (Point3D p2 : nodes) {
            if (exclude.isSameAs(p2)) continue;

            float dy = Math.abs(exclude.getY() - p2.getY());
            if (dy0 > dy) {
                nearest = p2;
                dy0 = dy;
            } else if (Math.abs(dy0 - dy) <= 0.0015f) {
                float dx0 = Math.abs(exclude.getX() - nearest.getX());
                float dx = Math.abs(exclude.getX() - p2.getX());

                if (dx0 > dx) {
                    nearest = p2;
                    dy0 = dy;
                }
            }
        }

        if (dy0 <= within) {
            return nearest;
        }

        return null;
    }

    /**
     * Nearest node by |dx| from p, ties broken by |dy|; returned only when the X gap is within the
     * radius.
     */
    private Point3D findNodeLeft(Point3D p, float within) {
        if (p == null) return null;

        float dx0 = Float.MAX_VALUE;
        Point3D nearest = null;

        List<Point3D> nodes = collectNodes();

        for (Point3D p2 : nodes) {
            if (p.isSameAs(p2)) continue;

            float dx = Math.abs(p.getX() - p2.getX());
            if (dx0 > dx) {
                nearest = p2;
                dx0 = dx;
            } else if (Math.abs(dx0 - dx) <= 0.0015f) {
                float dy0 = Math.abs(p.getY() - nearest.getY());
                float dy = Math.abs(p.getY() - p2.getY());

                if (dy0 > dy) {
                    nearest = p2;
                    dx0 = dx;
                }
            }
        }

        if (dx0 <= within) {
            return nearest;
        }

        return null;
    }

    @Override
    public void offsetAll(float x, float y, float z) {
        synchronized ("AcsD2FlatBase") {
            // Room and wall line nodes are moved, then the base's other points, then everything is
            // redrawn.
            List<Point3D> points = collectRoomPoints();
            ShapeAligner.getInstance().translate(points, x, y, z);
            List<Point3D> others = collectAllPoints();
            ShapeAligner.getInstance().translate(others, x, y, z);
            redraw();
        }
    }

    @Override
    public void refreshChanges() {
        synchronized ("AcsD2FlatBase") {
            // Order matters. Close nodes merge first so duplicates do not block collinear checks.
            // removeStraightNodes fills nodeLineMap, which reattachItems and collectChanges read.
            mergeCloseNodes();
            removeStraightNodes();
            reattachItems();
            collectChanges();
        }
    }

    public Polygon findRoomAtPoint(Point3D p) {
        synchronized ("AcsD2FlatBase") {
            return findRoomAt(p, rooms);
        }
    }

    @Override
    public void commitPoints() {
        synchronized ("AcsD2FlatBase") {
            List<Point3D> points = collectRoomPoints();
            ShapeAligner.getInstance().commit(points);
            List<Point3D> others = collectAllPoints();
            ShapeAligner.getInstance().commit(others);
            redraw();
        }
    }

    /**
     * Name of the first room, in list order, whose outline contains the point.
     */
    public String roomNameAt(Point3D p0) {
        if (p0 == null) return null;

        synchronized ("AcsD2FlatBase") {
            for (Polygon r1 : rooms) {
                List<Point3D> points = r1.getPointList();

                boolean b1 = PointUtils.getInstance().isPointInPolygon(p0, points);
                if (b1) {
                    return r1.getName();
                }
            }

            return null;
        }
    }

    /**
     * A line counts as a border line when its midpoint is inside some room outline.
     */
    public boolean isBorderLine(LineSegment l) {
        if (l == null) return false;
        return hasNodeInRooms(l.getMidpoint());
    }

    /**
     * Entry point for a drawing click. Failures from addNode, such as an existing node or a
     * crossing, are reported and give null with the hover cleared.
     */
    public Point3D addNodeUndoable(Point3D point1) {
        try {
            Point3D old = pendingNode;
            point1 = addNode(point1);
            if (point1 == null) return null;
            // addNode clears pendingNode when the new wall closes a room.
            boolean closed = (old != null) && (pendingNode == null);
            // The new point becomes the pending node; when a room was closed, it is cleared again
            // below and the old pending node is added to the selection so it is refreshed.
            setPendingNode(point1);

            hoverPoint = point1;
            SelectionHighlight.getInstance().setPoint(hoverPoint);
            selectedPoints.add(point1);

            if (closed) {
                selectedPoints.add(old);

                pendingNode = null;
            }

            refreshAll();

            return point1;
        } catch (Exception e) {
            hoverPoint = null;

            ErrorReporter.getInstance().report(e);
            return null;
        }
    }

    /**
     * True when p is inside any room outline; null gives false.
     */
    public boolean hasNodeInRooms(Point3D p) {
        synchronized ("AcsD2FlatBase") {
            if (p != null) {
                for (Polygon room : rooms) {
                    List<Point3D> list = room.getPointList();
                    if (PointUtils.getInstance().isPointInPolygon(p, list)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Outline segment on one side of a wall: the corner at p1 on the side toward p2 (middle) and
     * the corner at p2 toward p1 (end). It runs from the p2 corner to the p1 corner. Null if
     * either joint is missing.
     */
    public LineSegment findWallLink(LineSegment line) {
        if (line == null) return null;
        Point3D p1 = line.getStart();
        if (p1 == null) return null;
        Point3D p2 = line.getEnd();
        if (p2 == null) return null;

        List<PointTriple> list = nodeJoints.get(p1);
        if (list == null) return null;

        Point3D left = null;
        for (PointTriple section : list) {
            if (p2.equals(section.getStart())) {
                left = section.getMiddle();
                break;
            }
        }

        if (left == null) return null;

        list = nodeJoints.get(p2);
        if (list == null) return null;

        Point3D right = null;
        for (PointTriple section : list) {
            if (p1.equals(section.getStart())) {
                right = section.getEnd();
                break;
            }
        }

        if (right == null) return null;

        return new LineSegment(right, left);
    }

    /**
     * Blue when the node is movable (its segment crosses nothing), red otherwise.
     */
    protected ColorRgba colorForNode(Point3D p) {
        if (p == null) return null;

        ColorRgba color = Polygon.getRedColor();
        return p.isMovable() ? Polygon.getBlueColor() : color;
    }

    /**
     * Handle size divided by five; getSnapRadius doubles this value.
     */
    @Override
    protected float getLineWidth() {
        float result = RulerController.getInstance().getHandleSize() / 5.0f;
        return result;
    }

    /**
     * Adds a free wall line with its wall, without room detection or splitting; endpoints that
     * fail to register lose their names for later renumbering.
     */
    public void addLine(Point3D p0, Point3D p1) {
        if (p0 == null) return;
        if (p1 == null) return;

        if (containsLine(p0, p1)) return;

        LineSegment line = new LineSegment(p0, p1);
        wallLines.add(line);
        addWall(line);

        for (Point3D p : line.toList()) {
            if (registerPointId(p) == -1) {
                p.setName(null);
            }
        }
    }

    /**
     * Returns the room edge or wall line covered by the line and names the line after its owner.
     */
    public LineSegment findOwnedLine(LineSegment line) {
        if (line == null) return null;

        // Room edges are searched before wall lines, so a segment that is both resolves to the
        // room.
        synchronized ("AcsD2FlatBase") {
            for (Polygon room : rooms) {
                if (room == null) continue;

                for (LineSegment edge : room.getEdges()) {
                    if (line.equalsInOrder(edge)) {
                        line.setTag(room.getName());
                        return edge;
                    }
                }
            }

            for (LineSegment l : wallLines) {
                if (l == null || !line.equalsInOrder(l)) continue;

                line.setTag(l.getTag());
                return l;
            }
            return null;
        }
    }

    @Override
    public Point3D findPointAt(Point3D p) {
        synchronized ("AcsD2FlatBase") {
            List<Point3D> nodes = new ArrayList<Point3D>();
            for (Polygon room : rooms) {
                Point3D node = room.findPoint(p);
                if (node != null) {
                    nodes.add(node);
                }
            }

            for (LineSegment line : wallLines) {
                if (line == null) continue;

                nodes.add(line.getStart());
                nodes.add(line.getEnd());
            }

            Point3D pending = this.pendingNode;
            if (pending != null) {
                nodes.add(pending);
            }

            return PointUtils.getInstance().findNearestInRange(p, nodes);
        }
    }

    /**
     * Keeps one handler per segment: an equal line reuses its handler and rebinds it to the given
     * instance so it follows the current node objects.
     */
    public LineHandler addWall(LineSegment line) {
        if (line == null) return null;

        LineHandler wall = findWall(line);
        if (wall != null) {
            wall.setLine(line);
            return wall;
        }

        LineHandler created = new LineHandler(line);
        walls.add(created);
        return created;
    }

    @Override
    public LineSegment findClosestLine(Point3D p) {
        synchronized ("AcsD2FlatBase") {
            List<LineSegment> lines = new ArrayList<LineSegment>();
            for (Polygon room : rooms) {
                for (LineSegment l : room.getEdges()) {
                    if (l != null) {
                        lines.add(l);
                    }
                }
            }

            for (LineSegment l : wallLines) {
                lines.add(l);
            }

            return nearestLineIn(p, lines);
        }
    }

    /**
     * Ceiling items highlight the room under the node; other items highlight the wall line under
     * it.
     */
    public void setDragTarget(Point3D node, PlaneItem item) {
        if (item == null) return;

        if (item.getCategory() == ItemCategory.CEILING) {
            focusedRoom = findRoomAtPoint(node);
        } else {
            hoverLine = findWallLine(node);
        }
    }

    /**
     * Prefers an existing node; otherwise it takes points on room edges (findOrSplitPoint) and
     * projections onto wall lines, and returns the nearest in range.
     */
    public Point3D findNodeOnLines(Point3D p) {
        synchronized ("AcsD2FlatBase") {
            Point3D node = findPointAt(p);
            if (node != null) return node;

            List<Point3D> nodes = new ArrayList<Point3D>();
            for (Polygon room : rooms) {
                Point3D point = room.findOrSplitPoint(p);
                if (point != null) {
                    nodes.add(point);
                }
            }

            for (LineSegment l : wallLines) {
                if (l == null) continue;

                Point3D point = PointUtils.getInstance().projectOntoSegment(l.getStart(), l.getEnd(), p);
                if (point != null) {
                    nodes.add(point);
                }
            }

            return PointUtils.getInstance().findNearestInRange(p, nodes);
        }
    }

    @Override
    public Point3D findPointInRoom(Point3D p) {
        Point3D node = super.findPointInRoom(p);
        if (node != null) return node;

        for (LineSegment l : wallLines) {
            node = l.getMatchingPoint(p);
            if (node != null) break;
        }

        return node;
    }

    /**
     * Projects the anchor onto room edges and onto wall lines whose midpoint lies inside a room.
     * Each wall line point carries a copy of its line tagged with that room's name. The nearest in
     * range wins.
     */
    public Point3D findNodeInLayout(Point3D anchor) {
        synchronized ("AcsD2FlatBase") {
            if (anchor == null) return null;

            List<Point3D> nodes = new ArrayList<Point3D>();

            {
                for (Polygon r1 : rooms) {
                    if (r1 == null) continue;
                    Point3D point = r1.insertSplitPoint(anchor);
                    if (point != null) nodes.add(point);
                }
            }

            {
                for (LineSegment l : wallLines) {
                    if (l == null) continue;
                    String roomName = roomNameAt(l.getMidpoint());
                    if (roomName == null) continue;

                    LineSegment line2 = new LineSegment(l.getStart(), l.getEnd());
                    Point3D p1 = PointUtils.getInstance().projectOntoSegment(
                            line2.getStart(), line2.getEnd(), anchor);
                    if (p1 == null) continue;

                    line2.setTag(roomName);
                    p1.setWall(line2);

                    nodes.add(p1);
                }
            }

            return PointUtils.getInstance().findNearestInRange(anchor, nodes);
        }
    }

    /**
     * Same as findNodeInLayout, but wall lines outside rooms also count; their copies get a null
     * tag.
     */
    public Point3D findNodeInLayoutNamed(Point3D anchor) {
        synchronized ("AcsD2FlatBase") {
            if (anchor == null) return null;

            List<Point3D> nodes = new ArrayList<Point3D>();

            {
                for (Polygon r1 : rooms) {
                    if (r1 == null) continue;
                    Point3D point = r1.insertSplitPoint(anchor);
                    if (point != null) nodes.add(point);
                }
            }

            {
                for (LineSegment l : wallLines) {
                    if (l == null) continue;
                    String roomName = roomNameAt(l.getMidpoint());

                    LineSegment line2 = new LineSegment(l.getStart(), l.getEnd());
                    Point3D p1 = PointUtils.getInstance().projectOntoSegment(
                            line2.getStart(), line2.getEnd(), anchor);
                    if (p1 == null) continue;

                    line2.setTag(roomName);
                    p1.setWall(line2);

                    nodes.add(p1);
                }
            }

            return PointUtils.getInstance().findNearestInRange(anchor, nodes);
        }
    }

    public void clearDragTargets() {
        hoverLine = null;
        focusedRoom = null;
    }

    /**
     * Rebuilds the layout from stored data after resetting all lists and counters. Widths and
     * height fall back to 24, 15 and 260 when the stored value is zero or less.
     */
    public void loadRoom() {
        try {
            synchronized ("AcsD2FlatBase") {
                rooms.clear();
                wallLines.clear();
                walls.clear();
                nextRoomId = 0;
                nextWallId = 0;
                nextPointId = 0;

                AcsStoreRoom room = SelsaLioFactory.getInstance().getRoom();
                if (room == null) return;

                if ((wallOutWidth = room.getWallOutWidth()) <= 0) {
                    wallOutWidth = 24;
                }
                if ((wallInWidth = room.getWallInWidth()) <= 0) {
                    wallInWidth = 15;
                }
                if ((wallHeight = room.getWallHeight()) <= 0) {
                    wallHeight = 260;
                }

                // Rooms load first so that lines and walls can reuse their nodes through
                // filterPoints. Ids are then assigned and joints built before the baseline
                // snapshot is taken.
                loadStoreRooms(room.getRooms());
                loadLines(room.getWallAloneLst());
                loadWalls(room.getWallInfos());
                assignPointIds();
                rebuildJoints();
                // 载入的户型作为改动的基准
                takeSnapshot();
            }
        } catch (Exception err) {
            ErrorReporter.getInstance().report(err);
        }
    }

    /**
     * Draw order: room fills first so walls cover their edges, then room walls, wall lines, the
     * drawing preview, points, guides and the highlight.
     */
    public void drawAll() {
        synchronized ("AcsD2FlatBase") {
            fillRooms(rooms);
            drawRooms(rooms, nodeJoints);
            drawLines(wallLines, nodeJoints);
            drawPendingLine(pendingNode, hoverPoint);
            refreshRoomPoints(rooms);
            notifyLinePoints(wallLines);
            drawAlignGuide(pendingNode, hoverPoint);
            drawSnapGuide(selectedPoint);
            SelectionHighlight.getInstance().redraw();
        }
    }

    /**
     * After the base loads the rooms, child links are restored by name. This stops as soon as the
     * reload flag drops.
     */
    protected void loadStoreRooms(List<AcsStoreFlat> list) {
        loadRooms(list);

        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (!SelsaLioFactory.getInstance().isReload()) return;

            AcsStoreFlat flat = list.get(i);
            Polygon room = findRoomByName(flat.getName());
            if (room != null) {
                for (String childName : flat.getChildren()) {
                    room.addChild(findRoomByName(childName));
                }
            }
        }
    }

    @Override
    public Polygon findRoomByName(String roomName) {
        if (roomName == null) return null;

        synchronized ("AcsD2FlatBase") {
            for (Polygon room : rooms) {
                if (roomName.equals(room.getName())) return room;
            }
            return null;
        }
    }

    @Override
    protected List<Point3D> collectRoomPoints() {
        ArrayList<Point3D> points = new ArrayList<Point3D>();
        for (Polygon r : rooms) {
            List<Point3D> nodes = r.getPointList();
            ListUtils.getInstance().addAllIfAbsent(nodes, points);
        }

        for (LineSegment line : wallLines) {
            List<Point3D> nodes = line.toList();
            ListUtils.getInstance().addAllIfAbsent(nodes, points);
        }
        return points;
    }

    public void drawOutlines() {
        synchronized ("AcsD2FlatBase") {
            drawRoomOutlines(rooms);
            drawLineList(wallLines);
        }
    }

    public Point3D getPendingNode() {
        return pendingNode;
    }

    /**
     * Draws the segment as a filled quad one line width thick; corners go in the order 1, 0, 2, 3
     * before triangulation.
     */
    public void drawLine(LineSegment line, ColorRgba color) {
        if (line == null) return;
        if (color == null) return;

        float width = getLineWidth();
        float pxWidth = width * 0.5f;
        AcsVector3f[] points = line.getQuadCorners(pxWidth);

        float[] data = new float[]{
                points[1].getX(), points[1].getY(), points[1].getZ(),
                points[0].getX(), points[0].getY(), points[0].getZ(),
                points[2].getX(), points[2].getY(), points[2].getZ(),
                points[3].getX(), points[3].getY(), points[3].getZ()};
        data = GeometryHelper.getInstance().toTriangleList(data);

        JniD2ShaderTextureVO d2shaderVO = new JniD2ShaderTextureVO();
        int nodeCount = data.length / 3;
        d2shaderVO.setFinalMatrix(DisplayConfig.matrix.get());
        d2shaderVO.setColor(color.toArray());

        d2shaderVO.setNodeSize(nodeCount);
        d2shaderVO.setPosition(data);

        JniD2ShaderFactory.drawTexture(d2shaderVO);
    }

    public Point3D getHoverNode() {
        return hoverPoint;
    }

    /**
     * Resets p2 to movable, then marks it not movable when the segment from p1 crosses an existing
     * edge or line. This flag colours the preview and makes addNode refuse the node.
     */
    protected void markPending(Point3D p1, Point3D p2) {
        if (p1 == null) return;
        if (p2 == null) return;

        p2.setMovable(true);

        boolean b1 = crossesExisting(p1, p2);
        if (b1) {
            p2.setMovable(false);
        }
    }

    @Override
    public Point3D findPointAcrossRooms(Point3D p) {
        synchronized ("AcsD2FlatBase") {
            return findSnappedPoint(p, rooms, wallLines);
        }
    }

    public void drawLineList(List<LineSegment> lines) {
        for (LineSegment line : lines) {
            if (line == null) continue;

            drawLine(line, pickColor(line.getStart(), line.getEnd()));
        }
    }

    /**
     * Deletes the room, destroys openings at its nodes, and queues those nodes in the selection so
     * their render handles are rebuilt on refresh.
     */
    public void removeRoom(String roomName) {
        try {
            Polygon room = extractRoom(roomName);
            if (room == null) return;

            List<Point3D> nodes = room.getPointList();
            selectedPoints.addAll(nodes);
            for (Point3D node : nodes) {
                OpeningManager.getInstance().destroyOpeningsAt(node);
            }

            room.resetLabels();
            refreshAll();
        } catch (Exception err) {
            ErrorReporter.getInstance().report(err);
        }
    }

    @Override
    public Snapshot createSnapshot() {
        Snapshot snapshot = new Snapshot();
        synchronized ("AcsD2FlatBase") {
            List<Polygon> rooms = new ArrayList<Polygon>();
            for (Polygon room : this.rooms) {
                if (room == null) continue;
                rooms.add(room.clone());
            }

            List<LineHandler> wallList = new ArrayList<LineHandler>();
            for (LineHandler wall : walls) {
                wallList.add(wall.clone());
            }

            snapshot.setRooms(rooms);
            snapshot.setHandlers(wallList);
            snapshot.setRoomIndex(nextRoomId);
            snapshot.setWallIndex(nextWallId);

            for (Polygon room : this.rooms) {
                if (room == null) continue;

                Polygon copy = findRoomByName(room.getName(), rooms);
                if (copy == null) continue;

                for (Polygon child : room.getChildren()) {
                    copy.addChild(findRoomByName(child.getName(), rooms));
                }
            }

            List<LineSegment> lines = new ArrayList<LineSegment>();
            for (LineSegment line : wallLines) {
                lines.add(line.clone());
            }
            snapshot.setLines(lines);
        }
        return snapshot;
    }

    /**
     * Lines used for paths, guides and allLines: edges of rooms that are nobody's child, leaving
     * out edges that two rooms share, followed by copies of the wall lines.
     */
    public List<LineSegment> collectAllLines() {
        List<LineSegment> list = new ArrayList<LineSegment>();

        for (Polygon room : rooms) {
            if (isChildRoom(room)) continue;

            List<Point3D> nodes = room.getPointList();
            int size = nodes.size();
            if (size < 2) continue;

            for (int i = 0; i < size; i++) {
                Point3D p0 = nodes.get(i);
                Point3D p1 = nodes.get((i + 1) % size);
                if (hasDuplicateEdge(p0, p1, rooms)) continue;

                list.add(new LineSegment(p0, p1));
            }
        }

        for (LineSegment l : wallLines) {
            Point3D start = l.getStart();
            Point3D end = l.getEnd();
            list.add(new LineSegment(start, end));
        }
        return list;
    }

    /**
     * Candidates are rooms whose outline contains p by point-in-polygon while containsPoint(p) is
     * false. Among them, the one nested inside all the others is returned, so the result is the
     * tightest enclosing room.
     */
    public Polygon findOuterRoom(Point3D p) {
        if (p == null) return null;

        List<Polygon> rooms = new ArrayList<Polygon>();
        for (Polygon room : this.rooms) {
            if (room.containsPoint(p) || !PointUtils.getInstance().isPointInPolygon(p, room.getPoints())) continue;

            rooms.add(room);
        }

        for (Polygon room : rooms) {
            if (isInnermostRoom(room, rooms)) return room;
        }
        return null;
    }

    /**
     * Outline on the other side from findWallLink: the end corner at p1 and the middle corner at
     * p2, matched by identity.
     */
    public LineSegment findInnerWallLink(LineSegment line) {
        if (line == null) return null;
        Point3D p1 = line.getStart();
        if (p1 == null) return null;
        Point3D p2 = line.getEnd();
        if (p2 == null) return null;

        List<PointTriple> list = nodeJoints.get(p1);
        if (list == null) return null;

        Point3D right = null;
        for (PointTriple section : list) {
            if (p2 == section.getStart()) {
                right = section.getEnd();
                break;
            }
        }

        if (right == null) return null;

        list = nodeJoints.get(p2);
        if (list == null) return null;

        Point3D left = null;
        for (PointTriple section : list) {
            if (p1 == section.getStart()) {
                left = section.getMiddle();
                break;
            }
        }

        if (left == null) return null;

        return new LineSegment(left, right);
    }

    /**
     * The line's endpoints are queued in the selection so nearby render handles are rebuilt on
     * refresh.
     */
    public void deleteLine(LineSegment line) {
        try {
            if (!removeLine(line)) return;

            selectedPoints.addAll(line.toList());
            refreshAll();
        } catch (Exception err) {
            ErrorReporter.getInstance().report(err);
        }
    }

    @Override
    public void addRoom(Polygon room) {
        super.addRoom(room);
        for (LineSegment line : room.getEdges()) {
            addWall(line);
        }
    }

    @Override
    public void syncPoints() {
        synchronized ("AcsD2FlatBase") {
            List<Point3D> points = collectRoomPoints();
            ShapeAligner.getInstance().flipHorizontal(points);
            List<Point3D> others = collectAllPoints();
            ShapeAligner.getInstance().flipHorizontal(others);
            redraw();
        }
    }

    public Polygon findRoomCrossedBy(Point3D p1, Point3D p2) {
        synchronized ("AcsD2FlatBase") {
            if (p1 != null) {
                if (p2 == null) return null;

                for (Polygon room : rooms) {
                    List<Point3D> nodes = PolygonUtils.getInstance().copyCounterClockwise(room.getPointList());
                    if (PointUtils.getInstance().isSegmentInside(p1, p2, nodes)) {
                        return room;
                    }
                }
                return null;
            }
        }
        return null;
    }

    @Override
    public void clearRooms() {
        synchronized ("AcsD2FlatBase") {
            rooms.clear();
            wallLines.clear();
            for (LineHandler eh : segmentRenders.values()) {
                eh.release();
            }
            segmentRenders.clear();
            nodeLineMap.clear();
            pendingNode = null;
            nextRoomId = 0;
            nextWallId = 0;
            nextPointId = 0;
            redraw();
        }
    }

    @Override
    protected void assignPointIds() {
        super.assignPointIds();
        Iterator<LineSegment> it = wallLines.iterator();
        while (it.hasNext()) {
            for (Point3D node : it.next().toList()) {
                if (parsePointId(node) == -1) {
                    node.setName(String.valueOf(nextPointId));
                    nextPointId++;
                }
            }
        }
    }

    /**
     * Draws the nodes as a closed chain with the line shader: two vertices per segment, positions
     * from buildVertexArray and colours from buildColorArray.
     */
    public void drawNodeChain(List<Point3D> nodes) {
        int count = nodes.size() * 2;
        if (count <= 0) return;

        JniD2ShaderNodeVO vo = new JniD2ShaderNodeVO();
        vo.setFinalMatrix(DisplayConfig.matrix.get());
        vo.setWidth(8.0f);
        vo.setPosition(buildVertexArray(nodes));
        vo.setColor(buildColorArray(nodes));
        vo.setNodeSize(count);
        JniD2ShaderFactory.drawLine(vo);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Polygon> getAllRooms() {
        synchronized ("AcsD2FlatBase") {
            return rooms;
        }
    }

    /**
     * Draws the wall's length label unless labels are hidden. With a scale of zero or less, it is
     * drawn on the line; otherwise it is offset by the label offset and the wall offset.
     */
    protected void drawWallLabel(LineSegment line, LineHandler wall) {
        if (line == null) return;
        if (wall == null) return;

        TextTexture label = wall.getLabel();
        if (label == null) return;

        if (AppSettings.getInstance().isWallLengthHide()) return;

        if ((scale = RulerController.getInstance().getScale()) <= 0.0f) {
            line.draw(label);
        } else {
            line.drawOffset(RulerController.getInstance().getLabelOffset(), getWallOffset(line), label);
        }
    }

    /**
     * Name of the first room whose outline contains every given point; an empty list matches the
     * first room.
     */
    public String findRoomNameFor(List<Point3D> points) {
        synchronized ("AcsD2FlatBase") {
            for (Polygon room : rooms) {
                if (roomContainsAll(points, room)) {
                    return room.getName();
                }
            }
            return null;
        }
    }

    @Override
    public void clear() {
        synchronized ("AcsD2FlatBase") {
            selectedPoints.clear();
            rooms.clear();
            wallLines.clear();
            walls.clear();
            for (LineHandler eh : segmentRenders.values()) {
                eh.release();
            }
            segmentRenders.clear();
            pendingNode = null;
            nextRoomId = 0;
            nextWallId = 0;
            nextPointId = 0;
            refreshAll();
        }
    }

    /**
     * Cancels the drawing if it started here, deletes touching wall lines, then dissolves the
     * rooms that have the node, and queues it for refresh.
     */
    public void removeNode(Point3D p) {
        if (p == null) return;

        if (p.equals(pendingNode)) {
            pendingNode = null;
        }

        removeLinesAt(p);
        removeNodeFromRooms(p);
        selectedPoints.add(p);
        refreshAll();
    }

    @Override
    protected boolean isHoverLine(Point3D p1, Point3D p2) {
        if (hoverLine == null) return false;

        if (new LineSegment(p1, p2).equals(hoverLine)) return true;
        return false;
    }

    /**
     * Returns the live list; the lock covers only the read of the field.
     */
    public List<LineSegment> getWallLines() {
        synchronized ("AcsD2FlatBase") {
            return wallLines;
        }
    }

    public int getWallHeight() {
        return wallHeight;
    }

    public int getWallInWidth() {
        return wallInWidth;
    }

    @Override
    public void selectPointAt(Point3D p) {
        synchronized ("AcsD2FlatBase") {
            anchorPoint = null;

            Point3D node = findNodeOnLines(p);
            if (node == null) return;

            anchorPoint = node;
            selectedPoint = node;
            AlignmentGuides.getInstance().rebuildGuide(selectedPoint);
        }
        redraw();
    }

    /**
     * Drops every handler whose line equals the given one.
     */
    public void removeWallFor(LineSegment line) {
        if (line == null) return;

        Iterator<LineHandler> it = walls.iterator();
        while (it.hasNext()) {
            if (line.equals(it.next().getLine())) {
                it.remove();
            }
        }
    }

    /**
     * Drops every handler that has the node.
     */
    public void removeWallsAt(Point3D p) {
        if (p == null) return;

        Iterator<LineHandler> it = walls.iterator();
        while (it.hasNext()) {
            if (it.next().hasNode(p)) {
                it.remove();
            }
        }
    }

    @Override
    public void removeLinesMatching(List<Point3D> points) {
        try {
            super.removeLinesMatching(points);

            synchronized ("AcsD2FlatBase") {
                for (LineSegment line : wallLines) {
                    if (!touchesAnyLine(line, points)) continue;

                    LineKey key = new LineKey(line);
                    LineHandler eh = segmentRenders.get(key);
                    if (eh == null) continue;

                    eh.release();
                    segmentRenders.remove(key);
                }
            }
        } catch (Exception err) {
            ErrorReporter.getInstance().report(err);
        }
    }

    /**
     * First handler whose line equals the given one, or null.
     */
    public LineHandler findWall(LineSegment line) {
        if (line == null) return null;

        for (LineHandler wall : walls) {
            if (line.equals(wall.getLine())) return wall;
        }
        return null;
    }

    /**
     * Builds the stored form under the lock and hands it to SelsaLioFactory.
     */
    public void saveRoom() {
        try {
            synchronized ("AcsD2FlatBase") {
                AcsStoreRoom export = buildStoreRoom();
                SelsaLioFactory.getInstance().saveRoom(export);
            }
        } catch (Exception err) {
            ErrorReporter.getInstance().report(err);
        }
    }

    @Override
    public void moveSelectedPointTo(Point3D p) {
        synchronized ("AcsD2FlatBase") {
            if (p == null) return;

            Point3D node = selectedPoint;
            if (node == null) return;

            node.copyFrom(p);
            AlignmentGuides.getInstance().rebuildGuide(selectedPoint);
            selectedPoints.add(p);
        }
        redraw();
    }

    public int getWallOutWidth() {
        return wallOutWidth;
    }

    /**
     * Also moves the highlight focus to the new pending node, or clears it with null.
     */
    public void setPendingNode(Point3D node) {
        this.pendingNode = node;
        SelectionHighlight.getInstance().setFocusPoint(this.pendingNode);
    }

    @Override
    protected void drawRoomFill(List<AcsVector3f> points, Polygon room) {
        int size = points.size();
        if (size < 3) return;
        if (room == null) return;

        ColorRgba color = Polygon.getFillColor(isFocusedRoom(room));
        JniD2ShaderTextureVO vo = new JniD2ShaderTextureVO();
        vo.setFinalMatrix(DisplayConfig.matrix.get());
        vo.setColor(color.toArray());
        vo.setNodeSize(size);
        vo.setPosition(toFloatArray(points));
        vo.setChildrenCount(room.getChildCount());
        vo.setChildrenNodeCountBF(room.getIndexBuffer());
        vo.setChildrenNodeCount(room.getVertexCount());
        vo.setChildrenNodeLocationBF(room.getVertexBuffer());
        JniD2ShaderFactory.drawTexture(vo);
    }

    /**
     * Rebuilds the live layout from a snapshot. Rooms are cloned onto shared nodes, child links
     * are restored by name, and lines are mapped onto existing nodes. Wall handlers are then
     * re-added with their heights wherever both ends resolve to a node.
     */
    public void restoreSnapshot(Snapshot snapshot) {
        if (snapshot == null) return;

        synchronized ("AcsD2FlatBase") {
            pendingNode = null;
            this.rooms = new ArrayList<Polygon>();
            walls.clear();

            List<Polygon> rooms = snapshot.getRooms();
            for (Polygon room : rooms) {
                Polygon copy = cloneAndSnap(room, this.rooms);
                if (copy != null) {
                    this.rooms.add(copy);
                }
            }

            nextRoomId = snapshot.getRoomIndex();
            nextWallId = snapshot.getWallIndex();

            for (Polygon room : rooms) {
                Polygon copy = findRoomByName(room.getName(), this.rooms);
                if (copy == null) continue;

                for (Polygon child : room.getChildren()) {
                    copy.addChild(findRoomByName(child.getName(), this.rooms));
                }
            }

            wallLines = new ArrayList<LineSegment>();
            for (LineSegment line : snapshot.getLines()) {
                LineSegment mapped = cloneLineMapped(line, this.rooms, wallLines);
                if (mapped != null) {
                    wallLines.add(mapped);
                }
            }

            for (LineHandler wall : snapshot.getHandlers()) {
                Point3D start = findPointInRoom(wall.getStart());
                if (start == null) continue;

                Point3D end = findPointInRoom(wall.getEnd());
                if (end == null) continue;

                LineHandler restored = addWall(new LineSegment(start, end));
                if (restored != null) {
                    restored.setHeight(wall.getHeight());
                }
            }

            refreshAll();
        }
    }

    @Override
    protected void drawLines(List<Point3D> nodes) {
        int size = nodes.size();
        float width = getLineWidth() * 0.5f;
        for (int i = 0; i < size; i++) {
            Point3D p0 = nodes.get(i);
            Point3D p1 = nodes.get((i + 1) % size);

            LineSegment line = createLine(p0, p1);
            if (line == null) continue;

            AcsVector3f[] points = line.getQuadCorners(width);
            float[] data = new float[]{
                    points[1].getX(), points[1].getY(), points[1].getZ(),
                    points[0].getX(), points[0].getY(), points[0].getZ(),
                    points[2].getX(), points[2].getY(), points[2].getZ(),
                    points[3].getX(), points[3].getY(), points[3].getZ()};
            data = GeometryHelper.getInstance().toTriangleList(data);
            int nodeCount = data.length / 3;

            ColorRgba color = pickColor(p0, p1);
            JniD2ShaderTextureVO vo = new JniD2ShaderTextureVO();
            vo.setFinalMatrix(DisplayConfig.matrix.get());
            vo.setColor(color.toArray());
            vo.setNodeSize(nodeCount);
            vo.setPosition(data);
            JniD2ShaderFactory.drawTexture(vo);
        }
    }

    /**
     * Stored width for a segment. Wall lines inside a room get the inner width. Wall lines outside
     * get (outer - inner/2) * 2, so 24 and 15 give 33. Unshared room edges get the outer width;
     * other edges get the inner width.
     */
    public int getWallWidthFor(LineSegment line) {
        if (line == null) return wallInWidth;

        if (isWallSegment(line)) {
            if (isBorderLine(line)) {
                return wallInWidth;
            }
            return (int) ((wallOutWidth - wallInWidth * 0.5f) * 2.0f);
        }

        if (isOnAllLines(line)) {
            return wallOutWidth;
        }
        return wallInWidth;
    }

    /**
     * Stores the height and redraws; no range check is made.
     */
    public void setWallHeight(int wallHeight) {
        this.wallHeight = wallHeight;
        redraw();
    }

    @Override
    protected void onLineAdded(LineSegment line) {
        if (line == null) return;

        drawWallLabel(line, segmentRenders.get(new LineKey(line)));
    }

    @Override
    public void redraw() {
        synchronized ("AcsD2FlatBase") {
            for (Polygon room : rooms) {
                room.updateAreaLabel();
            }

            rebuildJoints();
            rebuildEdgeHandles();
        }

        List<LineSegment> lines = collectAllLines();
        GuideBuilder.getInstance().rebuild(lines);

        for (PlaneItem item : OpeningManager.getInstance().getOpenings()) {
            AcsVector3f position = item.getCenter();
            if (position != null) {
                updateMarker(new Point3D(position), item);
            }
        }
    }

    /**
     * Snapshot list of every room edge followed by every wall line.
     */
    public List<LineSegment> getAllLines() {
        List<LineSegment> list = new ArrayList<LineSegment>();
        synchronized ("AcsD2FlatBase") {
            for (Polygon room : rooms) {
                list.addAll(room.getEdges());
            }

            for (LineSegment line : wallLines) {
                list.add(line);
            }
        }
        return list;
    }

    /**
     * Stores the width and redraws.
     */
    public void setWallInWidth(int wallInWidth) {
        this.wallInWidth = wallInWidth;
        redraw();
    }

    /**
     * Rebuilds the wall corner points of every room node and wall line node.
     */
    public void rebuildJoints() {
        // Room nodes are processed first, with neighbours from rooms and wall lines. Wall line
        // nodes not yet seen follow. A node with one neighbour uses buildJoint, since buildJoints
        // needs two spokes to intersect.
        nodeJoints.clear();

        List<Polygon> rooms = this.rooms;
        List<LineSegment> lines = wallLines;
        if (rooms == null) return;

        allLines = collectAllLines();

        List<LineSegment> list = collectEdges();
        if (list.size() <= 0) return;

        int size = rooms.size();
        for (int i = 0; i < size; i++) {
            Polygon r1 = rooms.get(i);
            List<Point3D> nodes = r1.getUniquePoints();
            if (nodes.size() <= 1) continue;

            int size2 = nodes.size();
            for (int j = 0; j < size2; j++) {
                Point3D node = nodes.get(j);
                List<PointTriple> val = nodeJoints.get(node);
                if (val == null) {
                    List<Point3D> neighbors = findNeighborsInRooms(node, rooms);
                    List<Point3D> linker = collectNextNodes(node, lines);
                    neighbors.addAll(linker);

                    List<PointTriple> result = buildJoints(node, neighbors, list);
                    nodeJoints.put(node, result);
                }
            }
        }

        int size0 = lines.size();
        for (int i = 0; i < size0; i++) {
            LineSegment r1 = lines.get(i);
            List<Point3D> nodes = r1.toList();
            if (nodes.size() <= 1) continue;
            int size2 = nodes.size();
            for (int j = 0; j < size2; j++) {
                Point3D node = nodes.get(j);
                List<PointTriple> val = nodeJoints.get(node);
                if (val == null) {
                    List<PointTriple> result = new ArrayList<PointTriple>();

                    List<Point3D> neighbors = collectNextNodes(node, lines);
                    // Dead-end nodes take the other end of their own line as the single neighbour.
                    if (neighbors.size() > 1) {
                        result = buildJoints(node, neighbors, list);
                    } else {
                        Point3D pn = nodes.get((size2 + j + 1) % size2);
                        PointTriple section = buildJoint(node, pn, neighbors,
                                list);
                        result.add(section);
                    }

                    nodeJoints.put(node, result);
                }
            }
        }
    }

    /**
     * Stores the width and redraws.
     */
    public void setWallOutWidth(int wallOutWidth) {
        this.wallOutWidth = wallOutWidth;
        redraw();
    }

    @Override
    public void commitAllPoints() {
        synchronized ("AcsD2FlatBase") {
            // Mirrors room and wall line nodes and then the other points vertically before
            // redrawing.
            List<Point3D> points = collectRoomPoints();
            ShapeAligner.getInstance().flipVertical(points);
            List<Point3D> others = collectAllPoints();
            ShapeAligner.getInstance().flipVertical(others);
            redraw();
        }
    }

    /**
     * Inverse of getWallWidthFor. A wall line outside rooms sets outer = (width + inner) / 2 in
     * integer division, so 33 with inner 15 gives 24, which maps back to 33. Inside rooms and on
     * shared room edges, it sets the inner width; on unshared edges, the outer width.
     */
    public void setWallWidth(LineSegment line, int width) {
        if (isWallSegment(line)) {
            if (isBorderLine(line)) {
                this.wallInWidth = width;
            } else {
                width = (width + this.wallInWidth) / 2;
                wallOutWidth = width;
            }
        } else if (!isOnAllLines(line)) {
            this.wallInWidth = width;
        } else {
            wallOutWidth = width;
        }
        redraw();
    }

    @Override
    public void exportRoom() {
        try {
            AcsStoreRoom export = buildStoreRoom();
            HouseStore.getInstance().saveRoom(export);
        } catch (Exception err) {
            ErrorReporter.getInstance().report(err);
        }
    }

    /**
     * Draws right-angle marks at the corners of the given room outline.
     */
    @Override
    protected void addCornerPoints(List<Point3D> points) {
        // For every three consecutive points whose getCosine is within 0.003 of zero (a corner
        // within about 0.17° of square), an L-shaped mark is drawn one hit radius along each edge
        // from the corner, with its midpoint coloured.
        if (AppSettings.getInstance().isRightAngleHide()) return;

        List<LineSegment> lines = new ArrayList<LineSegment>();
        List<Point3D> centers = new ArrayList<Point3D>();
        int size = points.size();
        for (int i = 0; i < size; i++) {
            Point3D p0 = points.get(i);
            if (p0 == null) continue;

            Point3D p1 = points.get((i + 1) % size);
            if (p1 == null) continue;

            Point3D p2 = points.get((i + 2) % size);
            if (p2 == null || Math.abs(GeometryHelper.getInstance().getCosine(p1.toVector3f(), p0.toVector3f(), p2.toVector3f())) > 0.003f) continue;

            float markSize = getHitRadius();
            float[] a = new LineSegment(p1, p0).getOffsetPoints(markSize);
            Point3D q0 = new Point3D(a[0], a[1], p1.getZ());
            float[] b = new LineSegment(p1, p2).getOffsetPoints(markSize);
            Point3D q1 = new Point3D(b[0], b[1], p1.getZ());

            Point3D center = new Point3D();
            center.setX((q0.getX() + q1.getX()) * 0.5f);
            center.setY((q0.getY() + q1.getY()) * 0.5f);
            center.setZ((q0.getZ() + q1.getZ()) * 0.5f);
            centers.add(center);

            lines.add(new LineSegment(p1, q0));
            lines.add(new LineSegment(p1, q1));
        }

        LineRenderer.getInstance().drawLine(lines, ColorRgba.PINK);
        setColorsForPoints(centers, ColorRgba.PINK);
    }

    @Override
    public void setSelectedPoint(Point3D node) {
        synchronized ("AcsD2FlatBase") {
            selectedPoint = node;
        }
    }

    @Override
    public void drawRoomTexture(List<Point3D> points, Polygon room) {
        synchronized ("AcsD2FlatBase") {
            if (points.size() >= 3) {
                drawRoomFill(PolygonUtils.getInstance().triangulate(points), room);
                return;
            }
        }
    }

    @Override
    public void setHoverPoint(Point3D point) {
        synchronized ("AcsD2FlatBase") {
            this.hoverPoint = point;
            SelectionHighlight.getInstance().setPoint(this.hoverPoint);
            markPending(pendingNode, this.hoverPoint);
        }
    }

    @Override
    public void setFocusedRoom(Polygon room) {
        focusedRoom = room;
    }

    /**
     * A segment between the two nodes counts as a wall when it is a free-standing wall line.
     */
    @Override
    protected boolean isWallEdge(Point3D p1, Point3D p2) {
        return isWallSegment(new LineSegment(p1, p2));
    }

    /**
     * Equality test against every stored wall line.
     */
    public boolean isWallSegment(LineSegment line) {
        if (line == null) return false;

        for (LineSegment l : wallLines) {
            if (line.equals(l)) return true;
        }
        return false;
    }

    /**
     * Moves the selected node to the snapped position when one is found, otherwise to the given
     * one, then refreshes the guide and redraws.
     */
    public void moveNodeTo(Point3D node) {
        synchronized ("AcsD2FlatBase") {
            anchorPoint = null;
            if (node == null) return;
            if (selectedPoint == null) return;

            Point3D anchor = computeSnapNodeForItem(node);
            Point3D target = anchor != null ? anchor : node;

            selectedPoint.copyFrom(target);
            AlignmentGuides.getInstance().rebuildGuide(selectedPoint);

            selectedPoints.add(selectedPoint);
        }

        redraw();
    }

    @Override
    protected List<Point3D> filterPoints(List<Point3D> points) {
        List<Point3D> result = new ArrayList<Point3D>();

        int size = points.size();
        if (size <= 1) return result;

        for (int i = 0; i < size - 1; i++) {
            Point3D point = points.get(i);
            Point3D pointOld = findRoomNode(point);
            if (pointOld == null) {
                result.add(point);
            } else {
                result.add(pointOld);
            }
        }

        Point3D p0 = points.get(0);
        if (p0 == null) return result;

        Point3D pN = points.get(size - 1);

        if (PointUtils.getInstance().isSamePoint(p0, pN)) {
            result.add(p0);
        } else {
            result.add(pN);
        }

        return result;
    }

    /**
     * True when any room lists r as a child.
     */
    public boolean isChildRoom(Polygon r) {
        if (r == null) return false;

        for (Polygon r1 : rooms) {
            boolean b1 = r1.containsChild(r);
            if (b1) return true;
        }
        return false;
    }

    /**
     * Identity map from a node to the node it is merged into.
     */
    class NodeMap {
        /**
         * Linear list of pairs; keys are compared by identity, so equal-valued nodes stay
         * distinct.
         */
        private List<Entry> entries = new ArrayList<Entry>();

        private Entry find(Point3D key) {
            if (key == null) return null;
            for (Entry pair : entries) {
                if (key == pair.getKey()) return pair;
            }
            return null;
        }

        /**
         * Overwrites the value of an existing key, otherwise adds a pair; null keys are ignored.
         */
        public void put(Point3D key, Point3D value) {
            if (key == null) return;

            Entry pair = find(key);
            if (pair != null) {
                pair.setValue(value);
            } else {
                pair = new Entry(key, value);
                entries.add(pair);
            }
        }

        public Point3D get(Point3D key) {
            Entry pair = find(key);
            if (pair == null) return null;
            return pair.getValue();
        }

        /**
         * Reverse lookup: the key of the first pair whose value is the very same node.
         */
        public Point3D getKeyFor(Point3D value) {
            for (Entry pair : entries) {
                if (value == pair.getValue()) return pair.getKey();
            }
            return null;
        }

        class Entry {
            Point3D key;
            Point3D value;

            public Entry(Point3D key, Point3D value) {
                this.key = key;
                this.value = value;
            }

            public Point3D getKey() {
                return key;
            }

            public Point3D getValue() {
                return value;
            }

            public void setValue(Point3D p) {
                this.value = p;
            }
        }
    }
}
