/*
 * Holds one surface type's models in a name-keyed map, with a parallel list recording the order in
 * which each name was first added. Subclasses set floorType. loadFromServer or reloadFloors fetch
 * that type's stored properties and submit them to WorkManager2 with the shared LoadCallback,
 * which copies loaded settings onto matching nodes and advances the progress bar once per
 * property. A node must be in the map by the time its property is processed, or that property is
 * dropped. Most methods synchronize on the container; the two load methods and saveAll do not.
 */
package app.ceiling;

import com.jalbevik.acs.common.vo.load.AcsObjectProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.crop.PictureItem;
import app.crop.RotatableTexture;
import app.selsalio.SelsaLioFactory;
import app.floorplan.NamedImage;
import app.floorplan.SurfaceType;
import app.furniture.AbstractFurnitureNode;
import app.furniture.FurnitureObjectFactory;
import app.geometry.FlatBase;
import app.geometry.FlatRoomLayout;
import app.house.HouseStore;
import app.error.ErrorReporter;
import app.util.EventTracker;
import app.util.ProgressManager;
import app.util.StringUtils2;
import app.util.WorkManager2;

public abstract class FloorContainer {

    protected SurfaceType floorType;

    protected Map<String, ModelObject> nodes;

    protected List<String> nodeNames;

    protected LoadCallback callback;

    protected FloorContainer() {

        floorType = null;

        nodes = new HashMap<String, ModelObject>();

        nodeNames = new ArrayList<>();

        callback = new LoadCallback();
    }

    /**
     * Moves every non-null entry whose floor name equals floorName from source to target. It
     * removes through the iterator so the source list can shrink while it is walked; a null
     * floorName moves nothing.
     */
    private void moveByFloorName(List<AcsObjectProperty> source, List<AcsObjectProperty> target, String floorName) {

        if (floorName == null)
            return;

        Iterator<AcsObjectProperty> iter = source.iterator();

        while (iter.hasNext()) {

            AcsObjectProperty item = iter.next();

            if (item == null)
                continue;

            if (floorName.equals(item.getFloorName())) {
                target.add(item);
                iter.remove();
            }
        }
    }

    // Moves the properties that belong to removed rooms out of the given list
    private List<AcsObjectProperty> collectFloorProperties(List<AcsObjectProperty> properties) {

        List<AcsObjectProperty> result = new ArrayList<>();

        FlatRoomLayout layout = FlatRoomLayout.getInstance();

        FlatBase.ChangeSet changeSet = layout.getChanges();

        if (changeSet == null)
            return result;

        for (String item : changeSet.getRemovedRooms()) {

            // Removed rooms are matched by the name plus the "_f" suffix that
            // ShadowFloor.toFloorName adds, so room_2 is looked for as room_2_f.
            String floorName = ShadowFloor.toFloorName(item);

            moveByFloorName(properties, result, floorName);
        }

        return result;
    }

    /**
     * Adding a name already present replaces its model but keeps the name at its first position in
     * nodeNames, so the list holds no duplicates. A null model or null name is ignored.
     */
    public synchronized void addNode(ModelObject model) {

        if (model == null)
            return;

        String name = model.getName();

        if (name == null)
            return;

        ModelObject node = nodes.get(name);

        if (node == null)
            nodeNames.add(name);

        nodes.put(name, model);
    }

    public synchronized void reset() {

        // Runs while the nodes are still in the map, since releaseAll walks the map and clearing
        // first would leave nothing to release.
        releaseAll();

        nodeNames.clear();

        nodes.clear();
    }

