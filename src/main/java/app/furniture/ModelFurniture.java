/*
 * Represents a box-shaped furniture piece as six faces of two triangles each, whose vertex arrays
 * are edited in place while the OBB `item` is kept in step through translate, rotateY and
 * setGeometry. Rotation is tracked in `angle`: each rotation turns the vertices about the vertical
 * line through the OBB center by the normalized step from the stored angle. Resizing rotates back
 * to 0 so each dimension lies on one axis, scales, rebuilds the box, rotates back and then
 * realigns to the saved position with onAlign. Only the front face carries UVs and a texture,
 * whose bitmap comes from the RotatableTexture and is swapped into each child's TextureHolder
 * whenever the texture turns.
 */
package app.furniture;

import android.graphics.Bitmap;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.util.ArrayList;
import java.util.List;

import app.collision.AxisAlignedBox;
import app.collision.OrientedBox;
import app.ceiling.Wall;
import app.crop.AttachableRegistry;
import app.crop.GroupItem;
import app.crop.MeshData;
import app.crop.PictureItem;
import app.crop.RotatableTexture;
import app.crop.RulerManager;
import app.crop.TextureHolder;
import app.error.ErrorReporter;
import app.floorplan.Point3D;
import app.floorplan.SurfaceType;
import math.geometry.VectorMath;

public class ModelFurniture extends AbstractFurnitureNode
{
    public ModelFurniture(PictureItem source, GroupItem newItem)
    {
        super(source, newItem);
    }

    public ModelFurniture(String comment, PictureItem sourceInfo, OrientedBox scaleFactor)
    {
        super(comment, sourceInfo, scaleFactor);
    }

    public ModelFurniture(PictureItem source, OrientedBox boundingBox)
    {
        super(source, boundingBox);
    }

    /**
     * Turns the vertices to the wall's direction angle, stores the wall as attachedItem and links
     * the wall's owner floor; a null wall leaves all three unchanged.
     */
    private void setWallModel(Wall forcedWall)
    {
        if (forcedWall == null)
        {
            return;
        }
        setRotation(forcedWall.getDirectionAngle());
        attachedItem = forcedWall;
        // making reference to owner floor
        setFloor(forcedWall.getOwner());
    }

    /**
     * The texture rotation accumulates, so every refresh turns it another 90 through
     * rotateTexture.
     */
    @Override
    public void refresh()
    {
        // default behaviour - rotate texture by 90 degrees
        rotateTexture(90);
    }

    /**
     * Needs at least one full face of six xyz vertices; the first vertex and the sixth (floats 15
     * to 17) become pMin and pMax for computePolarUvs. Returns null when the model or points are
     * missing or too short.
     */
    @Override
    protected float[] transformPoints(float[] points)
    {
        // reference to the model
        RotatableTexture model = sourceInfo.getModel();
        if (model == null)
        {
            return null;
        }
        if (points == null)
        {
            return null;
        }
        if (points.length < 18)
        {
            return null;
        }
        AcsVector3f pMin = new AcsVector3f(
            points[0], points[1], points[2]);
        AcsVector3f pMax = new AcsVector3f(
            points[15], points[16], points[17]);
        return model.computePolarUvs(points, pMin, pMax);
    }

    /**
     * Turns the vertices by the step from the stored angle, then stores the new one. Example: from
     * 300 to 30 the step is (30 - 300 + 360) % 360 = 90. Unlike rotateTo this goes through
     * applyRotation, which also recalculates normals and deselects.
     */
    @Override
    public void setRotation(float angle)
    {
        applyRotation(((angle - this.angle) + 360) % 360);
        this.angle = angle;
    }

    @Override
    protected void refreshTexture()
    {
        // Rebuilds the bitmap at the texture's current rotation and swaps it into each child's
        // cache, deleting the old texture first; unlike rotateTexture it changes no rotation and
        // does not rebuild light nodes.
        RotatableTexture model = getModelInfo();
        if (model == null)
        {
            return;
        }
        // gets texture bitmap
        Bitmap texture = model.createRotated(
            model.getRotation());
        if (texture == null)
        {
            return;
        }
        for (MeshData triangles : mesh.getChildren())
        {
            TextureHolder cache = triangles.getCache();
            if (cache == null)
            {
                continue;
            }
            cache.deleteTexture();
            cache.setBitmap(texture);
        }
    }

