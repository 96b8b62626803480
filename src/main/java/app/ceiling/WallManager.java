package app.ceiling;

import com.jalbevik.acs.common.vo.load.AcsObjectProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.selsalio.SelsaLioFactory;
import app.error.ErrorReporter;
import app.floorplan.NamedImage;
import app.floorplan.SurfaceType;
import app.furniture.AbstractFurnitureNode;
import app.furniture.FurnitureObjectFactory;
import app.geometry.FlatBase;
import app.geometry.FlatRoomLayout;
import app.geometry.LineSegment;
import app.house.HouseStore;
import app.util.EventTracker;
import app.util.ProgressManager;
import app.util.WorkManager2;

import app.crop.PictureItem;
import app.crop.RotatableTexture;
import app.crop.WallFinder;

/**
 * 墙管理器（表示墙结构的单例对象）
 */
public class WallManager {

	/** 唯一实例 */
	private static WallManager instance = new WallManager();
	/** 以墙的ID为键寄存所有墙实例 */
	private Map<String, WallRecord> wallsByName = new HashMap<String, WallRecord>();
	/** 纹理加载器 */
	private TextureLoader textureLoader = new TextureLoader();
	/** 表面类型（墙） */
	private SurfaceType wallType = SurfaceType.WALL;

	/**
	 * 按楼层把属性从源集合分到另一个集合
	 *
	 * @param list 源属性集合
	 * @param other 目标属性集合
	 * @param name 楼层名称
	 */
	private void separateMatched(List<AcsObjectProperty> list, List<AcsObjectProperty> other, String name) {
		// 名称为空
		if (name == null) {
			// A null floor name moves nothing, so every property stays in the source list and is
			// not deleted later.
			return;
		}
		// 查找楼层
		MainFloorContainer container = MainFloorContainer.getInstance();
		// Whether the floor still has a node picks the rule. With a node, properties are split by
		// whether their wall is registered here. Without one, they are split by the floor name
		// stored in each property.
		ShadowFloor floor = (ShadowFloor) container.getNode(name);
		// 未在当前层
		if (floor == null) {
			// 按楼层名称移动属性
			moveByFloorName(list, other, name);
			// When the floor node is gone, every property recorded for that floor goes to the
			// target list, whether or not its wall still exists.
			return;
		}
		// 遍历属性集合
		for (Iterator<AcsObjectProperty> it = list.iterator(); it.hasNext(); ) {
			// 得到属性
			AcsObjectProperty info = it.next();
			// 得到名称
			String wallName = info.getName();
			// 按名称查找墙
			WallRecord item = findWall(wallName);
			// 墙不存在
			if (item == null) {
				// 加入目标集合
				other.add(info);
				// 从源集合移除
				it.remove();
			}
		}
	}

	/**
	 * 得到指定楼层上已固化的墙
	 *
	 * @param name 楼层名称
	 * @return 墙集合
	 */
	private List<WallRecord> getWallsOnFloor(String name) {
		// 结果集合
		List<WallRecord> result = new ArrayList<WallRecord>();
		// 名称为空
		if (name == null) {
			// 返回空集合
			return result;
		}
		// 遍历墙表
		for (WallRecord item : wallsByName.values()) {
			// 得到所属对象
			ModelObject context = item.getContext();
			// 所属对象为空
			if (context == null) {
				// 继续下轮
				continue;
			}
			// 得到所属对象名称
			String fatherName = context.getName();
			// 并非指定楼层
			if (!name.equals(fatherName)) {
				// 继续下轮
				continue;
			}
			// 墙已固化
			if (item.isFixed()) {
				// 加入集合
				result.add(item);
			}
		}
		// 返回结果
		return result;
	}

	/**
	 * 得到唯一实例
	 *
	 * @return 唯一实例
	 */
	public static WallManager getInstance() {
		// 返回实例
		return instance;
	}

