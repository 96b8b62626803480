/*
 * Copies bundled product models from the app's assets into the object model cache. For each
 * product id under product/default or product/custom it reads object.obj and object.mtl as text,
 * loads the map images and the Detail/Front.jpg preview, and hands each one to ObjModelCache.
 * Default ids are the codes of the opening types from listDefaultTypes, and custom ids are folder
 * names read as numbers. Ids already in the cache are skipped, so calling loadAll again does no
 * further copying.
 */
package app.house;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.jalbevik.acs.common.vo.load.AcsObjectProperty;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.floorplan.DrawConstants;
import app.floorplan.NamedImage;
import app.floorplan.OpeningType;
import app.furniture.FurnitureItem;
import app.furniture.FurnitureObjectFactory;
import app.error.ErrorReporter;
import app.model.ModelLoader;
import app.util.AssetStore;
import app.util.GeometryHelper;

public class ProductCatalog extends MapBitmapLoader{
	private static ProductCatalog instance = new ProductCatalog();

	private ProductCatalog(){
	}

	/**
	 * A null stream is ignored, and close errors are reported and swallowed so they cannot hide
	 * the result being returned.
	 */
	private void closeStream(InputStream input){
		try{
			if(input!=null){
				input.close();
			}
		}
		catch(Exception err2){
			ErrorReporter.getInstance().report(err2);
		}
	}

	/**
	 * Lists the entries under product, or under product/<sub> when a sub folder is given, and
	 * copies them into a new list.
	 */
	private List<String> listProductFolders(String subFolder){
		List<String> productFolders = new ArrayList<String>();

		String path = "product";
		if(subFolder!=null){
			path = path + "/" +  subFolder;
		}

		List<String> folders = AssetStore.getInstance().listFiles(path);
		for(String folder : folders){
			productFolders.add(folder);
		}

		return productFolders;
	}

	public static ProductCatalog getInstance(){
		return instance;
	}

	/**
	 * A null sub gives a null path, which the text readers treat as nothing to read; id 12 with
	 * "custom" gives product/custom/12.
	 */
	private String productFolder(long id, String sub) {
		if(sub==null){
			return null;
		}
		String assetPath = "product/" + sub + "/" + id;
		return assetPath;
	}

	private String readMtlForProduct(long id, String sub) {
		String assetPath = productFolder(id,sub);
		return readMtlText(assetPath);
	}

	/**
	 * Reads the whole asset line by line and ends each line with DrawConstants.NEW_LINE, so the
	 * original line endings are replaced. Returns null for a null path, missing assets, or a
	 * failure to open or read, and the finally block closes the stream on every path.
	 */
	private String readMtlText(String baseAssetPath) {
		if(baseAssetPath==null){
			closeStream(null);
			return null;
		}

		InputStream inputStream = null;

		try{
			String mapPath = GeometryHelper.getInstance().normalizeSeparators(baseAssetPath + "/object.mtl");
			if(mapPath==null){
				return null;
			}

			AssetManager assets = AssetStore.getInstance().getAssets();
			if(assets==null){
				return null;
			}
			
			inputStream = assets.open(mapPath);
			
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			StringBuilder stringBuilder = new StringBuilder();
			String receiveString;
			while((receiveString = bufferedReader.readLine())!=null){
				stringBuilder.append(receiveString);
				stringBuilder.append(DrawConstants.NEW_LINE);
			}

			return stringBuilder.toString();
		}
		catch(Exception err){
			// a missing asset yields null
		}
		finally{
			closeStream(inputStream);
		}

		return null;
	}

	private String readObjForProduct(long id, String sub) {
		String assetPath = productFolder(id,sub);
		return readObjText(assetPath);
	}

	/**
	 * Returns null instead of a list if loading throws.
	 */
	private synchronized List<NamedImage> loadMapsForProduct(long id, String sub){
		List<NamedImage> maps = null;

		try{
			String assetPath = productFolder(id,sub);

			maps = loadBitmaps(assetPath);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}

		return maps;
	}

