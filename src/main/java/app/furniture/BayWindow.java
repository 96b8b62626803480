/*
 * Models a bay window as one wall-mounted piece made of five panel objects (bottom, top, left,
 * right and back) plus two boxes of its own. The first box, item, is fitted around the bottom and
 * top panels; the second, frame, is an offset full-size box that getFurniture returns.
 * Construction must run createBays, then buildCombinedMesh, then createTempBay, since each step
 * reads what the one before it made. Most operations loop over the bays list and then apply the
 * same translation, rotation or mirror to item and frame, so all seven shapes move together.
 * Resizing resizes the panels, re-seats the panels whose faces moved, then stretches item and
 * frame along one axis while holding their back face centre fixed.
 */
package app.furniture;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.ceiling.ShadowFloor;
import app.ceiling.Wall;
import app.ceiling.WallRecord;
import app.collision.AxisAlignedBox;
import app.collision.BoundingVolume;
import app.collision.OrientedBox;
import app.collision.ScreenPicker;
import app.floorplan.ColorRgba;
import app.floorplan.OpeningType;
import app.floorplan.Point3D;
import app.floorplan.Rotation;
import app.floorplan.SurfaceType;
import app.error.ErrorReporter;
import app.crop.AttachableRegistry;
import app.crop.GroupItem;
import app.crop.RulerManager;
import app.crop.WallFinder;

/**
 * The five panels are built with this window passed to their constructor, kept in bays and
 * destroyed in destroy. item and frame belong to this object and are never part of bays.
 */
public class BayWindow extends WallFurniture {
    /**
     * Direct handles to the five panels, used where a resize needs one panel's faces. The same
     * objects are also held in bays.
     */
    private furniture.BayWindow rightBay = null;
    private furniture.BayWindow leftBay = null;
    private furniture.BayWindow bottomBay = null;
    private furniture.BayWindow backBay = null;
    private furniture.BayWindow topBay = null;
    /**
     * Full-size box made by createTempBay and shifted away from the panels. Most moves, rotations
     * and mirrors are applied to it as well as to item.
     */
    private OrientedBox frame = null;
    /**
     * Filled by createBays in the order bottom, top, left, right, back, which is the order every
     * loop over the panels visits them.
     */
    private List<furniture.BayWindow> bays = new ArrayList<furniture.BayWindow>();

    public BayWindow() {
        this.initialize();
    }

    /**
     * initialize runs after the super call and assigns its own new GroupItem to meshGroup.
     */
    public BayWindow(String name) {
        super(name, new GroupItem());
        this.initialize();
    }

    /**
     * Builds a throwaway panel at the full length, width and height, shifts its box by 15 in +Y
     * and -Z, keeps that box as frame, and only then destroys the panel.
     */
    private void createTempBay() {
        String tempName = this.name +  "_tmp";
        furniture.BayWindow tempBay = new furniture.BayWindow(tempName, this, this.length, this.width, this.height);
        // Here 15 is converted with toUnits, whereas createBays scales its offsets by ratio / 100.
        float offsetY = RulerManager.getInstance().toUnits(15.0F);
        float offsetZ = RulerManager.getInstance().toUnits(15.0F);
        AcsVector3f offset = new AcsVector3f(0.0F, offsetY, -offsetZ);
        tempBay.item.translate(offset);
        this.frame = tempBay.item;
        tempBay.destroy();
    }

    /**
     * Builds this window's own box from the corners of the bottom and top bays.
     */
    private void buildCombinedMesh() {
        AcsVector3f[] bottomCorners = this.bottomBay.item.getCorners();
        AcsVector3f[] topCorners = this.topBay.item.getCorners();
        // Bottom corners fill the first half and top corners the second; with eight corners per
        // panel, indices 0 to 7 would hold bottom and 8 to 15 top.
        AcsVector3f[] corners = new AcsVector3f[bottomCorners.length + topCorners.length];

        int index;
        // The loop runs over the bottom count and indexes topCorners with it, so both panels must
        // report the same number of corners.
        for (index = 0; index < bottomCorners.length; ++index) {
            corners[index] = bottomCorners[index].clone();
            corners[bottomCorners.length + index] = topCorners[index].clone();
        }

        // item is replaced outright. This runs once, from initialize, after createBays has set
        // bottomBay and topBay.
        this.item = new OrientedBox(this.name, SurfaceType.FURNITURE);
        this.item.fitToVertices(corners);
        AttachableRegistry.getInstance().add(this.item);
    }

