/*
 * A floor surface built from a polygon outline, with its own shadow light and native shadow
 * resources. The constructor records the polygon's area, group and visibility, places a light over
 * the bounding-box center, and merges the child polygons into one set of buffers.
 * updateShadowCamera must then run to fill the shadow id, shadow matrix and light position buffer
 * that both draw paths pass to JniD3ShaderFactory.drawFloor. draw works only when shadows are
 * enabled and drawWithLights only when they are not, so calling both each frame draws each floor
 * once.
 */
package app.ceiling;

import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.jni.d3.JniD3ShaderFactory;
import com.jalbevik.acs.jni.d3.JniD3ShadowFactory;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderLightVO;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.acs.webview.SceneRenderer;
import app.crop.LampRegistry;
import app.crop.OffsetHelper;
import app.crop.PictureItem;
import app.crop.RulerManager;
import app.crop.TextureHolder;
import app.floorplan.ColorPalette;
import app.floorplan.LightType;
import app.floorplan.Point3D;
import app.floorplan.SurfaceType;
import app.furniture.FurnitureModel;
import app.geometry.Polygon;
import app.error.ErrorReporter;
import app.util.AppSettings;
import app.util.GeometryHelper;

public class ShadowFloor extends ModelObject {

    /**
     * Both color buffers are static and shared by every floor; getColorBuffer picks the second one
     * for selected or highlighted meshes.
     */
    private static FloatBuffer defaultColors  = 
            GeometryHelper.getInstance()
            .toFloatBuffer(ColorPalette.GRAY_65_FAINT.toArray());

    private static FloatBuffer shadowColors   = 
            GeometryHelper.getInstance()
            .toFloatBuffer(ColorPalette.STEEL_BLUE_FAINT.toArray());

    protected String groupName;

    /**
     * Stays 0, and shadowMatrix and lightPositionBuffer stay null, until updateShadowCamera runs.
     */
    protected int    shadowId;

    protected float[] shadowMatrix;

    protected AcsVector3f lightPosition;
    /**
     * Used as a camera target point rather than a vector: initPosition sets it one unit along z
     * from the center.
     */
    protected AcsVector3f lightDirection;

    protected FloatBuffer lightPositionBuffer;
    protected FloatBuffer reflectionPositionBuffer;

    protected AcsVector3f centerPosition;

    private float area;

    private boolean visible;

    /**
     * Keyed by model name, so adding a flood with an existing name replaces it.
     */
    private Map<String, FurnitureModel> floodLights;

    private List<Polygon> children;

    private int childrenCount;

    private IntBuffer childrenNodeCountBuffer;

    private FloatBuffer childrenNodeLocationBuffer;

    AcsVector3f tempVector = new AcsVector3f();

