/*
 * Keeps a group of meshes as one placeable furniture model: each MeshData child holds a flat
 * vertex array (x, y, z per vertex, three vertices per triangle), and the inherited item field
 * holds the oriented bounding box that tracks the same geometry. Moves, rotations, mirrors and
 * resizes all write those vertex arrays in place, apply the matching transform to item, and most
 * then call onDeselect, which rebuilds the normal, mirror and shadow render nodes from the edited
 * arrays. Each frame, updateBuffer, fillVertices and updateNormals turn the nodes into shader
 * value objects and pass them to JniD3ShaderFactory. Texture ids are cached by texture name and
 * are dropped by collectFaces, releaseResources or destroy. While the model is selected,
 * updateShadowQuads recomputes the four rotate-handle quads and the selection outline on every
 * frame.
 */
package app.furniture;

import android.graphics.Bitmap;

import com.jalbevik.acs.common.vo.load.AcsObjectProperty;
import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.d3.view.AcsD3OpenglView;
import com.jalbevik.acs.jni.d3.JniD3ShaderFactory;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderLightVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderMirrorVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderTextureVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderVO;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.acs.webview.SceneRenderer;
import app.camera.CameraManager;
import app.ceiling.ModelObject;
import app.ceiling.NodeRenderer;
import app.ceiling.ShadowFloor;
import app.ceiling.Wall;
import app.collision.AxisAlignedBox;
import app.collision.BoundingVolume;
import app.collision.OrientedBox;
import app.crop.AttachableRegistry;
import app.crop.GroupItem;
import app.crop.LampRegistry;
import app.crop.MeshData;
import app.crop.NearestRegistry;
import app.crop.OutlineRenderer;
import app.crop.RulerManager;
import app.crop.TextureHolder;
import app.floorplan.ColorRgba;
import app.floorplan.LightType;
import app.floorplan.MeshBuffer;
import app.floorplan.NamedImage;
import app.floorplan.PlacementType;
import app.floorplan.Point3D;
import app.floorplan.SurfaceType;
import app.geometry.LineSegment;
import app.util.GeometryHelper;
import math.geometry.VectorMath;

/**
 * Abstract base for mesh-backed furniture; subclasses hook in through the empty onGeometryChanged
 * and onNodesRebuilt callbacks, which run after a resize and after every node rebuild
 * respectively.
 */
public abstract class FurnitureModel extends FurnitureItem {

    /**
     * Built once when the class loads and shared by every instance: a four-component all-zero
     * buffer.
     */
    public static FloatBuffer ZERO_BUFFER = GeometryHelper.getInstance().toFloatBuffer(new float[]{0f, 0f, 0f, 0f});
    /**
     * Shared one-component buffer holding the value 1.
     */
    public static FloatBuffer ONE_BUFFER = GeometryHelper.getInstance().toFloatBuffer(new float[]{1f});
    //  ============================================================
    // 模型数据
    //  ============================================================
    /** 网格组。 */
    protected GroupItem meshGroup = null;
    /** 渲染节点列表。 */
    protected List<MeshBuffer> nodes = new ArrayList<>();
    /** 镜像节点列表。 */
    protected List<MeshBuffer> mirrorNodes = new ArrayList<>();
    /** 阴影节点。 */
    protected MeshBuffer shadowNode = null;

    /** 照明类型 */
    protected LightType lightType = LightType.UNKNOWN;
    /** 辅助包围盒。 */
    protected OrientedBox auxFurniture = null;
    /** 贴靠的墙线。 */
    protected LineSegment line = null;
    /** 选择框外扩距离（标尺比例的一半）。 */
    private float halfSpacing = RulerManager.getInstance().getRatio() * 0.5f;
    /** 纹理id表。 */
    private Map<String,Integer> textureIds = new HashMap<>();

    /**
     * Without a group, meshGroup stays null, so the geometry and node methods return early until
     * initMeshGroup is called.
     */
    public FurnitureModel(String name, PlacementType fixType) {
        super(name, fixType);
    }

    /**
     * The super call reads the group's id and name before initMeshGroup runs, so group must not be
     * null here. initMeshGroup then builds the box and all nodes, which also runs any subclass
     * override of onNodesRebuilt before the subclass constructor body.
     */
    public FurnitureModel(String name, PlacementType fixType, GroupItem group) {
        super(name, fixType, group.getId(), group.getName());
        initMeshGroup(group);
    }

    /**
     * Group-less variant; the mesh group must be supplied later through initMeshGroup.
     */
    public FurnitureModel(PlacementType fixType) {
        super(fixType);
    }

    /**
     * Same order as the named variant: super reads the group's id and name first, then
     * initMeshGroup builds the box and the nodes.
     */
    public FurnitureModel(PlacementType fixType, GroupItem group) {
        super(fixType, group.getId(), group.getName());
        initMeshGroup(group);
    }

    /**
     * 尺寸变化后的回调，子类可覆盖。
     */
    protected void onGeometryChanged() {
    }

    //  ============================================================
    // 获取数据
    //  ============================================================

    /**
     * 获取家具的位图。
     * @return 家具位图。
     */
    @Override
    public List<NamedImage> getFaces() {
        // A fresh empty list is returned when there is no group, so callers always get a list
        // rather than null.
        List<NamedImage> ans = new ArrayList<>();
        if (meshGroup == null) {
            return ans;
        }
        // Otherwise the result is whatever the group's getBitmaps returns.
        return meshGroup.getBitmaps();
    }

    /**
     * 获取底层包围盒。
     *
     * @return 包围盒。
     */
    public OrientedBox getFurniture() {
        // Returns the inherited item box, the same object that every transform here mutates;
        // replaceMeshes swaps it for a new box whenever the meshes give a valid extent.
        return item;
    }

    /**
     * 获取贴靠的墙线。
     *
     * @return 墙位线段。
     */
    public LineSegment getLine() {
        // Only stored by setLine and read back here; no method in this class uses it for geometry.
        return line;
    }

    /**
     * 设置贴靠的墙线。
     *
     * @param segment 墙位线段。
     */
    public void setLine(LineSegment segment) {
        // Plain assignment; null is accepted and clears the segment.
        line = segment;
    }

    /**
     * 获取照明类型。
     *
     * @return 照明类型。
     */
    public LightType getLightType() {
        return lightType;
    }

    /**
     * 设置照明类型并通知灯具登记表。
     *
     * @param type 照明类型。
     */
    public void setLightType(LightType type) {
        // The type is stored before registering, so the registry sees the new type when it reads
        // this object.
        lightType = type;
        // Registration happens on every call, including repeated calls with the same type.
        LampRegistry.getInstance().register(this);
    }

    /**
     * 获取全部贴图（按名称去重）。
     *
     * @return 集合。
     */
    @Override
    public synchronized List<NamedImage> getBounds() {
        // Walks the render nodes in order and keeps the first texture for each name. For example,
        // nodes whose textures are named wood, wood and metal give two entries. A texture with a
        // null name never matches, because findTextureByName returns null for it, so every
        // null-named texture is added.
        List<NamedImage> ans = new ArrayList<>();
        for (MeshBuffer node : nodes) {
            if (node == null) {
                continue;
            }
            // 获取位图
            TextureHolder tex = node.getTexture();
            if (tex == null) {
                continue;
            }
            // 检查是否存在
            NamedImage old = findTextureByName(tex.getName(), ans);
            if (old != null) {
                continue;
            }
            // 加入列表
            ans.add(new NamedImage(tex.getName(), tex.getBitmap()));
        }
        // Nodes and textures that are null are skipped, so an empty or untextured model yields an
        // empty list.
        return ans;
    }

