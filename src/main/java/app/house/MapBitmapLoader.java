/*
 * Gathers every readable image in the maps subfolder of a given asset folder. Each image is paired
 * with its file name, and the pairs are returned in the order listFiles gives the names.
 */
package app.house;

import android.graphics.Bitmap;

import app.error.ErrorReporter;
import app.floorplan.NamedImage;
import app.util.AssetStore;

import java.util.ArrayList;
import java.util.List;

public class MapBitmapLoader {
    public List<NamedImage> loadBitmaps(String folderPath) {
        List<NamedImage> result = new ArrayList<NamedImage>();
        // A null folder returns an empty list at once, so callers never get null back.
        if (folderPath == null) {
            return result;
        }
        try {
            folderPath = folderPath + "/maps";
            List<String> fileNames = AssetStore.getInstance().listFiles(folderPath);
            for (String fileName : fileNames) {
                String filePath = folderPath + "/" + fileName;
                Bitmap bitmap = AssetStore.getInstance().getBitmap(filePath);
                // Files that produce no bitmap are left out, so the result can be shorter than the
                // folder listing.
                if (bitmap == null) {
                    continue;
                }
                NamedImage map = new NamedImage(fileName, bitmap);
                result.add(map);
            }
        }
        catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
        }
        return result;
    }
}
