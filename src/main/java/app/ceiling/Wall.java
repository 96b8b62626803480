package app.ceiling;

import com.jalbevik.acs.common.vo.load.AcsObjectProperty;
import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.collision.OrientedBox;
import app.floorplan.Face;
import app.floorplan.NamedImage;
import app.floorplan.Point3D;
import app.floorplan.SurfaceType;
import app.furniture.RoofObject;
import app.furniture.WallFurniture;
import app.furniture.WallObject;
import app.geometry.LineSegment;
import app.house.HouseStore;
import app.util.GeometryHelper;
import app.util.ListUtils;

import app.crop.PictureItem;
import app.crop.RotatableTexture;
import app.crop.WallFinder;

/**
 * 墙的一个壁面
 */
public class Wall extends OrientedBox {

	/** 壁面高度 */
	private float directionAngle = 0;
	/** 前一面墙 */
	private Wall previousWall = null;
	/** 后一面墙 */
	private Wall nextWall = null;
	/** 附属实体集合 */
	private List<WallFurniture> attachments = new ArrayList<WallFurniture>();
	/** 所在壁面墙开始点 */
	private AcsVector3f startPoint = null;
	/** 所在壁面墙结束点 */
	private AcsVector3f endPoint = null;
	/** 纹理数据 */
	protected PictureItem model = null;
	/** 底板对象 */
	protected WallObject bottomPaint = null;
	/** 顶板对象 */
	protected RoofObject topPaint = null;
	/** 顶点缓存 */
	private float[] vertices = null;
	/**
	 * 每个顶点一份的旋转轴坐标
	 */
	private float[] faceNormals = null;
	/** 顶点缓冲区 */
	private FloatBuffer vertexBuffer = null;
	/** 旋转轴坐标缓冲区 */
	private FloatBuffer faceNormalBuffer = null;
	/** 底板设置开关 */
	private boolean bottomPaintEnabled = false;
	/** 边界2D线段 */
	protected LineSegment bounds = null;
	/** 壁面类型 */
	private Face wallKind = Face.UNKOWN;

	/**
	 * 得到纹理对象
	 *
	 * @return 纹理对象
	 */
	private RotatableTexture getModelInfo() {
		// 模型为空
		if (model == null) {
			// 返回为空
			return null;
		}
		// 返回纹理
		return model.getModel();
	}

	/**
	 * 构建本墙与父墙共用的同步关键词
	 *
	 * @return	共有关键词
	 */
	private String buildSharedKey() {
		// 查找指定墙实例
		WallRecord item = WallManager.getInstance().findWall(this.getName());
		// 没有找到墙
		if (item == null) {
			// 返回为空
			return null;
		}
		// 得到名称
		String name = item.getName();
		// 没有查到名称
		if (name == null) {
			// 返回为空
			return null;
		}
		// 找到父项墙
		WallRecord parent = item.getParent();
		// 没有找到父项
		if (parent == null) {
			// 名称做为共享关键词直接返回
			return name;
		}
		// 得到所属对象
		ModelObject context = item.getContext();
		// 得到父项墙所属对象
		ModelObject context2 = parent.getContext();
		// 有一个空
		if ((context == null) || (context2 == null)) {
			// 名称做为共享关键词直接返回
			return name;
		}
		// 父项名称
		String parentName = parent.getName();
		// 没有查到名称
		if (parentName == null) {
			// 返回本墙名称
			return name;
		}
		// 得到所属对象名称
		String path = context.getName();
		// 得到父项所属对象名称
		String absoluteParent = context2.getName();
		// 解析楼层序号
		int level = ShadowFloor.parseFloorIndex(path);
		// 解析父项楼层序号
		int parentLevel = ShadowFloor.parseFloorIndex(absoluteParent);
		// 同一楼层
		if (level == parentLevel) {
			// 名称做为共享关键词直接返回
			return name;
		}
		// 字符串建造器
		StringBuilder builder;
		// 低楼层的名称在前
		if (level < parentLevel) {
			// 创建建造器
			builder = new StringBuilder();
			// 追加属性名称
			builder.append(name);
			// 追加下划线
			builder.append("_");
			// 追加父项名称
			builder.append(parentName);
		} else {
			// 创建建造器
			builder = new StringBuilder();
			// 先加父项名称
			builder.append(parentName);
			// 追加下划线
			builder.append("_");
			// 再加属性名称
			builder.append(name);
		}
		// 返回共享关键词
		return builder.toString();
	}

