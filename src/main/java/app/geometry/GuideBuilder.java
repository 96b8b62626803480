/*
 * Builds and draws dimension guides around a floor plan. rebuild gathers the wall segments that
 * FlatRoomLayout links to the given anchors and takes the bounding box of their end points. It
 * then fills guideLines and tickMarks with an outer frame spanning the box. On each of the four
 * sides it adds a chain of segments between points whose straight path to that side crosses no
 * other collected wall. Margins and tick lengths are pixel sizes turned into plan units through
 * RulerController at rebuild time, so they keep the scale in force then. draw renders both lists
 * and labels each guide line through the LineHandler made for it; rebuild, refreshAll and draw
 * share the instance lock.
 */
package app.geometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import app.display.DisplayConfig;
import app.floorplan.ColorRgba;
import app.floorplan.Point3D;
import app.error.ErrorReporter;
import app.util.AppSettings;
import app.util.ListUtils;
import app.util.PointUtils;
import com.jalbevik.acs.common.vo.load.AcsVector3f;

public class GuideBuilder {
    private static GuideBuilder instance = new GuideBuilder();

    /**
     * Dimension segments and frame lines together; each gets a LineHandler in renderers at the end
     * of rebuild.
     */
    private List<LineSegment> guideLines = new ArrayList<>();
    /**
     * Short crossing marks at chain and frame end points, drawn thicker than guideLines.
     */
    private List<LineSegment> tickMarks = new ArrayList<>();
    /**
     * One handler per guide line, supplying the label drawn beside it; clearAll refreshes every
     * handler before emptying the map.
     */
    private Map<LineSegment, LineHandler> renderers = new HashMap<>();

    /**
     * Gap in pixels between the plan's bounding box and the per-point dimension chains.
     */
    private float margin = 50.0f;
    /**
     * Frame offset in pixels, computed once at construction from margin (80 with the defaults),
     * which places the frame outside the dimension chains.
     */
    private float wideMargin = margin + 30.0f;
    /**
     * Full tick length in pixels, centred on the line it crosses.
     */
    private float tickSize = 16.0f;

    private ColorRgba lineColor = new ColorRgba(0.5f, 0.5f, 0.5f, 1.0f);
    /**
     * Passed to each LineHandler in rebuild; draw renders the tick marks themselves with
     * lineColor.
     */
    private ColorRgba tickColor = new ColorRgba(0.5f, 0.5f, 0.5f, 1.0f);

    private float lineWidth = 3.0f;
    private float tickWidth = 4.0f;

    private GuideBuilder() {

    }

    /**
     * Inserts p keeping the list in descending X order. The loop stops at the first entry with
     * smaller X and inserts there, otherwise p is appended: X values [10, 5] plus 7 give [10, 7,
     * 5]. A point whose X lies within 0.00001 of an entry met first is dropped, so 5.000005 is not
     * added. Null p is ignored and null entries are stepped over.
     */
    private void insertSortedX(Point3D p, List<Point3D> list) {
        if (p == null) return;

        int idx = list.size();
        boolean found = false;

        for (int i = 0; i < list.size(); i++) {
            Point3D q = list.get(i);

            if (q == null) continue;

            float dx = p.getX() - q.getX();

            if (Math.abs(dx) <= 0.00001f) {
                found = true;
                break;
            }

            if (q.getX() < p.getX()) {
                idx = i;
                break;
            }
        }

        if (found) return;

        list.add(idx, p);
    }

    /**
     * Same as insertSortedX but on Y, so the list stays in descending Y order with near-equal Y
     * values kept once.
     */
    private void insertSortedY(Point3D p, List<Point3D> list) {
        if (p == null) return;

        int idx = list.size();
        boolean found = false;

        for (int i = 0; i < list.size(); i++) {
            Point3D q = list.get(i);

            if (q == null) continue;

            float dy = p.getY() - q.getY();

            if (Math.abs(dy) <= 0.00001f) {
                found = true;
                break;
            }

            if (q.getY() < p.getY()) {
                idx = i;
                break;
            }
        }

        if (found) return;

        list.add(idx, p);
    }

    /**
     * Refreshes the existing handlers before discarding them, then empties all three collections
     * so rebuild starts from nothing.
     */
    private void clearAll() {
        refreshAll();

        renderers.clear();

        guideLines.clear();
        tickMarks.clear();
    }

