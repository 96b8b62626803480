/*
 * Builds and draws a box-shaped opening of the bay-window type as six quad panels, each made of
 * two triangles, tied to a host object and to at most one attached furniture item. The constructor
 * sizes the panels from centimetre dimensions scaled by the ruler ratio, stores them in a mesh
 * group and fits an oriented box around their vertices. Each move, rotation or child change edits
 * the panel vertices and the box, then calls onDeselect, which rebuilds the normal, mirrored and
 * shadow draw nodes in that order. While a child is attached, the front and back panel nodes get
 * geometry projected from the child's box, and the projected corners go into shared fields. Four
 * extra faces built from those corners are drawn after the normal nodes by updateBuffer.
 */
package furniture;

import app.acs.webview.SceneRenderer;
import app.camera.CameraManager;
import app.ceiling.ModelObject;
import app.collision.AxisAlignedBox;
import app.collision.OrientedBox;
import app.floorplan.BufferHolder;
import app.floorplan.ColorRgba;
import app.floorplan.OpeningType;
import app.floorplan.MeshBuffer;
import app.floorplan.NamedImage;
import app.floorplan.Point3D;
import app.floorplan.Side;
import app.floorplan.SurfaceType;
import app.furniture.FurnitureItem;
import app.furniture.FurnitureObjectFactory;
import app.furniture.WallFurniture;
import app.geometry.LineSegment;
import app.geometry.Polygon;
import app.util.GeometryHelper;

import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.jni.d3.JniD3ShaderFactory;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderTextureVO;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import app.crop.AttachableRegistry;
import app.crop.GeometryData;
import app.crop.GroupItem;
import app.crop.MeshData;
import app.crop.RulerManager;
import app.crop.TextureHolder;

public class BayWindow extends WallFurniture {
    /**
     * Host whose rotation sets the direction of forward moves and whose readiness isReady reports;
     * the forward moves read it directly, so it must be set before they are called.
     */
    private app.furniture.BayWindow host = null;
    private ColorRgba mode = ColorRgba.PINK;
    /**
     * The single attached item. While it is null, panels use the solid colour, no projected
     * geometry is built and rebuildSideFaces leaves no extra faces. Moves that go through moveItem
     * pass their offset on to it.
     */
    private FurnitureItem childItem = null;

    /**
     * Faces that join the stored front and back corners, cleared and refilled by rebuildSideFaces
     * on each rebuild and drawn with the solid colour after the regular nodes.
     */
    protected List<MeshBuffer> extraMeshes = new ArrayList<>();
    /**
     * The projected start and end and the raised end and start of the back and front sides, as
     * buildPanelGeometry stores them. These fields are only ever overwritten, never reset to null.
     */
    private Point3D backProjectedStart = null;
    private Point3D backProjectedEnd = null;
    private Point3D backRaisedEnd = null;
    private Point3D backRaisedStart = null;
    private Point3D frontProjectedStart = null;
    private Point3D frontProjectedEnd = null;
    private Point3D frontRaisedEnd = null;
    private Point3D frontRaisedStart = null;

    /**
     * The order matters here. setDimensions creates the mesh group before replaceMeshes needs it,
     * and initMeshGroup then builds the draw nodes. Only after that can productId and description
     * be read from the group, whose id is the -1 that setDimensions passes in.
     */
    public BayWindow(String name, final app.furniture.BayWindow host, final float width, final float depth, final float height) {
        super(name);
        this.itemType = OpeningType.WINDOW_BAY;
        this.host = host;
        this.setDimensions(width, depth, height);
        this.initMeshGroup(this.meshGroup);
        this.productId = this.meshGroup.getId();
        this.description = this.meshGroup.getName();
        this.setVisible(false);
        this.setControlled(true);
        this.setLocked(true);
    }

    /**
     * Passes an offset on to the attached child. A null offset, an all-zero offset or no child
     * makes it do nothing, so callers need no checks of their own.
     */
    private void moveItem(final AcsVector3f offset) {
        if (offset == null) {
            return;
        }
        if (offset.getX() == 0.0f && offset.getY() == 0.0f && offset.getZ() == 0.0f) {
            return;
        }
        if (this.childItem == null) {
            return;
        }
        this.childItem.onMove(offset);
    }

    /**
     * Truncates the centimetre values to ints for the inherited size fields, so 120.7 becomes 120;
     * width goes into length and depth into width. The geometry uses the untruncated floats. With
     * a ruler ratio of 1.0, width 120, depth 60 and height 50 give thick-line arguments 1.2 and
     * 0.6 and a panel height of 0.5, for a base line from (-1, 0, 0) to (1, 0, 0).
     */
    private void setDimensions(final float width, final float depth, final float height) {
        this.length = (int) width;
        this.width = (int) depth;
        this.height = (int) height;
        final float ratio = RulerManager.getInstance().getRatio();
        final LineSegment baseLine = new LineSegment(new Point3D(-1.0f, 0.0f, 0.0f), new Point3D(1.0f, 0.0f, 0.0f));
        final float[] outline = baseLine.getThickLineVertices(width * ratio / 100.0f, depth * ratio / 100.0f);
        final List<MeshData> panels = this.buildPanels(outline, height * ratio / 100.0f);
        // The group must exist before replaceMeshes runs, because replaceMeshes returns early on a
        // null group.
        this.meshGroup = new GroupItem(-1L, "\u98d8\u7a97", panels);
        this.replaceMeshes(panels);
    }

    /**
     * Builds a flat quad with an upward normal from the four projected, unraised corners. If any
     * of them is missing the face is skipped, which is the case until both the front and the back
     * panel have been projected once.
     */
    private void addTopFace() {
        if (this.backProjectedStart == null) {
            return;
        }
        if (this.backProjectedEnd == null) {
            return;
        }
        if (this.frontProjectedStart == null) {
            return;
        }
        if (this.frontProjectedEnd == null) {
            return;
        }
        final AcsVector3f corner0 = this.frontProjectedStart.toVector3f();
        final AcsVector3f corner1 = this.frontProjectedEnd.toVector3f();
        final AcsVector3f corner2 = this.backProjectedStart.toVector3f();
        final AcsVector3f corner3 = this.backProjectedEnd.toVector3f();
        // Six vertices of three floats each: 18 slots for positions and another 18 for the
        // matching normals.
        final float[] positions = new float[18];
        final float[] normals = new float[18];
        // Two triangles share corners 2 and 1: (0,1,2) and (2,1,3). The other three side faces use
        // the same index pattern.
        this.putPosition(positions, 0, corner0);
        this.putPosition(positions, 1, corner1);
        this.putPosition(positions, 2, corner2);
        this.putPosition(positions, 3, corner2);
        this.putPosition(positions, 4, corner1);
        this.putPosition(positions, 5, corner3);
        final float[] normal = {0.0f, 1.0f, 0.0f};
        this.putNormal(normals, 0, normal);
        this.putNormal(normals, 1, normal);
        this.putNormal(normals, 2, normal);
        this.putNormal(normals, 3, normal);
        this.putNormal(normals, 4, normal);
        this.putNormal(normals, 5, normal);
        final MeshBuffer mesh = this.createMesh(positions, normals);
        this.extraMeshes.add(mesh);
    }