    public ShadowFloor(String name, List<Point3D> points, Polygon model) {

        // The base object is named with the "_f" suffix, while initPosition sets label to the
        // unsuffixed name, which keys the native shadow calls.
        super(toFloorName(name), points, new AcsVector3f(0, 1, 0), SurfaceType.FLOOR);

        groupName = null;

        shadowId = 0;

        shadowMatrix = null;

        lightPosition = new AcsVector3f(0, 0, 0);
        lightDirection = new AcsVector3f(0, 0, 1);

        lightPositionBuffer = null;
        reflectionPositionBuffer = null;

        centerPosition = new AcsVector3f(0, 0, 0);

        area = 0;

        visible = true;

        floodLights = new HashMap<String, FurnitureModel>();

        children = new ArrayList<Polygon>();

        childrenCount = 0;
        childrenNodeCountBuffer = GeometryHelper.getInstance().getZeroIndexBuffer();
        childrenNodeLocationBuffer = GeometryHelper.getInstance().getZeroVertexBuffer();

        try {

            // With no model the floor keeps a zero area, no group, and the zero index and vertex
            // buffers set above.
            if (model == null)
                return;

            initPosition(name, model.computeArea(), model.getLabel());

            setChildren(model.getChildren());

            visible = model.isVisible();
        }
        catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    private FloatBuffer getColorBuffer() {

        if (mesh.isSelected() || mesh.isHighlighted())
            return shadowColors;

        return defaultColors;
    }

    private List<Point3D> mirrorPoints(List<Point3D> points) {

        List<Point3D> result = new ArrayList<Point3D>();

        RulerManager scaler = RulerManager.getInstance();

        // Each 2D point becomes a point on the ground plane: x is kept, y is set to 0 and the 2D y
        // is negated into z, so (3, 5) maps to (3, 0, -5).
        for (Point3D item : scaler.combineAll(points)) {

            float x = item.getX();
            float y = 0;

            //mirror the z
            float z = -item.getY();

            result.add(new Point3D(x, y, z));
        }

        return result;
    }

    private float computeLightHeight() {

        float width = 0;

        float deltaX = maxCorner.x - minCorner.x;

        float deltaY = maxCorner.z - minCorner.z;

        // The larger of the x and z extents is used, so extents 8 and 12 give 12.
        if (deltaX >= deltaY)
            width = deltaX;
        else
            width = deltaY;

        // Height grows with the square of the larger horizontal extent: an extent of 64 gives
        // 64*64/1024 = 4.
        float height = width * width  / 1024.0f ;

        return height;
    }

    public static String toFloorName(String name) {

        if (name == null)
            return null;

        // Appends "_f", so room_3 becomes room_3_f; collectFloorProperties uses the same form to
        // match floor names.
        return name + "_f";
    }

    public static int parseFloorIndex(String nodeName) {

        // Example: room_3_f is stripped to room_3 and split on "_" into room and 3, giving 3. A
        // name without a second part gives -1, and a non-numeric second part throws
        // NumberFormatException.
        String name = stripFloorSuffix(nodeName);

        if (name == null)
            return -1;

        String[] parts = name.split("_");

        if (parts.length < 2)
            return -1;

        return Integer.valueOf(parts[1]);
    }

    public static String stripFloorSuffix(String nodeName) {

        if (nodeName == null)
            return null;

        // Splits on every "_f", not only a trailing one, so a_foo_f gives a. The name "_f" alone
        // splits to an empty array and returns null.
        String[] parts = nodeName.split("_f");

        if (parts.length < 1)
            return null;

        return parts[0];
    }

    private void setChildren(List<Polygon> values) {

        // The list is kept as given. When it is empty, the zero buffers from the constructor stay
        // in place and childrenCount stays 0.
        children = values;

        if (children.size() <= 0)
            return;

        List<Polygon> result = new ArrayList<Polygon>();

        // Each child outline is mirrored onto the ground plane and merged into one polygon, whose
        // vertex count and buffers drawWithLights passes to the shader.
        for (Polygon model : children) {

            List<Point3D> points = mirrorPoints(model.getPoints());

            Polygon polygon = new Polygon(model.getName(), 
                    model.getLabel(), points, false);

            result.add(polygon);
        }

        Polygon merger = new Polygon();

        merger.addChildren(result);

        childrenCount = merger.getVertexCount(); 
        childrenNodeCountBuffer = merger.getIndexBuffer(); 
        childrenNodeLocationBuffer = merger.getVertexBuffer(); 
    }

    private void initPosition(String name, float area, String groupName) {

        label = name;

        this.groupName = groupName;

        // The area field holds the model's area here, and getTotalArea sums these values.
        this.area = area;

        // The floor points to itself, so draw and drawWithLights read light and shadow data from
        // this object.
        floor = this;

        mesh.setOwner(this);

        // Without bounds, the light stays at the origin and lightDirection at (0, 0, 1).
        if (minCorner == null)
            return;

        if (maxCorner == null)
            return;

        AcsVector3f center = new AcsVector3f();

        center.x = ( minCorner.x + maxCorner.x ) * 0.5f;

        center.y = 0;

        center.z = ( minCorner.z + maxCorner.z ) * 0.5f;

        float rulerHeight = RulerManager.getInstance().getWallHeight();

        lightPosition.x = center.x;
        // Example: bounds from x 0 to 64 and z 0 to 32 give center (32, 0, 16). With a wall height
        // of 10, the light sits at (32, 14, 16).
        lightPosition.y = computeLightHeight() + rulerHeight;
        lightPosition.z = center.z;

        lightDirection.x = center.x;
        lightDirection.y = 0;
        lightDirection.z = center.z + 1;

        centerPosition.x = center.x;
        centerPosition.y = rulerHeight;
        centerPosition.z = center.z;
    }

    private boolean containsAngle(List<Float> directions, float angle) {

        for (Float item : directions) {
            // Two angles match when they are within 1 degree, allowing for wrap: 0.5 and 359.8
            // differ by 359.3, which is at least 359, and 360 against 0 gives 0.
            float delta = Math.abs(item - angle) % 360;
            if (delta <= 1 || delta >= 359)
                return true;
        }

        return false;
    }

    @Override
    public void draw(float[] matrix) {

        try {

            if (floor == null)
                return;

            // Drawn here only when shadows are enabled; drawWithLights handles the opposite case.
            if (!isShadowEnabled())
                return;

            JniD3ShaderLightVO input = new JniD3ShaderLightVO();

            input.setFinalMatrix(matrix);

            input.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());

            input.setShadowLightLocationBF(floor.getLightPositionBuffer());

            input.setFinalMatrixGY(floor.getShadowMatrix());

            input.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);

            input.setColorBF(getColorBuffer());

            List<FurnitureModel> floods = mesh.getLamps();

            input.setSpotLightCount(floods.size());

            input.setSpotLightLocationBF(LampRegistry.getInstance().getStartPoints(floods));

            input.setSpotLightDirectionBF(LampRegistry.getInstance().getEdgeVectors(floods));

            input.setPositionBF(vertexBuffer);

            input.setNormalBF(normalBuffer);

            TextureHolder holder = getTexture(settings);

            // Texture coordinates and id are set only when a texture holder exists; the shadow
            // texture id is set regardless.
            if (holder != null) {
                input.setTextureBF(textureBuffer);
                input.setTextureId(holder.getTextureId());
            }

            input.setTextureShadowId(floor.getShadowId());

            input.setAmbientBF(ambientBuffer);
            input.setDiffuseBF(diffuseBuffer);
            input.setSpecularBF(specularBuffer);

            input.setNodeSize(vertexCount);

            JniD3ShaderFactory.drawFloor(input);
        }
        catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    protected void loadTexture() {
    }

