/*
 * Draws dotted alignment guides through anchor points on the 2D plan, plus labelled distance
 * markers from each anchor to the nearest room lines. rebuildGuides and rebuildGuide clear all
 * state, then for each anchor buildGuides stretches a horizontal and a vertical segment across the
 * visible screen and computeMarkers casts rays along those guides onto the room lines, keeping the
 * closest hit per direction as an EdgeLabel. updateAlignment collects nodes that share exactly one
 * coordinate with an anchor. render recomputes the guides for the current view, then draws guides,
 * node dots and labels. The key set of horizontalGuides is the list of current anchors.
 */
package app.geometry;

import android.annotation.SuppressLint;

import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.jni.d2.JniD2ShaderFactory;
import com.jalbevik.acs.jni.d2.vo.JniD2ShaderNodeVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.collision.ViewportPoint;
import app.display.DisplayConfig;
import app.floorplan.ColorPalette;
import app.floorplan.ColorRgba;
import app.floorplan.Point3D;
import app.overlay2.MainOverlayActivity;
import app.util.GeometryHelper;
import app.util.PointUtils;

@SuppressLint({"RtlHardcoded"})
public class AlignmentGuides {
    // Created eagerly, so every caller of getInstance shares this one instance and the state
    // below.
    private static AlignmentGuides instance = new AlignmentGuides();
    // Horizontal guide per anchor; its key set is the anchor list that refreshGuides,
    // updateAlignment and drawGuideLines iterate.
    private Map<Point3D, LineSegment> horizontalGuides = new HashMap();
    // Vertical guide per anchor, written together with horizontalGuides by buildGuides and read by
    // computeMarkers.
    private Map<Point3D, LineSegment> verticalGuides = new HashMap();
    // Nodes found aligned with an anchor; clearAll leaves this list alone and only
    // clearGuidePoints empties it.
    private List<Point3D> guidePoints = new ArrayList();
    // Distance labels per anchor; each label owns a text texture that clearAll releases before the
    // map is emptied.
    private Map<Point3D, List<EdgeLabel>> markers = new HashMap();
    // render returns before drawing anything while this is false.
    private boolean enabled = true;

    // Collects the nodes that line up with the base on exactly one axis.
    private void collectAligned(Point3D base, List<Point3D> nodes) {
        if (base == null) {
            return;
        }
        for (Point3D node2 : nodes) {
            float deltaX = Math.abs(node2.getX() - base.getX());
            float deltaY = Math.abs(node2.getY() - base.getY());
            // The 0.001 tolerance treats near-equal coordinates as equal, and a node is kept only
            // when exactly one axis matches. With base (1, 2): node (1, 5) has deltaX 0 and deltaY
            // 3 and is kept; node (1, 2) matches on both axes and is skipped as the base itself;
            // node (4, 5) matches on neither and is skipped.
            if ((deltaX <= 0.001F && deltaY <= 0.001F) || (!(deltaX <= 0.001F) && !(deltaY <= 0.001F))) {
                continue;
            }
            // There is no duplicate check, so each further call with the same nodes appends them
            // again.
            this.guidePoints.add(node2);
        }
    }

    // Stretches one horizontal and one vertical segment through the anchor across the visible area
    // and stores them under the anchor, replacing any earlier pair for that key.
    private synchronized void buildGuides(Point3D anchor) {
        if (anchor == null) {
            return;
        }
        // The two opposite screen corners are unprojected into plan coordinates, so the guides
        // span exactly what is on screen now. render calls this again every frame through
        // refreshGuides, which keeps the guides edge to edge after panning or zooming.
        ViewportPoint origin = new ViewportPoint(0.0f, 0.0f);
        ViewportPoint corner = new ViewportPoint(MainOverlayActivity.screenWidth, MainOverlayActivity.screenHeight);
        Point3D topLeft = origin.unprojectNear(MainOverlayActivity.screenWidth, MainOverlayActivity.screenHeight);
        Point3D bottomRight = corner.unprojectNear(MainOverlayActivity.screenWidth, MainOverlayActivity.screenHeight);
        // The horizontal guide keeps the anchor's y and z and runs from the left screen edge x to
        // the right screen edge x.
        Point3D leftA = new Point3D(topLeft.getX(), anchor.getY(), anchor.getZ());
        Point3D leftB = new Point3D(bottomRight.getX(), anchor.getY(), anchor.getZ());
        LineSegment leftLine = new LineSegment(leftA, leftB);
        this.horizontalGuides.put(anchor, leftLine);
        // The vertical guide keeps the anchor's x and z and runs between the top and bottom screen
        // edge y values.
        Point3D upA = new Point3D(anchor.getX(), topLeft.getY(), anchor.getZ());
        Point3D upB = new Point3D(anchor.getX(), bottomRight.getY(), anchor.getZ());
        LineSegment upLine = new LineSegment(upA, upB);
        this.verticalGuides.put(anchor, upLine);
    }

