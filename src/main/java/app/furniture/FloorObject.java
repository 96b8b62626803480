/*
 * Floor-standing furniture that can be rotated, moved and stacked on other floor furniture. Each
 * instance registers itself with the furniture factory singleton, and links between objects are
 * held as child box lists that are resolved back to FloorObject instances by name through that
 * factory. Moves translate the mesh vertex buffers and the oriented box by a delta, then carry
 * along only the children placed ON_FLOOR. Rotation snaps to a free floor angle and falls back to
 * a bisection search when the snapped pose collides. Serialized records also name the box the
 * object stands on.
 */
package app.furniture;

import app.ceiling.ShadowFloor;
import app.collision.OrientedBox;
import app.crop.AttachableRegistry;
import app.crop.GroupItem;
import app.crop.MeshData;
import app.crop.PlacementManager;
import app.floorplan.FurnitureObject;
import app.floorplan.PlacementType;
import app.floorplan.Point3D;
import app.floorplan.SurfaceType;
import app.util.ListUtils;
import com.jalbevik.acs.common.vo.load.AcsObjectProperty;
import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.util.ArrayList;
import java.util.List;

import math.geometry.PolygonUtils;

public class FloorObject extends FurnitureModel {

    public FloorObject(String name, GroupItem group) {
        super(name, PlacementType.ON_FLOOR, group);
        // The plane normal is set to the bottom face normal before the factory sees the object, so lookups never find
        // it with a stale plane normal.
        syncPosition();
        FurnitureObjectFactory.getInstance().addObject(this);
    }

    public FloorObject(GroupItem group) {
        super(PlacementType.ON_FLOOR, group);
        syncPosition();
        FurnitureObjectFactory.getInstance().addObject(this);
    }

    /**
     * Saves the property of this object first, then of every descendant getDescendants returns, so a whole stacked
     * group goes together.
     */
    public void refreshAll(){
        this.saveProperty();

        List<FurnitureItem> children = this.getDescendants();
        for(FurnitureItem item : children){
            item.saveProperty();
        }
    }

    /**
     * Snaps the rotation to the floor's free angle. If that pose collides, it is undone and
     * searchRotation looks for the furthest angle between the old and the snapped one that does
     * not collide. For example, with angle 350 and floor angle 10, diff = (10 - 350 + 360) % 360 =
     * 20.
     */
    @Override
    public void refresh() {
        float baseAngle = angle;
        float baseRotation = getFloorAngle(baseAngle);
        float a = baseRotation;
        float diff = a - angle;
        diff = (diff + 360.0f) % 360.0f;

        AcsVector3f center = item.getCenter();
        rotateBy(diff, center);
        // rotateBy has already advanced angle by diff; this sets it to the exact target modulo
        // 360.
        angle = a % 360.0f;
        if (collides()) {
            // Reverses the trial rotation on this object and its children before searching, so the
            // search starts from the original pose.
            rotateBy(-diff, center);
            angle = baseAngle % 360.0f;
            searchRotation(baseAngle, baseRotation);
        }
    }

    /**
     * Returns 0 when there is no box or no owning floor, so refresh then rotates toward 0 degrees.
     */
    protected float getFloorAngle(float angle) {
        if (item == null) {
            return 0.0f;
        }

        ShadowFloor floor = item.getOwner();
        if (floor == null) {
            return 0.0f;
        }

        return floor.findFreeAngle(angle);
    }

    public boolean collides() {
        return collidesWithAny(this);
    }

    // Bisects between baseAngle and endAngle for the furthest rotation that does not collide.
    private void searchRotation(float baseAngle, float endAngle) {
        AcsVector3f center = item.getCenter();
        float startAngle = baseAngle;

        // Five halvings shrink the interval to 1/32 of its width, so a span of 80 degrees ends
        // about 2.5 degrees wide. startAngle always holds the last angle known not to collide.
        for (int i = 0; i < 5; ++i) {
            // Unwraps across 360 so the midpoint lies on the forward arc. For example, base 350
            // and end 10 become 350 and 370, giving mid 360 and diff 10.
            if (endAngle < startAngle) {
                endAngle += 360.0f;
            }
            float midAngle = (startAngle + endAngle) * 0.5f;
            float diff = ((midAngle - baseAngle) + 360.0f) % 360.0f;
            // Each trial rotation is reversed straight after the collision test, so every probe is
            // measured from the base pose.
            rotateBy(diff, center);
            boolean collided = collides();
            rotateBy(-diff, center);
            if (collided) {
                endAngle = midAngle;
            } else {
                startAngle = midAngle;
            }
        }

        if (startAngle != baseAngle) {
            float diff = ((startAngle - baseAngle) + 360.0f) % 360.0f;
            rotateBy(diff, center);
            // startAngle can exceed 360 after unwrapping, so it is reduced before it is stored.
            angle = startAngle % 360.0f;
        }
    }

