/*
 * Loads the bundled house assets in one pass and hands each piece to HouseStore: two detail
 * images, four JSON strings, and the floor, wall and furniture objects, each paired with its
 * bitmaps. loadAll drives the whole sequence, and it returns at once when HouseStore already
 * reports a house id. The getters and loaders underneath read through AssetStore. Every failure is
 * passed to ErrorReporter instead of being thrown, so callers always get a return value, though it
 * may be partial, empty or null.
 */
package app.house;

import android.graphics.Bitmap;

import app.error.ErrorReporter;
import app.floorplan.NamedImage;
import app.house.design.HouseDesignCache;
import app.util.AssetStore;
import com.jalbevik.acs.common.vo.load.AcsD3Bitmaps;
import com.jalbevik.acs.common.vo.load.AcsObjectProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HouseModuleLoader extends MapBitmapLoader {
    /**
     * Created eagerly when the class loads; together with the private constructor, this makes it
     * the only instance, so getInstance() and this refer to the same object.
     */
    private static HouseModuleLoader INSTANCE = new HouseModuleLoader();

    private HouseModuleLoader() {}

    public static HouseModuleLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the folder house/Module/<surface folder>/<object name>, and loadBitmaps then reads
     * its maps subfolder. For surface folder S and name N, the images come from
     * house/Module/S/N/maps. A null object, name or surface folder returns without saving
     * anything, so that object gets no stored modules.
     */
    private void loadObjectModules(AcsObjectProperty object) {
        if (object == null) {
            return;
        }
        try {
            String objectName = object.getName();
            if (objectName == null) {
                return;
            }
            String surfaceName = HouseStore.getInstance().getSurfaceFolder(object.getObjectType());
            if (surfaceName == null) {
                return;
            }
            String dir = "house/Module/" + surfaceName + "/" + objectName;
            List<NamedImage> modules = this.loadBitmaps(dir);
            HouseStore.getInstance().saveObjectProperty(object, modules);
        }
        catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
        }
    }

    /**
     * Returns AssetStore's string for the fixed path as it is, null included; the same holds for
     * the other JSON getters.
     */
    public String getD2CeilingJson() {
        String result = AssetStore.getInstance().getString("house/Module/d2_ceiling.json");
        return result;
    }

    public String getD2RoomJson() {
        String result = AssetStore.getInstance().getString("house/Module/d2_room.json");
        return result;
    }

    public String getD2RulerJson() {
        String result = AssetStore.getInstance().getString("house/Module/d2_ruler.json");
        return result;
    }

    /**
     * Reads object.json from every subfolder of d3_floor and parses each one into an
     * AcsObjectProperty. A missing file is skipped. One try surrounds the whole loop, so the first
     * parse error stops it and the list keeps only the entries parsed before that point.
     */
    public List<AcsObjectProperty> loadD3Floors() {
        List<AcsObjectProperty> floors = new ArrayList<AcsObjectProperty>();
        try {
            String folder = "house/Module/d3_floor";
            List<String> dirs = AssetStore.getInstance().listFiles(folder);
            for (String dir : dirs) {
                String path = folder + "/" + dir + "/object.json";
                String json = AssetStore.getInstance().getString(path);
                if (json == null) {
                    continue;
                }
                // Trims surrounding whitespace so that leading blanks or line breaks in the asset
                // do not sit in front of the opening brace when JSONObject parses it.
                json = json.trim();
                JSONObject jsonObject = new JSONObject(json);
                AcsObjectProperty object = new AcsObjectProperty(jsonObject);
                floors.add(object);
            }
        }
        catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
        }
        return floors;
    }

    /**
     * Works exactly like loadD3Floors, but reads the d3_furniture folder.
     */
    public List<AcsObjectProperty> loadD3Furniture() {
        List<AcsObjectProperty> furniture = new ArrayList<AcsObjectProperty>();
        try {
            String folder = "house/Module/d3_furniture";
            List<String> dirs = AssetStore.getInstance().listFiles(folder);
            for (String dir : dirs) {
                String path = folder + "/" + dir + "/object.json";
                String json = AssetStore.getInstance().getString(path);
                if (json == null) {
                    continue;
                }
                json = json.trim();
                JSONObject jsonObject = new JSONObject(json);
                AcsObjectProperty object = new AcsObjectProperty(jsonObject);
                furniture.add(object);
            }
        }
        catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
        }
        return furniture;
    }

    public String getD3RulerJson() {
        String result = AssetStore.getInstance().getString("house/Module/d3_ruler.json");
        return result;
    }

    /**
     * Works exactly like loadD3Floors, but reads the d3_wall folder.
     */
    public List<AcsObjectProperty> loadD3Walls() {
        List<AcsObjectProperty> walls = new ArrayList<AcsObjectProperty>();
        try {
            String folder = "house/Module/d3_wall";
            List<String> dirs = AssetStore.getInstance().listFiles(folder);
            for (String dir : dirs) {
                String path = folder + "/" + dir + "/object.json";
                String json = AssetStore.getInstance().getString(path);
                if (json == null) {
                    continue;
                }
                json = json.trim();
                JSONObject jsonObject = new JSONObject(json);
                AcsObjectProperty object = new AcsObjectProperty(jsonObject);
                walls.add(object);
            }
        }
        catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
        }
        return walls;
    }

    /**
     * Always builds a list of exactly two images in a fixed order, HouseD2.jpg first and then
     * HouseD3.jpg. Any exception returns null instead of a partial result.
     */
    public AcsD3Bitmaps loadHouseDetailBitmaps() {
        try {
            List<NamedImage> maps = new ArrayList<NamedImage>();
            Bitmap houseD2 = AssetStore.getInstance().getBitmap("house/Detail/HouseD2.jpg");
            maps.add(new NamedImage("HouseD2.jpg", houseD2));
            Bitmap houseD3 = AssetStore.getInstance().getBitmap("house/Detail/HouseD3.jpg");
            maps.add(new NamedImage("HouseD3.jpg", houseD3));
            AcsD3Bitmaps d3Bitmaps = new AcsD3Bitmaps(maps);
            return d3Bitmaps;
        }
        catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
        }
        return null;
    }

    /**
     * Stores the detail images and the JSON strings first, then loads floors, walls and furniture
     * with their modules, and sets the house id last. An exception at any step skips everything
     * after it, including the id.
     */
    public void loadAll() {
        try {
            // Already loaded once
            if (HouseStore.getInstance().loadHouseId() != null) {
                return;
            }
            AcsD3Bitmaps detailBitmaps = this.loadHouseDetailBitmaps();
            // Whatever loadHouseDetailBitmaps returned is stored here, even null if loading the
            // images failed.
            HouseStore.getInstance().saveDetailBitmaps(detailBitmaps);
            String roomJson = this.getD2RoomJson();
            HouseStore.getInstance().saveRoomJson(roomJson);
            String ceilJson = this.getD2CeilingJson();
            HouseStore.getInstance().saveCeilingJson(ceilJson);
            String rulerD2Json = this.getD2RulerJson();
            HouseStore.getInstance().saveRulerD2Json(rulerD2Json);
            String rulerD3Json = this.getD3RulerJson();
            HouseStore.getInstance().saveRulerD3Json(rulerD3Json);
            List<AcsObjectProperty> floors = loadD3Floors();
            for (AcsObjectProperty obj : floors){
                loadObjectModules(obj);
            }
            List<AcsObjectProperty> walls = getInstance().loadD3Walls();
            for (AcsObjectProperty obj : walls){
                loadObjectModules(obj);
            }
            List<AcsObjectProperty> furniture = getInstance().loadD3Furniture();
            for (AcsObjectProperty obj : furniture){
                this.loadObjectModules(obj);
            }
            // Runs only after every asset step has finished without an exception.
            Long houseId = HouseDesignCache.getInstance().loadDefaultId();
            HouseDesignCache.getInstance().setHouseId(houseId);
        }
        catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
        }
    }
}