    /**
     * 按名称替换贴图并使纹理重新加载。
     *
     * @param images 新的贴图列表。
     */
    @Override
    public synchronized void collectFaces(List<NamedImage> images) {
        // Matches each node texture by name against the supplied images. A match always forces a
        // reload: the GL texture is deleted and its cached id is dropped, so the next draw asks
        // the holder for a new id. Textures with no matching image are left untouched.
        for (MeshBuffer node : nodes) {
            if (node == null) {
                continue;
            }
            TextureHolder texture = node.getTexture();
            if (texture == null) {
                continue;
            }
            // The images list must not be null; a null name or no match leaves this node's texture
            // as it is.
            NamedImage image = findTextureByName(texture.getName(), images);
            if (image == null) {
                continue;
            }
            Bitmap bitmap = texture.getBitmap();
            // Reference comparison: the bitmap is released and replaced only when the image holds
            // a different Bitmap instance, so passing back the same bitmap just triggers the
            // reload.
            if (image.getBitmap() != bitmap) {
                texture.release();
                texture.setBitmap(image.getBitmap());
            }
            // The texture is deleted before its cache entry is removed, so getTextureId cannot
            // hand out the id of the deleted texture on a later frame.
            texture.deleteTexture();
            removeTextureId(texture.getName());
        }
    }

    /**
     * 获取辅助包围盒。
     *
     * @return 包围盒。
     */
    public OrientedBox getAuxFurniture() {
        return auxFurniture;
    }

    //  ============================================================
    // 外部初始化
    //  ============================================================

    /**
     * 生成3D对象属性（附带照明类型）。
     *
     * @return 对象属性。
     */
    @Override
    public AcsObjectProperty toObjectProperty() {
        // Adds the light type to whatever the parent builds, so the exported property carries the
        // current lightType.
        AcsObjectProperty ans = super.toObjectProperty();
        ans.setLightType(lightType);
        return ans;
    }

    /**
     * 设置网格组并重建节点。
     *
     * @param group 网格组。
     */
    protected void initMeshGroup(GroupItem group) {
        // Assigned before the null check, so passing null clears the group and turns the geometry
        // methods into no-ops.
        meshGroup = group;
        if (group == null) {
            return;
        }
        // replaceMeshes must run first because it creates item, and every MeshBuffer built in
        // onDeselect takes item as its box.
        replaceMeshes(group.getChildren());
        onDeselect();
    }

    /**
     * 替换全部网格。
     *
     * @param meshes 网格列表。
     */
    public void replaceMeshes(List<MeshData> meshes) {
        // Needs a group; meshes passed before initMeshGroup are ignored.
        if (meshGroup == null) {
            return;
        }
        // The children are replaced before the extent is checked, so they stay replaced even when
        // the new box is rejected below.
        meshGroup.setChildren(meshes);
        // 计算各轴包围盒。
        AxisAlignedBox alignedBox = new AxisAlignedBox(name);
        // Grows one axis-aligned box over the vertices of all meshes, so the furniture box covers
        // the whole group.
        for (MeshData mesh : meshes) {
            alignedBox.includeVertices(mesh.getVertices());
        }
        // When the accumulated box is not valid, item and the registry are left as they were.
        // Otherwise a new furniture box is built from the corners and added to AttachableRegistry;
        // destroy later removes whichever box item then holds.
        if (!alignedBox.isValid()) {
            return;
        }
        // 新建家具包围盒。
        item = new OrientedBox(name, alignedBox.getCorners(), SurfaceType.FURNITURE);
        // 记录家具。
        AttachableRegistry.getInstance().add(item);
    }

    //  ============================================================
    // 镜像处理
    //  ============================================================

    /**
     * 重建镜像节点。
     */
    protected synchronized void rebuildMirrorNodes() {
        // The list is cleared first, so without a group the mirror list ends up empty rather than
        // stale.
        mirrorNodes.clear();
        if (meshGroup == null) {
            return;
        }

        // 按网格构造节点。
        for (MeshData mesh : meshGroup.getChildren()) {
            // 每个网格一个节点。
            MeshBuffer node = new MeshBuffer(
                    mesh.getVertexCount(),
                    mesh.getMirroredVertexBuffer(),
                    mesh.getMirroredNormalBuffer(),
                    mesh.getMirroredUvBuffer(),
                    mesh.getCache(),
                    item);
            // 设置原始数据。
            node.setAmbientData(mesh.getAppearance().getPositions());
            // Each mirror node takes the mesh's mirrored vertex, normal and uv buffers, its cache
            // and item as its box, and gets the same appearance data as the normal nodes.
            node.setDiffuseData(mesh.getAppearance().getNormals());
            node.setSpecularData(mesh.getAppearance().getTexCoords());

            // 记录节点。
            mirrorNodes.add(node);
        }
    }

    /**
     * 反转三角形绕向。
     *
     * @param mesh 网格。
     */
    private void reverseWinding(MeshData mesh) {

        // Swaps the first and third vertex of each triangle, so a, b, c becomes c, b, a and the
        // face's orientation flips. Only positions move; recomputeNormals then derives normals
        // from the new order. If the vertex count is not a multiple of three, the integer division
        // leaves the trailing vertices unchanged.
        if (mesh == null) {
            return;
        }

        // 面数。
        int faceCount = mesh.getVertexCount() / 3;

        // 逐面反转绕向。
        float[] vertices = mesh.getVertices();
        // Each triangle spans nine floats. For triangle 1, floats 9 to 11 trade places with floats
        // 15 to 17, and the middle vertex at 12 to 14 stays.
        for (int i = 0; i < faceCount; ++i) {

            // 交换a与c的顶点
            int base = i * 9;

            // The first vertex is copied out before being overwritten, because its slots receive
            // the third vertex next.
            float x0 = vertices[base + 0];
            float y0 = vertices[base + 1];
            float z0 = vertices[base + 2];

            float x2 = vertices[base + 6];
            float y2 = vertices[base + 7];
            float z2 = vertices[base + 8];

            vertices[base + 0] = x2;
            vertices[base + 1] = y2;
            vertices[base + 2] = z2;

            vertices[base + 6] = x0;
            vertices[base + 7] = y0;
            vertices[base + 8] = z0;
        }
    }

    //  ============================================================
    // 节点处理
    //  ============================================================

    /**
     * 重建渲染节点。
     */
    protected synchronized void rebuildNodes() {
        // Rebuilds from the current vertex state; callers edit the vertex arrays first and then
        // call this, usually through onDeselect.
        nodes.clear();
        if (meshGroup == null) {
            return;
        }

        // 按网格构造节点。
        for (MeshData mesh : meshGroup.getChildren()) {
            // 每个网格一个节点。
            MeshBuffer node = new MeshBuffer(
                    mesh.getVertexCount(),
                    mesh.getVertexBuffer(),
                    mesh.getNormalBuffer(),
                    mesh.getUvBuffer(),
                    mesh.getCache(),
                    item);
            // 设置原始数据。
            node.setAmbientData(mesh.getAppearance().getPositions());
            // The mesh appearance's positions, normals and tex coords go into the node's ambient,
            // diffuse and specular slots, and the draw methods later read those slots back as
            // material buffers.
            node.setDiffuseData(mesh.getAppearance().getNormals());
            node.setSpecularData(mesh.getAppearance().getTexCoords());

            // 记录节点。
            nodes.add(node);
        }
    }

    /**
     * 重建阴影节点（全部网格顶点合并为一个缓冲区）。
     */
    protected void rebuildShadowNode() {
        // Without a group, the existing shadowNode is kept as it is.
        if (meshGroup == null) {
            return;
        }

        // The first pass counts floats so the direct buffer can be sized exactly. For example,
        // meshes with 36 and 18 floats give 54 floats, 216 bytes and 18 vertices.
        int count = 0;
        // Meshes with null vertex arrays are skipped in both passes, so the count and the copied
        // data always agree.
        for (MeshData m : meshGroup.getChildren()) {
            float[] v = m.getVertices();
            if (v != null) count += v.length;
        }

        // 将网格组转化为一个网格缓冲区。
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(count * 4);
        // A direct buffer in native byte order is what OpenGL-style native consumers read
        // correctly; heap or big-endian buffers would not match.
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer special = byteBuffer.asFloatBuffer();

        // Meshes are appended in child order into one contiguous vertex stream.
        for (MeshData mesh : meshGroup.getChildren()) {
            // 填充顶点数据
            float[] vertices = mesh.getVertices();
            if (vertices != null) special.put(vertices);
        }

        // 重置指针
        special.position(0);

        // After the rewind the buffer is read from the start. The node gets only positions (count
        // / 3 vertices) and no normals, uvs or cache, since drawShadow uses positions alone.
        shadowNode = new MeshBuffer(
                count / 3,
                special,
                null,
                null,
                null,
                item);
    }