    /**
     * Placement point is the back-face center of the given box, the same face moveToPoint reads on
     * the item's own box; null for a null box.
     */
    @Override
    public AcsVector3f getItemPosition(OrientedBox wall)
    {
        if (wall == null)
        {
            return null;
        }
        // Getting position where the furniture item should be placed
        return wall.getFaceCenterBack();
    }

    @Override
    public void rotateTextureTo(int angle)
    {
        // Turns an absolute target into a relative step for model.rotate: with the texture at 90
        // and a target of 180, rotate gets 90. The bitmap then replaces each child's cached
        // texture and light nodes are rebuilt.
        RotatableTexture model = getModelInfo();
        if (model == null)
        {
            return;
        }
        // angle correction
        angle -= model.getRotation();

        // gets texture bitmap
        Bitmap texture = model.rotate(angle);

        if (texture == null)
        {
            return;
        }
        for (MeshData triangles : mesh.getChildren())
        {
            TextureHolder cache = triangles.getCache();
            if (cache == null)
            {
                continue;
            }
            cache.deleteTexture();
            cache.setBitmap(texture);
        }

        rebuildLightNodes();
    }

    @Override
    public void rotateTo(float angle)
    {
        // Same normalized step as setRotation; a zero step returns early. Normals are not
        // recalculated, the item stays selected, and the new angle is stored even when
        // rotateVertices returns false.
        float delta = ((angle - this.angle) + 360) % 360;
        if (delta == 0)
        {
            return;
        }
        rotateVertices(delta);
        this.angle = angle;
    }

    @Override
    protected boolean rotateVertices(float angle)
    {
        // Returns false with no mesh. The OBB is rotated first and its center read afterwards, so
        // the pivot is the center of the turned box.
        if (mesh == null)
        {
            return false;
        }
        // calculating rotation around Y axis
        item.rotateY(angle);
        // rotation center
        AcsVector3f center = item.getCenter();
        // old center
        AcsVector3f oldCenter = new AcsVector3f(0f, center.y, 0f).minus(center);
        // rotation exwcution, enumerating all triangles in the list
        for (MeshData triangles : mesh.getChildren())
        {
            float[] vertices = triangles.getVertices();
            // enumerating all vertices of this triangle
            // x and z components to be changed
            for (int i = 0; i < triangles.getVertexCount(); i++)
            {
                // vertex coordinates
                int xIdx = i * 3 + 0;
                int zIdx = i * 3 + 2;

                // Each vertex is shifted by oldCenter, turned about the Y axis, then shifted back,
                // so the turn is about the vertical line through the OBB center; y is never
                // changed.
                vertices[xIdx] += oldCenter.x;
                vertices[zIdx] += oldCenter.z;

                AcsVector3f vertex = new AcsVector3f(
                    vertices[xIdx], center.y, vertices[zIdx]);

                // rotation itself
                VectorMath.rotateYInPlace(vertex, angle);
                vertices[xIdx] = vertex.x - oldCenter.x;
                vertices[zIdx] = vertex.z - oldCenter.z;
            }
        }
        return true;
    }

    @Override
    protected float computeRotation(OrientedBox aobb)
    {
        if (aobb == null)
        {
            return 0f;
        }
        float angle = 0f;
        // requesting depending object type
        SurfaceType type = aobb.getSurfaceType();
        // Furniture takes the rotation of the named item, and walls take getDirectionAngle. Any other
        // surface counts as 0 before the delta to rotationAngle is taken.
        if (type == SurfaceType.FURNITURE)
        {
            FurnitureItem item = FurnitureObjectFactory.getInstance()
                .findByName(aobb.getName());
            if (item != null)
            {
                angle = item.getRotation();
            }
        }
        else if (type == SurfaceType.WALL)
        {
            Wall item = (Wall)(aobb);
            angle = item.getDirectionAngle();
        }
        // Example: a wall at 90 with this.angle 270 gives (90 - 270 + 360) % 360 = 180; an
        // unmatched type at this.angle 90 gives 270.
        return ((angle - this.angle) + 360) % 360;
    }