	/**
	 * 收集需要移除的墙属性
	 *
	 * @param list 墙属性集合
	 * @return 需要移除的属性集合
	 */
	private List<AcsObjectProperty> collectFloorProperties(List<AcsObjectProperty> list) {
		// 需要移除的属性集合
		List<AcsObjectProperty> other = new ArrayList<AcsObjectProperty>();
		// 得到户型布局
		FlatBase current = FlatRoomLayout.getInstance();
		// 得到变更集
		FlatBase.ChangeSet changes = current.getChanges();
		// 没有变更
		if (changes == null) {
			// 返回空集合
			return other;
		}
		// 得到被移除的房间
		List<String> removed = changes.getRemovedRooms();
		// 遍历被移除的房间
		for (String name : removed) {
			// 按楼层名称分离属性
			separateMatched(list, other, ShadowFloor.toFloorName(name));
		}
		// Properties moved here have already been taken out of the caller's list, so the two lists
		// never share an entry. The caller deletes these and loads only the rest.
		return other;
	}

	/**
	 * 得到墙两侧的壁面
	 *
	 * @param item 墙
	 * @return 壁面集合
	 */
	private List<Wall> getWallFaces(WallRecord item) {
		// 壁面集合
		List<Wall> result = new ArrayList<Wall>();
		// 墙为空
		if (item == null) {
			// 返回空集合
			return result;
		}
		// 得到镜像壁面
		Wall mirror = item.getMirrorFace();
		// 壁面存在
		if (mirror != null) {
			// 加入集合
			result.add(mirror);
		}
		// 得到正面壁面
		Wall normal = item.getFrontFace();
		// 壁面存在
		if (normal != null) {
			// 加入集合
			result.add(normal);
		}
		// 返回结果
		return result;
	}

	/**
	 * 按楼层名称移动属性
	 *
	 * @param source 源集合
	 * @param destination 目标集合
	 * @param floorName 楼层名称
	 */
	private void moveByFloorName(List<AcsObjectProperty> source, List<AcsObjectProperty> destination, String floorName) {
		// 遍历源集合
		for (Iterator<AcsObjectProperty> iterator = source.iterator(); iterator.hasNext();) {
			// 得到属性
			AcsObjectProperty record = iterator.next();
			// 属性为空
			if (record == null) {
				// Null entries are skipped and stay in the source list.
				continue;
			}
			// 得到楼层名称
			String fatherName = record.getFloorName();
			// 不是指定楼层
			if (!floorName.equals(fatherName)) {
				// The comparison is made from the given non-null name, so a property whose floor
				// name is null never matches and stays.
				continue;
			}
			// 加入目标集合
			destination.add(record);
			// 从源集合移除
			iterator.remove();
		}
	}

	/**
	 * 私有构造
	 */
	private WallManager() {
	}

	/**
	 * 添加墙
	 *
	 * @param p 墙
	 */
	public synchronized void addWall(WallRecord p) {
		// 墙为空
		if (p == null) {
			// 结束
			return;
		}
		// 得到名称
		String name = p.getName();
		// 放入缓存
		wallsByName.put(name, p);
	}

	/**
	 * 清空所有墙
	 */
	public synchronized void clearWalls() {
		// 遍历墙表
		WallRecord value;
		// Each wall's four faces release their texture resources before the map is cleared. After
		// clearing, these walls are no longer held by this manager.
		for (Iterator<WallRecord> it1 = wallsByName.values().iterator(); it1.hasNext(); ) {
			// Values are never null because addWall rejects null walls.
			value = it1.next();
			// 得到镜像壁面
			Wall mirror = value.getMirrorFace();
			// 壁面存在
			if (mirror != null) {
				// 回收纹理资源
				mirror.releaseModelResources();
			}
			// 得到正面壁面
			Wall normal = value.getFrontFace();
			// 壁面存在
			if (normal != null) {
				// 回收纹理资源
				normal.releaseModelResources();
			}
			// 得到第二转角壁面
			Wall left = value.getLeftFace();
			// 壁面存在
			if (left != null) {
				// 回收纹理资源
				left.releaseModelResources();
			}
			// 得到右侧壁面
			Wall side = value.getRightFace();
			// 壁面存在
			if (side != null) {
				// 回收纹理资源
				side.releaseModelResources();
			}
		}
		// 清空墙表
		wallsByName.clear();
	}

