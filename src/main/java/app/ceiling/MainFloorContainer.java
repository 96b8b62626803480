/*
 * Singleton container for FLOOR surfaces that adds shadow handling on top of FloorContainer,
 * casting each node to ShadowFloor in its shadow, area and rebind passes. updateShadows recomputes
 * each floor's shadow camera. Unless the mirror-hide setting is on, it then reapplies furniture
 * and wall drawing with the view-projection matrix. reset clears all native shadows before
 * clearing the nodes.
 */
package app.ceiling;

import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.jni.d3.JniD3ShadowFactory;

import app.acs.webview.SceneRenderer;
import app.floorplan.Point3D;
import app.floorplan.SurfaceType;
import app.furniture.FurnitureObjectFactory;
import app.error.ErrorReporter;
import app.util.AppSettings;

public class MainFloorContainer extends FloorContainer {

    private static MainFloorContainer INSTANCE;

    static {
        // Created once when the class loads, so getInstance never returns null.
        INSTANCE = new MainFloorContainer();
    }

    private MainFloorContainer() {
        floorType = SurfaceType.FLOOR;
    }

    public static MainFloorContainer getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void reset() {
        JniD3ShadowFactory.clearShadows();
        super.reset();
    }

    public synchronized void updateShadows(float deltaX, float deltaY, float deltaZ) {

        try {

            boolean mirrorCancel = AppSettings.getInstance().isMirrorHide();

            // A node of another type throws on the cast, and the catch reports it and ends the
            // pass for the remaining floors.
            for (ModelObject model : nodes.values()) {

                ShadowFloor floor = (ShadowFloor) model;

                floor.updateShadowCamera(deltaX, deltaY, deltaZ);

                // Read after this floor's camera update within the same iteration.
                float[] finalMatrix = SceneRenderer.matrixState.getViewProjectionMatrix();

                if (mirrorCancel) {
                    continue;
                }

                FurnitureObjectFactory.getInstance().applyFloorTransform(floor, finalMatrix);

                WallManager.getInstance().redrawFloor(floor, finalMatrix);
            }
        }
        catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    public void releaseShadows() {

        try {

            for (ModelObject model : nodes.values()) {
                ShadowFloor floor = (ShadowFloor) model;
                floor.destroyShadow();
            }
        }
        catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    public float getTotalArea() {

        float total = 0;

        try {

            for (ModelObject model : nodes.values()) {
                ShadowFloor floor = (ShadowFloor) model;
                total += floor.getArea();
            }
        }
        catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
            // A failure part way through returns 0 instead of a partial sum.
            total = 0;
        }

        return total;
    }

    public Point3D getFirstFloorPosition() {

        // Uses nodeNames to find the earliest-added floor, since the map's own order is
        // unspecified. Returns null when there is no such floor or it has no mesh center.
        if (nodeNames.size() <= 0)
            return null;

        String name = nodeNames.get(0);

        ModelObject model = nodes.get(name);

        if (model == null)
            return null;

        AcsVector3f center = model.getMeshCenter();

        if (center == null)
            return null;

        return new Point3D(center);
    }

    public void rebindShadows() {

        try {

            for (ModelObject model : nodes.values()) {
                ShadowFloor floor = (ShadowFloor) model;
                floor.rebind();
            }
        }
        catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }
}
