/*
 * Draws a ceiling over a floor's footprint, with regions whose edges become lit wall nodes. The
 * parent constructor builds the mesh and triangulated vertices at the lowered height from
 * getBaseHeight. This constructor then derives a copy mirrored through Y = 0. Regions arrive
 * through addRegion, which recomputes the packed node buffers that both draw paths give the native
 * ceiling shader. draw renders the mirrored copy only when the floor has shadows enabled.
 * drawWithLights renders the real geometry and then one light pass per region node.
 */
package app.ceiling;

import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.jni.d3.JniD3ShaderFactory;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderCeilingVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderLightVO;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import app.acs.webview.SceneRenderer;
import app.crop.LampRegistry;
import app.crop.RulerManager;
import app.crop.TextureHolder;
import app.floorplan.Point3D;
import app.floorplan.SurfaceType;
import app.furniture.FurnitureModel;
import app.util.GeometryHelper;
import app.error.ErrorReporter;

public class CeilingObject extends ModelObject {
    protected float[] flippedVertices = null; //Vertices in reversed order with negated Y
    protected FloatBuffer flippedVertexBuffer = null; //Buffer of flippedVertices
    protected FloatBuffer flippedNormalBuffer = null; //Reversed normal vectors
    protected FloatBuffer flippedTextureBuffer = null; //UV buffer for flippedVertices
    /**
     * Regions in insertion order; the three node fields below are derived from this list and kept
     * in step only by addRegion.
     */
    private List<CeilingRegion> regions = new ArrayList<CeilingRegion>();
    /**
     * Regions of 4 and 3 scaled points give 7.
     */
    private int nodeCount = 0; //Region node count
    private IntBuffer nodeCountBuffer = GeometryHelper.getInstance().getZeroIndexBuffer(); //Region node count buffer
    private FloatBuffer nodeLocationBuffer = GeometryHelper.getInstance().getZeroVertexBuffer(); //Region node location buffer
    public CeilingObject(String fixtureName, ShadowFloor floorObject) {
        // The mesh and vertices take the name with the _c suffix. The up vector (0,-1,0) makes
        // buildVertices store the triangles in reversed order.
        super(withCeilingSuffix(fixtureName), floorObject, new AcsVector3f(0, -1, 0), SurfaceType.CEILING);
        try {
            // label keeps the name without the suffix, so getLabel and getName differ for a
            // ceiling.
            this.label = fixtureName;
            mesh.setOwner(floorObject);
            // This needs the vertices filled by the parent constructor. If that constructor
            // failed, this throws, the error is reported and the flipped buffers stay null.
            flippedVertices = reversedVertices();
            this.flippedVertexBuffer = GeometryHelper.getInstance().toFloatBuffer(flippedVertices);
            // Reordered the same way as the positions, so each normal stays paired with its
            // vertex.
            float[] reverseNormals = reversedNormals();
            this.flippedNormalBuffer = GeometryHelper.getInstance().toFloatBuffer(reverseNormals);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Renders one region edge node with the native light shader. It uses the node's own face
     * positions and normals, a light at the region's offset center buffer, and the floor's flood
     * lights, shadow matrix and shadow texture.
     */
    private void drawLight(float[] finalMatrix, Wall cellArea, FloatBuffer currCellLocationBuffer) {
        JniD3ShaderLightVO lightVO = new JniD3ShaderLightVO();
        lightVO.setFinalMatrix(finalMatrix);
        lightVO.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());
        lightVO.setShadowLightLocationBF(currCellLocationBuffer);
        lightVO.setFinalMatrixGY(floor.getShadowMatrix());
        lightVO.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
        lightVO.setColorBF(mesh.getColorBuffer());
        lightVO.setFloodLightCount(floor.getFloodCount());
        lightVO.setFloodLightLocationBF(floor.getFloodPositions());
        //No spotlights are passed for the node light pass
        List<FurnitureModel> furnitures = new ArrayList<FurnitureModel>();
        lightVO.setSpotLightCount(furnitures.size());
        lightVO.setSpotLightLocationBF(LampRegistry.getInstance().getStartPoints(furnitures));
        lightVO.setSpotLightDirectionBF(LampRegistry.getInstance().getEdgeVectors(furnitures));
        lightVO.setPositionBF(cellArea.getFaceVertexBuffer());
        lightVO.setNormalBF(cellArea.getFaceNormalBuffer());
        lightVO.setTextureShadowId(floor.getShadowId());
        lightVO.setAmbientBF(ambientBuffer);
        lightVO.setDiffuseBF(diffuseBuffer);
        lightVO.setSpecularBF(specularBuffer);
        lightVO.setNodeSize(6);
        JniD3ShaderFactory.drawLight(lightVO);
    }
    /**
     * One center buffer per region is reused for all its nodes. An exception from any node stops
     * the remaining nodes and regions for this call and is reported once.
     */
    private void drawLights(float[] finalMatrix) {
        try {
            for (CeilingRegion ceilingRegion : regions) {
                List<Wall> cellAreas = ceilingRegion.getNodes();
                FloatBuffer currCellLocationBuffer = ceilingRegion.getBuffer();
                for (Wall cellArea : cellAreas) {
                    drawLight(finalMatrix, cellArea, currCellLocationBuffer);
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Copies the normals in reversed vertex order with no sign change. For three vertices, normal
     * 0 goes to slot 2, normal 2 goes to slot 0 and the middle one stays put.
     */
    private float[] reversedNormals() {
        float[] normals = this.vertexNormals;
        int vertexCount = normals.length / 3;
        float[] reversed = new float[vertexNormals.length];
        for (int i = 0; i < vertexCount; i++) {
            int originI = i * 3;
            int reversedI = (vertexCount - i - 1) * 3;
            reversed[reversedI] =  this.vertexNormals[originI];
            reversed[reversedI + 1] =  this.vertexNormals[originI + 1];
            reversed[reversedI + 2] =  this.vertexNormals[originI + 2];
        }
        return reversed;
    }

    /**
     * Negates Y and reverses the whole array, which reverses each triangle's vertex order and so
     * undoes the winding flip the mirror causes. (1,2,3),(4,5,6) become (4,-5,6),(1,-2,3). X and Z
     * are unchanged, so minCorner and maxCorner still fit these points.
     */
    private float[] reversedVertices() {
        float[] positions = this.vertices;
        int vertexCount = positions.length / 3;
        float[] reversed = new float[vertices.length];
        for (int i = 0; i < vertexCount; i++) {
            int originI = i * 3;
            int reversedI = (vertexCount - i - 1) * 3;
            reversed[reversedI] =  this.vertices[originI];
            float oldValue = this.vertices[originI + 1]; //Y
            reversed[reversedI + 1] = -oldValue;
            reversed[reversedI + 2] =  this.vertices[originI + 2];
        }
        return reversed;
    }

    /**
     * Appends _c, so A becomes A_c; null stays null.
     */
    public static String withCeilingSuffix(String fixtureName) {
        if (fixtureName == null) {
            return null;
        }
        return fixtureName + "_c";
    }

    /**
     * Regions of 4 and 3 scaled points give 7; an empty list gives 0.
     */
    private int countNodes(List<CeilingRegion> regions) {
        int total = 0;
        int count = regions.size();
        for (int i = 0; i < count; i++) {
            CeilingRegion ceilingRegion = regions.get(i);
            List<Point3D> scaledPoints = ceilingRegion.getScaledPoints();
            total += scaledPoints.size();
        }
        return total;
    }

    /**
     * One count per region in list order, e.g. [4, 3], matching the runs packed by
     * buildNodeLocations.
     */
    private IntBuffer buildNodeCounts(List<CeilingRegion> regions) {
        int count = regions.size();
        int[] counts = new int[count]; //Node count per region
        for (int i = 0; i < count; i++) {
            CeilingRegion ceilingRegion = regions.get(i);
            List<Point3D> scaledPoints = ceilingRegion.getScaledPoints();
            int pointCount = scaledPoints.size();
            counts[i] = pointCount;
        }
        IntBuffer nodeCountBuffer = GeometryHelper.getInstance().toIntBuffer(counts);
        return nodeCountBuffer;
    }

    /**
     * Packs every region's scaled points one after another as X,Y,Z floats. The array is sized
     * from the nodeCount field, so countNodes must already have run on the same list. With regions
     * of 4 and 3 points it holds 21 floats, and the second region starts at float 12.
     */
    private FloatBuffer buildNodeLocations(List<CeilingRegion> regions) {
        if (regions.size() <= 0) {
            return GeometryHelper.getInstance().getZeroVertexBuffer();
        }
        int length = nodeCount * 3;
        float[] nodeLocations = new float[length];
        int count = regions.size();
        //Fill nodes
        int accumulative = 0;
        for (int i = 0; i < count; i++) {
            CeilingRegion ceilingRegion = regions.get(i);
            List<Point3D> points = ceilingRegion.getScaledPoints();
            for (int k = 0; k < points.size(); k++) {
                Point3D point = points.get(k);
                int startIndex = k * 3 + accumulative;
                nodeLocations[startIndex] = point.getX();
                nodeLocations[startIndex + 1] = point.getY();
                nodeLocations[startIndex + 2] = point.getZ();
            }
            accumulative += points.size() * 3;
        }
        FloatBuffer buffer = GeometryHelper.getInstance().toFloatBuffer(nodeLocations);
        return buffer;
    }

    /**
     * Mirrored pass, skipped unless the floor exists, is visible, has shadows enabled and has at
     * least one region. It sends the flipped positions, normals and UVs with the registry's
     * negated start points and mirrored edge vectors, and makes no per-node light pass.
     */
    @Override
    public void draw(float[] finalMatrix) {
        try {
            if (this.floor == null) {
                return;
            }
            if (!this.floor.isVisible()) {
                return;
            }
            if (!this.floor.isShadowEnabled()) {
                return;
            }
            int regionCount = regions.size();
            if (regionCount == 0) {
                return;
            }

            JniD3ShaderCeilingVO material = new JniD3ShaderCeilingVO();
            material.setFinalMatrix(finalMatrix);
            material.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());
            material.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
            material.setColorBF(mesh.getColorBuffer());
            List<FurnitureModel> furnitures = this.mesh.getLamps();
            material.setSpotLightCount(furnitures.size());
            material.setSpotLightLocationBF(LampRegistry.getInstance().getNegatedStartPoints(furnitures));
            material.setSpotLightDirectionBF(LampRegistry.getInstance().getMirroredEdgeVectors(furnitures));
            material.setCeilingCount(regionCount);
            material.setCeilingNodeCountBF(getNodeCountBuffer());
            material.setCeilingNodeCount(getNodeCount());
            material.setCeilingNodeLocationBF(getNodeLocationBuffer());
            material.setPositionBF(flippedVertexBuffer);
            material.setNormalBF(flippedNormalBuffer);
            // The texture is bound only while the picture's cache holds one; otherwise the ceiling
            // draws without UVs or a texture id.
            TextureHolder cache = getTexture(settings);
            if (cache != null) {
                material.setTextureBF(flippedTextureBuffer);
                material.setTextureId(cache.getTextureId());
            }
            material.setAmbientBF(ambientBuffer);
            material.setDiffuseBF(diffuseBuffer);
            material.setSpecularBF(specularBuffer);
            // vertexCount comes from the parent's triangulation and fits both the flipped and the
            // real buffers, which have the same length.
            material.setNodeSize(vertexCount);
            JniD3ShaderFactory.drawCeiling(material);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    protected int getRegionCount() {
        return regions.size();
    }

    /**
     * Returns the live list, not a copy; getRegionList returns the same list.
     */
    public List<CeilingRegion> getRegions() {
        return this.regions;
    }

    protected int getNodeCount() {
        return nodeCount;
    }

    protected IntBuffer getNodeCountBuffer() {
        return nodeCountBuffer;
    }

    protected FloatBuffer getNodeLocationBuffer() {
        return nodeLocationBuffer;
    }

    public List<CeilingRegion> getRegionList() {
        return regions;
    }

    /**
     * Null is ignored and duplicates are not checked, so adding a region twice counts its nodes
     * twice. The node fields are rebuilt only here, so regions put straight into the list from
     * getRegions stay uncounted until the next call. countNodes must run before
     * buildNodeLocations, which reads nodeCount.
     */
    public void addRegion(CeilingRegion ceilingRegion) {
        if (ceilingRegion == null) {
            return;
        }
        this.regions.add(ceilingRegion);
        //Refresh variants
        this.nodeCount = countNodes(regions);
        this.nodeCountBuffer = buildNodeCounts(regions);
        this.nodeLocationBuffer = buildNodeLocations(regions);
    }

    /**
     * Full pass that, unlike draw, does not need shadows enabled. It draws the real vertex, normal
     * and UV buffers with unmodified lamp data, then drawLights adds one draw per region node. An
     * exception in the ceiling draw skips the node passes.
     */
    @Override
    public void drawWithLights(float[] finalMatrix) {
        try {
            if (floor == null) {
                return;
            }
            if (!floor.isVisible()) {
                return;
            }
            int regionCount = regions.size();
            if (regionCount == 0) {
                return;
            }

            JniD3ShaderCeilingVO material = new JniD3ShaderCeilingVO();
            material.setFinalMatrix(finalMatrix);
            material.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());
            material.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
            material.setColorBF(mesh.getColorBuffer());
            List<FurnitureModel> furnitures = this.mesh.getLamps();
            material.setSpotLightCount(furnitures.size());
            material.setSpotLightLocationBF(LampRegistry.getInstance().getStartPoints(furnitures));
            material.setSpotLightDirectionBF(LampRegistry.getInstance().getEdgeVectors(furnitures));
            material.setCeilingCount(regionCount);
            material.setCeilingNodeCountBF(getNodeCountBuffer());
            material.setCeilingNodeCount(getNodeCount());
            material.setCeilingNodeLocationBF(getNodeLocationBuffer());
            material.setPositionBF(vertexBuffer);
            material.setNormalBF(normalBuffer);
            TextureHolder cache = getTexture(settings);
            if (cache != null) {
                material.setTextureBF(textureBuffer);
                material.setTextureId(cache.getTextureId());
            }
            material.setAmbientBF(ambientBuffer);
            material.setDiffuseBF(diffuseBuffer);
            material.setSpecularBF(specularBuffer);
            material.setNodeSize(vertexCount);
            JniD3ShaderFactory.drawCeiling(material);
            drawLights(finalMatrix);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    /**
     * Lowers the parent height by ratio times 0.15, so ratio 2 lowers it by 0.3. The parent
     * constructor calls this while building the mesh and vertices, so the ceiling is built at the
     * lowered height. It reads only floor and RulerManager, which are set by then.
     */
    @Override
    public float getBaseHeight() {
        float parentHeight = super.getBaseHeight();
        float delta = RulerManager.getInstance().getRatio() * 0.15f;
        float result = parentHeight - delta;
        return result;
    }

    /**
     * Runs at the end of setSettings, after the picture cache is updated. It maps UVs onto the
     * flipped vertices using the bounds of the unflipped ones, which agree in X and Z.
     */
    @Override
    protected void loadTexture() {
        if (settings == null) {
            return;
        }
        if (settings.getModel() == null) {
            return;
        }
        flippedTextureBuffer = settings.getModel().createUvBuffer(flippedVertices, this.minCorner, this.maxCorner);
    }

    /**
     * True only for a point inside the footprint laid at Y 0 and outside every region's scaled
     * outline. With no regions, every point gives false, unlike the parent check.
     */
    @Override
    public boolean containsPoint(Point3D point) {
        if (point == null) {
            return false;
        }
        //A point inside any ceiling region is rejected
        int regionCount = regions.size();
        if (regionCount == 0) {
            return false;
        }
        for (CeilingRegion ceilingRegion : regions) {
            List<Point3D> area = ceilingRegion.getScaledPoints();
            boolean inside = GeometryHelper.getInstance().isPointInPolygonPoints(point, area);
            if (inside) {
                return false;
            }
        }
        List<Point3D> bottomFoot = getBottomFootprint();
        boolean result = GeometryHelper.getInstance().isPointInPolygonPoints(point, bottomFoot);
        return result;
    }
}