    /**
     * Joins the start corners, raised and projected, of front and back, with a -x normal. It needs
     * all four start fields and skips the face otherwise.
     */
    private void addLeftFace() {
        if (this.backProjectedStart == null) {
            return;
        }
        if (this.backRaisedStart == null) {
            return;
        }
        if (this.frontProjectedStart == null) {
            return;
        }
        if (this.frontRaisedStart == null) {
            return;
        }
        final AcsVector3f corner0 = this.frontRaisedStart.toVector3f();
        final AcsVector3f corner1 = this.frontProjectedStart.toVector3f();
        final AcsVector3f corner2 = this.backRaisedStart.toVector3f();
        final AcsVector3f corner3 = this.backProjectedStart.toVector3f();
        final float[] positions = new float[18];
        final float[] normals = new float[18];
        this.putPosition(positions, 0, corner0);
        this.putPosition(positions, 1, corner1);
        this.putPosition(positions, 2, corner2);
        this.putPosition(positions, 3, corner2);
        this.putPosition(positions, 4, corner1);
        this.putPosition(positions, 5, corner3);
        final float[] normal = {-1.0f, 0.0f, 0.0f};
        this.putNormal(normals, 0, normal);
        this.putNormal(normals, 1, normal);
        this.putNormal(normals, 2, normal);
        this.putNormal(normals, 3, normal);
        this.putNormal(normals, 4, normal);
        this.putNormal(normals, 5, normal);
        final MeshBuffer mesh = this.createMesh(positions, normals);
        this.extraMeshes.add(mesh);
    }

    /**
     * Counterpart of addLeftFace for the end corners, with a +x normal. Corners are taken
     * projected first and raised second, the reverse of addLeftFace, which flips the triangle
     * winding under the same index pattern.
     */
    private void addRightFace() {
        if (this.backProjectedEnd == null) {
            return;
        }
        if (this.backRaisedEnd == null) {
            return;
        }
        if (this.frontProjectedEnd == null) {
            return;
        }
        if (this.frontRaisedEnd == null) {
            return;
        }
        final AcsVector3f corner0 = this.frontProjectedEnd.toVector3f();
        final AcsVector3f corner1 = this.frontRaisedEnd.toVector3f();
        final AcsVector3f corner2 = this.backProjectedEnd.toVector3f();
        final AcsVector3f corner3 = this.backRaisedEnd.toVector3f();
        final float[] positions = new float[18];
        final float[] normals = new float[18];
        this.putPosition(positions, 0, corner0);
        this.putPosition(positions, 1, corner1);
        this.putPosition(positions, 2, corner2);
        this.putPosition(positions, 3, corner2);
        this.putPosition(positions, 4, corner1);
        this.putPosition(positions, 5, corner3);
        final float[] normal = {1.0f, 0.0f, 0.0f};
        this.putNormal(normals, 0, normal);
        this.putNormal(normals, 1, normal);
        this.putNormal(normals, 2, normal);
        this.putNormal(normals, 3, normal);
        this.putNormal(normals, 4, normal);
        this.putNormal(normals, 5, normal);
        final MeshBuffer mesh = this.createMesh(positions, normals);
        this.extraMeshes.add(mesh);
    }

    /**
     * Built from the four raised corners, which lie the child's box height above the projected
     * ones, with a -y normal. Ends come before starts here, the reverse of addTopFace.
     */
    private void addBottomFace() {
        if (this.backRaisedEnd == null) {
            return;
        }
        if (this.backRaisedStart == null) {
            return;
        }
        if (this.frontRaisedEnd == null) {
            return;
        }
        if (this.frontRaisedStart == null) {
            return;
        }
        final AcsVector3f corner0 = this.frontRaisedEnd.toVector3f();
        final AcsVector3f corner1 = this.frontRaisedStart.toVector3f();
        final AcsVector3f corner2 = this.backRaisedEnd.toVector3f();
        final AcsVector3f corner3 = this.backRaisedStart.toVector3f();
        final float[] positions = new float[18];
        final float[] normals = new float[18];
        this.putPosition(positions, 0, corner0);
        this.putPosition(positions, 1, corner1);
        this.putPosition(positions, 2, corner2);
        this.putPosition(positions, 3, corner2);
        this.putPosition(positions, 4, corner1);
        this.putPosition(positions, 5, corner3);
        final float[] normal = {0.0f, -1.0f, 0.0f};
        this.putNormal(normals, 0, normal);
        this.putNormal(normals, 1, normal);
        this.putNormal(normals, 2, normal);
        this.putNormal(normals, 3, normal);
        this.putNormal(normals, 4, normal);
        this.putNormal(normals, 5, normal);
        final MeshBuffer mesh = this.createMesh(positions, normals);
        this.extraMeshes.add(mesh);
    }

    // Projects the attached item's front or back edge onto this window's matching face
    // and records the four corner points used by the side faces.
    private BufferHolder buildPanelGeometry(final MeshData panel, final FurnitureItem attached) {
        // Returns null, leaving the node's own panel buffers in place, when there is no child or
        // no panel. It also returns null for a panel not tagged FRONT or BACK, or when either
        // projection fails.
        if (attached == null) {
            return null;
        }
        if (panel == null) {
            return null;
        }
        final List<Polygon> polygons = new ArrayList<>();
        final OrientedBox attachedBox = attached.item;
        AcsVector3f[] ownCorners;
        AcsVector3f[] attachedCorners;
        AcsVector3f attachedStart;
        AcsVector3f attachedEnd;
        // Front panels project the child's face corners onto this box's face corners, while back
        // panels use the top-face corners of both boxes. Only the first two corners of each array
        // are read.
        if (panel.getRevision() == Side.FRONT.getCode()) {
            ownCorners = this.item.getFaceCorners();
            attachedCorners = attachedBox.getFaceCorners();
            attachedStart = attachedCorners[0];
            attachedEnd = attachedCorners[1];
        } else {
            if (panel.getRevision() != Side.BACK.getCode()) {
                return null;
            }
            ownCorners = this.item.getTopFaceCorners();
            attachedCorners = attachedBox.getTopFaceCorners();
            attachedStart = attachedCorners[0];
            attachedEnd = attachedCorners[1];
        }
        final AcsVector3f lineStart = ownCorners[0];
        final AcsVector3f lineEnd = ownCorners[1];
        // Both child corners are taken onto the line through lineStart and lineEnd by
        // projectOntoLine; a null result for either one abandons the panel.
        final AcsVector3f projectedStart = GeometryHelper.getInstance().projectOntoLine(lineStart, lineEnd, attachedStart);
        final AcsVector3f projectedEnd = GeometryHelper.getInstance().projectOntoLine(lineStart, lineEnd, attachedEnd);
        if (projectedStart == null) {
            return null;
        }
        if (projectedEnd == null) {
            return null;
        }
        // Raised points keep x and z and add the child's box height to y. A projected start of
        // (0.2, 0.5, -0.3) with a height of 1.1 gives a raised start of (0.2, 1.6, -0.3).
        final float itemHeight = attachedBox.getHeight();
        final Point3D startPoint = new Point3D(projectedStart);
        final AcsVector3f startRaised = new AcsVector3f(projectedStart.getX(), projectedStart.getY() + itemHeight, projectedStart.getZ());
        final Point3D startTop = new Point3D(startRaised);
        final Point3D endPoint = new Point3D(projectedEnd);
        final AcsVector3f endRaised = new AcsVector3f(projectedEnd.getX(), projectedEnd.getY() + itemHeight, projectedEnd.getZ());
        final Point3D endTop = new Point3D(endRaised);
        // The side faces read these stores later, so rebuildSideFaces has to run after both the
        // FRONT and the BACK panel have passed through here.
        if (panel.getRevision() == Side.BACK.getCode()) {
            this.backProjectedStart = startPoint;
            this.backProjectedEnd = endPoint;
            this.backRaisedEnd = endTop;
            this.backRaisedStart = startTop;
        } else if (panel.getRevision() == Side.FRONT.getCode()) {
            this.frontProjectedStart = startPoint;
            this.frontProjectedEnd = endPoint;
            this.frontRaisedEnd = endTop;
            this.frontRaisedStart = startTop;
        }
        // The node's polygon holds two points, the projected start and the raised end.
        // countVertices therefore gives 2, buildVertexCounts gives [2] and the vertex buffer holds
        // 6 floats.
        Polygon polygon = new Polygon();
        List<Point3D> points = new ArrayList<>();
        points.add(startPoint);
        points.add(endTop);
        polygon.setPoints(points);
        polygons.add(polygon);
        // In rebuildNodes, the holder's counts and buffers replace those of the panel's node.
        final BufferHolder holder = new BufferHolder();
        holder.setIndexCount(polygons.size());
        holder.setVertexCount(this.countVertices(polygons));
        holder.setIndexBuffer(this.buildVertexCounts(polygons));
        holder.setVertexBuffer(this.buildVertexBuffer(polygons));
        return holder;
    }