    // Builds up to four distance labels from the target to the nearest room lines along its
    // guides. buildGuides must have run for the same target first; if either guide or any guide
    // end is missing, no marker list is stored. Each guide end acts as a direction point: the ray
    // from the target through it is intersected with every room line's band, and in each direction
    // the closest hit wins.
    private synchronized void computeMarkers(Point3D target, List<LineSegment> lines) {
        if (target == null) {
            return;
        }
        LineSegment verticalSeg = this.verticalGuides.get(target);
        if (verticalSeg == null) {
            return;
        }
        Point3D bottom = verticalSeg.getStart();
        if (bottom == null) {
            return;
        }
        Point3D top = verticalSeg.getEnd();
        if (top == null) {
            return;
        }
        LineSegment horizontalSeg = this.horizontalGuides.get(target);
        if (horizontalSeg == null) {
            return;
        }
        Point3D leftPoint = horizontalSeg.getStart();
        if (leftPoint == null) {
            return;
        }
        Point3D rightPoint = horizontalSeg.getEnd();
        if (rightPoint == null) {
            return;
        }
        // Starting at Float.MAX_VALUE means the first hit in each direction is always accepted.
        float minUp = Float.MAX_VALUE;
        float minDown = Float.MAX_VALUE;
        float minLeft = Float.MAX_VALUE;
        float minRight = Float.MAX_VALUE;
        Point3D upAnchor = null;
        Point3D downAnchor = null;
        Point3D leftAnchor = null;
        Point3D rightAnchor = null;
        for (LineSegment line : lines) {
            // Lines reported as containing the target are skipped, so a line the anchor sits on
            // cannot become the nearest hit.
            if (!line.containsPoint(target)) {
                AcsVector3f upHit = nearestProjection(target, bottom, line);
                if (upHit != null) {
                    Point3D upPoint = new Point3D(upHit);
                    float dist = GeometryHelper.getInstance().distanceBetweenPoints(target, upPoint);
                    if (dist < minUp) {
                        // The hit is rebuilt with the target's z so the label segment stays in the
                        // anchor's plane.
                        upAnchor = new Point3D(upPoint.getX(), upPoint.getY(), target.getZ());
                        minUp = dist;
                    }
                }
                AcsVector3f downHit = nearestProjection(target, top, line);
                if (downHit != null) {
                    Point3D downPoint = new Point3D(downHit);
                    float dist = GeometryHelper.getInstance().distanceBetweenPoints(target, downPoint);
                    if (dist < minDown) {
                        downAnchor = new Point3D(downPoint.getX(), downPoint.getY(), target.getZ());
                        minDown = dist;
                    }
                }
                AcsVector3f leftHit = nearestProjection(target, leftPoint, line);
                if (leftHit != null) {
                    Point3D leftHitPoint = new Point3D(leftHit);
                    float dist = GeometryHelper.getInstance().distanceBetweenPoints(target, leftHitPoint);
                    if (dist < minLeft) {
                        leftAnchor = new Point3D(leftHitPoint.getX(), leftHitPoint.getY(), target.getZ());
                        minLeft = dist;
                    }
                }
                AcsVector3f rightHit = nearestProjection(target, rightPoint, line);
                if (rightHit != null) {
                    Point3D rightHitPoint = new Point3D(rightHit);
                    float dist = GeometryHelper.getInstance().distanceBetweenPoints(target, rightHitPoint);
                    if (dist < minRight) {
                        rightAnchor = new Point3D(rightHitPoint.getX(), rightHitPoint.getY(), target.getZ());
                        minRight = dist;
                    }
                }
            }
        }
        // Only directions that found a hit get a label, so the list holds zero to four entries.
        // TOP and RIGHT segments run from the target outward, while DOWN and LEFT run from the hit
        // towards the target.
        List<EdgeLabel> markerList = new ArrayList();
        if (upAnchor != null) {
            markerList.add(new EdgeLabel(new LineSegment(target, upAnchor), Direction.TOP));
        }
        if (downAnchor != null) {
            markerList.add(new EdgeLabel(new LineSegment(downAnchor, target), Direction.DOWN));
        }
        if (leftAnchor != null) {
            markerList.add(new EdgeLabel(new LineSegment(leftAnchor, target), Direction.LEFT));
        }
        if (rightAnchor != null) {
            markerList.add(new EdgeLabel(new LineSegment(target, rightAnchor), Direction.RIGHT));
        }
        // Replaces any earlier list for this target. rebuildGuides and rebuildGuide call clearAll
        // first, which releases the old labels' textures.
        this.markers.put(target, markerList);
    }

