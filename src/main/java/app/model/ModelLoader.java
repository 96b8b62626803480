/*
 * Fetches a product's 3D meshes, textures, front image and properties for a numeric product code.
 * Each storage-based loader first resolves the product's storage path through a server JSON call,
 * memoised per code in productPaths; a null path means nothing is fetched. loadD3Objects joins the
 * textures from loadTextures (image files under Module/maps) with the materials from
 * loadD3Materials, which copies object.obj and object.mtl into ObjModelCache and reads materials
 * back. Most failures are reported to ErrorReporter and yield null or an empty list, while
 * loadTextures, loadFrontBitmap and loadFirstTexture let AcsException through.
 */
package app.model;

import android.graphics.Bitmap;

import com.jalbevik.acs.common.vo.load.AcsD3Bitmaps;
import com.jalbevik.acs.common.vo.load.AcsD3MaterialOnVO;
import com.jalbevik.acs.common.vo.load.AcsD3MaterialVO;
import com.jalbevik.acs.common.vo.load.AcsJsonString;
import com.jalbevik.acs.common.vo.load.AcsObjectProperty;
import com.jalbevik.acs.common.vo.load.AcsReq;

import app.crop.GeometryData;
import app.crop.MeshData;
import app.error.AcsException;
import app.floorplan.DrawConstants;
import app.floorplan.NamedImage;
import app.floorplan.OpeningType;
import app.house.ObjModelCache;
import app.overlay2.JsonHttpClient;
import app.overlay2.JsonHttpClient.JsonResponse;
import app.util.CloudStorage;
import app.util.EventTracker;
import app.util.FileNameUtils;

import com.alibaba.sdk.android.oss.model.GetObjectResult;

