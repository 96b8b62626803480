package app.furniture;

import android.graphics.Bitmap;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.util.ArrayList;
import java.util.List;

import app.collision.AxisAlignedBox;
import app.collision.OrientedBox;
import app.crop.MeshData;
import app.crop.PictureItem;
import app.crop.PlacementManager;
import app.crop.RotatableTexture;
import app.crop.TextureHolder;
import app.floorplan.Point3D;
import app.floorplan.SurfaceType;

import app.error.ErrorReporter;

/**
 * A box-shaped panel with a textured top face whose texture follows the
 * rotation stored in the model info.
 */
public class RotatingDoorPanel extends AbstractFurnitureNode {

    /**
     * Both constructors apply the rotation stored in the model info only after the base class
     * constructor has run.
     */
    public RotatingDoorPanel(String url, PictureItem picture, OrientedBox location) {
        super(url, picture, location);

        initFrame();
    }

    public RotatingDoorPanel(PictureItem picture, OrientedBox location) {
        super(picture, location);

        initFrame();
    }

    /**
     * Returns the offset from the top face centre of the box to the drop point, or null for a null
     * point. The caller's point is changed in place: its y is set to 0.
     */
    private AcsVector3f dragOffset(Point3D drop) {
        if (drop == null)
            return null;
        AcsVector3f bottom = this.item.getFaceCenterTop();
        // offset from the top face centre of the box to the drop point, which is
        // first moved to y = 0
        drop.setY(0);
        // Example: top centre (1, 2, 3) and drop (4, 5, 6) give a drop of (4, 0, 6) and an offset
        // of (3, -2, 3).
        return drop.toVector3f().minus(bottom);
    }

    @Override
    public void refresh() {
        // Each call adds 90 degrees to the stored rotation. rotateTextureTo subtracts that stored
        // rotation again, so rotate receives 90 as long as the stored value is the same in both
        // calls.
        RotatableTexture tex = getModelInfo();
        if (tex == null)
            return;
        // turn the texture a further 90 degrees
        rotateTextureTo(tex.getRotation() + 90);
    }

    @Override
    public void setRotation(float angle) {
        // Only the difference to the current angle is applied. Example: current 270 and new 90
        // give (90 - 270 + 360) % 360 = 180.
        rotateBy((angle - this.angle + 360) % 360);
        // The stored angle lies in [0, 360) for any angle from -360 up, so -90 is kept as 270.
        // Java's % keeps the sign, so angles below -360 stay negative.
        this.angle = (angle + 360) % 360;
    }

    /**
     * Items sit on the top face centre of the given box. A null box gives null.
     */
    @Override
    protected AcsVector3f getItemPosition(OrientedBox box) {
        if (box == null)
            return null;
        return box.getFaceCenterTop();
    }