    private void drawEdgeLabels() {
        for (List<EdgeLabel> markerList : this.markers.values()) {
            for (EdgeLabel edgeLabel : markerList) {
                edgeLabel.draw();
            }
        }
    }

    // Draws every stored guide as a pink dotted line.
    private void drawGuides() {
        for (LineSegment guide : this.horizontalGuides.values()) {
            LineRenderer.getInstance().drawDotLine(guide, ColorRgba.PINK);
        }
        for (LineSegment guide : this.verticalGuides.values()) {
            LineRenderer.getInstance().drawDotLine(guide, ColorRgba.PINK);
        }
    }

    // Anchors are drawn as dots in the polygon horizontal colour and aligned nodes in the vertical
    // colour. The key set is copied into a list because drawNode takes a List and reads it by
    // index.
    private void drawGuideLines() {
        ColorRgba horizontalColor = Polygon.getHorizontalColor();
        List<Point3D> horizontalNodes = new ArrayList<>();
        horizontalNodes.addAll(this.horizontalGuides.keySet());
        drawNode(horizontalNodes, horizontalColor);
        drawNode(this.guidePoints, Polygon.getVerticalColor());
    }

    // Packs all nodes into one shader call using the current final matrix and a dot width of 10.
    // Three nodes give a nine-float position array, a twelve-float colour array and a node size of
    // 3.
    private void drawNode(List<Point3D> nodes, ColorRgba colour) {
        JniD2ShaderNodeVO vo = new JniD2ShaderNodeVO();
        vo.setFinalMatrix(DisplayConfig.matrixState.getFinalMatrix());
        vo.setWidth(10.0f);
        vo.setPosition(buildPositions(nodes));
        vo.setColor(buildColors(nodes, colour));
        vo.setNodeSize(nodes.size());
        JniD2ShaderFactory.drawNode(vo);
    }

    // Finds where the line through referencePoint and pointOnSegment meets the band drawn around
    // roomSegment. The band is the segment's quad with a half-thickness of half the handle size.
    // Corners 0–1 and 3–2 form its two long sides, and of the two intersections the one nearer
    // referencePoint is returned. For a reference at y 0 and sides at y 10 and y 12, distances 10
    // and 12 select the y 10 hit, the near face; on a tie the bottom hit is returned.
    private AcsVector3f nearestProjection(Point3D referencePoint, Point3D pointOnSegment, LineSegment roomSegment) {
        if (referencePoint == null) {
            return null;
        }
        AcsVector3f[] quad = roomSegment.getQuadCorners(RulerController.getInstance().getHandleSize() * 0.5f);
        Point3D topLeft = new Point3D(quad[0]);
        Point3D topRight = new Point3D(quad[1]);
        Point3D bottomLeft = new Point3D(quad[3]);
        Point3D bottomRight = new Point3D(quad[2]);
        AcsVector3f top = PointUtils.getInstance().intersectPoints(referencePoint, pointOnSegment, topLeft, topRight);
        AcsVector3f bottom = PointUtils.getInstance().intersectPoints(referencePoint, pointOnSegment, bottomLeft, bottomRight);
        AcsVector3f base = referencePoint.toVector3f();
        float topDistance = GeometryHelper.getInstance().distance3D(base, top);
        float bottomDistance = GeometryHelper.getInstance().distance3D(base, bottom);
        return topDistance < bottomDistance ? top : bottom;
    }

