/*
 * Keeps an editable 2D floor layout: a list of room polygons, the current selection (point, line,
 * focused room), id counters, a baseline snapshot and a change set. It draws that layout through
 * the JNI 2D shader. Subclasses supply hit testing, wall-edge tests, line width, snapshot
 * creation, redraw, drawAll and export. This base loads rooms from stored flats, names and numbers
 * them, moves selected geometry, finds nearby points and lines, and draws outlines, fills, wall
 * marks and right-angle marks. Most public methods lock on the string literal "AcsD2FlatBase", so
 * every instance shares one monitor. refreshChanges only reports removed rooms after takeSnapshot
 * has stored a baseline.
 */
package app.geometry;

import app.selsalio.SelsaLioFactory;
import app.display.DisplayConfig;
import app.error.ErrorReporter;
import app.floorplan.ColorRgba;
import app.floorplan.Point3D;
import app.overlay4.OverlayMenu;
import app.util.AppSettings;
import app.util.GeometryHelper;
import app.util.ListUtils;
import app.util.PointUtils;
import app.util.PolygonUtils;
import app.util.StringUtils2;
import com.jalbevik.acs.common.vo.load.AcsStoreFlat;
import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.jni.d2.JniD2ShaderFactory;
import com.jalbevik.acs.jni.d2.vo.JniD2ShaderTextureVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FlatBase {
    /**
     * Text that room names start with; parseRoomId passes it to String.split, which reads it as a
     * regular expression, and nextRoomName puts it in front of the index.
     */
    protected String roomPrefix = "";
    /**
     * Prefix for wall labels, used the same way by parseWallId and nextWallName.
     */
    protected String wallPrefix = "";
    /**
     * Live room list; getRooms hands out this same list, so callers see and change it directly.
     */
    protected List<Polygon> rooms = new ArrayList<Polygon>();//room
    protected Point3D selectedPoint = null;
    protected LineSegment selectedLine = null;
    protected Polygon focusedRoom = null;
    protected Point3D hoverPoint = null;
    protected Point3D anchorPoint = null;
    protected float scale = 0;
    /**
     * Recomputed by nextRoomIndex as the smallest unused index, so the stored value only reflects
     * the last scan.
     */
    protected int nextRoomId = 0;
    protected int nextWallId = 0;
    /**
     * Unlike the room and wall counters, this one only grows: registerPointId raises it and
     * ensurePointId and assignPointIds consume it.
     */
    protected int nextPointId = 0;
    /**
     * Baseline captured by takeSnapshot. offsetAll also moves its points, and collectRemovedRooms
     * compares against it.
     */
    protected Snapshot snapshot = null;
    /**
     * Null until collectRemovedRooms first runs; each run replaces it with a new ChangeSet.
     */
    protected ChangeSet changes = null;
    protected boolean editable = true;
    /**
     * Keyed by LineKey, whose hashCode is always 1, so every entry shares one bucket and lookups
     * are decided by equals, which compares endpoints in order.
     */
    protected Map<LineKey, LineHandler> segmentRenders = new HashMap<LineKey, LineHandler>();
    /**
     * Points touched by moves. It is appended to without duplicate checks and replaced outright by
     * setHighlighted.
     */
    protected List<Point3D> selectedPoints = new ArrayList<Point3D>();
    /**
     * A null prefix leaves the "" default in place, so later split and concatenation calls never
     * see null.
     */
    public FlatBase(String roomPrefix , String wallPrefix, boolean editable){
        if(roomPrefix != null){
            this.roomPrefix = roomPrefix;
        }
        if(wallPrefix != null){
            this.wallPrefix = wallPrefix;
        }
        this.editable = editable;
    }
    /**
     * Builds a list holding the same color reference count times, to pair with a point list. For
     * example, repeat(3, PINK) gives [PINK, PINK, PINK]. A null color or a count of zero or less
     * gives an empty list.
     */
    private List<ColorRgba> repeat(int count, ColorRgba color) {
        List<ColorRgba> colorRgbas = new ArrayList<ColorRgba>();
        if(color == null) {
            return colorRgbas;
        }
        if(count <= 0){
            return colorRgbas;
        }
        for(int i = 0; i < count; i++) {
            colorRgbas.add(color);
        }
        return colorRgbas;
    }
    /**
     * The change set is replaced before the snapshot check, so with no snapshot the result is an
     * empty ChangeSet rather than the old one. Each snapshot room whose name matches no live room
     * is recorded as removed, and addRemovedRoom drops repeats. For example, snapshot rooms R0 and
     * R1 with only R0 live record [R1]. A snapshot room with a null name also finds no match, so
     * null is recorded.
     */
    private void collectRemovedRooms(){
        changes = new ChangeSet();
        Snapshot snap = snapshot;
        if(snap == null){
            return;
        }
        List<Polygon> rooms = snap.getRooms();
        for(Polygon r : rooms){
            if(r == null){
                continue;
            }
            String name = r.getName();
            Polygon cr = findRoomByName(name);
            if(cr == null){
                changes.addRemovedRoom(name);
            }
            continue;
        }
    }
    /**
     * Moves the point in place with z unchanged, so every polygon holding the same object moves
     * with it. The point is appended to selectedPoints even if already there.
     */
    private void moveAndTrack(Point3D point, float dx, float dy){
        if(point == null){
            return;
        }
        point.translate(dx, dy, 0);
        selectedPoints.add(point);
    }
    /**
     * Collects distinct room points first, so a corner shared by two rooms is passed once and is
     * not offset twice. The snapshot's room and line points get the same ShapeAligner call, so the
     * baseline keeps matching the live layout.
     */
    public void offsetAll(float dx, float dy, float dz) {
        synchronized ("AcsD2FlatBase") {
            ArrayList<Point3D> list = new ArrayList<Point3D>();
            for(Polygon room : rooms) {
                List<Point3D> points = room.getPoints();
                ListUtils.getInstance().addAllIfAbsent(points, list);
            }
            ShapeAligner.getInstance().scaleAll(list, dx, dy, dz);
            if(snapshot != null){
                ArrayList<Point3D> list1 = new ArrayList<Point3D>();
                for(Polygon room : snapshot.getRooms()) {
                    List<Point3D> points = room.getPoints();
                    ListUtils.getInstance().addAllIfAbsent(points, list1);
                }
                for(LineSegment line : snapshot.getLines()) {
                    List<Point3D> points = line.toList();
                    ListUtils.getInstance().addAllIfAbsent(points, list1);
                }
                ShapeAligner.getInstance().scaleAll(list1, dx, dy, dz);
            }
            redraw();
        }
    }
    /**
     * Only one target moves, in the order selected point, then selected line, then focused room.
     * Guides are rebuilt for a point or a line but not for a room. redraw runs even when nothing
     * is selected.
     */
    public void offsetSelectedX(float dx) {
        synchronized ("AcsD2FlatBase") {
            if(selectedPoint != null) {
                moveAndTrack(selectedPoint, dx, 0f);
                AlignmentGuides.getInstance().rebuildGuide(selectedPoint);
            } else if(selectedLine != null) {
                moveAndTrack(selectedLine.getStart(), dx, 0f);
                moveAndTrack(selectedLine.getEnd(), dx, 0f);
                AlignmentGuides.getInstance().rebuildGuides(selectedLine.toList());
            } else if(focusedRoom != null) {
                List<Point3D> points = focusedRoom.getPoints();
                for(Point3D p : points) {
                    moveAndTrack(p, dx, 0f);
                }
            }
            redraw();
        }
    }
    /**
     * Same order and guide handling as offsetSelectedX, along y.
     */
    public void offsetSelectedY(float dy) {
        synchronized ("AcsD2FlatBase") {
            if(selectedPoint != null) {
                moveAndTrack(selectedPoint, 0f, dy);
                AlignmentGuides.getInstance().rebuildGuide(selectedPoint);
            } else if(selectedLine != null) {
                moveAndTrack(selectedLine.getStart(), 0f, dy);
                moveAndTrack(selectedLine.getEnd(), 0f, dy);
                AlignmentGuides.getInstance().rebuildGuides(selectedLine.toList());
            } else if(focusedRoom != null) {
                List<Point3D> points = focusedRoom.getPoints();
                for(Point3D p : points) {
                    moveAndTrack(p, 0f, dy);
                }
            }
            redraw();
        }
    }
    /**
     * Recomputes the change set against the current snapshot; call it after takeSnapshot and the
     * edits to be compared.
     */
    public void refreshChanges(){
        collectRemovedRooms();
    }
    /**
     * Returns green when the edge is a wall edge, the selected line, touches the selected point's
     * position, or is the hover line, tested in that order with short-circuiting. Otherwise, or
     * when either end is null, it returns the outline color.
     */
    protected ColorRgba pickColor(Point3D a, Point3D b){
        ColorRgba color = Polygon.getOutlineColor();
        if(a == null){
            return color;
        }
        if(b == null){
            return color;
        }
        if(isWallEdge(a, b) || isSelectedLine(a, b) || isSelectedPointPair(a, b) || isHoverLine(a, b)){
            return Polygon.getGreenColor();
        }
        return color;
    }
    /**
     * Applies mirrorAllY to the distinct live room points and then separately to the distinct
     * snapshot points before one redraw.
     */
    public void commitPoints() {
        synchronized ("AcsD2FlatBase") {
            List<Point3D> points = collectRoomPoints();
            ShapeAligner.getInstance().mirrorAllY(points);
            List<Point3D> points1 = collectAllPoints();
            ShapeAligner.getInstance().mirrorAllY(points1);
            redraw();
        }
    }
    /**
     * Produces one color per point in the same order, as drawNodes takes parallel lists.
     * Precedence is: the selected position gets blue, a point held by the overlay menu gets azure,
     * a movable point gets BLUE, and anything else gets red.
     */
    protected List<ColorRgba> colorsFor(List<Point3D> points) {
        List<ColorRgba> colors = new ArrayList<ColorRgba>();
        int count = points.size();
        for(int i = 0; i < count; i++) {
            Point3D point = points.get(i);
            ColorRgba rgba = null;
            if(isSelectedPoint(point)){
                rgba = Polygon.getBlueColor();
            }else if(OverlayMenu.getInstance().containsShape(point)){
                rgba = ColorRgba.AZURE;
            }else if(point.isMovable()){
                rgba = ColorRgba.BLUE;
            }else{
                rgba = Polygon.getRedColor();
            }
            colors.add(rgba);
        }
        return colors;
    }
    /**
     * Splits the text on wallPrefix and parses the second piece when numeric. For example, prefix
     * "W" and "W12" split to ["", "12"] and give 12. Text without the prefix splits to one piece
     * and gives -1, and any exception is reported and gives -1. nextWallIndex feeds this room
     * labels, not names.
     */
    protected int parseWallId(String name){
        if(name == null){
            return -1;
        }
        try{
            String[] arr = name.split(this.wallPrefix);
            if(arr.length < 2){
                return -1;
            }
            if(StringUtils2.getInstance().isNumeric(arr[1])) {
                return Integer.valueOf(arr[1]);
            }
        }catch (Exception ex){
            ErrorReporter.getInstance().report(ex);
        }
        return -1;
    }
    /**
     * Decides which edges pickColor paints green as walls.
     */
    protected abstract boolean isWallEdge(Point3D p1, Point3D p2);
    /**
     * Whether the segment is the layer's hover line; a layer without one has none.
     */
    protected boolean isHoverLine(Point3D p1, Point3D p2) {
        return false;
    }
    /**
     * Same split-and-parse rule as parseWallId, using roomPrefix. For example, prefix "Room" and
     * "Room7" give 7, while "Kitchen" splits to one piece and gives -1.
     */
    protected int parseRoomId(String name){//parse the number behind room index
        if(name == null){
            return -1;
        }
        try{
            String[] arr = name.split(this.roomPrefix);
            if(arr.length < 2){
                return -1;
            }
            if(StringUtils2.getInstance().isNumeric(arr[1])){
                return Integer.valueOf(arr[1]);
            }
        }catch (Exception ex){
            ErrorReporter.getInstance().report(ex);
        }
        return -1;
    }
    protected List<Point3D> collectAllPoints(){
        //merge all room and line points from the snapshot
        ArrayList pointLst = new ArrayList();
        Snapshot snap = snapshot;
        if(snap == null){
            return pointLst;
        }
        for(Polygon r : snap.getRooms()){
            List<Point3D> list = r.getPoints();
            ListUtils.getInstance().addAllIfAbsent(list, pointLst);
        }
        for(LineSegment l : snapshot.getLines()){
            List<Point3D> list = l.toList();
            ListUtils.getInstance().addAllIfAbsent(list, pointLst);
        }
        return pointLst;
    }
    public LineSegment getSelectedLine(){
        return this.selectedLine;
    }
    /**
     * drawLines uses half of this as the offset on each side of an edge.
     */
    protected abstract float getLineWidth();
    /**
     * selectPointAt stores whatever this returns; null leaves the selection unchanged.
     */
    public abstract Point3D findPointAt(Point3D point);
    /**
     * Gathers the non-null edges of every live room and lets nearestLineIn pick one. The result is
     * null when no edge lies within snap tolerance.
     */
    public LineSegment findClosestLine(Point3D point){
        synchronized ("AcsD2FlatBase") {
            List<LineSegment> list = new ArrayList<LineSegment>();
            for(Polygon r : rooms){
                List<LineSegment> roomEdges = r.getEdges();
                for(LineSegment line : roomEdges){
                    if(line == null){
                        continue;
                    }
                    list.add(line);
                }
            }
            return nearestLineIn(point, list);
        }
    }
    /**
     * Projects the query point onto each segment and keeps the smallest distance. The strict
     * comparison keeps the earlier index on ties. For example, distances 0.5, 0.2 and 0.2 with
     * tolerance 0.3 return index 1. Null segments, failed projections and negative distances are
     * skipped. If nothing usable remains, bestDistance stays Float.MAX_VALUE, so the tolerance
     * check returns null instead of lines.get(0).
     */
    protected LineSegment nearestLineIn(Point3D point, List<LineSegment> lines){
        int bestIndex = 0;
        float bestDistance = Float.MAX_VALUE;
        int size = lines.size();
        for(int i = 0; i < size; i++) {
            LineSegment line = lines.get(i);
            if(line == null){
                continue;
            }
            Point3D projection = PointUtils.getInstance().projectOntoSegment(line.getStart(), line.getEnd(), point);
            if(projection == null){
                continue;
            }
            float dist = GeometryHelper.getInstance().distanceBetweenPoints(projection, point);
            if(dist < 0){
                continue;
            }
            if(bestDistance > dist){
                bestIndex = i;
                bestDistance = dist;
            }
        }
        if(bestDistance > PointUtils.getInstance().getSnapTolerance()){
            return null;
        }
        return lines.get(bestIndex);
    }
    /**
     * Matches by point equality, and the first room in list order wins. Unlike
     * findPointAcrossRooms, it takes no lock.
     */
    public Point3D findPointInRoom(Point3D point){
        for(Polygon room : rooms) {
            Point3D p = room.findEqualPoint(point);
            if(p != null) {
                return p;
            }
        }
        return null;
    }
    /**
     * Point names hold bare numbers. A non-numeric or null name gives -1. An exception, such as
     * parseInt overflowing on a long digit string, is swallowed and also gives -1.
     */
    protected int parsePointId(Point3D point){
        if(point == null){
            return -1;
        }
        try{
            String str = point.getName();
            if(str == null){
                return -1;
            }
            if(StringUtils2.getInstance().isNumeric(str)) {
                return Integer.parseInt(str);
            }
        }catch (Exception ex){
        }
        return -1;
    }
    /**
     * Twice the ruler handle size; for example, a handle of 0.02 gives 0.04. A zero handle size
     * falls back to the fixed 0.0396 so the radius never collapses.
     */
    protected float getHitRadius(){
        float size = RulerController.getInstance().getHandleSize();
        size *= 2;
        if(size == 0){
            size = 0.0396f;
        }
        return size;
    }
    /**
     * Clones the room, then swaps each point of the clone for an equal point found in the given
     * rooms, so the clone shares point objects with them. Every room is checked, so a later match
     * overwrites an earlier one at the same index. Remove-then-insert keeps the list size, so the
     * index loop stays valid. segmentRenders keys with an equal endpoint are rewired to the shared
     * object; because LineKey.hashCode is constant, changing keys in place does not strand
     * entries. rooms must not be null.
     */
    protected Polygon cloneAndSnap(Polygon room, List<Polygon> rooms){
        if(room == null){
            return null;
        }
        Polygon dest = room.clone();//clone room
        if(dest == null){
            return null;
        }
        List<Point3D> points = dest.getPointList();
        for(int i = 0; i < points.size(); i++) {
            Point3D point = points.get(i);
            int size = rooms.size();
            for(int j = 0; j < size; j++) {
                Polygon source = rooms.get(j);
                Point3D p = source.findEqualPoint(point);
                if(p == null){
                    continue;
                }
                points.remove(i);
                points.add(i, p);
                Set<LineKey> keys = segmentRenders.keySet();
                for(LineKey lineKey : keys){
                    if(p.equals(lineKey.getStartPoint())){
                        lineKey.setStartPoint(p);
                    }
                    if(p.equals(lineKey.getEndPoint())){
                        lineKey.setEndPoint(p);
                    }
                }
            }
        }
        return dest;
    }
    /**
     * Exact, case-sensitive match; the first room in list order wins.
     */
    public Polygon findRoomByName(String name){
        synchronized ("AcsD2FlatBase") {
            if(name == null || rooms == null){
                return null;
            }
            for(Polygon room : this.rooms){
                if(name.equals(room.getName())) {
                    return room;
                }
            }
            return null;
        }
    }
    /**
     * Distinct points of the live rooms in first-seen order; shared corners appear once.
     */
    protected List<Point3D> collectRoomPoints(){
        ArrayList pointLst = new ArrayList();
        for(Polygon r : rooms){
            List<Point3D> list = r.getPoints();
            ListUtils.getInstance().addAllIfAbsent(list, pointLst);
        }
        return pointLst;
    }
    /**
     * Works on a copy and drops the last entry, which is the closing repeat of the first point,
     * before ordering counter-clockwise. For example, [A, B, C, A] passes [A, B, C]. Two points or
     * fewer give an empty list.
     */
    protected List<Point3D> getRoomInnerPoints(Polygon room){
        ArrayList list = new ArrayList();
        if(room == null){
            return list;
        }
        List<Point3D> points = room.getPointsCopy();
        if(points.size() <= 2){
            return list;
        }
        List<Point3D> subList = points.subList(0, points.size() - 1);
        return PolygonUtils.getInstance().copyCounterClockwise(subList);
    }
    /**
     * The lock only covers reading the field; the returned list is the live one and is used
     * unlocked afterwards.
     */
    public List<Polygon> getRooms(){
        synchronized ("AcsD2FlatBase") {
            return this.rooms;
        }
    }
    /**
     * drawWalls calls this per edge, and the line can be null for a zero-length edge.
     */
    protected abstract void onLineAdded(LineSegment line);
    /**
     * Uses each room's proximity search, unlike findPointInRoom's equality test; the first room in
     * list order with a near point wins.
     */
    public Point3D findPointAcrossRooms(Point3D point){
        synchronized ("AcsD2FlatBase") {
            for(Polygon r : rooms){
                Point3D p = r.findNearPoint(point);
                if(p != null){
                    return p;
                }
            }
            return null;
        }
    }
    /**
     * Tests the point against each room's outline, so with overlapping rooms the earlier one in
     * the list is returned.
     */
    public Polygon findRoomContaining(Point3D point){
        synchronized ("AcsD2FlatBase") {
            if(point == null){
                return null;
            }
            for(Polygon room : rooms) {
                List<Point3D> inner = room.getPointList();
                if(PointUtils.getInstance().isPointInPolygon(point, inner)) {
                    return room;
                }
            }
            return null;
        }
    }
    /**
     * takeSnapshot stores whatever this returns as the baseline.
     */
    public abstract Snapshot createSnapshot();
    public ChangeSet getChanges(){
        return this.changes;
    }
    /**
     * Flattens vectors to x, y, z triples; for example, two vectors give [x0, y0, z0, x1, y1, z1].
     * An empty list gives null, not an empty array.
     */
    protected float[] toFloatArray(List<AcsVector3f> points){
        int size = points.size();
        if(size <= 0){
            return null;
        }
        float[] array = new float[size * 3];
        for(int i = 0; i < size; i++) {
            AcsVector3f v = points.get(i);
            int start = i * 3;
            int index = start;
            array[index] = v.getX();
            index++;
            array[index] = v.getY();
            index++;
            array[index] = v.getZ();
        }
        return array;
    }
    /**
     * Null is ignored. A name without a parseable index is cleared so assignRoomNames can assign
     * one later. Each point is registered so nextPointId moves past its number. Points with no
     * numeric name get a null name, for ensurePointId or assignPointIds to fill in. The room is
     * appended even if it is already in the list.
     */
    public void addRoom(Polygon room){
        synchronized ("AcsD2FlatBase") {
            if(room == null){
                return;
            }
            room.updateAreaLabel();
            this.rooms.add(room);
            int id = parseRoomId(room.getName());
            if(id == -1){//name carries no room index
                room.setName(null);
            }
            List<Point3D> list = room.getPointList();
            for(Point3D p : list){
                id = registerPointId(p);
                if(id == -1){
                    p.setName(null);
                }
            }
        }
    }
    /**
     * Applies mirrorAllX, like commitPoints does with y, to the live points and then the snapshot
     * points.
     */
    public void syncPoints() {
        synchronized ("AcsD2FlatBase") {
            List<Point3D> points = collectRoomPoints();
            ShapeAligner.getInstance().mirrorAllX(points);
            List<Point3D> points1 = collectAllPoints();
            ShapeAligner.getInstance().mirrorAllX(points1);
            redraw();
        }
    }
    /**
     * Finds the smallest non-negative index not used by any room label. Sorted ids are walked
     * while they equal the counter; repeats below the counter are skipped and the first gap stops
     * the walk. For example, labels W0, W1, W1 and W3 give 0, 1, 1, 3: the counter reaches 2, the
     * second 1 is skipped, and 3 breaks, so the result is 2.
     */
    public int nextWallIndex(){
        synchronized ("AcsD2FlatBase") {
            List<Integer> ids = new ArrayList<Integer>();
            for(Polygon r : rooms){
                int id = parseWallId(r.getLabel());
                if(id >= 0){
                    ids.add(id);
                }
            }
            nextWallId = 0;
            Collections.sort(ids);
            for(int id : ids) {
                if(id < nextWallId){
                    continue;
                }
                if(nextWallId != id){
                    break;
                }
                nextWallId++;
            }
            return nextWallId;
        }
    }
    /**
     * nextRoomIndex rescans after each name is set, so several unnamed rooms get different
     * indexes. For example, with Room0 and Room2 present, two unnamed rooms become Room1 and then
     * Room3.
     */
    protected void assignRoomNames(){
        for(Polygon room : this.rooms) {
            if(room.getName() == null) {
                String name = nextRoomName();
                room.setName(name);
            }
        }
    }
    /**
     * Same gap-finding walk as nextWallIndex, over room names instead of labels.
     */
    public int nextRoomIndex(){
        synchronized ("AcsD2FlatBase") {
            List<Integer> ids = new ArrayList<Integer>();
            for(Polygon r : rooms){
                int id = parseRoomId(r.getName());
                if(id >= 0) {
                    ids.add(id);
                }
            }
            nextRoomId = 0;
            Collections.sort(ids);
            for(int id : ids){
                if(id < nextRoomId){
                    continue;
                }
                if(nextRoomId != id){
                    break;
                }
                nextRoomId++;
            }
            return nextRoomId;
        }
    }
    /**
     * Raises nextPointId to one past a numeric name and never lowers it. For example, with the
     * counter at 5, a point named "9" sets it to 10 and a point named "3" leaves it at 5. Points
     * with no numeric name return -1 and leave the counter alone.
     */
    public int registerPointId(Point3D point){
        try{
            int id = parsePointId(point);
            if(id >= nextPointId){
                nextPointId = id + 1;
            }
            return id;
        }catch (Exception ex){
            ErrorReporter.getInstance().report(ex);
        }
        return -1;
    }
    /**
     * Handlers are reset before the map is emptied, while they are still reachable. The snapshot,
     * change set and selection fields are left as they are.
     */
    public void clear(){
        synchronized ("AcsD2FlatBase") {
            resetRoomHandlers();
            segmentRenders.clear();
            selectedPoints.clear();
            this.rooms.clear();
            this.nextRoomId = 0;
            this.nextWallId = 0;
            this.nextPointId = 0;
        }
    }
    /**
     * Run after points have been registered, so new numbers start above any loaded ones. Any name
     * that is not numeric, and not only a null one, is replaced.
     */
    protected void assignPointIds(){
        for(Polygon room : rooms){
            List<Point3D> points = room.getPointList();
            for(Point3D point : points){
                int id = parsePointId(point);
                if(id == -1){
                    point.setName("" + nextPointId);
                    nextPointId++;
                }
            }
        }
    }
    /**
     * Unlike clearAllSelections, this also empties selectedPoints but leaves the alignment guides
     * as they are.
     */
    public void clearSelection(){
        synchronized ("AcsD2FlatBase") {
            this.selectedPoint = null;
            this.selectedLine = null;
            this.focusedRoom = null;
            selectedPoints.clear();
        }
    }
    /**
     * Unlike clear, this leaves handlers, the renderer map and counters untouched.
     */
    public void clearRooms(){
        synchronized ("AcsD2FlatBase") {
            this.rooms.clear();
            selectedPoints.clear();
        }
    }
    /**
     * The counters are zeroed here, but nextRoomIndex and nextWallIndex recompute them from the
     * rooms on their next call.
     */
    public void takeSnapshot(){
        synchronized ("AcsD2FlatBase") {
            this.snapshot = createSnapshot();
            nextRoomId = 0;
            nextWallId = 0;
        }
    }
    /**
     * Prefix plus the smallest free wall index; for example, prefix "W" with labels W0 and W1
     * gives "W2".
     */
    protected String nextWallName() {
        int id = nextWallIndex();
        return wallPrefix + id;
    }
    /**
     * Prefix plus the smallest free room index; assignRoomNames relies on this.
     */
    protected String nextRoomName() {
        int id = nextRoomIndex();
        return roomPrefix + id;
    }
    /**
     * Most mutators here end by calling this.
     */
    public abstract void redraw();
    /**
     * Hands the layout to HouseStore so it is saved with the house.
     */
    public abstract void exportRoom();
    /**
     * True when any given point lies on the segment according to containsPoint; a null segment is
     * false.
     */
    protected boolean touchesAnyLine(LineSegment line, List<Point3D> points) {
        if(line == null){
            return false;
        }
        for(Point3D point : points) {
            if(line.containsPoint(point)){
                return true;
            }
        }
        return false;
    }
    /**
     * Returns null when either end is missing or both sit at the same position. This drops
     * zero-length edges, such as a ring's closing point returning to its start.
     */
    protected LineSegment createLine(Point3D p1, Point3D p2){
        if(p1 == null){
            return null;
        }
        if(p2 == null){
            return null;
        }
        if(p1.isSamePosition(p2)){
            return null;
        }
        return new LineSegment(p1, p2);
    }
    /**
     * Builds a temporary segment and relies on LineSegment.equals to match it with the selection.
     */
    protected boolean isSelectedLine(Point3D p1, Point3D p2){
        if(selectedLine == null){
            return false;
        }
        LineSegment line = new LineSegment(p1, p2);
        if(line.equals(selectedLine)) {
            return true;
        }
        return false;
    }
    /**
     * Only a null name gets a fresh number; a non-numeric name is kept.
     */
    protected void ensurePointId(Point3D point){
        if(point == null){
            return;
        }
        if(point.getName() == null) {
            point.setName("" + nextPointId);
            nextPointId++;
        }
    }
    /**
     * Matches by position, not identity, so any point at the selected spot counts.
     */
    protected boolean isSelectedPoint(Point3D point) {
        if(selectedPoint == null) {
            return false;
        }
        if(selectedPoint.isSamePosition(point)) {
            return true;
        }
        return false;
    }

    /**
     * A miss keeps the previous selection instead of clearing it.
     */
    public void selectPointAt(Point3D point){
        synchronized ("AcsD2FlatBase") {
            Point3D target = findPointAt(point);
            if(target != null){
                this.selectedPoint = target;
                AlignmentGuides.getInstance().rebuildGuide(selectedPoint);
            }
        }
    }
    /**
     * True when either end sits at the selected point's position; pickColor uses this to highlight
     * edges meeting the selected corner.
     */
    protected boolean isSelectedPointPair(Point3D p1, Point3D p2){
        if(selectedPoint == null){
            return false;
        }
        if(selectedPoint.isSamePosition(p1)){
            return true;
        }
        if(selectedPoint.isSamePosition(p2)){
            return true;
        }
        return false;
    }
    /**
     * refreshAll calls this after redraw.
     */
    public abstract void drawAll();
    /**
     * Handlers are reset but stay in the map, unlike removeLinesMatching. Any exception inside the
     * lock is reported instead of rethrown.
     */
    public void resetRoomHandlers() {
        try {
            synchronized ("AcsD2FlatBase") {
                for(Polygon room : this.rooms) {
                    if(room == null){
                        continue;
                    }
                    room.resetLabels();
                    room.updateAreaLabel();
                }
                Collection<LineHandler> values = segmentRenders.values();
                for(LineHandler roomHandle : values) {
                    if(roomHandle == null){
                        continue;
                    }
                    roomHandle.reset();
                }
            }
        }catch(Exception ex){
            ErrorReporter.getInstance().report(ex);
        }
    }
    /**
     * True when the distance lies in the closed range from zero to snap tolerance; a negative
     * distance is treated as no match.
     */
    public boolean isNearSelected(Point3D point){
        if(point == null){
            return false;
        }
        if(selectedPoint == null){
            return false;
        }
        float distance = GeometryHelper.getInstance().distanceBetweenPoints(point, selectedPoint);
        return 0 <= distance && distance <= PointUtils.getInstance().getSnapTolerance();
    }
    /**
     * Resets labels on every room, then drops the renderer of each edge that passes through any
     * given point. The lookup builds a LineKey from the edge, so it matches only a key with the
     * same endpoints in the same order. The map is not being iterated here, so removing from it is
     * allowed.
     */
    public void removeLinesMatching(List<Point3D> points) {
        try {
            synchronized ("AcsD2FlatBase") {
                for(Polygon room : rooms){
                    if(room == null){
                        continue;
                    }
                    room.resetLabels();
                    room.updateAreaLabel();
                    List<LineSegment> roomEdges = room.getEdges();
                    for(LineSegment line : roomEdges) {
                        boolean touches = touchesAnyLine(line, points);
                        if(touches == false){
                            continue;
                        }
                        LineKey key = new LineKey(line);
                        LineHandler handle = segmentRenders.get(key);
                        if(handle == null) {
                            continue;
                        }
                        handle.reset();
                        segmentRenders.remove(key);
                    }
                }
            }
        }catch(Exception ex){
            ErrorReporter.getInstance().report(ex);
        }
    }
    /**
     * Compares by identity, so a clone of the focused room is not treated as focused.
     */
    protected boolean isFocusedRoom(Polygon room){
        if(focusedRoom == null) {
            return false;
        }
        if(focusedRoom == room) {
            return true;
        }
        return false;
    }
    /**
     * Clears only the point and the guides; the line and room selection stay.
     */
    public void clearSelectedPoint() {
        synchronized ("AcsD2FlatBase") {
            selectedPoint = null;
            AlignmentGuides.getInstance().clearAll();
        }
    }
    /**
     * Stops as soon as the reload flag is off. Rooms already added stay, and assignRoomNames is
     * then skipped. filterPoints runs before the closing-point check, so a subclass filter sees
     * the raw ring.
     */
    protected void loadRooms(List<AcsStoreFlat> array){
        int size = array.size();
        for(int i = 0; i < size; i++) {
            if(SelsaLioFactory.getInstance().isReload() == false) {
                return;
            }
            AcsStoreFlat acsStoreFlat = array.get(i);
            List<AcsVector3f> nodeLst = acsStoreFlat.getNodeLst();
            List<Point3D> points = GeometryHelper.getInstance().toPointList(nodeLst);
            points = this.filterPoints(points);
            // A stored ring repeats its first point at the end; it closes with that same point, as a drawn ring does.
            int last = points.size() - 1;
            if (last > 0 && PointUtils.getInstance().isSamePoint(points.get(0), points.get(last))) {
                points.set(last, points.get(0));
            }
            // The alias is both the polygon's second argument and its label, so nextWallIndex
            // reads wall numbers from the alias.
            Polygon room = new Polygon(acsStoreFlat.getName(), acsStoreFlat.getAlias(), points, editable);
            room.setLabel(acsStoreFlat.getAlias());
            room.setVisible(acsStoreFlat.isRoofShowed());
            this.addRoom(room);
        }
        assignRoomNames();
    }
    /**
     * Unlike clearSelection, selectedPoints is kept and the guides are cleared.
     */
    public void clearAllSelections(){
        synchronized ("AcsD2FlatBase") {
            selectedPoint = null;
            selectedLine = null;
            focusedRoom = null;
            AlignmentGuides.getInstance().clearAll();
        }
    }
    /**
     * Copies coordinates into the selected point object, so every room sharing it moves. The
     * argument, not the selected point, is appended to selectedPoints. redraw runs outside the
     * lock, and only when the early returns were not taken.
     */
    public void moveSelectedPointTo(Point3D point){
        synchronized ("AcsD2FlatBase") {
            if(point == null){
                return;
            }
            if(selectedPoint == null){
                return;
            }
            selectedPoint.copyFrom(point);
            AlignmentGuides.getInstance().rebuildGuide(selectedPoint);
            selectedPoints.add(point);
        }
        redraw();
    }
    /**
     * Identifies a drawn segment, optionally with a room name; equality ignores the room name and
     * compares endpoints in order.
     */
    public static class LineKey {
        private String roomName = null;
        private LineSegment line = null;
        /**
         * With no segment, equals is false against any other instance.
         */
        public LineKey() {
        }
        public LineKey(LineSegment segment){
            this.line = segment;
        }
        public LineKey(String roomName, LineSegment segment) {
            this.roomName = roomName;
            this.line = segment;
        }
        public LineSegment getLine() {
            return this.line;
        }
        public Point3D getStartPoint(){
            if(line == null){
                return null;
            }
            return line.getStart();
        }
        public Point3D getEndPoint(){
            if(line == null){
                return null;
            }
            return line.getEnd();
        }
        /**
         * Changes the shared LineSegment itself, so anything else holding that segment sees the
         * new end.
         */
        public void setStartPoint(Point3D point) {
            if(line == null) {
                return;
            }
            line.setStart(point);
        }
        public void setEndPoint(Point3D point) {
            if(line == null) {
                return;
            }
            line.setEnd(point);
        }
        /**
         * A key with a null segment equals only itself. Otherwise, endpoint order matters, so (A,
         * B) and (B, A) are different keys.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj == null) {
                return false;
            }
            if(this == obj) {
                return true;
            }
            if(obj.getClass() != this.getClass()) {
                return false;
            }
            LineKey peerLineKey = (LineKey)(obj);
            if(line == null) {
                return false;
            }
            return line.equalsInOrder(peerLineKey.getLine());
        }
        /**
         * Constant, so hashing stays consistent with equals even after endpoints are rewired in
         * place by cloneAndSnap.
         */
        @Override
        public int hashCode() {
            return 1;
        }
        /**
         * Prints the room name and the two endpoint names.
         */
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("(roomName=").append(roomName);
            buffer.append("(, line=(");
            if(line != null){
                Point3D p1 = line.getStart();
                Point3D p2 = line.getEnd();
                buffer.append(p1.getName());
                buffer.append(", ").append(p2.getName());
            }
            buffer.append(")");
            return buffer.toString();
        }
    }
    /**
     * redraw runs first, then drawAll.
     */
    public void refreshAll() {
        this.redraw();
        this.drawAll();
    }
    /**
     * Draws each consecutive pair, wrapping, so [A, B, C] gives A-B, B-C and C-A. Each edge
     * becomes a quad of half the line width on each side, converted to triangles. The vertex count
     * is the float count divided by 3. Each edge gets its own draw call, colored by pickColor.
     */
    protected void drawLines(List<Point3D> points) {
        int poinrCount = points.size();
        float lineWidth = getLineWidth() * 0.5f;
        for(int i = 0; i < poinrCount; i++) {
            Point3D point1 = points.get(i);
            Point3D point2 = points.get((i + 1) % poinrCount);
            LineSegment line = createLine(point1, point2);
            if(line == null){
                continue;
            }
            AcsVector3f[] vecs = line.getQuadCorners(lineWidth);
            // Corners are fed in the order 1, 0, 2, 3 for toTriangleList.
            float[] array = {
                vecs[1].getX(), vecs[1].getY(), vecs[1].getZ(),
                vecs[0].getX(), vecs[0].getY(), vecs[0].getZ(),
                vecs[2].getX(), vecs[2].getY(), vecs[2].getZ(),
                vecs[3].getX(), vecs[3].getY(), vecs[3].getZ()
            };
            array = GeometryHelper.getInstance().toTriangleList(array);
            int count = array.length / 3;
            ColorRgba color = pickColor(point1, point2);

            JniD2ShaderTextureVO textureVO = new JniD2ShaderTextureVO();
            textureVO.setFinalMatrix(DisplayConfig.matrix.get());
            textureVO.setColor(color.toArray());
            textureVO.setNodeSize(count);
            textureVO.setPosition(array);
            JniD2ShaderFactory.drawTexture(textureVO);
        }
    }
    /**
     * Unlike resetRoomHandlers, handlers are redrawn rather than reset, and labels are only
     * refreshed.
     */
    public void refreshHandlers() {
        synchronized ("AcsD2FlatBase") {
            for(Polygon room : this.rooms) {
                if(room == null) {
                    continue;
                }
                room.updateAreaLabel();
            }
            Collection<LineHandler> values = segmentRenders.values();
            for(LineHandler roomHandle : values) {
                if(roomHandle == null) {
                    continue;
                }
                roomHandle.redraw();
            }
        }
    }
    /**
     * Does nothing while wall lengths are hidden. Lines reach onLineAdded only when
     * addMockLine and the mock-line setting are both on. createLine can pass null there for
     * zero-length edges.
     */
    protected void drawWalls(List<Point3D> points, boolean addMockLine) {
        if(AppSettings.getInstance().isWallLengthHide()){
            return;
        }
        int poinrCount = points.size();
        for(int i = 0; i < poinrCount; i++) {
            Point3D source = points.get(i);
            Point3D target = points.get((i + 1) % poinrCount);
            if(addMockLine) {
                if(RulerController.getInstance().isEnabled()){
                    LineSegment line = createLine(source, target);
                    onLineAdded(line);
                }
            }
        }
    }
    /**
     * Replaces selectedPoints with the list from copyList and redraws, without taking the lock.
     */
    public void setHighlighted(List<Point3D> selection) {
        this.selectedPoints = ListUtils.getInstance().copyList(selection);
        this.redraw();
    }
    /**
     * Expects a flat triangle vertex list, as drawRoomTexture produces. Fewer than three vertices
     * draws nothing, and the fill color depends on whether this room is the focused one.
     */
    protected void drawRoomFill(List<AcsVector3f> points, Polygon room) {
        int pointCount = points.size();
        if(pointCount < 3){
            return;
        }
        boolean focused = isFocusedRoom(room);
        ColorRgba fillColor = Polygon.getFillColor(focused);

        JniD2ShaderTextureVO textureVO = new JniD2ShaderTextureVO();
        textureVO.setFinalMatrix(DisplayConfig.matrix.get());
        textureVO.setColor(fillColor.toArray());
        textureVO.setNodeSize(pointCount);
        float[] array = toFloatArray(points);
        textureVO.setPosition(array);
        JniD2ShaderFactory.drawTexture(textureVO);
    }
    /**
     * Draws the point markers with the per-point colors from colorsFor.
     */
    public void notifyPoints(List<Point3D> points) {
        List<ColorRgba> colors = colorsFor(points);
        LineRenderer.getInstance().drawNodes(points, colors);
    }
    /**
     * Same two-pass pattern as commitPoints, using rotateAll.
     */
    public void commitAllPoints(){
        synchronized ("AcsD2FlatBase") {
            List<Point3D> points = collectRoomPoints();
            ShapeAligner.getInstance().rotateAll(points);
            List<Point3D> points1 = collectAllPoints();
            ShapeAligner.getInstance().rotateAll(points1);
            redraw();
        }
    }
    /**
     * Gives every point the same color; a null color gives an empty color list.
     */
    public void setColorsForPoints(List<Point3D> points, ColorRgba rgba) {
        List<ColorRgba> colors = repeat(points.size(), rgba);
        LineRenderer.getInstance().drawNodes(points, colors);
    }
    /**
     * Skipped while right angles are hidden. For each consecutive triple (wrapping), only
     * near-perpendicular corners are kept, meaning the cosine from getCosine is within 0.003 of
     * zero. For each kept corner, two short marks are drawn along its sides at the hit radius, and
     * a dot is placed midway between their ends.
     */
    protected void addCornerPoints(List<Point3D> high) {
        if(AppSettings.getInstance().isRightAngleHide()){
            return;
        }
        List<LineSegment> outlines = new ArrayList<LineSegment>();
        List<Point3D> corners = new ArrayList<Point3D>();
        int count = high.size();
        for(int i = 0; i < count; i++) {
            Point3D p0 = high.get(i);
            if(p0 == null){
                continue;
            }
            Point3D p1 = high.get((i + 1) % count);
            if(p1 == null){
                continue;
            }
            Point3D p2 = high.get((i + 2) % count);
            if(p2 == null){
                continue;
            }
            // The cosine is taken at the middle point p1, between its neighbours p0 and p2.
            float cos = GeometryHelper.getInstance().getCosine(p1.toVector3f(), p0.toVector3f(), p2.toVector3f());
            if(Math.abs(cos) > 0.003f){
                continue;
            }
            float hitRadius = getHitRadius();
            LineSegment side1 = new LineSegment(p1, p0);
            float[] coords1 = side1.getOffsetPoints(hitRadius);
            Point3D a = new Point3D(coords1[0], coords1[1], p1.getZ());
            LineSegment side2 = new LineSegment(p1, p2);
            float[] coords2 = side2.getOffsetPoints(hitRadius);
            Point3D b = new Point3D(coords2[0], coords2[1], p1.getZ());
            // For example, marks ending at (1, 0) and (0, 1) put the dot at (0.5, 0.5).
            Point3D midpoint = new Point3D();
            midpoint.setX((a.getX() + b.getX()) * 0.5f);
            midpoint.setY((a.getY() + b.getY()) * 0.5f);
            midpoint.setZ((a.getZ() + b.getZ()) * 0.5f);
            corners.add(midpoint);
            LineSegment line1 = new LineSegment(p1, a);
            LineSegment line2 = new LineSegment(p1, b);
            outlines.add(line1);
            outlines.add(line2);
        }
        // All corner marks are drawn in one batch after the loop, followed by the dots.
        LineRenderer.getInstance().drawLine(outlines, ColorRgba.PINK);
        setColorsForPoints(corners, ColorRgba.PINK);
    }
    /**
     * Set without the lock, unlike setSelectedPoint.
     */
    public void setSelectedLine(LineSegment line){
        this.selectedLine = line;
    }
    /**
     * Outline first, then point markers on top, all under one lock.
     */
    public void updateRoom(List<Point3D> coords, Polygon room, boolean addMockLine) {
        synchronized ("AcsD2FlatBase") {
            drawRoomOutline(coords, room, addMockLine);
            notifyPoints(coords);
        }
    }
    public void setSelectedPoint(Point3D point){
        synchronized ("AcsD2FlatBase") {
            this.selectedPoint = point;
        }
    }
    /**
     * Triangulates the outline into a vertex list, then fills it; fewer than three points draws
     * nothing.
     */
    public void drawRoomTexture(List<Point3D> points, Polygon room) {
        synchronized ("AcsD2FlatBase") {
            int pointCount = points.size();
            if(pointCount < 3){
                return;
            }
            List<AcsVector3f> triangles = PolygonUtils.getInstance().triangulate(points);
            drawRoomFill(triangles, room);
        }
    }
    public void setHoverPoint(Point3D point){
        synchronized ("AcsD2FlatBase") {
            this.hoverPoint = point;
        }
    }
    /**
     * A null room draws nothing, even if coords are given.
     */
    public void drawRoomOutline(List<Point3D> coords, Polygon room, boolean addMockLine) {
        synchronized ("AcsD2FlatBase") {
            if(room != null) {
                drawLines(coords);
                drawWalls(coords, addMockLine);
            }
        }
    }
    public void setFocusedRoom(Polygon room){
        this.focusedRoom = room;
    }
    /**
     * Hook for subclasses to drop points while loading; this base returns the list unchanged.
     */
    protected List<Point3D> filterPoints(List<Point3D> points) {
        return points;
    }
    /**
     * Collects removed room names, removed and updated walls as LineKeys with room names, and an
     * old-to-new wall mapping. In this class only removed rooms are filled in, by
     * collectRemovedRooms.
     */
    public static class ChangeSet {
        protected List<String> roomRemovedLst = new ArrayList<String>();
        protected List<LineKey> wallRemovedLst = new ArrayList<LineKey>();
        protected List<LineKey> wallUpdatedLst = new ArrayList<LineKey>();
        /**
         * Keyed by LineSegment, so lookups use that class's own equals and hashCode.
         */
        protected Map<LineSegment, LineSegment> wallReplacedMap = new HashMap<LineSegment, LineSegment>();
        /**
         * A repeated name is not added twice.
         */
        public void addRemovedRoom(String roomName){
            ListUtils.getInstance().addIfAbsent(roomRemovedLst , roomName);
        }
        /**
         * Null arguments are ignored; repeats are kept.
         */
        public void addRemovedWall(String roomName, LineSegment line){
            if(roomName == null){
                return;
            }
            if(line == null){
                return;
            }
            LineKey lineKey = new LineKey(roomName, line);
            wallRemovedLst.add(lineKey);
        }
        /**
         * A null old segment is ignored, a null new one is stored, and a repeated old segment
         * overwrites its earlier entry.
         */
        public void addReplacedWall(LineSegment lineOld, LineSegment lineNew){
            if(lineOld == null){
                return;
            }
            wallReplacedMap.put(lineOld, lineNew);
        }
        /**
         * Null arguments are ignored; repeats are kept.
         */
        public void addUpdatedWall(String roomName, LineSegment line){
            if(roomName == null){
                return;
            }
            if(line == null){
                return;
            }
            LineKey lineKey = new LineKey(roomName, line);
            wallUpdatedLst.add(lineKey);
        }

        public List<String> getRemovedRooms() {
            return this.roomRemovedLst;
        }
        public List<LineKey> getRemovedWalls() {
            return this.wallRemovedLst;
        }

        public Map<LineSegment, LineSegment> getReplacedWalls() {
            return this.wallReplacedMap;
        }

        public List<LineKey> getUpdatedWalls() {
            return this.wallUpdatedLst;
        }

        /**
         * Lists each collection in turn, with a separator text after each.
         */
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("roomRemovedLst=[");
            for(String s : roomRemovedLst) {
                buffer.append(s).append(", ");
            }
            buffer.append("/r/n");
            buffer.append("wallRemovedLst=[");
            for(LineKey key : wallRemovedLst) {
                String s = key.toString();
                buffer.append(s).append(", ");
            }
            buffer.append("/r/n");
            buffer.append("wallUpdatedLst=[");
            for(LineKey key : wallUpdatedLst) {
                String s = key.toString();
                buffer.append(s).append(", ");
            }
            buffer.append("/r/n");
            buffer.append("wallReplacedMap=[");
            Set<Map.Entry<LineSegment, LineSegment>> entrySet = wallReplacedMap.entrySet();
            for(Map.Entry<LineSegment, LineSegment> entry : entrySet) {
                LineSegment key = entry.getKey();
                buffer.append("(lineOld=(");
                if(key != null){
                    buffer.append(key.getStart().getName());
                    buffer.append(", ").append(key.getEnd().getName());
                }
                buffer.append("), lineNew=(");
                LineSegment value = entry.getValue();
                if(value != null){
                    buffer.append(value.getStart().getName());
                    buffer.append(", ").append(value.getEnd().getName());
                }
                buffer.append(")), ");
            }
            buffer.append("/r/n");
            return buffer.toString();
        }
    }
    /**
     * Holds the baseline rooms, lines and handlers with two indexes. Setters store the given list
     * references as they are.
     */
    public static class Snapshot {
        protected List<Polygon> rooms = new ArrayList<Polygon>();
        protected List<LineSegment> lines = new ArrayList<LineSegment>();
        protected List<LineHandler> handlers = new ArrayList<LineHandler>();
        protected int roomIndex = 0;
        protected int wallIndex = 0;
        public int getWallIndex(){
            return this.wallIndex;
        }
        public int getRoomIndex(){
            return this.roomIndex;
        }
        public List<Polygon> getRooms(){
            return rooms;
        }
        public List<LineHandler> getHandlers(){
            return this.handlers;
        }
        public List<LineSegment> getLines(){
            return this.lines;
        }
        public void setWallIndex(int id){
            this.wallIndex = id;
        }
        public void setRoomIndex(int id){
            this.roomIndex = id;
        }
        public void setRooms(List<Polygon> list){
            this.rooms = list;
        }
        public void setHandlers(List<LineHandler> list){
            this.handlers = list;
        }
        public void setLines(List<LineSegment> list){
            this.lines = list;
        }
    }
}