    /**
     * 重新生成法向量。
     */
    public void recomputeNormals() {
        // Flat shading: each triangle's face normal is written to all three of its vertices.
        // Normals are written in place into each mesh's normal array, which must use the same
        // nine-float-per-triangle layout as the vertices. Nodes are not rebuilt here.
        if (meshGroup == null) {
            return;
        }

        // Iterates every child, so one call refreshes the whole group after any rotation or
        // mirror.
        for (MeshData mesh : meshGroup.getChildren()) {

            // 面数。
            int faceCount = mesh.getVertexCount() / 3;

            // 法向量表与顶点表。
            float[] normals = mesh.getNormals();
            float[] vertices = mesh.getVertices();

            // The face count comes from the vertex count, so vertices left over after the last
            // full triangle get no new normal.
            for (int i = 0; i < faceCount; ++i) {

                AcsVector3f a = new AcsVector3f();
                AcsVector3f b = new AcsVector3f();
                AcsVector3f c = new AcsVector3f();

                // Vertices a, b, c sit at offsets 0, 3 and 6 within the triangle's nine floats.
                // Their order decides the normal's direction, which is why mirroring reverses the
                // winding first.
                int base = i * 9;
                a.x = vertices[base + 0];
                a.y = vertices[base + 1];
                a.z = vertices[base + 2];

                b.x = vertices[base + 3];
                b.y = vertices[base + 4];
                b.z = vertices[base + 5];

                c.x = vertices[base + 6];
                c.y = vertices[base + 7];
                c.z = vertices[base + 8];

                // 计算面法向量。
                AcsVector3f faceNormal = GeometryHelper.getInstance()
                        .computeTriangleNormal(a, b, c);

                // 三个顶点共用面法向量。
                normals[base + 0] = faceNormal.x;
                // All three vertices share the same face normal.
                normals[base + 1] = faceNormal.y;
                normals[base + 2] = faceNormal.z;

                normals[base + 3] = faceNormal.x;
                normals[base + 4] = faceNormal.y;
                normals[base + 5] = faceNormal.z;

                normals[base + 6] = faceNormal.x;
                normals[base + 7] = faceNormal.y;
                normals[base + 8] = faceNormal.z;
            }
        }
    }

    /**
     * 查找指定名称的位图。
     *
     * @param name   名称。
     * @param images 待查找的列表。
     * @return 位图。
     */
    protected NamedImage findTextureByName(String name, List<NamedImage> images) {

        // A null name returns null at once. Otherwise this is a linear scan that returns the first
        // non-null image with an equal name; the list itself must not be null.
        if (name == null)
            return null;

        // Null entries in the list are skipped rather than failing.
        for (NamedImage image : images) {
            if (image == null) {
                continue;
            }
            String imgName = image.getName();
            if (name.equals(imgName)) {
                return image;
            }
        }

        return null;
    }

    //  ============================================================
    // 纹理id
    //  ============================================================

    /**
     * 获取纹理id。
     *
     * @param texture 纹理。
     * @return id。
     */
    protected synchronized int getTextureId(TextureHolder texture) {
        // Returns 0 for a missing texture or a texture with a null name, so those draws get id 0.
        if (texture == null) return 0;
        String name = texture.getName();
        if (name == null) return 0;

        // The cache is keyed by name, so two textures that share a name also share the id obtained
        // for the first one.
        Integer cache = textureIds.get(name);
        if (cache != null) {
            return cache;
        }

        // On a cache miss, the holder's own getTextureId is asked once, and its result is stored
        // until removeTextureId or clearTextureIds drops it.
        int id = texture.getTextureId();
        textureIds.put(name, id);

        return id;
    }

    /**
     * 释放纹理id。
     *
     * @param name 名称。
     */
    protected synchronized void removeTextureId(String name) {
        // A null name is ignored; removing a name that is not cached has no effect.
        if (name == null) return;
        textureIds.remove(name);
    }

    /**
     * 清空残留纹理。
     */
    protected synchronized void clearTextureIds() {
        // Drops every cached id, so every textured node asks its holder again on its next draw.
        textureIds.clear();
    }

    //  ============================================================
    // 对外接口
    //  ============================================================

    /**
     * 是否可以绘制镜像（所属楼层存在且允许镜像）。
     *
     * @return 是否可以绘制。
     */
    protected boolean isReady() {
        // Returns true only when the box exists, has an owning floor, and that floor reports
        // shadows enabled; fillVertices draws nothing otherwise.
        BoundingVolume box = item;
        if (box == null) {
            return false;
        }
        if (box.getOwner() == null) {
            return false;
        }
        // Reads the owner through item, which is the same object as box.
        if (!item.getOwner().isShadowEnabled()) {
            return false;
        }
        return true;
    }

    /**
     * 绘制镜像。
     *
     * @param matrix 变换矩阵。
     */
    @Override
    public synchronized void fillVertices(float[] matrix) {

        // The readiness check guarantees item and its owner are present before the lamp buffers
        // are read.
        if (!isReady()) {
            return;
        }

        // The lamp count and the mirrored lamp start and direction buffers come from item, so
        // every mirror node shares the same spot-light set.
        int size = item.getLamps().size();
        IntBuffer index = item.getLampCountBuffer();
        FloatBuffer position = item.getMirroredLampStartBuffer();
        FloatBuffer face = item.getMirroredLampDirectionBuffer();

        // 显示镜像。
        for (MeshBuffer node : mirrorNodes) {
            // Every mirror node is drawn with the shared grayBuffer color rather than the item
            // color used by updateBuffer.
            drawMirror(node, FurnitureItem.grayBuffer, size, index, position, face, matrix);
        }
    }

    /**
     * 界面渲染。
     *
     * @param matrix 变换矩阵。
     */
    @Override
    public synchronized void updateBuffer(float[] matrix) {

        // The inherited draw runs first and the handle quads next, before the furniture nodes are
        // rendered.
        draw();
        // Handle and outline geometry is refreshed on every frame, so it follows the current box
        // without any extra rebuild step.
        updateShadowQuads();

        // 绘制家具。
        int size = item.getLamps().size();
        IntBuffer index = item.getLampCountBuffer();
        FloatBuffer normal = item.getLampStartBuffer();
        FloatBuffer face = item.getLampDirectionBuffer();
        // The color buffer is derived from item once and shared by every node in this frame.
        FloatBuffer colors = getBuffer(item);

        // 绘制各节点。
        for (MeshBuffer node : nodes) {
            // renderNode picks the shader per node based on whether the node's box has an owning
            // floor.
            renderNode(node, colors, size, index, normal, face, matrix);
        }
    }

    /**
     * 清理家具。
     */
    @Override
    public void destroy() {
        // Guarded on meshGroup, so a second destroy returns immediately.
        GroupItem group = meshGroup;
        if (group == null) {
            return;
        }
        // Cleared before the cleanup, so geometry methods become no-ops from here on.
        meshGroup = null;

        // 删除家具。
        AttachableRegistry.getInstance().remove(item);
        // 释放对象。
        FurnitureObjectFactory.getInstance().removeObject(name);

        // 清理灯。
        LampRegistry.getInstance().removeByName(name);

        // Steps run in this order: the box leaves the attachable registry, the named object and
        // the lamp entries are removed, then the floor's flood entry for this name, if there is a
        // floor.
        ShadowFloor owner = getFloor();
        if (owner != null) {
            owner.removeFlood(name);
        }

        // 清理资源。
        for (MeshData mesh : group.getChildren()) {
            // Each mesh's cache is cleared, then the texture-id cache, and finally the parent's
            // destroy runs.
            mesh.clearCache();
        }
        // 清理纹理id。
        clearTextureIds();

        // 调用父级。
        super.destroy();
    }

    /**
     * 释放家具中全部纹理。
     */
    @Override
    public synchronized void releaseResources() {
        // Deletes the GL texture of every normal node that has one and then empties the id cache,
        // so the next draw asks each holder for a fresh id.
        for (MeshBuffer node : nodes) {
            TextureHolder tex = node.getTexture();
            if (tex == null) {
                continue;
            }
            // 释放纹理。
            tex.deleteTexture();
        }
        // 清理纹理id。
        clearTextureIds();
    }

    //  ============================================================
    // 旋转
    //  ============================================================

