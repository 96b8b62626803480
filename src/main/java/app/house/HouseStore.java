/*
 * Keeps one house's working data as files under a base house directory. The Module folder holds 2D
 * room, ruler, ceiling and blueprint JSON, plus one folder per 3D object grouped by surface type;
 * the Detail folder holds JPEG snapshots; design.txt and client_info.json sit at the base. Save
 * methods turn value objects into JSON or JPEG and write them, and load methods read the same
 * paths back, returning null or an empty list when a file is absent or will not parse. Per-object
 * paths come from getSurfaceFolder plus the trimmed object name, so saving, loading, rendering and
 * deleting an object must use the same name and type to reach the same folder. Most failures are
 * caught and passed to the error reporter instead of being thrown.
 */
package app.house;

import android.graphics.Bitmap;

import com.jalbevik.acs.common.vo.load.AcsClientVO;
import com.jalbevik.acs.common.vo.load.AcsD3Bitmaps;
import com.jalbevik.acs.common.vo.load.AcsD3MaterialOnVO;
import com.jalbevik.acs.common.vo.load.AcsD3MaterialVO;
import com.jalbevik.acs.common.vo.load.AcsObjectProperty;
import com.jalbevik.acs.common.vo.load.AcsReqHouseVO;
import com.jalbevik.acs.common.vo.load.AcsRspHouseVO;
import com.jalbevik.acs.common.vo.load.AcsStoreBlueprint;
import com.jalbevik.acs.common.vo.load.AcsStoreBlueprintDetail;
import com.jalbevik.acs.common.vo.load.AcsStoreCeiling;
import com.jalbevik.acs.common.vo.load.AcsStoreFlat;
import com.jalbevik.acs.common.vo.load.AcsStoreRoom;
import com.jalbevik.acs.common.vo.load.AcsStoreRulerD2;
import com.jalbevik.acs.common.vo.load.AcsStoreRulerD3;
import com.m2m.iss.ccp.components.util.common.CcpFileUO;

import java.util.ArrayList;
import java.util.List;

import app.crop.GeometryData;
import app.crop.MeshData;
import app.floorplan.NamedImage;
import app.floorplan.SurfaceType;
import app.error.ErrorReporter;
import app.util.BitmapUtil;
import app.util.StoragePaths;
import app.util.StringUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

/*
house
+------+--------+
|      | Module |
|      | Detail |
|      |        |
+------+--------+

house/Module
+------+---------+
|      | d2_room.json
|      | d2_ruler.json
|      | d2_ceiling.json
|      | d3_ruler.json
|      |-  d3_xxx/<name>
|      |       object.json
|      |       maps
+------+---------+

house/Detail
+------+---------+
|      | HouseBlueprint.jpg
|      | HouseD2.jpg
|      | HouseD3.jpg
+------+---------+
*/

public class HouseStore extends MapFileStore{
	/**
	 * Created when the class loads, so the constructor's directory creation runs once, before any
	 * caller can use the store.
	 */
	private static HouseStore instance = new HouseStore();