    private void rotateChildren(float degrees, AcsVector3f center) {
        // Children are recursed through rotateBy, so grandchildren turn about the same center too.
        for (OrientedBox child : children) {
            if (child == null) {
                continue;
            }
            FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(child.getName());
            if (item == null) {
                continue;
            }
            if (item.getFixType() != PlacementType.ON_FLOOR) {
                continue;
            }

            ((FloorObject) item).rotateBy(degrees, center);
        }
    }

    /**
     * Rotates the geometry, keeps angle in [0, 360) and carries stacked floor children along.
     * Every caller pairs trial rotations with an equal negative one.
     */
    private void rotateBy(float degrees, AcsVector3f center) {
        applyRotation(degrees, center);
        angle = (angle + degrees + 360.0f) % 360.0f;
        rotateChildren(degrees, center);
    }

    public void applyRotation(float degrees, AcsVector3f center) {
        // When the geometry reports no rotation, normals are not recomputed and onDeselect is not
        // called.
        boolean rotated = this.rotateGeometryAround(degrees, center);
        if (!rotated) {
            return;
        }

        this.recomputeNormals();
        this.onDeselect();
    }

    /**
     * Arguments are offsets, not coordinates. y stays 0 and children move as well.
     */
    public void moveXZ(float dx, float dz) {
        this.setPositionCm(dx, 0.0f, dz);
    }

    /**
     * Depth-first, with each child listed before its own descendants. A child that is not ON_FLOOR
     * is skipped together with its whole subtree.
     */
    public List<FurnitureItem> getDescendants() {
        List<FurnitureItem> result = new ArrayList<>();
        for (OrientedBox child : children) {
            FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(child.getName());
            if (item == null) {
                continue;
            }
            if (item.getFixType() != PlacementType.ON_FLOOR) {
                continue;
            }
            FloorObject obj = (FloorObject) item;
            result.add(obj);
            result.addAll(obj.getDescendants());
        }
        return result;
    }

    /**
     * Going through setPositionCm on each child makes the move reach every nested level of the
     * stack.
     */
    private void moveChildren(float dx, float dy, float dz) {
        if (dx == 0.0f && dy == 0.0f && dz == 0.0f) {
            return;
        }

        for (OrientedBox child : children) {
            FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(child.getName());
            if (item == null) {
                continue;
            }
            if (item.getFixType() != PlacementType.ON_FLOOR) {
                continue;
            }

            ((FloorObject) item).setPositionCm(dx, dy, dz);
        }
    }

    @Override
    protected AcsVector3f getItemPosition(OrientedBox item) {
        return item != null ? item.getFaceCenterTop() : null;
    }

    @Override
    public void setControlled(boolean controlled) {
        super.setControlled(controlled);
        // Re-applies the bottom face normal to the box after the flag changes.
        syncPosition();
    }

    @Override
    public void setPosition(float dx, float dy, float dz) {
        // A zero delta returns early, so no mesh rewrite or onDeselect happens.
        if (dx == 0.0f && dy == 0.0f && dz == 0.0f) return;
        GroupItem group = meshGroup;
        // Without a mesh group the box is not translated either, so mesh and box stay in step.
        if (group == null) return;
        for (MeshData mesh : group.getChildren()) {
            float[] vb = mesh.getVertices();
            for (int v = 0; v < mesh.getVertexCount(); ++v) {
                // Vertices are packed as consecutive x, y, z floats, so vertex v starts at index
                // 3v.
                int off = v * 3;
                vb[off + 0] += dx;
                vb[off + 1] += dy;
                vb[off + 2] += dz;
            }
        }
        AcsVector3f delta = new AcsVector3f(dx, dy, dz);
        item.translate(delta);
        this.onDeselect();
    }