    /**
     * Sizes come from the dimension fields and positions are those numbers scaled by ratio / 100.
     * With the defaults (length 140, width 50, height 160), top and bottom are 200 by 80 by 15,
     * the sides are 15 by 65 by 160 and the back is 140 by 15 by 160. The top sits at y = 175 *
     * ratio / 100.
     */
    private void createBays() {
        float ratio = RulerManager.getInstance().getRatio();
        float innerWidth = this.getInnerWidth();
        float innerDepth = this.getInnerDepth();
        this.bottomBay = new furniture.BayWindow(this.name + "_bay_bottom", this, innerWidth, innerDepth, 15.0F);
        this.topBay = new furniture.BayWindow(this.name + "_bay_top", this, innerWidth, innerDepth, 15.0F);
        this.topBay.setPosition(0.0F, ((float)this.height + 15) * ratio / 100.0F, 0.0F);
        this.leftBay = new furniture.BayWindow(this.name + "_bay_left", this, 15.0F, (float)this.width + 15, (float)this.height);
        // Left and right sit symmetrically at x = ∓(length + 15) * ratio / 200, which is ∓77.5 *
        // ratio / 100 with length 140. Both are raised by 15 and moved by -7.5 in z, each scaled
        // by ratio / 100.
        this.leftBay.setPosition(-((float)this.length + 15) * ratio * 0.5F / 100.0F, 15.0F * ratio / 100.0F, -(15.0F * ratio * 0.5F / 100.0F));
        this.rightBay = new furniture.BayWindow(this.name + "_bay_right", this, 15.0F, (float)this.width + 15, (float)this.height);
        this.rightBay.setPosition(((float)this.length + 15) * ratio * 0.5F / 100.0F, 15.0F * ratio / 100.0F, -(15.0F * ratio * 0.5F / 100.0F));
        this.backBay = new furniture.BayWindow(this.name + "_bay_back", this, (float)this.length, 15.0F, (float)this.height);
        // Back z is (width - 15) * ratio / 200, which is 17.5 * ratio / 100 with width 50.
        this.backBay.setPosition(0.0F, 15.0F * ratio / 100.0F, ((float)this.width - 15) * ratio * 0.5F / 100.0F);
        this.bays.add(this.bottomBay);
        this.bays.add(this.topBay);
        this.bays.add(this.leftBay);
        this.bays.add(this.rightBay);
        this.bays.add(this.backBay);
    }

    /**
     * Order matters here. The dimensions must be set before createBays reads them,
     * buildCombinedMesh needs bottomBay and topBay, and createTempBay reads name and the
     * dimensions. Methods below use item, frame and the five panels without null checks, so they
     * rely on this having run.
     */
    private void initialize() {
        this.itemType = OpeningType.WINDOW_BAY;
        this.length = 140;
        this.width = 50;
        this.height = 160;
        this.meshGroup = new GroupItem(1000L, "飘窗", new ArrayList<>());
        this.createBays();
        this.buildCombinedMesh();
        this.createTempBay();
        this.setControlled(true);
        this.setEmbedded(true);
    }

    // Only the bottom and top bays limit the vertical shift.
    private boolean canMoveTo(float x, float y, float z) {
        // Only y reaches the panels; x and z are not checked. A missing panel counts as no limit.
        if (this.bottomBay != null) {
            if (!this.bottomBay.isMoveAllowed(y)) {
                return false;
            }
        }

        return this.topBay != null ? this.topBay.isMoveAllowed(y) : true;
    }

    /**
     * frame is not null-checked; createTempBay sets it during construction.
     */
    private void translateFrame(AcsVector3f offset) {
        this.frame.translate(offset);
    }

    private void translateMesh(AcsVector3f offset) {
        this.item.translate(offset);
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    /**
     * Returns frame, the offset full-size box, rather than item. syncFrameTransform draws this
     * same box.
     */
    @Override
    public OrientedBox getFurniture() {
        return this.frame;
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    /**
     * Every panel writes into the same array, and item and frame add nothing here. Nothing is
     * written until isReady reports true.
     */
    @Override
    public void fillVertices(float[] vertices) {
        if (!this.isReady()) {
            return;
        }
        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            bay.fillVertices(vertices);
        }

    }

    /**
     * Hit-tests only the panel boxes and returns the nearest panel's own box. findItem, by
     * contrast, usually returns item for the whole window.
     */
    @Override
    public OrientedBox getItemFor(ScreenPicker picker) {
        List<OrientedBox> items = new ArrayList<OrientedBox>();
        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            items.add(bay.getItem());
        }

        return AttachableRegistry.getInstance().nearestIn(picker, items);
    }