    @Override
    public void setSettings(PictureItem item) {
        super.setSettings(item);
        WallManager.getInstance().resetAll();
    }

    public void addFlood(FurnitureModel model) {

        if (model == null)
            return;

        // Only lights of the FLOOD type are kept; others are ignored.
        if (model.getLightType() != LightType.FLOOD)
            return;

        floodLights.put(model.getName(), model);
    }

    public void clearFloods() {
        floodLights.clear();
    }

    public void updateShadowCamera(float deltaX, float deltaY, float deltaZ) {

        AcsVector3f start = new AcsVector3f();

        start.x = lightPosition.x + deltaX;
        start.y = lightPosition.y + deltaY;
        start.z = lightPosition.z + deltaZ;

        //设置相机
        AcsVector3f end = new AcsVector3f();

        end.x = lightDirection.x + deltaX;
        end.y = lightDirection.y + deltaY;
        end.z = lightDirection.z + deltaZ;

        SceneRenderer.matrixState.setLightPosition(start.x, start.y, start.z);

        shadowId = JniD3ShadowFactory.createShadow(label);

        // Order matters: the camera looks from the shifted light to the shifted target with y as
        // up, the frustum is set next, and only then is the final matrix read into shadowMatrix.
        SceneRenderer.matrixState.setCamera(start.x, start.y, start.z,
                end.x, end.y, end.z,
                0, 1, 0);

        SceneRenderer.matrixState.setProjectionFrustum(-1.0f, 1.0f, -1.0f, 1, 0.75f, 500);

        shadowMatrix = SceneRenderer.matrixState.getFinalMatrix();

        // Unlike the camera, the stored light buffer uses the unshifted light position.
        lightPositionBuffer = OffsetHelper.getInstance().toOffsetBuffer(lightPosition);

        AcsVector3f mirror = new AcsVector3f();

        mirror.x = lightPosition.x;
        // The reflection point sits below the floor plane at y equal to -20 times the light
        // height, so a light at height 4 gives -80.
        mirror.y = -20 * lightPosition.y;
        mirror.z = lightPosition.z;

        reflectionPositionBuffer = OffsetHelper.getInstance().toOffsetBuffer(mirror);
    }