    public ModelFurniture copy()
    {
        // sourceInfo and mesh are cloned only when present, so the copy may be built with either
        // as null.
        PictureItem newInfo = null;
        if (sourceInfo != null)
        {
            newInfo = sourceInfo.clone();
        }

        GroupItem newItem = null;
        if (mesh != null)
        {
            newItem = mesh.clone();
        }

        ModelFurniture result = new ModelFurniture(newInfo, newItem);
        result.setFixed(isControlled());
        result.setVisible(isOnFloor());
        result.setComment(comment);
        // Assigned directly so no vertex rotation runs on the cloned mesh.
        result.angle = angle;

        // copying and registering OBB
        result.item = item.clone();
        // The cloned OBB takes the copy's name before being added to AttachableRegistry; item must
        // be non-null here.
        result.item.setName(result.getName());

        AttachableRegistry.getInstance().add(result.item);

        return result;
    }

    // rotation support
    protected void applyRotation(float angle)
    {
        // Normalizes again so a negative step such as -90 becomes 270; a zero step or a missing
        // mesh leaves normals and selection untouched.
        angle = (angle + 360) % 360;

        if (angle == 0)
        {
            return;
        }
        if (!rotateVertices(angle))
        {
            return;
        }
        // recalculating normals
        recalcNormals();
        // losing focus
        onDeselect();
    }

    public void rotateTexture(int angle)
    {
        // model.rotate takes a step from the current rotation, as the correction in
        // rotateTextureTo shows; the new bitmap replaces each child's cached texture and light
        // nodes are rebuilt.
        RotatableTexture model = getModelInfo();
        if (model == null)
        {
            return;
        }
        // gets texture bitmap
        Bitmap texture = model.rotate(angle);
        if (texture == null)
        {
            return;
        }
        for (MeshData triangles : mesh.getChildren())
        {
            TextureHolder cache = triangles.getCache();
            if (cache == null)
            {
                continue;
            }
            cache.deleteTexture();
            cache.setBitmap(texture);
        }
        rebuildLightNodes();
    }

    /**
     * Moves along the attached wall's direction. Example: a wall at 0 degrees with delta 10 gives
     * dx 10, dz 0; at 90 degrees dx is about 0 and dz is -10, z being negated as in createNodes.
     * Returns false for zero delta or no mesh; an exception goes to ErrorReporter and true is
     * still returned.
     */
    public boolean moveHorizontal(float delta)
    {
        if (delta == 0)
        {
            return false;
        }
        try
        {
            float angle = (float) Math.toRadians(((Wall) attachedItem).getDirectionAngle());
            // calculating delta offset
            float dx = (float) (delta * Math.cos(angle));
            float dz = -(float) (delta * Math.sin(angle));

            GroupItem mesh = this.mesh;

            // checks for mesh object
            if (mesh == null)
            {
                return false;
            }

            // updating vertices
            for (MeshData triangles : mesh.getChildren())
            {
                float[] vertices = triangles.getVertices();
                // enumerating all vertices of this triangle
                // x and z components to be changed
                for (int i = 0; i < triangles.getVertexCount(); i++)
                {
                    // vertex coordinates
                    int xIdx = i * 3 + 0;
                    int zIdx = i * 3 + 2;

                    // offset calculation
                    vertices[xIdx] += dx;
                    vertices[zIdx] += dz;
                }
            }
            // The OBB gets the same offset as the vertices so both stay at one place.
            AcsVector3f offset = new AcsVector3f(dx, 0f, dz);
            // recalculating OBB
            item.translate(offset);

            // losing focus
            onDeselect();
        }
        catch (Exception e)
        {
            // reporting global error
            ErrorReporter.getInstance().report(e);
        }
        return true;
    }

    /**
     * Moves along y only; a move that would put the OBB center outside the band described below
     * changes nothing and returns false.
     */
    public boolean moveVertical(float delta)
    {
        if (delta == 0)
        {
            return false;
        }
        try
        {
            AcsVector3f itemPos = item.getCenter();
            // Keeps the center between half the item height and the wall height minus that half.
            // Example: height 60 and wall height 250 allow y from 30 to 220.
            float halfItemHeight = item.getFullExtents().y / 2;

            float resultY = itemPos.y + delta;
            float ceilingHeight =
                RulerManager.getInstance().getWallHeight() -
                    halfItemHeight;
            if (resultY < halfItemHeight
                || resultY > ceilingHeight)
            {
                return false;
            }

            GroupItem mesh = this.mesh;
            // checks for mesh object
            if (mesh == null)
            {
                return false;
            }

            // updating vertices
            for (MeshData triangles : mesh.getChildren())
            {
                float[] vertices = triangles.getVertices();
                for (int i = 0; i < triangles.getVertexCount(); i++)
                {
                    // vertex coordinates
                    int yIdx = i * 3 + 1;

                    // offset calculation
                    vertices[yIdx] += delta;
                }
            }
            AcsVector3f offset = new AcsVector3f(0f, delta, 0f);

            // recalculating OBB
            item.translate(offset);

            // losing focus
            onDeselect();
        }
        catch (Exception e)
        {
            // reporting global error
            ErrorReporter.getInstance().report(e);
        }
        return true;
    }

