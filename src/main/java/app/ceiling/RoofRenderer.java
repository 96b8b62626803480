/*
 * ModelObject for a roof surface tied to a ShadowFloor, named by appending "_o" to the floor
 * label. The constructor derives its own position and normal buffers by reversing the inherited
 * vertex and normal triples, mirroring y in the positions; draw() uses those with mirrored lamp
 * data, while drawWithLights() uses the inherited vertex, normal and texture buffers with plain
 * lamp data. Both pass the floor's child outlines and, when a CeilingObject is found under the
 * label, its region outlines to the native roof shader. The attach and detach methods place or
 * destroy RoofObject instances as top paint on walls, going through the ceiling's regions when it
 * has any and otherwise through the floor group's walls. releaseAll calls save on whatever top
 * paint those walls carry.
 */
package app.ceiling;

import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.jni.d3.JniD3ShaderFactory;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderRoofVO;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import app.acs.webview.SceneRenderer;
import app.crop.LampRegistry;
import app.crop.RulerManager;
import app.crop.TextureHolder;
import app.crop.WallFinder;
import app.floorplan.SurfaceType;
import app.furniture.FurnitureItem;
import app.furniture.FurnitureModel;
import app.furniture.RoofObject;
import app.error.ErrorReporter;
import app.util.GeometryHelper;

/**
 * Roof surface drawn above a floor
 */
public class RoofRenderer extends ModelObject {

    /**
     * Kept as an array besides its buffer because loadTexture builds texture coordinates from it.
     */
    protected float[] reversedPositions = null;
    /**
     * These three buffers serve draw() only; drawWithLights uses the inherited vertexBuffer,
     * normalBuffer and textureBuffer.
     */
    protected FloatBuffer positionBF = null;
    protected FloatBuffer normalBF = null;
    protected FloatBuffer textureBF = null;