    /**
     * Packs the shared ambient, diffuse and specular colours into the positions, normals and
     * texCoords slots of a new GeometryData. createMesh, rebuildNodes and rebuildMirrorNodes read
     * them back from those same slots into setAmbientData, setDiffuseData and setSpecularData, so
     * the slot order must match on both sides.
     */
    private GeometryData createMaterial() {
        final GeometryData material = new GeometryData();
        final float[] ambient = ModelObject.ambientColor.toArray();
        final float[] diffuse = ModelObject.diffuseColor.toArray();
        final float[] specular = ModelObject.specularColor.toArray();
        material.setPositions(ambient);
        material.setNormals(diffuse);
        material.setTexCoords(specular);
        return material;
    }

    /**
     * Same steps as buildPanelGeometry, including storing the unmirrored corner points in the
     * shared fields. The returned vertex buffer comes from buildMirroredVertexBuffer, so only the
     * drawn y values are negated.
     */
    private BufferHolder buildMirroredPanelGeometry(final MeshData panel, final FurnitureItem attached) {
        if (attached == null) {
            return null;
        }
        if (panel == null) {
            return null;
        }
        final List<Polygon> polygons = new ArrayList<>();
        final OrientedBox attachedBox = attached.item;
        AcsVector3f[] ownCorners;
        AcsVector3f[] attachedCorners;
        AcsVector3f attachedStart;
        AcsVector3f attachedEnd;
        if (panel.getRevision() == Side.FRONT.getCode()) {
            ownCorners = this.item.getFaceCorners();
            attachedCorners = attachedBox.getFaceCorners();
            attachedStart = attachedCorners[0];
            attachedEnd = attachedCorners[1];
        } else {
            if (panel.getRevision() != Side.BACK.getCode()) {
                return null;
            }
            ownCorners = this.item.getTopFaceCorners();
            attachedCorners = attachedBox.getTopFaceCorners();
            attachedStart = attachedCorners[0];
            attachedEnd = attachedCorners[1];
        }
        final AcsVector3f lineStart = ownCorners[0];
        final AcsVector3f lineEnd = ownCorners[1];
        final AcsVector3f projectedStart = GeometryHelper.getInstance().projectOntoLine(lineStart, lineEnd, attachedStart);
        final AcsVector3f projectedEnd = GeometryHelper.getInstance().projectOntoLine(lineStart, lineEnd, attachedEnd);
        if (projectedStart == null) {
            return null;
        }
        if (projectedEnd == null) {
            return null;
        }
        final float itemHeight = attachedBox.getHeight();
        final Point3D startPoint = new Point3D(projectedStart);
        final AcsVector3f startRaised = new AcsVector3f(projectedStart.getX(), projectedStart.getY() + itemHeight, projectedStart.getZ());
        final Point3D startTop = new Point3D(startRaised);
        final Point3D endPoint = new Point3D(projectedEnd);
        final AcsVector3f endRaised = new AcsVector3f(projectedEnd.getX(), projectedEnd.getY() + itemHeight, projectedEnd.getZ());
        final Point3D endTop = new Point3D(endRaised);
        if (panel.getRevision() == Side.BACK.getCode()) {
            this.backProjectedStart = startPoint;
            this.backProjectedEnd = endPoint;
            this.backRaisedEnd = endTop;
            this.backRaisedStart = startTop;
        } else if (panel.getRevision() == Side.FRONT.getCode()) {
            this.frontProjectedStart = startPoint;
            this.frontProjectedEnd = endPoint;
            this.frontRaisedEnd = endTop;
            this.frontRaisedStart = startTop;
        }
        Polygon polygon = new Polygon();
        List<Point3D> points = new ArrayList<>();
        points.add(startPoint);
        points.add(endTop);
        polygon.setPoints(points);
        polygons.add(polygon);
        final BufferHolder holder = new BufferHolder();
        holder.setIndexCount(polygons.size());
        holder.setVertexCount(this.countVertices(polygons));
        holder.setIndexBuffer(this.buildVertexCounts(polygons));
        holder.setVertexBuffer(this.buildMirroredVertexBuffer(polygons));
        return holder;
    }

    /**
     * Wraps raw positions and normals into a draw node tied to this.item, with no texture
     * coordinates. The colours are packed by createMaterial and come back out of the MeshData's
     * appearance.
     */
    private MeshBuffer createMesh(final float[] positions, final float[] normals) {
        final GeometryData material = this.createMaterial();
        final MeshData meshData = new MeshData(positions, normals, null, material);
        final int vertexCount = meshData.getVertexCount();
        final FloatBuffer vertexBuffer = meshData.getVertexBuffer();
        final FloatBuffer normalBuffer = meshData.getNormalBuffer();
        final FloatBuffer uvBuffer = meshData.getUvBuffer();
        final TextureHolder texture = meshData.getCache();
        final MeshBuffer mesh = new MeshBuffer(vertexCount, vertexBuffer, normalBuffer, uvBuffer, texture, this.item);
        mesh.setAmbientData(meshData.getAppearance().getPositions());
        mesh.setDiffuseData(meshData.getAppearance().getNormals());
        mesh.setSpecularData(meshData.getAppearance().getTexCoords());
        return mesh;
    }

