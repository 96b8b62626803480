/*
 * Builds a wall as a prism: four foot corners from a plan quad are raised to the ruler's wall
 * height. Construction makes four side faces, registers each in WallFinder under the wall's name
 * and owning floor, and then precomputes the top surface, the mirrored copies (y negated, vertex
 * order reversed) for floor reflections, and one triangle list for the shadow pass. Door and
 * window openings and texture coordinates are built lazily on first draw. The clear, reset,
 * refresh and rebuild methods only drop them, so the next draw rebuilds them. draw, drawMirrors
 * and drawShadowOnly are the three render passes.
 */
package app.ceiling;

import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.jni.d3.JniD3ShaderFactory;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderLightVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderMirrorVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderTextureVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderVO;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import app.acs.webview.SceneRenderer;
import app.camera.CameraManager;
import app.crop.PictureItem;
import app.crop.RotatableTexture;
import app.crop.RulerManager;
import app.crop.TextureHolder;
import app.crop.WallFinder;
import app.error.ErrorReporter;
import app.floorplan.BufferHolder;
import app.floorplan.Face;
import app.floorplan.MeshBuffer;
import app.floorplan.Point3D;
import app.furniture.WallFurniture;
import app.geometry.LineSegment;
import app.util.GeometryHelper;

/**
 * 墙体：把2D墙线的墙脚四角拉伸到墙高得到的棱柱。
 * 正面、镜面与两个端面各是一个壁面（Wall），命名为“墙名_面”，登记在 WallFinder 中，属于所在楼层；
 * 壁面上嵌入的门窗在绘制时作为洞口挖去。
 */
public class WallRecord {

	/** 正面 */
	private static final int FRONT = 0;
	/** 镜面 */
	private static final int MIRROR = 1;
	/** 起点端面 */
	private static final int START = 2;
	/** 终点端面 */
	private static final int END = 3;

	/** 墙名称 */
	private String name = null;
	/** 2D墙线 */
	private LineSegment bounds = null;
	/** 所在楼层 */
	private ShadowFloor context = null;
	/** 是否固化（独立墙线） */
	private boolean fixed = false;
	/** 墙高 */
	private float height = 0;
	/** 墙脚四角（y为0）：起点正侧、终点正侧、终点镜侧、起点镜侧 */
	private AcsVector3f[] corners = new AcsVector3f[4];
	/** 四个壁面：正面、镜面、起点端面、终点端面 */
	private Wall[] faces = new Wall[4];
	/** 各壁面的纹理坐标（随纹理重建） */
	private FloatBuffer[] uvBuffers = null;
	/** 各壁面镜像的纹理坐标 */
	private FloatBuffer[] mirrorUvBuffers = null;
	/** 各壁面镜像的顶点 */
	private FloatBuffer[] mirrorPositions = new FloatBuffer[4];
	/** 各壁面镜像的法线 */
	private FloatBuffer[] mirrorNormals = new FloatBuffer[4];
	/** 顶面顶点、法线，及其镜像 */
	private FloatBuffer topPositions = null;
	private FloatBuffer topNormals = null;
	private FloatBuffer topMirrorPositions = null;
	private FloatBuffer topMirrorNormals = null;
	/** 阴影顶点（全部面的三角形） */
	private FloatBuffer shadowPositions = null;
	/** 阴影顶点数量 */
	private int shadowCount = 0;
	/** 正面、镜面的洞口，及其镜像（随门窗重建） */
	private BufferHolder[] holes = null;

	/**
	 * 墙体构建器
	 *
	 * @param shape 2D墙线
	 * @param quad 墙脚四角（x, y, 0）×4：起点正侧、终点正侧、终点镜侧、起点镜侧
	 * @param label 墙名称
	 * @param floor 所在楼层
	 */
	public WallRecord(LineSegment shape, float[] quad, String label, ShadowFloor floor) {
		// Delegates with fixed set to false.
		this(shape, quad, label, floor, false);
	}

