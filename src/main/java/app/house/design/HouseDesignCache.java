/*
 * Stores and fetches one house design's files in cloud storage and mirrors what it loads into the
 * local HouseStore. A single shared instance holds the current house id, which setHouseId sets.
 * getHousePath asks the server for the house's storage folder and caches the answer per id, and
 * getModuleDir appends "/Module" to it. The load methods read JSON or images from the Module,
 * Detail or per-object folders, build value objects and hand copies to HouseStore. The save
 * methods write the same paths. Until setHouseId receives a non-negative id, every path lookup
 * yields null and those methods return null or do nothing.
 */
package app.house.design;

import android.graphics.Bitmap;
import android.util.Base64;

import com.jalbevik.acs.common.vo.load.AcsClientVO;
import com.jalbevik.acs.common.vo.load.AcsD3Bitmaps;
import com.jalbevik.acs.common.vo.load.AcsD3MaterialOnVO;
import com.jalbevik.acs.common.vo.load.AcsD3MaterialVO;
import com.jalbevik.acs.common.vo.load.AcsJsonLong;
import com.jalbevik.acs.common.vo.load.AcsJsonString;
import com.jalbevik.acs.common.vo.load.AcsObjectProperty;
import com.jalbevik.acs.common.vo.load.AcsReq;
import com.jalbevik.acs.common.vo.load.AcsStoreBlueprint;
import com.jalbevik.acs.common.vo.load.AcsStoreCeiling;
import com.jalbevik.acs.common.vo.load.AcsStoreRoom;
import com.jalbevik.acs.common.vo.load.AcsStoreRulerD2;
import com.jalbevik.acs.common.vo.load.AcsStoreRulerD3;

import app.crop.GeometryData;
import app.crop.MeshData;
import app.error.AcsException;
import app.error.ErrorCode;
import app.floorplan.NamedImage;
import app.floorplan.RoomParser;
import app.floorplan.SurfaceType;
import app.house.HouseStore;
import app.house.ObjModelCache;
import app.error.ErrorReporter;
import app.model.ModelLoader;
import app.overlay2.JsonHttpClient;
import app.overlay2.JsonHttpClient.JsonResponse;
import app.util.CloudStorage;
import app.util.EventTracker;
import app.util.FileNameUtils;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Failures in most methods are sent to ErrorReporter and turned into a null or empty result. Many
 * methods rethrow AcsException so that callers still see it.
 */
public class HouseDesignCache
{
	/**
	 * Created eagerly when the class loads. The private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static HouseDesignCache instance = new HouseDesignCache();
	/**
	 * -1 means no house is selected. Because getHousePath returns null for negative ids, loads and
	 * saves are no-ops until setHouseId is called.
	 */
	private long houseId = -1;
	
	//按houseId缓存通过服务器获取的pathName
	private Map<Long,String> pathCache;
	
	public static HouseDesignCache getInstance()
	{
		return instance;
	}
	
	private HouseDesignCache()
	{
		pathCache = new HashMap<Long,String>();
	}
	
	/**
	 * Derives the module folder from the house path, e.g. "p/h1" becomes "p/h1/Module". A null
	 * house path gives null, and callers treat that as "nothing to do".
	 */
	private String getModuleDir(long houseId)
	{
		String housePath = getHousePath(houseId);
		
		if(housePath == null)
			return null;
		
		return housePath + "/Module";
	}
	
	private String getHousePath(long houseId)
	{
		// The cache is checked before the negative-id test, and entries are never removed, so a
		// path fetched once for an id is reused for the rest of the process.
		String ret = pathCache.get(houseId);
		if(ret != null)
			return ret;
		
		if(houseId < 0)
			return null;

		//通过houseId查找到pathName
		final String PATH = "http://m.homedesign.example/p/html/design/SaleDesign_getHousePath.action";
		
		// The id is sent as its decimal string, e.g. 42 becomes "42".
		AcsReq acsReq = new AcsReq(String.valueOf(houseId));
		JSONObject input = acsReq.toJsonObject();
		JsonHttpClient client = new JsonHttpClient(PATH);
		JsonResponse res = client.executeJson(input);
		// A null response returns null without caching anything, so the next call asks the server
		// again.
		if(res == null)
			return null;
		
		// The response value is cast to JSONObject, and AcsJsonString extracts the path string
		// from it.
		input = (JSONObject) res.getValue();
		
		AcsJsonString acsJsonString = new AcsJsonString(input);
		String pathName = acsJsonString.getValue();
		// A null path is not cached, so lookups for that id keep going to the server.
		if(pathName == null)
			return null;
		
		//存入缓存中
		pathCache.put(houseId, pathName);
		
		return pathName;
	}
	