	/**
	 * 用顶点数组初始化墙顶点缓冲区
	 *
	 * @param values 顶点值数组
	 */
	private void initVertices(AcsVector3f[] values) {
		// 新建墙顶点缓冲区
		vertices = new float[values.length * 3];
		// 遍历顶点数组
		for (int i = 0; i < values.length; i++) {
			// 取顶点坐标
			AcsVector3f precept = values[i];
			// 设置顶点X坐标
			vertices[3 * i] = precept.x;
			// 设置顶点Y坐标
			vertices[3 * i + 1] = precept.y;
			// 设置顶点Z坐标
			vertices[3 * i + 2] = precept.z;
		}
		// 转成三角形集合格式
		float[] triangles = GeometryHelper.getInstance().toTriangleList(vertices);
		// 转成顶点缓冲区
		vertexBuffer = GeometryHelper.getInstance().toFloatBuffer(triangles);
	}

	/**
	 * 把实体加入目标壁面的附属实体集合
	 *
	 * @param target 目标壁面
	 * @param entity 实体
	 */
	private void addAttachmentTo(Wall target, WallFurniture entity) {
		// 目标壁面为空
		if (target == null) {
			// 结束
			return;
		}
		// 向实体集合中添加明细
		ListUtils.getInstance().addIfAbsent(target.attachments, entity);
		// 得到墙实体
		WallRecord item = target.getWallRecord();
		// 墙实体不可知
		if (item == null) {
			// 直接返回
			return;
		}
		// 清除墙标志
		item.clearWallFlags();
	}

	/**
	 * 壁面构建器
	 *
	 * @param identity 壁面身份
	 * @param data 壁面坐标点集
	 */
	public Wall(String identity, float[] data) {
		// 壁面构建器
		super(identity, data, SurfaceType.WALL);
		// 记住顶点坐标
		vertices = data;
		// 转成三角形集合格式
		float[] triangles = GeometryHelper.getInstance().toTriangleList(data);
		// 转成顶点缓冲区
		vertexBuffer = GeometryHelper.getInstance().toFloatBuffer(triangles);
		// 设置起始点
		startPoint = new AcsVector3f(vertices[0], vertices[1], vertices[2]);
		// 设置结束点
		endPoint = new AcsVector3f(vertices[9], vertices[10], vertices[11]);
	}

	/**
	 * 壁面构建器
	 *
	 * @param identity 壁面身份
	 * @param data 壁面坐标点集
	 * @param directionAngle 壁面高度
	 * @param shape 边界线段
	 */
	public Wall(String identity, float[] data, float directionAngle, LineSegment shape) {
		// 壁面构建器
		super(identity, data, SurfaceType.WALL);
		// 设置壁面高度
		this.directionAngle = directionAngle;
		// 记住顶点坐标
		vertices = data;
		// 转成三角形集合格式
		float[] triangles = GeometryHelper.getInstance().toTriangleList(data);
		// 转成顶点缓冲区
		vertexBuffer = GeometryHelper.getInstance().toFloatBuffer(triangles);
		// 设置起始点
		startPoint = new AcsVector3f(vertices[0], vertices[1], vertices[2]);
		// 设置结束点
		endPoint = new AcsVector3f(vertices[9], vertices[10], vertices[11]);
		// 记住边界线段
		bounds = shape;
	}

	/**
	 * 壁面构建器
	 *
	 * @param identity 壁面身份
	 * @param data 壁面坐标点集
	 * @param directionAngle 壁面高度
	 * @param shape 边界2D线段
	 * @param kind 壁面类型
	 */
	public Wall(String identity, AcsVector3f[] data, float directionAngle, LineSegment shape, Face kind) {
		// 壁面构建器
		super(identity, data, SurfaceType.WALL);
		// 用顶点数组初始化墙顶点缓冲区
		initVertices(data);
		// 设置壁面高度
		this.directionAngle = directionAngle;
		// 设置起始点
		startPoint = data[0];
		// 设置结束点
		endPoint = data[3];
		// 记住边界线段
		bounds = shape;
		// 记住壁面种类
		wallKind = kind;
	}

