/*
 * Builds and draws a flat textured furniture item, such as a picture or panel, from a source
 * picture's model texture, and keeps two GPU-ready node lists for it: lit nodes and mirrored
 * nodes. The constructors build or adopt a mesh group, compute its bounding box (item) through
 * updateFromNodes, then call onDeselect to rebuild both node lists and the per-side wall boxes.
 * When the item hangs on a wall, each node is passed to that wall's record, which fills holes on
 * its front or back face. updateBuffer draws the lit nodes and fillVertices draws the mirrored
 * ones through native shaders. Rotation, resizing and alignment edit the mesh vertices in place
 * and then rebuild the node lists.
 */
package app.furniture;

import android.graphics.Bitmap;

import com.jalbevik.acs.common.vo.load.AcsObjectProperty;
import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.jni.d3.JniD3ShaderFactory;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderLightVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderMirrorVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderTextureVO;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import app.acs.webview.SceneRenderer;
import app.camera.CameraManager;
import app.ceiling.WallRecord;
import app.ceiling.ModelObject;
import app.ceiling.ShadowFloor;
import app.ceiling.Wall;
import app.collision.AxisAlignedBox;
import app.collision.BoundingVolume;
import app.collision.OrientedBox;
import app.collision.ScreenPicker;
import app.error.ErrorReporter;
import app.floorplan.Direction;
import app.floorplan.MeshBuffer;
import app.floorplan.NamedImage;
import app.floorplan.Point3D;
import app.floorplan.SurfaceType;
import app.geometry.LineSegment;
import app.util.GeometryHelper;
import math.geometry.VectorMath;
import app.crop.AttachableRegistry;
import app.crop.GeometryData;
import app.crop.GroupItem;
import app.crop.MeshData;
import app.crop.PictureItem;
import app.crop.RotatableTexture;
import app.crop.RulerManager;
import app.crop.TextureHolder;
import app.crop.WallFinder;

public abstract class AbstractFurnitureNode extends FurnitureItem {
    /**
     * Mesh group whose children hold the vertex, normal and uv arrays; it stays null when
     * construction returns early, and several methods check for that.
     */
    protected GroupItem mesh = null;

    /**
     * Lit nodes, one per mesh child, built by rebuildLightNodes and drawn by updateBuffer.
     */
    protected List<MeshBuffer> lightNodes = new ArrayList<>();
    /**
     * Mirrored nodes, built by rebuildMirrorNodes from each child's mirrored buffers and drawn by
     * fillVertices.
     */
    protected List<MeshBuffer> mirrorNodes = new ArrayList<>();

    /**
     * One box per wall side face, rebuilt with the lit nodes and returned by getChildren.
     */
    protected List<OrientedBox> boxes = new ArrayList<>();

    protected float[] outlinePoints = null;
    protected PictureItem sourceInfo = null;
    protected AcsVector3f minCorner = null;
    protected AcsVector3f maxCorner = null;
    protected final float scale = 1.0f;

    /**
     * Saved by toObjectProperty only when a model texture exists.
     */
    protected Direction wallPaveType = Direction.UNKNOWN;