	/**
	 * Builds the folder Module/<surface folder>/<trimmed object name>, e.g. " sofa " becomes
	 * ".../sofa". It downloads every listed file that FileNameUtils accepts as an image and names
	 * each one by its file name. Entries whose download returns null are skipped.
	 */
	private List<NamedImage> loadBitmaps(String objectName,SurfaceType surfaceType)
	{
		List<NamedImage> ret = new ArrayList<NamedImage>();
		
		try
		{
			String moduleFolder = getModuleDir(houseId);
			if(moduleFolder == null)
				return ret;
			
			String surfaceFolder = HouseStore.getInstance().getSurfaceFolder(surfaceType);
			if(surfaceFolder == null)
				return ret;
			
			String tmp = moduleFolder + "/" + surfaceFolder + "/" + objectName.trim();
			
			List<String> fileNames = CloudStorage.getInstance().listObjects(tmp);
			
			for(String fileName : fileNames)
			{
				// Non-image entries, such as object.json in the same folder, are skipped here.
				if(!FileNameUtils.getInstance().isImage(fileName))
					continue;
				
				Bitmap bitmap = CloudStorage.getInstance().getBitmap(fileName);
				if(bitmap == null)
					continue;
				
				String name = FileNameUtils.getInstance().getFileName(fileName);
				NamedImage map = new NamedImage(name,bitmap);
				ret.add(map);
			}
			
			//保存到本地
			HouseStore.getInstance().saveMaps(objectName, surfaceType, ret);
		}
		catch(AcsException error)
		{
			throw error;
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
		
		return ret;
	}
	
	/*
	 * maps中的图片按图片名保存在对象文件夹下的maps文件夹中，保存路径是通过对象名和TYPE得到的。
	 * 所以修改objectProperty的时候，一定要把名字修改对。
	 * */
	private void saveMaps(String objectName,SurfaceType surfaceType,List<NamedImage> maps)
	{
		// Writes each image to Module/<surface folder>/<trimmed name>/maps/<image name>. A blank
		// object name stops early because it would produce a wrong folder.
		try
		{
			if(StringUtils2.getInstance().isBlank(objectName))
				return;
			
			String moduleFolder = getModuleDir(houseId);
			if(moduleFolder == null)
				return;
			
			String surfaceFolder = HouseStore.getInstance().getSurfaceFolder(surfaceType);
			if(surfaceFolder == null)
				return;
			
			String tmp = moduleFolder + "/" + surfaceFolder + "/" + objectName.trim() + "/maps";
			for(NamedImage map : maps)
			{
				String name = map.getName();
				// Images without a name are skipped, since they would have no file name to save
				// under.
				if(name == null)
					continue;
				String fileName = tmp + "/" + name;
				CloudStorage.getInstance().putBitmap(fileName, map.getBitmap());
			}
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
	}
	
	/*
	 * object的json文件是objectProperty的toJsonObject
	 * */
	private void saveObject(AcsObjectProperty object)
	{
		// Writes the property's JSON to Module/<surface folder>/<trimmed name>/object.json.
		// loadObjectProperties finds these files by that file name.
		if(object == null)
			return;
		
		try
		{
			JSONObject dataObject = object.toJsonObject();
			if(dataObject == null)
				return;
			
			String objectName = object.getName();
			if(StringUtils2.getInstance().isBlank(objectName))
				return;
			
			String moduleFolder = getModuleDir(houseId);
			if(moduleFolder == null)
				return;
			
			String surfaceFolder = HouseStore.getInstance().getSurfaceFolder(object.getObjectType());
			if(surfaceFolder == null)
				return;
			
			String fileName = moduleFolder + "/" + surfaceFolder + "/" + objectName.trim() + "/object.json";
			
			CloudStorage.getInstance().putString(fileName, dataObject.toString());
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
	}
	
	/**
	 * Writes to Module/d3_ruler.json, the same file loadRulerD3 reads through getModuleDir.
	 */
	public void saveRulerD3(AcsStoreRulerD3 ruler)
	{
		if(ruler == null)
			return;
		
		try
		{
			String folder = getHousePath(houseId);
			if(folder == null)
				return;
			
			String fileName = folder + "/Module/d3_ruler.json";
			
			CloudStorage.getInstance().putString(fileName, ruler.toJsonObject().toString());
		
		}
		catch (AcsException error)
		{
			throw error;
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
	}
	
	/**
	 * Each named image goes to Detail/<name>, the folder that loadDetailBitmaps lists. Unnamed
	 * images are skipped.
	 */
	public void saveDetailBitmaps(AcsD3Bitmaps detailBitmaps)
	{
		if(detailBitmaps == null)
			return;
		
		try
		{
			String pathName = getHousePath(houseId);
			if(pathName == null)
				return;
			
			String tmp = pathName + "/Detail";
			
			for(NamedImage namedImage : detailBitmaps.getBitmaps())
			{
				if(namedImage.getName() == null)
					continue;
				String fileName = tmp + "/" + namedImage.getName();
				
				CloudStorage.getInstance().putBitmap(fileName, namedImage.getBitmap());
			}
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
	}
	
	/**
	 * Also persists the id in HouseStore. pathCache is keyed by id, so it needs no clearing when
	 * the id changes.
	 */
	public void setHouseId(long houseId)
	{
		this.houseId = houseId;
		
		HouseStore.getInstance().saveHouseId(houseId);
	}
	
	/*
	 * 通过服务器删除houseId对应的文件
	 * */
	public void deleteHouse(long houseId) throws AcsException
	{
		
		if(houseId < 0)
			return;

		final String PATH = "http://m.homedesign.example/p/html/design/SellerDesign_deleteOSS.action";
		
		AcsReq acsReq = new AcsReq(String.valueOf(houseId));
		JSONObject input = acsReq.toJsonObject();
		JsonHttpClient http = new JsonHttpClient(PATH);
		JsonResponse res = http.executeJson(input);
		if(res == null)
			throw new AcsException(ErrorCode.ERROR_ACS_NETWORE_CONNECT_FIAL);
		
		app.report.ErrorCode.checkResult(res.getErrorCode());
	}
	
	/*
	 * 从服务器获取默认的houseId，失败时返回-1
	 * */
	public long loadDefaultId()
	{
		try
		{
			final String PATH = "http://m.homedesign.example/p/html/design/SellerDesign_loadDefaultId.action";
			
			JSONObject input = null;
			
			JsonHttpClient client = new JsonHttpClient(PATH);
			JsonResponse res = client.execute();
			if(res == null)
				throw new AcsException(ErrorCode.ERROR_ACS_INTERNAL);
			
			input = (JSONObject) res.getValue();
			
			if(input == null)
				throw new AcsException(ErrorCode.ERROR_ACS_INTERNAL);
			
			AcsJsonLong acsJsonLong = new AcsJsonLong(input);
			long houseId = acsJsonLong.getValue();
			
			return houseId;
		}
		catch(AcsException error)
		{
			throw error;
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
		
		return -1;
	}
	
	public long getHouseId()
	{
		return houseId;
	}
	
	/*
	 * 从服务器加载平面图的JSON和图片
	 * */
	public AcsStoreBlueprint loadBlueprint()
	{
		// Needs both Module/d2_blueprint.json and Detail/HouseBlueprint.jpg. If either is missing
		// it returns null, and it writes to HouseStore only when both are found. saveBlueprint
		// writes the same two paths.
		try
		{
			String pathName = getHousePath(houseId);
			if(pathName == null)
				return null;
			
			String fileName = pathName + "/Module/d2_blueprint.json";
			
			String data = CloudStorage.getInstance().getString(fileName);
			if(data == null)
				return null;
			
			fileName = pathName + "/Detail/HouseBlueprint.jpg";
			
			Bitmap bitmap = CloudStorage.getInstance().getBitmap(fileName);
			if(bitmap == null)
				return null;
			
			AcsStoreBlueprint ret = new AcsStoreBlueprint(data);
			ret.setBmpBlueprint(bitmap);
			
			//保存到本地缓存中去
			HouseStore.getInstance().saveBlueprint(ret);
			
			return ret;
		}
		catch (AcsException error)
		{
			throw error;
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
		
		return null;
	}
	
	/*
	 * 从服务器加载
	 * */
	public AcsStoreCeiling loadCeiling()
	{
		// The raw JSON is stored in HouseStore before parsing. If the AcsStoreCeiling constructor
		// throws an exception other than AcsException, the local copy remains but null is
		// returned.
		try
		{
			String moduleFolder = getModuleDir(houseId);
			if(moduleFolder == null)
				return null;
			
			String fileName = moduleFolder + "/d2_ceiling.json";
			
			String data = CloudStorage.getInstance().getString(fileName);
			if(data == null)
				return null;
			
			//保存到本地缓存中
			HouseStore.getInstance().saveCeilingJson(data);
			
			return new AcsStoreCeiling(data);
		}
		catch (AcsException error)
		{
			throw error;
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
		
		return null;
	}
	
	/*
	 * 从服务器加载
	 * */
	public AcsStoreRoom loadRoom()
	{
		// Same pattern as loadCeiling, applied to Module/d2_room.json.
		try
		{
			String moduleFolder = getModuleDir(houseId);
			if(moduleFolder == null)
				return null;
			
			String fileName = moduleFolder + "/d2_room.json";
			
			String data = CloudStorage.getInstance().getString(fileName);
			if(data == null)
				return null;
			
			//保存到本地缓存中
			HouseStore.getInstance().saveRoomJson(data);
			
			return new AcsStoreRoom(data);
		}
		catch (AcsException error)
		{
			throw error;
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
		
		return null;
	}
	
	public AcsStoreRulerD2 loadRulerD2()
	{
		// Same pattern as loadCeiling, applied to Module/d2_ruler.json.
		try
		{
			String moduleFolder = getModuleDir(houseId);
			if(moduleFolder == null)
				return null;
			
			String fileName = moduleFolder + "/d2_ruler.json";
			
			String data = CloudStorage.getInstance().getString(fileName);
			if(data == null)
				return null;
			
			//保存到本地缓存中
			HouseStore.getInstance().saveRulerD2Json(data);
			
			return new AcsStoreRulerD2(data);
		}
		catch (AcsException error)
		{
			throw error;
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
		
		return null;
	}
	
	/*
	 * 首先加载bitmap，然后再加载材质，最后得到整个的模型。
	 * */
	public List<MeshData> loadD3Objects(AcsObjectProperty objectProperty)
	{
		// Produces one MeshData per material entry. Its texture bitmaps come from the object's
		// FURNITURE folder, not from its own surface type. Materials come from ObjModelCache by
		// product id, and ModelLoader is called only when that list is empty. A null property
		// gives an empty list.
		List<MeshData> ret = new ArrayList<MeshData>();
		
		if(objectProperty == null)
			return ret;
		
		try
		{
			long productId = objectProperty.getProductId();
			String objectName = objectProperty.getName();
			
			long startTime = EventTracker.getInstance().getValue();
			
			//加载maps，只从FURNITURE文件夹中加载
			List<NamedImage> maps =  loadBitmaps(objectName, SurfaceType.FURNITURE);
			
			//先从缓存获取materials，没有再加载
			List<AcsD3MaterialOnVO> D3Materials = ObjModelCache.getInstance().getMaterials(productId);
			if(D3Materials.size() <= 0)
			{
				D3Materials = ModelLoader.getInstance().loadD3Materials(productId);
			}
			
			AcsD3Bitmaps acsD3Bitmaps = new AcsD3Bitmaps(maps);
			
			for(AcsD3MaterialOnVO D3Material : D3Materials)
			{
				AcsD3MaterialVO acsD3Material = D3Material.getMaterial();
				// A missing material is replaced by a default AcsD3MaterialVO, so every material
				// entry still yields a mesh.
				if (acsD3Material == null)
					acsD3Material = new AcsD3MaterialVO();
				
				// The GeometryData setters receive the material's ambient, diffuse, specular and
				// shininess values in that order. The texture is looked up among the loaded maps
				// by the material's bitmap name.
				GeometryData geometryData = new GeometryData();
				geometryData.setPositions(acsD3Material.getAmbient());
				geometryData.setNormals(acsD3Material.getDiffuse());
				geometryData.setTexCoords(acsD3Material.getSpeculer());
				geometryData.setScale(acsD3Material.getShininess());
				geometryData.setMaterial(acsD3Bitmaps.getBitmap(acsD3Material.getBmpName()));
				
				MeshData meshData = new MeshData(D3Material.getVertices(), D3Material.getNormals(), D3Material.getTexCoors(), geometryData);
				
				ret.add(meshData);
			}
			
			// Records the time elapsed since startTime. This step is skipped if an earlier step
			// threw.
			EventTracker.getInstance().track("loadD3Object", startTime);
		}
		catch (AcsException error)
		{
			throw error;
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
		
		return ret;
	}
	
	public Bitmap getProductBitmap(AcsObjectProperty objectProperty)
	{
		if(objectProperty == null)
			return null;
		
		// Delegates to ModelLoader by product id. A null property gives null.
		return ModelLoader.getInstance().loadFrontBitmap(objectProperty.getProductId());
	}
	 
	public List<AcsObjectProperty> loadObjectProperties(SurfaceType type)
	{
		// Lists the surface folder and parses every entry whose key contains "object.json", also
		// storing each result in HouseStore. It returns null when the module or surface folder is
		// unknown, and an empty or partial list when a later step fails.
		List<AcsObjectProperty> ret = new ArrayList<AcsObjectProperty>();
		
		try
		{
			String moduleFolder = getModuleDir(houseId);
			if(moduleFolder == null)
				return null;
			
			String surfaceFolder = HouseStore.getInstance().getSurfaceFolder(type);
			if(surfaceFolder == null)
				return null;
			
			String tmp = moduleFolder + "/" + surfaceFolder;
			
			List<String> fileNames = CloudStorage.getInstance().listObjects(tmp);
			
			for(String fileName : fileNames)
			{
				boolean objectFlag = fileName.contains("object.json");
				if(objectFlag)
				{
					String data = CloudStorage.getInstance().getString(fileName);
					
					AcsObjectProperty object = new AcsObjectProperty(data);
					ret.add(object);
					
					//保存到本地缓存中
					HouseStore.getInstance().saveObjectJson(object);
				}
			}
		}
		catch (AcsException error)
		{
			throw error;
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
		
		return ret;
	}
	
	public AcsStoreRulerD3 loadRulerD3()
	{
		// Reads Module/d3_ruler.json, which saveRulerD3 writes, and stores the raw JSON in
		// HouseStore before parsing.
		try
		{
			String moduleFolder = getModuleDir(houseId);
			if(moduleFolder == null)
				return null;
			
			String fileName = moduleFolder + "/d3_ruler.json";
			
			String data = CloudStorage.getInstance().getString(fileName);
			if(data == null)
				return null;
			
			//保存到本地缓存中
			HouseStore.getInstance().saveRulerD3Json(data);
			
			return new AcsStoreRulerD3(data);
		}
		catch (AcsException error)
		{
			throw error;
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
		
		return null;
	}
	
	public NamedImage loadBitmap(String objectName,SurfaceType surfaceType)
	{
		try
		{
			// Returns the first image in listing order, or null when there is none. Because it
			// goes through loadBitmaps, the whole list is also saved to HouseStore.
			List<NamedImage> images = loadBitmaps(objectName, surfaceType);
			if(images.size() <= 0)
				return null;
			
			return images.get(0);
			
		}
		catch (AcsException error)
		{
			throw error;
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
		
		return null;
	}
	
	/*
	 * 只加载Detail文件夹中的图片文件
	 * */
	public AcsD3Bitmaps loadDetailBitmaps()
	{
		// Unlike getHousePath, this check also rejects id 0. Inside the try block an AcsException
		// is reported like any other error instead of propagating.
		if(houseId <= 0)
			return null;
		
		try
		{
			String pathName = getHousePath(houseId);
			if(pathName == null)
				return null;
			
			String tmp = pathName + "/Detail";
			
			List<NamedImage> namedImages = new ArrayList<NamedImage>();
			
			List<String> fileNames = CloudStorage.getInstance().listObjects(tmp);
			
			for(String fileName : fileNames)
			{
				if(!FileNameUtils.getInstance().isImage(fileName))
					continue;
				
				Bitmap bitmap = CloudStorage.getInstance().getBitmap(fileName);
				if(bitmap == null)
					continue;
				
				String name = FileNameUtils.getInstance().getFileName(fileName);
				namedImages.add(new NamedImage(name,bitmap));
				
			}
			
			// The collection is built even when no images were found, and it is saved to
			// HouseStore in that case too.
			AcsD3Bitmaps ret = new AcsD3Bitmaps(namedImages);
			
			//保存到本地缓存中
			HouseStore.getInstance().saveDetailBitmaps(ret);
			
			return ret;
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
		
		return null;
	}
	
	public RoomParser recogniseHouse(NamedImage namedImage)
	{
		if(namedImage == null)
			return null;
		
		// Base64.DEFAULT inserts line breaks into the encoded text. The image is sent wrapped in
		// an AcsJsonString.
		String base64 = Base64.encodeToString(namedImage.toBytes() , Base64.DEFAULT);
		final String PATH = "http://m.homedesign.example/p/html/design/SaleDesign_recogniseHouse.action";
		
		// There is no try block, so exceptions from the request or from RoomParser reach the
		// caller. This call does not depend on the current houseId.
		JsonHttpClient client = new JsonHttpClient(PATH);
		
		AcsJsonString acsJsonString = new AcsJsonString();
		acsJsonString.setValue(base64);
		JSONObject input = acsJsonString.toJsonObject();
		
		JsonResponse res = client.executeJson(input);
		if(res == null)
			return null;
		
		input = (JSONObject) res.getValue();

		if(input == null)
			return null;
		
		RoomParser roomParser = new RoomParser(input);

		return roomParser;
		
	}
	
	public void saveClientInfo(AcsClientVO client)
	{
		if(client == null)
			return;
		
		try
		{
			String pathName = getHousePath(houseId);
			if(pathName == null)
				return;
			
			// Client info lives at the root of the house folder, not under Module.
			String fileName = pathName + "/client_info.json";
			
			CloudStorage.getInstance().putString(fileName, client.toJsonObject().toString());
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
	}
	
	public void saveBlueprint(AcsStoreBlueprint blueprint)
	{
		// Writes the JSON first and then the image. If the JSON write throws, the image is not
		// written.
		try
		{
			if(blueprint == null)
				return;
			
			String pathName = getHousePath(houseId);
			if(pathName == null)
				return;
			
			String fileName = pathName + "/Module/d2_blueprint.json";
			
			CloudStorage.getInstance().putString(fileName, blueprint.toDetailJsonObject().toString());
			
			fileName = pathName + "/Detail/HouseBlueprint.jpg";
			
			CloudStorage.getInstance().putBitmap(fileName, blueprint.getBmpBlueprint());
		}
		catch (AcsException error)
		{
			throw error;
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
	}
	
	public void saveCeiling(AcsStoreCeiling ceiling)
	{
		try
		{
			if(ceiling == null)
				return;
			
			String pathName = getHousePath(houseId);
			if(pathName == null)
				return;
			
			// Written to the file that loadCeiling reads back through getModuleDir.
			String fileName = pathName + "/Module/d2_ceiling.json";
			
			CloudStorage.getInstance().putString(fileName, ceiling.toJsonObject().toString());
			
		}
		catch (AcsException error)
		{
			throw error;
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
	}
	
	public void saveRoom(AcsStoreRoom room)
	{
		if(room == null)
			return;
		
		// Unlike the other savers, this method reports an AcsException instead of rethrowing it.
		try
		{
			String pathName = getHousePath(houseId);
			if(pathName == null)
				return;
			
			String fileName = pathName + "/Module/d2_room.json";
			
			CloudStorage.getInstance().putString(fileName, room.toJsonObject().toString());
			
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
	}
	
	public void saveRulerD2(AcsStoreRulerD2 ruler)
	{
		try
		{
			if(ruler == null)
				return;
			
			String pathName = getHousePath(houseId);
			if(pathName == null)
				return;
			
			// Written to the file that loadRulerD2 reads back.
			String fileName = pathName + "/Module/d2_ruler.json";
			
			CloudStorage.getInstance().putString(fileName, ruler.toJsonObject().toString());
			
		}
		catch (AcsException error)
		{
			throw error;
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
	}
	
	/*
	 * 先存JSON文件，再存储bitmaps
	 * */
	public void saveObjectAndMaps(AcsObjectProperty objectProperty,List<NamedImage> bitmaps)
	{
		// saveObject and saveMaps each catch their own errors, so a failed JSON write does not
		// stop the images from being saved. Both derive their folder from the property's name and
		// object type.
		if(objectProperty == null)
			return;
		
		try
		{
			saveObject(objectProperty);
			
			saveMaps(objectProperty.getName(), objectProperty.getObjectType(), bitmaps);
		}
		catch (Exception error)
		{
			ErrorReporter.getInstance().report(error);
		}
	}
}