	/**
	 * 壁面构建器
	 *
	 * @param identity 壁面身份
	 * @param data 壁面坐标点集
	 * @param directionAngle 壁面高度
	 * @param kind 壁面类型
	 */
	public Wall(String identity, AcsVector3f[] data, float directionAngle, Face kind) {
		// 壁面构建器
		super(identity, data, SurfaceType.WALL);
		// 用顶点数组初始化墙顶点缓冲区
		initVertices(data);
		// 设置起始点
		startPoint = data[0];
		// 设置结束点
		endPoint = data[3];
		// 设置壁面高度
		this.directionAngle = directionAngle;
		// 记住壁面种类
		wallKind = kind;
	}

	/**
	 * 清除当前纹理的缓存
	 */
	private void releaseModel() {
		// 纹理数据为空
		if (model == null) {
			// 结束
			return;
		}
		// 得到纹理
		RotatableTexture texture = getModelInfo();
		// 纹理为空
		if (texture == null) {
			// 直接返回
			return;
		}
		// 清除纹理对象缓存
		texture.clearCache();
	}

	/**
	 * 清除顶板
	 */
	public synchronized void clearTopPaint() {
		// 置空顶板
		topPaint = null;
	}

	/**
	 * 清除底板
	 */
	public synchronized void clearBottomPaint() {
		// 置空底板
		bottomPaint = null;
	}

	/**
	 * 回收纹理资源
	 */
	public void releaseModelResources() {
		// 纹理数据存在
		if (model != null) {
			// 回收纹理资源
			model.recycle();
		}
	}

	/**
	 * 取得壁面高度
	 *
	 * @return 壁面高度
	 */
	public float getDirectionAngle() {
		// 返回壁面高度
		return this.directionAngle;
	}

	/**
	 * 取得顶板
	 *
	 * @return 顶板
	 */
	public RoofObject getTopPaint() {
		// 返回顶板
		return this.topPaint;
	}

	/**
	 * 取得底板
	 *
	 * @return 底板
	 */
	public WallObject getBottomPaint() {
		// 返回底板
		return this.bottomPaint;
	}

	/**
	 * 得到所在壁面墙结束点
	 *
	 * @return 所在壁面墙结束点
	 */
	public AcsVector3f getEndPoint() {
		// 返回结束点
		return endPoint;
	}

	/**
	 * 取得所在壁面墙开始点
	 *
	 * @return 所在壁面墙开始点
	 */
	public AcsVector3f getStartPoint() {
		// 返回起始点
		return startPoint;
	}

	/**
	 * 得到2D边界
	 *
	 * @return 2D边界
	 */
	public LineSegment getBounds2D() {
		// 得到墙实体
		WallRecord item = getWallRecord();
		// 没有得到墙
		if (item == null) {
			// 返回为空
			return null;
		}
		// 得到线段
		LineSegment shape = item.getBounds();
		// A wall without bounds has no outline, so null is returned as in the other missing cases.
		// Plan coordinates (x, y) map to (x, 0, -y) on the horizontal plane. For example, a start
		// of (3, 2) becomes (3, 0, -2).
		if (shape == null) {
			return null;
		}
		// 起点
		Point3D startPoint = shape.getStart();
		// 没有找到起点
		if (startPoint == null) {
			// 返回为空
			return null;
		}
		// 结束点
		Point3D endPoint = shape.getEnd();
		// 没有找到结束点
		if (endPoint == null) {
			// 返回为空
			return null;
		}
		// 起终点映射到水平面
		return new LineSegment(new Point3D(startPoint.getX(), 0, -startPoint.getY()), new Point3D(endPoint.getX(), 0, -endPoint.getY()));
	}

	/**
	 * 得到附属实体集合
	 *
	 * @return 附属实体集合
	 */
	public List<WallFurniture> getAttachments() {
		// 返回附属实体集
		return this.attachments;
	}