    // Faces joining the front and back corner points recorded for the attached item.
    private void rebuildSideFaces() {
        // The list is cleared before the child check, so after the child is detached the next
        // rebuild leaves no extra faces.
        this.extraMeshes.clear();
        if (this.childItem == null) {
            return;
        }
        // Each add method checks its own four corners, so one face can appear while another is
        // skipped.
        this.addBottomFace();
        this.addTopFace();
        this.addLeftFace();
        this.addRightFace();
    }

    /**
     * Sums the point counts of all polygons, so an empty list gives 0 and polygons of 2 and 3
     * points give 5.
     */
    private int countVertices(final List<Polygon> polygons) {
        final int size = polygons.size();
        int total = 0;
        for (int index = 0; index < size; ++index) {
            final List<Point3D> points = polygons.get(index).getPointList();
            total += points.size();
        }
        return total;
    }

    /**
     * One entry per polygon holding its point count, such as [2, 3] for polygons of 2 and 3
     * points, handed out through GeometryHelper.toIntBuffer.
     */
    private IntBuffer buildVertexCounts(final List<Polygon> polygons) {
        final int size = polygons.size();
        final int[] counts = new int[size];
        for (int index = 0; index < size; ++index) {
            final List<Point3D> points = polygons.get(index).getPointList();
            counts[index] = points.size();
        }
        return GeometryHelper.getInstance().toIntBuffer(counts);
    }

    /**
     * Flattens all polygon points into one x, y, z array in list order. An empty list returns the
     * helper's zero vertex buffer instead of an empty array.
     */
    private FloatBuffer buildVertexBuffer(final List<Polygon> polygons) {
        if (polygons.size() <= 0) {
            return GeometryHelper.getInstance().getZeroVertexBuffer();
        }
        final float[] coordinates = new float[this.countVertices(polygons) * 3];
        final int size = polygons.size();
        int offset = 0;
        for (int polygonIndex = 0; polygonIndex < size; ++polygonIndex) {
            final List<Point3D> points = polygons.get(polygonIndex).getPointList();
            for (int pointIndex = 0; pointIndex < points.size(); ++pointIndex) {
                final Point3D point = points.get(pointIndex);
                // offset counts the floats written by earlier polygons. With polygons of 2 and 3
                // points, the second starts at 6 and its last point lands at 6 + 2 * 3 = 12.
                final int base = pointIndex * 3 + offset;
                coordinates[base + 0] = point.getX();
                coordinates[base + 1] = point.getY();
                coordinates[base + 2] = point.getZ();
            }
            offset += points.size() * 3;
        }
        return GeometryHelper.getInstance().toFloatBuffer(coordinates);
    }

    // Same as buildVertexBuffer with the y coordinate negated.
    private FloatBuffer buildMirroredVertexBuffer(final List<Polygon> polygons) {
        if (polygons.size() <= 0) {
            return GeometryHelper.getInstance().getZeroVertexBuffer();
        }
        final float[] coordinates = new float[this.countVertices(polygons) * 3];
        final int size = polygons.size();
        int offset = 0;
        for (int polygonIndex = 0; polygonIndex < size; ++polygonIndex) {
            final List<Point3D> points = polygons.get(polygonIndex).getPointList();
            for (int pointIndex = 0; pointIndex < points.size(); ++pointIndex) {
                final Point3D point = points.get(pointIndex);
                final int base = pointIndex * 3 + offset;
                coordinates[base + 0] = point.getX();
                coordinates[base + 1] = -point.getY();
                coordinates[base + 2] = point.getZ();
            }
            offset += points.size() * 3;
        }
        return GeometryHelper.getInstance().toFloatBuffer(coordinates);
    }

    /**
     * Adds distance to each vertex y, moves the box by the same amount, passes the offset to the
     * child through moveItem and rebuilds. A zero distance or no mesh group returns false with
     * nothing changed. The child move is the only difference from moveVertically.
     */
    public boolean moveVerticallyWithChild(final float distance) {
        if (distance == 0.0f) {
            return false;
        }
        if (this.meshGroup == null) {
            return false;
        }
        final List<MeshData> children = this.meshGroup.getChildren();
        for (final MeshData mesh : children) {
            final float[] vertices = mesh.getVertices();
            for (int index = 0; index < mesh.getVertexCount(); ++index) {
                final int base = index * 3;
                vertices[base + 1] = vertices[base + 1] + distance;
            }
        }
        final AcsVector3f offset = new AcsVector3f(0.0f, distance, 0.0f);
        this.item.translate(offset);
        this.moveItem(offset);
        this.onDeselect();
        return true;
    }

    /**
     * Draws the mirrored nodes built by rebuildMirrorNodes. It is synchronized like the rebuild
     * methods, so drawing and rebuilding the list on this object do not interleave.
     */
    @Override
    public synchronized void fillVertices(final float[] matrix) {
        for (final MeshBuffer node : this.mirrorNodes) {
            this.drawNode(node, matrix);
        }
    }

    @Override
    public void collectFaces(final List<NamedImage> faces) {
    }

    /**
     * Detaches only the exact child instance held; null or any other item is ignored. The rebuild
     * that follows drops the projected panel geometry and the extra faces.
     */
    @Override
    public void removeChild(final FurnitureItem child) {
        if (child == null) {
            return;
        }
        if (child != this.childItem) {
            return;
        }
        this.childItem = null;
        this.onDeselect();
    }

    /**
     * Each call returns early on zero, so moveBy(0, 5) only moves vertically. When both values are
     * non-zero the nodes are rebuilt twice. The forward step follows the host's rotation, and both
     * steps carry the child.
     */
    @Override
    public void moveBy(final float forward, final float vertical) {
        this.moveForwardWithChild(forward);
        this.moveVerticallyWithChild(vertical);
    }

    /**
     * Adds 180 degrees to the current angle through setRotation, so an angle of 30 becomes 210.
     */
    @Override
    public void refresh() {
        this.setRotation(this.angle + 180.0f);
    }

    /**
     * Adopts the group, refits the box to its children and builds each draw node. The constructor
     * passes in the group that setDimensions just made, so replaceMeshes runs twice during
     * construction.
     */
    @Override
    protected void initMeshGroup(final GroupItem group) {
        this.meshGroup = group;
        this.replaceMeshes(group.getChildren());
        this.onDeselect();
    }