	/**
	 * Makes the base house directory; if that fails the error is reported and the store is still
	 * built, so later writes may fail and be reported in their turn.
	 */
	private HouseStore(){
		try{
			String libDirs = getBaseDir();
			CcpFileUO.getInstance().creatDirectory(libDirs);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}

	/**
	 * Every path in this class starts from this value, and it is fetched again on each call rather
	 * than cached.
	 */
	private String getBaseDir(){
		return StoragePaths.getInstance().getHouseDirectory();
	}

	public static HouseStore getInstance(){
		return instance;
	}

	/**
	 * Writes the caller's text unchanged to d2_room.json, replacing any earlier file; parseRoom
	 * later picks the format by whether that text contains "version".
	 */
	public void saveRoomJson(String roomJson){
		try{
			String roomD2FileName = getBaseDir() + "/Module/d2_room.json";
			CcpFileUO.getInstance().saveFile(roomJson, roomD2FileName);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}

	public void saveRulerD2(AcsStoreRulerD2 rulerD2){
		// A null ruler writes nothing and leaves any earlier d2_ruler.json in place.
		if(rulerD2==null){
			return;
		}
		try{
			String rulerFileName = getBaseDir() + "/Module/d2_ruler.json";

			CcpFileUO.getInstance().saveFile(rulerD2.toJsonObject().toString(),rulerFileName);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}


	/**
	 * Writes to the same file as saveRulerD2 but takes raw text, so whichever of the two runs last
	 * decides the content.
	 */
	public void saveRulerD2Json(String json){
		try{
			String rulerFileName = getBaseDir() + "/Module/d2_ruler.json";

			CcpFileUO.getInstance().saveFile(json,rulerFileName);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}





	//Object
	public void saveObjectProperty(AcsObjectProperty objProp, List<NamedImage> items){
		// Writes object.json first and then the maps, both into the folder derived from the
		// object's name and type; saveObjectBundle takes the same two steps.
		if(objProp==null){
			return;
		}

		//properties
		saveObjectJson(objProp);

		//maps
		saveMaps(objProp.getName(),objProp.getObjectType(),items);
	}

	/**
	 * Images go to Module/<surface folder>/<trimmed name>/maps, which is the folder loadMapBitmaps
	 * reads when handed the object folder; for example, name " Oak " with type FLOOR gives
	 * Module/d3_floor/Oak/maps.
	 */
	public void saveMaps(String name,SurfaceType objectType, List<NamedImage> items){
		if(name==null){
			return;
		}

		try{
			String folderName = getSurfaceFolder(objectType);

			String mapDirName = getBaseDir() + "/Module/" + folderName + "/" + name.trim() + "/maps";

			// A null items list throws inside the save loop, and that exception is reported here.
			saveMapBitmaps(mapDirName, items);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}

	/**
	 * Writes nothing if the object serialises to null or its name is blank.
	 */
	public void saveObjectJson(AcsObjectProperty objProp){
		if(objProp==null){
			return;
		}

		try{
			JSONObject objJson = objProp.toJsonObject();
			if(objJson==null){
				return;
			}

			String name = objProp.getName();
			if(StringUtils2.getInstance().isBlank(name)){
				return;
			}

			String folderName = getSurfaceFolder(objProp.getObjectType());

			String dir = getBaseDir() + "/Module/" + folderName + "/" + name.trim() + "/object.json";

			CcpFileUO.getInstance().saveFile(objJson.toString(),dir);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}

	public void saveObjectBundle(AcsObjectProperty props, List<NamedImage> maps){
		if(props==null){
			return;
		}

		//properties
		saveObjectJson(props);

		//maps
		saveMaps(props.getName(),props.getObjectType(),maps);
	}

	//3D ruler
	public void saveRulerD3(AcsStoreRulerD3 ruler){
		// A null ruler writes nothing and leaves any earlier d3_ruler.json in place.
		if(ruler==null){
			return;
		}
		try{
			String rulerFileName = getBaseDir() + "/Module/d3_ruler.json";

			CcpFileUO.getInstance().saveFile(ruler.toJsonObject().toString(),rulerFileName);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}

	/**
	 * Writes to the same file as saveRulerD3 but takes raw text.
	 */
	public void saveRulerD3Json(String Json){
		try{
			String rulerFileName = getBaseDir() + "/Module/d3_ruler.json";
			CcpFileUO.getInstance().saveFile(Json,rulerFileName);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}
	
	/**
	 * Each image is written as JPEG under Detail with its own name as the file name, so names such
	 * as HouseD2.jpg or HouseBlueprint.jpg are what loadHouse and loadBlueprint find later. An
	 * exception on one image ends the loop, so the images after it are not written.
	 */
	public void saveDetailBitmaps(AcsD3Bitmaps bmps){
		if(bmps==null){
			return;
		}

		try{
			List<NamedImage> bmpItems = bmps.getBitmaps();
			for(NamedImage bmpItem : bmpItems){
				String fileName = getBaseDir() +  "/Detail/" + bmpItem.getName();

				BitmapUtil.getInstance().saveJpeg(bmpItem.getBitmap(),fileName);
			}
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}

	/**
	 * design.txt holds the house request as JSON; loadDesign, loadHouseId and saveHouseId all read
	 * it.
	 */
	public void saveDesign(AcsReqHouseVO house){
		if(house==null){
			return;
		}

		try{
			String fileName = getBaseDir() + "/design.txt";

			CcpFileUO.getInstance().saveFile(house.toJsonString(), fileName);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}

	/**
	 * Reads the current design, or starts a new one if none can be read, replaces only the id and
	 * writes the whole design back, so its other fields survive.
	 */
	public void saveHouseId(long id){
		try{
			AcsReqHouseVO house = loadDesign();
			if(house==null){
				house = new AcsReqHouseVO();
			}
			house.setId(id);
			saveDesign(house);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}

	/**
	 * Deletes the Detail and Module trees but leaves design.txt and client_info.json in the base
	 * directory, so the stored house id outlives a clear.
	 */
	public void clearStorage(){
		try{
			String houseDir = getBaseDir();
			if(houseDir==null){
				return;
			}

			//detail
			CcpFileUO.getInstance().deleteDirectory(houseDir+"/Detail");
			
			//module
			CcpFileUO.getInstance().deleteDirectory(houseDir+"/Module");
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}


	/**
	 * Any type not listed, including null, falls through to d3_furniture, so a folder name is
	 * always returned.
	 */
	public String getSurfaceFolder(SurfaceType objectType){
		String folderName = (objectType==SurfaceType.FLOOR ? "d3_floor" :
							 objectType==SurfaceType.WALL ? "d3_wall" :
							 objectType==SurfaceType.CEILING ? "d3_ceiling" :
							 objectType==SurfaceType.ROOF ? "d3_roof" :
							 "d3_furniture");
		return folderName;
	}

	/**
	 * Needs both the blueprint JPEG and d2_blueprint.json; if the JSON is missing it returns null
	 * even after the image has been decoded.
	 */
	public AcsStoreBlueprint loadBlueprint(){
		try{
			//blueprint
			String fileName = getBaseDir() + "/Detail/HouseBlueprint.jpg";

			Bitmap bmp = BitmapUtil.getInstance().loadFileBitmap(fileName);
			if(bmp==null){
				return null;
			}


			AcsStoreBlueprint blueprint = new AcsStoreBlueprint();
			blueprint.setBmpBlueprint(bmp);

			//detail
			String fileDetail = getBaseDir() + "/Module/d2_blueprint.json";
			
			String jsonDetail = CcpFileUO.getInstance().readFile(fileDetail);
			if(jsonDetail==null){
				return null;
			}
			
			// The text is trimmed before parsing so that leading or trailing whitespace in the
			// file does not break the JSON parser.
			JSONObject jsonObject = new JSONObject(jsonDetail.trim());

			AcsStoreBlueprintDetail detail = new AcsStoreBlueprintDetail(jsonObject);
			blueprint.setDirection(detail.getDirection());
			blueprint.setMinNode(detail.getMinNode());
			blueprint.setMaxNode(detail.getMaxNode());

			return blueprint;
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}

		return null;
	}

	public AcsStoreCeiling loadCeiling(){
		try{
			String ceilingFileName = getBaseDir() + "/Module/d2_ceiling.json";

			String strCeiling = CcpFileUO.getInstance().readFile(ceilingFileName);
			// An unreadable file gives null text, which parseCeiling turns into a null result.
			AcsStoreCeiling ceiling = parseCeiling(strCeiling);

			return ceiling;
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}

		return null;
	}

	/**
	 * Accepts two formats. Text containing "version" goes whole to AcsStoreCeiling's string
	 * constructor; any other text must be a JSON array, and each element becomes one AcsStoreFlat,
	 * so "[{…},{…}]" gives a ceiling with two flats. The check is a plain substring test, so an
	 * array whose contents contain that word also takes the first branch.
	 */
	public AcsStoreCeiling parseCeiling(String strCeiling){
		if(strCeiling==null){
			return null;
		}

		try{
			if(strCeiling.contains("version")){
				AcsStoreCeiling ceiling = new AcsStoreCeiling(strCeiling);
				return ceiling;
			}

			List<AcsStoreFlat> ceilings = new ArrayList<AcsStoreFlat>();

			JSONArray array = new JSONArray(strCeiling.trim());

			for(int i=0;i<array.length();i++){
				JSONObject ceilingJson = array.getJSONObject(i);
				AcsStoreFlat ceilingItem = new AcsStoreFlat(ceilingJson);

				ceilings.add(ceilingItem);
			}

			AcsStoreCeiling ceiling = new AcsStoreCeiling();
			ceiling.setCeilings(ceilings);

			return ceiling;
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}

		return null;
	}
	
	public AcsStoreRoom loadRoom(){
		try{
			String roomD2FileName = getBaseDir() + "/Module/d2_room.json";

			String strRoom = CcpFileUO.getInstance().readFile(roomD2FileName);
			// An unreadable file gives null text, which parseRoom turns into a null result.
			AcsStoreRoom room = parseRoom(strRoom);

			return room;
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}

		return null;
	}

	/**
	 * Uses the same two formats as parseCeiling: text containing "version" goes to AcsStoreRoom's
	 * string constructor, and otherwise each element of a JSON array becomes one room flat.
	 */
	public AcsStoreRoom parseRoom(String strRoom){
		if(strRoom==null){
			return null;
		}

		try{
			if(strRoom.contains("version")){
				AcsStoreRoom room = new AcsStoreRoom(strRoom);
				return room;
			}

			List<AcsStoreFlat> rooms = new ArrayList<AcsStoreFlat>();

			JSONArray array = new JSONArray(strRoom.trim());

			for(int i=0;i<array.length();i++){
				JSONObject roomJson = array.getJSONObject(i);
				AcsStoreFlat roomItem = new AcsStoreFlat(roomJson);

				rooms.add(roomItem);
			}

			AcsStoreRoom room = new AcsStoreRoom();
			room.setRooms(rooms);

			return room;
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}

		return null;
	}

	/**
	 * Returns null when the file is absent; a parse error is reported and also yields null.
	 */
	public AcsStoreRulerD2 loadRulerD2(){
		try{
			String rulerFileName = getBaseDir() + "/Module/d2_ruler.json";

			String jsonRuler = CcpFileUO.getInstance().readFile(rulerFileName);
			if(jsonRuler==null){
				return null;
			}
			
			JSONObject jsonObject = new JSONObject(jsonRuler.trim());

			AcsStoreRulerD2 ruler = new AcsStoreRulerD2(jsonObject);

			return ruler;
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}

		return null;
	}

	/**
	 * Builds one MeshData per material entry cached for the object's product, pairing the entry's
	 * vertex, normal and texture arrays with an image from the object's maps folder. Returns an
	 * empty list, never null, when the properties are null, the name is blank, the product id is
	 * -1, or anything throws; meshes added before an exception stay in the list.
	 */
	public List<MeshData> buildRenderMeshes(AcsObjectProperty properties){
		List<MeshData> meshes = new ArrayList<MeshData>();
				
		if(properties==null){
			return meshes;
		}

		try{
			String Name = properties.getName();
			if(StringUtils2.getInstance().isBlank(Name)){
				return meshes;
			}

			long productId = properties.getProductId();
			if(productId==-1){
				return meshes;
			}
			
			String strFolder = getSurfaceFolder(properties.getObjectType());
			
			String dir = getBaseDir() + "/Module/" + strFolder + "/" + Name.trim();
			List<NamedImage> items = loadMapBitmaps(dir);
			AcsD3Bitmaps bmps = new AcsD3Bitmaps();
			bmps.setBitmaps(items);


			List<AcsD3MaterialOnVO> materials = ObjModelCache.getInstance().getMaterials(productId);

			MeshData dataMesh = null;

			for(AcsD3MaterialOnVO item : materials){

				AcsD3MaterialVO material = item.getMaterial();
				if(material==null){
					continue;
				}

				GeometryData cropGeometry = new GeometryData();
				// The material's ambient, diffuse, specular and shininess values are placed in
				// GeometryData's position, normal, texture-coordinate and scale slots, and
				// whatever reads GeometryData sees them under those names.
				cropGeometry.setPositions(material.getAmbient());
				cropGeometry.setNormals(material.getDiffuse());
				cropGeometry.setTexCoords(material.getSpeculer());
				cropGeometry.setScale(material.getShininess());
				
				// The texture is looked up by the material's bitmap file name among the images
				// loaded from the object's maps folder.
				NamedImage bitmap = bmps.getBitmap(material.getBmpName());
				cropGeometry.setMaterial(bitmap);

				dataMesh = new MeshData(item.getVertices(),
										item.getNormals(),
										item.getTexCoors(),
										cropGeometry);

				meshes.add(dataMesh);
			}

		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}

		return meshes;		
	} 

	/**
	 * Lists the subfolders of the type's surface folder and parses the object.json in each one,
	 * skipping folders that have no such file. One parse failure ends the scan, and the objects
	 * read up to that point are still returned.
	 */
	public List<AcsObjectProperty> loadObjects(SurfaceType itemType){
		List<AcsObjectProperty> props = new ArrayList<AcsObjectProperty>();
		
		try{
			String folder = getSurfaceFolder(itemType);

			String surfaceDir = getBaseDir() + "/Module/" + folder;

			List<String> directories = CcpFileUO.getInstance().getDirectorys(surfaceDir);
			for(String directoryItem : directories){
				String directory = surfaceDir + "/" + directoryItem.trim() + "/object.json";

				String jsonProperties = CcpFileUO.getInstance().readFile(directory);
				if(jsonProperties==null){
					continue;
				}

				JSONObject jsonObject = new JSONObject(jsonProperties);

				props.add(new AcsObjectProperty(jsonObject));
			}			
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}

		return props;
	}
	
	//3D ruler
	public AcsStoreRulerD3 loadRulerD3(){
		try{
			String rulerFileName = getBaseDir() + "/Module/d3_ruler.json";

			String jsonRuler = CcpFileUO.getInstance().readFile(rulerFileName);
			if(jsonRuler==null){
				return null;
			}
			
			JSONObject jsonObject = new JSONObject(jsonRuler.trim());

			AcsStoreRulerD3 ruler = new AcsStoreRulerD3(jsonObject);

			return ruler;
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}

		return null;
	}

	/**
	 * Returns the first image in the object's maps folder, in the order the file listing gives, or
	 * null if there is none.
	 */
	public NamedImage loadMap(String Name, SurfaceType objectType){
		if(StringUtils2.getInstance().isBlank(Name)){
			return null;
		}

		String folderName = getSurfaceFolder(objectType);
		if(folderName==null){
			return null;
		}
		
		String dirName = getBaseDir() + "/Module/" + folderName + "/" + Name.trim();

		List<NamedImage> bmps = loadMapBitmaps(dirName);
		if(bmps.size()<=0){
			return null;	
		}

		return bmps.get(0);
	}

	/**
	 * Either snapshot may be null; a house is still returned as long as design.txt yields an id.
	 */
	public AcsRspHouseVO loadHouse(){
		try{
			String fileName = getBaseDir() + "/Detail/HouseD2.jpg";

			Bitmap bmpD2 = BitmapUtil.getInstance().loadFileBitmap(fileName);

			fileName = getBaseDir() + "/Detail/HouseD3.jpg";

			Bitmap bmpD3 = BitmapUtil.getInstance().loadFileBitmap(fileName);

			// The id is null when design.txt is missing, blank or fails to parse.
			Long id = loadHouseId();
			if(id==null){
				return null;
			}

			AcsRspHouseVO house = new AcsRspHouseVO();
			house.setId(id);
			house.setBmpHouseD2(bmpD2);
			house.setBmpHouseD3(bmpD3);

			return house;
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}

		return null;
	}

	/**
	 * A missing or blank design.txt gives null rather than an empty design.
	 */
	public AcsReqHouseVO loadDesign(){
		try{
			String fileName = getBaseDir() + "/design.txt";
			String strDesign = CcpFileUO.getInstance().readFile(fileName);
			if(StringUtils2.getInstance().isBlank(strDesign)){
				return null;
			}

			AcsReqHouseVO design = new AcsReqHouseVO(strDesign);
			return design;
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}

		return null;
	}

	public Long loadHouseId(){
		try{
			AcsReqHouseVO design = loadDesign();
			if(design==null){
				return null;
			}

			return design.getId();
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}

		return null;
	}

	/**
	 * Deletes the object's whole folder, which removes both object.json and its maps.
	 */
	public void deleteObject(AcsObjectProperty props){
		if(props==null){
			return;
		}
		try{
			String Name = props.getName();
			if(StringUtils2.getInstance().isBlank(Name)){
				return;
			}

			String folder = getSurfaceFolder(props.getObjectType());

			String dir = getBaseDir() + "/Module/" + folder + "/" + Name.trim();

			CcpFileUO.getInstance().deleteDirectory(dir);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}

	/**
	 * Deletes the five surface folders, which match the names getSurfaceFolder can return; the 2D
	 * JSON files in Module are kept. An exception on one folder stops the deletions after it.
	 */
	public void clearSurfaces(){
		try{
			String dir = getBaseDir() + "/Module/d3_floor";
			CcpFileUO.getInstance().deleteDirectory(dir);

			dir = getBaseDir() + "/Module/d3_wall";
			CcpFileUO.getInstance().deleteDirectory(dir);

			dir = getBaseDir() + "/Module/d3_ceiling";
			CcpFileUO.getInstance().deleteDirectory(dir);

			dir = getBaseDir() + "/Module/d3_roof";
			CcpFileUO.getInstance().deleteDirectory(dir);

			dir = getBaseDir() + "/Module/d3_furniture";
			CcpFileUO.getInstance().deleteDirectory(dir);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}

	/**
	 * Stored at the base directory, outside Detail and Module, so clearStorage leaves it in place.
	 */
	public void saveClientInfo(AcsClientVO clientVo){
		if(clientVo==null){
			return;
		}
		try{
			String clientFileName = getBaseDir() + "/client_info.json";

			CcpFileUO.getInstance().saveFile(clientVo.toJsonObject().toString(),clientFileName);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}

	/**
	 * Writes the JPEG first and then the detail JSON; loadBlueprint needs both files, so if the
	 * second write fails, a later load returns null.
	 */
	public void saveBlueprint(AcsStoreBlueprint acsBlueprint){
		if(acsBlueprint==null){
			return;
		}

		try{
			//Blueprint
			String fileName = getBaseDir() +  "/Detail/HouseBlueprint.jpg";

			BitmapUtil.getInstance().saveJpeg(acsBlueprint.getBmpBlueprint(),fileName);

			//Detail
			String fileDetail = getBaseDir() +  "/Module/d2_blueprint.json";

			CcpFileUO.getInstance().saveFile(acsBlueprint.toDetailJsonObject().toString(),fileDetail);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}

	public void saveCeiling(AcsStoreCeiling ceiling){
		// A null ceiling writes nothing; saveCeilingJson writes to the same file from raw text.
		if(ceiling==null){
			return;
		}

		try{
			String ceilingFileName = getBaseDir() + "/Module/d2_ceiling.json";

			CcpFileUO.getInstance().saveFile(ceiling.toJsonObject().toString(),ceilingFileName);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}
	
	/**
	 * Writes the text unchanged; parseCeiling later picks the format by whether it contains
	 * "version".
	 */
	public void saveCeilingJson(String json){
		try{
			String ceilingFileName = getBaseDir() + "/Module/d2_ceiling.json";

			CcpFileUO.getInstance().saveFile(json,ceilingFileName);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}

	
	/**
	 * Writes the same file as saveRoomJson, but through the room object's own JSON form.
	 */
	public void saveRoom(AcsStoreRoom room){
		if(room==null){
			return;
		}

		try{
			String roomD2FileName = getBaseDir() + "/Module/d2_room.json";

			CcpFileUO.getInstance().saveFile(room.toJsonObject().toString(),roomD2FileName);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}
	}





	
}