    public static AlignmentGuides getInstance() {
        return instance;
    }

    // Writes one identical RGBA quadruple per node, so node 2 starts at offset 8.
    private float[] buildColors(List<Point3D> nodes, ColorRgba colour) {
        int nodeCount = nodes.size();
        float[] colours = new float[(nodeCount * 4)];
        for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {
            int offset = nodeIndex * 4;
            colours[offset] = colour.getRed();
            colours[offset + 1] = colour.getGreen();
            colours[offset + 2] = colour.getBlue();
            colours[offset + 3] = colour.getAlpha();
        }
        return colours;
    }

    // Writes one x, y, z triple per node in list order, so node 2 starts at offset 6.
    private float[] buildPositions(List<Point3D> nodes) {
        int nodeCount = nodes.size();
        float[] positions = new float[(nodeCount * 3)];
        for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {
            Point3D point = nodes.get(nodeIndex);
            int offset = nodeIndex * 3;
            positions[offset] = point.getX();
            positions[offset + 1] = point.getY();
            positions[offset + 2] = point.getZ();
        }
        return positions;
    }

    // Checks the given nodes against every current anchor. Results accumulate in guidePoints
    // across calls until clearGuidePoints runs.
    public void updateAlignment(List<Point3D> actors) {
        for (Point3D actor : this.horizontalGuides.keySet()) {
            collectAligned(actor, actors);
        }
    }

    public void clearGuidePoints() {
        this.guidePoints.clear();
    }

    // clearAll runs first so that only the given points remain anchors. The room lines are fetched
    // once and shared by every point.
    public void rebuildGuides(List<Point3D> points) {
        clearAll();
        List<LineSegment> roomLines = FlatRoomLayout.getInstance().getAllLines();
        for (Point3D point : points) {
            buildGuides(point);
            computeMarkers(point, roomLines);
        }
    }

    // Single-anchor form of rebuildGuides: every other anchor and its labels are discarded.
    public void rebuildGuide(Point3D point) {
        clearAll();
        buildGuides(point);
        computeMarkers(point, FlatRoomLayout.getInstance().getAllLines());
    }

    // Releases each label's texture before the lists are dropped, because clearing the map alone
    // would lose those references. guidePoints is left as is.
    public synchronized void clearAll() {
        this.horizontalGuides.clear();
        this.verticalGuides.clear();
        for (List<EdgeLabel> markerList : this.markers.values()) {
            for (EdgeLabel marker : markerList) {
                marker.clearLabel();
            }
        }
        this.markers.clear();
    }

    // Guides are rebuilt before drawing so they match the current view, and labels are drawn last
    // so they sit over the guides and dots. clearAll, buildGuides and computeMarkers hold the same
    // instance lock, so none of them can run in the middle of a frame.
    public synchronized void render() {
        if (!this.enabled) {
            return;
        }
        if (this.horizontalGuides.size() > 0 || this.verticalGuides.size() > 0) {
            refreshGuides();
            drawGuides();
            drawGuideLines();
            drawEdgeLabels();
        }
    }

    // Recomputes only the guide segments for the existing anchors; the distance labels keep the
    // hits found by the last computeMarkers call.
    public synchronized void refreshGuides() {
        for (Point3D anchor : this.horizontalGuides.keySet()) {
            buildGuides(anchor);
        }
    }

    // The side of the anchor that a label measures, with an integer code stored for each constant.
    public enum Direction {
        TOP(1),
        DOWN(2),
        LEFT(3),
        RIGHT(4),
        UNKOWN(-1);

        private int value;

        Direction(int v) {
            this.value = v;
        }
    }

    // One measurement: a steel-blue dotted line plus a text texture showing its length. Short tick
    // segments are also computed at both ends.
    static class EdgeLabel {
        private static ColorRgba lineColor = ColorPalette.STEEL_BLUE;
        /**
         * While this is 0.0, every shifted point in layout equals its input point. The drawn line
         * then coincides with the segment passed in, and both ticks have zero length.
         */
        private static float labelOffset = 0.0f;
        private LineSegment lineSegment = null;
        private TextTexture label = null;
        private Direction direction;
        private LineSegment tickStart = null;
        private LineSegment tickEnd = null;