    /**
     * 绕指定点旋转。
     *
     * @param degrees 角度。
     * @param pivot   旋转中心。
     */
    @Override
    public void onRotate(float degrees, AcsVector3f pivot) {
        // A null pivot does nothing. Delta is folded into 0 to 360 only for degrees above -360:
        // -90 gives 270 and 360 gives 0, which returns early, but -450 gives -90.
        if (pivot == null) {
            return;
        }
        float delta = (degrees + 360f) % 360f;
        if (delta == 0f) {
            return;
        }
        // Reads meshGroup without a null check.
        for (MeshData mesh : meshGroup.getChildren()) {
            float[] vertices = mesh.getVertices();
            for (int i = 0; i < mesh.getVertexCount(); ++i) {
                int base = i * 3;
                // Each vertex is shifted by +pivot in x and z, rotated about the Y axis through
                // the origin by delta, and then shifted by -pivot; y is never changed.
                vertices[base + 0] += pivot.x;
                float z = vertices[base + 2] += pivot.z;
                AcsVector3f point = new AcsVector3f(vertices[base + 0], 0f, z);
                VectorMath.rotateYInPlace(point, delta);
                vertices[base + 0] = point.x - pivot.x;
                vertices[base + 2] = point.z - pivot.z;
            }
        }
        // The box rotates by the raw degrees while the vertices use delta; the two differ by a
        // multiple of 360.
        item.rotateAroundPoint(degrees, pivot);
        // Accumulates the angle. For example, angle 300 plus 90 gives (90 + 300 + 360) % 360 = 30.
        angle = (degrees + angle + 360f) % 360f;
        recomputeNormals();
        onDeselect();
    }

    /**
     * 旋转90度。
     */
    @Override
    public void onDrag() {
        // Quarter turn about the origin (not the box center): (x, z) becomes (z, -x), so (1, 0, 2)
        // becomes (2, 0, -1).
        if (meshGroup == null) {
            return;
        }
        for (MeshData mesh : meshGroup.getChildren()) {
            float[] vertices = mesh.getVertices();
            for (int i = 0; i < mesh.getVertexCount(); ++i) {
                int base = i * 3;
                float x = vertices[base + 0];
                vertices[base + 0] = vertices[base + 2];
                vertices[base + 2] = -x;
            }
        }
        // The box corners turn to match, and the angle advances by 90. Normals and nodes are not
        // refreshed here.
        item.rotateCorners();
        angle = (angle + 90f) % 360f;
    }

    /**
     * 设置旋转角度并重建节点。
     *
     * @param degrees 目标角度。
     */
    @Override
    public void setRotation(float degrees) {
        // Turns by the difference from the current angle. For example, angle 350 and target 10
        // give (10 - 350 + 360) % 360 = 20.
        rotateBy((degrees - angle + 360f) % 360f);
        // The angle is stored even if rotateBy returned early, for instance when there is no
        // group.
        angle = (degrees + 360f) % 360f;
    }

    /**
     * 旋转指定角度并重建节点。
     *
     * @param degrees 角度。
     */
    protected void rotateBy(float degrees) {
        // rotateBy does not change angle; setRotation stores the target afterwards.
        float delta = (degrees + 360f) % 360f;
        if (delta == 0f) {
            return;
        }
        // The rotation is about the box center. Normals and nodes are refreshed only when the
        // geometry actually turned.
        if (!rotateGeometry(delta)) {
            return;
        }
        recomputeNormals();
        onDeselect();
    }

    /**
     * 仅旋转几何数据到指定角度（不重建节点）。
     *
     * @param degrees 目标角度。
     */
    public void rotateTo(float degrees) {
        // Geometry only: normals and nodes are not rebuilt. The scale methods use this to bring
        // the model to angle 0 and back.
        float delta = (degrees - angle + 360f) % 360f;
        if (delta == 0f) {
            return;
        }
        // The boolean result is ignored, so the angle below is stored even when there was no group
        // or box to turn.
        rotateGeometry(delta);
        angle = (degrees + 360f) % 360f;
    }

    /**
     * 绕包围盒中心旋转顶点。
     *
     * @param degrees 角度。
     * @return 是否已旋转。
     */
    protected boolean rotateGeometry(float degrees) {
        // Returns false without a group or box, and then nothing is changed.
        if (meshGroup == null) {
            return false;
        }
        OrientedBox box = item;
        if (box == null) {
            return false;
        }
        // The box is rotated first, and its center is read afterwards; the vertex loop below turns
        // about that center.
        box.rotateY(degrees);
        AcsVector3f center = item.getCenter();
        // The offset is (-cx, 0, -cz). With center (2, 1, 3), a vertex at x = 3, z = 3 moves to
        // (1, 0), is rotated about Y, and then gets 2 and 3 added back.
        AcsVector3f offset = new AcsVector3f(0f, center.y, 0f).minus(center);
        for (MeshData mesh : meshGroup.getChildren()) {
            float[] vertices = mesh.getVertices();
            for (int i = 0; i < mesh.getVertexCount(); ++i) {
                int base = i * 3;
                // The y coordinate of each vertex is left unchanged; only x and z are written
                // back.
                vertices[base + 0] += offset.x;
                float z = vertices[base + 2] += offset.z;
                AcsVector3f point = new AcsVector3f(vertices[base + 0], center.y, z);
                VectorMath.rotateYInPlace(point, degrees);
                vertices[base + 0] = point.x - offset.x;
                vertices[base + 2] = point.z - offset.z;
            }
        }
        // Normals and nodes are left for the caller to refresh.
        return true;
    }

    /**
     * 绕指定点旋转顶点。
     *
     * @param degrees 角度。
     * @param pivot   旋转中心。
     * @return 是否已旋转。
     */
    protected boolean rotateGeometryAround(float degrees, AcsVector3f pivot) {
        // Same scheme as rotateGeometry, but about the given pivot, with the box turned by
        // rotateInPlace. The pivot must not be null.
        if (meshGroup == null) {
            return false;
        }
        item.rotateInPlace(degrees, pivot);
        // The offset is (-px, 0, -pz), which brings the pivot to the origin in the XZ plane before
        // the rotation.
        AcsVector3f offset = new AcsVector3f(0f, pivot.y, 0f).minus(pivot);
        for (MeshData mesh : meshGroup.getChildren()) {
            float[] vertices = mesh.getVertices();
            for (int i = 0; i < mesh.getVertexCount(); ++i) {
                int base = i * 3;
                vertices[base + 0] += offset.x;
                float z = vertices[base + 2] += offset.z;
                AcsVector3f point = new AcsVector3f(vertices[base + 0], pivot.y, z);
                VectorMath.rotateYInPlace(point, degrees);
                vertices[base + 0] = point.x - offset.x;
                vertices[base + 2] = point.z - offset.z;
            }
        }
        return true;
    }

    /**
     * 空回调，子类可覆盖。
     */
    protected void onNodesRebuilt() {
    }

    /**
     * 渲染一个节点（根据情况选择渲染着色器）。
     *
     * @param node      节点（一个网格）。
     * @param color     默认颜色缓存。
     * @param size      手电筒光源数量。
     * @param index     索引缓存（未使用）。
     * @param normal    手电筒位置。
     * @param face      手电筒方向。
     * @param matrixMVP 渲染矩阵。
     */
    protected void renderNode(MeshBuffer node,
                              FloatBuffer color,
                              int size,
                              IntBuffer index,
                              FloatBuffer normal,
                              FloatBuffer face,
                              float[] matrixMVP) {

        // Null nodes and nodes built without a box are skipped. The box is whatever item was when
        // the node was built.
        if (node == null) {
            return;
        }

        OrientedBox material = node.getBox();
        if (material == null) {
            return;
        }
        // 没有归属楼层时使用纹理着色器。
        if (material.getOwner() == null) {
            // A box with no owning floor has no floor shadow data, so the simpler texture shader
            // with the camera light is used instead.
            drawTextureNode(node, material, matrixMVP);
            return;
        }
        // 使用光照着色器。
        drawLightNode(node, color, size, index, normal, face, matrixMVP);
    }