	/**
	 * Each folder name must parse as a positive long; a name that is not a number throws, is
	 * reported, and the loop moves on because the try is per folder.
	 */
	private void loadCustomProducts(){
		List<String> productFolders = listProductFolders("custom");
		for(String strId : productFolders){
			try{
				long id = Long.valueOf(strId);
				if(id<=0){
					continue;
				}

				// Skipping ids already cached keeps their stored files from being overwritten.
				if(ObjModelCache.getInstance().isCached(id)){
					continue;
				}

				// Steps run in the order obj, mtl, maps, then preview; an exception partway
				// through leaves the earlier files for that id already written.
				String objLines = readObjForProduct(id,"custom");
				ObjModelCache.getInstance().overwriteFile(id, "object.obj", objLines);

				String mtlText = readMtlForProduct(id,"custom");
				ObjModelCache.getInstance().overwriteFile(id, "object.mtl", mtlText);

				List<NamedImage> mapItems = loadMapsForProduct(id,"custom");
				ObjModelCache.getInstance().saveMaps(id, mapItems);

				Bitmap frontBmp = loadFrontImage(id,"custom");
				ObjModelCache.getInstance().saveFrontImage(id, frontBmp);
			}
			catch(Exception err){
				ErrorReporter.getInstance().report(err);
			}
		}
	}

	private void loadDefaultProducts(){
		List<OpeningType> typeItems = listDefaultTypes();
		for(OpeningType itemType : typeItems){
			try{
				if(itemType==OpeningType.UNKNOWN){
					continue;
				}

				// The opening type's code doubles as the product id and names its asset folder
				// under product/default.
				long id = itemType.getCode();
				if(id<=0){
					continue;
				}

				if(ObjModelCache.getInstance().isCached(id)){
					continue;
				}

				String objLines = readObjForProduct(id,"default");
				ObjModelCache.getInstance().overwriteFile(id, "object.obj", objLines);

				String mtlText = readMtlForProduct(id,"default");
				ObjModelCache.getInstance().overwriteFile(id, "object.mtl", mtlText);

				List<NamedImage> mapItems = loadMapsForProduct(id,"default");
				ObjModelCache.getInstance().saveMaps(id, mapItems);

				Bitmap frontBmp = loadFrontImage(id,"default");
				ObjModelCache.getInstance().saveFrontImage(id, frontBmp);
			}
			catch(Exception err){
				ErrorReporter.getInstance().report(err);
			}
		}
	}

	/**
	 * Returns a fixed list of four types; their codes are the only default product ids that get
	 * loaded.
	 */
	public List<OpeningType> listDefaultTypes(){
		List<OpeningType> items = new ArrayList<OpeningType>();

		items.add(OpeningType.DOOR_SINGLE);
		items.add(OpeningType.DOOR_MOVE);
		items.add(OpeningType.WINDOW_SINGLE);
		items.add(OpeningType.WINDOW_BAY);

		return items;
	}

	/**
	 * Works like readMtlText but reads object.obj, returning null when the asset cannot be opened.
	 */
	public String readObjText(String baseAssetPath) {
		if(baseAssetPath==null){
			closeStream(null);
			return null;
		}

		InputStream inputStream = null;

		try{
			String mapPath = GeometryHelper.getInstance().normalizeSeparators(baseAssetPath + "/object.obj");
			if(mapPath==null){
				return null;
			}

			AssetManager assets = AssetStore.getInstance().getAssets();
			if(assets==null){
				return null;
			}
			
			inputStream = assets.open(mapPath);
			
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			StringBuilder stringBuilder = new StringBuilder();
			String receiveString;
			while((receiveString = bufferedReader.readLine())!=null){
				stringBuilder.append(receiveString);
				stringBuilder.append(DrawConstants.NEW_LINE);
			}

			return stringBuilder.toString();
		}
		catch(Exception err){
			// a missing asset yields null
		}
		finally{
			closeStream(inputStream);
		}

		return null;
	}

	/**
	 * Builds a furniture item from the default property the model loader supplies for the type;
	 * returns null when there is no property or when loading throws.
	 */
	public FurnitureItem loadDefaultItem(OpeningType itemType){
		FurnitureItem item = null;

		try{
			AcsObjectProperty objProperty = ModelLoader.getInstance().loadDefaultProperty(itemType);
			if(objProperty==null){
				return null;
			}

			item = FurnitureObjectFactory.getInstance().loadObject(objProperty);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}

		return item;
	}

	/**
	 * Reads product/<sub>/<id>/Detail/Front.jpg from assets and returns null if that throws.
	 */
	public synchronized Bitmap loadFrontImage(long id, String sub){
		Bitmap frontBmp = null;

		try{
			String assetPath = productFolder(id,sub);
			assetPath = assetPath + "/Detail/Front.jpg";
			
			frontBmp = AssetStore.getInstance().getBitmap(assetPath);
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}

		return frontBmp;
	}
	
	/**
	 * Defaults load first; because cached ids are skipped, a custom folder whose id matches a
	 * default product's id is not copied.
	 */
	public void loadAll(){
		loadDefaultProducts();
		loadCustomProducts();
	}


}