	/**
	 * 得到边界2D线段
	 *
	 * @return 墙边界对象
	 */
	public LineSegment getBoundsShape() {
		// 返回2D边界线段
		return this.bounds;
	}

	/**
	 * 取得后一面墙
	 *
	 * @return 后一面墙
	 */
	public Wall getNextWall() {
		// 返回后一面墙
		return nextWall;
	}

	/**
	 * 获得旋转轴坐标缓冲区
	 *
	 * @return 旋转轴坐标缓冲区
	 */
	public FloatBuffer getFaceNormalBuffer() {
		// 返回旋转轴坐标缓冲区
		return faceNormalBuffer;
	}

	/**
	 * 获得图片模型
	 *
	 * @return 图片模型
	 */
	public PictureItem getModel() {
		// 返回模型
		return this.model;
	}
	
	/**
	 * 取得壁面类型
	 *
	 * @return 壁面类型
	 */
	public Face getWallKind() {
		// 返回壁面类型
		return this.wallKind;
	}

	/**
	 * 取得前一面墙
	 *
	 * @return 前一面墙
	 */
	public Wall getPreviousWall() {
		// 返回前一面墙
		return this.previousWall;
	}

	/**
	 * 得到纹理图片集合
	 *
	 * @return 纹理图片集合
	 */
	public List<NamedImage> getTextureInfos() {
		// 图片集合
		List<NamedImage> result = new ArrayList<NamedImage>();
		// 模型实例为空
		if (model == null) {
			// 返回空集合
			return result;
		}
		// 得到纹理
		RotatableTexture texture = this.model.getModel();
		// 纹理为空
		if (texture == null) {
			// 返回空集合
			return result;
		}

		// 创建纹理图片
		NamedImage image = new NamedImage("1.jpg", texture.getOriginalBitmap());
		// 加入集合
		result.add(image);
		// 返回值
		return result;
	}

	/**
	 * 把模型对象转成属性
	 *
	 * @return 图元属性
	 */
	public AcsObjectProperty toProperty() {
		// 模型为空
		if (model == null) {
			// 返回空
			return null;
		}
		// 新建对象
		AcsObjectProperty result = new AcsObjectProperty();
		// 设置名称
		result.setName(this.name);
		// 设置图元类型
		result.setObjectType(surfaceType);
		// 设置固定化方式
		result.setFixType(this.model.getKind());
		// 设置产品标识
		result.setProductId(this.model.getId());
		// 设置描述
		result.setDescription(this.model.getName());
		// 设置楼层名称
		result.setFloorName(getOwnerName());

		// 得到纹理
		RotatableTexture texture = this.model.getModel();
		// 纹理存在
		if (texture != null) {
			// 设置纹理长度
			result.setTextureLength(texture.getWidth());
			// 设置纹理宽度
			result.setTextureWidth(texture.getHeight());
			// 纹理位置
			AcsVector3f translation = new AcsVector3f(texture.getOffsetX(), texture.getOffsetY(), 0.0f);
			// 设置纹理位置
			result.setTexturePosition(translation);
			// 设置纹理角度
			result.setTextureAngle(texture.getRotation());
		}
		// 返回值
		return result;
	}

	/**
	 * 得到顶点数组
	 *
	 * @return 顶点数组
	 */
	public float[] getVertices() {
		// 返回顶点数组
		return vertices;
	}

	/**
	 * 获得顶点缓冲区
	 *
	 * @return 顶点缓冲区
	 */
	public FloatBuffer getFaceVertexBuffer() {
		// 返回顶点缓冲区
		return vertexBuffer;
	}

	/**
	 * 得到墙记录
	 *
	 * @return 墙记录
	 */
	public WallRecord getWallRecord() {
		// 查找相同命名墙
		return WallManager.getInstance().findWall(this.getName());
	}