    /**
     * Aligns the OBB's back-face center with target by passing their difference to onAlign.
     * Example: back center (10, 50, 0) and target (40, 50, -5) give a shift of (30, 0, -5).
     */
    protected void moveToPoint(Point3D target)
    {
        if (target == null)
        {
            return;
        }
        AcsVector3f center = item.getFaceCenterBack();
        AcsVector3f newCenter = target.toVector3f();

        // calculating delta
        AcsVector3f delta = newCenter.minus(center);

        onAlign(delta);
    }

    /**
     * x moves along the wall and z moves vertically; y is ignored. The two parts are checked
     * separately, so a rejected vertical move does not undo the horizontal one.
     */
    @Override
    public void setPosition(float x, float y, float z)
    {
        moveHorizontal(x);
        moveVertical(z);
    }

    /**
     * Order matters: setWallModel turns the item to the wall first, so moveToPoint reads the
     * back-face center of the already turned box. The target's owner is cast to Wall.
     */
    @Override
    public void moveTo(Point3D target)
    {
        if (target == null)
        {
            return;
        }
        setWallModel((Wall) target.getOwner());
        // moving item to the target point
        moveToPoint(target);
        // losing focus
        onDeselect();
    }

    /**
     * Extrudes the four floor corners in bounds (x at index 3k, z at 3k+1 negated) up to height
     * into a closed box of six faces, each with one constant normal. Only the first face, between
     * quadPoint4 and quadPoint3 with normal +z, gets UVs and a texture from
     * createTexture(boxType).
     */
    @Override
    protected List<MeshData> createNodes(float[] bounds, float height,
                                         SurfaceType boxType)
    {
        List<MeshData> nodes = new ArrayList<MeshData>();

        // calculating quadruple points
        float[] quadPoint1 = new float[]{bounds[0], 0f, -bounds[1]};
        float[] quadPoint2 = new float[]{bounds[3], 0f, -bounds[4]};
        float[] quadPoint3 = new float[]{bounds[6], 0f, -bounds[7]};
        float[] quadPoint4 = new float[]{bounds[9], 0f, -bounds[10]};

        float[] topPoint1 = new float[]{bounds[0], height, -bounds[1]};
        float[] topPoint2 = new float[]{bounds[3], height, -bounds[4]};
        float[] topPoint3 = new float[]{bounds[6], height, -bounds[7]};
        float[] topPoint4 = new float[]{bounds[9], height, -bounds[10]};

        minCorner = new AcsVector3f(quadPoint4);
        maxCorner = new AcsVector3f(topPoint3);

        // face normals
        float[] normal1 = new float[]{0f, 0f, 1f};
        float[] normal2 = new float[]{0f, 0f, -1f};

        float[] normal3 = new float[]{-1f, 0f, 0f};
        float[] normal4 = new float[]{1f, 0f, 0f};

        float[] normal5 = new float[]{0f, 1f, 0f};
        float[] normal6 = new float[]{0f, -1f, 0f};

        // main texture coordinates
        float[] uv00 = new float[]{0f, 0f};
        float[] uv11 = new float[]{1f, 1f};

        // two triangles plus texture and normals
        float[] vertices = new float[18];
        float[] normals = new float[18];
        float[] surfaceUvs = new float[12];

        // constructing triangle
        copyVertex3(vertices, 0, quadPoint4);
        copyVertex3(vertices, 1, quadPoint3);
        copyVertex3(vertices, 2, topPoint4);

        copyVertex3(vertices, 3, topPoint4);
        copyVertex3(vertices, 4, quadPoint3);
        copyVertex3(vertices, 5, topPoint3);

        // initializing normals
        copyVertexAt(normals, 0, normal1);
        copyVertexAt(normals, 1, normal1);
        copyVertexAt(normals, 2, normal1);

        copyVertexAt(normals, 3, normal1);
        copyVertexAt(normals, 4, normal1);
        copyVertexAt(normals, 5, normal1);

        // v is 1 at both floor corners and 0 at both top corners, and u runs from 0 at the
        // quadPoint4 edge to 1 at the quadPoint3 edge, so the bitmap covers the face once.
        copyVertex2(surfaceUvs, 0, new float[]{0f, 1f});
        copyVertex2(surfaceUvs, 1, uv11);
        copyVertex2(surfaceUvs, 2, uv00);

        copyVertex2(surfaceUvs, 3, uv00);
        copyVertex2(surfaceUvs, 4, uv11);
        copyVertex2(surfaceUvs, 5, new float[]{1f, 0f});

        MeshData newItem1 = new MeshData(
            vertices, normals, surfaceUvs,
            createTexture(boxType));
        nodes.add(newItem1);

        // initializing vertices
        vertices = new float[18];
        normals = new float[18];

        // constructing triangle
        copyVertex3(vertices, 0, quadPoint2);
        copyVertex3(vertices, 1, quadPoint1);
        copyVertex3(vertices, 2, topPoint2);

        copyVertex3(vertices, 3, topPoint2);
        copyVertex3(vertices, 4, quadPoint1);
        copyVertex3(vertices, 5, topPoint1);

        // initializing normals
        copyVertexAt(normals, 0, normal2);
        copyVertexAt(normals, 1, normal2);
        copyVertexAt(normals, 2, normal2);

        copyVertexAt(normals, 3, normal2);
        copyVertexAt(normals, 4, normal2);
        copyVertexAt(normals, 5, normal2);

        MeshData newItem2 = new MeshData(vertices, normals, null, null);
        nodes.add(newItem2);

        // initializing vertices
        vertices = new float[18];
        normals = new float[18];

        // constructing triangle
        copyVertex3(vertices, 0, quadPoint1);
        copyVertex3(vertices, 1, quadPoint4);
        copyVertex3(vertices, 2, topPoint1);

        copyVertex3(vertices, 3, topPoint1);
        copyVertex3(vertices, 4, quadPoint4);
        copyVertex3(vertices, 5, topPoint4);

        // initializing normals
        copyVertexAt(normals, 0, normal3);
        copyVertexAt(normals, 1, normal3);
        copyVertexAt(normals, 2, normal3);

        copyVertexAt(normals, 3, normal3);
        copyVertexAt(normals, 4, normal3);
        copyVertexAt(normals, 5, normal3);

        MeshData newItem3 = new MeshData(vertices, normals, null, null);
        nodes.add(newItem3);

        // initializing vertices
        vertices = new float[18];
        normals = new float[18];

        // constructing triangle
        copyVertex3(vertices, 0, quadPoint3);
        copyVertex3(vertices, 1, quadPoint2);
        copyVertex3(vertices, 2, topPoint3);

        copyVertex3(vertices, 3, topPoint3);
        copyVertex3(vertices, 4, quadPoint2);
        copyVertex3(vertices, 5, topPoint2);

        // initializing normals
        copyVertexAt(normals, 0, normal4);
        copyVertexAt(normals, 1, normal4);
        copyVertexAt(normals, 2, normal4);

        copyVertexAt(normals, 3, normal4);
        copyVertexAt(normals, 4, normal4);
        copyVertexAt(normals, 5, normal4);

        MeshData newItem4 = new MeshData(vertices, normals, null, null);
        nodes.add(newItem4);

        // initializing vertices
        vertices = new float[18];
        normals = new float[18];

        // constructing triangle
        copyVertex3(vertices, 0, topPoint4);
        copyVertex3(vertices, 1, topPoint3);
        copyVertex3(vertices, 2, topPoint1);

        copyVertex3(vertices, 3, topPoint1);
        copyVertex3(vertices, 4, topPoint3);
        copyVertex3(vertices, 5, topPoint2);

        // initializing normals
        copyVertexAt(normals, 0, normal5);
        copyVertexAt(normals, 1, normal5);
        copyVertexAt(normals, 2, normal5);

        copyVertexAt(normals, 3, normal5);
        copyVertexAt(normals, 4, normal5);
        copyVertexAt(normals, 5, normal5);

        MeshData newItem5 = new MeshData(vertices, normals, null, null);
        nodes.add(newItem5);

        // initializing vertices
        vertices = new float[18];
        normals = new float[18];

        // constructing triangle
        copyVertex3(vertices, 0, quadPoint3);
        copyVertex3(vertices, 1, quadPoint4);
        copyVertex3(vertices, 2, quadPoint2);

        copyVertex3(vertices, 3, quadPoint2);
        copyVertex3(vertices, 4, quadPoint4);
        copyVertex3(vertices, 5, quadPoint1);

        // initializing normals
        copyVertexAt(normals, 0, normal6);
        copyVertexAt(normals, 1, normal6);
        copyVertexAt(normals, 2, normal6);

        copyVertexAt(normals, 3, normal6);
        copyVertexAt(normals, 4, normal6);
        copyVertexAt(normals, 5, normal6);

        MeshData newItem6 = new MeshData(vertices, normals, null, null);
        nodes.add(newItem6);
        return nodes;
    }

