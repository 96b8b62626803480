/*
 * Furniture mounted on the roof or ceiling. Each instance registers itself with the furniture
 * factory when it is built. refresh advances the rotation to the next candidate angle taken from
 * the owning floor's footprint edges. Moves translate the mesh vertex buffers and the oriented
 * box. Embedded items sit lower by a ruler-scaled clearance and record the nearest wall face as
 * auxFurniture, whose name is written into serialized records.
 */
package app.furniture;

import app.ceiling.WallRecord;
import app.ceiling.Wall;
import app.ceiling.WallManager;
import app.ceiling.ModelObject;
import app.collision.OrientedBox;
import app.crop.AttachableRegistry;
import app.crop.GroupItem;
import app.crop.MeshData;
import app.crop.RulerManager;
import app.floorplan.FurnitureObject;
import app.floorplan.PlacementType;
import app.floorplan.Point3D;
import app.geometry.LineSegment;
import app.util.GeometryHelper;
import com.jalbevik.acs.common.vo.load.AcsObjectProperty;
import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoofObject2 extends FurnitureModel {

    public RoofObject2(String name, GroupItem group) {
        super(name, PlacementType.ON_ROOF, group);
        FurnitureObjectFactory.getInstance().addObject(this);
    }

    public RoofObject2(GroupItem group) {
        super(PlacementType.ON_ROOF, group);
        FurnitureObjectFactory.getInstance().addObject(this);
    }


    @Override
    public void refresh() {
        float nearestAngle = findNearestAngle(this.angle);
        this.rotateBy((nearestAngle - this.angle + 360.0f) % 360.0f);
        this.angle = nearestAngle;
    }

    // Height of the item minus a small ruler-scaled allowance, never below zero.
    private float getRoofClearance(OrientedBox item) {
        if (item == null) {
            return 0.0f;
        }
        float correctionM = 0.02f;
        float ratio = RulerManager.getInstance().getRatio();
        float correctionCm = correctionM * ratio;

        float offset = item.getHeight() - correctionCm;
        return offset < 0.0f ? 0.0f : offset;
    }

    /**
     * Picks the wall record closest to the box center, then returns whichever of its front or
     * mirror faces is nearer. A tie returns the mirror face.
     */
    private Wall findNearestEdge() {
        ModelObject floor = this.getFloor();
        if (floor == null) {
            return null;
        }

        List<LineSegment> lines = new ArrayList<>();
        List<WallRecord> list = WallManager.getInstance().getWallsByFloor(floor.getName());
        for (WallRecord item : list) {
            LineSegment seg = item.getBounds();
            // Plan coordinates (x, y) are mapped to (x, 0, -y), which puts the plan's y axis on
            // negative z.
            Point3D start = new Point3D(
                    seg.getStart().getX(),
                    0.0f,
                    -seg.getStart().getY());
            Point3D end = new Point3D(
                    seg.getEnd().getX(),
                    0.0f,
                    -seg.getEnd().getY());
            LineSegment edge = new LineSegment(start, end);
            lines.add(edge);
        }

        AcsVector3f location = this.item.getCenter();
        //首先找到距离最近的墙对象
        float minDist = Float.MAX_VALUE;
        int index = 0;
        for (int i = 0; i < lines.size(); ++i) {
            LineSegment seg = lines.get(i);
            AcsVector3f start = seg.getStart().toVector3f();
            AcsVector3f end = seg.getEnd().toVector3f();
            float dist = GeometryHelper.getInstance().getPointToSegmentDistance(start, end, location);
            if (minDist > dist) {
                minDist = dist;
                index = i;
            }
        }

        // This check comes after the loop because an empty list leaves index at 0, and get(0)
        // would fail on it.
        if (list.isEmpty()) {
            return null;
        }
        WallRecord item = list.get(index);
        if (item == null) {
            return null;
        }

        Wall front = item.getFrontFace();
        if (front == null) {
            return null;
        }
        Wall back = item.getMirrorFace();
        if (back == null) {
            return null;
        }

        float frontDist = GeometryHelper.getInstance().getDistanceToSegment(front.getBounds2D(), location);
        float backDist = GeometryHelper.getInstance().getDistanceToSegment(back.getBounds2D(), location);
        if (frontDist < backDist) {
            return front;
        }
        return back;
    }

    /**
     * Builds the candidate angles from each footprint edge direction plus 90, 180 and 270 degrees.
     * The last edge wraps back to the first point.
     */
    private float findNearestAngle(float baseAngle) {
        ModelObject floor = this.item.getOwner();
        if (floor == null) {
            return 0.0f;
        }

        List<Point3D> points = floor.getFootprint();
        int count = points.size();
        if (count < 2) {
            return 0.0f;
        }

        List<Float> angles = new ArrayList<>();
        for (int i = 0; i < count; ++i) {
            Point3D a = points.get(i);
            Point3D b = points.get((i + 1) % count);
            Float angle = GeometryHelper.getInstance().getDirectionAngle(a, b);
            if (angle == null) {
                continue;
            }
            // Candidates within 1 degree of one already stored are dropped.
            if (!containsAngle(angles, angle)) angles.add(angle);
            Float _90 = (angle + 90.0f) % 360.0f;
            if (!containsAngle(angles, _90)) angles.add(_90);
            Float _180 = (angle + 180.0f) % 360.0f;
            if (!containsAngle(angles, _180)) angles.add(_180);
            Float _270 = (angle + 270.0f) % 360.0f;
            if (!containsAngle(angles, _270)) angles.add(_270);
        }

        //找到邻近的旋转角度
        Collections.sort(angles);
        int size = angles.size();
        int index = 0;
        for (int i = 0; i < size; ++i) {
            float angle = angles.get(i);
            // Matches only exact equality. For example, an axis-aligned rectangle gives {0, 90,
            // 180, 270}, so base 90 returns 180, base 270 wraps to 0, and base 45 matches nothing
            // and returns 0.
            if (angle == baseAngle) {
                index = (i + 1) % size;
                break;
            }
        }

        index = index < size ? index : 0;
        Float result = angles.get(index);

        return result;
    }

    /**
     * Checks for a match within 1 degree, including across the 0/360 seam. For example, 0.5
     * against 359.8 gives a diff of 359.3, which counts as a match.
     */
    private boolean containsAngle(List<Float> angles, float target) {
        for (Float angle : angles) {
            float diff = Math.abs(angle - target) % 360.0f;
            if (diff <= 1.0f || diff >= 359.0f) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected AcsVector3f getItemPosition(OrientedBox item) {
        if (item == null) {
            return null;
        }

        // Roof objects are positioned by the center of the bottom face. Embedded ones are lowered
        // so they sit partly inside the surface.
        AcsVector3f location = item.getFaceCenterBottom();
        if (!this.isEmbedded()) {
            return location;
        }

        float offset = this.getRoofClearance(item);
        return new AcsVector3f(location.x, location.y - offset, location.z);
    }

    /**
     * Unlike the floor version, a zero delta still rewrites the mesh and calls onDeselect.
     */
    @Override
    public void setPosition(float dx, float dy, float dz) {
        GroupItem group = meshGroup;
        if (group == null) return;
        for (MeshData mesh : group.getChildren()) {
            float[] vb = mesh.getVertices();
            for (int v = 0; v < mesh.getVertexCount(); ++v) {
                int off = v * 3;
                vb[off + 0] += dx;
                vb[off + 1] += dy;
                vb[off + 2] += dz;
            }
        }
        AcsVector3f delta = new AcsVector3f(dx, dy, dz);
        item.translate(delta);

        this.onDeselect();

        // Moving an embedded item refreshes its nearest wall face.
        if(this.isEmbedded()){
            this.auxFurniture = findNearestEdge();
        }
    }

    @Override
    public boolean isTouchable() {
        // Embedded items cannot be touched.
        return isEmbedded() == false;
    }

    @Override
    public RoofObject2 clone() {
        GroupItem clonedGroup = meshGroup != null
                ? meshGroup.clone()
                : null;
        RoofObject2 cloned = new RoofObject2(clonedGroup);
        cloned.item = item.clone();
        cloned.item.setName(cloned.getName());
        AttachableRegistry.getInstance().add(cloned.item);
        cloned.setFixed(isControlled());
        cloned.setVisible(isOnFloor());
        cloned.setEmbedded(isEmbedded());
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
    public void onMoved(Point3D location) {
        if (location == null)
            return;

        AcsVector3f end = location.toVector3f();
        // The delta is the target minus the current position, so the item lands exactly on the
        // location.
        AcsVector3f delta = end.minus(getPosition());

        GroupItem group = meshGroup;
        if (group == null) return;
        for (MeshData mesh : group.getChildren()) {
            float[] vb = mesh.getVertices();
            for (int v = 0; v < mesh.getVertexCount(); ++v) {
                int off = v * 3;
                vb[off + 0] += delta.x;
                vb[off + 1] += delta.y;
                vb[off + 2] += delta.z;
            }
        }
        this.item.translate(delta);

        this.onDeselect();

        // Embedded items follow the nearest wall face; others follow the box under the pointer.
        this.auxFurniture = isEmbedded() ? findNearestEdge() : location.getOwner();
    }

    @Override
    public AcsObjectProperty toObjectProperty() {
        AcsObjectProperty prop = super.toObjectProperty();
        // For embedded items this is the nearest wall face; otherwise it is the box last moved
        // onto.
        if (auxFurniture != null) {
            prop.setOnObbName(auxFurniture.getName());
        }
        return prop;
    }

    @Override
    public FurnitureObject toRecord() {
        FurnitureObject prop = super.toRecord();
        if (auxFurniture != null) {
            prop.setOnObbName(auxFurniture.getName());
        }
        return prop;
    }

    /**
     * Horizontal shift by offsets, with no vertical change.
     */
    public void shiftXZ(float dx, float dz) {
        this.setPositionCm(dx, 0, dz);
    }
}