    /**
     * 绘制阴影节点。
     *
     * @param currentMatrix 当前渲染矩阵。
     */
    @Override
    public void updateNormals(float[] currentMatrix) {
        // Roof-placed furniture casts no shadow here.
        if (fixType == PlacementType.ON_ROOF) {
            return;
        }
        // The shadow node stays null until the first rebuild with a group.
        if (shadowNode == null) return;
        drawShadow(shadowNode, currentMatrix);
    }

    //  ============================================================
    // 平移与尺寸
    //  ============================================================

    @Override
    public void setPosition(float dx, float dy, float dz) {
        // The three values are treated as an offset, not as an absolute position, and go straight
        // to onMove.
        onMove(new AcsVector3f(dx, dy, dz));
    }

    @Override
    public void onMove(AcsVector3f delta) {
        // Translation alone does not change the node buffers, which were built from the old
        // vertices, so onDeselect rebuilds them.
        onAlign(delta);
        onDeselect();
    }

    /**
     * 平移全部顶点与包围盒。
     *
     * @param delta 位移。
     */
    @Override
    public void onAlign(AcsVector3f delta) {
        // Does nothing for a null or all-zero delta, or when there is no group.
        if (delta == null) {
            return;
        }
        if (delta.getX() == 0f && delta.getY() == 0f && delta.getZ() == 0f) {
            return;
        }
        if (meshGroup == null) {
            return;
        }
        // Every vertex of every mesh moves by the same delta, which keeps the vertices and the box
        // in step.
        for (MeshData mesh : meshGroup.getChildren()) {
            float[] vertices = mesh.getVertices();
            for (int i = 0; i < mesh.getVertexCount(); ++i) {
                int base = i * 3;
                vertices[base + 0] += delta.x;
                vertices[base + 1] += delta.y;
                vertices[base + 2] += delta.z;
            }
        }
        // item is translated without a null check, so a box must exist whenever there is a group.
        item.translate(delta);
    }

    /**
     * 按目标宽、深、高缩放（位置保持不变）。
     *
     * @param width  宽度。
     * @param depth  深度。
     * @param height 高度。
     * @return 是否已缩放。
     */
    protected synchronized boolean scaleTo(float width, float depth, float height) {
        // A non-positive dimension keeps that axis as it is (factor 1); only all three
        // non-positive is rejected. Scaling multiplies vertices about the origin, so the model is
        // first turned to angle 0 to line the axes up with width, depth and height, and is moved
        // back to its saved position afterwards.
        if (width <= 0f && depth <= 0f && height <= 0f) {
            return false;
        }
        if (meshGroup == null) {
            return false;
        }
        OrientedBox box = item;
        if (box == null) {
            return false;
        }
        float oldWidth = box.getWidth();
        float oldDepth = item.getDepth();
        float oldHeight = item.getHeight();
        // Exact float equality: asking for the current size on every axis returns false and
        // changes nothing.
        if (width == oldWidth && depth == oldDepth && height == oldHeight) {
            return false;
        }
        // The angle and the position are saved before rotating to 0, because both change during
        // the scale.
        float oldAngle = angle;
        AcsVector3f position = getPosition();
        rotateTo(0f);
        // For example, width 2 to 3 gives scaleX 1.5, while depth 0 keeps scaleZ at 1.
        float scaleX = width > 0f ? width / oldWidth : 1f;
        float scaleZ = depth > 0f ? depth / oldDepth : 1f;
        float scaleY = height > 0f ? height / oldHeight : 1f;
        // Vertices are multiplied about the origin, not the box center, so the model drifts; the
        // translation at the end puts it back.
        for (MeshData mesh : meshGroup.getChildren()) {
            float[] vertices = mesh.getVertices();
            for (int i = 0; i < mesh.getVertexCount(); ++i) {
                int base = i * 3;
                vertices[base] *= scaleX;
                vertices[base + 1] *= scaleY;
                vertices[base + 2] *= scaleZ;
            }
        }
        // The box is scaled with the same three factors so it keeps bounding the vertices.
        item.scaleX(scaleX);
        item.scaleY(scaleY);
        item.scaleZ(scaleZ);
        // After turning back to the old angle, delta is the saved position minus the new one.
        rotateTo(oldAngle);
        AcsVector3f delta = position.minus(getPosition());
        // Unless isEscape is true, the vertical part is dropped, so only the horizontal position
        // is restored and the height change shows at the new y.
        if (!isEscape()) {
            delta.y = 0f;
        }
        onAlign(delta);
        return true;
    }

    /**
     * 按目标宽度缩放。
     *
     * @param width 宽度。
     * @return 是否已缩放。
     */
    protected synchronized boolean scaleWidthTo(float width) {
        // Width-only variant of scaleTo. Here the full delta, including y, is applied at the end.
        if (width <= 0f) {
            return false;
        }
        if (meshGroup == null) {
            return false;
        }
        OrientedBox box = item;
        if (box == null) {
            return false;
        }
        float oldWidth = box.getWidth();
        if (oldWidth == width) {
            return false;
        }
        float oldAngle = angle;
        AcsVector3f position = getPosition();
        rotateTo(0f);
        // For example, a box 2 wide asked for 3 gives a scale of 1.5 on every x coordinate.
        float scale = width / oldWidth;
        for (MeshData mesh : meshGroup.getChildren()) {
            float[] vertices = mesh.getVertices();
            for (int i = 0; i < mesh.getVertexCount(); ++i) {
                vertices[i * 3] *= scale;
            }
        }
        item.scaleX(scale);
        rotateTo(oldAngle);
        onAlign(position.minus(getPosition()));
        return true;
    }

    /**
     * 按目标高度缩放。
     *
     * @param height 高度。
     * @return 是否已缩放。
     */
    protected synchronized boolean scaleHeightTo(float height) {
        // Height-only variant: y values are multiplied about the origin, and the y part of the
        // restoring delta is kept only when isEscape is true.
        if (height <= 0f) {
            return false;
        }
        if (meshGroup == null) {
            return false;
        }
        OrientedBox box = item;
        if (box == null) {
            return false;
        }
        float oldHeight = box.getHeight();
        if (oldHeight == height) {
            return false;
        }
        float oldAngle = angle;
        AcsVector3f position = getPosition();
        rotateTo(0f);
        // For example, a height of 0.8 set to 1.2 gives a scale of 1.5 on every y coordinate.
        float scale = height / oldHeight;
        for (MeshData mesh : meshGroup.getChildren()) {
            float[] vertices = mesh.getVertices();
            for (int i = 0; i < mesh.getVertexCount(); ++i) {
                vertices[i * 3 + 1] *= scale;
            }
        }
        item.scaleY(scale);
        rotateTo(oldAngle);
        AcsVector3f delta = position.minus(getPosition());
        if (!isEscape()) {
            delta.y = 0f;
        }
        onAlign(delta);
        return true;
    }

    /**
     * 按目标深度缩放。
     *
     * @param depth 深度。
     * @return 是否已缩放。
     */
    protected synchronized boolean scaleDepthTo(float depth) {
        // Depth-only variant along z; like scaleWidthTo, it restores the full position delta.
        if (depth <= 0f) {
            return false;
        }
        if (meshGroup == null) {
            return false;
        }
        OrientedBox box = item;
        if (box == null) {
            return false;
        }
        float oldDepth = box.getDepth();
        if (oldDepth == depth) {
            return false;
        }
        float oldAngle = angle;
        AcsVector3f position = getPosition();
        rotateTo(0f);
        // For example, a depth of 0.5 set to 0.6 gives a scale of 1.2 on every z coordinate.
        float scale = depth / oldDepth;
        for (MeshData mesh : meshGroup.getChildren()) {
            float[] vertices = mesh.getVertices();
            for (int i = 0; i < mesh.getVertexCount(); ++i) {
                vertices[i * 3 + 2] *= scale;
            }
        }
        item.scaleZ(scale);
        rotateTo(oldAngle);
        onAlign(position.minus(getPosition()));
        return true;
    }

    @Override
    public void onSizeChanged(float width, float depth, float height) {
        // Does nothing unless at least one dimension is positive.
        if (width <= 0f && depth <= 0f && height <= 0f) {
            return;
        }
        // Nodes are rebuilt and the subclass hook runs only when scaleTo reports an actual change.
        if (!scaleTo(width, depth, height)) {
            return;
        }
        onDeselect();
        onGeometryChanged();
    }

