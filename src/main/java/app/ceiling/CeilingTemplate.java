/*
 * Provides one shared FloorContainer, created when the class loads, with its floor type set to
 * CEILING.
 */
package app.ceiling;

import app.floorplan.SurfaceType;

public class CeilingTemplate extends FloorContainer {
    private static CeilingTemplate instance = new CeilingTemplate();

    //Singleton
    private CeilingTemplate() {
        super();
        this.floorType = SurfaceType.CEILING;
    }

    public static CeilingTemplate getInstance() {
        return instance;
    }
}