    /**
     * Delegates to moveTo, so a drag also re-attaches the item to the target's wall.
     */
    @Override
    public void onMoved(Point3D target)
    {
        // line up where we want new position
        moveTo(target);
    }

    /**
     * Returns when no dimension is positive or when all three equal the OBB's width, depth and
     * height. Width scales x against getWidth, length scales z against getDepth and height scales
     * y; a factor that is not positive leaves its axis unscaled. Example: width 100 to 150 with
     * the rest unchanged gives factors 1.5, 1 and 1.
     */
    @Override
    public synchronized void onSizeChanged(float newWidth, float newLength, float newHeight)
    {
        if (newWidth <= 0f && newHeight <= 0f && newLength <= 0f)
        {
            return;
        }
        GroupItem mesh = this.mesh;
        if (mesh == null)
        {
            return;
        }
        float oldWidth = item.getWidth();
        float oldLength = item.getDepth();
        float oldHeight = item.getHeight();

        // this case means that values was left unchanged
        if (newWidth == oldWidth)
        {
            if (newLength == oldLength)
            {
                if (newHeight == oldHeight)
                {
                    return;
                }
            }
        }
        // temporarily we should reset angle to 0 in order to have
        // correct scaling that is handled by separate axes
        float angle = this.angle;
        AcsVector3f position = getPosition();

        rotateTo(0f);

        float scaleWidth = newWidth / oldWidth;
        float scaleLength = newLength / oldLength;
        float scaleHeight = newHeight / oldHeight;

        // constructs BBOX 
        AxisAlignedBox bounds = new AxisAlignedBox(item.getName());
        // Coordinates are multiplied in place, so scaling is about the origin; the AxisAlignedBox
        // grows over every scaled face and replaces the OBB geometry.
        for (MeshData triangles : mesh.getChildren())
        {
            // scaled points
            float[] scaled = triangles.getVertices();
            // enumerating all vertices of this triangle
            for (int i = 0; i < triangles.getVertexCount(); i++)
            {
                // applying scaling only for positive factors
                if (scaleWidth > 0f)
                {
                    scaled[i * 3 + 0] *= scaleWidth;
                }
                if (scaleHeight > 0f)
                {
                    scaled[i * 3 + 1] *= scaleHeight;
                }
                if (scaleLength > 0f)
                {
                    scaled[i * 3 + 2] *= scaleLength;
                }
            }
            // current vertices
            bounds.includeVertices(scaled);
        }
        // setting up modified vertices
        item.setGeometry(bounds);

        // restoring angle
        rotateTo(angle);

        // Scaling about the origin moves the item, so the shift from the new position back to the
        // one saved before scaling is applied to vertices and OBB.
        onAlign(position.minus(getPosition()));
        onDeselect();

        // refreshing texture
        refreshTexture();
    }