    public void destroyShadow() {
        JniD3ShadowFactory.destoryShadow(label);
    }

    public float getArea() {
        return area;
    }

    public List<Polygon> getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    public int getChildrenNodeCount() {
        return childrenCount;
    }

    public IntBuffer getChildrenNodeCountBuffer() {
        return childrenNodeCountBuffer;
    }

    public FloatBuffer getChildrenNodeLocationBuffer() {
        return childrenNodeLocationBuffer;
    }

    public FloatBuffer getFloodPositions() {

        int itemCount = floodLights.size();

        // With no floods the floor's own light position buffer is returned, and getFloodCount
        // reports 1 to match.
        if (itemCount <= 0) {
            return getLightPositionBuffer();
        }

        int index = 0;

        float[] result = new float[itemCount * 3];

        for (FurnitureModel model : floodLights.values()) {

            //落地灯的中心
            AcsVector3f center = OffsetHelper.getInstance().offsetVector(model.item.getCenter());

            // A null center skips the model without advancing index, leaving zeros at the end of
            // the array.
            if (center == null)
                continue;

            int subIndex = index * 3;

            result[subIndex] = center.x;
            result[subIndex + 1] = center.y;
            result[subIndex + 2] = center.z;

            index = index + 1;
        }

        return GeometryHelper.getInstance().toFloatBuffer(result);
    }

    public int getFloodCount() {

        int itemCount = floodLights.size();

        if (itemCount <= 0)
            return 1;

        return itemCount;
    }

    public String getGroupName() {
        return groupName;
    }

    public FloatBuffer getReflectionPositionBuffer() {
        return reflectionPositionBuffer;
    }

    /**
     * Collects each footprint edge's direction plus its 90, 180 and 270 degree turns. Each is
     * lifted by 360 when below baseline and dropped if within 1 degree of one already kept. It
     * sorts them and returns the entry after the one within 0.1 of baseline, wrapping to the
     * first. Example: a rectangle with edges at 0, 90, 180 and 270 and baseline 90 gives 90, 180,
     * 270, 360, so 180 is returned. With no entry at baseline the smallest is returned; fewer than
     * two points give 0.
     */
    public float findFreeAngle(float baseline) {

        List<Point3D> path = getFootprint();

        int totalSize = path.size();

        if (totalSize < 2)
            return 0;

        List<Float> directions = new ArrayList<Float> ();

        for (int index = 0; index < totalSize; index++) {

            Point3D start = path.get(index);

            Point3D end = path.get((index + 1) % totalSize);

            Float direction = GeometryHelper.getInstance().getDirectionAngle(start, end);

            if (direction == null)
                continue;

            if (direction < baseline) {
                direction += 360.0f;
            }

            if (!containsAngle(directions, direction)) {
                directions.add(direction);
            }

            Float directionAngle = (direction + 90.0f) % 360.0f;
            if (directionAngle < baseline)
                directionAngle += 360.0f;

            if (!containsAngle(directions, directionAngle)) {
                directions.add(directionAngle);
            }

            directionAngle = (direction + 180.0f) % 360.0f;
            if (directionAngle < baseline)
                directionAngle += 360.0f;

            if (!containsAngle(directions, directionAngle)) {
                directions.add(directionAngle);
            }

            directionAngle = (direction + 270.0f) % 360.0f;
            if (directionAngle < baseline)
                directionAngle += 360.0f;

            if (!containsAngle(directions, directionAngle)) {
                directions.add(directionAngle);
            }
        }

        Collections.sort(directions);

        //查找基准角度之后的下一个方向
        int index = 0;

        int nextIndex = 0;

        int subSize = directions.size();

        for (index = 0; index < subSize; index++) {

            Float direction = directions.get(index);

            float delta = Math.abs(direction - baseline);

            if (!(delta <= 0.1f))
                continue;

            nextIndex = (index + 1) % subSize;

            break;
        }

        if (nextIndex >= subSize)
            nextIndex = 0;

        return directions.get(nextIndex);
    }