    /**
     * For each side of the box widened by margin, adds one tick per qualifying point and one
     * segment between each pair of neighbouring ticks, so n points on a side give n ticks and n -
     * 1 segments. A point qualifies only if findClearPoint finds no collected wall crossing its
     * projection to that side. The stored point is the original p, whose coordinate across the
     * side is then replaced by the side's fixed one.
     */
    private void buildGridLines(Point3D a, Point3D b, List<LineSegment> snaps, List<Point3D> points) {
        if (a == null) return;
        if (b == null) return;

        // Both sizes are 0 while the ruler has no scale, which puts the chains on the box edges
        // and collapses ticks to zero length.
        float tick = RulerController.getInstance().pixelsToUnits(tickSize);
        float mg = RulerController.getInstance().pixelsToUnits(margin);

        float x0 = a.getX() - mg;
        float y0 = a.getY() - mg;

        float x1 = b.getX() + mg;
        float y1 = b.getY() + mg;

        // The code treats a as the low corner and b as the high one: u moves a down and left by
        // mg, and v moves b up and right.
        Point3D u = new Point3D(x0, y0, DisplayConfig.guideDepth);
        Point3D v = new Point3D(x1, y1, DisplayConfig.guideDepth);

        List<Point3D> east = new ArrayList<>();
        List<Point3D> west = new ArrayList<>();
        List<Point3D> south = new ArrayList<>();
        List<Point3D> north = new ArrayList<>();

        // East and west lists are ordered by Y, south and north by X, each descending; blocked
        // projections yield null and are not inserted.
        for (Point3D p : points) {
            Point3D q = new Point3D(v.getX(), p.getY(), p.getZ());

            q = findClearPoint(p, q, snaps);
            insertSortedY(q, east);

            q = new Point3D(u.getX(), p.getY(), p.getZ());
            q = findClearPoint(p, q, snaps);
            insertSortedY(q, west);


            q = new Point3D(p.getX(), u.getY(), p.getZ());
            q = findClearPoint(p, q, snaps);
            insertSortedX(q, south);

            q = new Point3D(p.getX(), v.getY(), p.getZ());
            q = findClearPoint(p, q, snaps);
            insertSortedX(q, north);
        }

        float y = u.getY();

        // The tick spans half a tick either side of the edge: a 4-unit tick at y = 10 runs from 8
        // to 12.
        float q0 = y - 0.5f * tick;
        float q1 = y + 0.5f * tick;

        // Walks from the smallest X upward; each point gets a tick, and every point except the
        // largest-X one is joined to its next larger neighbour.
        for (int i = south.size() - 1; i >= 0; i--) {
            Point3D p = south.get(i);

            Point3D a0 = new Point3D(p.getX(), q0, p.getZ());
            Point3D a1 = new Point3D(p.getX(), q1, p.getZ());

            LineSegment s = new LineSegment(a0, a1);

            tickMarks.add(s);

            if (i == 0) continue;

            Point3D q = south.get(i - 1);

            Point3D b0 = new Point3D(p.getX(), u.getY(), p.getZ());
            Point3D b1 = new Point3D(q.getX(), u.getY(), p.getZ());

            s = new LineSegment(b0, b1);

            guideLines.add(s);
        }

        y = v.getY();

        q0 = y - 0.5f * tick;
        q1 = y + 0.5f * tick;

        // The north edge is handled like the south edge, at v's Y.
        for (int i = north.size() - 1; i >= 0; i--) {
            Point3D p = north.get(i);

            Point3D a0 = new Point3D(p.getX(), q0, p.getZ());
            Point3D a1 = new Point3D(p.getX(), q1, p.getZ());

            LineSegment s = new LineSegment(a0, a1);

            tickMarks.add(s);

            if (i == 0) continue;

            Point3D q = north.get(i - 1);

            Point3D b0 = new Point3D(p.getX(), v.getY(), p.getZ());
            Point3D b1 = new Point3D(q.getX(), v.getY(), p.getZ());

            s = new LineSegment(b0, b1);

            guideLines.add(s);
        }

        float x = u.getX();

        q0 = x - 0.5f * tick;
        q1 = x + 0.5f * tick;

        // On the west edge the ticks are horizontal and segments join neighbouring points by Y,
        // walking from the smallest Y upward.
        for (int i = west.size() - 1; i >= 0; i--) {
            Point3D p = west.get(i);

            Point3D a0 = new Point3D(q0, p.getY(), p.getZ());
            Point3D a1 = new Point3D(q1, p.getY(), p.getZ());

            LineSegment s = new LineSegment(a0, a1);

            tickMarks.add(s);

            if (i == 0) continue;

            Point3D q = west.get(i - 1);

            Point3D b0 = new Point3D(u.getX(), p.getY(), p.getZ());
            Point3D b1 = new Point3D(u.getX(), q.getY(), p.getZ());

            s = new LineSegment(b0, b1);

            guideLines.add(s);
        }

        x = v.getX();

        q0 = x - 0.5f * tick;
        q1 = x + 0.5f * tick;

        // Walks forward from the largest Y, joining each point to the next smaller Y; the same
        // segments as a backward walk, added in reverse order.
        for (int i = 0; i < east.size(); i++) {
            Point3D p = east.get(i);

            Point3D a0 = new Point3D(q0, p.getY(), p.getZ());
            Point3D a1 = new Point3D(q1, p.getY(), p.getZ());

            LineSegment s = new LineSegment(a0, a1);

            tickMarks.add(s);

            if (i == east.size() - 1) continue;

            Point3D q = east.get(i + 1);

            Point3D b0 = new Point3D(v.getX(), p.getY(), p.getZ());
            Point3D b1 = new Point3D(v.getX(), q.getY(), p.getZ());

            s = new LineSegment(b0, b1);

            guideLines.add(s);
        }
    }