    @Override
    public void onLengthChanged(float width) {
        // Width maps to the x axis through scaleWidthTo; the node rebuild and the hook follow only
        // on a real change.
        if (width <= 0f) {
            return;
        }
        if (!scaleWidthTo(width)) {
            return;
        }
        onDeselect();
        onGeometryChanged();
    }

    @Override
    public void onHeightChanged(float height) {
        // Height maps to the y axis through scaleHeightTo.
        if (height <= 0f) {
            return;
        }
        if (!scaleHeightTo(height)) {
            return;
        }
        onDeselect();
        onGeometryChanged();
    }

    @Override
    public void onWidthChanged(float depth) {
        // The argument is passed to scaleDepthTo, so it resizes along z.
        if (depth <= 0f) {
            return;
        }
        if (!scaleDepthTo(depth)) {
            return;
        }
        onDeselect();
        onGeometryChanged();
    }

    /**
     * 按墙长缩放宽度（仅X轴）。
     *
     * @param wall 墙。
     */
    public void stretchTo(Wall wall) {
        // Stretches the x coordinates so the box's full x extent equals the wall's length in the
        // XZ plane.
        if (wall == null) {
            return;
        }
        if (meshGroup == null) {
            return;
        }
        OrientedBox box = item;
        if (box == null) {
            return;
        }
        // The ratio below divides by this extent.
        float width = box.getFullExtents().x;
        AcsVector3f start = wall.getStartPoint();
        Point3D from = new Point3D(start.x, 0f, start.z);
        AcsVector3f end = wall.getEndPoint();
        Point3D to = new Point3D(end.x, 0f, end.z);
        // The wall ends are flattened to y = 0. For example, extent 2 and a wall from (0, 0) to
        // (3, 4) give length 5 and a scale of 2.5.
        float scale = new LineSegment(from, to).getLength() / width;
        AxisAlignedBox alignedBox = new AxisAlignedBox(item.getName());
        for (MeshData mesh : meshGroup.getChildren()) {
            float[] vertices = mesh.getVertices();
            for (int i = 0; i < mesh.getVertexCount(); ++i) {
                vertices[i * 3 + 0] *= scale;
            }
            // The new axis-aligned box is grown from the already scaled vertices of each mesh.
            alignedBox.includeVertices(vertices);
        }
        // The box is replaced wholesale rather than scaled. Nodes are not rebuilt here.
        item.setGeometry(alignedBox);
    }

    /**
     * 移到指定点（以包围盒后侧面中心为基准）。
     *
     * @param point 目标点。
     */
    protected void moveToPoint(Point3D point) {
        // Moves the model so the center of its box's back face lands on the point.
        if (point == null) {
            return;
        }
        if (item == null) {
            return;
        }

        AcsVector3f target = point.toVector3f();
        // The delta runs from the current back-face center to the target.
        AcsVector3f delta = target.minus(item.getFaceCenterBack());
        // Unless isEscape is true, the y part is dropped and only x and z move.
        if (!isEscape()) delta.y = 0f;
        onAlign(delta);
    }

    /**
     * 放到墙的起点高度之上。
     *
     * @param wall 墙。
     */
    public void placeAboveSurface(Wall wall) {

        // For example, a wall starting at y 2.5 and a box height of 0.8 give a target y of 2.9.
        // moveToPoint keeps that y only when isEscape is true.
        if (wall == null) {
            return;
        }
        if (item == null) {
            return;
        }

        // 起点高度加半个家具高度。
        float targetY = wall.getStartPoint().y + item.getHeight() * 0.5f;

        // 水平位置取墙的中心。
        AcsVector3f targetXZ = wall.getCenter();
        // The horizontal target is the wall's center; moveToPoint aligns the back face, not the
        // box center, with it.
        moveToPoint(new Point3D(targetXZ.x, targetY, targetXZ.z));
    }

    /**
     * 放到墙的终点高度之下。
     *
     * @param wall 墙。
     */
    public void placeBelowSurface(Wall wall) {

        // Mirror of placeAboveSurface: the target y is the wall end's y minus half the box height,
        // so end y 2.5 and height 0.8 give 2.1.
        if (wall == null) {
            return;
        }
        if (item == null) {
            return;
        }

        // 终点高度减半个家具高度。
        float targetY = wall.getEndPoint().y - item.getHeight() * 0.5f;

        // 水平位置取墙的中心。
        AcsVector3f targetXZ = wall.getCenter();
        // As above, the y part is applied only when isEscape is true.
        moveToPoint(new Point3D(targetXZ.x, targetY, targetXZ.z));
    }

    /**
     * 重建全部节点。
     */
    @Override
    public void onDeselect() {
        // Rebuilds all three node sets from the current vertices in this order, and then calls the
        // subclass hook.
        rebuildNodes();
        rebuildMirrorNodes();
        rebuildShadowNode();
        // Runs after every rebuild, so subclasses see the fresh nodes.
        onNodesRebuilt();
    }

    /**
     * 将包围盒的面中心移到原点。
     */
    public void finishBuild() {
        // Moves the center of the box's top face to the origin. For example, a top center at (1,
        // 2, 3) gives delta (-1, -2, -3).
        if (item == null) {
            return;
        }

        AcsVector3f target = item.getFaceCenterTop();
        if (target == null) {
            return;
        }

        // All three components are applied here, with no isEscape check.
        AcsVector3f delta = new AcsVector3f(0f, 0f, 0f).minus(target);
        onAlign(delta);

        // 重建节点。
        onDeselect();
    }

    /**
     * 沿X轴镜像。
     */
    @Override
    public void onSelect() {

        // Mirrors across the plane x = 0 by negating every x. A single-axis mirror flips triangle
        // orientation, so the winding is reversed before the normals are recomputed.
        if (meshGroup == null) {
            return;
        }

        // Each mesh is negated and then rewound before moving on to the next one.
        for (MeshData mesh : meshGroup.getChildren()) {

            // 访问顶点数据
            float[] vertices = mesh.getVertices();
            // 仅反转X轴坐标
            for (int i = 0; i < mesh.getVertexCount(); ++i) {
                // Only x is negated; y and z stay.
                vertices[i * 3 + 0] = -vertices[i * 3 + 0];
            }
            // 反转绕向
            reverseWinding(mesh);
        }
        // The box mirrors the same way. The angle is updated after the rebuild: (360 - angle +
        // 360) % 360 maps 30 to 330 and 0 to 0.
        item.mirrorX();

        // 重新计算法向量
        recomputeNormals();
        // 重建节点。
        onDeselect();

        // 更新旋转角度
        angle = (360f - angle + 360f) % 360f;
    }

    /**
     * 沿Z轴镜像。
     */
    @Override
    public void onTouch() {

        // Mirrors across z = 0 by negating every z, then reverses the winding and recomputes the
        // normals like onSelect. Nodes are not rebuilt in this method.
        if (meshGroup == null) {
            return;
        }

        for (MeshData mesh : meshGroup.getChildren()) {

            // 访问顶点数据
            float[] vertices = mesh.getVertices();
            // 仅反转Z轴坐标
            for (int i = 0; i < mesh.getVertexCount(); ++i) {
                // Only z is negated; x and y stay.
                vertices[i * 3 + 2] = -vertices[i * 3 + 2];
            }
            // 反转绕向
            reverseWinding(mesh);
        }
        // The angle becomes (180 - angle + 360) % 360, so 30 becomes 150 and 90 stays 90.
        item.mirrorZ();

        // 重新计算法向量
        recomputeNormals();

        // 更新旋转角度
        angle = (180f - angle + 360f) % 360f;
    }

    //  ============================================================
    // 工具方法
    //  ============================================================