    /**
     * One draw node per panel, seeded with the panel's own buffers and colours. For FRONT and BACK
     * panels with a child attached, buildPanelGeometry overrides the counts and buffers and
     * records the corners. The side faces are rebuilt last because they read those corners.
     */
    @Override
    protected synchronized void rebuildNodes() {
        this.nodes.clear();
        if (this.meshGroup == null) {
            return;
        }
        final List<MeshData> children = this.meshGroup.getChildren();
        for (final MeshData mesh : children) {
            final int vertexCount = mesh.getVertexCount();
            final FloatBuffer vertexBuffer = mesh.getVertexBuffer();
            final FloatBuffer normalBuffer = mesh.getNormalBuffer();
            final FloatBuffer uvBuffer = mesh.getUvBuffer();
            final TextureHolder texture = mesh.getCache();
            final MeshBuffer node = new MeshBuffer(vertexCount, vertexBuffer, normalBuffer, uvBuffer, texture, this.item);
            node.setAmbientData(mesh.getAppearance().getPositions());
            node.setDiffuseData(mesh.getAppearance().getNormals());
            node.setSpecularData(mesh.getAppearance().getTexCoords());
            final BufferHolder holder = this.buildPanelGeometry(mesh, this.childItem);
            if (holder != null) {
                node.setIndexCount(holder.getIndexCount());
                node.setVertexCount(holder.getVertexCount());
                node.setIndexBuffer(holder.getIndexBuffer());
                node.setVertexBuffer(holder.getVertexBuffer());
            }
            this.nodes.add(node);
        }
        this.rebuildSideFaces();
    }

    /**
     * The step follows the host's rotation. At 0 degrees a distance of 10 gives dx 10 and dz 0; at
     * 90 degrees dx is about 0 and dz -10; at 60 degrees dx is 5 and dz about -8.66. Only x and z
     * change, and a zero distance or a missing group returns false.
     */
    @Override
    public boolean moveForward(final float distance) {
        if (distance == 0.0f) {
            return false;
        }
        // Same direction as moveForwardWithChild, but the attached item is not moved.
        final float radians = (float) Math.toRadians(this.host.getRotation());
        final float dx = (float) (distance * Math.cos(radians));
        final float dz = -(float) (distance * Math.sin(radians));
        if (this.meshGroup == null) {
            return false;
        }
        final List<MeshData> children = this.meshGroup.getChildren();
        for (final MeshData mesh : children) {
            final float[] vertices = mesh.getVertices();
            for (int index = 0; index < mesh.getVertexCount(); ++index) {
                final int base = index * 3;
                vertices[base + 0] += dx;
                vertices[base + 2] += dz;
            }
        }
        final AcsVector3f offset = new AcsVector3f(dx, 0.0f, dz);
        this.item.translate(offset);
        this.onDeselect();
        return true;
    }

    /**
     * Vertical counterpart of moveForward: y and the box change but the child stays where it is,
     * unlike in moveVerticallyWithChild.
     */
    @Override
    public boolean moveVertically(final float distance) {
        if (distance == 0.0f) {
            return false;
        }
        if (this.meshGroup == null) {
            return false;
        }
        final List<MeshData> children = this.meshGroup.getChildren();
        for (final MeshData mesh : children) {
            final float[] vertices = mesh.getVertices();
            for (int index = 0; index < mesh.getVertexCount(); ++index) {
                final int base = index * 3;
                vertices[base + 1] = vertices[base + 1] + distance;
            }
        }
        final AcsVector3f offset = new AcsVector3f(0.0f, distance, 0.0f);
        this.item.translate(offset);
        this.onDeselect();
        return true;
    }

    /**
     * Counterpart of rebuildNodes that uses the panels' mirrored vertex, normal and uv buffers and
     * buildMirroredPanelGeometry. It does not rebuild the side faces, and fillVertices draws its
     * result.
     */
    @Override
    protected synchronized void rebuildMirrorNodes() {
        this.mirrorNodes.clear();
        if (this.meshGroup == null) {
            return;
        }
        final List<MeshData> children = this.meshGroup.getChildren();
        for (final MeshData mesh : children) {
            final int vertexCount = mesh.getVertexCount();
            final FloatBuffer vertexBuffer = mesh.getMirroredVertexBuffer();
            final FloatBuffer normalBuffer = mesh.getMirroredNormalBuffer();
            final FloatBuffer uvBuffer = mesh.getMirroredUvBuffer();
            final TextureHolder texture = mesh.getCache();
            final MeshBuffer node = new MeshBuffer(vertexCount, vertexBuffer, normalBuffer, uvBuffer, texture, this.item);
            node.setAmbientData(mesh.getAppearance().getPositions());
            node.setDiffuseData(mesh.getAppearance().getNormals());
            node.setSpecularData(mesh.getAppearance().getTexCoords());
            final BufferHolder holder = this.buildMirroredPanelGeometry(mesh, this.childItem);
            if (holder != null) {
                node.setIndexCount(holder.getIndexCount());
                node.setVertexCount(holder.getVertexCount());
                node.setIndexBuffer(holder.getIndexBuffer());
                node.setVertexBuffer(holder.getVertexBuffer());
            }
            this.mirrorNodes.add(node);
        }
    }

    /**
     * Concatenates the vertices of all panels into one direct float buffer in native byte order.
     * Panels with null vertex arrays are skipped in both passes, so the size and the fill agree.
     * Six panels of 18 floats give 108 floats, 432 bytes and a 36-vertex shadow node without
     * normals, uvs or texture.
     */
    @Override
    protected void rebuildShadowNode() {
        if (this.meshGroup == null) {
            return;
        }
        int floatCount = 0;
        final List<MeshData> children = this.meshGroup.getChildren();
        for (final MeshData mesh : children) {
            final float[] vertices = mesh.getVertices();
            if (vertices == null) {
                continue;
            }
            floatCount += vertices.length;
        }
        final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(floatCount * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        final FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        for (final MeshData mesh : this.meshGroup.getChildren()) {
            final float[] vertices = mesh.getVertices();
            if (vertices == null) {
                continue;
            }
            floatBuffer.put(vertices);
        }
        ((Buffer) floatBuffer).position(0);
        this.shadowNode = new MeshBuffer(floatCount / 3, floatBuffer, null, null, null, this.item);
    }

    /**
     * Nothing of the window itself is saved; only an attached child is asked to save.
     */
    @Override
    public void saveProperty() {
        if (this.childItem == null) {
            return;
        }
        this.childItem.saveProperty();
    }

    /**
     * Readiness is the host's, and with no host the window is never ready.
     */
    @Override
    public boolean isReady() {
        if (this.host == null) {
            return false;
        }
        return this.host.isReady();
    }

    /**
     * Reports the box's back face centre rather than any panel vertex, or null when no box is set.
     */
    @Override
    public AcsVector3f getPosition() {
        if (this.item == null) {
            return null;
        }
        return this.item.getFaceCenterBack();
    }

    /**
     * Sets the children, fits an axis-aligned box around all their vertices and turns it into a
     * new oriented box registered with the AttachableRegistry. With no group nothing changes. If
     * the bounds are invalid, the children are already replaced but the old box stays.
     */
    @Override
    public void replaceMeshes(final List<MeshData> meshes) {
        if (this.meshGroup == null) {
            return;
        }
        this.meshGroup.setChildren(meshes);
        final AxisAlignedBox bounds = new AxisAlignedBox(this.name);
        for (final MeshData mesh : meshes) {
            final float[] vertices = mesh.getVertices();
            bounds.includeVertices(vertices);
        }
        if (!bounds.isValid()) {
            return;
        }
        this.item = new OrientedBox(this.name, bounds.getCorners(), SurfaceType.FURNITURE);
        AttachableRegistry.getInstance().add(this.item);
    }

    /**
     * Looks up the furniture item whose name matches the box's name and makes it the child through
     * setItem, which rebuilds. The lookup result is used unchecked, so a null result detaches any
     * current child.
     */
    @Override
    public void addChild(final OrientedBox childBox) {
        if (childBox == null) {
            return;
        }
        final FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(childBox.getName());
        this.setItem(item);
    }

    /**
     * Returns null rather than an empty list, so callers must check before iterating.
     */
    @Override
    public List<NamedImage> getFaces() {
        return null;
    }

    /**
     * Draws one node with the fixed solid colour and the shared lighting colours, without the
     * child-count data that drawNode sends; updateBuffer uses it for the extra side faces. Texture
     * coordinates and a texture id are sent only when the node has a texture with a bitmap.
     */
    protected void drawTextured(final MeshBuffer node, final float[] matrix) {
        if (node == null) {
            return;
        }
        final JniD3ShaderTextureVO vo = new JniD3ShaderTextureVO();
        vo.setFinalMatrix(matrix);
        vo.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());
        vo.setLightLocationBF(CameraManager.getInstance().getLightPositionBuffer());
        vo.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
        vo.setColorBF(OrientedBox.solidColorBuffer);
        vo.setPositionBF(node.getVertexSource());
        vo.setNormalBF(node.getNormalSource());
        final FloatBuffer texCoords = node.getTexCoordSource();
        final TextureHolder texture = node.getTexture();
        if (texture != null && texture.getBitmap() != null) {
            vo.setTextureBF(texCoords);
            vo.setTextureId(this.getTextureId(texture));
        }
        vo.setNodeSize(node.getNodeSize());
        vo.setAmbientBuffer(ModelObject.ambientBuffer);
        vo.setDiffuseBuffer(ModelObject.diffuseBuffer);
        vo.setSpecularBuffer(ModelObject.specularBuffer);
        JniD3ShaderFactory.drawTexture(vo);
    }