	/**
	 * 墙体构建器
	 *
	 * @param shape 2D墙线
	 * @param quad 墙脚四角
	 * @param label 墙名称
	 * @param floor 所在楼层
	 * @param fixed 是否固化
	 */
	public WallRecord(LineSegment shape, float[] quad, String label, ShadowFloor floor, boolean fixed) {
		this.name = label;
		this.bounds = shape;
		this.context = floor;
		this.fixed = fixed;
		// The height is read once, so a later ruler change leaves this wall's geometry as it is.
		this.height = RulerManager.getInstance().getWallHeight();
		// If any step fails, the error is reported and later fields may stay null; draw,
		// drawMirrors and drawShadowOnly check for this before drawing.
		try {
			// 平面坐标 (x, y) 映射到水平面 (x, 0, -y)
			for (int i = 0; i < 4; i++) {
				// quad holds twelve floats, three per corner; plan y becomes negative z, e.g. plan
				// (3, 2) gives (3, 0, -2).
				corners[i] = new AcsVector3f(quad[i * 3], 0, -quad[i * 3 + 1]);
			}
			// Each face spans two consecutive foot corners walking around the loop 0, 1, 2, 3, so
			// the four faces close the prism.
			faces[FRONT] = buildFace("front", Face.FRONT, corners[0], corners[1]);
			faces[MIRROR] = buildFace("back", Face.BACK, corners[2], corners[3]);
			faces[START] = buildFace("left", Face.LEFT, corners[3], corners[0]);
			faces[END] = buildFace("right", Face.RIGHT, corners[1], corners[2]);
			buildTop();
			// Runs last because it reads every face's vertices and topPositions.
			buildShadow();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 构建一个壁面并登记
	 *
	 * @param suffix 名称后缀
	 * @param kind 壁面类型
	 * @param from 墙脚起点
	 * @param to 墙脚终点
	 * @return 壁面
	 */
	private Wall buildFace(String suffix, Face kind, AcsVector3f from, AcsVector3f to) {
		// 三角带顺序：底起点、底终点、顶起点、顶终点
		AcsVector3f[] data = new AcsVector3f[] {
				new AcsVector3f(from.x, 0, from.z),
				new AcsVector3f(to.x, 0, to.z),
				new AcsVector3f(from.x, height, from.z),
				new AcsVector3f(to.x, height, to.z)
		};
		// 壁面朝向角（平面坐标，与天花板壁面相同取终点到起点）
		Float angle = GeometryHelper.getInstance().getDirectionAngle(new Point3D(to.x, -to.z, 0), new Point3D(from.x, -from.z, 0));
		// A null angle falls back to 0; the face name is the wall name plus a suffix, e.g.
		// label_front.
		Wall face = new Wall(name + "_" + suffix, data, (angle == null) ? 0 : angle, bounds, kind);
		// 法线朝向棱柱之外
		AcsVector3f normal = GeometryHelper.getInstance().computeTriangleNormal(data[0], data[1], data[2]);
		// outward points from the foot centre to the midpoint of this face's foot; e.g. centre
		// (0,0,0) and midpoint (0,0,1) give (0,0,1), so a normal of (0,0,-1) has dot -1 and is
		// flipped to (0,0,1).
		AcsVector3f outward = from.add(to).multiK(0.5f).minus(getFootCenter());
		if (normal.dot(outward) < 0) {
			normal = normal.multiK(-1);
		}
		face.setPlaneNormal(normal);
		face.setOwner(context);
		// Each wall registers all four of its faces during construction.
		WallFinder.getInstance().add(face);
		// 镜像：y取反，顶点逆序
		float[] triangles = GeometryHelper.getInstance().toTriangleList(face.getVertices());
		mirrorPositions[faceIndex(kind)] = GeometryHelper.getInstance().toFloatBuffer(mirror(triangles));
		// Each mirrored vertex gets the normal with y negated; triangles.length / 3 is the vertex
		// count.
		mirrorNormals[faceIndex(kind)] = GeometryHelper.getInstance().toFloatBuffer(repeat(normal.x, -normal.y, normal.z, triangles.length / 3));
		return face;
	}

	/**
	 * 壁面类型对应的序号
	 */
	private int faceIndex(Face kind) {
		// FRONT, BACK and LEFT map to their slots; any other kind maps to END.
		if (kind == Face.FRONT) {
			return FRONT;
		}
		if (kind == Face.BACK) {
			return MIRROR;
		}
		if (kind == Face.LEFT) {
			return START;
		}
		return END;
	}

	/**
	 * 墙脚中心
	 */
	private AcsVector3f getFootCenter() {
		// Average of the four foot corners, used to decide which way is outward.
		return corners[0].add(corners[1]).add(corners[2]).add(corners[3]).multiK(0.25f);
	}

	/**
	 * 构建顶面
	 */
	private void buildTop() {
		// Corners go in strip order 0, 1, 3, 2, so consecutive triples 0-1-3 and 1-3-2 split the
		// top quad along its 1-3 diagonal without crossing.
		float[] strip = new float[] {
				corners[0].x, height, corners[0].z,
				corners[1].x, height, corners[1].z,
				corners[3].x, height, corners[3].z,
				corners[2].x, height, corners[2].z
		};
		float[] triangles = GeometryHelper.getInstance().toTriangleList(strip);
		int count = triangles.length / 3;
		topPositions = GeometryHelper.getInstance().toFloatBuffer(triangles);
		// Top normals all point up, and the mirrored ones point down.
		topNormals = GeometryHelper.getInstance().toFloatBuffer(repeat(0, 1, 0, count));
		topMirrorPositions = GeometryHelper.getInstance().toFloatBuffer(mirror(triangles));
		topMirrorNormals = GeometryHelper.getInstance().toFloatBuffer(repeat(0, -1, 0, count));
	}

	/**
	 * 构建阴影顶点：全部壁面与顶面的三角形
	 */
	private void buildShadow() {
		List<float[]> parts = new ArrayList<float[]>();
		int total = 0;
		for (Wall face : faces) {
			float[] triangles = GeometryHelper.getInstance().toTriangleList(face.getVertices());
			parts.add(triangles);
			total += triangles.length;
		}
		// Copies the top vertices out; get moves the buffer position, so it is put back to 0 so
		// that drawing still reads from the start.
		float[] top = new float[topPositions.capacity()];
		topPositions.get(top);
		topPositions.position(0);
		parts.add(top);
		total += top.length;
		float[] result = new float[total];
		int offset = 0;
		for (float[] part : parts) {
			System.arraycopy(part, 0, result, offset, part.length);
			offset += part.length;
		}
		// Counts vertices, three floats each, across the four faces and the top.
		shadowCount = total / 3;
		shadowPositions = GeometryHelper.getInstance().toFloatBuffer(result);
	}

	/**
	 * 镜像三角形列表：y取反，顶点逆序以保持正面朝向
	 */
	private float[] mirror(float[] triangles) {
		// Vertex i goes to slot count - 1 - i with y negated, so triangle A, B, C becomes C', B',
		// A'; reversing the order flips the winding, which offsets the flip of the y mirror, so
		// mirrored faces still face outward.
		int count = triangles.length / 3;
		float[] result = new float[triangles.length];
		for (int i = 0; i < count; i++) {
			int j = count - i - 1;
			result[j * 3] = triangles[i * 3];
			result[j * 3 + 1] = -triangles[i * 3 + 1];
			result[j * 3 + 2] = triangles[i * 3 + 2];
		}
		return result;
	}

	/**
	 * 同一向量重复多次
	 */
	private float[] repeat(float x, float y, float z, int count) {
		float[] result = new float[count * 3];
		for (int i = 0; i < count; i++) {
			result[i * 3] = x;
			result[i * 3 + 1] = y;
			result[i * 3 + 2] = z;
		}
		return result;
	}

	/**
	 * 得到壁面纹理
	 */
	private TextureHolder getTexture(Wall face) {
		// Returns null if the face has no picture item, the item has no texture, or the texture
		// has no cache.
		PictureItem item = face.getModel();
		if (item == null) {
			return null;
		}
		RotatableTexture texture = item.getModel();
		if (texture == null) {
			return null;
		}
		return texture.getCache();
	}

	/**
	 * 按壁面纹理重建纹理坐标：水平方向沿壁面，竖直方向沿墙高
	 */
	private void buildUvs() {
		// Both arrays are replaced together; faces without a textured model keep null entries, and
		// the draw methods then skip the texture.
		uvBuffers = new FloatBuffer[4];
		mirrorUvBuffers = new FloatBuffer[4];
		for (int i = 0; i < 4; i++) {
			Wall face = faces[i];
			PictureItem item = face.getModel();
			if (item == null || item.getModel() == null) {
				continue;
			}
			float[] vertices = face.getVertices();
			float[] triangles = GeometryHelper.getInstance().toTriangleList(vertices);
			// 顶起点为中心，底终点为对角
			AcsVector3f center = new AcsVector3f(vertices[6], vertices[7], vertices[8]);
			AcsVector3f corner = new AcsVector3f(vertices[3], vertices[4], vertices[5]);
			RotatableTexture texture = item.getModel();
			uvBuffers[i] = texture.createPolarUvBuffer(triangles, center, corner);
			// 镜像顶点逆序，纹理坐标随之逆序
			float[] reversed = mirror(triangles);
			for (int j = 1; j < reversed.length; j += 3) {
				reversed[j] = -reversed[j];
			}
			mirrorUvBuffers[i] = texture.createPolarUvBuffer(reversed, center, corner);
		}
	}

	/**
	 * 按门窗重建洞口：正面、镜面，各自正常与镜像
	 */
	private void buildHoles() {
		List<SideFaces> sides = buildFaceList();
		// Slot order is front, back, mirrored front, mirrored back; draw uses slots 0 and 1,
		// drawMirrors slots 2 and 3, and the fill methods use the same numbers.
		holes = new BufferHolder[] {
				toHoles(sides, true, false),
				toHoles(sides, false, false),
				toHoles(sides, true, true),
				toHoles(sides, false, true)
		};
	}

	/**
	 * 洞口转成着色器的子多边形数据：每个洞口两个对角点
	 *
	 * @param sides 洞口
	 * @param front 是否正面
	 * @param mirrored 是否镜像（y取反）
	 * @return 洞口数据
	 */
	private BufferHolder toHoles(List<SideFaces> sides, boolean front, boolean mirrored) {
		BufferHolder holder = new BufferHolder();
		int count = sides.size();
		// With no openings the holder is returned with no counts or buffers set.
		if (count <= 0) {
			return holder;
		}
		int[] counts = new int[count];
		// Six floats per opening: two corners of three coordinates each; every opening has a node
		// count of 2.
		float[] locations = new float[count * 6];
		for (int i = 0; i < count; i++) {
			List<AcsVector3f> points = front ? sides.get(i).getPoints() : sides.get(i).getEdgePoints();
			counts[i] = 2;
			for (int j = 0; j < 2; j++) {
				AcsVector3f point = points.get(j);
				locations[i * 6 + j * 3] = point.x;
				// The mirrored holes negate y to match the mirrored face vertices.
				locations[i * 6 + j * 3 + 1] = mirrored ? -point.y : point.y;
				locations[i * 6 + j * 3 + 2] = point.z;
			}
		}
		// The index count is the number of openings; the vertex count is two per opening.
		holder.setIndexCount(count);
		holder.setIndexBuffer(GeometryHelper.getInstance().toIntBuffer(counts));
		holder.setVertexCount(count * 2);
		holder.setVertexBuffer(GeometryHelper.getInstance().toFloatBuffer(locations));
		return holder;
	}

	/**
	 * 把门窗包围盒投影到壁面上，得到洞口的两个对角点
	 *
	 * @param box 门窗包围盒的角点
	 * @param face 壁面
	 * @return 两个对角点，门窗不在壁面范围内时为空
	 */
	private List<AcsVector3f> projectOpening(AcsVector3f[] box, Wall face) {
		AcsVector3f start = face.getStartPoint();
		AcsVector3f end = face.getEndPoint();
		float dx = end.x - start.x;
		float dz = end.z - start.z;
		// This is the squared length, so dividing the dot product by it gives the position along
		// the face as a fraction; e.g. start (0,0,0), end (4,0,0), corner x 1 gives 4 / 16 = 0.25.
		float length = dx * dx + dz * dz;
		// A face of zero length cannot hold an opening.
		if (length <= 0) {
			return null;
		}
		float minRatio = Float.MAX_VALUE;
		float maxRatio = -Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		for (AcsVector3f corner : box) {
			float ratio = ((corner.x - start.x) * dx + (corner.z - start.z) * dz) / length;
			minRatio = Math.min(minRatio, ratio);
			maxRatio = Math.max(maxRatio, ratio);
			minY = Math.min(minY, corner.y);
			maxY = Math.max(maxY, corner.y);
		}
		// 限制在壁面之内
		minRatio = Math.max(minRatio, 0);
		maxRatio = Math.min(maxRatio, 1);
		minY = Math.max(minY, 0);
		maxY = Math.min(maxY, height);
		if ((minRatio >= maxRatio) || (minY >= maxY)) {
			return null;
		}
		List<AcsVector3f> result = new ArrayList<AcsVector3f>();
		// The lower corner is at the smaller ratio and height, and the upper corner at the larger
		// ones.
		result.add(new AcsVector3f(start.x + dx * minRatio, minY, start.z + dz * minRatio));
		result.add(new AcsVector3f(start.x + dx * maxRatio, maxY, start.z + dz * maxRatio));
		return result;
	}

	/**
	 * 绘制一个面
	 *
	 * @param face 壁面（颜色与灯光）
	 * @param texture 纹理，可为空
	 * @param positions 顶点
	 * @param normals 法线
	 * @param uvs 纹理坐标
	 * @param hole 洞口，可为空
	 * @param count 顶点数量
	 * @param matrix 变换矩阵
	 */
	private void drawFace(Wall face, TextureHolder texture, FloatBuffer positions, FloatBuffer normals,
			FloatBuffer uvs, BufferHolder hole, int count, float[] matrix) {
		// 不在楼层中的墙以相机处的灯光绘制
		if (context == null) {
			// A wall with no floor is lit by the camera light through the texture shader, with no
			// shadow map and no spot lights.
			JniD3ShaderTextureVO vo = new JniD3ShaderTextureVO();
			vo.setFinalMatrix(matrix);
			vo.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());
			vo.setLightLocationBF(CameraManager.getInstance().getLightPositionBuffer());
			vo.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
			vo.setColorBF(face.getColorBuffer());
			vo.setPositionBF(positions);
			vo.setNormalBF(normals);
			if ((texture != null) && (uvs != null)) {
				vo.setTextureBF(uvs);
				vo.setTextureId(texture.getTextureId());
			}
			if (hole != null) {
				vo.setChildrenCount(hole.getIndexCount());
				vo.setChildrenNodeCountBF(hole.getIndexBuffer());
				vo.setChildrenNodeCount(hole.getVertexCount());
				vo.setChildrenNodeLocationBF(hole.getVertexBuffer());
			}
			vo.setAmbientBuffer(ModelObject.ambientBuffer);
			vo.setDiffuseBuffer(ModelObject.diffuseBuffer);
			vo.setSpecularBuffer(ModelObject.specularBuffer);
			vo.setNodeSize(count);
			JniD3ShaderFactory.drawTexture(vo);
			return;
		}
		// On a floor, the face takes the floor's shadow matrix, shadow texture and flood lights,
		// plus the spot lights attached to the face.
		JniD3ShaderLightVO vo = new JniD3ShaderLightVO();
		vo.setFinalMatrix(matrix);
		vo.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());
		vo.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
		vo.setColorBF(face.getColorBuffer());
		vo.setFinalMatrixGY(context.getShadowMatrix());
		vo.setShadowLightLocationBF(context.getLightPositionBuffer());
		vo.setFloodLightCount(context.getFloodCount());
		vo.setFloodLightLocationBF(context.getFloodPositions());
		vo.setTextureShadowId(context.getShadowId());
		vo.setSpotLightCount(face.getLamps().size());
		vo.setSpotLightLocationBF(face.getLampStartBuffer());
		vo.setSpotLightDirectionBF(face.getLampDirectionBuffer());
		vo.setPositionBF(positions);
		vo.setNormalBF(normals);
		if ((texture != null) && (uvs != null)) {
			vo.setTextureBF(uvs);
			vo.setTextureId(texture.getTextureId());
		}
		if (hole != null) {
			vo.setChildrenCount(hole.getIndexCount());
			vo.setChildrenNodeCountBF(hole.getIndexBuffer());
			vo.setChildrenNodeCount(hole.getVertexCount());
			vo.setChildrenNodeLocationBF(hole.getVertexBuffer());
		}
		vo.setAmbientBF(ModelObject.ambientBuffer);
		vo.setDiffuseBF(ModelObject.diffuseBuffer);
		vo.setSpecularBF(ModelObject.specularBuffer);
		vo.setNodeSize(count);
		JniD3ShaderFactory.drawLight(vo);
	}

