/*
 * Loads, caches and writes 3D model data kept per model id in a folder under the product
 * directory, where each folder may hold object.obj, object.mtl, a maps folder and
 * Detail/Front.jpg. parseObjModel reads object.obj into one AcsD3MaterialOnVO per run of face
 * lines, taking colours and texture names from object.mtl through loadMaterials. Each run holds
 * flat triangle positions, smoothed per-corner normals and flipped texture coordinates. The parsed
 * lists are kept in materialsByModel and handed out only as clones until evict drops them.
 * buildRenderModels pairs each list entry with its map bitmap to make MeshData, and the other
 * public methods save or read the files in a model folder.
 */
package app.house;

import android.graphics.Bitmap;

import com.jalbevik.acs.common.vo.load.AcsD3Bitmaps;
import com.jalbevik.acs.common.vo.load.AcsD3MaterialOnVO;
import com.jalbevik.acs.common.vo.load.AcsD3MaterialVO;
import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.m2m.iss.ccp.components.util.common.CcpFileUO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.crop.GeometryData;
import app.crop.MeshData;

import app.floorplan.NamedImage;

import app.util.BitmapUtil;
import app.util.FileNameUtils;
import app.util.StoragePaths;
import app.util.StringUtils2;

import app.error.ErrorReporter;

public class ObjModelCache extends MapFileStore {

    /**
     * Created when the class loads, so the base directory is created before any caller can reach
     * the cache.
     */
    private static ObjModelCache instance = new ObjModelCache();
    /**
     * Parsed meshes keyed by model id, filled by parseObjModel and cleared per id by evict.
     * getMaterials and evict lock on this map, and callers receive clones made by copyMaterials
     * rather than the stored entries.
     */
    private Map<Long, List<AcsD3MaterialOnVO>> materialsByModel = new HashMap<Long, List<AcsD3MaterialOnVO>>();

    private ObjModelCache(){
        try {
            String cacheDir = getBaseDir();
            // A failure here is only reported, so the instance still exists and later writes may
            // fail on their own.
            CcpFileUO.getInstance().creatDirectory(cacheDir);
        }catch (Exception ex){
            ErrorReporter.getInstance().report(ex);
        }
    }

    public static ObjModelCache getInstance(){
        return instance;
    }

    private int resolveVertexIndex(String value, ArrayList<Float> vertexList) {
        // OBJ vertex indices start at 1, so a positive value is shifted down by one; for example
        // "3" becomes 2. A negative value counts back from the vertices read so far: "-1" with 12
        // floats stored (4 vertices) gives -1 + 4 = 3, the last vertex.
        int idx = Integer.parseInt(value);
        if (idx > 0) {
            idx--;
        } else {
            // 非正数索引相对于当前已有的顶点数量
            idx += (vertexList.size() / 3);
        }
        return idx;
    }

    private int resolveTexIndex(String value, ArrayList<Float> uvList) {
        // Same rule as resolveVertexIndex but over pairs of floats: "-2" with 10 floats stored (5
        // coordinates) gives -2 + 5 = 3, which the caller doubles to read floats 6 and 7.
        int idx = Integer.parseInt(value);
        if (idx > 0) {
            idx--;
        } else {
            // 非正数索引相对于当前已有的纹理坐标数量
            idx += (uvList.size() / 2);
        }
        return idx;
    }

    /**
     * 将颜色分量限制在0.85以内
     */
    private float clampComponent(float value) {
        // Only the top is limited: 0.9 becomes 0.85, while 0.4 or a negative value passes through
        // unchanged.
        if (value > 0.85f) {
            return 0.85f;
        }
        return value;
    }