	/**
	 * 把实体挂到墙的一侧：另一侧没有附属实体时挂到本侧，否则挂到另一侧
	 *
	 * @param entity 实体
	 */
	public void attachAttachment(WallFurniture entity) {
		// 实体为空
		if (entity == null) {
			// 结束
			return;
		}
		// 获得所在墙记录
		WallRecord item = getWallRecord();
		// 没有墙记录
		if (item == null) {
			// 直接返回
			return;
		}
		// 构建共用关键词
		String key = buildSharedKey();
		// 没有关键词
		if (key == null) {
			// 直接返回
			return;
		}
		// 确保关键词为唯一实例
		key = key.intern();
		// 以关键词同步
		synchronized (key) {
			// 得到正面壁面
			Wall source = (Wall)WallFinder.getInstance().find(item.getFrontFace());
			// 得到镜像壁面
			Wall mirror = (Wall)WallFinder.getInstance().find(item.getMirrorFace());
			// 本壁面是正面时互换
			if (this.equals(source)) {
				// 暂存
				Wall swap = source;
				// 互换
				source = mirror;
				// 互换
				mirror = swap;
			}
			// 得到另一侧附属实体数目
			int total = (source != null) ? source.attachments.size() : 0;
			// 另一侧没有附属实体
			if (total == 0) {
				// 加到本侧
				addAttachmentTo(mirror, entity);
			} else {
				// 加到另一侧
				addAttachmentTo(source, entity);
			}
		}
	}

	/**
	 * 比较两个壁面对象是否相等
	 *
	 * @param target 目标壁面对象
	 * @return 是否相等
	 */
	@Override
	public boolean equals(Object target) {
		// 比较两个壁面对象是否相等
		return super.equals(target);
	}

	/**
	 * 按名称从本壁面移除实体
	 *
	 * @param entity 实体
	 * @return 是否移除
	 */
	public synchronized boolean removeAttachmentByName(WallFurniture entity) {
		// 默认返回值
		boolean result = false;
		// 实体为空
		if (entity == null) {
			// 结束，返回缺省返回值
			return result;
		}
		// 构建共用关键词
		String key = buildSharedKey();
		// 没有关键词
		if (key == null) {
			// 直接返回
			return result;
		}
		// 确保关键词为唯一实例
		key = key.intern();
		// 以关键词同步
		synchronized (key) {
			// 得到实体集合
			List<WallFurniture> list = this.attachments;
			// 遍历实体集合
			WallFurniture item;
			// This holds both this face's lock and the interned shared key that attachAttachment
			// also uses. The key is the same from both sides of a cross-floor link. For example,
			// wall A on floor 1 with parent B on floor 2 gives "A_B", and B with parent A also
			// gives "A_B", because the lower floor's name comes first. Entries with a null name
			// are skipped. Only the first entry with an equal name is removed, and the wall's
			// flags are cleared only then.
			for (Iterator<WallFurniture> it = list.iterator(); it.hasNext(); ) {
				// 得到实体
				item = it.next();
				// 实体或者命名为空
				if ((item == null) || (item.getName() == null)) {
					// 跳至下轮
					continue;
				}
				// 名称相同
				if (item.getName().equals(entity.getName())) {
					// 移除实体
					it.remove();
					// 标志成功
					result = true;
					// 得到墙实体
					WallRecord wall = getWallRecord();
					// 墙实体存在
					if (wall != null) {
						// 清除墙标志
						wall.clearWallFlags();
					}
					// 结束
					break;
				}
			}
		}
		// 返回成功标志
		return result;
	}

	/**
	 * 实体是否可显示
	 *
	 * @param visible 是否可显示
	 */
	@Override
	public void setVisible(boolean visible) {
		// 实体是否可显示
		super.setVisible(visible);
	}

	/**
	 * 保存壁面
	 */
	public void saveToServer() {
		// 把模型对象转成属性
		AcsObjectProperty property = toProperty();
		// 得到纹理图片集合
		List<NamedImage> images = getTextureInfos();
		// 保存属性与纹理
		HouseStore.getInstance().saveObjectBundle(property, images);
	}