    /**
     * 使用光照着色器绘制节点。
     *
     * @param node      节点。
     * @param color     颜色。
     * @param size      手电筒光源数量。
     * @param index     索引缓存（未使用）。
     * @param normal    手电筒位置。
     * @param face      手电筒方向。
     * @param matrixMVP 渲染矩阵。
     */
    protected void drawLightNode(MeshBuffer node,
                                 FloatBuffer color,
                                 int size,
                                 IntBuffer index,
                                 FloatBuffer normal,
                                 FloatBuffer face,
                                 float[] matrixMVP) {
        // Null nodes, nodes without a box, and boxes without an owning floor are skipped; the
        // floor supplies all shadow and flood-light data.
        if (node == null) {
            return;
        }

        BoundingVolume box = node.getBox();
        if (box == null) {
            return;
        }
        // 没有归属楼层（未激活）。
        ShadowFloor floor = box.getOwner();
        // The floor's shadow matrix, light position, flood lights and shadow texture id all go
        // into the value object below.
        if (floor == null) {
            return;
        }

        // The node size is passed to the shader as the number of vertices to draw.
        int id = node.getNodeSize();
        FloatBuffer position = node.getVertexSource();
        FloatBuffer normals = node.getNormalSource();
        FloatBuffer uvs = node.getTexCoordSource();
        TextureHolder texture = node.getTexture();

        JniD3ShaderLightVO vo = new JniD3ShaderLightVO();
        vo.setFinalMatrix(matrixMVP);
        vo.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());

        vo.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
        vo.setColorBF(color);

        // 阴影作为纹理
        vo.setFinalMatrixGY(floor.getShadowMatrix());
        vo.setShadowLightLocationBF(floor.getLightPositionBuffer());
        vo.setFloodLightCount(floor.getFloodCount());
        vo.setFloodLightLocationBF(floor.getFloodPositions());
        vo.setTextureShadowId(floor.getShadowId());

        // 手电筒光源。
        vo.setSpotLightCount(size);
        vo.setSpotLightLocationBF(normal);
        vo.setSpotLightDirectionBF(face);

        // 顶点、法向量、纹理坐标。
        vo.setPositionBF(position);
        vo.setNormalBF(normals);
        // Texture coordinates and an id are set only when both the holder and its bitmap exist;
        // otherwise the shader gets no texture.
        if (texture != null && texture.getBitmap() != null) {
            vo.setTextureBF(uvs);
            // The id comes from the name-keyed cache, so the holder is queried only on the first
            // draw after a reset.
            vo.setTextureId(getTextureId(texture));
        }

        // 环境光、漫射光和镜面光。
        vo.setAmbientBF(node.getAmbientBuffer());
        vo.setDiffuseBF(node.getDiffuseBuffer());
        vo.setSpecularBF(node.getSpecularBuffer());