	/**
	 * 加载墙纹理
	 */
	public void loadTextures() {
		// Properties of removed rooms are deleted from the store before counting, so progress is
		// split only over the ones left to load. For example, 0.6 remaining over 20 properties
		// gives 0.03 per callback. Any exception is reported, and the steps after it in this call
		// do not run.
		try {
			// 得到墙属性集合
			List<AcsObjectProperty> list = HouseStore.getInstance().loadObjects(wallType);
			// 收集需要移除的属性
			List<AcsObjectProperty> other = collectFloorProperties(list);
			// 遍历需要移除的属性
			for (AcsObjectProperty value : other) {
				// 删除属性
				HouseStore.getInstance().deleteObject(value);
			}
		
			// 得到属性数量
			int count = list.size();
			// 没有属性
			if (count <= 0) {
				// 一次性置为目标进度
				ProgressManager.getInstance().setProgressValueAsync(ProgressManager.getInstance().getTargetProgress());
				// 结束
				return;
			}
			// 得到进度管理器
			ProgressManager manager = ProgressManager.getInstance();
			// 得到剩余进度
			float amount = manager.getRemainingProgress();
	
			// 计算单位进度
			final float unitProgress = amount / (float) count;
			// 设置进度步进量
			textureLoader.setProgress(unitProgress);
			// 提交纹理加载任务
			WorkManager2.getInstance().submit(list, textureLoader);
		} catch (Exception e) {
			// 异常处理
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 刷新所有墙
	 */
	public synchronized void updateAll() {
		// 遍历墙表
		WallRecord item;
		// This holds the manager lock for the whole pass, so addWall and clearWalls cannot change
		// the map during it.
		for (Iterator<WallRecord> it = wallsByName.values().iterator(); it.hasNext(); ) {
			// 得到墙
			item = it.next();
			// 刷新
			item.refresh();
		}
	}

	/**
	 * 释放所有墙的纹理
	 */
	public synchronized void releaseTextures() {
		// 遍历墙表
		WallRecord value;
		// This only releases each wall's textures. Nothing is redrawn or rebuilt here.
		for (Iterator<WallRecord> it = wallsByName.values().iterator(); it.hasNext(); ) {
			// 得到墙
			value = it.next();
			// 释放纹理
			value.releaseTextures();
		}
	}

	/**
	 * 绘制所有墙
	 *
	 * @param position 变换矩阵
	 */
	public synchronized void draw(float[] position) {
		// Start value for the timing recorded under the tracker key after the loop.
		long value = EventTracker.getInstance().getValue();
		// 遍历墙表
		WallRecord item;
		// The map is a HashMap, so walls are drawn in no fixed order.
		for (Iterator<WallRecord> it = wallsByName.values().iterator(); it.hasNext(); ) {
			// 得到墙
			item = it.next();
			// 绘制
			item.draw(position);
		}
		// 记录耗时
		EventTracker.getInstance().track("AcsD3WallFactory.draw", value);
	}

	/**
	 * 根据墙线段查找所在墙对象
	 *
	 * @param line 墙线段
	 * @return 所在墙对象
	 */
	public synchronized WallRecord findWallAt(LineSegment line) {
		// 线段为空
		if (line == null) {
			// 结束，返回空
			return null;
		}
		// 遍历墙表
		WallRecord item;
		// Returns the first wall whose bounds match by tag, on any floor. Only the given direction
		// is tried, unlike findWallOnFloor. If walls on several floors match, which one is
		// returned depends on HashMap order.
		for (Iterator<WallRecord> it = wallsByName.values().iterator(); it.hasNext();) {
			// 得到墙对象
			item = it.next();
			// 墙相等
			if (line.equalsByTag(item.getBounds())) {
	    		// 找到
				return item; 
	    	}
        }
        // 结束，返回空
        return null;
	}

	/**
	 * 根据线段和楼层查找所在墙对象
	 *
	 * @param line 墙线段
	 * @param floor 楼层
	 * @return 所在墙对象
	 */
	public synchronized WallRecord findWallOnFloor(LineSegment line, ShadowFloor floor) {
		// 线段为空
		if (line == null) {
			// 结束，返回空
			return null;
		}
		// 楼层为空
		if (floor == null) {
			// 结束，返回空
			return null;
		}
		// 得到楼层名称
		String floorName = floor.getName();
		// 名称为空
		if (floorName == null) {
			// 结束，返回空
			return null;
		}
		// 遍历墙表
		WallRecord item;
		// Only walls whose context name equals the floor's name qualify. A wall also matches when
		// its bounds run the opposite way, so the direction of the caller's line does not matter.
		for (Iterator<WallRecord> it = wallsByName.values().iterator(); it.hasNext(); ) {
			// 得到墙对象
			item = it.next();
			// 得到所属对象
			ModelObject context = item.getContext();
			// 所属对象为空
			if (context == null) {
				// 继续下轮搜索
				continue;
			}
			// 得到所属对象名称
			String fatherName = context.getName();
			// 并非本楼层中的墙
			if (!floorName.equals(fatherName)) {
				// 继续下轮搜索
				continue;
			}
			// 得到边界
			LineSegment bounds = item.getBounds();
			// 边界为空
			if (bounds == null) {
				// 跳至下一个继续
				continue;
			}
			// 墙相等
		    if (line.equalsByTag(bounds)) {
		    	// 找到
		    	return item;
		    }
		    // 起止点反向的边界
		    LineSegment side = new LineSegment(bounds.getEnd(), bounds.getStart());
		    // 墙相等
		    if (line.equalsByTag(side)) {
		    	// 找到
		    	return item;
		    }
		}
		// 结束，返回空
        return null;
	}

	/**
	 * 根据壁面名称查找墙
	 *
	 * @param name 壁面名称
	 * @return 墙对象
	 */
	public synchronized WallRecord findWall(String name) {
		// 名称为空
		if (name == null) {
			// 结束，返回为空
			return null;
		}
		// 去掉最后一个下划线及其后缀得到墙名称
		String wallName = name.substring(0, name.lastIndexOf("_"));
		// 取得对应对象
		WallRecord item = wallsByName.get(wallName);
		// 返回墙
		return item;
	}

	/**
	 * 得到墙集合
	 *
	 * @return 墙集合
	 */
	public synchronized Collection<WallRecord> getWalls() {
		// 返回墙集合
		return wallsByName.values();
	}

	/**
	 * 根据楼层查找墙集合
	 *
	 * @param absolute 楼层名称
	 * @return 墙集合
	 */
	public synchronized List<WallRecord> getWallsByFloor(String absolute) {
		// 建墙集合
		List<WallRecord> result = new ArrayList<WallRecord>();
		// 名称为空
		if (absolute == null) {
			// 结束，返回为空
			return result;
		}
		// 遍历墙表
		WallRecord item;
		// Unlike getWallsOnFloor, this also returns walls that are not fixed.
		for (Iterator<WallRecord> it = wallsByName.values().iterator(); it.hasNext(); ) {
			// 得到墙
			item = it.next();
			// 得到所属对象
			ModelObject context = item.getContext();
			// 所属对象为空
			if (context == null) {
				// 继续下轮搜索
				continue;
			}
			// 得到所属对象名称
			String name = context.getName();
			// 并非指定名称的楼层
			if (!absolute.equals(name)) {
				// 继续下轮搜索
				continue;
			}
			// 墙添加到集合
			result.add(item);
		}
		// 返回查找到的墙
		return result;
	}

	/**
	 * 返回已固化的墙集合
	 *
	 * @return 墙集合
	 */
	public synchronized List<WallRecord> getFixedWalls() {
		// 建墙集合
		List<WallRecord> result = new ArrayList<WallRecord>();
		// 遍历墙表
		WallRecord item;
		// Fixed walls from every floor are returned, not just one floor.
		for (Iterator<WallRecord> it = wallsByName.values().iterator(); it.hasNext(); ) {
			// 得到墙
			item = it.next();
			// 墙已固化
			if (item.isFixed()) {
				// 添加到集合
				result.add(item);
			}
		}
		// 返回墙集合
		return result;
	}

	/**
	 * 重置所有墙
	 */
	public synchronized void resetAll() {
		// 遍历墙表
		WallRecord item;
		// Every wall's nodes are refreshed under the manager lock.
		for (Iterator<WallRecord> iterator = wallsByName.values().iterator(); iterator.hasNext();) {
			// 得到墙对象
			item = iterator.next();
			// 刷新节点
			item.refreshNodes();
		}
	}

	/**
	 * 重新载入墙的纹理
	 */
	public void reloadTextures() {
		// Unlike loadTextures, this reads properties from SelsaLioFactory and deletes nothing. With
		// no properties, no callback would ever advance progress, so it is set straight to the
		// target value.
		try {
			// 得到墙属性集合
			List<AcsObjectProperty> list = SelsaLioFactory.getInstance().listProperties(wallType);
			// 墙属性数量
			int count = list.size();
			// 没有墙纹理，进度直接置为目标值
			if (count <= 0) {
				// 得到目标进度
				final float progress = ProgressManager.getInstance().getTargetProgress();
				// 一次性置为目标进度
				ProgressManager.getInstance().setProgressValueAsync(progress);
				// 结束
				return;
			}
			// 得到剩余进度数值
			float remaining = ProgressManager.getInstance().getRemainingProgress();
			// 计算单位数量
			float gain = remaining / (float)count;
			// 把步进量赋值给处理器
			textureLoader.setProgress(gain);
			// 向执行队列提交墙纹理任务
			WorkManager2.getInstance().submit(list, textureLoader);
		} catch (Exception exception) {
			// 异常处理
			ErrorReporter.getInstance().report(exception);
		}
	}

	/**
	 * 绘制所有墙的镜像
	 *
	 * @param factor 变换矩阵
	 */
	public synchronized void mirror(float[] factor) {
		// 防止意外
		try {
			// 得到跟踪起始值
			long value = EventTracker.getInstance().getValue();
			// 遍历墙表
			WallRecord wall;
			// An exception while drawing mirrors is reported and ends the pass. The timing is not
			// recorded in that case.
			for (Iterator<WallRecord> it = wallsByName.values().iterator(); it.hasNext();) {
				// 得到墙
				wall = it.next();
				// 绘制墙的镜像
				wall.drawMirrors(factor);
			}
			// 记录耗时
			EventTracker.getInstance().track("AcsD3WallFactory.mirror", value);
		} catch (Exception e) {
			// 错误处理
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 保存所有墙壁面的属性与纹理
	 */
	public synchronized void saveProperties() {
		// 防止意外
		try {
			// 遍历墙表
			List<Wall> wallFaces;
			// This method is synchronized, like the other passes over the wall map.
			WallRecord wall;
			// Only the front and mirror faces are saved, as returned by getWallFaces. The corner
			// and right faces that clearWalls releases are not saved here.
			for (Iterator<WallRecord> it = wallsByName.values().iterator(); it.hasNext();) {
				// 得到墙
				wall = it.next();
				// 得到墙两侧的壁面
				wallFaces = getWallFaces(wall);
				// 遍历墙面
				for (Wall inner : wallFaces) {
					// 面为空
					if (inner == null) {
						// 跳至下一个
						continue;
					}
					// 把壁面转成图元
					AcsObjectProperty property = inner.toProperty();
					// 得到实体所有纹理
					List<NamedImage> list = inner.getTextureInfos();
					// 保存属性与纹理
					SelsaLioFactory.getInstance().savePropertyImages(property, list);
				}
			}
		} catch (Exception e) {
			// 异常处理
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 根据楼层重画墙面
	 *
	 * @param floor 楼层对象
	 * @param matrix 变换矩阵
	 */
	public synchronized void redrawFloor(ShadowFloor floor, float[] matrix) {
		// 对象为空
		if (floor == null) {
			// 结束并返回
			return;
		}
		// 得到楼层名称
		String floorName = floor.getFloorName();
		// 得到该楼层的壁面
		List<Wall> faces = WallFinder.getInstance().getWallsByGroup(floorName);
		// 遍历壁面
		for (Wall face : faces) {
			// 得到面的拥有者
			WallRecord wall = face.getWallRecord();
			// 拥有者不可知
			if (wall == null) {
				// 返回下轮循环
				continue;
			}
			// 按楼层重画
			wall.drawShadowOnly(floor, matrix);
		}
		// 得到楼层上的所有墙
		List<WallRecord> items = getWallsOnFloor(floorName);
		// 遍历墙
		for (WallRecord item : items) {
			// 按楼层重画
			item.drawShadowOnly(floor, matrix);
		}
	}



	/**
	 * 内部工具类：墙纹理加载器
	 */
	public class TextureLoader implements WorkManager2.Callback {

		/** 进度步进量 */
		private float progress = 0;

		/**
		 * 接受类型回调，进行具体墙的纹理载入
		 */
		@Override
		public void accept(Object input) {
			// 按属性加载的对象
			AbstractFurnitureNode node = null;
			// 防止意外
		    try {
				// 输入为空
		        if (input == null) {
					// 直接返回
					return;
				}
		        // 转成墙属性
		        AcsObjectProperty property = (AcsObjectProperty) input;
		        // 按名称查找壁面
		        Wall wall = (Wall)WallFinder.getInstance().getByName(property.getName());
				// 没有可设置纹理的壁面
				if (wall == null) {
					// 直接返回
					return;
				}
				// 按属性加载对象
				node = (AbstractFurnitureNode) FurnitureObjectFactory.getInstance().loadObject(property);
				// 没有创建出对象
				if (node == null) {
					// 直接退出
					return;
				}
		        // 得到纹理模板
				PictureItem rule = node.getSource();
				// 没有可用的纹理模板
				if (rule == null) {
					// 直接退出
					return;
				}
		        // 取模板副本
				PictureItem item = rule.deepCopy();
				// 没有副本
				if (item == null) {
					// 直接退出
					return;
				}
				// 从副本中取纹理
		        RotatableTexture model = item.getModel();
				// 没有找到纹理
				if (model == null) {
					// 直接退出
					return;
				}
		        // 设置纹理旋转角度
				model.rotate((int)property.getTextureAngle());
				// 把纹理对象设置到壁面上
				wall.setModel(item);
			} catch (Exception e) {
				// 出现异常
				ErrorReporter.getInstance().report(e);
			} finally {
		    	// 变更进度
				ProgressManager.getInstance().applyProgressAsync(progress);
				// 销毁节点
				if (node != null) {
					node.destroy();
				}
			}
		}

		/**
		 * 设置进度步进量
		 *
		 * @param value 进度步进量
		 */
		public void setProgress(float value) {
			// One loader instance serves every submission. This step applies to every item that
			// runs after the call, including items queued earlier. Because accept applies it in
			// finally, each item advances progress even when it returns early or fails.
			this.progress = value;
		}
	}
}