    /**
     * The label becomes this object's label, roofNameOf(label) its name, and (0, -1, 0) the normal
     * handed to the superclass.
     */
    public RoofRenderer(String lightLabel, ShadowFloor light) {
        super(roofNameOf(lightLabel), light, new AcsVector3f(0f, -1f, 0f), SurfaceType.ROOF);
        try {
            label = lightLabel;
            floor = light;
            mesh.setOwner(light);

            // positionBF gets the reversed, y-mirrored vertices. normalBF gets vertexNormals in
            // reverse triple order, not y-mirrored. If construction throws, the error is reported
            // and these buffers stay null.
            reversedPositions = reversedPositionsCopy();
            GeometryHelper helper = GeometryHelper.getInstance();
            positionBF = helper.toFloatBuffer(reversedPositions);

            float[] reversedNormal = reversedNormals();
            normalBF = helper.toFloatBuffer(reversedNormal);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    /**
     * Looks up the ceiling under the label with CeilingObject's suffix; every caller treats a null
     * result as "no ceiling" and either skips ceiling data or returns.
     */
    private CeilingObject findCeiling() {
        String key = CeilingObject.withCeilingSuffix(label);
        return (CeilingObject) CeilingTemplate.getInstance().getNode(key);
    }

    // Copies the triples in reverse order
    private float[] reversedNormals() {
        // Example: normals (a, b, c, d, e, f) hold two triples; triple 0 is written at offset 3
        // and triple 1 at offset 0, giving (d, e, f, a, b, c). Floats beyond the last whole triple
        // stay 0.
        int count = vertexNormals.length / 3;
        float[] result = new float[vertexNormals.length];

        for (int i = 0; i < count; i++) {
            int leftOffset = (count - i - 1) * 3;
            int rightOffset = i * 3;
            result[leftOffset] = vertexNormals[rightOffset];
            leftOffset++;
            rightOffset++;
            result[leftOffset] = vertexNormals[rightOffset];
            leftOffset++;
            rightOffset++;
            result[leftOffset] = vertexNormals[rightOffset];
        }
        return result;
    }

    // Copies the triples in reverse order, mirroring y
    private float[] reversedPositionsCopy() {
        // Reversing the whole list reverses the vertex order inside every group of three, which
        // flips the winding of a triangle list. Example: (1, 2, 3, 4, 5, 6) becomes (4, -5, 6, 1,
        // -2, 3).
        int count = vertices.length / 3;
        float[] result = new float[vertices.length];

        for (int i = 0; i < count; i++) {
            int leftOffset = (count - i - 1) * 3;
            int rightOffset = i * 3;
            result[leftOffset] = vertices[rightOffset];
            leftOffset++;
            rightOffset++;
            result[leftOffset] = -vertices[rightOffset];
            leftOffset++;
            rightOffset++;
            result[leftOffset] = vertices[rightOffset];
        }
        return result;
    }

    /**
     * Example: "kitchen" gives "kitchen_o".
     */
    public static String roofNameOf(String shape) {
        return shape + "_o";
    }

    @Override
    public void draw(float[] finalMatrix) {
        try {
            // draw skips a missing floor, a hidden floor, or one with shadows disabled;
            // drawWithLights checks only the first two.
            if (floor == null) {
                return;
            }
            if (!floor.isVisible()) {
                return;
            }
            if (!floor.isShadowEnabled()) {
                return;
            }

            JniD3ShaderRoofVO vo = new JniD3ShaderRoofVO();
            vo.setFinalMatrix(finalMatrix);
            vo.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());
            vo.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
            vo.setColorBF(mesh.getColorBuffer());

            List<FurnitureModel> spots = mesh.getLamps();
            vo.setSpotLightCount(spots.size());
            LampRegistry lampRegistry = LampRegistry.getInstance();
            // draw pairs the y-mirrored geometry with the registry's negated start points and
            // mirrored edge vectors, where drawWithLights uses the plain ones.
            vo.setSpotLightLocationBF(lampRegistry.getNegatedStartPoints(spots));
            vo.setSpotLightDirectionBF(lampRegistry.getMirroredEdgeVectors(spots));

            CeilingObject ceiling = findCeiling();
            // Without a ceiling the halo width and ceiling fields are left unset on the value
            // object.
            if (ceiling != null) {
                vo.setHaloWidth(RulerManager.getInstance().getMinorStep());
                vo.setCeilingCount(ceiling.getRegionCount());
                vo.setCeilingNodeCountBF(ceiling.getNodeCountBuffer());
                vo.setCeilingNodeCount(ceiling.getNodeCount());
                vo.setCeilingNodeLocationBF(ceiling.getNodeLocationBuffer());
            }

            vo.setChildrenCount(floor.getChildCount());
            vo.setChildrenNodeCountBF(floor.getChildrenNodeCountBuffer());
            vo.setChildrenNodeCount(floor.getChildrenNodeCount());
            vo.setChildrenNodeLocationBF(floor.getChildrenNodeLocationBuffer());

            vo.setPositionBF(positionBF);
            vo.setNormalBF(normalBF);

            // textureBF is filled only by loadTexture, so until that runs a texture id can be sent
            // with a null texture buffer.
            TextureHolder texture = getTexture(settings);
            if (texture != null) {
                vo.setTextureBF(textureBF);
                vo.setTextureId(texture.getTextureId());
            }

            vo.setAmbientBF(ModelObject.ambientBuffer);
            vo.setDiffuseBF(ModelObject.diffuseBuffer);
            vo.setSpecularBF(ModelObject.specularBuffer);
            // vertexCount is inherited; the reversed buffers keep the original length, so the same
            // count applies.
            vo.setNodeSize(vertexCount);
            JniD3ShaderFactory.drawRoof(vo);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    /**
     * Replaces the roof paint of every target wall: existing paints are destroyed first, then the
     * given object goes on the first wall and each later wall gets a clone of the object placed
     * before it.
     */
    public synchronized void attachChildren(RoofObject gateway) {
        if (gateway == null) {
            return;
        }

        CeilingObject ceiling = findCeiling();
        if (ceiling == null) {
            return;
        }
        RoofObject loop = gateway;

        detachAll();

        List<CeilingRegion> lights = ceiling.getRegionList();
        if (lights.size() > 0) {
            for (int m = 0; m < lights.size(); m++) {
                CeilingRegion light = lights.get(m);
                List<Wall> nodes = light.getNodes();
                for (int n = 0; n < nodes.size(); n++) {
                    // Each further wall gets a copy of the previous one
                    if (m != 0 || n != 0) {
                        loop = loop.clone();
                    }
                    loop.setFloor(floor);
                    // In the region case each copy also records its region; the group-wall branch
                    // below sets only the floor.
                    loop.setLight(light);

                    Wall wall = nodes.get(n);
                    wall.setTopPaint(loop);
                }
            }
        } else {
            // With no regions the targets are the floor group's walls that their own WallRecord
            // names as front or mirror face; walls without a record are skipped.
            WallFinder finder = WallFinder.getInstance();
            List<Wall> nodes = finder.getWallsByGroup(floor.getGroupName());

            List<Wall> group = new ArrayList<>();
            for (Wall item : nodes) {
                WallRecord wallRecord = item.getWallRecord();
                if (wallRecord == null) {
                    continue;
                }
                // Identity comparison, so only the exact face objects held by the record qualify.
                if (item == wallRecord.getFrontFace()
                        || item == wallRecord.getMirrorFace()) {
                    group.add(item);
                }
            }

            for (int i = 0; i < group.size(); i++) {
                if (i != 0) {
                    loop = loop.clone();
                }
                loop.setFloor(floor);

                Wall wall = group.get(i);
                wall.setTopPaint(loop);
            }
        }
    }

    /**
     * Gives the passed object to the first wall that has no top paint yet and stops; if every wall
     * is taken nothing changes.
     */
    public synchronized void attachFirstFree(RoofObject light) {
        if (light == null) {
            return;
        }

        CeilingObject ceiling = findCeiling();
        if (ceiling == null) {
            return;
        }

        List<CeilingRegion> lights = ceiling.getRegionList();
        if (lights.size() > 0) {
            for (int m = 0; m < lights.size(); m++) {
                CeilingRegion region = lights.get(m);
                List<Wall> nodes = region.getNodes();
                for (int n = 0; n < nodes.size(); n++) {
                    Wall wall = nodes.get(n);
                    if (wall == null) {
                        continue;
                    }
                    if (wall.getTopPaint() == null) {
                        // Floor and region are assigned only once a free wall is found, so an
                        // unplaced object keeps its previous settings.
                        light.setFloor(floor);
                        light.setLight(region);
                        wall.setTopPaint(light);
                        return;
                    }
                }
            }
        } else {
            WallFinder finder = WallFinder.getInstance();
            List<Wall> nodes = finder.getWallsByGroup(floor.getGroupName());

            List<Wall> group = new ArrayList<>();
            for (Wall item : nodes) {
                WallRecord wallRecord = item.getWallRecord();
                if (wallRecord == null) {
                    continue;
                }
                if (item == wallRecord.getFrontFace()
                        || item == wallRecord.getMirrorFace()) {
                    group.add(item);
                }
            }

            for (int i = 0; i < group.size(); i++) {
                Wall wall = group.get(i);
                if (wall == null) {
                    continue;
                }
                if (wall.getTopPaint() == null) {
                    light.setFloor(floor);
                    wall.setTopPaint(light);
                    return;
                }
            }
        }
    }

    /**
     * Calls destroy on every top paint found; the wall's reference itself is not cleared by this
     * method.
     */
    public synchronized void detachAll() {
        CeilingObject ceiling = findCeiling();
        if (ceiling == null) {
            return;
        }

        List<CeilingRegion> lights = ceiling.getRegionList();
        if (lights.size() > 0) {
            for (CeilingRegion light : lights) {
                List<Wall> nodes = light.getNodes();
                for (Wall wall : nodes) {
                    RoofObject roof = wall.getTopPaint();
                    if (roof != null) {
                        roof.destroy();
                    }
                }
            }
        } else {
            // Unlike the attach methods, this branch covers every wall in the group, not only
            // front and mirror faces.
            WallFinder finder = WallFinder.getInstance();
            List<Wall> nodes = finder.getWallsByGroup(floor.getGroupName());
            for (Wall wall : nodes) {
                RoofObject roof = wall.getTopPaint();
                if (roof != null) {
                    roof.destroy();
                }
            }
        }
    }

    /**
     * Saves the top paint of the group's walls and then of every ceiling region's walls; a wall
     * reached both ways gets save called twice. The group walls are saved even when no ceiling
     * exists.
     */
    public void releaseAll() {
        // The group is looked up by getFloorName(), whereas the other wall lookups use
        // floor.getGroupName().
        String groupName = getFloorName();

        WallFinder finder = WallFinder.getInstance();
        List<Wall> nodes = finder.getWallsByGroup(groupName);
        for (Wall wall : nodes) {
            FurnitureItem item = wall.getTopPaint();
            if (item != null) {
                item.save();
            }
        }

        CeilingObject ceiling = findCeiling();
        if (ceiling == null) {
            return;
        }
        for (CeilingRegion light : ceiling.getRegionList()) {
            List<Wall> wallList = light.getNodes();
            for (Wall wall : wallList) {
                FurnitureItem item = wall.getTopPaint();
                if (item != null) {
                    item.save();
                }
            }
        }
    }

    @Override
    public void drawWithLights(float[] finalMatrix) {
        try {
            if (floor == null) {
                return;
            }
            if (!floor.isVisible()) {
                return;
            }

            JniD3ShaderRoofVO vo = new JniD3ShaderRoofVO();
            vo.setFinalMatrix(finalMatrix);
            vo.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());
            vo.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
            vo.setColorBF(mesh.getColorBuffer());

            List<FurnitureModel> spots = mesh.getLamps();
            vo.setSpotLightCount(spots.size());
            LampRegistry lampRegistry = LampRegistry.getInstance();
            vo.setSpotLightLocationBF(lampRegistry.getStartPoints(spots));
            vo.setSpotLightDirectionBF(lampRegistry.getEdgeVectors(spots));

            CeilingObject ceiling = findCeiling();
            if (ceiling != null) {
                vo.setHaloWidth(RulerManager.getInstance().getMinorStep());
                vo.setCeilingCount(ceiling.getRegionCount());
                vo.setCeilingNodeCountBF(ceiling.getNodeCountBuffer());
                vo.setCeilingNodeCount(ceiling.getNodeCount());
                vo.setCeilingNodeLocationBF(ceiling.getNodeLocationBuffer());
            }

            vo.setChildrenCount(floor.getChildCount());
            vo.setChildrenNodeCountBF(floor.getChildrenNodeCountBuffer());
            vo.setChildrenNodeCount(floor.getChildrenNodeCount());
            vo.setChildrenNodeLocationBF(floor.getChildrenNodeLocationBuffer());

            vo.setPositionBF(vertexBuffer);
            vo.setNormalBF(normalBuffer);

            TextureHolder texture = getTexture(settings);
            if (texture != null) {
                vo.setTextureBF(textureBuffer);
                vo.setTextureId(texture.getTextureId());
            }

            vo.setAmbientBF(ModelObject.ambientBuffer);
            vo.setDiffuseBF(ModelObject.diffuseBuffer);
            vo.setSpecularBF(ModelObject.specularBuffer);
            vo.setNodeSize(vertexCount);
            JniD3ShaderFactory.drawRoof(vo);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    protected void loadTexture() {
        if (settings == null) {
            return;
        }
        if (settings.getModel() == null) {
            return;
        }

        textureBF = settings.getModel().createUvBuffer(reversedPositions, minCorner, maxCorner);
    }
}
