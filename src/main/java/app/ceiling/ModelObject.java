/*
 * Base for a flat horizontal surface built from a plan footprint, with plan Y becoming negated
 * model Z. Each constructor builds a collision mesh registered with WallFinder, then triangulates
 * the footprint into vertex and normal buffers at getBaseHeight, then records X/Z bounds. The
 * order matters because computeBounds reads the vertices. A picture set through setSettings gets
 * UVs from those vertices and bounds before the subclass's loadTexture runs. A construction
 * failure is reported and leaves the object partly built.
 */
package app.ceiling;

import com.jalbevik.acs.common.vo.load.AcsObjectProperty;
import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import app.acs.webview.SceneRenderer;
import app.crop.PictureItem;
import app.crop.RotatableTexture;
import app.crop.RulerManager;
import app.crop.TextureHolder;
import app.crop.WallFinder;
import app.floorplan.ColorRgba;
import app.floorplan.NamedImage;
import app.floorplan.Point3D;
import app.floorplan.SurfaceType;
import app.geometry.FlatRoomLayout;
import app.geometry.LineSegment;
import app.geometry.LineHandler;
import app.collision.BoundingVolume;
import app.collision.OrientedBox;
import app.house.HouseStore;
import app.util.GeometryHelper;
import app.util.PolygonUtils;
import app.error.ErrorReporter;

public abstract class ModelObject {
    public static ColorRgba ambientColor = new ColorRgba(0.85f, 0.85f, 0.85f, 1.0f); //Ambient color
    public static ColorRgba diffuseColor = new ColorRgba(0.85f, 0.85f, 0.85f, 1.0f); //Diffuse color
    public static ColorRgba specularColor = new ColorRgba(0.0f, 0.0f, 0.0f, 1.0f); //Specular color
    /**
     * Built once at class load from the colors above and shared by every instance and draw call.
     */
    public static FloatBuffer ambientBuffer = GeometryHelper.getInstance().toFloatBuffer(ambientColor.toArray());
    public static FloatBuffer diffuseBuffer = GeometryHelper.getInstance().toFloatBuffer(diffuseColor.toArray());
    public static FloatBuffer specularBuffer = GeometryHelper.getInstance().toFloatBuffer(specularColor.toArray());
    public static FloatBuffer defaultColorBuffer = GeometryHelper.getInstance().toFloatBuffer(ColorRgba.WHITE.toArray());
    public static FloatBuffer baseColorBuffer = GeometryHelper.getInstance().toFloatBuffer(SceneRenderer.clearColor.toArray());
    
    protected float[] vertices; //Triangulated vertex positions
    protected float[] vertexNormals; //Per-vertex normals
    protected FloatBuffer vertexBuffer; //For GLES position
    protected FloatBuffer normalBuffer; //For GLES normal
    protected FloatBuffer textureBuffer;
    protected String name = null;
    protected String label = null;
    protected OrientedBox mesh = null;
    /**
     * Plan polygon in (x, y); replaced by the floor's footprint when a floor is given.
     */
    protected List<Point3D> footprint = new ArrayList<Point3D>();

    protected ShadowFloor floor; //Floor this object belongs to
    protected PictureItem settings = null;
    protected AcsVector3f minCorner = null; //For textureBuffer
    protected AcsVector3f maxCorner = null; //For textureBuffer
    protected AcsVector3f upVector = new AcsVector3f(0, 1, 0);
    protected int vertexCount = 0; //Triangulated vertex count
    protected SurfaceType objectType = null;