        // 渲染尺寸。
        vo.setNodeSize(id);
        // Material comes from the node's own ambient, diffuse and specular buffers, which were set
        // from the mesh appearance during rebuild.
        JniD3ShaderFactory.drawLight(vo);
    }

    /**
     * 使用纹理着色器绘制节点。
     *
     * @param node      节点。
     * @param box       包围盒（用于颜色）。
     * @param matrixMVP 渲染矩阵。
     */
    protected void drawTextureNode(MeshBuffer node,
                                   OrientedBox box,
                                   float[] matrixMVP) {

        // Used for boxes with no owning floor, so no floor shadow data is passed.
        if (node == null) {
            return;
        }

        int id = node.getNodeSize();
        FloatBuffer position = node.getVertexSource();
        FloatBuffer normals = node.getNormalSource();
        FloatBuffer uvs = node.getTexCoordSource();

        TextureHolder texture = node.getTexture();

        JniD3ShaderTextureVO vo = new JniD3ShaderTextureVO();
        vo.setFinalMatrix(matrixMVP);
        vo.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());

        // The light comes from CameraManager rather than from a floor.
        vo.setLightLocationBF(CameraManager.getInstance().getLightPositionBuffer());
        vo.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
        // The color is derived from the passed box.
        vo.setColorBF(getBuffer(box));

        vo.setPositionBF(position);
        vo.setNormalBF(normals);
        if (texture != null && texture.getBitmap() != null) {
            vo.setTextureBF(uvs);
            vo.setTextureId(getTextureId(texture));
        }

        // 渲染尺寸。
        vo.setNodeSize(id);

        // Shared material buffers from ModelObject replace the node's own appearance buffers.
        vo.setAmbientBuffer(ModelObject.ambientBuffer);
        vo.setDiffuseBuffer(ModelObject.diffuseBuffer);
        vo.setSpecularBuffer(ModelObject.specularBuffer);

        // As in drawLightNode, a texture is bound only when the holder has a bitmap.
        JniD3ShaderFactory.drawTexture(vo);
    }

    /**
     * 更新四个旋转按钮的区域与选择框（仅选中且落地或吸顶时）。
     */
    private void updateShadowQuads() {
        // Runs on every frame while the model is selected, standing on the floor or fixed to the
        // roof, and not embedded.
        if (!isSelected()) {
            return;
        }
        // Other placements get no handles or outline.
        if (!isOnFloorOrRoof()) {
            return;
        }
        OrientedBox box = item;
        if (box == null) {
            return;
        }

        // The four side-face centers of the box anchor one handle quad each: buttons 0 to 3 are
        // left, right, back and front.
        AcsVector3f mLeft = box.getFaceCenterLeft();
        AcsVector3f mRight = item.getFaceCenterRight();
        AcsVector3f mBack = item.getFaceCenterBack();
        AcsVector3f mFront = item.getFaceCenterFront();

        // The left face center's y is the height used for all four button centers.
        float height = mLeft.getY();

        //  ============================================================
        // 左侧旋转按钮
        //  ============================================================
        Point3D leftPoint = new Point3D(mLeft.x, mLeft.z, 0f);
        // Points are built as (x, z, 0), so the 2D line math works in the XZ plane; results are
        // read back with [0] as x and [1] as z.
        Point3D rightPoint = new Point3D(mRight.x, mRight.z, 0f);
        LineSegment toLeft = new LineSegment(rightPoint, leftPoint);
        // The first two entries of extendPoint's result give the left quad's outer point.
        float[] leftExtended = toLeft.extendPoint(halfSpacing);
        // The outline is read as four x, z pairs at offsets 0, 3, 6 and 9: the left handle uses
        // the pairs at 3 and 6, and the right handle uses those at 0 and 9.
        float[] sideOutline = toLeft.getThickLineVertices(halfSpacing + toLeft.getLength(), halfSpacing);
        AcsVector3f leftOuter = new AcsVector3f(leftExtended[0], mLeft.getY(), leftExtended[1]);
        AcsVector3f leftCornerA = new AcsVector3f(sideOutline[3], mLeft.getY(), sideOutline[4]);
        AcsVector3f leftCornerB = new AcsVector3f(sideOutline[6], mLeft.getY(), sideOutline[7]);
        // The button center is the midpoint of the two outline corners. For example, corners (1,
        // 0) and (3, 2) give (2, 1).
        AcsVector3f leftButton = new AcsVector3f((leftCornerA.x + leftCornerB.x) * 0.5f, height,
                (leftCornerA.z + leftCornerB.z) * 0.5f);
        // The same four points feed the outline and the handle's hit area.
        drawSelectionBox(leftOuter, mLeft, leftCornerA, leftCornerB);
        AcsVector3f[] quad = {leftOuter, mLeft, leftCornerA, leftCornerB};
        // Each frame refits handle 0 to the current quad and adds it to NearestRegistry again.
        rotateButtons[0].fitToVertices(quad);
        NearestRegistry.getInstance().add(rotateButtons[0]);

        //  ============================================================
        // 右侧旋转按钮
        //  ============================================================
        float[] rightExtended = new LineSegment(leftPoint, rightPoint).extendPoint(halfSpacing);
        // The right handle's outer point comes from the segment running the other way, from left
        // to right.
        AcsVector3f rightOuter = new AcsVector3f(rightExtended[0], mLeft.getY(), rightExtended[1]);
        AcsVector3f rightCornerA = new AcsVector3f(sideOutline[0], mLeft.getY(), sideOutline[1]);
        AcsVector3f rightCornerB = new AcsVector3f(sideOutline[9], mLeft.getY(), sideOutline[10]);
        AcsVector3f rightButton = new AcsVector3f((rightCornerA.x + rightCornerB.x) * 0.5f, height,
                (rightCornerA.z + rightCornerB.z) * 0.5f);
        drawSelectionBox(rightOuter, mRight, rightCornerA, rightCornerB);
        quad = new AcsVector3f[]{rightOuter, mRight, rightCornerA, rightCornerB};
        rotateButtons[1].fitToVertices(quad);
        NearestRegistry.getInstance().add(rotateButtons[1]);

        //  ============================================================
        // 后侧旋转按钮
        //  ============================================================
        Point3D backPoint = new Point3D(mBack.x, mBack.z, 0f);
        // The back and front handles repeat the same scheme on the segment between the back and
        // front face centers.
        Point3D frontPoint = new Point3D(mFront.x, mFront.z, 0f);
        LineSegment toBack = new LineSegment(frontPoint, backPoint);
        float[] backExtended = toBack.extendPoint(halfSpacing);
        // This depth outline is split like the side outline: pairs at offsets 3 and 6 go to the
        // back handle, and pairs at 0 and 9 to the front handle.
        float[] depthOutline = toBack.getThickLineVertices(halfSpacing + toBack.getLength(), halfSpacing);
        AcsVector3f backOuter = new AcsVector3f(backExtended[0], mBack.getY(), backExtended[1]);
        AcsVector3f backCornerA = new AcsVector3f(depthOutline[3], mBack.getY(), depthOutline[4]);
        // This corner takes its y from the left face, while its partner takes y from the back
        // face.
        AcsVector3f backCornerB = new AcsVector3f(depthOutline[6], mLeft.getY(), depthOutline[7]);
        AcsVector3f backButton = new AcsVector3f((backCornerA.x + backCornerB.x) * 0.5f, height,
                (backCornerA.z + backCornerB.z) * 0.5f);
        drawSelectionBox(backCornerA, backCornerB, backOuter, mBack);
        quad = new AcsVector3f[]{backCornerA, backCornerB, backOuter, mBack};
        rotateButtons[2].fitToVertices(quad);
        NearestRegistry.getInstance().add(rotateButtons[2]);

        //  ============================================================
        // 前侧旋转按钮
        //  ============================================================
        float[] frontExtended = new LineSegment(backPoint, frontPoint).extendPoint(halfSpacing);
        // The front handle's outer point comes from the back-to-front segment.
        AcsVector3f frontOuter = new AcsVector3f(frontExtended[0], mLeft.getY(), frontExtended[1]);
        AcsVector3f frontCornerA = new AcsVector3f(depthOutline[0], mLeft.getY(), depthOutline[1]);
        AcsVector3f frontCornerB = new AcsVector3f(depthOutline[9], mLeft.getY(), depthOutline[10]);
        AcsVector3f frontButton = new AcsVector3f((frontCornerA.x + frontCornerB.x) * 0.5f, height,
                (frontCornerA.z + frontCornerB.z) * 0.5f);
        drawSelectionBox(frontCornerA, frontCornerB, mFront, frontOuter);
        quad = new AcsVector3f[]{frontCornerA, frontCornerB, mFront, frontOuter};
        rotateButtons[3].fitToVertices(quad);
        NearestRegistry.getInstance().add(rotateButtons[3]);

        // The orange polygon is drawn only while a rotate handle is held. drawSelectionBox draws only
        // when there is none, so exactly one of the two appears.
        if (AcsD3OpenglView.rotateHandle != null){
            // 连接四个按钮中心。
            OutlineRenderer.getInstance().drawPolygon(leftButton, rightButton, backButton, frontButton,
                    ColorRgba.ORANGE);
        }
    }

    /**
     * Embedded furniture never counts as floor or roof placed.
     */
    private boolean isOnFloorOrRoof() {
        if (isEmbedded()) {
            return false;
        }
        PlacementType type = fixType;
        // Only floor and roof placements pass; all others return false.
        return type == PlacementType.ON_FLOOR || type == PlacementType.ON_ROOF;
    }

    /**
     * 绘制镜像。
     *
     * @param node         节点。
     * @param color        颜色。
     * @param size         手电筒光源数量。
     * @param index        索引缓存（未使用）。
     * @param normal       手电筒位置。
     * @param face         手电筒方向。
     * @param finalMatrix  渲染矩阵。
     */
    protected void drawMirror(MeshBuffer node,
                              FloatBuffer color,
                              int size,
                              IntBuffer index,
                              FloatBuffer normal,
                              FloatBuffer face,
                              float[] finalMatrix) {

        // Same structure as drawLightNode, but without the floor shadow matrix, flood lights or
        // shadow texture; only the floor light position is used.
        if (node == null) {
            return;
        }

        BoundingVolume box = node.getBox();
        if (box == null) {
            return;
        }
        // 没有归属楼层（未激活）。
        ShadowFloor floor = box.getOwner();
        // Without an owning floor, nothing is drawn.
        if (floor == null) {
            return;
        }

        int id = node.getNodeSize();
        FloatBuffer position = node.getVertexSource();
        FloatBuffer normals = node.getNormalSource();
        FloatBuffer uvs = node.getTexCoordSource();

        TextureHolder texture = node.getTexture();

        JniD3ShaderMirrorVO vo = new JniD3ShaderMirrorVO();
        vo.setFinalMatrix(finalMatrix);
        vo.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());

        // The floor's light position, the camera location and the given color feed the mirror
        // shader.
        vo.setLightLocationBF(floor.getLightPositionBuffer());
        vo.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
        vo.setColorBF(color);

        // 手电筒光源。
        vo.setSpotLightCount(size);
        vo.setSpotLightLocationBF(normal);
        vo.setSpotLightDirectionBF(face);

        // 顶点、法向量、纹理坐标。
        vo.setPositionBF(position);
        vo.setNormalBF(normals);
        // Texture coordinates and a cached id are set whenever the node has a texture holder.
        if (texture != null) {
            vo.setTextureBF(uvs);
            vo.setTextureId(getTextureId(texture));
        }

        // 环境光、漫射光和镜面光。
        vo.setAmbientBF(node.getAmbientBuffer());
        vo.setDiffuseBF(node.getDiffuseBuffer());
        vo.setSpecularBF(node.getSpecularBuffer());

        // 渲染尺寸。
        vo.setNodeSize(id);
        JniD3ShaderFactory.drawMirror(vo);
    }

    /**
     * 绘制阴影。
     *
     * @param node      节点。
     * @param matrixMVP 渲染矩阵。
     */
    private void drawShadow(MeshBuffer node,
                            float[] matrixMVP) {
        // The floor comes from item rather than the node's box, and the shadow is skipped when
        // there is none.
        ShadowFloor floor = item.getOwner();
        if (floor == null) {
            return;
        }
        // Only the matrices, the light position, the positions and the vertex count are passed,
        // which is why the shadow node carries no normals or uvs.
        JniD3ShaderVO vo = new JniD3ShaderVO();
        vo.setFinalMatrix(matrixMVP);
        vo.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());

        vo.setLightLocationBF(floor.getLightPositionBuffer());

        // Reads the merged position stream built by rebuildShadowNode.
        vo.setPositionBF(node.getVertexSource());
        vo.setNodeSize(node.getNodeSize());
        JniD3ShaderFactory.drawShadow(vo);
    }

    /**
     * 绘制选择框。
     *
     * @param topLeft     左上
     * @param topRight    右上
     * @param bottomLeft  左下
     * @param bottomRight 右下
     */
    private void drawSelectionBox(AcsVector3f topLeft, AcsVector3f topRight,
                                  AcsVector3f bottomLeft, AcsVector3f bottomRight) {

        // 按住旋转按钮时不绘制。
        if (AcsD3OpenglView.rotateHandle != null){
            // While a rotate handle is held, no outline is drawn, and updateShadowQuads draws its
            // polygon instead.
            return;
        }

        // Every edge and outline of the selection box is drawn in orange.
        ColorRgba color = ColorRgba.ORANGE;

        // 两条边线。
        List<LineSegment> right = new ArrayList<>();
        // The two drawn edges join the first pair of points and the second pair; updateShadowQuads
        // orders each quad's points to suit.
        right.add(new LineSegment(new Point3D(topLeft), new Point3D(topRight)));
        right.add(new LineSegment(new Point3D(bottomLeft), new Point3D(bottomRight)));
        // The edges are drawn as lines first, then the four points as a polygon with width 6.
        NodeRenderer.getInstance().drawLine(right, color);

        // 绘制带宽度的轮廓
        OutlineRenderer.getInstance().drawPolygonWithWidth(topLeft, topRight,
                bottomLeft, bottomRight,
                color, 6f);
    }
}
