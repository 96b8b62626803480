/*
 * Clears the floods of every node held by the main floor container.
 */
package app.crop;

import app.ceiling.MainFloorContainer;
import app.ceiling.ModelObject;
import app.ceiling.ShadowFloor;

import java.util.List;

public class ObjectRefresher {
    private static ObjectRefresher instance = new ObjectRefresher();

    private ObjectRefresher() {
    }

    public static ObjectRefresher getInstance() {
        return instance;
    }

    /**
     * Every node must be a ShadowFloor; any other ModelObject makes the cast throw
     * ClassCastException.
     */
    public void clearAllFloods() {
        List<ModelObject> objects = MainFloorContainer.getInstance().getNodes();
        for (ModelObject object : objects) {
            ShadowFloor node = (ShadowFloor) object;
            node.clearFloods();
        }
    }
}