    /**
     * Takes the polygon directly and leaves floor null, so getBaseHeight returns the plain wall
     * height and getFloorName returns null.
     */
    public ModelObject(String name, List<Point3D> polygon, AcsVector3f upVector, SurfaceType type) {
        try {
            this.name = name;
            this.footprint = polygon;
            this.objectType = type;
            buildMesh();
            buildVertices(this.footprint, upVector);
            computeBounds(vertices);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Keeps the floor, which getBaseHeight reads while the mesh and vertices are built. With a
     * null floor the footprint stays the empty list.
     */
    public ModelObject(String floorName, ShadowFloor floorObject, AcsVector3f upVector, SurfaceType type) {
        try {
            this.name = floorName;
            this.floor = floorObject;
            if (floorObject != null) {
                this.footprint = floorObject.getFootprint();
            }
            this.objectType = type;
            buildMesh();
            buildVertices(this.footprint, upVector);
            computeBounds(vertices);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Corners sit at getBaseHeight with plan (x, y) mapped to (x, height, -y); a null footprint
     * point leaves a null slot. If WallFinder already finds a volume for the new mesh, that
     * volume's visibility is copied before the mesh itself is added.
     */
    private void buildMesh() {
        float floorHeight = getBaseHeight();
        AcsVector3f[] modelCorners = new AcsVector3f[this.footprint.size()];
        for (int i = 0; i < this.footprint.size(); i++) {
            Point3D corner = this.footprint.get(i);
            if (corner != null) {
                modelCorners[i] = new AcsVector3f(corner.getX(), floorHeight, -corner.getY());
            }
        }
        this.mesh = new OrientedBox(getName(), modelCorners, objectType);
        mesh.setOwner(this.floor);
        mesh.setPlaneNormal(this.upVector);
        BoundingVolume ground = WallFinder.getInstance().find(mesh);
        if (ground != null) {
            mesh.setVisible(ground.isVisible());
        }
        //Register the mesh with the wall finder
        WallFinder.getInstance().add(mesh);
    }

    private void resetTexture() {
        if (settings == null) {
            return;
        }
        //Remove current picture
        RotatableTexture previous = getTextureData();
        if (previous == null) {
            return;
        }
        previous.clearCache();
    }

    private RotatableTexture getTextureData() {
        if (settings == null) {
            return null;
        }
        return settings.getModel();
    }

    //两条直线（X-Z平面）的交点，包括斜率不存在的情况
    private Point3D intersect(Point3D p1, Point3D p2, Point3D q1, Point3D q2) {
       // Both lines need different directions. Parallel lines divide by zero
       // in float, which yields infinity or NaN rather than an exception. (0,0)-(2,2) and
       // (0,2)-(2,0) meet at x 1, z 1, and Y comes from p1.
       float d1x = p2.getX() - p1.getX();
       float d1z = p2.getZ() - p1.getZ();
       float d2x = q2.getX() - q1.getX();
       float d2z = q2.getZ() - q1.getZ();
       // s is the position of the crossing along p1 to p2, from 2D cross products. For the example
       // above, the numerator is 0*(-2) - 2*2 = -4 and the denominator is 2*(-2) - 2*2 = -8, so s
       // is 0.5.
       float s = ((q1.getX() - p1.getX()) * d2z - (q1.getZ() - p1.getZ()) * d2x) / (d1x * d2z - d1z * d2x);
       float x = p1.getX() + s * d1x;
       float z = p1.getZ() + s * d1z;
       return new Point3D(x, p1.getY(), z);
    }

    /**
     * Writes each triangulated vertex at getBaseHeight with plan y negated into z, and gives every
     * vertex the up vector as its normal. Unless up.y is exactly 1 the order is reversed, so a
     * ceiling with (0,-1,0) gets the opposite winding from a floor. Six triangulated vertices give
     * 18 floats in each array.
     */
    private void buildVertices(List<Point3D> footprint, AcsVector3f upVector) {
        List<AcsVector3f> cache = PolygonUtils.getInstance().triangulate(footprint);
        this.vertexCount = cache.size();
        vertices = new float[vertexCount * 3]; //3 axis each vertex
        vertexNormals = new float[vertexCount * 3]; //3 axis each vertex
        float floorHeight = getBaseHeight();
        if (upVector.y != 1.0f) {
            // Clock Wise, normal direction is to Earth.
            for (int i = 0; i < vertexCount; i++) {
                int x = i * 3;
                vertices[x] = cache.get(vertexCount - i - 1).x;
                vertices[x + 1] = floorHeight;
                vertices[x + 2] = -cache.get(vertexCount - i - 1).y;
                vertexNormals[x] = upVector.x;
                vertexNormals[x + 1] = upVector.y;
                vertexNormals[x + 2] = upVector.z;
            }
        } else {
            //Counter ClockWise, normal direction is to Sky.
            for (int i = 0; i < vertexCount; i++) {
                int x = i * 3;
                vertices[x] = cache.get(i).x;
                vertices[x + 1] = floorHeight;
                vertices[x + 2] = -cache.get(i).y;
                vertexNormals[x] = upVector.x;
                vertexNormals[x + 1] = upVector.y;
                vertexNormals[x + 2] = upVector.z;
            }
        }
        //Update components
        this.vertexBuffer = GeometryHelper.getInstance().toFloatBuffer(vertices);
        this.normalBuffer = GeometryHelper.getInstance().toFloatBuffer(vertexNormals);
    }

    public abstract void draw(float[] finalMatrix);

    /**
     * Without settings toProperty gives null, and that null is passed on as it is.
     */
    public void saveProperty() {
        AcsObjectProperty objectProperty = toProperty();
        List<NamedImage> textures = getTextures();
        HouseStore.getInstance().saveObjectBundle(objectProperty, textures);
    }

    /**
     * The previous picture's cache is cleared first, even when the new settings are null. With a
     * model, the order is updateCache, then UVs from the unflipped vertices and the bounds from
     * computeBounds, then the subclass's loadTexture. Without a model the settings are kept but no
     * UVs are made.
     */
    public void setSettings(PictureItem settings) {
        //Release the previous texture
        resetTexture();
        if (settings == null) {
            if (this.settings != null) {
                this.settings = null;
            }
            return;
        }
        this.settings = settings;
        RotatableTexture model = settings.getModel();
        if (model == null) {
            return;
        }
        model.updateCache();
        //Create UVBuffer
        this.textureBuffer = model.createUvBuffer(this.vertices, this.minCorner, this.maxCorner);
        loadTexture();
    }

    /**
     * Only deletes the texture held in the picture's cache; nothing here creates a new one.
     */
    public void reloadTexture() {
        try {
            if (this.settings == null || this.settings.getModel() == null) {
                return;
            }
            RotatableTexture model = settings.getModel();
            TextureHolder textureHolder = model.getCache();
            if (textureHolder == null) {
                return;
            }
            textureHolder.deleteTexture();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    public abstract void drawWithLights(float[] finalMatrix);

    public AcsVector3f getMeshCenter() {
        if (mesh == null) {
            return null;
        }
        return this.mesh.getCenter();
    }

    public List<Point3D> getFootprint() {
        return this.footprint;
    }

    /**
     * New list on every call; plan (3, 4) becomes (3, 0, -4).
     */
    public List<Point3D> getBottomFootprint() {
        List<Point3D> result = new ArrayList<Point3D>();
        for (int i = 0; i < footprint.size(); i++) {
            Point3D corner = footprint.get(i);
            result.add(new Point3D(corner.getX(), 0, -corner.getY()));
        }
        return result;
    }

    public ShadowFloor getFloorObject() {
        return this.floor;
    }

    public String getFloorName() {
        if (floor == null) {
            return null;
        }
        return floor.getName();
    }

    /**
     * Starts at the wall height and lowers it to the shortest matched wall. Length 250 with ratio
     * 1 gives 2.5, used only if below the wall height. Edges with no wall segment are skipped, and
     * without a floor the wall height is returned.
     */
    public float getBaseHeight() {
        float floorHeight = RulerManager.getInstance().getWallHeight();
        if (floor == null) {
            return floorHeight;
        }
        // Edges come from the footprint after RulerManager.shrinkAll, wrapping from the last point
        // to the first, and each is matched against FlatRoomLayout's walls.
        List<Point3D> points = RulerManager.getInstance().shrinkAll(floor.getFootprint());
        int count = points.size();
        for (int i = 0; i < count; i++) {
            Point3D firstPoint = points.get(i);
            Point3D secondPoint = points.get((i + 1) % count);
            LineSegment segment = new LineSegment(firstPoint, secondPoint);
            LineHandler render = FlatRoomLayout.getInstance().findWall(segment);
            if (render == null) {
                continue;
            }
            float length = render.getLength();
            float ratio = RulerManager.getInstance().getRatio();
            float meterHeight = length * ratio / 100;
            if (floorHeight > meterHeight) {
                floorHeight = meterHeight;
            }
        }
        return floorHeight;
    }

    public AcsVector3f getMaxCorner() {
        return this.maxCorner;
    }

    public AcsVector3f getMinCorner() {
        return this.minCorner;
    }

    public String getName() {
        return this.name;
    }

    public OrientedBox getMesh() {
        return mesh;
    }

    public PictureItem getSettings() {
        return this.settings;
    }

    /**
     * Texture size, position and angle are filled only when the picture has a model.
     */
    public AcsObjectProperty toProperty() {
        if (settings == null) {
            return null;
        }
        AcsObjectProperty property = new AcsObjectProperty();
        property.setName(getName());
        property.setFloorName(getFloorName());
        property.setObjectType(objectType);
        property.setFixType(settings.getKind());
        property.setProductId(settings.getId());
        property.setDescription(settings.getName());
        property.setMirrored(settings.isFixed());
        RotatableTexture model = settings.getModel();
        if (model == null) {
            return property;
        }
        property.setTextureLength(model.getWidth());
        property.setTextureWidth(model.getHeight());
        property.setTexturePosition(new AcsVector3f(model.getOffsetX(), model.getOffsetY(), 0));
        property.setTextureAngle(model.getRotation());
        return property;
    }

    //Offsets each footprint edge and intersects neighbouring offset edges
    public List<Point3D> computeOutline(float margin) {
        // Clearance is margin plus getHalfWallInWidth. For each edge, floats 6-7 and 9-10 of the
        // offset quad give two points, stored at Y 0 with plan y negated, second before first. A
        // null point ends the scan early, and the edges collected so far are still closed into a
        // ring.
        float half = RulerManager.getInstance().getHalfWallInWidth();
        float clearance = margin + half;
        List<Point3D> result = new ArrayList<Point3D>();
        int count = footprint.size();
        for (int i = 0; i < count; i++) {
            Point3D firstPoint = footprint.get(i);
            Point3D secondPoint = footprint.get((i + 1) % count);
            if (firstPoint == null || secondPoint == null) {
                break;
            }
            LineSegment segment = new LineSegment(firstPoint, secondPoint);
            float[] edges = segment.getOffsetQuad(clearance, margin);
            //Add new line
            Point3D point1 = new Point3D(edges[6], 0.0f, -edges[7]);
            Point3D point2 = new Point3D(edges[9], 0.0f, -edges[10]);
            result.add(point2);
            result.add(point1);
        }
        //Create crossedLine points
        List<Point3D> cache = new ArrayList<Point3D>();
        int sum = result.size();
        // Each offset edge is intersected with the next, the last wrapping to the first, so n
        // edges give n corners, with corner i between edges i and i+1.
        for (int i = 0; i < sum / 2; i++) {
            Point3D point1 = result.get(i * 2);
            Point3D point2 = result.get((i * 2 + 1) % sum);
            Point3D point3 = result.get((i * 2 + 2) % sum);
            Point3D point4 = result.get((i * 2 + 3) % sum);
            Point3D newPoint = intersect(point1, point2, point3, point4);
            cache.add(newPoint);
        }
        return cache;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * At most one image, built from the model's original bitmap under a fixed file name.
     */
    public List<NamedImage> getTextures() {
        List<NamedImage> result = new ArrayList<NamedImage>();
        if (settings == null) {
            return result;
        }
        RotatableTexture model = settings.getModel();
        if (model == null) {
            return result;
        }
        NamedImage image = new NamedImage("1.jpg", model.getOriginalBitmap());
        result.add(image);
        return result;
    }

    /**
     * The model's cache can itself be null; the ceiling draws then skip the texture.
     */
    protected TextureHolder getTexture(PictureItem settings) {
        if (settings == null) {
            return null;
        }
        if (settings.getModel() == null) {
            return null;
        }
        RotatableTexture model = settings.getModel();
        TextureHolder texture = model.getCache();
        return texture;
    }

    protected abstract void loadTexture();

    //Get min/max corner for textureBuffer
    protected void computeBounds(float[] points) {
        // Only X and Z are scanned; both corners keep the first vertex's Y, which buildVertices
        // gives to every vertex. X 0..4 and Z -3..0 at height h give min (0,h,-3) and max (4,h,0).
        // Empty input leaves both corners null.
        if (points.length == 0) {
            return;
        }
        this.minCorner = new AcsVector3f(points[0], points[1], points[2]);
        this.maxCorner = new AcsVector3f(points[0], points[1], points[2]);
        //Skip first point
        for (int i = 1; i < points.length / 3; i++) {
            int index = i * 3;
            float minX = points[index];
            float minZ = points[index + 2];
            if (minX < minCorner.x) {
                minCorner.x = minX;
            }
            if (minZ < minCorner.z) {
                minCorner.z = minZ;
            }
            if (minX > maxCorner.x) {
                maxCorner.x = minX;
            }
            if (minZ > maxCorner.z) {
                maxCorner.z = minZ;
            }
        }
    }

    /**
     * Tests the point against the footprint laid at Y 0 by getBottomFootprint.
     */
    public boolean containsPoint(Point3D point) {
        if (point == null) {
            return false;
        }
        //Use ground area
        List<Point3D> area = getBottomFootprint();
        boolean result = GeometryHelper.getInstance().isPointInPolygonPoints(point, area);
        return result;
    }
}