	/**
	 * 绘制一个面的镜像
	 */
	private void drawMirrorFace(Wall face, TextureHolder texture, FloatBuffer positions, FloatBuffer normals,
			FloatBuffer uvs, BufferHolder hole, int count, float[] matrix) {
		// Only reached from drawMirrors, which returns before here when context is null.
		JniD3ShaderMirrorVO vo = new JniD3ShaderMirrorVO();
		vo.setFinalMatrix(matrix);
		vo.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());
		vo.setLightLocationBF(context.getLightPositionBuffer());
		vo.setCameraLocationBF(SceneRenderer.matrixState.cameraLocation);
		vo.setColorBF(face.getColorBuffer());
		vo.setSpotLightCount(face.getLamps().size());
		// The spot lights use their mirrored positions and directions so they match the mirrored
		// geometry.
		vo.setSpotLightLocationBF(face.getMirroredLampStartBuffer());
		vo.setSpotLightDirectionBF(face.getMirroredLampDirectionBuffer());
		vo.setPositionBF(positions);
		vo.setNormalBF(normals);
		if ((texture != null) && (uvs != null)) {
			vo.setTextureBF(uvs);
			vo.setTextureId(texture.getTextureId());
		}
		if (hole != null) {
			vo.setChildrenCount(hole.getIndexCount());
			vo.setChildrenNodeCountBF(hole.getIndexBuffer());
			vo.setChildrenNodeCount(hole.getVertexCount());
			vo.setChildrenNodeLocationBF(hole.getVertexBuffer());
		}
		vo.setAmbientBF(ModelObject.ambientBuffer);
		vo.setDiffuseBF(ModelObject.diffuseBuffer);
		vo.setSpecularBF(ModelObject.specularBuffer);
		vo.setNodeSize(count);
		JniD3ShaderFactory.drawMirror(vo);
	}

	/**
	 * 把洞口数据写入网格节点
	 */
	private MeshBuffer fillNode(MeshBuffer node, int index) {
		// A null node is passed through; otherwise getHoles may first rebuild the openings.
		if (node == null) {
			return null;
		}
		BufferHolder hole = getHoles()[index];
		node.setIndexCount(hole.getIndexCount());
		node.setVertexCount(hole.getVertexCount());
		node.setIndexBuffer(hole.getIndexBuffer());
		node.setVertexBuffer(hole.getVertexBuffer());
		return node;
	}

	/**
	 * 得到洞口，需要时重建
	 */
	private synchronized BufferHolder[] getHoles() {
		// Synchronized with the invalidation methods, so a clear cannot interleave with a rebuild.
		if (holes == null) {
			buildHoles();
		}
		return holes;
	}

	/**
	 * 得到纹理坐标，需要时重建
	 */
	private synchronized FloatBuffer[] getUvs(boolean mirrored) {
		// Only uvBuffers is checked, since buildUvs always replaces both arrays together.
		if (uvBuffers == null) {
			buildUvs();
		}
		return mirrored ? mirrorUvBuffers : uvBuffers;
	}

	public String getName() {
		return name;
	}

	public ShadowFloor getContext() {
		return context;
	}

	public LineSegment getBounds() {
		return bounds;
	}

	public boolean isFixed() {
		return fixed;
	}

	/**
	 * 所在楼层隐藏时墙也隐藏
	 */
	public boolean isHidden() {
		// A wall without a floor is never hidden.
		return (context != null) && !context.isVisible();
	}

	/**
	 * 墙厚：镜侧起点到正面墙线的距离
	 */
	public float getWidth() {
		// Distance from corner 3 (back side, start) to the front line through corners 0 and 1.
		return GeometryHelper.getInstance().getPointToSegmentDistance(corners[0], corners[1], corners[3]);
	}

	public Wall getFrontFace() {
		return faces[FRONT];
	}

	public Wall getMirrorFace() {
		return faces[MIRROR];
	}

	public Wall getLeftFace() {
		return faces[START];
	}

	public Wall getRightFace() {
		return faces[END];
	}

	/**
	 * 母项墙：与本墙共用同一墙线的另一面墙（相邻房间）
	 *
	 * @return 母项墙，没有时为空
	 */
	public WallRecord getParentLink() {
		// Returns null when the wall line or either of its ends is missing.
		if ((bounds == null) || (bounds.getStart() == null) || (bounds.getEnd() == null)) {
			return null;
		}
		LineSegment reversed = bounds.reverse();
		// Iterates over a copy of the manager's list, so changes to that list during the search do
		// not affect this loop.
		for (WallRecord item : new ArrayList<WallRecord>(WallManager.getInstance().getWalls())) {
			if ((item == this) || (item.getBounds() == null)) {
				continue;
			}
			// Matches a wall line in either direction; the first match is returned.
			if (bounds.equalsByTag(item.getBounds()) || reversed.equalsByTag(item.getBounds())) {
				return item;
			}
		}
		return null;
	}

	public WallRecord getParent() {
		return getParentLink();
	}

	/**
	 * 正面上比例处的点（比例沿墙线从起点量起）
	 */
	public AcsVector3f computeFrontPoint(float ratio) {
		// The ratio runs from corner 0 toward corner 1.
		return GeometryHelper.getInstance().lerpPoint(corners[0], corners[1], ratio);
	}

	/**
	 * 镜面上比例处的点（比例沿墙线从起点量起）
	 */
	public AcsVector3f computeBackPoint(float ratio) {
		// Runs from corner 3 toward corner 2, the same direction as the front, so equal ratios
		// face each other across the wall's thickness.
		return GeometryHelper.getInstance().lerpPoint(corners[3], corners[2], ratio);
	}

	/**
	 * 点在镜面上的投影（保留高度）
	 */
	public Point3D clampToBackPlane(Point3D point) {
		if (point == null) {
			return null;
		}
		AcsVector3f result = GeometryHelper.getInstance().projectOntoLine(corners[3], corners[2], point.toVector3f());
		return (result == null) ? null : new Point3D(result);
	}

	/**
	 * 点在正面上的投影（保留高度）
	 */
	public Point3D clampToFrontPlane(Point3D point) {
		if (point == null) {
			return null;
		}
		AcsVector3f result = GeometryHelper.getInstance().projectOntoLine(corners[0], corners[1], point.toVector3f());
		return (result == null) ? null : new Point3D(result);
	}

	/**
	 * 嵌在墙上的门窗在两个壁面上的洞口
	 *
	 * @return 洞口集合
	 */
	public synchronized List<SideFaces> buildFaceList() {
		List<SideFaces> result = new ArrayList<SideFaces>();
		List<WallFurniture> entities = new ArrayList<WallFurniture>();
		// Attachments from both faces are combined; only embedded items that have an item become
		// openings, and only when the box lands on both faces.
		entities.addAll(faces[FRONT].getAttachments());
		entities.addAll(faces[MIRROR].getAttachments());
		for (WallFurniture entity : entities) {
			if ((entity == null) || (entity.item == null) || !entity.isEmbedded()) {
				continue;
			}
			AcsVector3f[] box = entity.item.getCorners();
			List<AcsVector3f> points = projectOpening(box, faces[FRONT]);
			List<AcsVector3f> edgePoints = projectOpening(box, faces[MIRROR]);
			if ((points == null) || (edgePoints == null)) {
				continue;
			}
			result.add(new SideFaces(points, edgePoints));
		}
		return result;
	}

	/** 正面洞口的镜像写入节点 */
	public MeshBuffer fillMirroredFrontHoles(MeshBuffer node) {
		// Slots 2 and 3 hold the mirrored holes, slots 0 and 1 the normal ones.
		return fillNode(node, 2);
	}

	/** 镜面洞口的镜像写入节点 */
	public MeshBuffer fillMirroredBackHoles(MeshBuffer node) {
		return fillNode(node, 3);
	}

	/** 正面洞口写入节点 */
	public MeshBuffer fillFrontHoles(MeshBuffer node) {
		return fillNode(node, 0);
	}

	/** 镜面洞口写入节点 */
	public MeshBuffer fillBackHoles(MeshBuffer node) {
		return fillNode(node, 1);
	}

	/** 清除墙标志：门窗变化后洞口重建 */
	public synchronized void clearWallFlags() {
		// Dropping the holes makes the next getHoles rebuild them from the current attachments.
		holes = null;
	}

	/** 重置网格：洞口重建 */
	public synchronized void resetMeshes() {
		holes = null;
	}

	/** 刷新网格：纹理变化后纹理坐标重建 */
	public synchronized void refreshMeshes() {
		// getUvs checks only uvBuffers, so clearing it rebuilds the mirrored coordinates as well.
		uvBuffers = null;
	}

	/** 重建洞口与纹理坐标 */
	public synchronized void rebuild() {
		holes = null;
		uvBuffers = null;
	}

	/** 刷新 */
	public void refresh() {
		// refresh and refreshNodes both drop the holes and the texture coordinates, exactly like
		// rebuild.
		rebuild();
	}

	/** 刷新节点 */
	public void refreshNodes() {
		rebuild();
	}

	/**
	 * 释放壁面纹理（下次绘制时重新上传）
	 */
	public void releaseTextures() {
		// Null faces from a failed construction are skipped.
		for (Wall face : faces) {
			TextureHolder texture = (face == null) ? null : getTexture(face);
			if (texture != null) {
				texture.deleteTexture();
			}
		}
	}

	/**
	 * 绘制墙：四个壁面与顶面
	 *
	 * @param matrix 变换矩阵
	 */
	public void draw(float[] matrix) {
		try {
			// Skipped when the floor is hidden or construction failed before the front face was
			// made.
			if (isHidden() || (faces[FRONT] == null)) {
				return;
			}
			BufferHolder[] hole = getHoles();
			FloatBuffer[] uvs = getUvs(false);
			for (int i = 0; i < 4; i++) {
				Wall face = faces[i];
				// Only the front and back faces (slots 0 and 1) get openings; the end faces are
				// drawn solid, each as six vertices, two triangles.
				BufferHolder faceHole = (i <= MIRROR) ? hole[i] : null;
				drawFace(face, getTexture(face), face.getFaceVertexBuffer(), face.getFaceNormalBuffer(), uvs[i], faceHole, 6, matrix);
			}
			// The top is drawn untextured with the front face's colour and lights.
			drawFace(faces[FRONT], null, topPositions, topNormals, null, null, 6, matrix);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 绘制墙在镜面地板中的镜像
	 *
	 * @param matrix 变换矩阵
	 */
	public void drawMirrors(float[] matrix) {
		if (isHidden() || (faces[FRONT] == null)) {
			return;
		}
		// 只有镜面（阴影）地板上的墙有镜像
		if ((context == null) || !context.isShadowEnabled()) {
			return;
		}
		BufferHolder[] hole = getHoles();
		FloatBuffer[] uvs = getUvs(true);
		for (int i = 0; i < 4; i++) {
			Wall face = faces[i];
			// Mirrored openings come from slots 2 and 3.
			BufferHolder faceHole = (i <= MIRROR) ? hole[i + 2] : null;
			drawMirrorFace(face, getTexture(face), mirrorPositions[i], mirrorNormals[i], uvs[i], faceHole, 6, matrix);
		}
		drawMirrorFace(faces[FRONT], null, topMirrorPositions, topMirrorNormals, null, null, 6, matrix);
	}

	/**
	 * 只绘制阴影（楼层的阴影贴图）
	 *
	 * @param floor 楼层
	 * @param matrix 阴影相机矩阵
	 */
	public void drawShadowOnly(ShadowFloor floor, float[] matrix) {
		try {
			// shadowPositions stays null if construction failed before buildShadow.
			if ((floor == null) || (shadowPositions == null) || isHidden()) {
				return;
			}
			JniD3ShaderVO vo = new JniD3ShaderVO();
			vo.setFinalMatrix(matrix);
			vo.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());
			vo.setLightLocationBF(floor.getLightPositionBuffer());
			vo.setPositionBF(shadowPositions);
			// One draw covers every face and the top, using the vertex count from buildShadow.
			vo.setNodeSize(shadowCount);
			JniD3ShaderFactory.drawShadow(vo);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 一个洞口：正面上的两个对角点与镜面上的两个对角点
	 */
	public static class SideFaces {
		/** 正面上的对角点 */
		private List<AcsVector3f> points;
		/** 镜面上的对角点 */
		private List<AcsVector3f> edgePoints;

		public SideFaces(List<AcsVector3f> points, List<AcsVector3f> edgePoints) {
			this.points = points;
			this.edgePoints = edgePoints;
		}

		public List<AcsVector3f> getPoints() {
			return points;
		}

		public List<AcsVector3f> getEdgePoints() {
			return edgePoints;
		}
	}
}
