/*
 * Eagerly created singleton FloorContainer whose only setup is setting floorType to
 * SurfaceType.ROOF.
 */
package app.ceiling;

import app.floorplan.SurfaceType;

/**
 * All objects of the type
 */
public class RoofGroup extends FloorContainer {

    private static RoofGroup instance = new RoofGroup();

    public static RoofGroup getInstance() {
        return instance;
    }

    private RoofGroup() {
        floorType = SurfaceType.ROOF;
    }
}