    @Override
    public FloorObject clone() {
        GroupItem clonedGroup = meshGroup != null
                ? meshGroup.clone()
                : null;
        // The constructor already registers the copy with the factory.
        FloorObject cloned = new FloorObject(clonedGroup);
        cloned.item = item.clone();
        // The box is renamed to the copy's name so that name lookups resolve to the copy and not
        // to the source.
        cloned.item.setName(cloned.getName());
        AttachableRegistry.getInstance().add(cloned.item);
        cloned.setFixed(isControlled());
        cloned.setControlled(isEscape());
        cloned.setVisible(isOnFloor());
        cloned.setBlocked(isPenetrated());
        cloned.angle = angle;
        cloned.setLightType(lightType);
        cloned.setComment(comment);
        cloned.length = length;
        cloned.width = width;
        cloned.height = height;
        return cloned;
    }

    @Override
    public void setPositionCm(float dx, float dy, float dz) {
        this.setPosition(dx, dy, dz);
        //只移动脚底板放置的子物体
        this.moveChildren(dx, dy, dz);
    }

    @Override
    public void moveTo(Point3D location) {
        // Moves this object and its stacked children. It also re-targets the support, but
        // computeMoveDelta may cancel the move by returning null.
        if (location == null)
            return;

        AcsVector3f delta = computeMoveDelta(location);
        if (delta == null) {
            return;
        }

        this.setPositionCm(delta.x, delta.y, delta.z);
        // auxFurniture records the box under the pointer.
        this.auxFurniture = location.getOwner();
        this.syncPosition();
    }

    public List<OrientedBox> getChildLinks() {
        return children;
    }

    @Override
    public void onMoved(Point3D location) {
        if (location == null)
            return;

        AcsVector3f delta = computeMoveDelta(location);
        if (delta == null) {
            return;
        }

        this.setPosition(delta.x, delta.y, delta.z);
        this.auxFurniture = location.getOwner();
        this.syncPosition();
    }

    /**
     * Registers this object's box as a child of the supporting floor object. That link is what
     * lets moveChildren, rotateChildren and getDescendants find it. addIfAbsent keeps repeated
     * attaches from adding duplicates.
     */
    private void attachToFloor(OrientedBox attachedItem) {
        if (attachedItem == null) {
            return;
        }
        FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(attachedItem.getName());
        if (item == null) {
            return;
        }
        if (item.getFixType() != PlacementType.ON_FLOOR) {
            return;
        }
        FloorObject floorItem = (FloorObject) item;
        // A null argument or a support that is not an ON_FLOOR object leaves every list unchanged.
        ListUtils.getInstance().addIfAbsent(floorItem.children, this.item);
    }

    private void detachFromFloor(OrientedBox attachedItem) {
        if (attachedItem == null) {
            return;
        }
        FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(attachedItem.getName());
        if (item == null) {
            return;
        }
        if (item.getFixType() != PlacementType.ON_FLOOR) {
            return;
        }
        FloorObject floorItem = (FloorObject) item;
        // Removes this box from the support's child list so the old support no longer carries it
        // along.
        floorItem.children.remove(this.item);
    }


    private void syncPosition() {
        isEscape();
        if (this.item == null) {
            return;
        }
        // The box's plane normal is set from its own bottom face.
        AcsVector3f bottomFaceNormal = this.item.getBottomFaceNormal();
        // The plane normal is set to the box's bottom face normal.
        this.item.setPlaneNormal(bottomFaceNormal);
    }

    /**
     * Resolves a child box to its FloorObject through the factory. It returns null for null boxes,
     * for unknown names and for anything not placed ON_FLOOR.
     */
    private FloorObject findFloorChild(OrientedBox childBox) {
        if (childBox == null) {
            return null;
        }
        FurnitureItem item = FurnitureObjectFactory.getInstance().findByName(childBox.getName());
        if (item == null) {
            return null;
        }
        if (item.getFixType() != PlacementType.ON_FLOOR) {
            return null;
        }

        return (FloorObject) item;
    }