    /**
     * Like drawTextured, but coloured by getColorBuffer so panels take the child's colour, and it
     * also passes the node's child counts and locations to the shader.
     */
    protected void drawNode(final MeshBuffer node, final float[] matrix) {
        if (node == null) {
            return;
        }
        final JniD3ShaderTextureVO vo = new JniD3ShaderTextureVO();
        vo.setFinalMatrix(matrix);
        vo.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());
        vo.setLightLocationBF(CameraManager.getInstance().getLightPositionBuffer());
        vo.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
        vo.setColorBF(this.getColorBuffer());
        vo.setPositionBF(node.getVertexSource());
        vo.setNormalBF(node.getNormalSource());
        final FloatBuffer texCoords = node.getTexCoordSource();
        final TextureHolder texture = node.getTexture();
        if (texture != null && texture.getBitmap() != null) {
            vo.setTextureBF(texCoords);
            vo.setTextureId(this.getTextureId(texture));
        }
        vo.setNodeSize(node.getNodeSize());
        vo.setChildrenCount(node.getChildrenCount());
        vo.setChildrenNodeCountBF(node.getChildrenNodeCountBuffer());
        vo.setChildrenNodeCount(node.getChildrenNodeCount());
        vo.setChildrenNodeLocationBF(node.getChildrenNodeLocationBuffer());
        vo.setAmbientBuffer(ModelObject.ambientBuffer);
        vo.setDiffuseBuffer(ModelObject.diffuseBuffer);
        vo.setSpecularBuffer(ModelObject.specularBuffer);
        JniD3ShaderFactory.drawTexture(vo);
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public List<NamedImage> getBounds() {
        return null;
    }

    /**
     * Uses the colour of the child's box when a child with a box is attached; otherwise it falls
     * back to the solid colour.
     */
    public FloatBuffer getColorBuffer() {
        if (this.childItem == null) {
            return OrientedBox.solidColorBuffer;
        }
        final OrientedBox itemBox = this.childItem.getItem();
        if (itemBox == null) {
            return OrientedBox.solidColorBuffer;
        }
        return itemBox.getColorBuffer();
    }

    /**
     * The child is destroyed together with the window, before the inherited teardown runs.
     */
    @Override
    public void destroy() {
        if (this.childItem != null) {
            this.childItem.destroy();
        }
        super.destroy();
    }

    /**
     * Draws the regular panel nodes first and the extra side faces after them. It is synchronized
     * so the lists are not rebuilt during a draw.
     */
    @Override
    public synchronized void updateBuffer(final float[] matrix) {
        for (final MeshBuffer node : this.nodes) {
            this.drawNode(node, matrix);
        }
        for (final MeshBuffer node : this.extraMeshes) {
            this.drawTextured(node, matrix);
        }
    }

    /**
     * Projects the point onto the line through corners 0 and 1 and onto the line through corners 4
     * and 5, then returns the midpoint of the two results. Projections of (0, 0, 0) and (0, 2, 0)
     * give (0, 1, 0). If either projection is null the result is null.
     */
    public AcsVector3f getEdgePoint(final AcsVector3f point) {
        if (point == null) {
            return null;
        }
        final AcsVector3f[] corners = this.item.getCorners();
        final AcsVector3f first = GeometryHelper.getInstance().projectOntoLine(corners[0], corners[1], point);
        if (first == null) {
            return null;
        }
        final AcsVector3f second = GeometryHelper.getInstance().projectOntoLine(corners[4], corners[5], point);
        if (second == null) {
            return null;
        }
        final AcsVector3f sum = first.add(second);
        final AcsVector3f middle = sum.multiK(0.5f);
        return middle;
    }

    /**
     * Each geometry change ends here, and the order matters. rebuildNodes records the projected
     * corners and builds the side faces, the mirror pass repeats the projection for the mirrored
     * buffers, and the shadow node is then built from the panels' current vertices.
     */
    @Override
    public void onDeselect() {
        this.rebuildNodes();
        this.rebuildMirrorNodes();
        this.rebuildShadowNode();
    }

    @Override
    public void updateNormals(final float[] matrix) {
    }

    /**
     * Applies the offset to all vertices and to the box, but unlike moveBy it does not move the
     * child.
     */
    @Override
    public void onMove(final AcsVector3f offset) {
        if (offset == null) {
            return;
        }
        if (this.meshGroup == null) {
            return;
        }
        final List<MeshData> children = this.meshGroup.getChildren();
        for (final MeshData mesh : children) {
            final float[] vertices = mesh.getVertices();
            for (int index = 0; index < mesh.getVertexCount(); ++index) {
                final int base = index * 3;
                vertices[base + 0] += offset.getX();
                vertices[base + 1] += offset.getY();
                vertices[base + 2] += offset.getZ();
            }
        }
        this.item.translate(offset);
        this.onDeselect();
    }

    /**
     * The three values go to moveBy as an offset, so they shift the window and its child from
     * where they are rather than placing them at x, y, z.
     */
    @Override
    public void setPosition(final float x, final float y, final float z) {
        this.moveBy(new AcsVector3f(x, y, z));
    }

