/*
 * Keeps one shared registry of lamp furniture and turns each spot or flood lamp into a line
 * segment that walls and attachable items store with their lamps. register adds lamps that have a
 * known light type and a unique name. refreshAll or refreshFor then walks the walls from
 * WallFinder and the items from AttachableRegistry, picks up to 20 matching lamps per surface with
 * findLampsFor, rebuilds their segments and hands the list to the surface. The buffer methods
 * flatten a list's segments into three floats per lamp, so they expect the lines that a refresh
 * sets.
 */
package app.crop;

import app.ceiling.WallRecord;
import app.ceiling.Wall;
import app.collision.OrientedBox;
import app.floorplan.LightType;
import app.floorplan.PlacementType;
import app.floorplan.Point3D;
import app.floorplan.SurfaceType;
import app.furniture.FurnitureModel;
import app.geometry.LineSegment;
import app.util.GeometryHelper;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class LampRegistry {

    private static LampRegistry INSTANCE = new LampRegistry();
    /**
     * Placeholder buffers holding a single zero; every call of the buffer methods with an empty
     * list returns these same shared instances.
     */
    private static FloatBuffer ZERO_VERTICES = GeometryHelper.getInstance().toFloatBuffer(new float[]{0, 0, 0});
    private static IntBuffer ZERO_INDICES = GeometryHelper.getInstance().toIntBuffer(new int[]{0});
    private static FloatBuffer ZERO_FLOAT = GeometryHelper.getInstance().toFloatBuffer(new float[]{0});

    /**
     * Registered lamps in insertion order, which is also the order findLampsFor scans; register
     * keeps names unique.
     */
    private List<FurnitureModel> lamps = new ArrayList<>();

    private LampRegistry() {
    }

    /**
     * For a roof-mounted lamp the segment runs from a point 0.3 × ratio below the item's center up
     * to the center, so ratio 100 gives a start 30 units lower. For any other placement it runs
     * from the center to the back face center.
     */
    private LineSegment buildFloodSegment(FurnitureModel fm) {
        if (fm == null) {
            return null;
        }

        AcsVector3f start;
        AcsVector3f end;
        start = fm.item.getCenter();

        if (fm.getFixType() == PlacementType.ON_ROOF) {
            //洪光的线段往下垂挂
            float y = 0.3f * RulerManager.getInstance().getRatio();
            AcsVector3f adjustedStart = new AcsVector3f(start.x, start.y - y, start.z);
            end = start;
            start = adjustedStart;
        } else {
            end = fm.item.getFaceCenterBack();
        }

        return new LineSegment(new Point3D(start), new Point3D(end));
    }


    public static LampRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Only SPOT and FLOOD lamps get a segment; any other light type yields null, which
     * updateSegments then stores on the lamp.
     */
    private LineSegment buildSegment(FurnitureModel fm) {
        if (fm == null) return null;
        if (fm.getLightType() == LightType.SPOT) return buildSpotSegment(fm);
        if (fm.getLightType() == LightType.FLOOD) return buildFloodSegment(fm);
        return null;
    }

    /**
     * Returns null unless the lamp's auxiliary box is a wall surface. The off-wall branch then
     * casts that box to Wall, so a WALL surface is assumed to be a Wall.
     */
    private LineSegment buildSpotSegment(FurnitureModel fm) {

        if (fm == null) return null;

        //过滤掉不在墙上的射灯
        OrientedBox aux = fm.getAuxFurniture();
        if (aux == null) return null;

        if (aux.getSurfaceType() != SurfaceType.WALL) return null;

        Point3D start;
        Point3D end;
        float y;

        if (fm.getFixType() == PlacementType.ON_WALL) {
            //如果射灯在墙上，线段以镜像点为终点，然后垂直向下
            y = 0.2f * RulerManager.getInstance().getRatio();
            AcsVector3f center = fm.item.getFaceCenterTop();
            AcsVector3f faceCenterBack = fm.item.getFaceCenterBack();
            AcsVector3f faceCenterBackTop =
                    new AcsVector3f(faceCenterBack.x, center.y, faceCenterBack.z);
            float distance = GeometryHelper.getInstance().distance3D(center, faceCenterBackTop);

            start = new Point3D(center.x, center.y - y, center.z);
            end = new Point3D(faceCenterBackTop.x, faceCenterBackTop.y - distance * 0.25f - y, faceCenterBackTop.z);

        } else {
            //如果射灯不在墙上，则算出射灯和所在墙面的垂足，线段以垂足为终点，然后垂直向下

            //the wall record
            Wall wall = (Wall) aux;
            WallRecord fi = wall.getWallRecord();
            if (fi == null) return null;
            LineSegment ls = fi.getBounds();
            if (ls == null) return null;

            AcsVector3f center = fm.item.getFaceCenterTop();
            // The wall bounds are 2D; each point (x, y) maps to (x, 0, -y), so the projection
            // happens in the horizontal plane.
            AcsVector3f startLine = new AcsVector3f(ls.getStart().getX(), 0, -ls.getStart().getY());
            AcsVector3f endLine = new AcsVector3f(ls.getEnd().getX(), 0, -ls.getEnd().getY());

            //算出射灯和所在墙面的垂足，线段以垂足为终点
            AcsVector3f projection = GeometryHelper.getInstance().projectOntoLine(startLine, endLine, center);
            //保留射灯的高度
            projection.setY(center.getY());

            // compute the middle point
            AcsVector3f middle = center.add(projection).multiK(0.5f);
            // middle lies halfway between the lamp top and its foot point, so this distance is
            // half the lamp-to-wall distance. With ratio 100 and the lamp 60 from the wall,
            // distance is 30 and the end drops 7.5 + 40 below the foot point.
            float distance = GeometryHelper.getInstance().distance3D(middle, projection);

            //然后垂直向下
            y = 0.4f * RulerManager.getInstance().getRatio();
            start = new Point3D(middle.x, middle.y - y, middle.z);
            end = new Point3D(projection.x, projection.y - distance * 0.25f - y, projection.z);
        }

        return new LineSegment(start, end);
    }

    // ====================================================
    private boolean isOnSameSurface(FurnitureModel fm, OrientedBox parent) {
        if (fm == null) return false;
        if (parent == null) return false;
        if (parent.getOwner() == null) return false;
        if (fm.getFloor() == null) return false;
        if (fm.getFloor().getName() == null) return false;
        //the light must be in the floor of the parent
        if (!fm.getFloor().getName().equals(parent.getOwner().getName())) return false;
        OrientedBox aux = fm.getAuxFurniture();
        if (aux == null) return false;
        // the parent and the light are in the same surface, return TRUE
        if (parent.equals(fm.item)) return true;
        if (aux.equals(parent)) return true;

        //the furniture is located on the wall but is not located on the parent
        if (aux.getSurfaceType() != SurfaceType.WALL) return false;
        if (parent.getSurfaceType() != SurfaceType.WALL) return false;

        //MORE CHECK ON THE WALL SEGMENTS
        Wall parentWall = (Wall) parent;
        Wall auxWall = (Wall) aux;

        Wall previous = auxWall.getPreviousWall();
        if (previous != null && previous.equals(parentWall)) {
            //射灯如果不在同一面，则忽视它
            if (!isOpposedAngle(previous.getDirectionAngle(), auxWall.getDirectionAngle())) {
                return true;
            }
        }

        Wall next = auxWall.getNextWall();
        if (next != null && next.equals(parentWall)) {
            //射灯如果不在同一面，则忽视它
            if (!isOpposedAngle(auxWall.getDirectionAngle(), next.getDirectionAngle())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Angles are in degrees, and values within 10 of each other are never opposed. Otherwise a
     * wallAngle in [0, 180) counts a lampAngle in [wallAngle, wallAngle + 180] as opposed: wall 90
     * with lamp 200 gives true, and lamp 30 gives false. A wallAngle in [180, 360) counts [0,
     * wallAngle - 180] and [wallAngle, 360].
     */
    private boolean isOpposedAngle(float lampAngle, float wallAngle) {
        //线段的朝向和射灯的朝向相同
        if (Math.abs(lampAngle - wallAngle) <= 10) {
            return false;
        }

        //射灯的朝向只可能属于两个区间，
        if (0 <= wallAngle && wallAngle < 180) {
            if (wallAngle <= lampAngle && lampAngle <= wallAngle + 180) {
                return true;
            }
        } else if (180 <= wallAngle && wallAngle < 360) {
            if ((0 <= lampAngle && lampAngle <= wallAngle - 180)
                    || (wallAngle <= lampAngle && lampAngle <= 360)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Overwrites each lamp's line in place. A lamp listed for several surfaces is rebuilt each
     * time with the same result, since buildSegment depends only on the lamp.
     */
    private void updateSegments(List<FurnitureModel> lamps) {
        for (FurnitureModel lamp : lamps) {
            lamp.setLine(buildSegment(lamp));
        }
    }

    /**
     * Silently ignores null lamps, lamps with no or UNKNOWN light type, and any lamp whose name is
     * already registered, so the first registration of a name wins.
     */
    public void register(FurnitureModel lamp) {
        if (lamp == null) {
            return;
        }

        if (lamp.getLightType() == null || lamp.getLightType() == LightType.UNKNOWN) {
            return;
        }

        if (containsName(lamp.getName())) {
            return;
        }

        lamps.add(lamp);
    }

    // 去掉所有设备
    public void clear() {
        lamps.clear();
    }

    /**
     * Linear scan that returns the first lamp with exactly this name, or null.
     */
    public FurnitureModel findByName(String name) {
        if (name == null) return null;

        for (FurnitureModel lamp : lamps) {
            if (lamp.getName().equals(name)) {
                return lamp;
            }
        }

        return null;
    }

    public FloatBuffer getZeroVertices() {
        return ZERO_VERTICES;
    }

    /**
     * Builds a one-int buffer holding the list size, so 3 lamps give [3]; an empty list gets the
     * shared zero buffer instead of a new one.
     */
    public IntBuffer getCountBuffer(List<FurnitureModel> data) {
        if (data.size() <= 0) {
            return ZERO_INDICES;
        }

        int[] arr = {data.size()};

        return GeometryHelper.getInstance().toIntBuffer(arr);
    }

    /**
     * Each lamp contributes end minus start at index i × 3. For example, start (0, 10, 0) and end
     * (4, 6, 0) give (4, -4, 0). Every lamp in the list needs a line set.
     */
    public FloatBuffer getEdgeVectors(List<FurnitureModel> data) {
        if (data.size() <= 0) {
            return getZeroVertices();
        }

        float[] vector = new float[data.size() * 3];

        for (int i = 0; i < data.size(); i++) {
            LineSegment ls = data.get(i).getLine();
            int idx = i * 3;
            vector[idx] = ls.getEnd().getX() - ls.getStart().getX();
            vector[idx + 1] = ls.getEnd().getY() - ls.getStart().getY();
            vector[idx + 2] = ls.getEnd().getZ() - ls.getStart().getZ();
        }

        return GeometryHelper.getInstance().toFloatBuffer(vector);
    }

    /**
     * Same layout as getEdgeVectors but with the y difference negated, so the example segment
     * gives (4, 4, 0).
     */
    public FloatBuffer getMirroredEdgeVectors(List<FurnitureModel> data) {
        if (data.size() <= 0) {
            return getZeroVertices();
        }

        float[] vector = new float[data.size() * 3];

        for (int i = 0; i < data.size(); i++) {
            LineSegment ls = data.get(i).getLine();
            int idx = i * 3;
            vector[idx] = ls.getEnd().getX() - ls.getStart().getX();
            vector[idx + 1] = -ls.getEnd().getY() + ls.getStart().getY();
            vector[idx + 2] = ls.getEnd().getZ() - ls.getStart().getZ();
        }

        return GeometryHelper.getInstance().toFloatBuffer(vector);
    }

    /**
     * A lamp with no line is skipped and its three slots stay 0, which keeps later lamps at their
     * i × 3 index.
     */
    public FloatBuffer getStartPoints(List<FurnitureModel> data) {
        if (data.size() <= 0) {
            return getZeroVertices();
        }

        float[] points = new float[data.size() * 3];

        for (int i = 0; i < data.size(); i++) {
            LineSegment ls = data.get(i).getLine();
            if (ls == null) continue;
            int idx = i * 3;
            points[idx] = ls.getStart().getX();
            points[idx + 1] = ls.getStart().getY();
            points[idx + 2] = ls.getStart().getZ();
        }

        return GeometryHelper.getInstance().toFloatBuffer(points);
    }

    /**
     * Start points with y negated, matching the flip in getMirroredEdgeVectors; unlike
     * getStartPoints, every lamp needs a line.
     */
    public FloatBuffer getNegatedStartPoints(List<FurnitureModel> data) {
        if (data.size() <= 0) {
            return getZeroVertices();
        }

        float[] points = new float[data.size() * 3];

        for (int i = 0; i < data.size(); i++) {
            LineSegment ls = data.get(i).getLine();
            int idx = i * 3;
            points[idx] = ls.getStart().getX();
            points[idx + 1] = -ls.getStart().getY();
            points[idx + 2] = ls.getStart().getZ();
        }

        return GeometryHelper.getInstance().toFloatBuffer(points);
    }

    // ====================================================
    public List<FurnitureModel> findLampsFor(OrientedBox parent) {
        List<FurnitureModel> results = new ArrayList<>();

        // the parent can be a wall or an attachable item
        if (parent == null) return results;

        for (FurnitureModel lamp : lamps) {
            // only count in the items that are on the floor
            if (!lamp.isOnFloor()) continue;

            // ignore lamps that are not on the parent's surface
            if (!isOnSameSurface(lamp, parent)) continue;

            if (results.size() >= 20) break;

            results.add(lamp);
        }

        return results;
    }

    public boolean containsName(String name) {
        if (name == null) return false;
        for (FurnitureModel lamp : lamps) {
            if (lamp.getName().equals(name)) return true;
        }

        return false;
    }

    /**
     * Walls are handled before attachable items. Each surface gets a fresh list, so lamps no
     * longer on a surface drop out of it. Array entries are cast to OrientedBox.
     */
    public void refreshAll() {
        // recalculate the lamp lines of every wall and attachable item

        // query all walls
        WallFinder wf = WallFinder.getInstance();
        Object[] walls = wf.getAll();
        List<FurnitureModel> tempLamps = null;

        for (Object o : walls) {
            OrientedBox wall = (OrientedBox) o;
            tempLamps = findLampsFor(wall);
            updateSegments(tempLamps);
            wall.setLamps(tempLamps);
        }

        // query all attachable furnitures
        Object[] attachables = AttachableRegistry.getInstance().getAll();
        for (Object o : attachables) {
            OrientedBox attachable = (OrientedBox) o;
            tempLamps = findLampsFor(attachable);
            updateSegments(tempLamps);
            attachable.setLamps(tempLamps);
        }
    }

    /**
     * Refreshes only the first wall that is the very same object as the lamp's auxiliary box, then
     * the first attachable item that is the lamp's own item or its auxiliary box; other surfaces
     * keep their old lists. These checks use identity (==), unlike the equals checks in
     * isOnSameSurface.
     */
    public void refreshFor(FurnitureModel fm) {
        // recalculate the lamp lines of the wall and the attachable item this lamp belongs to

        if (fm == null) return;

        OrientedBox aux = fm.getAuxFurniture();

        // query all walls
        WallFinder wf = WallFinder.getInstance();
        Object[] walls = wf.getAll();
        List<FurnitureModel> tempLamps = null;

        for (Object o : walls) {
            OrientedBox wall = (OrientedBox) o;
            if ((wall == null)) {
                continue;
            }

            if ((aux == wall)) {
                tempLamps = findLampsFor(wall);
                updateSegments(tempLamps);
                wall.setLamps(tempLamps);
                break;
            }
        }

        // query all attachable furnitures
        OrientedBox box = fm.item;

        Object[] attachables = AttachableRegistry.getInstance().getAll();
        for (Object o : attachables) {
            OrientedBox item = (OrientedBox) o;
            if (item == null) {
                continue;
            }

            if (box == item || aux == item) {
                tempLamps = findLampsFor(item);
                updateSegments(tempLamps);
                item.setLamps(tempLamps);
                break;
            }
        }
    }

    /**
     * Removes the first lamp with this name; nothing happens when the name is null or not
     * registered.
     */
    public void removeByName(String name) {
        FurnitureModel fm = findByName(name);
        if (fm == null) return;
        lamps.remove(fm);
    }
}