    /**
     * Scales x only, by newLength over the OBB's getWidth: 200 over 100 doubles every x. Follows
     * the rotate, scale, rebuild, rotate back and realign order of onSizeChanged.
     */
    @Override
    public synchronized void onLengthChanged(float newLength)
    {
        if (newLength <= 0f)
        {
            return;
        }
        GroupItem mesh = this.mesh;
        if (mesh == null)
        {
            return;
        }

        // temporarily we should reset angle to 0 in order to have
        // correct scaling that is handled by separate axes
        float angle = this.angle;
        AcsVector3f position = getPosition();

        rotateTo(0f);

        float scale = newLength / item.getWidth();

        // constructs BBOX 
        AxisAlignedBox bounds = new AxisAlignedBox(item.getName());
        for (MeshData triangles : mesh.getChildren())
        {
            // scaled points
            float[] scaled = triangles.getVertices();
            // enumerating all vertices of this triangle
            for (int i = 0; i < triangles.getVertexCount(); i++)
            {
                // scaling x component
                scaled[i * 3 + 0] *= scale;
            }
            // current vertices
            bounds.includeVertices(scaled);
        }
        // setting up modified vertices
        item.setGeometry(bounds);

        // restoring angle
        rotateTo(angle);
        onAlign(position.minus(getPosition()));

        onDeselect();

        // refreshing texture
        refreshTexture();
    }