    public void loadFromServer() {

        try {

            List<AcsObjectProperty> properties =
                    HouseStore.getInstance().loadObjects(floorType);

            // This call removes the matched entries from properties, so the count below covers
            // only the properties still to load.
            List<AcsObjectProperty> items = collectFloorProperties(properties);

            for (AcsObjectProperty item : items) {
                HouseStore.getInstance().deleteObject(item);
            }

            int count = properties.size();

            // With nothing to load, progress jumps straight to the target, as in reloadFloors.
            if (count <= 0) {

                float progress = ProgressManager.getInstance().getTargetProgress();

                ProgressManager.getInstance().setProgressValueAsync(progress);

                return;
            }

            float progress = ProgressManager.getInstance().getRemainingProgress();

            // Spreads the remaining progress evenly over the submitted properties: a remaining 30
            // with 10 properties gives a step of 3, and LoadCallback applies one step per
            // property.
            float step = progress / count;

            callback.setProgressStep(step);

            WorkManager2.getInstance().submit(properties, callback);
        }
        catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    public synchronized void releaseAll() {

        // One try spans the whole loop, so an exception from one node is reported and the
        // remaining nodes are skipped; renderAll, updateAll and saveAll behave the same.
        try {

            for (ModelObject model : nodes.values()) {
                model.reloadTexture();
            }
        }
        catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    public synchronized void renderAll(float[] matrix) {

        try {

            for (ModelObject model : nodes.values()) {
                model.drawWithLights(matrix);
            }
        }
        catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    public synchronized ModelObject getNode(String name) {

        if (name == null)
            return null;

        return nodes.get(name);
    }

    /**
     * A copy of the map's values taken under this lock, so callers may iterate it freely.
     */
    public synchronized List<ModelObject> getNodes() {
        return new ArrayList<ModelObject>(nodes.values());
    }

    /**
     * Returns the first node whose floor object has the given name. HashMap order is unspecified,
     * so when several nodes share a floor, which one is returned is not fixed.
     */
    public synchronized ModelObject findByParentName(String name) {

        if (name == null)
            return null;

        for (ModelObject model : nodes.values()) {

            ModelObject floor = model.getFloorObject();

            if (floor == null)
                continue;

            if (!name.equals(floor.getName()))
                continue;

            return model;
        }

        return null;
    }

    /**
     * Same flow as loadFromServer, but reads properties from SelsaLioFactory and removes or
     * deletes nothing first.
     */
    public void reloadFloors() {

        try {

            List<AcsObjectProperty> properties =
                    SelsaLioFactory.getInstance().listProperties(floorType);

            int count = properties.size();

            if (count <= 0) {

                float progress = ProgressManager.getInstance().getTargetProgress();

                ProgressManager.getInstance().setProgressValueAsync(progress);

                return;
            }

            float progress = ProgressManager.getInstance().getRemainingProgress();

            float step = progress / count;

            callback.setProgressStep(step);

            WorkManager2.getInstance().submit(properties, callback);
        }
        catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    public synchronized void updateAll(float[] matrix) {

        try {

            long startTime = EventTracker.getInstance().getValue();

            for (ModelObject model : nodes.values()) {
                model.draw(matrix);
            }

            EventTracker.getInstance().track("AcsD3FlatFactory.mirror", startTime);
        }
        catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    public void saveAll() {

        try {

            // Iterates the copy from getNodes, so the lock is held only while copying and not
            // during the saves.
            for (ModelObject model : getNodes()) {

                AcsObjectProperty property = model.toProperty();

                List<NamedImage> images  = model.getTextures();

                SelsaLioFactory.getInstance().savePropertyImages(property, images);
            }
        }
        catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }
    
    public synchronized List<ModelObject> filterNodes(String floorName, String searchText) {

        List<ModelObject> result = new ArrayList<ModelObject>();

        if (StringUtils2.getInstance().isBlank(floorName))
            return result;

        // A blank floorName returns an empty list. The literal works as a wildcard: a floorName
        // equal to it skips the group test, and a blank searchText falls back to it so the title
        // test is skipped.
        String filter = "所有";

        if (!StringUtils2.getInstance().isBlank(searchText))
            filter = searchText.trim();

        for (ModelObject model : nodes.values()) {

            if (model == null)
                continue;

            if (!floorName.equals("所有")) {

                ShadowFloor floor = model.getFloorObject();

                if (floor == null)
                    continue;

                String groupName = floor.getGroupName();

                if (!floorName.equals(groupName))
                    continue;
            }

            if (!filter.equals("所有")) {

                PictureItem item = model.getSettings();

                if (item == null)
                    continue;

                String title = item.getName();

                if (StringUtils2.getInstance().isBlank(title))
                    continue;

                // Matching is a case-sensitive substring test on the trimmed search text: with
                // search "oak", a title "Light oak" matches and "Oak" does not.
                if (!title.contains(filter))
                    continue;
            }

            result.add(model);
        }

        return result;
    }

    /**
     * One instance serves the whole container. setProgressStep must run before submit, because
     * each accept reads progressStep when it finishes.
     */
    public class LoadCallback implements WorkManager2.Callback {

        private float progressStep;

        public LoadCallback() {
            progressStep = 0;
        }

        public void setProgressStep(float value) {
            progressStep = value;
        }

        @Override
        public void accept(Object data) {

            AbstractFurnitureNode furniture = null;

            try {

                if (data == null)
                    return;

                AcsObjectProperty property = (AcsObjectProperty) data;

                // Only properties whose name matches a node already in the map are applied; others
                // are skipped but still count toward progress.
                ModelObject model = nodes.get(property.getName());

                if (model == null)
                    return;

                furniture = 
                        (AbstractFurnitureNode) FurnitureObjectFactory.getInstance().loadObject(property);

                if (furniture == null)
                    return;

                PictureItem item = furniture.getSource();

                if (item == null)
                    return;

                // The model receives a deep copy, so its settings stay separate from the loaded
                // furniture, which is destroyed in finally.
                PictureItem settings = item.deepCopy();

                if (settings == null)
                    return;

                RotatableTexture texture = settings.getModel();

                if (texture == null) 
                    return;

                float angle = property.getTextureAngle();

                // The angle is truncated toward zero before rotating, so 89.9 becomes 89 and -0.5
                // becomes 0.
                texture.rotate((int) angle);

                model.setSettings(settings);

            }
            catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
            finally {
                try {
                    if (furniture != null)
                        furniture.destroy();
                }
                catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
                // Runs on every call, including null data, early returns and failures. So once all
                // properties finish, progress has advanced by step times count.
                ProgressManager.getInstance().applyProgressAsync(progressStep);
            }
        }
    }
}