import app.error.ErrorReporter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ModelLoader {
    private static final String serverAddress = "http://m.furnishing.example/p/html/";
    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way in and
     * productPaths is shared by all callers.
     */
    private static ModelLoader instance = new ModelLoader();

    /**
     * Maps product code to storage path. Only non-null paths are stored, so a failed lookup is
     * retried on the next call.
     */
    private Map<Long, String> productPaths;

    private ModelLoader() {
        productPaths = new HashMap<Long, String>();
    }

    public static ModelLoader getInstance() {
        return instance;
    }

    /**
     * Reports a failure to close instead of throwing it, so it can run in finally without
     * replacing the method's result.
     */
    private void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception exception) {
                ErrorReporter.getInstance().report(exception);
            }
        }
    }

    /**
     * Returns the object's text decoded as GBK, with DrawConstants.NEW_LINE appended after every
     * line, including the last. Returns null when the object is absent or reading fails.
     */
    private String readRemoteText(String path) {
        InputStream stream = null;
        try {
            GetObjectResult object = CloudStorage.getInstance().getObject(path);
            if (object == null) {
                return null;
            }
            stream = object.getObjectContent();
            InputStreamReader reader = new InputStreamReader(stream, "GBK");
            BufferedReader bufferedReader = new BufferedReader(reader);

            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line).append(DrawConstants.NEW_LINE);
            }
            return builder.toString();
        } catch (Exception exception) {
            ErrorReporter.getInstance().report(exception);
        } finally {
            // Runs on success and on failure alike; on the early null return, stream is still
            // null, which closeQuietly skips.
            closeQuietly(stream);
        }

        return null;
    }

    /**
     * Callers pass productPath + "/Module", so a path "a/b" gives "a/b/Module/object.obj"; mtlPath
     * below works the same way.
     */
    private String objPath(String productPath) {
        return productPath + "/object.obj";
    }

    private String mtlPath(String productPath) {
        return productPath + "/object.mtl";
    }

    /**
     * Returns the memoised path when present; otherwise it posts the code to the getProductPath
     * action and caches the string it gets back. A null response or a null value returns null and
     * caches nothing.
     */
    private String resolveProductPath(long productCode) {
        String productPath = productPaths.get(productCode);
        if (productPath != null) {
            return productPath;
        }

        String url = serverAddress + "product/SaleProduct_getProductPath.action";
        JsonHttpClient httpClient = new JsonHttpClient(url);

        AcsReq acsReq = new AcsReq(String.valueOf(productCode));
        JsonResponse response = httpClient.executeJson(acsReq.toJsonObject());
        if (response == null) {
            return null;
        }

        AcsJsonString jsonString = new AcsJsonString((JSONObject) response.getValue());
        productPath = jsonString.getValue();
        if (productPath == null) {
            return null;
        }

        productPaths.put(productCode, productPath);
        return productPath;
    }

    /**
     * Lists every object under <productPath>/Module/maps and keeps those that FileNameUtils treats
     * as images and whose bitmap downloads, naming each by its file name. The list is saved to
     * ObjModelCache even when empty, but an unresolved path returns an empty list without saving.
     */
    private List<NamedImage> loadTextures(long productCode) throws AcsException {
        List<NamedImage> images = new ArrayList<NamedImage>();

        try {
            String productPath = resolveProductPath(productCode);
            if (productPath == null) {
                return images;
            }

            String mapsPath = productPath + "/Module/maps";
            List<String> paths = CloudStorage.getInstance().listObjects(mapsPath);
            for (String path : paths) {
                if (!FileNameUtils.getInstance().isImage(path)) {
                    continue;
                }

                Bitmap bitmap = CloudStorage.getInstance().getBitmap(path);
                if (bitmap == null) {
                    continue;
                }
                String fileName = FileNameUtils.getInstance().getFileName(path);

                NamedImage namedImage = new NamedImage(fileName, bitmap);
                images.add(namedImage);
            }

            ObjModelCache.getInstance().saveMaps(productCode, images);
        } catch (AcsException exception) {
            throw exception;
        } catch (Exception exception) {
            ErrorReporter.getInstance().report(exception);
        }

        return images;
    }

    /**
     * Downloads <productPath>/Detail/Front.jpg and stores it in ObjModelCache before returning it.
     * There is no null check on the bitmap first.
     */
    public Bitmap loadFrontBitmap(long productCode) throws AcsException {
        try {
            String productPath = resolveProductPath(productCode);
            if (productPath == null) {
                return null;
            }

            String filePath = productPath + "/Detail/Front.jpg";
            Bitmap bitmap = CloudStorage.getInstance().getBitmap(filePath);

            ObjModelCache.getInstance().saveFrontImage(productCode, bitmap);
            return bitmap;
        } catch (AcsException exception) {
            throw exception;
        } catch (Exception exception) {
            ErrorReporter.getInstance().report(exception);
        }

        return null;
    }

    /**
     * Builds one MeshData per material entry and skips entries without a material. Any exception,
     * including AcsException from loadTextures, is reported, and the meshes built so far are
     * returned.
     */
    public List<MeshData> loadD3Objects(long productCode) {
        List<MeshData> meshList = new ArrayList<MeshData>();

        try {
            // The same start value is passed to track below, so the tracked span covers texture
            // loading, material loading and mesh building. Nothing is tracked when an exception
            // cuts the run short.
            long start = EventTracker.getInstance().getValue();
            List<NamedImage> images = loadTextures(productCode);
            AcsD3Bitmaps d3BitmapList = new AcsD3Bitmaps(images);

            List<AcsD3MaterialOnVO> acsD3MaterialOnVOs = loadD3Materials(productCode);

            for (AcsD3MaterialOnVO acsD3MaterialOnVO : acsD3MaterialOnVOs) {
                AcsD3MaterialVO material = acsD3MaterialOnVO.getMaterial();
                if (material == null) {
                    continue;
                }

                GeometryData geometryData = new GeometryData();
                geometryData.setPositions(material.getAmbient());
                geometryData.setNormals(material.getDiffuse());
                geometryData.setTexCoords(material.getSpeculer());
                geometryData.setScale(material.getShininess());

                String bmpName = material.getBmpName();
                // bmpName may carry a directory part. Textures are named by bare file name in
                // loadTextures, so the lookup must use the same form.
                bmpName = FileNameUtils.getInstance().getFileName(bmpName);
                NamedImage bmp = d3BitmapList.getBitmap(bmpName);
                geometryData.setMaterial(bmp);

                MeshData meshData = new MeshData(acsD3MaterialOnVO.getVertices(),
                        acsD3MaterialOnVO.getNormals(), acsD3MaterialOnVO.getTexCoors(), geometryData);
                meshList.add(meshData);
            }

            EventTracker.getInstance().track("loadD3Object", start);
        } catch (Exception exception) {
            ErrorReporter.getInstance().report(exception);
        }

        return meshList;
    }

    /**
     * Posts the product code to the loadD3Property action and wraps the returned JSON object. A
     * null response, a null value or any exception yields null.
     */
    public AcsObjectProperty loadD3Property(long productCode) {
        try {
            String response = serverAddress + "product/SaleProduct_loadD3Property.action";
            JsonHttpClient httpClient = new JsonHttpClient(response);

            AcsReq acsReq = new AcsReq(String.valueOf(productCode));
            JsonResponse jsonResponse = httpClient.executeJson(acsReq.toJsonObject());
            if (jsonResponse == null) {
                return null;
            }

            JSONObject jsonObject = (JSONObject) jsonResponse.getValue();
            if (jsonObject == null) {
                return null;
            }

            return new AcsObjectProperty(jsonObject);
        } catch (Exception exception) {
            ErrorReporter.getInstance().report(exception);
        }

        return null;
    }

    /**
     * Same request shape as loadD3Property, but keyed by openingType.getCode() and sent to the
     * default-property action. A null openingType throws inside the try, so it is reported and the
     * method returns null.
     */
    public AcsObjectProperty loadDefaultProperty(OpeningType openingType) {
        try {
            String response = serverAddress + "product/SaleProduct_loadD3PropertyDefault.action";
            JsonHttpClient httpClient = new JsonHttpClient(response);

            AcsReq acsReq = new AcsReq(String.valueOf(openingType.getCode()));
            JsonResponse jsonResponse = httpClient.executeJson(acsReq.toJsonObject());
            if (jsonResponse == null) {
                return null;
            }

            JSONObject jsonObject = (JSONObject) jsonResponse.getValue();
            if (jsonObject == null) {
                return null;
            }

            return new AcsObjectProperty(jsonObject);
        } catch (Exception exception) {
            ErrorReporter.getInstance().report(exception);
        }

        return null;
    }

    /**
     * An unresolved path returns an empty list. Otherwise object.obj and object.mtl are each
     * written into ObjModelCache only when their read succeeded, so a failed read leaves the
     * cached copy as it was. evict and getMaterials run after both writes on every call.
     */
    public List<AcsD3MaterialOnVO> loadD3Materials(long productCode) {
        List<AcsD3MaterialOnVO> acsD3MaterialOnVOs = new ArrayList<AcsD3MaterialOnVO>();

        String productPath = resolveProductPath(productCode);
        if (productPath == null) {
            return acsD3MaterialOnVOs;
        }

        String modulePath = productPath + "/Module";

        String objPath = objPath(modulePath);
        String objString = readRemoteText(objPath);

        if (objString != null) {
            ObjModelCache.getInstance().overwriteFile(productCode, "object.obj", objString);
        }

        String mtlPath = mtlPath(modulePath);
        String mtlString = readRemoteText(mtlPath);

        if (mtlString != null) {
            ObjModelCache.getInstance().overwriteFile(productCode, "object.mtl", mtlString);
        }

        ObjModelCache.getInstance().evict(productCode);
        acsD3MaterialOnVOs = ObjModelCache.getInstance().getMaterials(productCode);


        return acsD3MaterialOnVOs;
    }

    /**
     * Returns the first texture in listing order, or null when none loaded. AcsException passes
     * through, and other exceptions are reported and give null.
     */
    public NamedImage loadFirstTexture(long productCode) throws AcsException {
        try {
            List<NamedImage> namedImages = loadTextures(productCode);
            if (namedImages.size() <= 0) {
                return null;
            }

            NamedImage namedImage = namedImages.get(0);
            ObjModelCache.getInstance().saveMaps(productCode, namedImages);

            return namedImage;
        } catch (AcsException exception) {
            throw exception;
        } catch (Exception exception) {
            ErrorReporter.getInstance().report(exception);
        }

        return null;
    }
}