    /**
     * Adds the four frame lines, each placed wideMargin outside the box but spanning only the
     * box's own extent, with a tick at both ends: four guide lines and eight ticks. With a = (0,
     * 0), b = (100, 60) and wideMg = 8, the top line runs from (0, 68) to (100, 68) and the left
     * line from (-8, 0) to (-8, 60).
     */
    private void buildFrame(Point3D a, Point3D b) {
        if (a == null) return;
        if (b == null) return;

        float tick = RulerController.getInstance().pixelsToUnits(tickSize);
        float wideMg = RulerController.getInstance().pixelsToUnits(wideMargin);

        float x0 = a.getX() - wideMg;
        float y0 = a.getY() - wideMg;

        float x1 = b.getX() + wideMg;
        float y1 = b.getY() + wideMg;

        float z = DisplayConfig.guideDepth;

        Point3D u = new Point3D(a.getX(), y1, z);
        Point3D v = new Point3D(b.getX(), y1, z);

        LineSegment top = new LineSegment(u, v);

        guideLines.add(top);

        u = new Point3D(a.getX(), y0, z);
        v = new Point3D(b.getX(), y0, z);

        LineSegment bottom = new LineSegment(u, v);

        guideLines.add(bottom);

        u = new Point3D(x0, a.getY(), z);
        v = new Point3D(x0, b.getY(), z);

        LineSegment left = new LineSegment(u, v);

        guideLines.add(left);

        u = new Point3D(x1, a.getY(), z);
        v = new Point3D(x1, b.getY(), z);

        // Runs from the high Y end to the low one, opposite to the left line.
        LineSegment right = new LineSegment(v, u);

        guideLines.add(right);

        float q0 = 0.5f * tick;

        LineSegment ls;

        // Tick offsets are taken from each frame line's start and reused for its end.
        Point3D p = top.getStart();

        // by and lx are the tick's low and high coordinates across the line, half a tick either
        // side of it.
        float by = p.getY() - q0;

        float lx = p.getY() + q0;

        u = new Point3D(p.getX(), by, p.getZ());
        v = new Point3D(p.getX(), lx, p.getZ());

        ls = new LineSegment(u, v);

        tickMarks.add(ls);

        p = top.getEnd();

        u = new Point3D(p.getX(), by, p.getZ());
        v = new Point3D(p.getX(), lx, p.getZ());

        ls = new LineSegment(u, v);

        tickMarks.add(ls);

        p = bottom.getStart();

        by = p.getY() - q0;

        lx = p.getY() + q0;

        u = new Point3D(p.getX(), by, p.getZ());
        v = new Point3D(p.getX(), lx, p.getZ());

        ls = new LineSegment(u, v);

        tickMarks.add(ls);

        p = bottom.getEnd();

        u = new Point3D(p.getX(), by, p.getZ());
        v = new Point3D(p.getX(), lx, p.getZ());

        ls = new LineSegment(u, v);

        tickMarks.add(ls);

        // On the vertical lines the tick crosses in X instead of Y.
        p = left.getStart();

        by = p.getX() - q0;

        lx = p.getX() + q0;

        u = new Point3D(by, p.getY(), p.getZ());
        v = new Point3D(lx, p.getY(), p.getZ());

        ls = new LineSegment(u, v);

        tickMarks.add(ls);

        p = left.getEnd();

        u = new Point3D(by, p.getY(), p.getZ());
        v = new Point3D(lx, p.getY(), p.getZ());

        ls = new LineSegment(u, v);

        tickMarks.add(ls);

        p = right.getStart();

        by = p.getX() - q0;

        lx = p.getX() + q0;

        u = new Point3D(by, p.getY(), p.getZ());
        v = new Point3D(lx, p.getY(), p.getZ());

        ls = new LineSegment(u, v);

        tickMarks.add(ls);

        p = right.getEnd();

        u = new Point3D(by, p.getY(), p.getZ());
        v = new Point3D(lx, p.getY(), p.getZ());

        ls = new LineSegment(u, v);

        tickMarks.add(ls);
    }

