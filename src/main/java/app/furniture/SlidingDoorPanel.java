package app.furniture;

import android.graphics.Bitmap;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.util.ArrayList;
import java.util.List;

import app.camera.CameraManager;
import app.collision.AxisAlignedBox;
import app.collision.OrientedBox;
import app.crop.MeshData;
import app.crop.PictureItem;
import app.crop.RotatableTexture;
import app.crop.TextureHolder;
import app.floorplan.Point3D;
import app.floorplan.SurfaceType;

/**
 * A box-shaped panel with a textured bottom face, placed by the centre of
 * its bottom face.
 */
public class SlidingDoorPanel extends AbstractFurnitureNode {

    /**
     * No stored rotation is applied at construction.
     */
    public SlidingDoorPanel(String url, PictureItem picture, OrientedBox location) {
        super(url, picture, location);
    }

    public SlidingDoorPanel(PictureItem picture, OrientedBox location) {
        super(picture, location);
    }

    /**
     * Returns the offset from the bottom face centre to the point, with all three axes kept, or
     * null for a null point. Example: centre (1, 0, 2) and point (3, 1, 2) give (2, 1, 0).
     */
    private AcsVector3f dragOffset(Point3D drop) {
        if (drop == null)
            return null;
        // offset from the bottom face centre of the box to the drop point
        AcsVector3f bottom = this.item.getFaceCenterBottom();
        final AcsVector3f delta = drop.toVector3f().minus(bottom);
        return delta;
    }

    @Override
    public void refresh() {
        RotatableTexture tex = getModelInfo();
        if (tex == null)
            return;
        // Every call passes the fixed ROTATION_STEP to rotate, not a difference to the stored
        // rotation.
        Bitmap rotatedImage = tex.rotate(RotatableTexture.ROTATION_STEP);
        if (rotatedImage == null)
            return;

        // hand the rotated image to every mesh part that carries a texture
        for (MeshData mesh : this.mesh.getChildren()) {
            // when the new image is passed in, the old texture must be
            // discarded to make way for the new one
            TextureHolder hold = mesh.getCache();
            if (hold == null)
                continue;
            // All textured parts share the same bitmap instance. Parts without a texture holder
            // are skipped.
            hold.deleteTexture();
            hold.setBitmap(rotatedImage);
        }
        // Light nodes are rebuilt once, after every part holds the new image.
        rebuildLightNodes();
    }

    /**
     * Rotate the panel by the difference to the current angle and store the
     * new angle in degrees.
     *
     * @param angle
     */
    @Override
    public void setRotation(float angle) {
        // The turn applied is the difference to the current angle. Example: current 0 and new -90
        // turn by 270.
        rotateBy((angle - this.angle + 360) % 360);
        // The angle is stored as given, without normalizing, so -90 stays -90.
        this.angle = angle;
    }

    /**
     * Rotate the panel about the Y axis by the given amount of degrees.
     */
    protected void rotateBy(float degrees) {
        // need to normalize the degrees for the new transformation to take place
        final float CCW = (degrees + 360) % 360;
        // nothing to do for a full turn
        if (CCW == 0)
            return;
        // do not even try the next operation if the transformation of the
        // component did not succeed
        if (!rotateVertices(CCW))
            return;

        // once all the vertices have been updated, recompute the normals
        // for the new orientation
        recalcNormals();
        // This runs only after the vertices really turned. A zero turn or a failed rotateVertices
        // changes nothing.
        onDeselect();
    }

    @Override
    public void updateBuffer(float[] model) {
        // only passed on while the camera is in free mode
        if (CameraManager.getInstance().isFreeMode()) {
            // The model buffer is passed on only in free camera mode. Otherwise the call is
            // dropped.
            super.updateBuffer(model);
        }
    }