    private void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception ex) {
                // A close failure is reported instead of thrown, so it cannot hide an exception
                // already raised in the caller's try block.
                ErrorReporter.getInstance().report(ex);
            }
        }
    }

    /**
     * Writes content to <base>/<id>/<saveName>. With isReplaced false an existing file is kept.
     * Negative ids and blank names or content are ignored.
     */
    private void cacheFile(long leaseModelId, String saveName, String content, boolean isReplaced) throws FileNotFoundException, UnsupportedEncodingException, IOException {
        if (leaseModelId < 0) {
            return;
        }
        if (StringUtils2.getInstance().isBlank(saveName)) {
            return;
        }

        if (StringUtils2.getInstance().isBlank(content)) {
            return;
        }
        String baseDir = getBaseDir();
        String path = baseDir + "/" + leaseModelId;
        String savePath = path + "/" + saveName;
        CcpFileUO fileUO = CcpFileUO.getInstance();
        // With isReplaced false an existing file of that name is left as it is and the new content
        // is dropped.
        if (isReplaced) {
            //直接保存
            fileUO.saveFile(content, savePath);
        } else {
            //保存之前判断是否存在
            if (!fileUO.isExist(savePath)) {
                CcpFileUO.getInstance().saveFile(content, savePath);
            }
        }
    }

    /**
     * 保存模型文件，已存在时覆盖
     *
     * @param leaseModelId 模型id
     * @param saveName     存储文件名（不是全路径）
     * @param content      文件内容
     */
    public void overwriteFile(long leaseModelId, String saveName, String content) {
        if (leaseModelId < 0) {
            return;
        }
        try {
            // cacheFile's checked exceptions are reported here, so callers never see a failed
            // write.
            cacheFile(leaseModelId, saveName, content, true);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }

    }

    public Bitmap getFrontImage(long leaseModelId) {
        if (leaseModelId < 0) {
            return null;
        }

        try {
            // Reads the same Detail/Front.jpg path that saveFrontImage writes; any load error is
            // reported and gives null.
            String fileName = getBaseDir() + "/" + leaseModelId + "/Detail/Front.jpg";
            return BitmapUtil.getInstance().loadFileBitmap(fileName);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
        return null;
    }

    public void saveFrontImage(long leaseModelId, Bitmap bitmap) {
        if (leaseModelId < 0) {
            return;
        }

        if (bitmap == null) {
            return;
        }

        String baseDir = getBaseDir();
        String path = baseDir + "/" + leaseModelId;

        String filePath = path + "/Detail/Front.jpg";

        // An image that is already saved is kept, so calling this again with a new bitmap does not
        // replace it.
        if (!CcpFileUO.getInstance().isExist(filePath)) {
            BitmapUtil.getInstance().saveJpeg(bitmap, filePath);
        }
    }

    public void saveMaps(long leaseModelId, List<NamedImage> images) {
        if (leaseModelId < 0) {
            return;
        }
        try {
            // Bitmaps go into the maps folder of the model, the same folder buildRenderModels and
            // getFirstTexture read them from.
            String mapDir = getBaseDir() + "/" + leaseModelId + "/maps";

            saveMapBitmaps(mapDir, images);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    private String getModelDir(long leaseModelId) {
        String root = getBaseDir();
        // Returns null when the storage directory is not available, and every caller of this
        // method stops at that point.
        if (root == null) {
            return null;
        }
        String path = root + "/" + leaseModelId;
        return path;
    }

    private String getBaseDir() {
        return StoragePaths.getInstance().getProductDirectory();
    }

    public boolean isCached(long leaseModelId) {
        // Only checks that the model folder exists, not that object.obj or object.mtl are inside
        // it.
        String modelDir = getBaseDir() + "/" + leaseModelId;
        CcpFileUO fileUO = CcpFileUO.getInstance();
        return fileUO.isExist(modelDir);
    }

    public void evict(long leaseModelId) {
        synchronized (materialsByModel) {
            // Only the parsed copy in memory is dropped; the files stay, so the next getMaterials
            // reads object.obj again.
            materialsByModel.remove(leaseModelId);
        }
    }

    public List<MeshData> buildRenderModels(long leaseModelId) {
        List<MeshData> list = new ArrayList<MeshData>();
        if (leaseModelId == -1) {
            return list;
        }
        try {
            String modelDir = getModelDir(leaseModelId);
            if (modelDir == null) {
                return list;
            }
            // All map bitmaps of the model are loaded once and looked up below by each material's
            // bitmap name.
            List<NamedImage> bitmapList = loadMapBitmaps(modelDir);
            AcsD3Bitmaps d3Bitmaps = new AcsD3Bitmaps(bitmapList);

            List<AcsD3MaterialOnVO> materials = this.getMaterials(leaseModelId);

            for (AcsD3MaterialOnVO d3MaterialVO : materials) {
                AcsD3MaterialVO material = d3MaterialVO.getMaterial();
                // A face run whose usemtl name was not in object.mtl, or which came before any
                // usemtl, has a null material; a default AcsD3MaterialVO stands in for it so the
                // mesh is still built.
                if (material == null) {
                    material = new AcsD3MaterialVO();
                }
                GeometryData geometry = new GeometryData();
                geometry.setPositions(material.getAmbient());
                geometry.setNormals(material.getDiffuse());
                geometry.setTexCoords(material.getSpeculer());
                geometry.setScale(material.getShininess());
                // The texture is matched by the file name set from a map_Kd, map_refl or map_d
                // line of object.mtl.
                geometry.setMaterial(d3Bitmaps.getBitmap(material.getBmpName()));
                MeshData mesh = new MeshData(d3MaterialVO.getVertices(), d3MaterialVO.getNormals(), d3MaterialVO.getTexCoors(), geometry);

                list.add(mesh);
            }
        } catch (Exception ex) {
            // An error part way through is reported and the meshes built so far are still
            // returned.
            ErrorReporter.getInstance().report(ex);
        }
        return list;
    }

    public NamedImage getFirstTexture(long leaseModelId) {
        String modelDir = getModelDir(leaseModelId);
        if (modelDir == null) {
            return null;
        }
        List<NamedImage> bitmapList = loadMapBitmaps(modelDir);
        // Returns null when the maps folder gives no bitmaps; otherwise the first entry of the
        // list loadMapBitmaps returns.
        if (bitmapList.size() <= 0) {
            return null;
        } else {
            return bitmapList.get(0);
        }
    }

    public List<AcsD3MaterialOnVO> getMaterials(long leaseModelId) {
        synchronized (materialsByModel) {
            // Holding the lock over the whole parse means two callers asking for an id that is not
            // cached yet cannot both read the file at once.
            return this.parseObjModel(leaseModelId);
        }
    }

    private List<AcsD3MaterialOnVO> copyMaterials(long l) {
        List<AcsD3MaterialOnVO> copyd3list = new ArrayList<AcsD3MaterialOnVO>();

        // Returns an empty list when the id has not been parsed, which parseObjModel treats as a
        // sign to read the file.
        List<AcsD3MaterialOnVO> dlist = materialsByModel.get(l);
        if (dlist == null) {
            return copyd3list;
        }
        for (AcsD3MaterialOnVO ond3VO : dlist) {
            // Each entry is cloned, so changes a caller makes to a returned entry stay out of the
            // stored list.
            AcsD3MaterialOnVO copy = ond3VO.clone();
            copyd3list.add(copy);
        }
        return copyd3list;
    }

    /**
     * Turns the data gathered for one run of face lines into a finished AcsD3MaterialOnVO and
     * empties the per-run lists so the next run starts fresh. The list of all file positions and
     * the list of all texture coordinates are not passed in and are not cleared, because OBJ
     * indices count over the whole file.
     */
    private void buildMesh(List<AcsD3MaterialOnVO> d3MaterialVOList, ArrayList<Float> vertices, ArrayList<Float> uvs,
            ArrayList<Integer> indexs, HashMap<Integer, HashSet<AcsVector3f>> normals, AcsD3MaterialVO d3MaterialVO) {
        int size = vertices.size();
        float[] t = new float[size];
        for (int i = 0; i < size; i++) {
            t[i] = vertices.get(i);
        }
        vertices.clear();
        // Three floats per face corner, so this array is as long as the corner position array t.
        float[] normalResults = new float[indexs.size() * 3];

        int n = 0;
        for (Integer in : indexs) {
            // Every index in indexs was put into normals by the same face that added it, so this
            // lookup finds a set. The set holds the normals of all faces in this run that share
            // the vertex.
            HashSet<AcsVector3f> normalList = normals.get(in);

            float[] vec = this.normalizedSum(normalList);

            normalResults[n++] = vec[0];
            normalResults[n++] = vec[1];
            normalResults[n++] = vec[2];
        }
        // normals is keyed by file-wide vertex index, so clearing it keeps faces of the next run
        // from smoothing with this one.
        normals.clear();
        indexs.clear();

        float[] uvsResults = new float[uvs.size()];
        for (int i = 0; i < uvsResults.length; i++) {
            uvsResults[i] = uvs.get(i);
        }
        uvs.clear();
        AcsD3MaterialOnVO materialVO = new AcsD3MaterialOnVO(t, normalResults, uvsResults, d3MaterialVO);
        d3MaterialVOList.add(materialVO);
    }

    /**
     * Adds the unit face normals that meet at one vertex and rescales the sum to length 1. For
     * example, (0,0,1) and (1,0,0) sum to (1,0,1), which becomes about (0.707, 0, 0.707).
     */
    private float[] normalizedSum(Set<AcsVector3f> vectorSet) {
        float[] sum = new float[3];
        for (AcsVector3f vec : vectorSet) {
            sum[0] += vec.x;
            sum[1] += vec.y;
            sum[2] += vec.z;
        }
        return normalize(sum);
    }

    // 点乘x*y =x<sub>1</sub>*y<sub>1</sub>+ x<sub>2</sub>*y<sub>2</sub> +
    // x<sub>3</sub>*y<sub>3</sub>
    // 叉乘，以x=(x<sub>1</sub>,x<sub>2</sub>,x<sub>3</sub>)和y=(y<sub>1</sub>,y<sub>2</sub>,y<sub>3</sub>)为例
    // x*y = (x<sub>2</sub>*y<sub>3</sub>-x<sub>3</sub>*y<sub>2</sub>,
    // x<sub>3</sub>*y<sub>1</sub>-x<sub>1</sub>*y<sub>3</sub>，
    // x<sub>1</sub>*y<sub>2</sub>-x<sub>2</sub>*y<sub>1</sub>)
    // 向量长度:|x|=sqrt((x<sub>1</sub>)<sup>2</sup>+
    // (x<sub>2</sub>)<sup>2</sup>+(x<sub>3</sub>)<sup>2</sup>)
    private float[] crossProduct(float a1, float a2, float a3, float b1, float b2, float b3) {
        // For edges (1,0,0) and (0,1,0) this gives (0,0,1): corners listed counter-clockwise when
        // seen from one side give a normal that points toward that side.
        float[] vec = new float[3];
        vec[0] = a2 * b3 - a3 * b2;
        vec[1] = a3 * b1 - a1 * b3;
        vec[2] = a1 * b2 - a2 * b1;
        return vec;
    }

    private float[] normalize(float[] vec) {
        float x = vec[0];
        float y = vec[1];
        float z = vec[2];
        float length = (float) Math.sqrt((double) (x * x + y * y + z * z));
        // A triangle with zero area has a zero cross product; returning (0,0,0) avoids dividing by
        // zero, and that face then adds nothing to a vertex normal sum.
        if (length == 0) {
            return new float[] { 0f, 0f, 0f };
        }
        float[] retVector = new float[3];
        retVector[0] = vec[0] / length;
        retVector[1] = vec[1] / length;
        retVector[2] = vec[2] / length;
        return retVector;
    }

    private HashMap<String, AcsD3MaterialVO> loadMaterials(String modelFileDir) {
        HashMap<String, AcsD3MaterialVO> map = new HashMap<String, AcsD3MaterialVO>();
        if (modelFileDir == null) {
            return map;
        }

        FileInputStream inputStream = null;
        try {
            String mtlFileName = modelFileDir + "/object.mtl";
            File mtlFile = new File(mtlFileName);
            if (!mtlFile.exists()) {
                return map;
            }

            inputStream = new FileInputStream(mtlFile);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader buffreader = new BufferedReader(inputStreamReader);
            AcsD3MaterialVO vo = null;
            // The opacity from the latest d line is kept as the fourth value of every later Ka, Kd
            // and Ks colour. It is not reset at newmtl, so it carries into the next material. For
            // example, "d 0.5" then "Kd 1 0.2 0.3" stores {0.85, 0.2, 0.3, 0.5}.
            float dValue = 1.0f;
            String line;
            while ((line = buffreader.readLine()) != null) {
                // Trimming first stops leading spaces or tabs from giving an empty first token.
                String[] temp = line.trim().split("\\s+", 0);
                if (temp[0].equals("newmtl")) {
                    vo = new AcsD3MaterialVO();
                    // The material is keyed by its newmtl name; the lines after it up to the next
                    // newmtl fill this object in.
                    map.put(temp[1], vo);
                } else if (temp[0].equals("d")) {
                    dValue = Float.parseFloat(temp[1]);
                } else if (temp[0].equals("Ka")) {
                    vo.setAmbient(new float[] { clampComponent(Float.parseFloat(temp[1])),
                            clampComponent(Float.parseFloat(temp[2])), clampComponent(Float.parseFloat(temp[3])), dValue });
                } else if (temp[0].equals("Kd")) {
                    vo.setDiffuse(new float[] { clampComponent(Float.parseFloat(temp[1])),
                            clampComponent(Float.parseFloat(temp[2])), clampComponent(Float.parseFloat(temp[3])), dValue });
                } else if (temp[0].equals("Ks")) {
                    vo.setSpeculer(new float[] { clampComponent(Float.parseFloat(temp[1])),
                            clampComponent(Float.parseFloat(temp[2])), clampComponent(Float.parseFloat(temp[3])), dValue });
                } else if (temp[0].equals("Ns")) {
                    // Shininess is kept unclamped, as a one-element array.
                    vo.setShininess(new float[] { Float.parseFloat(temp[1]) * 1 });
                } else if (temp[0].equals("map_Kd") || temp[0].equals("map_refl") || temp[0].equals("map_d")) {
                    String fileName = FileNameUtils.getInstance().getFileName(temp[1]);
                    // Any of these three map keys sets the bitmap name, and the last such line in
                    // a material wins.
                    vo.setBmpName(fileName);
                }
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        } finally {
            closeQuietly(inputStream);
        }
        return map;
    }

    public List<AcsD3MaterialOnVO> parseObjModel(long leaseModelId) {
        // Cached meshes are returned at once as clones. An empty result, whether never parsed or
        // parsed to nothing, leads to reading the file again.
        List<AcsD3MaterialOnVO> d3MaterialVOList = copyMaterials(leaseModelId);

        if (d3MaterialVOList.size() > 0) {
            return d3MaterialVOList;
        }
        String modelFileDir = getModelDir(leaseModelId);
        if (modelFileDir == null) {
            return d3MaterialVOList;
        }
        FileInputStream inputStream = null;
        try {
            ArrayList<Float> vertices = new ArrayList<Float>();
            ArrayList<Integer> indexs = new ArrayList<Integer>();
            // Corner positions of the current run only: three floats for each of the three corners
            // of each face. vertices holds every v line of the file.
            ArrayList<Float> verts = new ArrayList<Float>();
            // For each file-wide vertex index used in the current run, the unit normals of the
            // faces that touch it.
            HashMap<Integer, HashSet<AcsVector3f>> nMap = new HashMap<Integer, HashSet<AcsVector3f>>();
            ArrayList<Float> texCoords = new ArrayList<Float>();
            ArrayList<Float> uvs = new ArrayList<Float>();

            HashMap<String, AcsD3MaterialVO> materialMap = null;
            AcsD3MaterialVO d3MaterialVO = null;
            boolean hasFace = false;

            String mtllib = null;
            String objFileName = modelFileDir + "/object.obj";
            File objFile = new File(objFileName);
            if (!objFile.exists()) {
                return d3MaterialVOList;
            }

            inputStream = new FileInputStream(objFile);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader buffreader = new BufferedReader(inputStreamReader);
            materialMap = new HashMap<String, AcsD3MaterialVO>();
            String line;
            while ((line = buffreader.readLine()) != null) {
                // 单行解析出错时记录错误并继续解析下一行
                try {
                    String[] tmp = line.split("[ ]+");
                    // A run of face lines ends at the first line that is not f or s, including a
                    // blank line. The run is built before this line is handled, so a usemtl that
                    // follows still leaves the finished run with the material that was active
                    // during its faces.
                    if (hasFace && !tmp[0].equals("f") && !tmp[0].equals("s")) {
                        // 这时一个模型结束了
                        hasFace = false;
                        buildMesh(d3MaterialVOList, verts, uvs, indexs, nMap, d3MaterialVO);
                    }

                    if (tmp[0].equals("mtllib")) {
                        mtllib = tmp[1];
                        // The named library is only checked for being non-empty; loadMaterials
                        // always reads object.mtl in the model folder. Without a mtllib line
                        // materialMap stays empty, and every usemtl then gives null.
                        if (mtllib != null && !mtllib.equals("")) {
                            //load materials
                            materialMap = loadMaterials(modelFileDir);
                        }
                    } else if (tmp[0].equals("usemtl")) {
                        d3MaterialVO = materialMap.get(tmp[1]);
                    } else if (tmp[0].trim().equals("v")) {
                        vertices.add(Float.parseFloat(tmp[1]));
                        vertices.add(Float.parseFloat(tmp[2]));
                        vertices.add(Float.parseFloat(tmp[3]));
                    } else if (tmp[0].trim().equals("vt")) {
                        texCoords.add(Float.parseFloat(tmp[1]));
                        // Flips V so that 0 and 1 swap ends, for example 0.25 becomes 0.75.
                        texCoords.add(1 - Float.parseFloat(tmp[2])); // 翻转纹理坐标Y轴
                    } else if (tmp[0].trim().equals("f")) {
                        hasFace = true;
                        // 顶点索引
                        int[] t = new int[3];

                        // Only the first three corners of an f line are read. Of each "v/vt/vn"
                        // corner the vertex part is used here, and the vn part is never read
                        // because normals are computed from the positions.
                        String[] tt = tmp[1].split("/");
                        t[0] = resolveVertexIndex(tt[0], vertices);
                        float x0 = vertices.get(t[0] * 3 + 0);
                        float y0 = vertices.get(t[0] * 3 + 1);
                        float z0 = vertices.get(t[0] * 3 + 2);

                        tt = tmp[2].split("/");
                        t[1] = resolveVertexIndex(tt[0], vertices);
                        float x1 = vertices.get(t[1] * 3 + 0);
                        float y1 = vertices.get(t[1] * 3 + 1);
                        float z1 = vertices.get(t[1] * 3 + 2);

                        tt = tmp[3].split("/");
                        t[2] = resolveVertexIndex(tt[0], vertices);
                        float x2 = vertices.get(t[2] * 3 + 0);
                        float y2 = vertices.get(t[2] * 3 + 1);
                        float z2 = vertices.get(t[2] * 3 + 2);
                        verts.add(x0);
                        verts.add(y0);
                        verts.add(z0);
                        verts.add(x1);
                        verts.add(y1);
                        verts.add(z1);
                        verts.add(x2);
                        verts.add(y2);
                        verts.add(z2);

                        indexs.add(t[0]);
                        indexs.add(t[1]);
                        indexs.add(t[2]);

                        // 法线
                        float[] normalTemp = this.normalize(this.crossProduct(
                                x1 - x0,
                                y1 - y0,
                                z1 - z0,
                                x2 - x0,
                                y2 - y0,
                                z2 - z0));
                        // The unit face normal is recorded under each corner's vertex index so
                        // buildMesh can average the normals of all faces sharing that vertex.
                        for (int i : t) {
                            HashSet<AcsVector3f> nList = nMap.get(i);
                            if (nList == null) {
                                nList = new HashSet<AcsVector3f>();
                            }
                            AcsVector3f vec = new AcsVector3f(normalTemp[0], normalTemp[1], normalTemp[2]);
                            nList.add(vec);
                            nMap.put(i, nList);
                        }

                        // 纹理坐标索引
                        try {
                            // A corner written as just "5" has no second part, so this throws. The
                            // catch below reports it and the face keeps its positions and normals
                            // but adds no texture coordinates.
                            String tex = tmp[1].split("/")[1];
                            if (!tex.equals("")) {
                                int idx = resolveTexIndex(tex, texCoords) * 2;
                                uvs.add(texCoords.get(idx));
                                uvs.add(texCoords.get(idx + 1));
                            }
                            tex = tmp[2].split("/")[1];
                            if (!tex.equals("")) {
                                int idx = resolveTexIndex(tex, texCoords) * 2;
                                uvs.add(texCoords.get(idx));
                                uvs.add(texCoords.get(idx + 1));
                            }
                            tex = tmp[3].split("/")[1];
                            if (!tex.equals("")) {
                                int idx = resolveTexIndex(tex, texCoords) * 2;
                                uvs.add(texCoords.get(idx));
                                uvs.add(texCoords.get(idx + 1));
                            }
                        } catch (Exception e) {
                            ErrorReporter.getInstance().report(e);
                        }
                    }
                } catch (Exception ex) {
                    // A malformed line is reported and skipped, so one bad line does not end the
                    // parse.
                    ErrorReporter.getInstance().report(ex);
                }
            }
            // A file that ends on face lines has no later line to close its last run, so that run
            // is built here.
            if (hasFace) {
                buildMesh(d3MaterialVOList, verts, uvs, indexs, nMap, d3MaterialVO);
            }

            // Not reached when the file cannot be opened or read, so nothing is cached and the
            // copy below comes back empty.
            materialsByModel.put(leaseModelId, d3MaterialVOList);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        } finally {
            closeQuietly(inputStream);
        }

        return this.copyMaterials(leaseModelId);
    }

}