    /**
     * Draws the label shifted by RulerController's label offset; a null segment draws nothing.
     */
    private void drawLine(LineSegment s, TextTexture label) {
        if (s == null) return;

        s.drawOffset(RulerController.getInstance().getLabelOffset(), 0.0f, label);
    }


    public static GuideBuilder getInstance() {
        return instance;
    }

    /**
     * Returns from when the straight path from from to to crosses none of the listed segments,
     * otherwise null; to serves only as the path's far end. Segments containing from, such as the
     * wall the point lies on, are skipped, so a point is not blocked by its own wall. A null
     * argument gives null.
     */
    private Point3D findClearPoint(Point3D from, Point3D to, List<LineSegment> list) {
        if (from == null) return null;
        if (to == null) return null;

        for (LineSegment s : list) {
            if (s.containsPoint(from)) continue;

            AcsVector3f p = PointUtils.getInstance().intersectPoints(from, to, s.getStart(), s.getEnd());

            if (p == null) continue;

            return null;
        }

        return from;
    }


    /**
     * For each anchor, adds its wall link and its inner wall link, when present, to snaps and
     * their end points to points, without duplicate points.
     */
    private void collectSnaps(List<LineSegment> anchors, List<LineSegment> snaps, List<Point3D> points) {
        for (LineSegment q : anchors) {
            LineSegment s = FlatRoomLayout.getInstance().findWallLink(q);

            if (s != null) {
                snaps.add(s);

                ListUtils.getInstance().addAllIfAbsent(s.toList(), points);
            }

            s = FlatRoomLayout.getInstance().findInnerWallLink(q);

            if (s != null) {
                snaps.add(s);

                ListUtils.getInstance().addAllIfAbsent(s.toList(), points);
            }
        }
    }

    /**
     * Replaces all guides for the given anchors. If boundingBox returns null, the method stops
     * after clearAll and nothing is left to draw. Handlers are created after both builders have
     * run, so frame lines and dimension chains each get one.
     */
    public synchronized void rebuild(List<LineSegment> anchors) {
        clearAll();

        List<LineSegment> snaps = new ArrayList<>();
        List<Point3D> points = new ArrayList<>();

        collectSnaps(anchors, snaps, points);

        LineSegment segment = PointUtils.getInstance().boundingBox(points);

        if (segment == null) return;

        Point3D a = segment.getStart();
        Point3D b = segment.getEnd();

        buildFrame(a, b);
        buildGridLines(a, b, snaps, points);

        for (LineSegment ls : guideLines) {
            LineHandler s = new LineHandler(ls, tickColor);

            renderers.put(ls, s);
        }
    }

    /**
     * Calls refresh on each non-null handler; an exception ends the loop and is reported, not
     * thrown, so the remaining handlers are skipped.
     */
    public synchronized void refreshAll() {
        try {
            Collection<LineHandler> renders = renderers.values();

            for (LineHandler s : renders) {
                if (s == null) continue;

                s.refresh();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    public synchronized void draw() {
        // Nothing is drawn while the plan scale is hidden.
        if (AppSettings.getInstance().isScaleplateHide()) return;

        // Guide lines go first, then labels, then tick marks on top at tickWidth.
        LineRenderer.getInstance().drawLineWidth(guideLines, lineColor, lineWidth);

        Set<Map.Entry<LineSegment, LineHandler>> set = renderers.entrySet();

        for (Map.Entry<LineSegment, LineHandler> entry : set) {
            LineSegment ls = entry.getKey();
            LineHandler sr = entry.getValue();

            // Entries with a null handler or a length of zero or less get no label.
            if (sr == null) continue;

            if (sr.getLength() <= 0) continue;

            drawLine(ls, sr.getContext());
        }

        LineRenderer.getInstance().drawLineWidth(tickMarks, lineColor, tickWidth);
    }
}