    /**
     * Shift all the vertices by the given offsets and translate the bounding
     * box by the same amount.
     */
    @Override
    public void setPosition(float x, float y, float z) {
        // Offsets are applied as given, not negated. A zero offset or a missing mesh returns
        // without moving the box.
        if (x == 0 && y == 0 && z == 0)
            return;
        if (mesh == null)
            return;
        for (MeshData part : this.mesh.getChildren()) {
            float[] vert = part.getVertices();
            for (int i = 0; i < part.getVertexCount(); i++) {
                final int n = (i * 3);
                vert[n + 0] += x;
                vert[n + 1] += y;
                vert[n + 2] += z;
            }
        }
        // update the oriented bounding box also
        AcsVector3f delta = new AcsVector3f(x, y, z);
        item.translate(delta);
        onDeselect();
    }

    /**
     * Move the panel so that its bottom face centre lands on the given point,
     * then attach it to the box the point belongs to.
     *
     * @param source
     *            the point to move to
     */
    @Override
    public void moveTo(Point3D source) {
        if (source == null)
            return;
        AcsVector3f delta = dragOffset(source);
        if (delta == null)
            return;
        // The panel moves by the full offset, so the bottom face centre lands on the point,
        // including its y.
        setPosition(delta.x, delta.y, delta.z);
        // setPosition already calls onDeselect for a non-zero offset, and this call also covers
        // the zero-offset case. Only attached is set below, and the box owner is left as it is.
        onDeselect();
        // remember the box the point belongs to
        this.attachedItem = source.getOwner();
    }

    /**
     * Scale the model along the X axis to the given length.
     *
     * @param length
     *            the new length
     */
    @Override public synchronized void onLengthChanged(float length) {
        // Non-positive lengths and a missing mesh leave the panel unchanged. The method is
        // synchronized, so resizes on one panel do not interleave.
        if (length <= 0)
            return;
        if (this.mesh == null)
            return;

        final float oldLen = this.item.getWidth();

        /**
         * The model is rolled back to a zero degrees angle, scaled along its
         * own axis and then turned back to the angle removed.
         */
        final float angle = this.angle;
        // The position is read before the rotation is removed so that it can be restored after
        // scaling.
        AcsVector3f orig = getPosition();
        rotateTo(0);

        // 1. scale the vertices along X and build the new bounding box from them
        final float mult = length / oldLen;
        AxisAlignedBox scaled = new AxisAlignedBox(this.item.getName());
        for (MeshData part : this.mesh.getChildren()) {
            float[] all = part.getVertices();
            for (int i = 0; i < part.getVertexCount(); i++) {
                final int n = i * 3;
                all[n + 0] *= mult;
            }
            scaled.includeVertices(all);
        }
        this.item.setGeometry(scaled);

        // 2. restore the orientation, then restore the position
        rotateTo(angle);

        AcsVector3f position = getPosition();

        // onAlign receives the shift back to the position from before the resize.
        onAlign(orig.minus(position));

        onDeselect();
        refreshTexture();
    }

    /**
     * Scale the model along the Y axis to the given height.
     *
     * @param height
     *            the new height
     */
    @Override public synchronized void onHeightChanged(float height) {
        if (height <= 0)
            return;
        if (this.mesh == null)
            return;

        // These are the same steps as for the length, applied to y (index n + 1) against the box
        // height.
        final float oldHeight = this.item.getHeight();

        final float angle = this.angle;
        final AcsVector3f orig = getPosition();
        rotateTo(0);

        // 1. scale the vertices along Y and build the new bounding box from them
        final float mult = height / oldHeight;
        AxisAlignedBox scaled = new AxisAlignedBox(this.item.getName());
        for (MeshData part : this.mesh.getChildren()) {
            float[] all = part.getVertices();
            for (int i = 0; i < part.getVertexCount(); i++) {
                final int n = i * 3;
                all[n + 1] *= mult;
            }
            scaled.includeVertices(all);
        }
        this.item.setGeometry(scaled);

        // 2. restore the orientation, then restore the position
        rotateTo(angle);

        final AcsVector3f position = getPosition();

        onAlign(orig.minus(position));

        onDeselect();
        refreshTexture();
    }