    public AbstractFurnitureNode(
            String name
            , PictureItem pictureItem
            , OrientedBox Obb)
    {
        // Builds the mesh from the picture and the given box. Any failure is reported rather than
        // thrown, so a caller can receive a partly initialised object that is still registered
        // only if nothing threw first.
        super(name
                , pictureItem.getModel().getPlacementType()
                , pictureItem.getId()
                , pictureItem.getName());
        try {
            initialize(pictureItem, Obb);
            FurnitureObjectFactory.getInstance().addObject(this);
            setHidden(true);

        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    /**
     * Adopts an existing mesh group instead of generating one; the early returns leave the item
     * unregistered and not hidden.
     */
    public AbstractFurnitureNode(PictureItem pictureItem, GroupItem groupItem) {
        super(pictureItem.getModel().getPlacementType()
                , pictureItem.getId()
                , pictureItem.getName());

        try {
            this.sourceInfo = pictureItem;
            if (this.name == null) return;

            this.mesh = groupItem;
            if (this.mesh == null) return;

            // This sets item, which onDeselect needs when it creates the nodes.
            updateFromNodes(groupItem.getChildren());

            onDeselect();
            FurnitureObjectFactory.getInstance().addObject(this);
            setHidden(true);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    /**
     * Same as the named constructor, but the name comes from the picture alone.
     */
    public AbstractFurnitureNode(PictureItem pictureItem, OrientedBox Obb) {
        super(pictureItem.getModel().getPlacementType()
                , pictureItem.getId()
                , pictureItem.getName());

        try {
            initialize(pictureItem, Obb);
            FurnitureObjectFactory.getInstance().addObject(this);
            setHidden(true);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    /**
     * Unlit-owner path: draws a node with the camera manager's light position and a colour buffer
     * taken from the box. Texture coordinates and id are set only when the holder has a bitmap, so
     * an untextured node is drawn without them.
     */
    private void drawTextured(
            MeshBuffer gyroTexture
            , OrientedBox shadowFloor
            , float[] finalMatrixY) {
        if (gyroTexture == null) {
            return;
        }

        JniD3ShaderTextureVO jniD3ShaderTextureVO = new JniD3ShaderTextureVO();
        jniD3ShaderTextureVO.setFinalMatrix(finalMatrixY);
        jniD3ShaderTextureVO.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());
        jniD3ShaderTextureVO.setLightLocationBF(CameraManager.getInstance().getLightPositionBuffer());
        jniD3ShaderTextureVO.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
        jniD3ShaderTextureVO.setColorBF(this.getBuffer(shadowFloor));
        jniD3ShaderTextureVO.setPositionBF(gyroTexture.getVertexSource());
        jniD3ShaderTextureVO.setNormalBF(gyroTexture.getNormalSource());
        FloatBuffer floatBuffer = gyroTexture.getTexCoordSource();
        TextureHolder gyroTextureSource = gyroTexture.getTexture();
        if (gyroTextureSource != null) {
            Bitmap textureBitmap = gyroTextureSource.getBitmap();
            if(textureBitmap != null) {
                jniD3ShaderTextureVO.setTextureBF(floatBuffer);
                jniD3ShaderTextureVO.setTextureId(gyroTextureSource.getTextureId());
            }
        }
        jniD3ShaderTextureVO.setChildrenCount(gyroTexture.getChildrenCount());
        jniD3ShaderTextureVO.setChildrenNodeCountBF(gyroTexture.getChildrenNodeCountBuffer());
        jniD3ShaderTextureVO.setChildrenNodeCount(gyroTexture.getChildrenNodeCount());
        jniD3ShaderTextureVO.setChildrenNodeLocationBF(gyroTexture.getChildrenNodeLocationBuffer());
        jniD3ShaderTextureVO.setNodeSize(gyroTexture.getNodeSize());
        jniD3ShaderTextureVO.setAmbientBuffer(ModelObject.ambientBuffer);
        jniD3ShaderTextureVO.setDiffuseBuffer(ModelObject.diffuseBuffer);
        jniD3ShaderTextureVO.setSpecularBuffer(ModelObject.specularBuffer);
        JniD3ShaderFactory.drawTexture(jniD3ShaderTextureVO);
    }

    /**
     * Wraps one mirrored mesh child in a MeshBuffer tied to this item's box. Only when the item is
     * attached to a wall that has a wall record does the buffer pass through the record's mirrored
     * hole filling, for the front face or else the back face. In every other case it is returned
     * as built.
     */
    private MeshBuffer createMirrorNode(
            int id
            , FloatBuffer vertexSource
            , FloatBuffer normalSource
            , FloatBuffer texCoordSource
            , TextureHolder transform) {

        MeshBuffer ret = new MeshBuffer(id
                , vertexSource
                , normalSource
                , texCoordSource
                , transform
                , item);

        if (attachedItem == null) {
            return ret;
        }

        if (attachedItem.getSurfaceType() != SurfaceType.WALL) {
            return ret;
        }

        Wall wall = (Wall)WallFinder.getInstance().find(attachedItem);
        if (wall == null) {
            return ret;
        }

        WallRecord wallRecord = wall.getWallRecord();
        if (wallRecord == null) {
            return ret;
        }

        if (wall.equals(wallRecord.getFrontFace())) {
            return wallRecord.fillMirroredFrontHoles(ret);
        }

        return wallRecord.fillMirroredBackHoles(ret);
    }

    /**
     * Lit counterpart of createMirrorNode: the same wall lookup, but it uses the record's
     * non-mirrored fillFrontHoles or fillBackHoles.
     */
    private MeshBuffer createLightNode(
            int id
            , FloatBuffer vertexSource
            , FloatBuffer normalSource
            , FloatBuffer texCoordSource
            , TextureHolder transform) {

        MeshBuffer ret = new MeshBuffer(id
                                        , vertexSource
                                        , normalSource
                                        , texCoordSource
                                        , transform
                                        , item);
        if (attachedItem == null) {
            return ret;
        }

        if (attachedItem.getSurfaceType() != SurfaceType.WALL) {
            return ret;
        }

        Wall wall = (Wall)WallFinder.getInstance().find(attachedItem);
        if (wall == null) {
            return ret;
        }

        WallRecord wallRecord = wall.getWallRecord();
        if (wallRecord == null) {
            return ret;
        }

        if (wall.equals(wallRecord.getFrontFace())) {
            return wallRecord.fillFrontHoles(ret);
        }

        return wallRecord.fillBackHoles(ret);
    }

    /**
     * Clears the boxes first, so a detached or non-wall item ends with none.
     */
    private void rebuildBoxes() {
        boxes.clear();

        if (attachedItem == null) {
            return;
        }

        if (attachedItem.getSurfaceType() != SurfaceType.WALL) {
            return;
        }

        Wall wall = (Wall)WallFinder.getInstance().find(attachedItem);
        if (wall == null) {
            return;
        }

        WallRecord wallRecord = wall.getWallRecord();
        if (wallRecord == null) {
            return;
        }

        // The front face reads each side's points and the back face reads its edge points. Both
        // branches take the first two as opposite corners.
        if (wall.equals(wallRecord.getFrontFace())) {
            for (WallRecord.SideFaces side : wallRecord.buildFaceList()) {
                List<AcsVector3f> nodeFaces = side.getPoints();
                AcsVector3f e = nodeFaces.get(0);
                AcsVector3f f = nodeFaces.get(1);
                // Expands two diagonal corners into a rectangle. For example, e=(0,0,0) and
                // f=(2,3,0) give (0,0,0), (0,3,0), (2,3,0), (2,0,0). Each side must supply at
                // least two points.
                AcsVector3f[] cornerSelect = {
                        e
                        , new AcsVector3f(e.x, f.y, e.z)
                        , f
                        , new AcsVector3f(f.x, e.y, f.z)
                };

                OrientedBox newObb
                        = new OrientedBox(null
                        , cornerSelect
                        , SurfaceType.FURNITURE);

                boxes.add(newObb);
            }
        } else {
            for (WallRecord.SideFaces side : wallRecord.buildFaceList()) {
                List<AcsVector3f> nodeFaces = side.getEdgePoints();
                AcsVector3f e = nodeFaces.get(0);
                AcsVector3f f = nodeFaces.get(1);
                AcsVector3f[] cornerSelect = {
                        e
                        , new AcsVector3f(e.x, f.y, e.z)
                        , f
                        , new AcsVector3f(f.x, e.y, f.z)
                };

                OrientedBox newObb
                        = new OrientedBox(null
                        , cornerSelect
                        , SurfaceType.FURNITURE);

                boxes.add(newObb);
            }
        }
    }

    /**
     * Chooses the shader by the node's box: with no owner it uses the plain textured shader, and
     * with an owner it uses the light shader, which needs that owner's shadow data.
     */
    private void drawNode(
            MeshBuffer node
            , FloatBuffer colorBuffer
            , int lampCount
            , IntBuffer lampCountBuffer
            , FloatBuffer lampStartBuffer
            , FloatBuffer lampDirectionBuffer
            , float[] finalMatrixY) {
        if (node == null) {
            return;
        }

        OrientedBox obb = node.getBox();
        if (obb == null) {
            return;
        }

        if (obb.getOwner() == null) {
            drawTextured(node, obb, finalMatrixY);
        } else {
            drawLightNode(node
                    , colorBuffer
                    , lampCount
                    , lampCountBuffer
                    , lampStartBuffer
                    , lampDirectionBuffer
                    , finalMatrixY);
        }
    }

    /**
     * Lit draw: it takes the shadow matrix, shadow light, flood lights and shadow texture from the
     * box owner, and the spot lights from the caller's lamp buffers. Nodes with no box or no owner
     * are skipped.
     */
    protected void drawLightNode(
            MeshBuffer meshBuffer
            , FloatBuffer colorBuffer
            , int lampCount
            , IntBuffer lampCountBuffer
            , FloatBuffer lampStartBuffer
            , FloatBuffer lampDirectionBuffer
            , float[] finalMatrixY) {
        if (meshBuffer == null) {
            return;
        }

        BoundingVolume boundingVolume = meshBuffer.getBox();
        if (boundingVolume == null) {
            return;
        }

        ShadowFloor shadowFloor = boundingVolume.getOwner();
        if (shadowFloor == null) {
            return;
        }

        // The node size is what gets passed as the node size below, despite the variable name.
        int nodeId = meshBuffer.getNodeSize();
        FloatBuffer positionSource = meshBuffer.getVertexSource();
        FloatBuffer meshBufferNormalSource = meshBuffer.getNormalSource();
        FloatBuffer meshBufferTexCoordSource = meshBuffer.getTexCoordSource();
        TextureHolder meshBufferTransform = meshBuffer.getTexture();
        JniD3ShaderLightVO jniD3ShaderLightVO = new JniD3ShaderLightVO();
        jniD3ShaderLightVO.setFinalMatrix(finalMatrixY);
        jniD3ShaderLightVO.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());
        jniD3ShaderLightVO.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
        jniD3ShaderLightVO.setColorBF(colorBuffer);
        jniD3ShaderLightVO.setFinalMatrixGY(shadowFloor.getShadowMatrix());
        jniD3ShaderLightVO.setShadowLightLocationBF(shadowFloor.getLightPositionBuffer());
        jniD3ShaderLightVO.setFloodLightCount(shadowFloor.getFloodCount());
        jniD3ShaderLightVO.setFloodLightLocationBF(shadowFloor.getFloodPositions());
        jniD3ShaderLightVO.setTextureShadowId(shadowFloor.getShadowId());
        jniD3ShaderLightVO.setSpotLightCount(lampCount);
        jniD3ShaderLightVO.setSpotLightLocationBF(lampStartBuffer);
        jniD3ShaderLightVO.setSpotLightDirectionBF(lampDirectionBuffer);
        jniD3ShaderLightVO.setPositionBF(positionSource);
        jniD3ShaderLightVO.setNormalBF(meshBufferNormalSource);
        if (meshBufferTransform != null) {
            Bitmap bitmap = meshBufferTransform.getBitmap();
            if(bitmap != null){
                jniD3ShaderLightVO.setTextureBF(meshBufferTexCoordSource);
                jniD3ShaderLightVO.setTextureId(meshBufferTransform.getTextureId());
            }
        }
        jniD3ShaderLightVO.setChildrenCount(meshBuffer.getChildrenCount());
        jniD3ShaderLightVO.setChildrenNodeCountBF(meshBuffer.getChildrenNodeCountBuffer());
        jniD3ShaderLightVO.setChildrenNodeCount(meshBuffer.getChildrenNodeCount());
        jniD3ShaderLightVO.setChildrenNodeLocationBF(meshBuffer.getChildrenNodeLocationBuffer());
        jniD3ShaderLightVO.setAmbientBF(ModelObject.ambientBuffer);
        jniD3ShaderLightVO.setDiffuseBF(ModelObject.diffuseBuffer);
        jniD3ShaderLightVO.setSpecularBF(ModelObject.specularBuffer);
        jniD3ShaderLightVO.setNodeSize(nodeId);
        JniD3ShaderFactory.drawLight(jniD3ShaderLightVO);
    }

    /**
     * Returns null when the item is not attached to any box.
     */
    public String getObbName() {
        if (attachedItem == null) {
            return null;
        }

        return attachedItem.getName();
    }

    public SurfaceType getAttachedSurfaceType() {
        if (attachedItem == null) {
            return SurfaceType.UNKNOWN;
        }

        return attachedItem.getSurfaceType();
    }

    /**
     * Mirrored draw pass. It runs only when canDraw holds and uses the mirrored lamp start and
     * direction buffers with the zero colour buffer. It is synchronized on this object, like the
     * rebuild methods, so the node lists cannot be rebuilt by them while a pass is running.
     */
    @Override
    public synchronized void fillVertices(float[] finalMatrixY) {
        if (!canDraw()) {
            return;
        }

        OrientedBox obb = getActiveObject();
        if (obb == null) {
            return;
        }

        int lampCount = obb.getLamps().size();
        IntBuffer lampCountBuffer = obb.getLampCountBuffer();
        FloatBuffer mirroredLampStartBuffer = obb.getMirroredLampStartBuffer();
        FloatBuffer mirroredLampDirectionBuffer = obb.getMirroredLampDirectionBuffer();

        for (MeshBuffer meshBuffer : mirrorNodes) {
            drawMirrorNode(meshBuffer
                    , FurnitureModel.ZERO_BUFFER
                    , lampCount
                    , lampCountBuffer
                    , mirroredLampStartBuffer
                    , mirroredLampDirectionBuffer
                    , finalMatrixY);
        }
    }

    /**
     * Prefers the box the item is attached to and falls back to the item's own box, so lamps and
     * colour come from the surface when there is one.
     */
    protected OrientedBox getActiveObject() {
        if (attachedItem != null) {
            return attachedItem;
        }
        return item;
    }

    @Override
    public OrientedBox getItemFor(ScreenPicker screenPicker) {
        // Returns the attached box whatever the picker is, so it is null for an unattached item.
        return attachedItem;
    }

    /**
     * Ignores the surface argument and always renders the texture at rotation 0.
     */
    protected GeometryData createTexture(SurfaceType whichSurface) {
        RotatableTexture texture = getModelInfo();
        if (texture == null) {
            return null;
        }

        String name = texture.getName();
        Bitmap bitmap = texture.createRotated(0.0f);

        NamedImage image = new NamedImage(name, bitmap);
        return new GeometryData(image);
    }

    /**
     * Replaces the model bitmap with the first supplied image. An empty list, a null image or the
     * same bitmap instance (compared by reference) changes nothing. Otherwise the old bitmap is
     * recycled before the new one is set, and refreshTexture pushes the new bitmap to every child
     * cache.
     */
    @Override
    public void collectFaces(List<NamedImage> whole) {
        if (whole.size() <= 0) {
            return;
        }

        NamedImage texture = whole.get(0);
        if (texture == null) {
            return;
        }

        RotatableTexture model = getModelInfo();
        if (model == null) {
            return;
        }

        Bitmap bitmap = texture.getBitmap();
        if (bitmap == model.getOriginalBitmap()) {
            return;
        }

        model.recycle();
        model.setBitmap(bitmap);
        refreshTexture();
    }

    public RotatableTexture getModelInfo() {
        if (sourceInfo == null) {
            return null;
        }

        return sourceInfo.getModel();
    }

    @Override
    public void refresh() {
        // no action necessary
    }

    public PictureItem getSource() {
        return sourceInfo;
    }

    /**
     * Computes uvs from the model using vertex 0 (floats 0-2) and vertex 5 (floats 15-17) as
     * reference points. That needs at least six xyz vertices (18 floats); shorter or null input
     * gives null.
     */
    protected float[] transformPoints(float[] vertices) {
        RotatableTexture model = sourceInfo.getModel();
        if (model == null) {
            return null;
        }

        if (vertices == null) {
            return null;
        }

        if (vertices.length < 3 * 6) {
            return null;
        }

        return model.computeUvs(vertices
                , new AcsVector3f(vertices[0]
                        , vertices[1]
                        , vertices[2])
                , new AcsVector3f(vertices[15]
                        , vertices[16]
                        , vertices[17]));
    }

    @Override
    public void setRotation(float angle) {
    }

    @Override
    public List<OrientedBox> getChildren() {
        return boxes;
    }

    public Direction getWallPaveType() {
        return wallPaveType;
    }

    public void setWallPaveType(Direction wallPaveType) {
        this.wallPaveType = wallPaveType;
    }

    /**
     * Rotates by the difference from the current angle. For example, current 300 and target 30
     * give (30-300+360)%360 = 90. A zero delta leaves the vertices untouched, and the angle is
     * stored only after the vertices turn.
     */
    public void rotateTo(float angle) {
        float delta = (angle - this.angle + 360)%360;

        if (delta == 0) {
            return;
        }

        rotateVertices(delta);
        this.angle = angle;
        return;
    }

    /**
     * Turns every mesh vertex about the vertical axis through the box centre, which is read after
     * the box itself has been rotated. Only x and z change.
     */
    protected boolean rotateVertices(float angle) {
        if (mesh == null) {
            return false;
        }

        item.rotateY(angle);
        AcsVector3f bounds = item.getCenter();
        // Holds the negated centre in x and z, with y 0. For a centre (2,1,3) it is (-2,0,-3), so
        // adding it moves the centre to the origin before rotating.
        AcsVector3f deltaRelocate = new AcsVector3f(0, bounds.y, 0).minus(bounds);

        List<MeshData> nodes = mesh.getChildren();
        for (MeshData node : nodes) {
            float[] vertices = node.getVertices();
            for (int i = 0; i < node.getVertexCount(); i++) {
                vertices[i * 3 + 0] += deltaRelocate.x;
                vertices[i * 3 + 2] += deltaRelocate.z;

                AcsVector3f vector
                        = new AcsVector3f(vertices[i * 3 + 0]
                        , bounds.y
                        , vertices[i * 3 + 2]);

                VectorMath.rotateYInPlace(vector, angle);
                // Subtracting the offset moves the rotated point back around the centre. Vertex
                // (3,0,3) becomes (1,0) relative to the centre, rotates, and then has 2 and 3
                // added back.
                vertices[i * 3 + 0] = vector.x - deltaRelocate.x;
                vertices[i * 3 + 2] = vector.z - deltaRelocate.z;
            }
        }

        return true;
    }

    /**
     * These helpers write one vertex into a flat array: xyz at index i*3, or two floats at i*2.
     */
    protected void copyVertexAt(float[] vertices
            , int i, float[] tri) {
        vertices[i * 3 + 0] = tri[0];
        vertices[i * 3 + 1] = tri[1];
        vertices[i * 3 + 2] = tri[2];
    }

    protected void copyVertex2(float[] vertices
            , int i, float[] vector) {
        vertices[i * 2 + 0] = vector[0];
        vertices[i * 2 + 1] = vector[1];
    }

    protected void copyVertex3(float[] vertices
            , int i, float[] vector) {
        vertices[i * 3 + 0] = vector[0];
        vertices[i * 3 + 1] = vector[1];
        vertices[i * 3 + 2] = vector[2];
    }

    /**
     * Returns a one-element list with the model's original bitmap, or an empty list when there is
     * no model; getBounds returns the same.
     */
    @Override
    public List<NamedImage> getFaces() {
        List<NamedImage> ret = new ArrayList<>();

        RotatableTexture texture = getModelInfo();
        if (texture == null) {
            return ret;
        }

        NamedImage image
                = new NamedImage(texture.getName()
                , texture.getOriginalBitmap());
        ret.add(image);
        return ret;
    }

    /**
     * Drawing needs the item box, the box's owner, and shadows enabled on that owner.
     */
    protected boolean canDraw() {
        if (item == null) {
            return false;
        }

        if (item.getOwner() == null) {
            return false;
        }

        if (!item.getOwner().isShadowEnabled()) {
            return false;
        }

        return true;
    }

    /**
     * Deletes the textures of the lit nodes' holders. Mirrored nodes are built from the same child
     * caches.
     */
    @Override
    public void releaseResources() {
        for (MeshBuffer meshBuffer : lightNodes) {
            TextureHolder meshTransform = meshBuffer.getTexture();
            if (meshTransform != null) {
                meshTransform.deleteTexture();
            }
        }
    }

    @Override
    public void updateNormals(float[] matrixY) {
        // no action necessary
    }

    @Override
    public List<NamedImage> getBounds() {
        List<NamedImage> ret = new ArrayList<>();

        RotatableTexture texture = getModelInfo();
        if (texture == null) {
            return ret;
        }

        NamedImage image
                = new NamedImage(texture.getName()
                        , texture.getOriginalBitmap());
        ret.add(image);
        return ret;
    }

    /**
     * Recycles the model bitmap, then removes the box from the registry and this object from the
     * factory by name before the base teardown.
     */
    @Override
    public void destroy()
    {
        RotatableTexture model = getModelInfo();
        if (model != null) {
            model.recycle();
        }

        AttachableRegistry.getInstance().remove(item);
        FurnitureObjectFactory.getInstance().removeObject(name);
        super.destroy();
    }

    /**
     * Normal draw pass. It runs draw() first, then each lit node with the active box's lamps and
     * colour. Exceptions are reported so a failing node does not break the render loop.
     */
    @Override
    public synchronized void updateBuffer(float[] finalMatrixY) {
        try {
            OrientedBox obb = getActiveObject();
            if (obb == null) {
                return;
            }

            draw();
            int lampCount = obb.getLamps().size();
            IntBuffer lampCountBuffer = obb.getLampCountBuffer();
            FloatBuffer lampStartBuffer = obb.getLampStartBuffer();
            FloatBuffer lampDirectionBuffer = obb.getLampDirectionBuffer();
            FloatBuffer colorBuffer = obb.getColorBuffer();

            for (MeshBuffer meshBuffer : lightNodes) {
                drawNode(meshBuffer
                        , colorBuffer
                        , lampCount
                        , lampCountBuffer
                        , lampStartBuffer
                        , lampDirectionBuffer
                        , finalMatrixY);
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    public void rotateTextureTo(int angle) {
    }

    /**
     * Rebuilds both node lists from the current mesh. It must run after any vertex edit, which is
     * why resizing and the constructors call it.
     */
    @Override
    public void onDeselect() {
        rebuildLightNodes();
        rebuildMirrorNodes();
    }

    @Override
    public void setPosition(float x, float y, float z) {

    }

    @Override
    public void moveTo(Point3D location) {

    }

    /**
     * Shifts every vertex and the item box by the same delta, keeping mesh and box in step. The
     * mesh must be non-null here.
     */
    @Override
    public void onAlign(AcsVector3f deltaPosition) {
        if (deltaPosition == null) {
            return;
        }

        List<MeshData> nodes = mesh.getChildren();
        for (MeshData node : nodes) {
            float[] vertices = node.getVertices();
            for (int i = 0; i < node.getVertexCount(); i++) {
                vertices[i * 3 + 0] += deltaPosition.x;
                vertices[i * 3 + 1] += deltaPosition.y;
                vertices[i * 3 + 2] += deltaPosition.z;
            }
        }

        item.translate(deltaPosition);
    }

    /**
     * Returns only when all three sizes are non-positive. A single non-positive size gives a
     * factor of 0 or less, and that axis is left unscaled.
     */
    @Override
    public synchronized void onSizeChanged(float newWidth
                                           , float newDepth
                                           , float newHeight) {
        if (newWidth <= 0 && newDepth <= 0 && newHeight <= 0) {
            return;
        }

        if (mesh == null) {
            return;
        }

        float originalWidth = item.getWidth();
        float originalDepth = item.getDepth();
        float originalHeight = item.getHeight();
        if (newWidth == originalWidth &&
                newDepth == originalDepth &&
                newHeight == originalHeight) {
            return;
        }

        float originalAngle = angle;
        AcsVector3f originalPosition = getPosition();

        // Scaling is done at angle 0 so the factors act along the unrotated axes; the original
        // angle and position are restored afterwards.
        rotateTo(0.0f);

        // For example, a width change from 2 to 3 gives xfactor 1.5, so a vertex x of 0.4 becomes
        // 0.6. Depth scales the third coordinate and height scales the second.
        float xfactor = newWidth / originalWidth;
        float yfactor = newDepth / originalDepth;
        float zfactor = newHeight / originalHeight;

        AxisAlignedBox axisAlignedBox = new AxisAlignedBox(item.getName());

        List<MeshData> children = mesh.getChildren();
        for (MeshData child : children) {
            float[] vertices = child.getVertices();
            for (int i = 0; i < child.getVertexCount(); i++) {
                if (xfactor > 0)
                    vertices[i * 3 + 0] *= xfactor;
                if (zfactor > 0)
                    vertices[i * 3 + 1] *= zfactor;
                if (yfactor > 0)
                    vertices[i * 3 + 2] *= yfactor;
            }

            // The new bounding box accumulates every scaled child and then replaces the item's
            // geometry.
            axisAlignedBox.includeVertices(vertices);
        }

        item.setGeometry(axisAlignedBox);

        rotateTo(originalAngle);
        // Rotating back can move the centre, so the mesh is shifted by the old position minus the
        // new one.
        onAlign(originalPosition.minus(getPosition()));
        onDeselect();

        refreshTexture();
    }

    /**
     * The clone gets a copied picture and rebuilds its own mesh from it; only the fixed flag and
     * the comment are carried over.
     */
    @Override
    public ImageItem clone() {
        PictureItem clonedPicture = sourceInfo != null ? sourceInfo.clone() : null;
        ImageItem clone = new ImageItem(clonedPicture);

        clone.setFixed(isControlled());
        clone.setComment(comment);
        return clone;
    }

    /**
     * Generates the mesh. The picture's width is the length, and pixel sizes become model units by
     * multiplying by the ruler ratio and dividing by 100. For example, 200 px at a ratio of 0.5
     * gives 1.0.
     */
    protected void initialize(PictureItem pictureItem, OrientedBox Obb) {
        this.sourceInfo = pictureItem;
        if (this.name == null) {
            return;
        }

        RotatableTexture modelInfo = getModelInfo();
        if (modelInfo == null) {
            return;
        }

        length = modelInfo.getWidth();

        float cmPerPixel = RulerManager.getInstance().getRatio();
        float sigmaX = length * cmPerPixel / 100.0f;
        float sigmaY;
        float sigmaZ;

        // attachedItem must be assigned before getAttachedSurfaceType, which reads it. A null box gives UNKNOWN
        // and takes the non-wall branch.
        attachedItem = Obb;
        SurfaceType itemType = getAttachedSurfaceType();

        // On a wall, the thin dimension is the outline width and the model height becomes the
        // extrusion. Off a wall the two swap, so the item lies flat with a thickness of one
        // pixel's worth.
        if(itemType == SurfaceType.WALL) {
            width = 1;
            height = modelInfo.getHeight();
            sigmaY = width * cmPerPixel / 100.0f;
            sigmaZ = height * cmPerPixel / 100.0f;
        } else {
            width = modelInfo.getHeight();
            height = 1;
            sigmaY = width * cmPerPixel / 100.0f;
            sigmaZ = height * cmPerPixel / 100.0f;
        }

        // A unit segment along x is widened into an outline of size sigmaX by sigmaY, then handed
        // to createNodes with sigmaZ as the thickness.
        LineSegment line
                = new LineSegment(new Point3D(-1, 0, 0)
                                  , new Point3D(1,0,0));
        outlinePoints = line.getThickLineVertices(sigmaX, sigmaY);
        List<MeshData> nodes = createNodes(outlinePoints, sigmaZ, itemType);

        mesh = new GroupItem(pictureItem.getId(), pictureItem.getName(), nodes);
        updateFromNodes(nodes);
        onDeselect();
    }

    /**
     * Returns an empty list in this class, so initialize builds a group with no children unless a
     * subclass overrides this method.
     */
    protected List<MeshData> createNodes(float[] outline
                                , float thickness
                                , SurfaceType itemType) {
        List<MeshData> ret = new ArrayList<>();

        return ret;
    }

    /**
     * For each child with a texture cache, computes uvs through transformPoints and stores them on
     * the child before buffering them; a child without a cache gets no uv buffer. Nulls from
     * createLightNode are skipped. The wall boxes are rebuilt at the end.
     */
    protected synchronized void rebuildLightNodes() {
        lightNodes.clear();

        List<MeshData> children = mesh.getChildren();
        for (MeshData child : children) {
            int vertexCount = child.getVertexCount();
            FloatBuffer vertexBuffer = child.getVertexBuffer();
            FloatBuffer normalBuffer = child.getNormalBuffer();
            TextureHolder cache = child.getCache();
            FloatBuffer uvsBuffer = null;
            if (cache != null) {
                float[] vertices = child.getVertices();
                float[] uvs = transformPoints(vertices);
                child.setUvs(uvs);
                uvsBuffer = GeometryHelper.getInstance().toFloatBuffer(uvs);
            }

            MeshBuffer rank = createLightNode(vertexCount
                    , vertexBuffer
                    , normalBuffer
                    , uvsBuffer
                    , cache);
            if (rank == null) {
                continue;
            }

            lightNodes.add(rank);
        }

        rebuildBoxes();
    }

    /**
     * Uses each child's mirrored vertex, normal and uv buffers; it does nothing when there is no
     * mesh.
     */
    protected synchronized void rebuildMirrorNodes() {
        mirrorNodes.clear();
        if (mesh == null) {
            return;
        }

        List<MeshData> children = mesh.getChildren();
        for (MeshData child : children) {
            MeshBuffer rank = createMirrorNode(child.getVertexCount()
                    , child.getMirroredVertexBuffer()
                    , child.getMirroredNormalBuffer()
                    , child.getMirroredUvBuffer()
                    , child.getCache());
            if (rank == null) {
                continue;
            }

            mirrorNodes.add(rank);
        }
    }

    /**
     * item is replaced only when the new nodes give a valid box. Each replacement is added
     * to the attachable registry.
     */
    public void updateFromNodes(List<MeshData> nodes) {
        // Children are replaced even when the box that follows proves invalid.
        if (mesh == null) {
            return;
        }

        mesh.setChildren(nodes);

        // Update bounding box
        AxisAlignedBox box = new AxisAlignedBox(name);

        for (MeshData node : nodes) {
            box.includeVertices(node.getVertices());
        }

        // For example, an empty node list leaves the box invalid, and the previous item is kept.
        if (!box.isValid()) {
            return;
        }

        item = new OrientedBox(name, box.getCorners(), SurfaceType.FURNITURE);
        AttachableRegistry.getInstance().add(item);
    }

    /**
     * Deletes each cache's current texture before giving it the display bitmap; children without a
     * cache are skipped. It needs a model with a display bitmap and a non-null mesh.
     */
    protected void refreshTexture() {
        RotatableTexture model = getModelInfo();
        if (model == null) {
            return;
        }

        Bitmap bitmap = model.getDisplayBitmap();
        if (bitmap == null) {
            return;
        }

        List<MeshData> children = mesh.getChildren();
        for (MeshData child : children) {
            TextureHolder cache = child.getCache();
            if (cache == null) {
                continue;
            }

            cache.deleteTexture();
            cache.setBitmap(bitmap);
        }
    }

    /**
     * Gives flat normals: each group of nine floats is one triangle, and its face normal is
     * written to all three vertices. For example, a vertex count of 6 gives 2 triangles, covering
     * floats 0-8 and 9-17.
     */
    public void recalcNormals() {
        if (mesh == null) {
            return;
        }

        List<MeshData> children = mesh.getChildren();
        for (MeshData child : children) {
            int vertexCount = child.getVertexCount()/3;
            float[] normals = child.getNormals();
            float[] vertices = child.getVertices();
            for (int i=0; i<vertexCount; i++) {
                AcsVector3f A = new AcsVector3f();

                A.x = vertices[i * 9 + 0];
                A.y = vertices[i * 9 + 1];
                A.z = vertices[i * 9 + 2];

                AcsVector3f B = new AcsVector3f();
                B.x = vertices[i * 9 + 3];
                B.y = vertices[i * 9 + 4];
                B.z = vertices[i * 9 + 5];

                AcsVector3f C = new AcsVector3f();
                C.x = vertices[i * 9 + 6];
                C.y = vertices[i * 9 + 7];
                C.z = vertices[i * 9 + 8];

                AcsVector3f normal
                        = GeometryHelper.getInstance().computeTriangleNormal(A, B, C);
                normals[i * 9 + 0] = normals[i * 9 + 3] = normals[i * 9 + 6] = normal.x;
                normals[i * 9 + 1] = normals[i * 9 + 4] = normals[i * 9 + 7] = normal.y;
                normals[i * 9 + 2] = normals[i * 9 + 5] = normals[i * 9 + 8] = normal.z;
            }
        }
    }

    /**
     * Adds texture rotation, size, offset (z 0) and pave type when a model exists, and the
     * attached box name when attached. A null base property is passed through as null.
     */
    @Override
    public AcsObjectProperty toObjectProperty() {
        AcsObjectProperty property = super.toObjectProperty();

        if (property == null) {
            return null;
        }

        RotatableTexture texture = getModelInfo();
        if (texture != null) {
            property.setTextureAngle(texture.getRotation());
            // The texture width is stored as the length and the texture height as the width.
            property.setTextureLength(texture.getWidth());
            property.setTextureWidth(texture.getHeight());
            AcsVector3f startPoint = new AcsVector3f(texture.getOffsetX(),
                    texture.getOffsetY(),0);
            property.setTexturePosition(startPoint);
            property.setWallPaveType(wallPaveType);
        }

        if (attachedItem != null) {
            property.setOnObbName(attachedItem.getName());
        }

        return property;
    }

    /**
     * Mirrored draw: it uses the owner's light position, without the shadow matrix or flood
     * lights. Unlike drawLightNode, it sets the texture whenever a holder exists, without checking
     * its bitmap.
     */
    protected void drawMirrorNode(MeshBuffer buffer
            , FloatBuffer colorBuffer
            , int lampCount
            , IntBuffer lampCountBuffer
            , FloatBuffer lampStartBuffer
            , FloatBuffer lampDirectionBuffer
            , float[] finalMatrixY) {
        if (buffer == null) {
            return;
        }

        BoundingVolume boundingVolume = buffer.getBox();
        if (boundingVolume == null) {
            return;
        }

        ShadowFloor shadowFloor = boundingVolume.getOwner();
        if (shadowFloor == null) {
            return;
        }

        int id = buffer.getNodeSize();
        FloatBuffer positionSource = buffer.getVertexSource();
        FloatBuffer meshBufferNormalSource = buffer.getNormalSource();
        FloatBuffer meshBufferTexCoordSource = buffer.getTexCoordSource();
        TextureHolder transform = buffer.getTexture();
        JniD3ShaderMirrorVO jniD3ShaderMirrorVO = new JniD3ShaderMirrorVO();
        jniD3ShaderMirrorVO.setFinalMatrix(finalMatrixY);
        jniD3ShaderMirrorVO.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());
        jniD3ShaderMirrorVO.setLightLocationBF(shadowFloor.getLightPositionBuffer());
        jniD3ShaderMirrorVO.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
        jniD3ShaderMirrorVO.setColorBF(colorBuffer);
        jniD3ShaderMirrorVO.setSpotLightCount(lampCount);
        jniD3ShaderMirrorVO.setSpotLightLocationBF(lampStartBuffer);
        jniD3ShaderMirrorVO.setSpotLightDirectionBF(lampDirectionBuffer);
        jniD3ShaderMirrorVO.setPositionBF(positionSource);
        jniD3ShaderMirrorVO.setNormalBF(meshBufferNormalSource);
        if (transform != null) {
            jniD3ShaderMirrorVO.setTextureBF(meshBufferTexCoordSource);
            jniD3ShaderMirrorVO.setTextureId(transform.getTextureId());
        }
        jniD3ShaderMirrorVO.setChildrenCount(buffer.getChildrenCount());
        jniD3ShaderMirrorVO.setChildrenNodeCountBF(buffer.getChildrenNodeCountBuffer());
        jniD3ShaderMirrorVO.setChildrenNodeCount(buffer.getChildrenNodeCount());
        jniD3ShaderMirrorVO.setChildrenNodeLocationBF(buffer.getChildrenNodeLocationBuffer());
        jniD3ShaderMirrorVO.setAmbientBF(ModelObject.ambientBuffer);
        jniD3ShaderMirrorVO.setDiffuseBF(ModelObject.diffuseBuffer);
        jniD3ShaderMirrorVO.setSpecularBF(ModelObject.specularBuffer);
        jniD3ShaderMirrorVO.setNodeSize(id);
        JniD3ShaderFactory.drawMirror(jniD3ShaderMirrorVO);
    }
}