	/**
	 * 设置顶板
	 *
	 * @param value 顶板
	 */
	public synchronized void setTopPaint(RoofObject value) {
		// 没有值变化
		if (topPaint == value) {
			// 直接返回
			return;
		}
		// 原顶板存在
		if (topPaint != null) {
			// 销毁原顶板
			topPaint.destroy();
			// 置空顶板
			topPaint = null;
		}
		// 新值存在
		if (value != null) {
			// 置入顶板
			topPaint = value;
			// 把壁面传递给顶板
			topPaint.setShape(this);
			// 顶板可见
			topPaint.setVisible(true);
		}
	}

	/**
	 * 得到哈希码
	 */
	@Override
	public int hashCode() {
		// 返回父类哈希码
		return super.hashCode();
	}

	/**
	 * 设置底板
	 *
	 * @param value 底板
	 */
	public synchronized void setBottomPaint(WallObject value) {
		// 开关没有打开
		if (!bottomPaintEnabled) {
			// 不处理
			return;
		}
		// 有值变化
		if (bottomPaint != value) {
			// 原底板存在
			if (bottomPaint != null) {
				// 销毁原底板
				bottomPaint.destroy();
				// 置空底板
				bottomPaint = null;
			}
			// 新值存在
			if (value != null) {
				// 置入底板
				bottomPaint = value;
				// 把壁面传递给底板
				bottomPaint.attachToWall(this);
				// 底板可见
				bottomPaint.setVisible(true);
			}
		}
		// 得到墙实体
		WallRecord item = getWallRecord();
		// 墙实体不可知
		if (item == null) {
			// 不再处理
			return;
		}
		// 不是已经隐藏了的墙
		if (!item.isHidden()) {
			// 重置网格
			item.resetMeshes();
		}
		// 找到母项墙
		WallRecord parent = item.getParentLink();
		// 母墙记录不可知
		if (parent == null) {
			// 不再处理
			return;
		}
		// 母墙不是已经隐藏了的墙
		if (!parent.isHidden()) {
			// 重置母墙网格
			parent.resetMeshes();
		}
	}

	/**
	 * 设置纹理数据
	 *
	 * @param value 纹理数据
	 */
	public void setModel(PictureItem value) {
		// 清除原纹理缓存
		releaseModel();
		// 纹理数据为空
		if (value == null) {
			// 直接置空纹理数据
			model = value;
		} else {
			// 纹理数据不为空
			model = value;
			// 得到纹理
			RotatableTexture texture = getModelInfo();
			// 纹理为空
			if (texture == null) {
				// 直接返回
				return;
			}
			// 提前缓存纹理对象
			texture.updateCache();
		}
		// 得到墙实体
		WallRecord item = getWallRecord();
		// 墙实体不可知
		if (item == null) {
			// 不再处理
			return;
		}
		// 刷新网格
		item.refreshMeshes();
		// 得到对应父项
		WallRecord parent = item.getParentLink();
		// 如果父项存在，并且不等于自身
		if ((parent != null) && (parent != item)) {
			// 刷新父项网格
			parent.refreshMeshes();
		}
	}

	/**
	 * 设置底板开关
	 *
	 * @param value 假：关闭  真：启用
	 */
	public void setBottomPaintEnabled(boolean value) {
		// 赋值成员
		bottomPaintEnabled = value;
	}

	/**
	 * 设置网格旋转轴
	 *
	 * @param value 旋转轴
	 */
	@Override
	public void setPlaneNormal(AcsVector3f value) {
		// 调用父类行为
		super.setPlaneNormal(value);
		// 顶点数组
		float[] temp = this.vertices;
		// 顶点数量
		int vertexCount = temp.length / 3;
		// 新建旋转轴坐标数组
		faceNormals = new float[temp.length];
		// 每个顶点填入旋转轴坐标
        for (int i = 0; i < vertexCount; i++) {
			// X坐标
			faceNormals[i * 3] = value.x;
			// Y坐标
			faceNormals[i * 3 + 1] = value.y;
			// Z坐标
			faceNormals[i * 3 + 2] = value.z;
		}
		// 转成三角形集合格式
		float[] triangles = GeometryHelper.getInstance().toTriangleList(faceNormals);
		// 转成缓冲区
		faceNormalBuffer = GeometryHelper.getInstance().toFloatBuffer(triangles);
	}
}