    // Updates the support object and the target height, then returns the offset from the current top center.
    private AcsVector3f computeMoveDelta(Point3D location) {
        if (location == null)
            return null;

        // The delta is measured from the top face center, the same point getItemPosition reports.
        AcsVector3f start = this.item.getFaceCenterTop();


        OrientedBox nearItem = location.getOwner();
        if (isEscape()) {
            // With no box under the pointer, the object leaves its support and drops to y = 0.
            if (nearItem == null && attachedItem != null) {
                detachFromFloor(attachedItem);
                attachedItem = null;
                location.setY(0);
            } else {
                boolean canPlaceOn = canPlaceOn(nearItem);
                if (!canPlaceOn) {
                    // Returning null makes moveTo and onMoved ignore this move completely.
                    return null;
                }
                // The old link is always dropped before the new one is made, so the object never
                // stays listed under two supports.
                detachFromFloor(attachedItem);
                if (nearItem.getSurfaceType() == SurfaceType.FLOOR) {
                    // A floor surface is not treated as a support, so no child link is made.
                    // attachToFloor(null) then returns at once.
                    attachedItem = null;
                } else {
                    attachedItem = nearItem;
                }
                attachToFloor(attachedItem);
                // Rests on the target box's bottom face center y plus 0.1.
                location.setY(nearItem.getFaceCenterBottom().y + 0.1f);
            }
        } else {
            location.setY(0);
        }

        AcsVector3f end = location.toVector3f();
        // For example, start (10, 5, 20) with a non-escape location (30, ?, 20) gives end (30, 0,
        // 20) and delta (20, -5, 0).
        AcsVector3f delta = end.minus(start);
        return delta;
    }

    /**
     * Three cases block. The other object is not escape and does not have the box as a child. The
     * other object is escape and already attached. Or the other object is escape and the box is
     * not a FURNITURE surface.
     */
    private boolean isBlocking(OrientedBox attachedItem, FloorObject other) {
        if (attachedItem == null) {
            return false;
        }
        if (other.isEscape() == false && other.hasChild(attachedItem) == false) {
            return true;
        }
        if (other.isEscape() && other.getAttachedItem() != null) {
            return true;
        }
        if (other.isEscape() && attachedItem.getSurfaceType() != SurfaceType.FURNITURE) {
            return true;
        }
        return false;
    }

    /**
     * Tests the placement box of the given object, then recurses through its ON_FLOOR children.
     * The first blocking one ends the search with true.
     */
    private boolean collidesWithAny(FloorObject other) {
        if (isBlocking(other.getGroupObject(), other)) {
            return true;
        }

        List<OrientedBox> children = other.getChildLinks();
        for (OrientedBox child : children) {
            if (child == null) {
                continue;
            }
            FloorObject childItem = findFloorChild(child);
            if (childItem == null) {
                continue;
            }
            if (collidesWithAny(childItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes this box, together with its support and children, to the placement manager and
     * returns the box it chooses.
     */
    public OrientedBox getGroupObject() {
        List<OrientedBox> objects = new ArrayList<>();
        if (attachedItem != null) {
            objects.add(attachedItem);
        }
        if (children.size() > 0) {
            objects.addAll(children);
        }
        return PlacementManager.getInstance().findPlacement(this.item, objects);
    }

    public boolean isFitSurface() {
        // No support, an untyped surface and the floor all count as fitting, with no geometry
        // test.
        if (attachedItem == null) {
            return true;
        }
        if (attachedItem.getSurfaceType() == null) {
            return true;
        }
        if (attachedItem.getSurfaceType() == SurfaceType.FLOOR) {
            return true;
        }
        // Corners 0, 1, 5 and 4 are taken in the same order for both boxes, so the two polygons
        // are built alike for the overlap test.
        AcsVector3f[] pointsA = attachedItem.getCorners();
        List<Point3D> listA = new ArrayList<>();
        listA.add(new Point3D(pointsA[0]));
        listA.add(new Point3D(pointsA[1]));
        listA.add(new Point3D(pointsA[5]));
        listA.add(new Point3D(pointsA[4]));

        AcsVector3f[] pointsB = item.getCorners();
        List<Point3D> listB = new ArrayList<>();
        listB.add(new Point3D(pointsB[0]));
        listB.add(new Point3D(pointsB[1]));
        listB.add(new Point3D(pointsB[5]));
        listB.add(new Point3D(pointsB[4]));

        boolean overlap = PolygonUtils.getInstance().polygonsOverlap(listB, listA);
        return overlap;
    }

    @Override
    public AcsObjectProperty toObjectProperty() {
        AcsObjectProperty prop = super.toObjectProperty();
        // The support box takes precedence; otherwise the owning floor's name is written.
        if (attachedItem != null) {
            prop.setOnObbName(attachedItem.getName());
        } else if (item.getOwner() != null) {
            prop.setOnObbName(item.getOwner().getName());
        }
        return prop;
    }

    @Override
    public FurnitureObject toRecord() {
        FurnitureObject prop = super.toRecord();
        if (attachedItem != null) {
            prop.setOnObbName(attachedItem.getName());
        } else if (item.getOwner() != null) {
            prop.setOnObbName(item.getOwner().getName());
        }
        return prop;
    }
}