    /**
     * Change the orientation of the texture from its original orientation as
     * loaded to the given one.
     */
    @Override
    public void rotateTextureTo(int rotation) {
        RotatableTexture tex = getModelInfo();
        if (tex == null)
            return;
        // The argument is an absolute rotation, and rotate receives its difference to the stored
        // one. Example: stored 90 and requested 270 rotate by 180.
        final Bitmap rotatedImage = tex.rotate(rotation - tex.getRotation());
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
     * The attached box, if there is one, is the only entry in the ignore list. The result is
     * whatever the placement manager returns, which may be null.
     */
    public OrientedBox resolveAnchor() {
        List<OrientedBox> ignoreList = new ArrayList<>();
        if (this.attachedItem != null) {
            ignoreList.add(this.attachedItem);
        }
        PlacementManager pl = PlacementManager.getInstance();
        return pl.findPlacement(this.item, ignoreList);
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
        // leaves normals and state untouched.
        onDeselect();
    }

    /**
     * Apply the rotation stored in the model info, if there is one.
     */
    protected void initFrame() {
        RotatableTexture tex = getModelInfo();
        if (tex == null)
            return;
        int rota = tex.getRotation();
        // A stored rotation of zero needs no texture work at construction.
        if (rota == 0)
            return;
        rotateTextureTo(rota);
    }

    /**
     * Move the entity by shifting all the vertices by the negated offsets,
     * then translate the bounding box by the same amount.
     */
    @Override
    public void setPosition(float x, float y, float z) {
        // A zero offset returns before anything changes, so onDeselect is not called either.
        if (x == 0 && y == 0 && z == 0)
            return;

        // the offsets are applied negated
        x = -x;
        y = -y;
        z = -z;

        // With no mesh the box is not moved either, which keeps the vertices and the box in step.
        if (mesh == null)
            return;

        for (MeshData part : mesh.getChildren()) {
            float[] vert = part.getVertices();
            for (int i = 0; i < part.getVertexCount(); i++) {
                // Vertices are packed as x, y, z. Only the first getVertexCount() triples are
                // shifted. Example: setPosition(1, 0, 0) moves each vertex and the box by -1 in x.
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
     * Move the panel by the offset between its top face centre and the drop
     * point, then attach it to the box the drop point belongs to. Errors are
     * reported instead of thrown.
     */
    @Override
    public void moveTo(Point3D drop) {
        if (drop == null)
            return;
        try {
            // dragOffset sets the y of drop to 0 before the owner is read below.
            AcsVector3f delta = dragOffset(drop);
            if (delta == null)
                return;
            // setPosition negates its arguments, so the panel moves by delta
            setPosition(-delta.x, -delta.y, -delta.z);
            // setPosition already calls onDeselect for a non-zero offset, and this call also
            // covers the zero-offset case.
            onDeselect();
            // remember the box the drop point belongs to and take over its owner
            this.attachedItem = drop.getOwner();
            if (this.attachedItem != null) {
                // The panel's box takes the owner of the attached box. When the point has no
                // owner, the box keeps its previous owner while attached becomes null.
                this.item.setOwner(this.attachedItem.getOwner());
            }
        } catch (Exception ex) {
            // Exceptions are reported and swallowed. A failure after setPosition leaves the panel
            // at its moved position.
            ErrorReporter.getInstance().report(ex);
        }
    }

    /**
     * Scale the model along the X axis to the given length.
     *
     * @param length the new length
     */
    @Override public synchronized void onLengthChanged(float length) {
        // Non-positive lengths and a missing mesh leave the panel unchanged. The method is
        // synchronized, so two resizes on the same panel do not interleave their vertex edits.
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
            // The box is rebuilt from the unrotated, scaled vertices of all parts before the angle
            // is put back.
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
     * @param height the new height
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
     * @param width the new width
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
     * extruded up to the given thickness. Only the top face is textured.
     *
     * @param param the base corners
     */
    @Override
    protected List<MeshData> createNodes(float[] param, float thickness, SurfaceType surface) {
        // param needs at least 11 values, and indices 2, 5 and 8 are never read. Each face is two
        // triangles of three floats per vertex, hence 6 * 3 = 18 floats.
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

        // Both corners are taken from the top layer at y = thickness.
        this.minCorner = new AcsVector3f(p8);
        this.maxCorner = new AcsVector3f(p6);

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
        // top face, the only one with texture coordinates
        verts = new float[18];
        norms = new float[18];
        // Two floats per vertex for six vertices gives 12.
        float[] uv = new float[st11.length * 6];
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
        // texture coordinates for the top face
        st00[0] = 0f;
        st00[1] = 1f;
        st10[0] = 1f;
        st10[1] = 0f;
        st01[0] = 0f;
        st01[1] = 0f;
        st11[0] = 1f;
        st11[1] = 1f;
        // The resulting mapping is p8 (0,1), p7 (1,1), p5 (0,0), p6 (1,0). The st arrays are
        // overwritten first, so their initial values are never used.
        copyVertex2(uv, 0, st00);
        copyVertex2(uv, 1, st11);
        copyVertex2(uv, 2, st01);
        copyVertex2(uv, 3, st01);
        copyVertex2(uv, 4, st11);
        copyVertex2(uv, 5, st10);
        // Only this face is built with a texture created from the surface type.
        list.add(new MeshData(verts, norms, uv, this.createTexture(surface)));
        // bottom face
        verts = new float[18];
        norms = new float[18];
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
        list.add(new MeshData(verts, norms, null, null));

        return list;
    }
}