    /**
     * Public entry to the full rebuild that onDeselect performs.
     */
    public void rebuild() {
        this.onDeselect();
    }

    /**
     * True when the last underscore-separated part of the name is exactly "back".
     * "bay_window_back" gives true and "bay_back_left" gives false, while a name with no
     * underscore is compared whole.
     */
    public boolean isBackSide() {
        if (this.name == null) {
            return false;
        }
        final String[] parts = this.name.split("_");
        if (parts == null) {
            return false;
        }
        if ("back".equals(parts[parts.length - 1])) {
            return true;
        }
        return false;
    }

    /**
     * Calls isEscape without using its result, then copies the box's front-face normal into its
     * plane normal; with no box nothing more happens.
     */
    @Override
    protected void refreshPosition() {
        this.isEscape();
        if (this.item == null) {
            return;
        }
        final AcsVector3f planeNormal = this.item.getFrontFaceNormal();
        this.item.setPlaneNormal(planeNormal);
    }

    /**
     * Rotates the child first with its own onRotate, which takes the angle before the axis. The
     * window then turns through rotateSelf, whose rebuild already sees the turned child. Always
     * returns true.
     */
    public boolean rotateItem(final AcsVector3f axis, final float angle) {
        if (this.childItem != null) {
            this.childItem.onRotate(angle, axis);
        }
        this.rotateSelf(axis, angle);
        return true;
    }

    /**
     * Compares the given box by reference with the child's box field, and is false when nothing is
     * attached.
     */
    @Override
    public boolean hasChild(final OrientedBox childBox) {
        if (this.childItem == null) {
            return false;
        }
        return this.childItem.item == childBox;
    }

    @Override
    public void onSizeChanged(final float width, final float depth, final float height) {
    }

    /**
     * Turns the window itself through the inherited onRotate and rebuilds the nodes; always
     * returns true.
     */
    public boolean rotateSelf(final AcsVector3f axis, final float angle) {
        this.onRotate(angle, axis);
        this.onDeselect();
        return true;
    }

    /**
     * Replaces the child, or clears it when given null, and rebuilds so the projected panels and
     * side faces follow the new child.
     */
    public void setItem(final FurnitureItem item) {
        this.childItem = item;
        this.rebuild();
    }

    public app.furniture.BayWindow getHost() {
        return this.host;
    }

    public FurnitureItem getChildItem() {
        return this.childItem;
    }

    /**
     * Sets the width (z) in centimetres. The inherited setter scales the panel about its back face
     * centre and rebuilds its nodes, as setLength does along x.
     */
    public void updateWidth(final int width) {
        this.setWidth(width);
    }

    /**
     * Sets the height (y) in centimetres, the same way as updateWidth.
     */
    public void updateHeight(final int height) {
        this.setHeight(height);
    }

    /**
     * Every distance is accepted.
     */
    @Override
    public boolean isMoveAllowed(final float distance) {
        return true;
    }

    /**
     * Full move in which the vertices, the box and the child all get the offset before the nodes
     * are rebuilt. A null offset or a missing group changes nothing. A zero offset still rebuilds
     * here, though moveItem skips the child.
     */
    public void moveBy(final AcsVector3f offset) {
        if (offset == null) {
            return;
        }
        if (this.meshGroup == null) {
            return;
        }
        final List<MeshData> children = this.meshGroup.getChildren();
        for (final MeshData mesh : children) {
            final float[] vertices = mesh.getVertices();
            for (int index = 0; index < mesh.getVertexCount(); ++index) {
                final int base = index * 3;
                vertices[base + 0] += offset.getX();
                vertices[base + 1] += offset.getY();
                vertices[base + 2] += offset.getZ();
            }
        }
        this.item.translate(offset);
        this.moveItem(offset);
        this.onDeselect();
    }

    /**
     * Takes the same x and z step as moveForward, then moveItem carries the child along by the
     * same offset before the rebuild.
     */
    public boolean moveForwardWithChild(final float distance) {
        if (distance == 0.0f) {
            return false;
        }
        final float radians = (float) Math.toRadians(this.host.getRotation());
        final float dx = (float) (distance * Math.cos(radians));
        final float dz = -(float) (distance * Math.sin(radians));
        if (this.meshGroup == null) {
            return false;
        }
        final List<MeshData> children = this.meshGroup.getChildren();
        for (final MeshData mesh : children) {
            final float[] vertices = mesh.getVertices();
            for (int index = 0; index < mesh.getVertexCount(); ++index) {
                final int base = index * 3;
                vertices[base + 0] += dx;
                vertices[base + 2] += dz;
            }
        }
        final AcsVector3f offset = new AcsVector3f(dx, 0.0f, dz);
        this.item.translate(offset);
        this.moveItem(offset);
        this.onDeselect();
        return true;
    }

