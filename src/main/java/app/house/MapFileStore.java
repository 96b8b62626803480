/*
 * Loads and saves a folder of map images as named bitmaps. loadMapBitmaps reads every file in
 * <dir>/maps, and saveMapBitmaps writes each image as a JPEG named after the image into the folder
 * it is given. Callers therefore pass the object folder when loading and that folder plus "/maps"
 * when saving.
 */
package app.house;

import android.graphics.Bitmap;

import com.m2m.iss.ccp.components.util.common.CcpFileUO;

import java.util.ArrayList;
import java.util.List;

import app.floorplan.NamedImage;
import app.error.ErrorReporter;
import app.util.BitmapUtil;
import app.util.GeometryHelper;

public class MapFileStore{
	/**
	 * Returns an empty list for a null path or a missing or empty listing, and skips files that do
	 * not decode. Each image is named by its bare file name, so the names survive a save and
	 * reload unchanged. If an exception occurs the method returns null instead of a list.
	 */
	public List<NamedImage> loadMapBitmaps(String loadDirPath){
		try{
			List<NamedImage> items = new ArrayList<NamedImage>();

			if(loadDirPath==null){
				return items;
			}

			String fullDirPath = loadDirPath + "/maps";

			// Only the listing path is normalised; each file is then loaded through the path as
			// given.
			fullDirPath = GeometryHelper.getInstance().normalizeSeparators(fullDirPath);
			
			List<String> filePaths = CcpFileUO.getInstance().getFileNames(fullDirPath);
			if(filePaths==null){
				return items;
			}
			else if(filePaths.size()<=0){
				return items;
			}

			for(String filePath : filePaths){
				Bitmap bmp = BitmapUtil.getInstance().loadFileBitmap(loadDirPath+"/"+"maps"+"/"+filePath);
				if(bmp==null){
					continue;
				}

				NamedImage item = new NamedImage(filePath,bmp);

				items.add(item);
			}

			return items;
			
		}
		catch(Exception err){
			ErrorReporter.getInstance().report(err);
		}

		return null;
	}

	/**
	 * A null folder writes nothing, and null items or items without a name or bitmap are skipped.
	 * There is no try block here, so a null list or a failing write reaches the caller.
	 */
	public void saveMapBitmaps(String saveDirPath, List<NamedImage> mapItems){
		if(saveDirPath==null){
			return;
		}

		for(NamedImage mapItem : mapItems){
			if(mapItem==null){
				continue;
			}

			String name = mapItem.getName();
			if(name==null){
				continue;
			}

			Bitmap bmp = mapItem.getBitmap();
			if(bmp==null){
				continue;
			}

			BitmapUtil.getInstance().saveJpeg(bmp,saveDirPath + "/" + name);
		}
	}
}