        public EdgeLabel(LineSegment segment, Direction direction) {
            this.direction = direction;
            layout(segment);
        }

        /**
         * The length comes from RulerController.distance between the two ends, with " cm"
         * appended; a null segment gives null text.
         */
        private String formatLength(LineSegment segment) {
            if (segment == null) {
                return null;
            }
            return RulerController.getInstance().distance(segment.getStart(), segment.getEnd()) + " cm";
        }

        /**
         * Releases the texture and nulls the field, so a second call does nothing.
         */
        public void clearLabel() {
            if (this.label == null) {
                return;
            }
            this.label.releaseTexture();
            this.label = null;
        }

        /**
         * Nothing is drawn until layout has produced a segment. The label is placed using the
         * ruler's current label offset.
         */
        public void draw() {
            if (this.lineSegment == null) {
                return;
            }
            LineRenderer.getInstance().drawDotLine(this.lineSegment, lineColor);
            float offset = RulerController.getInstance().getLabelOffset();
            this.lineSegment.drawOffset(offset, 0.0f, this.label);
        }

        /**
         * Shifts the segment sideways by labelOffset. LEFT and RIGHT come from horizontal rays and
         * move in y; TOP and DOWN move in x. Ticks run from 0.5 to 1.5 offsets at each end. UNKOWN
         * falls to the default branch and keeps the previous lineSegment. A null segment clears
         * lineSegment and leaves the old label in place.
         */
        public void layout(LineSegment segment) {
            LineSegment tickSegment;
            if (segment == null) {
                this.lineSegment = null;
                return;
            }
            Point3D start = segment.getStart();
            Point3D end = segment.getEnd();
            switch (this.direction) {
                case LEFT:
                case RIGHT:
                    Point3D startRight = new Point3D(start.getX(), start.getY() - labelOffset, start.getZ());
                    Point3D endRight = new Point3D(end.getX(), end.getY() - labelOffset, end.getZ());
                    this.lineSegment = new LineSegment(startRight, endRight);
                    Point3D startLeft = new Point3D(start.getX(), start.getY() - (labelOffset * 0.5f), start.getZ());
                    Point3D endLeft = new Point3D(start.getX(), start.getY() - (labelOffset * 1.5f), start.getZ());
                    this.tickStart = new LineSegment(startLeft, endLeft);
                    Point3D startUp = new Point3D(end.getX(), end.getY() - (labelOffset * 0.5f), end.getZ());
                    Point3D endUp = new Point3D(end.getX(), end.getY() - (labelOffset * 1.5f), end.getZ());
                    tickSegment = new LineSegment(startUp, endUp);
                    this.tickEnd = tickSegment;
                    break;
                case TOP:
                case DOWN:
                    Point3D startTop = new Point3D(start.getX() + labelOffset, start.getY(), start.getZ());
                    Point3D endTop = new Point3D(end.getX() + labelOffset, end.getY(), end.getZ());
                    this.lineSegment = new LineSegment(startTop, endTop);
                    Point3D startBottom = new Point3D(start.getX() + (labelOffset * 0.5f), start.getY(), start.getZ());
                    Point3D endBottom = new Point3D(start.getX() + (labelOffset * 1.5f), start.getY(), start.getZ());
                    this.tickStart = new LineSegment(startBottom, endBottom);
                    Point3D startUp2 = new Point3D(end.getX() + (labelOffset * 0.5f), end.getY(), end.getZ());
                    Point3D endUp2 = new Point3D(end.getX() + (labelOffset * 1.5f), end.getY(), end.getZ());
                    tickSegment = new LineSegment(startUp2, endUp2);
                    this.tickEnd = tickSegment;
                    break;
                default:
                    break;
            }
            // The old texture is released before it is replaced, so repeated layout calls do not
            // leave textures behind.
            clearLabel();
            this.label = new TextTexture(formatLength(this.lineSegment), lineColor, true);
            // The label is created hidden; draw hands it to drawOffset for placement.
            this.label.setVisible(false);
        }
    }
}