    // Builds the six faces of the box from the four outline corners; only the top face has texture coordinates.
    protected List<MeshData> buildPanels(final float[] outline, final float height) {
        final List<MeshData> panels = new ArrayList<>();
        // The outline is read as four x, y, z points starting at indices 0, 3, 6 and 9. Each
        // point's second value becomes a negated z and its third value is not read. An outline
        // point (0.6, 0.3, z) gives bottom (0.6, 0, -0.3) and top (0.6, height, -0.3).
        final float[] bottomA = {outline[0], 0.0f, -outline[1]};
        final float[] bottomB = {outline[3], 0.0f, -outline[4]};
        final float[] bottomC = {outline[6], 0.0f, -outline[7]};
        final float[] bottomD = {outline[9], 0.0f, -outline[10]};
        final float[] topA = {outline[0], height, -outline[1]};
        final float[] topB = {outline[3], height, -outline[4]};
        final float[] topC = {outline[6], height, -outline[7]};
        final float[] topD = {outline[9], height, -outline[10]};
        final float[] normalFront = {0.0f, 0.0f, 1.0f};
        final float[] normalBack = {0.0f, 0.0f, -1.0f};
        final float[] normalLeft = {-1.0f, 0.0f, 0.0f};
        final float[] normalRight = {1.0f, 0.0f, 0.0f};
        final float[] normalUp = {0.0f, 1.0f, 0.0f};
        final float[] normalDown = {0.0f, -1.0f, 0.0f};
        // One material instance is shared by all six panels.
        final GeometryData material = this.createMaterial();
        final float[] frontPositions = new float[18];
        final float[] frontNormals = new float[18];
        // Each face is two triangles in the order (p0, p1, p2) and (p2, p1, p3).
        this.putPoint(frontPositions, 0, bottomD);
        this.putPoint(frontPositions, 1, bottomC);
        this.putPoint(frontPositions, 2, topD);
        this.putPoint(frontPositions, 3, topD);
        this.putPoint(frontPositions, 4, bottomC);
        this.putPoint(frontPositions, 5, topC);
        this.putNormal(frontNormals, 0, normalFront);
        this.putNormal(frontNormals, 1, normalFront);
        this.putNormal(frontNormals, 2, normalFront);
        this.putNormal(frontNormals, 3, normalFront);
        this.putNormal(frontNormals, 4, normalFront);
        this.putNormal(frontNormals, 5, normalFront);
        final MeshData front = new MeshData(frontPositions, frontNormals, null, material);
        // buildPanelGeometry and its mirrored variant act on the FRONT and BACK tags. LEFT and
        // RIGHT are tagged but not projected, and the top and bottom panels get no tag here.
        front.setRevision(Side.FRONT.getCode());
        panels.add(front);
        final float[] backPositions = new float[18];
        final float[] backNormals = new float[18];
        this.putPoint(backPositions, 0, bottomB);
        this.putPoint(backPositions, 1, bottomA);
        this.putPoint(backPositions, 2, topB);
        this.putPoint(backPositions, 3, topB);
        this.putPoint(backPositions, 4, bottomA);
        this.putPoint(backPositions, 5, topA);
        this.putNormal(backNormals, 0, normalBack);
        this.putNormal(backNormals, 1, normalBack);
        this.putNormal(backNormals, 2, normalBack);
        this.putNormal(backNormals, 3, normalBack);
        this.putNormal(backNormals, 4, normalBack);
        this.putNormal(backNormals, 5, normalBack);
        final MeshData back = new MeshData(backPositions, backNormals, null, material);
        back.setRevision(Side.BACK.getCode());
        panels.add(back);
        final float[] leftPositions = new float[18];
        final float[] leftNormals = new float[18];
        this.putPoint(leftPositions, 0, bottomA);
        this.putPoint(leftPositions, 1, bottomD);
        this.putPoint(leftPositions, 2, topA);
        this.putPoint(leftPositions, 3, topA);
        this.putPoint(leftPositions, 4, bottomD);
        this.putPoint(leftPositions, 5, topD);
        this.putNormal(leftNormals, 0, normalLeft);
        this.putNormal(leftNormals, 1, normalLeft);
        this.putNormal(leftNormals, 2, normalLeft);
        this.putNormal(leftNormals, 3, normalLeft);
        this.putNormal(leftNormals, 4, normalLeft);
        this.putNormal(leftNormals, 5, normalLeft);
        final MeshData left = new MeshData(leftPositions, leftNormals, null, material);
        left.setRevision(Side.LEFT.getCode());
        panels.add(left);
        final float[] rightPositions = new float[18];
        final float[] rightNormals = new float[18];
        this.putPoint(rightPositions, 0, bottomC);
        this.putPoint(rightPositions, 1, bottomB);
        this.putPoint(rightPositions, 2, topC);
        this.putPoint(rightPositions, 3, topC);
        this.putPoint(rightPositions, 4, bottomB);
        this.putPoint(rightPositions, 5, topB);
        this.putNormal(rightNormals, 0, normalRight);
        this.putNormal(rightNormals, 1, normalRight);
        this.putNormal(rightNormals, 2, normalRight);
        this.putNormal(rightNormals, 3, normalRight);
        this.putNormal(rightNormals, 4, normalRight);
        this.putNormal(rightNormals, 5, normalRight);
        final MeshData right = new MeshData(rightPositions, rightNormals, null, material);
        right.setRevision(Side.RIGHT.getCode());
        panels.add(right);
        final float[] topPositions = new float[18];
        final float[] topNormals = new float[18];
        final float[] topUvs = new float[12];
        this.putPoint(topPositions, 0, topD);
        this.putPoint(topPositions, 1, topC);
        this.putPoint(topPositions, 2, topA);
        this.putPoint(topPositions, 3, topA);
        this.putPoint(topPositions, 4, topC);
        this.putPoint(topPositions, 5, topB);
        this.putNormal(topNormals, 0, normalUp);
        this.putNormal(topNormals, 1, normalUp);
        this.putNormal(topNormals, 2, normalUp);
        this.putNormal(topNormals, 3, normalUp);
        this.putNormal(topNormals, 4, normalUp);
        this.putNormal(topNormals, 5, normalUp);
        // On the top face topD gets (0, 1), topC (1, 1), topA (0, 0) and topB (1, 0), so the
        // texture spans the whole top once.
        final float[] uvTopLeft = {0.0f, 1.0f};
        final float[] uvTopRight = {1.0f, 1.0f};
        final float[] uvBottomLeft = {0.0f, 0.0f};
        final float[] uvBottomRight = {1.0f, 0.0f};
        this.putUv(topUvs, 0, uvTopLeft);
        this.putUv(topUvs, 1, uvTopRight);
        this.putUv(topUvs, 2, uvBottomLeft);
        this.putUv(topUvs, 3, uvBottomLeft);
        this.putUv(topUvs, 4, uvTopRight);
        this.putUv(topUvs, 5, uvBottomRight);
        panels.add(new MeshData(topPositions, topNormals, topUvs, material));
        final float[] bottomPositions = new float[18];
        final float[] bottomNormals = new float[18];
        this.putPoint(bottomPositions, 0, bottomC);
        this.putPoint(bottomPositions, 1, bottomD);
        this.putPoint(bottomPositions, 2, bottomB);
        this.putPoint(bottomPositions, 3, bottomB);
        this.putPoint(bottomPositions, 4, bottomD);
        this.putPoint(bottomPositions, 5, bottomA);
        this.putNormal(bottomNormals, 0, normalDown);
        this.putNormal(bottomNormals, 1, normalDown);
        this.putNormal(bottomNormals, 2, normalDown);
        this.putNormal(bottomNormals, 3, normalDown);
        this.putNormal(bottomNormals, 4, normalDown);
        this.putNormal(bottomNormals, 5, normalDown);
        panels.add(new MeshData(bottomPositions, bottomNormals, null, material));
        return panels;
    }

    /**
     * Writes three floats into slot index, at floats index * 3 to index * 3 + 2, so index 5 fills
     * floats 15 to 17 of an 18-float array.
     */
    protected void putNormal(final float[] target, final int index, final float[] normal) {
        final int base = index * 3;
        target[base + 0] = normal[0];
        target[base + 1] = normal[1];
        target[base + 2] = normal[2];
    }

    /**
     * Two floats per slot, so index 5 fills floats 10 and 11 of a 12-float array.
     */
    protected void putUv(final float[] target, final int index, final float[] uv) {
        final int base = index * 2;
        target[base + 0] = uv[0];
        target[base + 1] = uv[1];
    }

    /**
     * Same layout as putNormal for a vector. A null point leaves the slot untouched, at zero in a
     * newly allocated array.
     */
    protected void putPosition(final float[] target, final int index, final AcsVector3f point) {
        if (point == null) {
            return;
        }
        final int base = index * 3;
        target[base + 0] = point.getX();
        target[base + 1] = point.getY();
        target[base + 2] = point.getZ();
    }

    /**
     * Same layout as putNormal for a raw float triple; the point must hold at least three values.
     */
    protected void putPoint(final float[] target, final int index, final float[] point) {
        final int base = index * 3;
        target[base + 0] = point[0];
        target[base + 1] = point[1];
        target[base + 2] = point[2];
    }
}