    /**
     * Scale the model along the Z axis to the given width.
     *
     * @param width
     *            the new width
     */
    @Override public synchronized void onWidthChanged(float width) {
        if (width <= 0)
            return;
        if (this.mesh == null)
            return;

        // Z is scaled against the box depth, so the width argument sets the Z extent.
        final float oldDepth = this.item.getDepth();

        final float angle = this.angle;
        final AcsVector3f orig = getPosition();
        rotateTo(0);

        // 1. scale the vertices along Z and build the new bounding box from them
        final float mult = width / oldDepth;
        AxisAlignedBox scaled = new AxisAlignedBox(this.item.getName());
        for (MeshData part : this.mesh.getChildren()) {
            float[] all = part.getVertices();
            for (int i = 0; i < part.getVertexCount(); i++) {
                final int n = i * 3;
                all[n + 2] *= mult;
            }
            scaled.includeVertices(all);
        }
        this.item.setGeometry(scaled);

        // 2. restore the orientation, then restore the position
        rotateTo(angle);

        final AcsVector3f position = getPosition();

        onAlign(orig.minus(position));

        onDeselect();
        refreshTexture();
    }

    /**
     * Build the six faces of the panel. The four base corners are read as
     * (x, z) pairs from param[3 * i] and param[3 * i + 1], with z negated, and
     * extruded up to the given thickness. Only the bottom face is textured.
     * 
     * @param param
     *            the base corners
     */
    @Override
    protected List<MeshData> createNodes(float[] param, float thickness, SurfaceType surface) {
        // param needs at least 11 values, and indices 2, 5 and 8 are never read. Each face uses 18
        // floats: two triangles of three floats per vertex.
        List<MeshData> list = new ArrayList<>();
        // base corners at y = 0
        final float[] p1 = { param[0], 0f, -param[1] };
        final float[] p2 = { param[3], 0f, -param[4] };
        final float[] p3 = { param[6], 0f, -param[7] };
        final float[] p4 = { param[9], 0f, -param[10] };

        // top corners at y = thickness
        final float[] p5 = { param[0], thickness, -param[1] };
        final float[] p6 = { param[3], thickness, -param[4] };
        final float[] p7 = { param[6], thickness, -param[7] };
        final float[] p8 = { param[9], thickness, -param[10] };

        // Both corners are taken from the base layer at y = 0.
        this.minCorner = new AcsVector3f(p4);
        this.maxCorner = new AcsVector3f(p2);

        // face normals
        final float[] norm = { 0, 0, 1 };
        final float[] north = { 0, 0, -1 };
        final float[] west = { -1, 0, 0 };
        final float[] east = { 1, 0, 0 };
        final float[] up = { 0, 1, 0 };
        final float[] dn = { 0, -1, 0 };

        final float[] st00 = { 0, 0 }, st10 = { 1, 0 };
        final float[] st01 = { 0, 1 }, st11 = { 1, 1 };

        // +Z face
        float[] verts = new float[18];
        float[] norms = new float[18];

        copyVertex3(verts, 0, p4);
        copyVertex3(verts, 1, p3);
        copyVertex3(verts, 2, p8);
        copyVertex3(verts, 3, p8);
        copyVertex3(verts, 4, p3);
        copyVertex3(verts, 5, p7);
        copyVertexAt(norms, 0, norm);
        copyVertexAt(norms, 1, norm);
        copyVertexAt(norms, 2, norm);
        copyVertexAt(norms, 3, norm);
        copyVertexAt(norms, 4, norm);
        copyVertexAt(norms, 5, norm);
        list.add(new MeshData(verts, norms, null, null));
        // -Z face
        verts = new float[18];
        norms = new float[18];
        copyVertex3(verts, 0, p2);
        copyVertex3(verts, 1, p1);
        copyVertex3(verts, 2, p6);
        copyVertex3(verts, 3, p6);
        copyVertex3(verts, 4, p1);
        copyVertex3(verts, 5, p5);
        copyVertexAt(norms, 0, north);
        copyVertexAt(norms, 1, north);
        copyVertexAt(norms, 2, north);
        copyVertexAt(norms, 3, north);
        copyVertexAt(norms, 4, north);
        copyVertexAt(norms, 5, north);
        list.add(new MeshData(verts, norms, null, null));
        // -X face
        verts = new float[18];
        norms = new float[18];
        copyVertex3(verts, 0, p1);
        copyVertex3(verts, 1, p4);
        copyVertex3(verts, 2, p5);
        copyVertex3(verts, 3, p5);
        copyVertex3(verts, 4, p4);
        copyVertex3(verts, 5, p8);
        copyVertexAt(norms, 0, west);
        copyVertexAt(norms, 1, west);
        copyVertexAt(norms, 2, west);
        copyVertexAt(norms, 3, west);
        copyVertexAt(norms, 4, west);
        copyVertexAt(norms, 5, west);
        list.add(new MeshData(verts, norms, null, null));
        // +X face
        verts = new float[18];
        norms = new float[18];
        copyVertex3(verts, 0, p3);
        copyVertex3(verts, 1, p2);
        copyVertex3(verts, 2, p7);
        copyVertex3(verts, 3, p7);
        copyVertex3(verts, 4, p2);
        copyVertex3(verts, 5, p6);
        copyVertexAt(norms, 0, east);
        copyVertexAt(norms, 1, east);
        copyVertexAt(norms, 2, east);
        copyVertexAt(norms, 3, east);
        copyVertexAt(norms, 4, east);
        copyVertexAt(norms, 5, east);
        list.add(new MeshData(verts, norms, null, null));
        // top face
        verts = new float[18];
        norms = new float[18];
        copyVertex3(verts, 0, p8);
        copyVertex3(verts, 1, p7);
        copyVertex3(verts, 2, p5);
        copyVertex3(verts, 3, p5);
        copyVertex3(verts, 4, p7);
        copyVertex3(verts, 5, p6);
        copyVertexAt(norms, 0, up);
        copyVertexAt(norms, 1, up);
        copyVertexAt(norms, 2, up);
        copyVertexAt(norms, 3, up);
        copyVertexAt(norms, 4, up);
        copyVertexAt(norms, 5, up);
        // The top face carries no texture on this panel.
        list.add(new MeshData(verts, norms, null, null));
        // bottom face, the only one with texture coordinates
        verts = new float[18];
        norms = new float[18];
        float[] uv = new float[st11.length * 6];
        copyVertex3(verts, 0, p3);
        copyVertex3(verts, 1, p4);
        copyVertex3(verts, 2, p2);
        copyVertex3(verts, 3, p2);
        copyVertex3(verts, 4, p4);
        copyVertex3(verts, 5, p1);
        copyVertexAt(norms, 0, dn);
        copyVertexAt(norms, 1, dn);
        copyVertexAt(norms, 2, dn);
        copyVertexAt(norms, 3, dn);
        copyVertexAt(norms, 4, dn);
        copyVertexAt(norms, 5, dn);

        st00[0] = 1f;
        st00[1] = 0f;
        st10[0] = 0f;
        st10[1] = 1f;
        st01[0] = 1f;
        st01[1] = 1f;
        st11[0] = 0f;
        st11[1] = 0f;

        // The resulting mapping is p3 (1,0), p4 (0,0), p2 (1,1), p1 (0,1).
        copyVertex2(uv, 0, st00);
        copyVertex2(uv, 1, st11);
        copyVertex2(uv, 2, st01);
        copyVertex2(uv, 3, st01);
        copyVertex2(uv, 4, st11);
        copyVertex2(uv, 5, st10);
        list.add(new MeshData(verts, norms, uv, this.createTexture(surface)));

        return list;
    }
}