    public int getShadowId() {
        return shadowId;
    }

    public FloatBuffer getLightPositionBuffer() {
        return lightPositionBuffer;
    }

    public float[] getShadowMatrix() {
        return shadowMatrix;
    }

    @Override
    public void drawWithLights(float[] matrix) {

        try {

            if (floor == null)
                return;

            // Skips floors that draw in the shadow pass. This pass also sends the merged child
            // polygons and uses the mesh's own color buffer.
            if (isShadowEnabled())
                return;

            JniD3ShaderLightVO input = new JniD3ShaderLightVO();

            input.setFinalMatrix(matrix);

            input.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());

            input.setShadowLightLocationBF(floor.getLightPositionBuffer());

            input.setFinalMatrixGY(floor.getShadowMatrix());

            input.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);

            input.setColorBF(mesh.getColorBuffer());

            List<FurnitureModel> floods = mesh.getLamps();

            input.setSpotLightCount(floods.size());
            input.setSpotLightLocationBF(LampRegistry.getInstance().getStartPoints(floods));
            input.setSpotLightDirectionBF(LampRegistry.getInstance().getEdgeVectors(floods));

            input.setChildrenCount(getChildCount());

            input.setChildrenNodeCountBF(getChildrenNodeCountBuffer());
            input.setChildrenNodeCount(getChildrenNodeCount());
            input.setChildrenNodeLocationBF(getChildrenNodeLocationBuffer());

            input.setPositionBF(vertexBuffer);

            input.setNormalBF(normalBuffer);

            TextureHolder holder = getTexture(settings);

            if (holder != null) {
                input.setTextureBF(textureBuffer);
                input.setTextureId(holder.getTextureId());
            }

            input.setTextureShadowId(floor.getShadowId());

            input.setAmbientBF(ambientBuffer);
            input.setDiffuseBF(diffuseBuffer);
            input.setSpecularBF(specularBuffer);

            input.setNodeSize(vertexCount);

            JniD3ShaderFactory.drawFloor(input);
        }
        catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    public boolean isShadowEnabled() {

        AppSettings settings = AppSettings.getInstance();

        // The shadow-hide setting forces shadows off. Otherwise a floor needs settings that
        // are fixed.
        if (settings.isShadowHide()) {
            return false;
        }

        if (this.settings == null)
            return false;

        return this.settings.isFixed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void rebind() {
        JniD3ShadowFactory.rebindShadow(label);
    }

    public void removeFlood(String name) {

        if (name == null)
            return;

        floodLights.remove(name);
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    @Override
    public float getBaseHeight() {
        // Floors sit at height 0, matching the y of 0 used for mirrored points and the light
        // center.
        return 0.0f;
    }

    public void setGroupName(String name) {
        groupName = name;
    }
}