    /**
     * Saves this window's properties first, then each panel's in bays order.
     */
    @Override
    public void refreshAll() {
        this.saveProperty();
        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            bay.saveProperty();
        }

    }

    /**
     * The two axes are applied independently. If translateVertical refuses, the horizontal move
     * already made stays.
     */
    @Override
    public void moveBy(float horizontal, float vertical) {
        this.translateHorizontal(horizontal);
        this.translateVertical(vertical);
    }

    @Override
    public void refresh() {
        // The orientation flips before any early return, so it flips even when there is no wall or
        // wall record.
        this.rotateOrientation = Rotation.opposite(this.rotateOrientation);
        OrientedBox attached = this.attachedItem;
        if (attached == null) {
            return;
        }

        // attachedItem is cast to Wall, so anything else attached here would throw
        // ClassCastException.
        Wall wall = (Wall)attached;
        WallRecord record = wall.getWallRecord();
        if (record == null) {
            return;
        }

        AcsVector3f center;
        Wall face;
        // ZERO uses the wall's front face and front point; any other orientation uses the mirror face
        // and back point.
        if (this.rotateOrientation == Rotation.ZERO) {
            center = record.computeFrontPoint(this.elevation);
            face = record.getFrontFace();
        } else {
            center = record.computeBackPoint(this.elevation);
            face = record.getMirrorFace();
        }

        AcsVector3f back = this.item.getFaceCenterBack();
        if (back == null) {
            return;
        }

        // Keeps the current back-face height and takes only X and Z from the wall point. moveTo
        // then re-resolves the wall from the face set as owner.
        Point3D point = new Point3D(center.getX(), back.getY(), center.getZ());
        point.setOwner(face);
        this.moveTo(point);
    }

    /**
     * Turns a scalar distance along the current rotation into an XZ offset: x = cos(r) * d and z =
     * -sin(r) * d. At rotation 0, a distance of 10 gives (10, 0, 0); at 90 it gives about (0, 0,
     * -10). The same vector moves every panel, item and frame, then the wall is refreshed. A zero
     * distance returns false and moves nothing.
     */
    @Override
    public boolean moveForward(float distance) {
        if (distance == 0.0F) {
            return false;
        }

        Iterator iterator = this.bays.iterator();

        float radians = (float)Math.toRadians(this.getRotation());
        float offsetX = (float)(Math.cos((double)radians) * (double)distance);
        float offsetZ = -((float)((double)distance * Math.sin((double)radians)));
        AcsVector3f offset = new AcsVector3f(offsetX, 0.0F, offsetZ);

        furniture.BayWindow bay;
        while(iterator.hasNext()) {
            bay = (furniture.BayWindow)iterator.next();
            bay.moveBy(offset);
        }
        this.translateMesh(offset);
        this.translateFrame(offset);
        this.refreshWall(this.attachedItem);
        return true;
    }

    /**
     * Refuses a zero distance, and any move when isEscape is false or isMoveAllowed rejects the
     * distance. Only then are the panels moved through their own moveVertically, and item and
     * frame by (0, distance, 0).
     */
    @Override
    public boolean moveVertically(float distance) {
        if (distance == 0.0F) {
            return false;
        }

        if (!this.isEscape()) {
            return false;
        }

        if (!this.isMoveAllowed(distance)) {
            return false;
        }

        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            bay.moveVertically(distance);
        }

        AcsVector3f offset = new AcsVector3f(0.0F, distance, 0.0F);
        this.translateMesh(offset);
        this.translateFrame(offset);
        this.refreshWall(this.attachedItem);
        return true;
    }

    /**
     * Turns the window as a unit: panels through onDrag, item and frame through rotateCorners.
     * angle advances by 90 and wraps at 360, so 270 becomes 0.
     */
    @Override
    public void onDrag() {
        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            bay.onDrag();
        }

        this.item.rotateCorners();
        this.frame.rotateCorners();
        this.angle = (this.angle + 90.0F) % 360.0F;
    }

    /**
     * Returns the centre of item's back face, the same point moveTo and onMoved align to their
     * target. Returns null while item is null.
     */
    @Override
    public AcsVector3f getPosition() {
        return this.item == null ? null : this.item.getFaceCenterBack();
    }

    /**
     * Copies only the three dimensions. The copy gets the default build from the no-argument
     * constructor and is then passed to setSize, with no name, position or wall taken from this
     * one.
     */
    @Override
    public BayWindow clone() {
        BayWindow copy = new BayWindow();
        copy.setSize(this.length, this.width, this.height);
        return copy;
    }

    @Override
    public void setFloor(ShadowFloor floor) {
        // After the superclass call, the same floor is passed to every panel.
        super.setFloor(floor);
        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            bay.setFloor(floor);
        }

    }

    /**
     * pivot works out to (-center.x, 0, -center.z), because the Y parts cancel in the subtraction.
     * Panels turn about it through rotateItem and frame through rotateAroundPoint, while item uses
     * rotateY with no pivot. If item is null, nothing rotates and the method returns false.
     */
    @Override
    protected boolean rotateGeometry(float degrees) {
        if (this.item == null) {
            return false;
        } else {
            AcsVector3f center = this.item.getCenter();
            AcsVector3f pivot = new AcsVector3f(0.0F, center.y, 0.0F);
            pivot = pivot.minus(center);
            Iterator iterator = this.bays.iterator();

            while(iterator.hasNext()) {
                furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
                bay.rotateItem(pivot, degrees);
            }

            this.item.rotateY(degrees);
            this.frame.rotateAroundPoint(degrees, pivot);
            return true;
        }
    }

    /**
     * Draws the edges of frame (via getFurniture) in the current render style, only when
     * isRenderable is true. updateBuffer calls it after the panels have written.
     */
    public void syncFrameTransform() {
        if (!this.isRenderable()) {
            return;
        }

        ColorRgba style = this.getRenderStyle();
        OrientedBox box = this.getFurniture();
        box.drawEdges(style);
    }

    /**
     * Picks in two stages: first the nearest panel box, then the nearest child box across all
     * panels. A child is returned only when it hangs on the panel that was nearest; otherwise
     * item, the whole window, is returned. For example, if the picker is nearest the left panel
     * but the nearest child belongs to the back panel, item is returned. If no panel is hit, the
     * result is null.
     */
    @Override
    public OrientedBox findItem(ScreenPicker picker) {
        List<OrientedBox> bayItems = new ArrayList<OrientedBox>();
        List<OrientedBox> childItems = new ArrayList<OrientedBox>();
        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            bayItems.add(bay.getItem());
            FurnitureItem child = bay.getChildItem();
            if (child != null) {
                childItems.add(child.getItem());
            }
        }

        BoundingVolume nearestBay = AttachableRegistry.getInstance().nearestIn(picker, bayItems);
        if (nearestBay == null) {
            return null;
        } else {
            OrientedBox nearestChild = AttachableRegistry.getInstance().nearestIn(picker, childItems);
            if (nearestChild == null) {
                return this.item;
            } else {
                // Lookup is by name, which works because createBays gives each panel a distinct
                // suffix.
                furniture.BayWindow bay = this.findBay(nearestBay.getName());
                if (bay == null) {
                    return this.item;
                } else {
                    FurnitureItem child = bay.getChildItem();
                    if (child == null) {
                        return this.item;
                    } else if (nearestChild == child.getItem()) {
                        return nearestChild;
                    } else {
                        return this.item;
                    }
                }
            }
        }
    }

    /**
     * Draws item's edges in the same way syncFrameTransform draws frame's.
     */
    public void syncMeshTransform() {
        if (!this.isRenderable()) {
            return;
        }

        ColorRgba style = this.getRenderStyle();
        OrientedBox box = this.item;
        box.drawEdges(style);
    }

    /**
     * height plus 30, so 190 with the default of 160. scaleHeightTo truncates it to int and uses
     * it for item's Y size.
     */
    public float getSideHeight() {
        return (float)this.height + 30;
    }

    /**
     * length plus 60, so 200 by default. Top and bottom panels take it as their length, and
     * scaleWidthTo sizes item's X from it.
     */
    public float getInnerWidth() {
        return (float)this.length + 60;
    }

    /**
     * width plus 30, so 80 by default. Top and bottom take it as their width, side panels take 15
     * less (65), and item's Z size comes from it.
     */
    public float getInnerDepth() {
        return (float)this.width + 30;
    }

    @Override
    public void destroy() {
        // super.destroy runs before the panels. An exception from either is reported, and any
        // panels after the failure are left undestroyed.
        try {
            super.destroy();
            Iterator iterator = this.bays.iterator();

            while(iterator.hasNext()) {
                furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
                bay.destroy();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }

    }

    /**
     * Linear search by exact name over bays, returning the first match. A null name or no match
     * gives null.
     */
    public furniture.BayWindow findBay(String bayName) {
        if (bayName == null) {
            return null;
        }
        Iterator iterator = this.bays.iterator();

        furniture.BayWindow bay;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            bay = (furniture.BayWindow)iterator.next();
        } while(!bayName.equals(bay.getName()));

        return bay;
    }

    /**
     * Synchronized on this object like the scale methods, so a buffer update and a resize of this
     * window never overlap. Panels write first, then the frame and item edges are drawn.
     */
    @Override
    public synchronized void updateBuffer(float[] buffer) {
        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            bay.updateBuffer(buffer);
        }

        this.syncFrameTransform();
        this.syncMeshTransform();
    }

    /**
     * Mirrors the window as a unit: panels through onSelect, item and frame through mirrorX. angle
     * becomes its negation mod 360, so 90 becomes 270 and 0 stays 0.
     */
    @Override
    public void onSelect() {
        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            bay.onSelect();
        }

        this.item.mirrorX();
        this.frame.mirrorX();
        this.angle = (360.0F - this.angle + 360.0F) % 360.0F;
    }

    /**
     * Resizes a possibly rotated box along its own X axis while its back face centre stays put.
     * The box is turned back by angle, every corner's x is multiplied by size / current width, and
     * the box is rebuilt from the bounds of those corners. It is then turned by angle again and
     * translated so the back face centre returns to its old place. For example, going from width
     * 100 to 150 gives scale 1.5, and a corner at x = 50 moves to 75. A non-positive size, a null
     * box or an unchanged width does nothing.
     */
    protected void stretchFrameX(OrientedBox box, float size) {
        if (size <= 0.0F) {
            return;
        } else if (box == null) {
            return;
        } else {
            float currentSize = box.getWidth();
            if (currentSize == size) {
                return;
            } else {
                AcsVector3f anchor = box.getFaceCenterBack();
                // (0 - angle + 360) % 360 is the inverse turn kept within 0 to 360, so an angle of
                // 90 gives 270.
                float unrotate = (0.0F - this.angle + 360.0F) % 360.0F;
                box.rotateY(unrotate);
                float scale = size / currentSize;
                AxisAlignedBox bounds = new AxisAlignedBox(box.getName());
                AcsVector3f[] corners = box.getCorners();
                int count = corners.length;

                for(int index = 0; index < count; ++index) {
                    AcsVector3f corner = corners[index];
                    corner.x *= scale;
                    bounds.includePoint(corner);
                }

                box.setGeometry(bounds);
                box.rotateY(this.angle);
                // Scaling is about x = 0 rather than about the box itself, so this translation
                // moves the back face centre back onto the anchor.
                AcsVector3f correction = anchor.minus(box.getFaceCenterBack());
                box.translate(correction);
                return;
            }
        }
    }

    /**
     * Applies width, then depth, then height, and returns true whether or not any step changed
     * anything.
     */
    @Override
    protected synchronized boolean scaleTo(float width, float depth, float height) {
        this.scaleWidthTo(width);
        this.scaleDepthTo(depth);
        this.scaleHeightTo(height);
        return true;
    }

    /**
     * Same steps as stretchFrameX, but y is scaled by size / current height.
     */
    protected void stretchFrameY(OrientedBox box, float size) {
        if (size <= 0.0F) {
            return;
        } else if (box == null) {
            return;
        } else {
            float currentSize = box.getHeight();
            if (currentSize == size) {
                return;
            } else {
                AcsVector3f anchor = box.getFaceCenterBack();
                float unrotate = (0.0F - this.angle + 360.0F) % 360.0F;
                box.rotateY(unrotate);
                float scale = size / currentSize;
                AxisAlignedBox bounds = new AxisAlignedBox(box.getName());
                AcsVector3f[] corners = box.getCorners();
                int count = corners.length;

                for(int index = 0; index < count; ++index) {
                    AcsVector3f corner = corners[index];
                    corner.y *= scale;
                    bounds.includePoint(corner);
                }

                box.setGeometry(bounds);
                box.rotateY(this.angle);
                AcsVector3f correction = anchor.minus(box.getFaceCenterBack());
                box.translate(correction);
                return;
            }
        }
    }

    /**
     * Same steps as stretchFrameX, but z is scaled by size / current depth.
     */
    protected void stretchFrameZ(OrientedBox box, float size) {
        if (size <= 0.0F) {
            return;
        } else if (box == null) {
            return;
        } else {
            float currentSize = box.getDepth();
            if (currentSize == size) {
                return;
            } else {
                AcsVector3f anchor = box.getFaceCenterBack();
                float unrotate = (0.0F - this.angle + 360.0F) % 360.0F;
                box.rotateY(unrotate);
                float scale = size / currentSize;
                AxisAlignedBox bounds = new AxisAlignedBox(box.getName());
                AcsVector3f[] corners = box.getCorners();
                int count = corners.length;

                for(int index = 0; index < count; ++index) {
                    AcsVector3f corner = corners[index];
                    corner.z *= scale;
                    bounds.includePoint(corner);
                }

                box.setGeometry(bounds);
                box.rotateY(this.angle);
                AcsVector3f correction = anchor.minus(box.getFaceCenterBack());
                box.translate(correction);
                return;
            }
        }
    }

    /**
     * Panels are resized from the length field, not from size; size reaches only frame, through
     * resizeWidth. Back takes length, top and bottom take getInnerWidth, and each side panel has
     * its own length reapplied. Each side is then moved by how far the matching end of the back
     * panel moved minus how far its own inner face moved. The early exit compares size with
     * frame's width.
     */
    @Override
    protected synchronized boolean scaleWidthTo(float size) {
        if (size <= 0.0F) {
            return false;
        } else if (this.item == null) {
            return false;
        } else if (this.frame.getWidth() == size) {
            return false;
        } else {
            AcsVector3f backLeftBefore = this.backBay.item.getFaceCenterLeft();
            AcsVector3f backRightBefore = this.backBay.item.getFaceCenterRight();
            this.backBay.setLength(this.length);
            int innerWidth = (int)this.getInnerWidth();
            this.topBay.setLength(innerWidth);
            this.bottomBay.setLength(innerWidth);
            AcsVector3f leftRightBefore = this.leftBay.item.getFaceCenterRight();
            AcsVector3f rightLeftBefore = this.rightBay.item.getFaceCenterLeft();
            int sideLength = this.leftBay.getLength();
            this.leftBay.setLength(sideLength);
            sideLength = this.rightBay.getLength();
            this.rightBay.setLength(sideLength);
            AcsVector3f leftRightAfter = this.leftBay.item.getFaceCenterRight();
            AcsVector3f rightLeftAfter = this.rightBay.item.getFaceCenterLeft();
            AcsVector3f leftShift = leftRightAfter.minus(leftRightBefore);
            AcsVector3f rightShift = rightLeftAfter.minus(rightLeftBefore);
            AcsVector3f backLeftAfter = this.backBay.item.getFaceCenterLeft();
            AcsVector3f backRightAfter = this.backBay.item.getFaceCenterRight();
            // For example, if the back panel's left end moved by (-5, 0, 0) and the left panel's
            // right face moved by (-1, 0, 0), the left panel is moved by (-4, 0, 0).
            AcsVector3f leftOffset = backLeftAfter.minus(backLeftBefore).minus(leftShift);
            AcsVector3f rightOffset = backRightAfter.minus(backRightBefore).minus(rightShift);
            this.leftBay.onMove(leftOffset);
            this.rightBay.onMove(rightOffset);
            // item's X size is set from the inner width converted by toUnits, and frame's from
            // size as given.
            this.setFrameWidth(RulerManager.getInstance().toUnits((float)innerWidth));
            this.resizeWidth(size);
            this.refreshWall(this.attachedItem);
            return true;
        }
    }

    /**
     * Stretches frame along X; setFrameWidth does the same for item.
     */
    protected void resizeWidth(float size) {
        this.stretchFrameX(this.frame, size);
    }

    /**
     * Side and back panels take the height field, and top and bottom have their own height
     * reapplied. Top and bottom are then re-seated: each moves by the left panel's matching face
     * shift minus its own face shift. item is stretched along Y to getSideHeight through
     * setFrameDepth, and frame along Y to size through resizeDepth. The early exit compares size
     * with item's height.
     */
    @Override
    protected synchronized boolean scaleHeightTo(float size) {
        if (size <= 0.0F) {
            return false;
        } else if (this.meshGroup == null) {
            return false;
        } else if (this.item == null) {
            return false;
        } else if (this.item.getHeight() == size) {
            return false;
        } else {
            AcsVector3f leftBottomBefore = this.leftBay.item.getFaceCenterBottom();
            AcsVector3f leftTopBefore = this.leftBay.item.getFaceCenterTop();
            this.leftBay.updateHeight(this.height);
            this.rightBay.updateHeight(this.height);
            this.backBay.updateHeight(this.height);
            AcsVector3f topTopBefore = this.topBay.item.getFaceCenterTop();
            AcsVector3f bottomBottomBefore = this.bottomBay.item.getFaceCenterBottom();
            int panelHeight = this.topBay.getHeight();
            this.topBay.updateHeight(panelHeight);
            panelHeight = this.bottomBay.getHeight();
            this.bottomBay.updateHeight(panelHeight);
            AcsVector3f topTopAfter = this.topBay.item.getFaceCenterTop();
            AcsVector3f bottomBottomAfter = this.bottomBay.item.getFaceCenterBottom();
            AcsVector3f leftBottomAfter = this.leftBay.item.getFaceCenterBottom();
            AcsVector3f leftTopAfter = this.leftBay.item.getFaceCenterTop();
            AcsVector3f topShift = topTopAfter.minus(topTopBefore);
            AcsVector3f leftBottomShift = leftBottomAfter.minus(leftBottomBefore);
            AcsVector3f bottomShift = bottomBottomAfter.minus(bottomBottomBefore);
            AcsVector3f leftTopShift = leftTopAfter.minus(leftTopBefore);
            // For example, if the left panel's top face rose by 10 and the top panel's top face
            // rose by 2, the top panel moves up by 8.
            this.topBay.onMove(leftTopShift.minus(topShift));
            this.bottomBay.onMove(leftBottomShift.minus(bottomShift));
            int sideHeight = (int)this.getSideHeight();
            this.setFrameDepth(RulerManager.getInstance().toUnits((float)sideHeight));
            this.resizeDepth(size);
            this.refreshWall(this.attachedItem);
            return true;
        }
    }

    /**
     * Stretches frame along Y; scaleHeightTo calls it.
     */
    protected void resizeDepth(float size) {
        this.stretchFrameY(this.frame, size);
    }

    /**
     * Top and bottom take getInnerDepth as their width and the sides take 15 less, which is 80 and
     * 65 with the default width of 50, matching what createBays gave them. Back has its own width
     * reapplied and is then moved by the right panel's front-face shift minus its own, keeping it
     * level with the sides' front. item is stretched along Z through setFrameHeight and frame
     * through resizeHeight. The early exit compares size with item's depth.
     */
    @Override
    protected synchronized boolean scaleDepthTo(float size) {
        if (size <= 0.0F) {
            return false;
        } else if (this.meshGroup == null) {
            return false;
        } else if (this.item == null) {
            return false;
        } else if (this.item.getDepth() == size) {
            return false;
        } else {
            AcsVector3f rightFrontBefore = this.rightBay.item.getFaceCenterFront();
            AcsVector3f backFrontBefore = this.backBay.item.getFaceCenterFront();
            int innerDepth = (int)this.getInnerDepth();
            this.topBay.updateWidth(innerDepth);
            this.bottomBay.updateWidth(innerDepth);
            int sideDepth = innerDepth - 15;
            this.leftBay.updateWidth(sideDepth);
            this.rightBay.updateWidth(sideDepth);
            this.backBay.updateWidth(this.backBay.getWidth());
            AcsVector3f rightFrontAfter = this.rightBay.item.getFaceCenterFront();
            AcsVector3f backFrontAfter = this.backBay.item.getFaceCenterFront();
            AcsVector3f rightShift = rightFrontAfter.minus(rightFrontBefore);
            AcsVector3f backShift = backFrontAfter.minus(backFrontBefore);
            this.backBay.moveBy(rightShift.minus(backShift));
            this.setFrameHeight(RulerManager.getInstance().toUnits((float)innerDepth));
            this.resizeHeight(size);
            this.refreshWall(this.attachedItem);
            return true;
        }
    }

    /**
     * Stretches frame along Z; scaleDepthTo calls it.
     */
    protected void resizeHeight(float size) {
        this.stretchFrameZ(this.frame, size);
    }

    /**
     * True when box is item itself or any panel's box, compared by reference. frame is not
     * checked.
     */
    @Override
    protected boolean containsItem(OrientedBox box) {
        if (this.item == box) {
            return true;
        } else {
            Iterator iterator = this.bays.iterator();

            furniture.BayWindow bay;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                bay = (furniture.BayWindow)iterator.next();
            } while(bay.getItem() != box);

            return true;
        }
    }

    /**
     * Every panel gets the same x, y and z, and item and frame do not move. The whole call is
     * skipped when canMoveTo rejects y.
     */
    @Override
    public void setPosition(float x, float y, float z) {
        if (!this.canMoveTo(x, y, z)) {
            return;
        }
        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            bay.setPosition(x, y, z);
        }

    }

    /**
     * Stretches item along X; scaleWidthTo passes the inner width converted by toUnits.
     */
    protected void setFrameWidth(float size) {
        this.stretchFrameX(this.item, size);
    }

    /**
     * Stretches item along Y; scaleHeightTo passes the side height converted by toUnits.
     */
    protected void setFrameDepth(float size) {
        this.stretchFrameY(this.item, size);
    }

    /**
     * Works like setPosition but forwards to each panel's setPositionCm. canMoveTo receives the
     * same unconverted values.
     */
    @Override
    public void setPositionCm(float x, float y, float z) {
        if (!this.canMoveTo(x, y, z)) {
            return;
        }
        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            bay.setPositionCm(x, y, z);
        }

    }

    /**
     * Stretches item along Z; scaleDepthTo passes the inner depth converted by toUnits.
     */
    protected void setFrameHeight(float size) {
        this.stretchFrameZ(this.item, size);
    }

    /**
     * Attaches the window to the wall that owns point and shifts everything so item's back face
     * centre lands on the point. The rotation is set to the wall's direction before the back face
     * is read, so the offset is measured from the turned box. If the back face is null, the method
     * stops after wall connections and rotation have already changed.
     */
    @Override
    public void moveTo(Point3D point) {
        if (point == null) {
            return;
        }
        Wall wall = (Wall)WallFinder.getInstance().find(point.getOwner());
        if (wall == null) {
            return;
        }
        // Captured before attachedItem changes, so the old wall can be refreshed along with the
        // new one.
        OrientedBox previous = this.attachedItem;
        this.updateWallConnections(previous, wall);
        this.setRotation(wall.getDirectionAngle());
        AcsVector3f back = this.item.getFaceCenterBack();
        if (back == null) {
            return;
        }
        AcsVector3f target = point.toVector3f();
        AcsVector3f offset = target.minus(back);
        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            bay.moveBy(offset);
            bay.setAttachedItem(wall);
        }

        this.translateMesh(offset);
        this.translateFrame(offset);
        this.setFloor(wall.getWallRecord().getContext());
        this.refreshWall(previous);
        this.refreshWall(wall);
        this.attachedItem = wall;
    }

    /**
     * Shifts panels, item and frame by one offset without refreshing any wall.
     */
    @Override
    public void onAlign(AcsVector3f offset) {
        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            bay.onAlign(offset);
        }

        this.translateMesh(offset);
        this.translateFrame(offset);
    }

    /**
     * Panels get the scalar distance through moveForwardWithChild, while item and frame get the
     * vector computed from rotation as in moveForward. A zero distance returns false without
     * moving anything.
     */
    public boolean translateHorizontal(float distance) {
        if (distance == 0.0F) {
            return false;
        }

        Iterator iterator = this.bays.iterator();

        furniture.BayWindow bay;
        while(iterator.hasNext()) {
            bay = (furniture.BayWindow)iterator.next();
            bay.moveForwardWithChild(distance);
        }

        float radians = (float)Math.toRadians(this.getRotation());
        float offsetX = (float)(Math.cos((double)radians) * (double)distance);
        float offsetZ = -((float)((double)distance * Math.sin((double)radians)));
        AcsVector3f offset = new AcsVector3f(offsetX, 0.0F, offsetZ);
        this.translateMesh(offset);
        this.translateFrame(offset);
        this.refreshWall(this.attachedItem);
        return true;
    }

    /**
     * Places the window the same way as moveTo, except the panels receive onMove instead of
     * moveBy.
     */
    @Override
    public void onMoved(Point3D point) {
        if (point == null) {
            return;
        }
        Wall wall = (Wall)WallFinder.getInstance().find(point.getOwner());
        if (wall == null) {
            return;
        }
        OrientedBox previous = this.attachedItem;
        this.updateWallConnections(previous, wall);
        this.setRotation(wall.getDirectionAngle());
        AcsVector3f back = this.item.getFaceCenterBack();
        if (back == null) {
            return;
        }
        AcsVector3f target = point.toVector3f();
        AcsVector3f offset = target.minus(back);
        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            bay.onMove(offset);
            bay.setAttachedItem(wall);
        }

        this.translateMesh(offset);
        this.translateFrame(offset);
        this.setFloor(wall.getWallRecord().getContext());
        this.refreshWall(previous);
        this.refreshWall(wall);
        this.attachedItem = wall;
    }

    /**
     * Applies the same guards as moveVertically, but moves the panels through
     * moveVerticallyWithChild.
     */
    public boolean translateVertical(float distance) {
        if (distance == 0.0F) {
            return false;
        }

        if (!this.isEscape()) {
            return false;
        }

        if (!this.isMoveAllowed(distance)) {
            return false;
        }

        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            bay.moveVerticallyWithChild(distance);
        }

        AcsVector3f offset = new AcsVector3f(0.0F, distance, 0.0F);
        this.translateMesh(offset);
        this.translateFrame(offset);
        this.refreshWall(this.attachedItem);
        return true;
    }

    /**
     * Mirrors the window as a unit: panels through onTouch, item and frame through mirrorZ. angle
     * becomes 180 minus itself mod 360, so 30 becomes 150 and 0 becomes 180.
     */
    @Override
    public void onTouch() {
        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            bay.onTouch();
        }

        this.item.mirrorZ();
        this.frame.mirrorZ();
        this.angle = (180.0F - this.angle + 360.0F) % 360.0F;
    }

    /**
     * True if any panel reports box as its child. item itself is not checked.
     */
    @Override
    public boolean hasChild(OrientedBox box) {
        Iterator iterator = this.bays.iterator();

        furniture.BayWindow bay;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            bay = (furniture.BayWindow)iterator.next();
        } while(!bay.hasChild(box));

        return true;
    }

    /**
     * Appends each panel's box, in bays order, to the list returned by super and returns that same
     * list.
     */
    @Override
    protected List<OrientedBox> collectAnchors() {
        List<OrientedBox> anchors = super.collectAnchors();
        Iterator iterator = this.bays.iterator();

        while(iterator.hasNext()) {
            furniture.BayWindow bay = (furniture.BayWindow)iterator.next();
            anchors.add(bay.item);
        }

        return anchors;
    }
}
