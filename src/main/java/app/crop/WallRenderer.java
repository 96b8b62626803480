/*
 * Builds and draws a frame around the room plan from the wall lines that FlatRoomLayout links
 * together. rebuild gathers those lines and their corners and takes their bounding box. It adds an
 * outer frame, then an inner frame with ticks where a corner can reach a side without crossing a
 * wall, then a LineHandler label mesh for every frame line. draw renders the lines, the labels and
 * the ticks from the same three collections that rebuild rewrites. Both methods synchronize on the
 * single instance, so a draw never sees a half-built frame, and nothing shows until rebuild has
 * run. Plan points are enlarged through RulerManager for building and shrunk back for the label
 * meshes, and plan Y is drawn negated as Z.
 */
package app.crop;

import app.acs.webview.SceneRenderer;
import app.ceiling.NodeRenderer;
import app.floorplan.ColorRgba;
import app.floorplan.Point3D;
import app.geometry.FlatRoomLayout;
import app.geometry.LineHandler;
import app.geometry.LineSegment;
import app.geometry.TextTexture;
import app.geometry.TextureRenderer;
import app.util.AppSettings;
import app.util.GeometryHelper;
import app.util.ListUtils;
import app.util.PointUtils;
import app.error.ErrorReporter;

import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.jni.d3.JniD3ShaderFactory;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderTexSimpleVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Draws frame lines around the bounding box of the room's lines: an outer
 * frame offset by {@link #outerMargin}, an inner frame offset by
 * {@link #innerMargin} with ticks at the projected corner positions, and a
 * label texture along each frame line.
 *
 * <p>Nothing is drawn while {@link AppSettings#isScaleplateHide()} is set.
 */
public class WallRenderer {

    /** Singleton. */
    private static WallRenderer instance = new WallRenderer();

    /**
     * Frame lines drawn at width wallLineWidth. In rebuild each one also gets a label mesh in meshes.
     */
    private List<LineSegment> wallSegments =  new ArrayList<LineSegment>();

    /**
     * Ticks across the frame lines, drawn last at width edgeLineWidth.
     */
    private List<LineSegment> edgeSegments = new ArrayList<LineSegment>();

    /**
     * Label mesh for each frame line, keyed by the wallSegments entry it was built from. It is
     * filled in rebuild, released in reset, and its texture is drawn along the key in draw.
     */
    private Map<LineSegment, LineHandler> meshes = new HashMap<>();

    /** Margin of the inner frame around the bounding box. */
    private float innerMargin = 50f;

    /** Margin of the outer frame around the bounding box. */
    private float outerMargin = 50f+30;

    /** Length of the ticks drawn across the frame lines. */
    private float lineWidth = 16;

    /**
     * Colour of both the frame lines and the ticks in draw.
     */
    private ColorRgba wallColor = new ColorRgba(0.75f,0.75f,0.75f,1f);

    /**
     * Colour handed to each LineHandler label mesh in rebuild.
     */
    private ColorRgba edgeColor = new ColorRgba(0.75f,0.75f,0.75f,1f);

    /** Line width of {@link #wallSegments}. */
    private float wallLineWidth = 3f;

    /** Line width of {@link #edgeSegments}. */
    private float edgeLineWidth = 4f;

    /** y the frame lines are drawn at. */
    private float lineHeight = 1f;


    private LineSegment selectedSegment = null;

    /**
     * Private, so the static instance returned by getInstance is the only one.
     */
    private WallRenderer() {}

    /**
     * Inserts {@code point} into {@code list} so the list stays sorted
     * descending by X. No-op for null points and for points whose X is
     * already in the list (within 1e-5).
     */
    private void insertSortedX(Point3D point, List<Point3D> list) {
        // Null points are dropped here, so the side lists built in buildSideWalls never hold null;
        // the null check in the loop only guards the comparison.
        if (point == null) return;
        int size = list.size();
        // The index defaults to the end, so a point smaller than every entry, or any point in an
        // empty list, is appended.
        int index = size;
        for(int i=0;i<size;i++) {
            Point3D current = list.get(i);
            if(current == null) continue;
            float currentX = current.getX();
            float newX = point.getX();
            // The duplicate check runs before the ordering test: with X values 5, 3, 1, a point at
            // X 3.000001 returns at i = 1 without being added, so two corners with the same X give
            // a single tick.
            if(Math.abs(currentX - newX) <= 0.00001f) {
                return;
            }
            // The first entry with a smaller X marks the slot: inserting X 4 into 5, 3, 1 stops at
            // i = 1 and yields 5, 4, 3, 1.
            if(currentX < newX) {
                index = i;
                break;
            }
        }
        list.add(index, point);
    }

    /** Same as {@link #insertSortedX} but orders by Y instead. */
    private void insertSortedZ(Point3D point, List<Point3D> list) {
        if (point == null) return;
        int size = list.size();
        int index = size;
        for(int i=0;i<size;i++) {
            Point3D current = list.get(i);
            if(current == null) continue;
            // These locals keep X names but hold getY, the plan Y that the sides at constant X are
            // ordered by.
            float currentX = current.getY();
            float newX = point.getY();
            if(Math.abs(currentX - newX) <= 0.00001f) {
                return;
            }
            if(currentX < newX) {
                index = i;
                break;
            }
        }
        list.add(index, point);
    }
    private void reset() {
        // Meshes are released before the map is cleared; clearing first would drop the only
        // references to them.
        releaseMeshes();
        meshes.clear();
        wallSegments.clear();
        edgeSegments.clear();
    }

    /**
     * Builds the inner frame, offset by {@link #innerMargin} around the
     * bounding box. Every corner whose axis-parallel path to a frame side is
     * not crossed by one of {@code holes} gets a tick on that side; the
     * ticks on each side are joined by frame line pieces.
     */
    private void buildSideWalls(Point3D topLeft, Point3D btmRight, List<LineSegment> holes, List<Point3D> roomCorners) {
        if (topLeft == null) return;
        if (btmRight == null) return;
        // Tick length and margin are converted with RulerManager.toUnits to match the enlarged
        // coordinates that rebuild passes in.
        float lineWidth = RulerManager.getInstance().toUnits(this.lineWidth);
        float outMargin = RulerManager.getInstance().toUnits(innerMargin);

        // The margin is subtracted from topLeft and added to btmRight: with topLeft (10, 20),
        // btmRight (110, 90) and a converted margin of 50, this gives maxX -40, maxY -30, minX 160
        // and minY 140.
        float maxX = topLeft.getX() - outMargin;
        float maxY = topLeft.getY() - outMargin;
        float minX = btmRight.getX() + outMargin;
        float minY = btmRight.getY() + outMargin;

        // Plan Y is kept as is in Z here. The later uses negate it, so the frame sits at
        // -maxY and -minY.
        Point3D connectPointMaxMax = new Point3D(maxX, 1f, maxY);//Z axis -> negated when used
        Point3D connectPointMinMin = new Point3D(minX, 1f, minY);//Z axis -> negated when used

        // One list per frame side, holding the corners that can reach it. X sides are ordered by
        // plan Y and Y sides by X, both descending.
        List<Point3D> sideMaxX = new ArrayList<>();
        List<Point3D> sideMinX = new ArrayList<>();

        List<Point3D> sideMaxY = new ArrayList<>();
        List<Point3D> sideMinY = new ArrayList<>();

        // Each corner is projected straight onto all four sides, and findFreePoint keeps the
        // corner for a side only if that projection crosses no wall line other than one the corner
        // lies on.
        for(Point3D hole : roomCorners) {
            Point3D right = new Point3D(connectPointMinMin.getX(), hole.getY(), hole.getZ());
            insertSortedZ(findFreePoint(hole, right, holes), sideMaxX);

            Point3D left = new Point3D(connectPointMaxMax.getX(), hole.getY(), hole.getZ());
            insertSortedZ(findFreePoint(hole, left, holes), sideMinX);

            // For the Y sides the target plan Y is read from getZ, which holds maxY or minY as set
            // above.
            Point3D top = new Point3D(hole.getX(), connectPointMaxMax.getZ(), hole.getZ());
            insertSortedX(findFreePoint(hole, top, holes), sideMaxY);

            Point3D btm = new Point3D(hole.getX(), connectPointMinMin.getZ(), hole.getZ());
            insertSortedX(findFreePoint(hole, btm, holes), sideMinY);
        }

        //side max y
        float offsetY = connectPointMaxMax.getZ();
        // A tick runs across the side, centred on it, for lineWidth: with maxY -30 and a converted
        // length of 16, it spans plan Y -38 to -22 and is drawn at Z 38 to 22 after negation.
        float topY = offsetY - lineWidth*0.5f;
        float btmY = offsetY + lineWidth*0.5f;

        // The list is walked from the end, so from the smallest X up. Each tick except the one
        // with the largest X, at i == 0, also gets a frame piece to the next larger X.
        for(int i = sideMaxY.size()-1; i >= 0;i--) {
            Point3D hole = sideMaxY.get(i);
            Point3D topLeft2 = new Point3D(hole.getX(),1, -topY);
            Point3D topRight2 = new Point3D(hole.getX(),1, -btmY);
            LineSegment line = new LineSegment(topLeft2, topRight2);
            edgeSegments.add(line);

            if(i != 0) {
                Point3D nextHole = sideMaxY.get(i-1);
                // Frame pieces lie on the side itself at Z -maxY, so n reachable corners give n
                // ticks and n - 1 pieces, and a side with no reachable corner gets nothing.
                Point3D connectPoint1 = new Point3D(hole.getX(), 1, -connectPointMaxMax.getZ());
                Point3D connectPoint2 = new Point3D(nextHole.getX(), 1, -connectPointMaxMax.getZ());


                LineSegment conLine = new LineSegment(connectPoint1,connectPoint2);
                wallSegments.add(conLine);
            }
        }
        //side min y
        topY = connectPointMinMin.getZ() - lineWidth*0.5f;
        btmY = connectPointMinMin.getZ() + lineWidth*0.5f;

        for(int i = sideMinY.size()-1; i >= 0;i--) {
            Point3D hole = sideMinY.get(i);
            Point3D topLeft2 = new Point3D(hole.getX(),1, -topY);
            Point3D topRight2 = new Point3D(hole.getX(),1, -btmY);
            LineSegment line = new LineSegment(topLeft2, topRight2);
            edgeSegments.add(line);

            if(i != 0) {
                Point3D nextHole = sideMinY.get(i-1);
                Point3D connectPoint1 = new Point3D(hole.getX(), 1, -connectPointMinMin.getZ());
                Point3D connectPoint2 = new Point3D(nextHole.getX(), 1, -connectPointMinMin.getZ());

                // Endpoints are given in the reverse order of the max-Y side, so this piece runs
                // from the larger X to the smaller; that direction carries into the label mesh
                // built for it in rebuild.
                LineSegment conLine = new LineSegment(connectPoint2,connectPoint1);
                wallSegments.add(conLine);
            }
        }

        //side max x
        float offsetX = connectPointMaxMax.getX();
        float leftX = offsetX - lineWidth*0.5f;
        float rightX = offsetX + lineWidth*0.5f;

        // Corners that reach the side at connectPointMaxMax X are kept in sideMinX, and their
        // ticks run along X at Z -hole.getY().
        for(int i = sideMinX.size()-1; i >= 0;i--) {
            Point3D hole = sideMinX.get(i);
            Point3D topLeft2 = new Point3D(leftX,1, -hole.getY());
            Point3D topRight2 = new Point3D(rightX,1, -hole.getY());
            LineSegment line = new LineSegment(topLeft2, topRight2);
            edgeSegments.add(line);

            if(i != 0) {
                Point3D nextHole = sideMinX.get(i-1);
                Point3D connectPoint1 = new Point3D(connectPointMaxMax.getX(), 1, -hole.getY());
                Point3D connectPoint2 = new Point3D(connectPointMaxMax.getX(), 1, -nextHole.getY());


                LineSegment conLine = new LineSegment(connectPoint1,connectPoint2);
                wallSegments.add(conLine);
            }
        }
        //side min x
        leftX = connectPointMinMin.getX() - lineWidth*0.5f;
        rightX = connectPointMinMin.getX() + lineWidth*0.5f;

        // This side alone is walked forward, from the largest plan Y down, joining each tick to
        // the next smaller Y.
        for(int i = 0; i < sideMaxX.size();i++) {
            Point3D hole = sideMaxX.get(i);
            Point3D topLeft2 = new Point3D(leftX,1, -hole.getY());
            Point3D topRight2 = new Point3D(rightX,1, -hole.getY());
            LineSegment line = new LineSegment(topLeft2, topRight2);
            edgeSegments.add(line);

            if(i != sideMaxX.size()-1) {
                Point3D nextHole = sideMaxX.get(i+1);
                Point3D connectPoint1 = new Point3D(connectPointMinMin.getX(), 1, -hole.getY());
                Point3D connectPoint2 = new Point3D(connectPointMinMin.getX(), 1, -nextHole.getY());


                LineSegment conLine = new LineSegment(connectPoint1,connectPoint2);
                wallSegments.add(conLine);
            }
        }

    }


    /**
     * Builds the outer frame: four lines around the bounding box, offset
     * by {@link #outerMargin}, each with a short tick across both ends.
     */
    private void buildOutline( Point3D topLeft, Point3D btmRight) {
        if (topLeft == null) return;
        if (btmRight == null) return;
        float lineWidth = RulerManager.getInstance().toUnits(this.lineWidth);
        float outMargin = RulerManager.getInstance().toUnits(outerMargin);

        // The outer margin is subtracted from topLeft and added to btmRight, as in buildSideWalls.
        // The four lines span only the box extent, so they do not meet at the corners.
        float minX = topLeft.getX() - outMargin;
        float minY = topLeft.getY() - outMargin;
        float maxX = btmRight.getX() + outMargin;
        float maxY = btmRight.getY() + outMargin;

        // Top and bottom lines run along X between topLeft.x and btmRight.x at Z -maxY and Z
        // -minY; the left and right lines run along Z at minX and maxX.
        Point3D leftTop = new Point3D(topLeft.getX(), lineHeight, -maxY);
        Point3D rightTop = new Point3D(btmRight.getX(), lineHeight, -maxY);

        LineSegment lineTop = new LineSegment(leftTop, rightTop);
        wallSegments.add(lineTop);

        Point3D leftBtm = new Point3D(btmRight.getX(), lineHeight, -minY);
        Point3D rightBtm = new Point3D(topLeft.getX(), lineHeight, -minY);

        LineSegment lineBtm = new LineSegment(leftBtm, rightBtm);
        wallSegments.add(lineBtm);

        Point3D leftLeft = new Point3D(minX, lineHeight, -topLeft.getY());
        Point3D rightLeft = new Point3D(minX, lineHeight, -btmRight.getY());

        LineSegment lineLeft = new LineSegment(leftLeft, rightLeft);
        wallSegments.add(lineLeft);

        Point3D leftRight = new Point3D(maxX, lineHeight, -btmRight.getY());
        Point3D rightRight = new Point3D(maxX, lineHeight, -topLeft.getY());
        LineSegment lineRight = new LineSegment(leftRight,rightRight);
        wallSegments.add(lineRight);


        //top
        Point3D center = lineTop.getStart();
        // Tick ends are computed once per line and reused for its other end, since both endpoints
        // of an axis-parallel line share that Z or X.
        float offsetZ = center.getZ();
        float topZ = offsetZ - lineWidth*0.5f;
        float btmZ = center.getZ() + lineWidth*0.5f;

        Point3D topLeft2 = new Point3D(center.getX(), lineHeight, topZ);
        Point3D topRight2 = new Point3D(center.getX(), lineHeight, btmZ);
        LineSegment lineTop2 = new LineSegment(topLeft2, topRight2);
        edgeSegments.add(lineTop2);

        center = lineTop.getEnd();
        topLeft2 = new Point3D(center.getX(), lineHeight, topZ);
        topRight2 = new Point3D(center.getX(), lineHeight, btmZ);
        lineTop2 = new LineSegment(topLeft2, topRight2);
        edgeSegments.add(lineTop2);
        //btm
        center = lineBtm.getStart();
        topZ = center.getZ() - lineWidth*0.5f;
        btmZ = center.getZ() + lineWidth*0.5f;

        topLeft2 = new Point3D(center.getX(), lineHeight, topZ);
        topRight2 = new Point3D(center.getX(), lineHeight, btmZ);
        lineTop2 = new LineSegment(topLeft2, topRight2);
        edgeSegments.add(lineTop2);

        center = lineBtm.getEnd();
        topLeft2 = new Point3D(center.getX(), lineHeight, topZ);
        topRight2 = new Point3D(center.getX(), lineHeight, btmZ);
        lineTop2 = new LineSegment(topLeft2, topRight2);
        edgeSegments.add(lineTop2);
        //left
        center = lineLeft.getStart();
        // Left and right lines are constant in X, so their ticks run along X instead of Z.
        float leftX = center.getX() - lineWidth*0.5f;
        float rightX = center.getX() + lineWidth*0.5f;

        topLeft2 = new Point3D(leftX, lineHeight, center.getZ());
        topRight2 = new Point3D(rightX, lineHeight, center.getZ());
        lineTop2 = new LineSegment(topLeft2, topRight2);
        edgeSegments.add(lineTop2);

        center = lineLeft.getEnd();
        topLeft2 = new Point3D(leftX, lineHeight, center.getZ());
        topRight2 = new Point3D(rightX, lineHeight, center.getZ());
        lineTop2 = new LineSegment(topLeft2, topRight2);
        edgeSegments.add(lineTop2);
        //right
        center = lineRight.getStart();
        leftX = center.getX() - lineWidth*0.5f;
        rightX = center.getX() + lineWidth*0.5f;

        topLeft2 = new Point3D(leftX, lineHeight, center.getZ());
        topRight2 = new Point3D(rightX, lineHeight, center.getZ());
        lineTop2 = new LineSegment(topLeft2, topRight2);
        edgeSegments.add(lineTop2);

        center = lineRight.getEnd();
        topLeft2 = new Point3D(leftX, lineHeight, center.getZ());
        topRight2 = new Point3D(rightX, lineHeight, center.getZ());
        lineTop2 = new LineSegment(topLeft2, topRight2);
        edgeSegments.add(lineTop2);

    }

    /** Best-effort release of every frame line mesh; errors are reported, not thrown. */
    public synchronized void releaseMeshes() {
        // One try wraps the whole loop, so an exception from release ends the loop and goes to
        // ErrorReporter instead of out of rebuild or reset.
        try {
            Collection<LineHandler> markers = meshes.values();
            for (LineHandler node : markers) {
                if (node == null) {
                    continue;
                }
                node.release();
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    /**
     * Draws the frame lines, the label texture of each frame line and the
     * ticks.
     */
    public synchronized void draw(float[] mvpMatrix) {
        // Hiding skips the lines, the labels and the ticks alike; the segment lists stay as built.
        if (AppSettings.getInstance().isScaleplateHide()) {
            return;
        }
        // Frame lines are drawn first, then labels, then ticks, so the ticks end up over the frame
        // lines they cross.
        NodeRenderer.getInstance().drawLineWidth(wallSegments, wallColor, wallLineWidth);
        Set<Map.Entry<LineSegment, LineHandler>> entries = meshes.entrySet();
        for (Map.Entry<LineSegment, LineHandler> entrySet : entries) {
            LineSegment key = entrySet.getKey();
            LineHandler mesh = entrySet.getValue();
            if (mesh == null) {
                continue;
            }
            // A mesh of zero length has nothing to label and is skipped.
            if (mesh.getLength() <= 0) {
                continue;
            }

            drawSegment(key, mesh.getTexture());
        }
        NodeRenderer.getInstance().drawLineWidth(edgeSegments, wallColor, edgeLineWidth);
    }

    /**
     * Draws {@code texture} as a quad along {@code source} (taken in its
     * x/z plane), as wide as the texture's text.
     */
    private void drawSegment(LineSegment source, TextTexture texture) {
        if (source == null) {
            return;
        }
        // span is 15 ruler units converted to plan units. It is passed to textWidth with the text,
        // and together with height2, which is half of it, it sets the two quad extents.
        float span = RulerManager.getInstance().toUnits(15f);
        if (texture == null) {
            return;
        }
        Point3D A = source.getStart();
        Point3D B = source.getEnd();
        // The segment is moved into the x/y plane, with plan Z becoming y, before
        // getThickLineVertices works on it; the index pairs read below map back to x and z.
        source = new LineSegment(new Point3D(A.getX(), A.getZ(), 0), new Point3D(B.getX(), B.getZ(), 0));

        float wide = TextureRenderer.textWidth(span, texture.getText());
        float height2 = RulerManager.getInstance().toUnits(15f) * .5f;
        //outer quad first, then the inner quad of the same width
        float[] vertices = source.getThickLineVertices(wide, span * 2 + height2);
        float hOut = vertices[9];
        float hIn = lineHeight;

        float hOut2 = vertices[10];
        float hIn2 = vertices[6];

        float minX = vertices[7];
        // Only index pairs 0/1 and 3/4 of each array are used below, each read as the x and z of a
        // corner.
        float maxY = vertices[0];
        float maxX = vertices[1];
        float minY = vertices[3];
        float minZ = vertices[4];

        vertices = source.getThickLineVertices(wide, height2);

        float maxX2 = vertices[0];
        float minX2 = vertices[1];
        float minZ2 = vertices[3];
        float maxZ2 = vertices[4];

        float y=lineHeight;
        // The label quad joins the first two corners of the inner quad to the first two corners of
        // the outer quad, all at lineHeight.
        Point3D maxMax2 = new Point3D(maxX2, y, minX2);
        Point3D maxMin2 = new Point3D(minZ2, y, maxZ2);
        Point3D minMax2 = new Point3D(maxY, hIn, maxX);
        Point3D minMin2 = new Point3D(minY, hIn, minZ);

        float[] surface = new float[]{
                -1, -1, 0,
                1, -1, 0,
                -1, 1, 0,
                1, 1, 0,
        };
        // Corners are written in the order inner second, inner first, outer second, outer first,
        // before toTriangleList turns the four into a triangle list.
        surface[0] = maxMin2.getX();
        surface[1] = maxMin2.getY();
        surface[2] = maxMin2.getZ();

        surface[3] = maxMax2.getX();
        surface[4] = maxMax2.getY();
        surface[5] = maxMax2.getZ();

        surface[6] = minMin2.getX();
        surface[7] = minMin2.getY();
        surface[8] = minMin2.getZ();

        surface[9] = minMax2.getX();
        surface[10] = minMax2.getY();
        surface[11] = minMax2.getZ();

        float[] convert = GeometryHelper.getInstance().toTriangleList(surface);
        // The vertex count is the converted float count divided by three, one x, y, z triple per
        // vertex.
        int size = convert.length / 3;
        JniD3ShaderTexSimpleVO vo = new JniD3ShaderTexSimpleVO();
        // The current final matrix from SceneRenderer is used, not the mvpMatrix passed to draw.
        vo.setFinalMatrix(SceneRenderer.matrixState.getFinalMatrix());
        vo.setPosition(convert);
        vo.setColor(ColorRgba.WHITE.toArray());

        float[] textures = new float[]{
                0f, 1f, 1f, 1f, 0f, 0f,
                0f, 0f, 1f, 1f, 1f, 0f
        };//invert Y
        vo.setTexture(textures);

        vo.setTextureId(texture.getTextureId());
        vo.setNodeSize(size);
        JniD3ShaderFactory.drawTex(vo);
    }



    /** @return the singleton instance of this class. */
    public static WallRenderer getInstance() {
        return instance;
    }

    /**
     * Returns sourcePoint when the segment from it to dest crosses none of collisions, else null.
     * Lines containing sourcePoint are ignored, so a corner is not blocked by its own walls, and
     * an empty list yields sourcePoint.
     */
    private Point3D findFreePoint(Point3D sourcePoint,Point3D dest, List<LineSegment> collisions) {
        if (sourcePoint == null) {
            return null;
        }
        if (dest == null) {
            return null;
        }
        for (LineSegment line : collisions) {
            if(line.containsPoint(sourcePoint)) {
                continue;
            }
            AcsVector3f collision = PointUtils.getInstance().intersectPoints(sourcePoint, dest, line.getStart(), line.getEnd());
            if(collision != null) {
                return null;
            }
        }
        return sourcePoint;
    }
    private void collectSegments(List<LineSegment> allLines, List<LineSegment> allSegments, List<Point3D> allPolygons) {
        //collect the linked segments and their points
        for(LineSegment segment : allLines) {
            // Each layout line can contribute a wall link and an inner wall link. Their endpoints
            // are added to allPolygons only if absent, so corners shared by two links appear once.
            LineSegment link = FlatRoomLayout.getInstance().findWallLink(segment);
            if(link != null) {
                allSegments.add(link);
                ListUtils.getInstance().addAllIfAbsent(link.toList(), allPolygons);
            }
            link = FlatRoomLayout.getInstance().findInnerWallLink(segment);
            if(link != null) {
                allSegments.add(link);
                ListUtils.getInstance().addAllIfAbsent(link.toList(), allPolygons);
            }
        }
    }

    /**
     * Recomputes the frame lines and their meshes from the current
     * {@link FlatRoomLayout} lines.
     */
    public synchronized void rebuild() {
        // Clearing first means a layout without links leaves everything empty, and draw then draws
        // nothing.
        reset();
        List<LineSegment> allSegments = new ArrayList<>();
        List<Point3D> allPolygons = new ArrayList<>();
        collectSegments(FlatRoomLayout.getInstance().collectAllLines(), allSegments, allPolygons);

        // boundingBox returns the box as a segment from one corner to the opposite corner; a null
        // result ends the rebuild with the lists empty.
        LineSegment maxPoly = PointUtils.getInstance().boundingBox(allPolygons);
        if(maxPoly == null) return;
        // Box corners are enlarged into ruler units before both builders use them.
        Point3D maxMax1 = RulerManager.getInstance().enlarge(maxPoly.getStart());
        Point3D minMin1 = RulerManager.getInstance().enlarge(maxPoly.getEnd());

        buildOutline(maxMax1,minMin1);
        
        // Wall lines and corners are enlarged only after buildOutline, which needs just the box,
        // so that buildSideWalls compares corners and walls at the same scale as the box.
        allSegments = RulerManager.getInstance().enlargeLines(allSegments);
        allPolygons = RulerManager.getInstance().enlargeAll(allPolygons);
        //inner frame with ticks at the corners
        buildSideWalls(maxMax1,minMin1, allSegments, allPolygons);

        // Each frame line, from both the outer and the inner frame, gets a label mesh; the ticks
        // in edgeSegments get none.
        for(LineSegment wall : wallSegments) {
            // Endpoints are shrunk back out of ruler units and moved from x/z to the x/y plane, so
            // the mesh is built from plan-space lengths while the map key stays the enlarged
            // segment that draw uses.
            Point3D start = RulerManager.getInstance().shrink(wall.getStart());
            Point3D end = RulerManager.getInstance().shrink(wall.getEnd());
            Point3D A = new  Point3D(start.getX(), start.getZ(), 0);
            Point3D B = new  Point3D(end.getX(), end.getZ(), 0);
            LineHandler mesh = new LineHandler(new LineSegment(A,B),edgeColor);
            meshes.put(wall,mesh);
        }

    }

}