    /**
     * Scales y only, by newHeight over getHeight, in the same order as onSizeChanged.
     */
    @Override
    public synchronized void onHeightChanged(float newHeight)
    {
        if (newHeight <= 0f)
        {
            return;
        }
        GroupItem mesh = this.mesh;
        if (mesh == null)
        {
            return;
        }
        float oldHeight = item.getHeight();

        // temporarily we should reset angle to 0 in order to have
        // correct scaling that is handled by separate axes
        float angle = this.angle;
        AcsVector3f position = getPosition();

        rotateTo(0f);

        float scale = newHeight / oldHeight;

        // constructs BBOX 
        AxisAlignedBox bounds = new AxisAlignedBox(item.getName());
        for (MeshData triangles : mesh.getChildren())
        {
            // scaled points
            float[] scaled = triangles.getVertices();
            // enumerating all vertices of this triangle
            for (int i = 0; i < triangles.getVertexCount(); i++)
            {
                // scaling y component
                scaled[i * 3 + 1] *= scale;
            }
            // current vertices
            bounds.includeVertices(scaled);
        }
        // setting up modified vertices
        item.setGeometry(bounds);

        // restoring angle
        rotateTo(angle);

        onAlign(position.minus(getPosition()));
        onDeselect();

        // refreshing texture
        refreshTexture();
    }

    /**
     * Scales z only, by newWidth over the OBB's getDepth, in the same order as onSizeChanged.
     */
    @Override
    public synchronized void onWidthChanged(float newWidth)
    {
        if (newWidth <= 0f)
        {
            return;
        }
        GroupItem mesh = this.mesh;
        if (mesh == null)
        {
            return;
        }
        float oldWidth = item.getDepth();

        // temporarily we should reset angle to 0 in order to have
        // correct scaling that is handled by separate axes
        float angle = this.angle;
        AcsVector3f position = getPosition();

        rotateTo(0f);

        float scale = newWidth / oldWidth;
        // constructs BBOX 
        AxisAlignedBox bounds = new AxisAlignedBox(item.getName());
        for (MeshData triangles : mesh.getChildren())
        {
            // scaled points
            float[] scaled = triangles.getVertices();
            // enumerating all vertices of this triangle
            for (int i = 0; i < triangles.getVertexCount(); i++)
            {
                // scaling z component
                scaled[i * 3 + 2] *= scale;
            }
            // current vertices
            bounds.includeVertices(scaled);
        }
        // setting up modified vertices
        item.setGeometry(bounds);

        // restoring angle
        rotateTo(angle);
        onAlign(position.minus(getPosition()));

        onDeselect();

        // refreshing texture
        refreshTexture();
    }
  
    /**
     * Adds delta to every vertex and translates the OBB by it; a null delta is ignored, and mesh
     * must be set because it is read without a check.
     */
    @Override
    public void onAlign(AcsVector3f delta)
    {
    	if (delta == null)
    	{
    		return;
    	}
    	GroupItem mesh = this.mesh;
    	// updating vertices
    	for (MeshData triangles : mesh.getChildren())
    	{
    		float[] vertices = triangles.getVertices();
    		// enumerating all vertices of this triangle
    		for (int i = 0; i < triangles.getVertexCount(); i++)
    		{
    			// vertex coordinates
    			int xIdx = i * 3 + 0;
    			int yIdx = i * 3 + 1;
    			int zIdx = i * 3 + 2;
    			// offset calculation
    			vertices[xIdx] += delta.x;
    			vertices[yIdx] += delta.y;
    			vertices[zIdx] += delta.z;
    		}
    	}
    	// recalculating OBB
    	item.translate(delta);
    }

}
