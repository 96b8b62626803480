/*
 * Keeps one registry of furniture items, held in a static map keyed by item name, and builds items
 * from object properties taken from one of three sources: project storage through SelsaLioFactory,
 * the ObjModelCache memory cache, or product data through ModelLoader. Door and window openings
 * from OpeningManager become wall items, either by cloning a cached per-type prototype or by
 * taking a catalog default, and are then placed at a ratio along their wall. refresh brings the
 * registry in line with the floor-plan change sets, lays items out again for the current pan and
 * zoom, and hands saved properties to worker callbacks. Each callback moves a shared progress bar.
 * Many registry accessors synchronize on the singleton, but some loops over the map do not.
 */
package app.furniture;

import android.graphics.Bitmap;

import app.geometry.FlatBase;
import app.geometry.FlatCeilingStore;
import app.geometry.FlatRoomLayout;
import app.geometry.LineSegment;
import app.geometry.OpeningManager;
import app.geometry.PlaneItem;

import com.jalbevik.acs.common.vo.load.AcsObjectProperty;
import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.camera.CameraManager;
import app.ceiling.CeilingRegion;
import app.ceiling.MainFloorContainer;
import app.ceiling.RoofGroup;
import app.ceiling.RoofRenderer;
import app.ceiling.ShadowFloor;
import app.ceiling.Wall;
import app.ceiling.WallRecord;
import app.ceiling.WallManager;
import app.collision.BoundingVolume;
import app.collision.OrientedBox;
import app.selsalio.SelsaLioFactory;
import app.error.AcsException;
import app.error.ErrorCode;
import app.floorplan.FurnitureObject;
import app.floorplan.NamedImage;
import app.floorplan.ObjectNode;
import app.floorplan.OpeningType;
import app.floorplan.PlacementType;
import app.floorplan.Point3D;
import app.floorplan.Rotation;
import app.floorplan.SurfaceType;
import app.house.HouseStore;
import app.house.ObjModelCache;
import app.house.ProductCatalog;
import app.item.ItemCategory;
import app.item.ItemState;
import app.error.ErrorReporter;
import app.model.ModelLoader;
import app.util.EventTracker;
import app.util.GeometryHelper;
import app.util.ListUtils;
import app.util.ProgressManager;
import app.util.StringUtils2;
import app.util.WorkManager2;
import app.crop.AttachableRegistry;
import app.crop.GroupItem;
import app.crop.MeshData;
import app.crop.PictureItem;
import app.crop.RotatableTexture;
import app.crop.RulerManager;
import app.crop.WallFinder;

/**
 * 物品管理工厂类。
 */
public class FurnitureObjectFactory {

	/**
	 * Static map keyed by item name. addObject replaces an entry that has the same name and does
	 * not destroy the item it replaces. Lookups, the removal passes and the draw and transform
	 * loops all read this map.
	 */
	private static Map<String, FurnitureItem> objects = new HashMap<String, FurnitureItem>();//项目中已有的物品集合
	/**
	 * Created eagerly when the class loads, so getInstance needs no lock and always returns this
	 * same object.
	 */
	private static FurnitureObjectFactory instance = new FurnitureObjectFactory();
	/**
	 * Highest numeric item name seen so far. updateIdCounter raises it and nextId increments it
	 * before returning it. Both are synchronized on the factory.
	 */
	private Integer idCounter = 0;
	// 属性缓存
	private Map<OpeningType, FurnitureItem> prototypes = new HashMap<>();//物品原型缓存
	/**
	 * One shared instance per callback kind. accept reads the progress field when it runs, so a
	 * later setProgress also changes the step used by work that is still queued.
	 */
	private ModelLoadCallback modelLoader = new ModelLoadCallback();
	private PropertyLoadCallback propertyLoader = new PropertyLoadCallback();
	private TreeLoadCallback treeLoader = new TreeLoadCallback();
	
	/**
	 * 私有构造函数。
	 */
	private FurnitureObjectFactory() {
	}

	/**
	 * 获取物品管理工厂单例的方法。
	 * @return 物品管理工厂单例实例。
	 */
	public static FurnitureObjectFactory getInstance() {
		// Returns the eagerly built singleton.
		return instance;
	}

	/**
	 * 创建物品实例。
	 * @param model 门窗模型。
	 * @return 物品实例。
	 */
	private FurnitureItem createFromModel(PlaneItem model) {
		// 数据准备
		if (null == model) {
			return null;
		}
		// An opening already linked to a registered item gets that live item back, so calling
		// loadFromModel again places the existing item instead of making a duplicate.
		FurnitureItem obj = findByName(model.getName());
		if (null != obj) {
			return obj;
		}
		
		// 创建新实例
		OpeningType type = getFurnitureType(model);
		// Bay windows are constructed directly and never go through the prototype cache.
		if (type == OpeningType.WINDOW_BAY) {
			return new BayWindow();
		}
		// A type with no default property, including UNKNOWN when the loader returns nothing for
		// it, makes this method return null.
		FurnitureItem proto = getPrototype(type);
		if (null == proto) {
			return null;
		}
		// Cloning gives each opening its own instance and leaves the cached prototype untouched
		// for later openings.
		return proto.clone();
	}

	/**
	 * 获取缓存的物品原型。
	 *
	 * @param type 物品类型。
	 * @return 物品原型。
	 */
	private FurnitureItem getPrototype(OpeningType type) {
		// Any failure while loading or building the prototype is reported and turned into a null
		// return, so callers only ever check for null.
		try {
			// Locks on the prototype cache, so the default property for a type is loaded and
			// cached only once even when worker callbacks ask concurrently.
			synchronized (prototypes) {
				FurnitureItem prop = prototypes.get(type);
				if (null != prop) {
					return prop;
				}
				// The prototype is built by createFromMemory, so it uses ObjModelCache meshes and
				// images even though the default property comes from ModelLoader.
				AcsObjectProperty property = ModelLoader.getInstance().loadDefaultProperty(type);
				if (null == property) {
					return null;
				}
				prop = createFromMemory(property);
				if (null == prop) {
					return null;
				}
				// Only successful builds are cached. A type whose build failed is tried again on
				// the next request.
				prototypes.put(type, prop);
				return prop;
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		return null;
	}

	/**
	 * 创建新的项目对象实例。
	 *
	 * @param surface 物品类型。
	 * @param objName 物品名称。
	 * @param wallName 所在绑定对象的名称。
	 * @param data 图像资源。
	 * @return 对象实例，无法创建时为null。
	 */
	private AbstractFurnitureNode createByKind(SurfaceType surface,
											   String objName, String wallName, PictureItem data) {
		// A null surface type yields null without creating anything.
		if (null == surface) {
			return null;
		}
		AbstractFurnitureNode obj = null;
		// Any surface other than FURNITURE becomes an ImageItem, and wallName is not looked up in
		// that case.
		if (surface != SurfaceType.FURNITURE) {
			obj = new ImageItem(objName, data);
		} else {
			// For FURNITURE, the host is resolved by name, and the host's own surface type
			// replaces the argument. A floor host gives RotatingDoorPanel, a wall host gives
			// ModelFurniture, and every other host type gives SlidingDoorPanel. A host name that
			// does not resolve yields null.
			OrientedBox wall = WallFinder.getInstance().getByName(wallName);
			if (null == wall) {
				return null;
			}
			surface = wall.getSurfaceType();
			if (surface == SurfaceType.FLOOR) {
				obj = new RotatingDoorPanel(objName, data, wall);
			} else if (surface == SurfaceType.WALL) {
				obj = new ModelFurniture(objName, data, wall);
			} else {
				obj = new SlidingDoorPanel(objName, data, wall);
			}
		}
		return obj;
	}

	/**
	 * 从本地存储创建物品。
	 * @param property 物品属性。
	 * @return
	 */
	private WallFurniture createFromLocalStore(AcsObjectProperty property) {
		if (null == property) {
			return null;
		}
		// Bay windows keep only the stored name and skip mesh loading. The ON_WALL branch of
		// buildFromLocalData then sets their flags, size and orientation.
		if (property.getFurnitureType() == OpeningType.WINDOW_BAY) {
			return new BayWindow(property.getName());
		}
		List<MeshData> odes = SelsaLioFactory.getInstance().loadMeshes(property);
		// A property whose meshes come back empty produces no item, and buildFromLocalData then
		// returns null.
		if (odes.size() <= 0) {
			return null;
		}
		return new WallFurniture(property.getName(),
				new GroupItem(property.getProductId(), property.getDescription(), odes));
	}

	/**
	 * 从内存缓存创建物品。
	 * @param property 物品属性。
	 * @return  
	 */
	private WallFurniture createFromMemoryStore(AcsObjectProperty property) {
		if (null == property) {
			return null;
		}
		if (property.getFurnitureType() == OpeningType.WINDOW_BAY) {
			return new BayWindow(property.getName());
		}
		// Same flow as createFromLocalStore, except the meshes come from ObjModelCache by product
		// id instead of from project storage.
		List<MeshData> models = ObjModelCache.getInstance().buildRenderModels(property.getProductId());
		if (models.size()<=0)
			return null;
		return new WallFurniture(property.getName(),
				new GroupItem(property.getProductId(), property.getDescription(), models));
	}

	/**
	 * 从产品商店创建物品实例。
	 * @param property 物品属性。
	 * @return
	 */
	private WallFurniture createFromProductStore(AcsObjectProperty property) {
		if (null == property) {
			return null;
		}
		if (property.getFurnitureType() == OpeningType.WINDOW_BAY) {
			return new BayWindow(property.getName());
		}
		// Same flow again, with the meshes loaded through ModelLoader by product id.
		List<MeshData> models = ModelLoader.getInstance().loadD3Objects(property.getProductId());
		if (models.size() <= 0) {
			return null;
		}
		return new WallFurniture(property.getName(),
				new GroupItem(property.getProductId(), property.getDescription(), models));
	}

	/**
	 * 获取物品类型。
	 * @param model 物品模型。
	 * @return 物品类型。
	 */
	private OpeningType getFurnitureType(PlaneItem model) {
		// Maps the four door and window categories to the opening type of the same name. Every
		// other category stays UNKNOWN, as does a null model.
		OpeningType type = OpeningType.UNKNOWN;
		if (null == model) {
			return type;
		}
		ItemCategory category = model.getCategory();
		// A switch on a null enum throws NullPointerException. Every caller shown here runs inside
		// a try block that reports the exception.
		switch (category) {
		case DOOR_SINGLE:
			type = OpeningType.DOOR_SINGLE;
			break;
		case DOOR_MOVE:
			type = OpeningType.DOOR_MOVE;
			break;
		case WINDOW_SINGLE:
			type = OpeningType.WINDOW_SINGLE;
			break;
		case WINDOW_BAY:
			type = OpeningType.WINDOW_BAY;
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * 构建物品树。
	 * @param properties
	 * @return
	 */
	private List<ObjectNode> buildObjectTree(List<FurnitureObject> properties) {
		// First pass: each property whose host name does not resolve in AttachableRegistry becomes
		// a root node. Properties hosted on walls, or on nothing, are roots.
		List<ObjectNode> list = new ArrayList<ObjectNode>();
		for (FurnitureObject property : properties) {
			if (null == AttachableRegistry.getInstance()
					.getByName(property.getOnObbName())) {
				ObjectNode node = new ObjectNode();
				node.setProperty(property);
				list.add(node);
			}

		}

		// Second pass: properties hosted on a registered attachable are hung under a node found by
		// findParentNode. The search covers only the tree built so far, in list order. With A as a
		// root, B on A and C on B, the order A, B, C nests C under B. The order A, C, B drops C,
		// unless its father name matches A.
		for (FurnitureObject property : properties) {
			if (null == AttachableRegistry.getInstance()
					.getByName(property.getOnObbName())) {
				continue;
			}
			ObjectNode fatherNode = findParentNode(property, list);
			if (null != fatherNode) {
				ObjectNode node = new ObjectNode();
				node.setProperty(property);
				fatherNode.addChild(node);
			}
		}
		return list;
	}

	/**
	 * 计算物品位置比率。
	 * @param model 模型实例。
	 * @param item 墙体实例。
	 * @return 位置比率。
	 */
	private float computeRatio(PlaneItem model, WallRecord item) {
		// The model's position is a 0..1 ratio along its own line. It is returned unchanged when
		// any lookup below is null or when both lines start at a point with the same name.
		float ratio = model.getPosition();
		if (null == item) {
			return ratio;
		}
		LineSegment line = model.getLine();
		if (null == line) {
			return ratio;
		}
		Point3D p = line.getStart();
		if (null == p) {
			return ratio;
		}
		LineSegment bounds = item.getBounds();
		if (null == bounds) {
			return ratio;
		}
		Point3D p1 = bounds.getStart();
		if (p.hasSameName(p1)) {
			return ratio;
		}
		// The wall runs the other way from the model line, so the ratio is mirrored. For example,
		// 0.3 becomes 0.7.
		return 1 - ratio;

	}

	/**
	 * 将物品按类型分类。
	 * @param targets 待分类的物品集合。
	 * @param ignores 需要处理的物品集合，不在其中的物品被跳过。
	 * @param onFloor 地上的物品列表。
	 * @param onFixture 固定物品列表。
	 */
	private void partitionObjects(Collection<FurnitureItem> targets, List<FurnitureItem> ignores,
								  List<FurnitureObject> onFloor, List<FurnitureObject> onFixture) {
		for (FurnitureItem target : targets) {
			if (null == target) {
				continue;
			}
			
			// Items not found in the list by containsEqual are skipped, so only the items
			// collectObjects gathered are turned into records.
			if (!ListUtils.getInstance().containsEqual(ignores, target)) {
				continue;
			}
			 
			FurnitureObject property = target.toRecord();
			if (null == property) {
				continue;
			}
			// ATTACH_WALL and BELONG_ALL items go to the fixture list. Every other placement,
			// including a null one, goes to the floor list.
			PlacementType type = target.getFixType();
			if (type == PlacementType.ATTACH_WALL || type == PlacementType.BELONG_ALL) {
				onFixture.add(property);
			} else {
				onFloor.add(property);
			}

		}

	}

	/**
	 * 将物品属性按类型分类。
	 * @param src 待分类的物品属性列表。
	 * @param onFloor 地上的物品列表。
	 * @param dst 固定物品列表。
	 */
	private void partitionProperties(List<AcsObjectProperty> src, List<FurnitureObject> onFloor,
									 List<FurnitureObject> dst) {

		for (AcsObjectProperty p : src) {
			PlacementType t = p.getFixType();
			// Uses the same split rule as partitionObjects, but it wraps each raw property in a
			// new FurnitureObject and has no null checks.
			if (t == PlacementType.ATTACH_WALL || t == PlacementType.BELONG_ALL) {
				dst.add(new FurnitureObject(p));
			} else {
				onFloor.add(new FurnitureObject(p));
			}
			
		}

	}

	/**
	 * 转换物品位置。
	 * @param v 原始位置。
	 * @param shiftX X轴偏移量。
	 * @param shiftY Y轴偏移量。
	 * @param scale 缩放比例。
	 * @return 转换后的位置。
	 */
	private AcsVector3f scalePosition(AcsVector3f v, float shiftX,
			float shiftY, float scale) {
		if (null == v) {
			return null;
		}
		float ox = v.getX();
		float oy = v.getY();
		float oz = v.getZ();

		// With scale = 1/zoom, zoom 2 gives scale 0.5. For ox = 100 and shiftX = 1, x = -0.5·100 +
		// 1·0.5·50 = -25. At zoom 1 with no pan, all three components are 0. Pan adds 50 units per
		// unit on x, and subtracts the same on z.
		float x = (scale - 1) * ox + shiftX * scale * 50;
		float y = (scale - 1) * oy;
		float z = (scale - 1) * oz - shiftY * scale * 50;
		return new AcsVector3f(x, y, z);
	}

	/**
	 * 处理楼层变更并收集需要更新的物品。
	 * @return 需要更新的物品列表。
	 */
	private List<FurnitureItem> collectObjects() {
		List<FurnitureItem> src = new ArrayList<FurnitureItem>();

		// 楼板
		FlatBase.ChangeSet changes = FlatCeilingStore.getInstance().getChanges();
		if (null != changes) {
			for (String name : changes.getRemovedRooms()) {
				removeAttachedRoofs(name);
			}
		}
		changes = FlatRoomLayout.getInstance().getChanges();
		// With no room-layout change set, the result stays empty. refresh's later partitionObjects
		// call then skips every item, and the final pass below that would add them never runs.
		if (null == changes) {
			return src;
		}

		// 删除已移除房间中的家居
		for (String ceiling : changes.getRemovedRooms()) {
			// Removed rooms are given by ceiling name, so each name is converted to its floor name
			// before the items on that floor are destroyed.
			String floorName = ShadowFloor.toFloorName(ceiling);
			removeByFloor(floorName);
		}

		// 删除墙体相关的家居
		for (FlatBase.LineKey line : changes.getRemovedWalls()) {
			removeOnWallAt(line.getLine());
		}

		// 重新关联更新的墙体
		for (FlatBase.LineKey line : changes.getUpdatedWalls()) {
			// Items attached by name to the updated wall are re-pointed at the wall record's
			// mirror face and added to the result.
			LineSegment target = line.getLine();
			WallRecord floor = WallManager.getInstance().findWallAt(target);
			relinkWallMatches(floor, src);
		}

		// 更新替换墙体的位置及关联
		for (Map.Entry<LineSegment, LineSegment> entry : changes.getReplacedWalls()
				.entrySet()) {
			// Each entry maps an old wall segment to the segment that replaced it.
			relinkWallObjects(entry.getKey(), entry.getValue(), src);
		}

		// 更新门窗的位置
		Collection<PlaneItem> models = OpeningManager.getInstance()
				.getOpenings();
		for (PlaneItem m : models) {
			// Openings whose item is registered are re-placed on their wall. placeOnWall ignores
			// any item that is not ON_WALL.
			FurnitureItem obj = findByName(m.getName());
			placeOnWall(m, obj, src);
		}

		// 添加未加入列表的物品
		for (FurnitureItem item : objects.values()) {
			// Every registered item that is not flipped ends up in the list. The earlier passes
			// still count for their relinking and removal side effects.
			if (item.isFlipped()) {
				continue;
			}
			ListUtils.getInstance().addIfAbsent(src, item);
		}
		return src;
	}

	/**
	 * 按线段查找墙体。
	 * @param line 待查找的线段。
	 * @return 查找到的墙体实例。
	 */
	private WallRecord findWallSegment(LineSegment line) {
		if (null == line) {
			return null;
		}
		// Both endpoints go through RulerManager.enlarge before the lookup, the same scaling
		// normalizeKey applies. A null segment returns null.
		Point3D start = RulerManager.getInstance().enlarge(line.getStart());
		Point3D end = RulerManager.getInstance().enlarge(line.getEnd());
		LineSegment l = new LineSegment(start, end);
		return WallManager.getInstance().findWallAt(l);
	}

	/**
	 * 解析物品的楼层及附着对象引用。
	 * @param item 物品实例。
	 */
	private void resolveReferences(FurnitureItem item) {
		if (null == item) {
			return;
		}

		String floorName = item.getFloorName();
		// The floor is looked up by the item's stored floor name. If no node has that name, the
		// item keeps whatever floor it already had.
		ShadowFloor floor = ((ShadowFloor) MainFloorContainer.getInstance().getNode(floorName));
		if (null != floor) {
			item.setFloor(floor);
		}

		OrientedBox attached = item.getAttachedItem();
		if (null == attached) {
			return;
		}
		String partenName = attached.getName();
		// The host is found again by name, walls first and then attachables. The result is stored
		// even when it is null, which clears the item's link.
		OrientedBox partentObHandle = findFurnitureDefinition(partenName);
		item.setAttachedItem(partentObHandle);
		if (null == partentObHandle) {
			return;
		}
		// 墙面方向反转时翻转位置比率
		if (attached.getSurfaceType() != SurfaceType.WALL) {
			return;
		}
		LineSegment newWallLine = ((Wall) attached).getBoundsShape();
		LineSegment oldWallLine = ((Wall) partentObHandle).getBoundsShape();
		if (null == newWallLine) {
			return;
		}
		if (null == oldWallLine) {
			return;
		}
		// When the host wall's bounds are the same by tag, nothing changes. Otherwise the stored
		// ratio is mirrored, so 0.25 becomes 0.75.
		if (newWallLine.equalsByTag(oldWallLine)) {
			return;
		}
		float newPos = 1.0f - item.getElevation();
		item.setElevationValue(newPos);
	}

	/**
	 * 根据UI层当前的变换矩阵刷新物品位置。
	 */
	private void updateLayout() {
		// Copies the registry values into a list so that placement and the later loops work on a
		// stable list.
		List<FurnitureItem> objs = new ArrayList<FurnitureItem>();
		for (FurnitureItem item : objects.values()) {
			objs.add(item);
		}

		placeObjects(objs);
		Collection<FurnitureItem> visibles = filterRenderable(objs);
		for (FurnitureItem obj : visibles) {
			// For each renderable item, each active ruler mode fires one handler: VERTICAL calls
			// onTouch, HORIZONTAL calls onSelect and ROTATE calls onDrag. Other modes do nothing.
			for (RulerManager.RulerMode mode : RulerManager.modes) {
				switch (mode) {
				case VERTICAL:
					obj.onTouch();
					break;
				case HORIZONTAL:
					obj.onSelect();
					break;
				case ROTATE:
					obj.onDrag();
					break;
				default:
				}
			}
		}

		// Runs after the mode handlers and covers every item, including the flipped and attached
		// ones that filterRenderable left out.
		for (FurnitureItem item : objs) {
			if (null == item) {
				continue;
			}
			item.onDeselect();

		}
	}

	/**
	 * 判断物品是否与楼板绑定。
	 * @param item 物品实例。
	 * @return 如果物品与楼板绑定，则返回true；否则返回false。
	 */
	private boolean isFloorBound(FurnitureItem item) {
		// The checks run in a fixed order. A roof attachment or an escape item is never
		// floor-bound. An embedded item is floor-bound before the wall check applies. placeObjects
		// skips ATTACH_WALL before calling this, so there only embedded, non-escape items get y
		// set to 0.
		if (null == item) {
			return false;
		}
		if (item.getFixType() == PlacementType.ATTACH_ROOF) {
			return false;
		}
		if (item.isEscape()) {
			return false;
		}
		if (item.isEmbedded()) {
			return true;
		}
		if (item.getFixType() == PlacementType.ATTACH_WALL) {
			return true;
		}
		return false;
	}

	/**
	 * 判断物品是否与墙面绑定。
	 * @param item 待测试的物品实例。
	 * @param wall 墙面线段实例。
	 * @return 如果物品与墙面绑定，则返回true；否则返回false。
	 */
	private boolean isOnWallAt(FurnitureItem item, LineSegment wall) {
		// True only for non-embedded ON_WALL or ATTACH_WALL items whose host is a wall whose
		// bounds match the segment by tag, in either direction.
		if (null == wall) {
			return false;
		}
		if (null == item) {
			return false;
		}
		if (item.getFixType() != PlacementType.ON_WALL
				&& item.getFixType() != PlacementType.ATTACH_WALL) {
			return false;
		}
		if (item.isEmbedded()) {
			return false;
		}
		OrientedBox attached = ((WallFurniture) item).getAttachedItem();
		if (null == attached) {
			return false;
		}
		if (attached.getSurfaceType() != SurfaceType.WALL) {
			return false;
		}
		LineSegment line = ((Wall) attached).getBoundsShape();
		if (null == line) {
			return false;
		}
		if (wall.equalsByTag(line)) {
			return true;
		}
		// Also compares against the reversed segment, so a wall stored end-to-start still matches.
		LineSegment line1 = new LineSegment(line.getEnd(), line.getStart());
		if (wall.equalsByTag(line1)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断物品是否与指定墙面绑定。
	 * @param item 待测试的物品实例。
	 * @param wall 墙面实例。
	 * @return 如果物品与指定墙面绑定，则返回true；否则返回false。
	 */
	private boolean isOnWallNamed(FurnitureItem item, Wall wall) {
		// Matches on the host's name only, with no geometric test. Unlike isOnWallAt, it also
		// accepts embedded items.
		if (null == wall) {
			return false;
		}
		if (null == item) {
			return false;
		}
		if (item.getFixType() != PlacementType.ON_WALL
				&& item.getFixType() != PlacementType.ATTACH_WALL) {
			return false;
		}
		BoundingVolume attached = ((WallFurniture) item).getAttachedItem();
		if (null == attached) {
			return false;
		}

		String wallName = wall.getName();
		if (null == wallName) {
			return false;
		}
		return wallName.equals(attached.getName());

	}

	/**
	 * 按产品ID创建指定名称的物品实例。
	 *
	 * @param productId 产品ID。
	 * @param objectName 物品名称。
	 * @return 物品实例。
	 */
	private FurnitureItem buildNamedFromProduct(long productId, String objectName) {
		try {
			AcsObjectProperty property = ModelLoader.getInstance()
					.loadD3Property(productId);
			if (null == property) {
				return null;
			}
			// The loaded product property is renamed before the build, so the item takes the
			// caller's name and not the catalog's.
			property.setName(objectName);
			return buildFromProductData(property);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		return null;
	}

	/**
	 * 安全创建物品实例。
	 *
	 * @param property 物品属性。
	 * @return 物品实例。
	 */
	private FurnitureItem createObjectSafely(AcsObjectProperty property) {
		try {
			// The counter is raised before the build, so a numeric name reserves its id even when
			// the build fails. A null property throws here, and the exception is reported.
			updateIdCounter(property.getName());
			return buildFromLocalData(property);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		return null;
	}

	/**
	 * 从本地数据创建物品实例。
	 *
	 * @param property 物品属性。
	 * @return 物品实例。
	 */
	private FurnitureItem buildFromLocalData(AcsObjectProperty property) {
		if (null == property) {
			return null;
		}
		FurnitureModel obj = null;
		// The front bitmap is fetched before the switch, so it is read even for cases that then
		// return null.
		Bitmap frontBitmap = SelsaLioFactory.getInstance().getProductBitmap(
				property);
		// A null fix type throws here, and callers report it. ON_FLOOR and ON_ROOF carry all four
		// behaviour flags. ATTACH_WALL and ATTACH_ROOF get only a bitmap and a light type.
		switch (property.getFixType()) {
			case ON_FLOOR:
				List<MeshData> models = SelsaLioFactory.getInstance().loadMeshes(property);
				if (models.size() <= 0) {
					return null;
				}
				FloorObject floorObject = new FloorObject(property.getName(),
						new GroupItem(property.getProductId(), property
								.getDescription(), models));
				obj = floorObject;
				obj.setBitmap(frontBitmap);
				obj.setLightType(property.getLightType());
				obj.setFixed(property.isControlled());
				obj.setControlled(property.isEscape());
				obj.setBlocked(property.isPenetrated());
				obj.setEmbedded(property.isEmbed());
				break;
			case ON_ROOF:
				models = SelsaLioFactory.getInstance().loadMeshes(property);
				if (models.size() <= 0) {
					return null;
				}
				obj = new RoofObject2(property.getName(),
						new GroupItem(property.getProductId(), property
								.getDescription(), models));
				obj.setBitmap(frontBitmap);
				obj.setLightType(property.getLightType());
				obj.setFixed(property.isControlled());
				obj.setControlled(property.isEscape());
				obj.setBlocked(property.isPenetrated());
				obj.setEmbedded(property.isEmbed());
				break;
			case ON_WALL:
				// The wall branch configures its item completely, including its opening type and
				// orientation, and returns directly, so it skips the shared tail below.
				WallFurniture wallObject = createFromLocalStore(property);
				if (null == wallObject) {
					return null;
				}
				wallObject.setBitmap(frontBitmap);
				wallObject.setLightType(property.getLightType());
				wallObject.setFixed(property.isControlled());
				wallObject.setControlled(property.isEscape());
				wallObject.setBlocked(property.isPenetrated());
				wallObject.setEmbedded(property.isEmbed());
				wallObject.setItemType(property.getFurnitureType());
				wallObject.setSize((int) property.getLength(),
						(int) property.getWidth(), (int) property.getHeight());
				wallObject.setComment(property.getUrlControl());
				wallObject.setRotateOrientationValue(Rotation.fromValue(property.getRotateOrientation()));
				wallObject.finishBuild();
				return wallObject;
			case ATTACH_WALL:
				models = SelsaLioFactory.getInstance().loadMeshes(property);
				if (models.size() <= 0) {
					return null;
				}
				obj = new WallObject(property.getName(), new GroupItem(
						property.getProductId(), property.getDescription(),
						models));
				obj.setBitmap(frontBitmap);
				obj.setLightType(property.getLightType());
				break;
			case ATTACH_ROOF:
				models = SelsaLioFactory.getInstance().loadMeshes(property);
				if (models.size() <= 0) {
					return null;
				}
				obj = new RoofObject(property.getName(), new GroupItem(
						property.getProductId(), property.getDescription(),
						models));
				obj.setBitmap(frontBitmap);
				obj.setLightType(property.getLightType());
				break;
			case BELONG_ALL:
				SurfaceType objType = property.getObjectType();
				// The texture is the project picture saved under this item's name and surface
				// type. Without it, no item is built.
				NamedImage image = SelsaLioFactory.getInstance().getPicture(
						property.getName(), objType);
				if (null == image) {
					return null;
				}
				RotatableTexture tex = new RotatableTexture(image.getName(),
						image.getBitmap(), property.getTextureLength(),
						property.getTextureWidth(), PlacementType.BELONG_ALL);
				// Only the x and y of the stored texture position become texture offsets. A null
				// position leaves the offsets as the RotatableTexture constructor set them.
				AcsVector3f p = property.getTexturePosition();
				if (null != p) {
					tex.setOffsetX(p.x);
					tex.setOffsetY(p.y);
				}
				// The angle is truncated to an int, so 89.9 rotates by 89.
				tex.rotate((int) property.getTextureAngle());
				PictureItem data = new PictureItem(property.getProductId(),
						property.getDescription(), tex, frontBitmap, property
						.isMirrored());

				AbstractFurnitureNode drawable = createByKind(objType,
						property.getName(), property.getOnObbName(), data);
				if (null == drawable) {
					return null;
				}
				drawable.setBitmap(frontBitmap);
				drawable.setSize((int) property.getLength(),
						(int) property.getWidth(), (int) property.getHeight());
				drawable.setWallPaveType(property.getWallPaveType());
				drawable.setComment(property.getUrlControl());
				// Picture-based items return here without finishBuild.
				return drawable;
			default:
				return null;
		}
		// Shared tail for the cases that break out of the switch. Sizes are truncated to int, so a
		// length of 120.9 becomes 120. finishBuild runs last, after size and comment are set.
		obj.setSize((int) property.getLength(),
				(int) property.getWidth(), (int) property.getHeight());
		obj.setComment(property.getUrlControl());
		obj.finishBuild();
		return obj;
	}

	/**
	 * 应用模型位置到物品实例。
	 *
	 * @param model 模型实例。
	 * @param newItem 物品实例。
	 */
	private void applyModelPlacement(PlaneItem model, FurnitureItem newItem) {
		if (null == model) {
			return;
		}
		if (null == newItem) {
			return;
		}
		// The model takes the item's name before any lookup that can fail. After this it no longer
		// counts as unplaced, even if the wall is not found.
		model.setName(newItem.getName());
		WallRecord floor = findWallSegment(model.getLine());
		if (null == floor) {
			return;
		}
		float ratio = computeRatio(model, floor);
		OpeningType type = getFurnitureType(model);
		// Height of the placement point is half the wall height.
		float pos = RulerManager.getInstance().getWallHeight() * 0.5f;
		AcsVector3f v;
		Wall owner;
		// Only an unrotated bay window sits at the front point on the front face. Every other
		// opening sits on the back point on the mirror face.
		if (type == OpeningType.WINDOW_BAY && model.getRotation() == Rotation.ZERO) {
			v = floor.computeFrontPoint(ratio);
			owner = floor.getFrontFace();
		} else {
			v = floor.computeBackPoint(ratio);
			owner = floor.getMirrorFace();
		}
		// The x and z come from the chosen wall point, and y is the half wall height. The face set
		// as owner tells the item which side of the wall it belongs to.
		Point3D p = new Point3D(v.getX(), pos, v.getZ());
		p.setOwner(owner);
		// The floor is set before onMoved, so the move already sees the wall's floor context.
		newItem.setFloor(floor.getContext());

		newItem.onMoved(p);
		newItem.setVisible(true);
		newItem.setSize(model.getLength(), model.getSizeWidth(),
				model.getSizeHeight());
		newItem.setRotateOrientationValue(model.getRotation());
		// The stored elevation holds the ratio along the wall. relinkWallObjects and
		// resolveReferences later read it back as that ratio.
		newItem.setElevationValue(ratio);

	}

	/**
	 * 移除附加的屋顶物品。
	 * @param roofName 屋顶名称。
	 */
	private synchronized void removeAttachedRoofs(String roofName) {
		if (null == roofName) {
			return;
		}
		Collection<FurnitureItem> objs = objects.values();
		// Entries are removed through the iterator, which avoids a ConcurrentModificationException
		// from the HashMap view while the loop is running.
		Iterator<FurnitureItem> it = objs.iterator();
		while (it.hasNext()) {
			FurnitureItem obj = it.next();
			if (null == obj) {
				continue;
			}
			if (obj.fixType != PlacementType.ATTACH_ROOF) {
				continue;
			}
			// Roof attachments are cast to RoofObject, and they match when their light's key
			// equals the removed room name.
			CeilingRegion light = ((RoofObject) obj).getLight();
			if (null == light) {
				continue;
			}
			if (!roofName.equals(light.getKey())) {
				continue;
			}
			// The entry leaves the map before destroy runs.
			it.remove();
			obj.destroy();
		}

	}

	/**
	 * 清理已销毁物品实例。
	 */
	private void removeDestroyed() {
		Collection<PlaneItem> openings = OpeningManager.getInstance()
				.getOpenings();
		for (PlaneItem m : openings) {
			// Bay windows are skipped, so a destroyed bay window keeps its registered item.
			if (ItemCategory.WINDOW_BAY == m.getCategory()) {
				continue;
			}
			if (m.getState() != ItemState.DESTROYED) {
				continue;
			}
			removeObject(m.getName());
		}

	}

	/**
	 * 重置壁挂物品实例的位置，归档线段改变之后
	 */
	private void relinkWallObjects(LineSegment oldWall, LineSegment newWall,
								   List<FurnitureItem> matches) {
		// Both segments are scaled like findWallSegment's input. If either is null, nothing is
		// relinked.
		LineSegment from = normalizeKey(oldWall);
		if (null == from) {
			return;
		}
		LineSegment to = normalizeKey(newWall);
		if (null == to) {
			return;
		}

		for (FurnitureItem item : objects.values()) {
			if (!isOnWallAt(item, from)) {
				continue;
			}
			WallFurniture obj = ((WallFurniture) item);
			OrientedBox oldOBB = obj.getAttachedItem();
			if (null == oldOBB) {
				continue;
			}
			if (oldOBB.getSurfaceType() != SurfaceType.WALL) {
				continue;
			}
			Wall oldDoor = ((Wall) oldOBB);
			// The item's world point is rebuilt from its stored ratio along the old wall's 2D
			// bounds. A null point skips the item.
			AcsVector3f point = GeometryHelper
					.getInstance()
					.getLerpPointOnSegment(oldDoor.getBounds2D(),
							obj.getElevation());
			if (null == point) {
				continue;
			}
			// The replacement wall is looked up on the item's own floor, so the same segment on
			// another floor is never picked.
			WallRecord floor = WallManager.getInstance().findWallOnFloor(to,
					item.getFloor());
			if (null == floor) {
				continue;
			}
			Wall wall = floor.getMirrorFace();
			if (null == wall) {
				continue;
			}

			// The old point is projected onto the new mirror face to get the new ratio. The face
			// becomes the item's host, and the item is added to the caller's list.
			float ratio = GeometryHelper.getInstance().getProjectionRatio(
					wall.getBounds2D(), point);
			obj.setElevationValue(ratio);
			obj.setAttachedItem(wall);
			ListUtils.getInstance().addIfAbsent(matches, obj);

		}

	}

	/**
	 * 按楼板名称删除物品。
	 * @param floorName 楼板名称。
	 */
	private synchronized void removeByFloor(String floorName) {
		if (null == floorName) {
			return;
		}
		Collection<FurnitureItem> objs = objects.values();
		Iterator<FurnitureItem> it = objs.iterator();
		while (it.hasNext()) {
			FurnitureItem obj = it.next();
			if (null == obj) {
				continue;
			}
			// Items are matched by stored floor name. Items whose floor name is null are kept.
			if (!floorName.equals(obj.getFloorName())) {
				continue;
			}
			it.remove();
			obj.destroy();
		}

	}

	/**
	 * 按位置删除墙壁挂式的物品
	 */
	private synchronized void removeOnWallAt(LineSegment line) {
		if (null == line) {
			return;
		}

		for (Iterator<FurnitureItem> iter = objects.values().iterator(); iter
				.hasNext(); ) {
			FurnitureItem obj = iter.next();
			// isOnWallAt also matches the reversed segment, so either wall direction removes the
			// item.
			if (!isOnWallAt(obj, line)) {
				continue;
			}
			iter.remove();
			obj.destroy();
		}

	}

	/**
	 * 应用物品树中的属性节点。
	 * 
	 * @param root
	 *            物品树根节点。
	 */
	private void applyTree(ObjectNode root) {
		if (null == root) {
			return;
		}
		// Pre-order walk: a parent is placed before its children, so a child's host has already
		// been placed when the child is applied.
		applyProperty(root.getProperty());

		List<ObjectNode> children = root.getChildren();
		for (ObjectNode child : children) {
			applyTree(child);
		}
	}

	/**
	 * 调整物品位置。
	 * 
	 * @param items
	 *            待调整位置的物品列表。
	 */
	private void placeObjects(List<FurnitureItem> items) {
		// 设置物品位置
		float dx = RulerManager.panX;
		float dy = RulerManager.panY;
		// Pan and inverse zoom are read once for the whole pass. This is float division, so a zoom
		// of 0 gives Infinity.
		float scale = 1.0f / RulerManager.zoom;
		for (FurnitureItem item : items) {
			if (null == item) {
				continue;
			}
			if (item.isFlipped()) {
				continue;
			}
			// Floor and host links are resolved again before positioning, so a ratio flip made in
			// resolveReferences is already in place.
			resolveReferences(item);
			item.updateSizeFromUnits();

			// Roof attachments rebuild their shape, and wall attachments are left where they are.
			// Neither gets a scaled position.
			if (item.getFixType() == PlacementType.ATTACH_ROOF) {
				((RoofObject) item).reloadShape();
				continue;
			}

			if (item.getFixType() == PlacementType.ATTACH_WALL) {
				continue;
			}

			AcsVector3f p0 = item.getPosition();
			AcsVector3f p = scalePosition(p0, dx, dy, scale);
			if (null == p) {
				continue;
			}
			if (isFloorBound(item)) {
				// Items that isFloorBound accepts are snapped to height 0.
				p.y = 0;
			}
			item.onAlign(p);
		}

		// 设置物品尺寸
		for (FurnitureItem item : items) {
			if (null == item) {
				continue;
			}
			if (item.isFlipped()) {
				continue;
			}
			item.updateSizeFromUnits();
		}

	}

	/**
	 * 重新关联墙体改变的物品实例。
	 * @param floor 墙体实例。
	 * @param matches 匹配的物品实例列表。
	 */
	private synchronized void relinkWallMatches(WallRecord floor,
												List<FurnitureItem> matches) {
		if (null == floor) {
			return;
		}

		// Without a mirror face there is nothing to relink to, and the list stays untouched.
		Wall wall = floor.getMirrorFace();
		if (null == wall) {
			return;
		}

		Collection<FurnitureItem> values = objects.values();
		for (FurnitureItem obj : values) {
			if (isOnWallNamed(obj, wall)) {
				WallFurniture ww = (WallFurniture) obj;
				// Every item hosted by this wall's name is re-pointed at this face object, even
				// when it already pointed at it.
				ww.setAttachedItem(wall);
				ListUtils.getInstance().addIfAbsent(matches, ww);
			}
		}

	}

	/**
	 * 获取物品栏中相应类型的信息
	 * 
	 * @param fixType 物品类型。
	 * @return 物品列表。
	 */
	public synchronized List<FurnitureItem> getObjectsByFixType(PlacementType fixType) {
		// Always returns a new list, which is empty for a null type.
		List<FurnitureItem> list = new ArrayList<FurnitureItem>();
		if (null == fixType) {
			return list;
		}
		for (FurnitureItem item : objects.values()) {
			if (null == item) {
				continue;
			}
			if (fixType == item.getFixType()) {
				list.add(item);
			}

		}
		return list;
	}

	/**
	 * 按名称查找物品。
	 *
	 * @param objectName 物品名称。
	 * @return 物品实例。
	 */
	public synchronized FurnitureItem findByName(String objectName) {
		if (null == objectName) {
			return null;
		}
		// A null name returns null.
		return objects.get(objectName);
	}

	/**
	 * 按是否已关联楼板筛选物品。
	 * 
	 * @param position
	 *            是否已关联楼板。
	 * @return 物品列表。
	 */
	public synchronized List<FurnitureItem> getByVisibility(boolean position) {
		List<FurnitureItem> temp = new ArrayList<FurnitureItem>();
		for (FurnitureItem item : objects.values()) {
			// The flag is compared against isOnFloor, so true returns the items that have a floor.
			if (item.isOnFloor() == position) {
				temp.add(item);
			}
		}
		return temp;
	}

	/**
	 * 归一化线段键值
	 */
	private LineSegment normalizeKey(LineSegment key) {
		if (null == key) {
			return null;
		}
		// Builds a new segment from the enlarged endpoints, and a null key stays null.
		Point3D p0 = key.getStart();
		Point3D p1 = key.getEnd();
		p0 = RulerManager.getInstance().enlarge(p0);
		p1 = RulerManager.getInstance().enlarge(p1);
		key = new LineSegment(p0, p1);
		return key;
	}

	/**
	 * 从物品栏中筛选出可显示的物品.
	 * 
	 * @param items
	 * @return
	 */
	private List<FurnitureItem> filterRenderable(List<FurnitureItem> items) {
		List<FurnitureItem> temp = new ArrayList<FurnitureItem>();
		for (FurnitureItem item : items) {
			if (null == item) {
				continue;
			}
			if (item.isFlipped()) {
				continue;
			}
			if (item.getFixType() == PlacementType.ON_WALL) {
				item.isEmbedded();
			}
			// Wall and roof attachments are left out, along with flipped items, so the ruler mode
			// handlers never reach them.
			if (item.getFixType() == PlacementType.ATTACH_WALL
					|| item.getFixType() == PlacementType.ATTACH_ROOF) {
				continue;
			}
			temp.add(item);
		}
		return temp;
	}

	/**
	 * 获取尚未关联物品（无名称）的门窗模型。
	 *
     * @return 门窗模型列表。
     */
	private List<PlaneItem> getUnplacedModels() {
		List<PlaneItem> list = new ArrayList<PlaneItem>();

		Collection<PlaneItem> models = OpeningManager.getInstance()
				.getOpenings();
		for (PlaneItem model : models) {
			// A model with no name has no linked item yet. applyModelPlacement gives it one.
			if (model.getName() == null) {
				list.add(model);
			}
		}
		return list;
	}

	/**
	 * 应用物品属性。
	 * 
	 * @param property
	 *            物品属性。
	 */
	private void applyProperty(AcsObjectProperty property) {
		if (null == property) {
			return;
		}
		OrientedBox wall = null;
		// The item must already be registered under the property's name. Otherwise nothing is
		// applied.
		FurnitureItem obj = findByName(property.getName());
		if (null == obj) {
			return;
		}
		try {
			// The host is looked up among walls first and then among attachables, the same order
			// as findFurnitureDefinition. It may stay null.
			wall = WallFinder.getInstance().getByName(property.getOnObbName());
			if (null == wall) {
				wall = AttachableRegistry.getInstance().getByName(
						property.getOnObbName());
			}
			float max = RulerManager.getInstance().getStep();
			Point3D p = new Point3D(property.getPosition());
			// A height above 1.1 × step is rejected. With a step of 280 the limit is 308, so y =
			// 310 throws, and the catch below destroys the item.
			if (p.getY() > max * 1.1) {
				throw new AcsException(
						ErrorCode.ERROR_ACS_OBJECT_POSITION_EXCEED_CEILING);
			}
			p.setOwner(wall);
			ShadowFloor n = ((ShadowFloor) MainFloorContainer
					.getInstance().getNode(property.getFloorName()));
			// The floor may be null here. The branches below then skip adding the item to a floor.
			obj.setFloor(n);
			obj.setSize((int) property.getLength(),
					(int) property.getWidth(), (int) property.getHeight());
			obj.onMoved(p);

			PlacementType fixType = obj.getFixType();

			if (fixType == PlacementType.ON_FLOOR
					|| fixType == PlacementType.ON_ROOF) {
				// Only floor and ceiling items take the stored rotation angle. Wall items keep the
				// orientation set when they were built.
				obj.setRotation(property.getAngle());
				if (null != n) {
					n.addFlood((FurnitureModel) obj);
				}
			} else if (fixType == PlacementType.ON_WALL) {
				if (null != n) {
					n.addFlood((FurnitureModel) obj);
				}
			} else if (fixType == PlacementType.ATTACH_WALL) {

				// A wall attachment whose host is missing is destroyed instead of being left
				// unplaced.
				if (null == wall) {
					obj.destroy();
					return;
				}

				((Wall) wall).setBottomPaint((WallObject) obj);
			} else if (fixType == PlacementType.ATTACH_ROOF) {
				// The roof is found by the property's floor name, and the item goes into that
				// roof's first free slot.
				RoofRenderer roof = ((RoofRenderer) RoofGroup.getInstance()
						.findByParentName(property.getFloorName()));
				if (null == roof) {
					obj.destroy();
					return;
				}
				roof.attachFirstFree((RoofObject) obj);
			}

			// Only becomes visible after every step above has succeeded.
			obj.setVisible(true);

		} catch (Exception e) {
			// Any failure destroys the item and reports the exception.
			obj.destroy();
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 将壁装物品放置到指定位置。
	 * @param model 壁装物品模型。
	 * @param item 物品实例。
	 * @param matches 物品列表。
	 */
	private void placeOnWall(PlaneItem model, FurnitureItem item,
			List<FurnitureItem> matches) {
		if (null == model) {
			return;
		}
		if (null == item) {
			return;
		}
		// Only ON_WALL items are re-placed. Others are left as they are.
		if (item.getFixType() != PlacementType.ON_WALL) {
			return;
		}
		WallRecord floor = findWallSegment(model.getLine());
		if (null == floor) {
			return;
		}
		Wall wall = floor.getMirrorFace();
		if (null == wall) {
			// A wall record with no mirror face destroys the item.
			item.destroy();
			return;
		}
		floor.getContext();
		WallFurniture m = ((WallFurniture) item);
		// 飘窗不关联墙面
		if (m.getItemType() != OpeningType.WINDOW_BAY) {
			m.setAttachedItem(wall);
		}
		m.setFloor(floor.getContext());
		m.setVisible(true);
		m.setRotateOrientationValue(model.getRotation());
		// Unlike applyModelPlacement, the raw model position is stored without computeRatio's
		// direction check.
		m.setElevationValue(model.getPosition());
		ListUtils.getInstance().addIfAbsent(matches, m);
	}

	/**
	 * 更新ID计数器。
	 *
	 * @param id 物品ID。
	 */
	public synchronized void updateIdCounter(String id) {
		if (StringUtils2.getInstance().isBlank(id)) {
			return;
		}
		// Only non-blank numeric names can raise the counter. With the counter at 12, "7" changes
		// nothing, while "15" sets it to 15 so that nextId returns "16".
		if (!StringUtils2.getInstance().isNumeric(id)) {
			return;
		}
		int val = Integer.valueOf(id);
		if (val > idCounter) {
			idCounter = val;
		}
	}

	/**
	 * 加载所有物品。
	 */
	public void loadAll() {
		try {
			List<AcsObjectProperty> list = SelsaLioFactory.getInstance().listProperties(
					SurfaceType.FURNITURE);
			int num = list.size(); // 项目中存储的物品数量
			// With nothing stored, the bar jumps straight to its target and nothing is submitted.
			if (num <= 0) {
				float target = ProgressManager.getInstance().getTargetProgress();
				ProgressManager.getInstance().setProgressValueAsync(target);
				return;
			}
			long millis = EventTracker.getInstance().getValue();
			// Half the remaining progress is split across the items, and both loaders use the same
			// step. With 60 remaining and 20 items each step is 1.5, so creation adds 30.
			// Placement adds 1.5 per root node and per fixture item.
			float stepProgress = ProgressManager.getInstance().getRemainingProgress() * 0.5f / num;
			propertyLoader.setProgress(stepProgress);
			// Every stored property is submitted to the creation callback, one accept per
			// property.
			WorkManager2.getInstance().submit(list, propertyLoader);
			EventTracker.getInstance().track("load", millis);

			List<FurnitureObject> onFloorList = new ArrayList<FurnitureObject>();
			List<FurnitureObject> onFixtureList = new ArrayList<FurnitureObject>();
			partitionProperties(list, onFloorList, onFixtureList);

			millis = EventTracker.getInstance().getValue();
			treeLoader.setProgress(stepProgress);
			// Floor items go in as trees, so hosted items follow their hosts. Fixture items are
			// submitted flat and applied one property at a time.
			List<ObjectNode> roots = buildObjectTree(onFloorList);
			WorkManager2.getInstance().submit(roots, treeLoader);
			WorkManager2.getInstance().submit(onFixtureList, treeLoader);
			EventTracker.getInstance().track("tranlate", millis);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 加载物品。
	 *
	 * @param property 物品属性。
	 * @return 物品实例。
	 */
	public FurnitureItem loadObject(AcsObjectProperty property) {
		try {
			return createObjectSafely(property);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		return null;
	}

	/**
	 * 按产品ID创建指定名称的物品。
	 *
	 * @param productId 产品ID。
	 * @param objectName 物品名称。
	 * @return 物品实例。
	 */
	public FurnitureItem createFromProduct(long productId, String objectName) {
		try {
			return buildNamedFromProduct(productId, objectName);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		return null;
	}

	/**
	 * 从内存创建物品实例。
	 * @param property 物品属性。
	 * @return 物品实例。
	 */
	public FurnitureItem createFromMemory(AcsObjectProperty property) {
		if (null == property) {
			return null;
		}
		FurnitureModel obj = null;
		Bitmap frontBitmap = ObjModelCache.getInstance().getFrontImage(property.getProductId());
		switch (property.getFixType()) {
			case ON_FLOOR:
				List<MeshData> models = ObjModelCache.getInstance()
						.buildRenderModels(property.getProductId());
				// Same structure as buildFromLocalData, but meshes, the front image and textures
				// all come from ObjModelCache by product id. getPrototype builds its prototypes
				// this way.
				if (models.size() <= 0) {
					return null;
				}
				FloorObject floorObject = new FloorObject(property.getName(),
						new GroupItem(property.getProductId(), property
								.getDescription(), models));
				obj = floorObject;
				obj.setBitmap(frontBitmap);
				obj.setLightType(property.getLightType());
				obj.setFixed(property.isControlled());
				obj.setControlled(property.isEscape());
				obj.setBlocked(property.isPenetrated());
				obj.setEmbedded(property.isEmbed());
				break;
			case ON_ROOF:
				models = ObjModelCache.getInstance().buildRenderModels(property.getProductId());
				if (models.size() <= 0) {
					return null;
				}
				obj = new RoofObject2(property.getName(), new GroupItem(
						property.getProductId(), property.getDescription(),
						models));
				obj.setBitmap(frontBitmap);
				obj.setLightType(property.getLightType());
				obj.setFixed(property.isControlled());
				obj.setControlled(property.isEscape());
				obj.setBlocked(property.isPenetrated());
				obj.setEmbedded(property.isEmbed());
				break;
			case ON_WALL:
				WallFurniture wallObject = createFromMemoryStore(property);
				if (null == wallObject) {
					return null;
				}
				wallObject.setBitmap(frontBitmap);
				wallObject.setLightType(property.getLightType());
				wallObject.setFixed(property.isControlled());
				wallObject.setControlled(property.isEscape());
				wallObject.setBlocked(property.isPenetrated());
				wallObject.setEmbedded(property.isEmbed());
				wallObject.setItemType(property.getFurnitureType());
				wallObject.setSize((int) property.getLength(),
						(int) property.getWidth(), (int) property.getHeight());
				wallObject.setComment(property.getUrlControl());
				wallObject.setRotateOrientationValue(Rotation.fromValue(property.getRotateOrientation()));
				wallObject.finishBuild();
				return wallObject;
			case ATTACH_WALL:
				models = ObjModelCache.getInstance().buildRenderModels(property.getProductId());
				if (models.size() <= 0) {
					return null;
				}
				obj = new WallObject(property.getName(), new GroupItem(property.getProductId(),
						property.getDescription(), models));
				obj.setBitmap(frontBitmap);
				obj.setLightType(property.getLightType());
				break;
			case ATTACH_ROOF:
				models = ObjModelCache.getInstance().buildRenderModels(property.getProductId());
				if (models.size() <= 0) {
					return null;
				}
				obj = new RoofObject(property.getName(), new GroupItem(
						property.getProductId(), property.getDescription(),
						models));
				obj.setBitmap(frontBitmap);
				obj.setLightType(property.getLightType());
				break;
			case BELONG_ALL:
				SurfaceType objType = property.getObjectType();

				// The picture is the product's first cached texture and is not looked up by item
				// name or surface type.
				NamedImage image = ObjModelCache.getInstance()
						.getFirstTexture(property.getProductId());
				if (null == image) {
					return null;
				}
				RotatableTexture tex = new RotatableTexture(image.getName(),
						image.getBitmap(), property.getTextureLength(),
						property.getTextureWidth(), PlacementType.BELONG_ALL);
				AcsVector3f p = property.getTexturePosition();
				if (null != p) {
					tex.setOffsetX(p.x);
					tex.setOffsetY(p.y);
				}

				tex.rotate((int) property.getTextureAngle());
				PictureItem data = new PictureItem(property.getProductId(),
						property.getDescription(), tex, frontBitmap,
						property.isMirrored());
				AbstractFurnitureNode e = createByKind(objType,
						property.getName(), property.getOnObbName(), data);
				if (null == e) {
					return null;
				}
				e.setBitmap(frontBitmap);
				e.setSize((int) property.getLength(), (int) property.getWidth(),
						((int) property.getHeight()));
				e.setWallPaveType(property.getWallPaveType());
				e.setComment(property.getUrlControl());
				return e;
			default:
				return null;
		}
		obj.setSize((int) property.getLength(),
				(int) property.getWidth(), (int) property.getHeight());
		obj.setComment(property.getUrlControl());
		obj.finishBuild();
		return obj;
	}

	/**
	 * 从产品数据构建物品实例。
	 *
	 * @param property 物品属性。
	 * @return 物品实例。
	 */
	private FurnitureItem buildFromProductData(AcsObjectProperty property) {
		if (null == property) {
			return null;
		}
		// Every branch here configures, finishes and returns its own item. No tail is shared.
		Bitmap frontBitmap = ModelLoader.getInstance().loadFrontBitmap(property.getProductId());
		switch (property.getFixType()) {
			case ON_FLOOR:
				List<MeshData> models = ModelLoader.getInstance().loadD3Objects(property.getProductId());
				if (models.size() <= 0) {
					return null;
				}
				FloorObject floorObject = new FloorObject(property.getName(),
						new GroupItem(property.getProductId(), property
								.getDescription(), models));
				floorObject.setBitmap(frontBitmap);
				floorObject.setLightType(property.getLightType());
				floorObject.setFixed(property.isControlled());
				floorObject.setControlled(property.isEscape());
				floorObject.setBlocked(property.isPenetrated());
				floorObject.setEmbedded(property.isEmbed());
				floorObject.setSize((int) property.getLength(),
						(int) property.getWidth(), (int) property.getHeight());
				floorObject.setComment(property.getUrlControl());
				floorObject.finishBuild();
				return floorObject;
			case ON_ROOF:
				models = ModelLoader.getInstance().loadD3Objects(property.getProductId());
				if (models.size() <= 0) {
					return null;
				}
				RoofObject2 roofObject = new RoofObject2(property.getName(), new GroupItem(
						property.getProductId(), property.getDescription(),
						models));
				roofObject.setBitmap(frontBitmap);
				roofObject.setLightType(property.getLightType());
				roofObject.setFixed(property.isControlled());
				roofObject.setControlled(property.isEscape());
				roofObject.setBlocked(property.isPenetrated());
				roofObject.setEmbedded(property.isEmbed());
				roofObject.setSize((int) property.getLength(),
						(int) property.getWidth(), (int) property.getHeight());
				roofObject.setComment(property.getUrlControl());
				roofObject.finishBuild();
				return roofObject;
			case ON_WALL:
				WallFurniture wallObject = createFromProductStore(property);
				if (null == wallObject) {
					return null;
				}
				wallObject.setBitmap(frontBitmap);
				wallObject.setLightType(property.getLightType());
				wallObject.setFixed(property.isControlled());
				wallObject.setControlled(property.isEscape());
				wallObject.setBlocked(property.isPenetrated());
				wallObject.setEmbedded(property.isEmbed());
				wallObject.setItemType(property.getFurnitureType());
				wallObject.setSize((int) property.getLength(),
						(int) property.getWidth(), (int) property.getHeight());
				wallObject.setComment(property.getUrlControl());
				wallObject.setRotateOrientationValue(Rotation.fromValue(property.getRotateOrientation()));
				wallObject.finishBuild();
				return wallObject;
			case ATTACH_WALL:
				models = ModelLoader.getInstance().loadD3Objects(property.getProductId());
				if (models.size() <= 0) {
					return null;
				}
				WallObject wall = new WallObject(property.getName(),
						new GroupItem(property.getProductId(), property
								.getDescription(), models));
				wall.setBitmap(frontBitmap);
				wall.setLightType(property.getLightType());
				wall.setSize((int) property.getLength(),
						(int) property.getWidth(), (int) property.getHeight());
				wall.setComment(property.getUrlControl());
				wall.finishBuild();
				return wall;
			case ATTACH_ROOF:
				models = ModelLoader.getInstance().loadD3Objects(property.getProductId());
				if (models.size() <= 0) {
					return null;
				}
				RoofObject roof = new RoofObject(property.getName(),
						new GroupItem(property.getProductId(), property
								.getDescription(), models));
				roof.setBitmap(frontBitmap);
				roof.setLightType(property.getLightType());
				roof.setSize((int) property.getLength(),
						(int) property.getWidth(), (int) property.getHeight());
				roof.setComment(property.getUrlControl());
				roof.finishBuild();
				return roof;
			case BELONG_ALL:

				// Picture items are always plain ImageItems, whatever the surface type. The
				// texture is not rotated, and the mirrored flag goes to setFixed.
				NamedImage image = ModelLoader.getInstance().loadFirstTexture(
						property.getProductId());
				if (null == image) {
					return null;
				}
				RotatableTexture tex = new RotatableTexture(image.getName(),
						image.getBitmap(), property.getTextureLength(),
						property.getTextureWidth(), PlacementType.BELONG_ALL);
				AcsVector3f p = property.getTexturePosition();
				if (null != p) {
					tex.setOffsetX(p.x);
					tex.setOffsetY(p.y);
				}
				PictureItem data = new PictureItem(property.getProductId(),
						property.getDescription(), tex, frontBitmap);
				data.setFixed(property.isMirrored());
				FurnitureItem item = new ImageItem(property.getName(), data);
				item.setComment(property.getUrlControl());
				return item;
			default:
				return null;
		}
	}

	/**
	 * 添加物品入列
	 * 
	 * @param item
	 */
	public synchronized void addObject(FurnitureItem item) {
		if (null == item) {
			return;
		}
		// Items with blank names are ignored and are never registered.
		if (StringUtils2.getInstance().isBlank(item.getName())) {
			return;
		}
		objects.put(item.getName(), item);
	}

	/**
	 * 将所有物品进行镜像操作
	 * @param matrix 镜像矩阵
	 */
	public synchronized void mirrorObjects(float[] matrix) {
		try {
			long millis = EventTracker.getInstance().getValue();
			for (FurnitureItem item : objects.values()) {
				// 仅处理已关联楼板的物品
				if (item.isOnFloor()) {
					item.fillVertices(matrix);
				}
			}
			EventTracker.getInstance().track(
					"AcsD3ObjectFactory.mirror", millis);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

	}

	/**
	 * 移除门窗实例。
	 * @param model 门窗模型实例。
	 */
	public void removeModel(PlaneItem model) {
		// Destroys the item but leaves its map entry. removeObject does both.
		FurnitureItem item = findByName(model.getName());
		if (null == item) {
			return;
		}
		item.destroy();
	}

	/**
	 * 清除所有物品实例。
	 */
	public synchronized void clear() {
		try {
			List<FurnitureItem> values = new ArrayList<FurnitureItem>();
			// The map is emptied first, and then the snapshot is destroyed one item at a time,
			// skipping nulls.
			values.addAll(objects.values());
			objects.clear();
			for (FurnitureItem item : values) {
				if (null == item) {
					continue;
				}
				item.destroy();
			}

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 移除物品。
	 * @param objectName 物品名称。
	 */
	public synchronized void removeObject(String objectName) {
		if (null == objectName) {
			return;
		}
		FurnitureItem item = objects.get(objectName);
		if (null == item) {
			return;
		}
		// Removes the entry before destroy, the same order the bulk removal passes use.
		objects.remove(objectName);
		item.destroy();

	}

	/**
	 * 将物品名称从缓存中移除。
	 * @param objectName 物品名称。
	 */
	public synchronized void forget(String objectName) {
		// Drops the entry without destroying the item. A null name is allowed by HashMap and
		// removes nothing.
		objects.remove(objectName);

	}

	/**
	 * 保存已关联楼板的物品状态到项目存储。
	 */
	public void saveObjectStates() {
		try {
			// Items are saved to project storage through SelsaLioFactory, while saveObject writes
			// through HouseStore. An exception stops the remaining saves.
			Collection<FurnitureItem> items = objects.values();
			for (FurnitureItem item : items) {
				if (!item.isOnFloor()) {
					continue;
				}
				AcsObjectProperty property = item.toObjectProperty();
				List<NamedImage> images = item.getFaces();
				SelsaLioFactory.getInstance().savePropertyImages(property, images);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

	}

	/**
	 * 从模型加载物品。
	 * @param model 物品模型。
	 */
	public void loadFromModel(PlaneItem model) {
		if (null == model) {
			return;
		}
		try {
			// The item is either reused by name or cloned from a prototype. It is then placed on
			// its wall and saved.
			FurnitureItem newItem = createFromModel(model);
			if (null == newItem) {
				return;
			}
			applyModelPlacement(model, newItem);
			saveObject(newItem);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

	}

	/**
	 * 刷新所有物品。
	 */
	public void refresh() {
		try {
			// Items of destroyed openings are removed before the change sets are processed, so
			// they are never relinked.
			removeDestroyed();

			List<FurnitureItem> ignores = collectObjects();
			// Nameless openings are captured before the layout pass and before any callback runs.
			// ModelLoadCallback builds items for them.
			List<PlaneItem> models = getUnplacedModels();
			ProgressManager.getInstance().setProgressValueAsync(40);
			updateLayout();// 根据当前坐标生成数据

			List<FurnitureObject> onFloor = new ArrayList<FurnitureObject>();
			List<FurnitureObject> onFixture = new ArrayList<FurnitureObject>();
			partitionObjects(objects.values(), ignores, onFloor, onFixture);
			ProgressManager.getInstance().setProgressValueAsync(50);
			ProgressManager.getInstance().setTargetProgress(70);

			// Each loader's step splits the remaining progress, read after the latest target was
			// set, evenly across its items. Openings share what remains under 70, trees what
			// remains under 85, and fixtures what remains under 100.
			int size1 = models.size();
			if (size1 > 0) {
				float step = ProgressManager.getInstance()
						.getRemainingProgress()
						/ size1;
				modelLoader.setProgress(step);
				WorkManager2.getInstance().submit(models, modelLoader);
			}
			ProgressManager.getInstance().setTargetProgress(85);
			// Only floor items are arranged as trees, and fixture items are applied one at a time
			// afterwards.
			List<ObjectNode> list = buildObjectTree(onFloor);
			size1 = list.size();
			if (size1 > 0) {
				float step = ProgressManager.getInstance()
						.getRemainingProgress()
						/ size1;
				treeLoader.setProgress(step);
				WorkManager2.getInstance().submit(list, treeLoader);
			}

			ProgressManager.getInstance().setTargetProgress(100);

			size1 = onFixture.size();
			if (size1 > 0) {
				float step = ProgressManager.getInstance()
						.getRemainingProgress()
						/ size1;
				treeLoader.setProgress(step);
				WorkManager2.getInstance().submit(onFixture, treeLoader);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

	}

	/**
	 * 保存物品到项目存储。
	 * @param obj 物品实例。
	 */
	public void saveObject(FurnitureItem obj) {
		if (null == obj) {
			return;
		}
		try {

			// Saves the item's current property and face images through HouseStore. Failures are
			// reported, not thrown.
			AcsObjectProperty property = obj.toObjectProperty();
			List<NamedImage> images = obj.getFaces();
			HouseStore.getInstance().saveObjectProperty(property, images);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 获取下一个物品的ID。
	 * @return 下一个物品的ID。
	 */
	public synchronized String nextId() {
		// Pre-increments, so a fresh counter first returns "1".
		idCounter++;
		return idCounter.toString();
	}

	/**
	 * 查找物品。
	 * 
	 * @param floorName
	 *            楼板名称，"所有"表示不限楼板。
	 * @param keywords
	 *            关键词，为空表示不限。
	 * @return 查找结果
	 */
	public synchronized List<FurnitureItem> findObjects(String floorName, String keywords) {
		List<FurnitureItem> result = new ArrayList<FurnitureItem>();
		// A blank floor name returns nothing. "所有" means no limit for the floor and also for the
		// keyword, and a blank keyword is treated as "所有".
		if (StringUtils2.getInstance().isBlank(floorName)) {
			return result;
		}
		String targetKeywords = "所有";
		if (!StringUtils2.getInstance().isBlank(keywords)) {
			targetKeywords = keywords.trim();
		}
		for (FurnitureItem obj : objects.values()) {
			if (null == obj) {
				continue;
			}
			if (!obj.isOnFloor()) {
				continue;
			}
			// The floor filter compares against the room's group name, and items without a room
			// are excluded.
			if (!floorName.equals("所有")) {
				ShadowFloor room = obj.getFloor();
				if (null == room) {
					continue;
				}
				if (!floorName.equals(room.getGroupName())) {
					continue;
				}
			}
			if (!targetKeywords.equals("所有")) {
				String name = obj.getDescription();
				if (StringUtils2.getInstance().isBlank(name)) {
					continue;
				}
				// The keyword must appear inside the description, after trimming, and is
				// case-sensitive. A keyword of "所有" also turns this filter off.
				if (!name.contains(targetKeywords)) {
					continue;
				}
			}
			result.add(obj);
		}

		return result;
	}

	/**
	 * 释放所有物品资源。
	 */
	public synchronized void releaseAll() {
		try {
			for (FurnitureItem obj : objects.values()) {
				// Only items with a floor release their resources. An exception stops the loop.
				if (!obj.isOnFloor()) {
					continue;
				}
				obj.releaseResources();
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

	}

	/**
	 * 计算物品到指定楼板的变换。
	 * @param floor 楼板。
	 * @param matrix 变换矩阵。
	 */
	public synchronized void applyFloorTransform(ShadowFloor floor,
			float[] matrix) {
		try {
			for (FurnitureItem item : objects.values()) {
				if (null == item) {
					continue;
				}
				if (item.isEmbedded()) {
					continue;
				}
				BoundingVolume attached = item.item;
				// Items whose volume or owner is missing are skipped before the owner comparison,
				// which avoids a null dereference.
				if (attached == null || attached.getOwner() == null) {
					continue;
				}
				if (!item.isOnFloor()) {
					continue;
				}
				// Ownership is tested with equals against the given floor, so only that floor's
				// non-embedded items get new normals.
				if (!item.item.getOwner().equals(floor)) {
					continue;
				}
				item.updateNormals(matrix);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 绘制所有物品。
	 * @param matrix 物品变换矩阵。
	 */
	public synchronized void drawAll(float[] matrix) {
		long millis = EventTracker.getInstance().getValue();
		try {
			for (FurnitureItem item : objects.values()) {
				// 未关联楼板的物品不绘制
				if (!item.isOnFloor()) {
					continue;
				}

				// Roof attachments are drawn only in free camera mode.
				if (!CameraManager.getInstance().isFreeMode()
						&& item.getFixType() == PlacementType.ATTACH_ROOF) {
					continue;
				}
				item.updateBuffer(matrix);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		// Runs after the try, so draw time is tracked even when drawing fails partway.
		EventTracker.getInstance().track(
				"AcsD3ObjectFactory.draw", millis);
	}

	/**
	 * 按名称查找附着对象，先查墙体，再查可附着物品。
	 * 
	 * @param objectName
	 *            对象名称。
	 * @return 附着对象，未找到为null。
	 */
	public OrientedBox findFurnitureDefinition(String objectName) {
		// When a wall and an attachable share a name, the wall wins.
		OrientedBox obb = WallFinder.getInstance().getByName(objectName);
		if (null != obb) {
			return obb;
		}
		obb = AttachableRegistry.getInstance().getByName(objectName);
		if (null != obb) {
			return obb;
		}
		return null;
	}

	/**
	 * 在物品树中定位父节点。
	 * @param property 物品属性。
	 * @param nodes 物品树。
	 * @return 父节点。
	 */
	private ObjectNode findParentNode(AcsObjectProperty property,
			List<ObjectNode> nodes) {
		if (null == property) {
			return null;
		}
		// Depth-first search in list order. At each node the name is compared with the host name
		// and then with the father name, before its children are searched, so the first match
		// found is returned.
		String objName = property.getOnObbName();
		if (null == objName) {
			return null;
		}
		for (ObjectNode node : nodes) {
			AcsObjectProperty p = node.getProperty();
			if (null == p) {
				continue;
			}
			String n1 = p.getName();
			if (null == n1) {
				continue;
			}
			if (n1.equals(objName)) {
				return node;
			}
			if (n1.equals(property.getFatherName())) {
				return node;
			}
			ObjectNode node1 = findParentNode(property, node.getChildren());
			if (null != node1) {
				return node1;
			}
		}
		return null;
	}

	/**
	 * 获取门列表。
	 * 
	 * @return 门列表。
	 */

	public synchronized List<WallFurniture> getDoors() {
		List<WallFurniture> result = new ArrayList<WallFurniture>();
		for (FurnitureItem item : objects.values()) {
			if (null == item) {
				continue;
			}
			// Only ON_WALL items are cast to WallFurniture. Single and sliding door types are
			// kept, and windows are dropped.
			if (item.getFixType() != PlacementType.ON_WALL) {
				continue;
			}
			WallFurniture obj = (WallFurniture) item;
			if (obj.getItemType() != OpeningType.DOOR_SINGLE
					&& obj.getItemType() != OpeningType.DOOR_MOVE) {
				continue;
			}
			result.add(obj);
		}

		return result;
	}

	/**
	 * 获取所有物品。
	 * 
	 * @return 物品栏。
	 */

	public synchronized List<FurnitureItem> getAllObjects() {
		List<FurnitureItem> list = new ArrayList<FurnitureItem>();
		// Returns a copy, so callers can change the list without touching the registry.
		list.addAll(objects.values());
		return list;
	}

	// 功能：加载物品
	public class PropertyLoadCallback implements WorkManager2.Callback {
		private float progress = 0;

		/**
		 * A null element still advances progress, and the finally block advances it after a
		 * failure too, so each submitted element moves the bar by one step.
		 */
		@Override
		public void accept(Object model) {
			if (null == model) {
				ProgressManager.getInstance().applyProgressAsync(progress);
				return;
			}
			try {
				AcsObjectProperty property = (AcsObjectProperty) model;
				FurnitureObjectFactory.getInstance().loadObject(
						property);
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			} finally {
				ProgressManager.getInstance().applyProgressAsync(progress);
			}
		}

		public void setProgress(float progress) {
			this.progress = progress;
		}

	}

	/**
	 * Accepts either an ObjectNode, whose whole subtree is applied parent first, or a bare
	 * property. Any other object fails the cast, and the exception is reported.
	 */
	public class TreeLoadCallback implements WorkManager2.Callback {
		private float progress = 0;

		@Override
		public void accept(Object model) {
			if (null == model) {
				ProgressManager.getInstance().applyProgressAsync(progress);
				return;
			}
			try {
				if (model instanceof ObjectNode) {
					ObjectNode root = (ObjectNode) model;
					FurnitureObjectFactory.getInstance().applyTree(root);
				} else {
					AcsObjectProperty property = (AcsObjectProperty) model;
					FurnitureObjectFactory.getInstance().applyProperty(property);
				}
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			} finally {
				ProgressManager.getInstance().applyProgressAsync(progress);
			}
		}

		public void setProgress(float progress) {
			this.progress = progress;
		}

	}

	public class ModelLoadCallback implements WorkManager2.Callback {
		private float progress = 0;

		/**
		 * Uses the catalog's default item for the type, not the prototype cache. Bay windows are
		 * constructed directly.
		 */
		private FurnitureItem createDefault(OpeningType type) {
			if (type == OpeningType.WINDOW_BAY) {
				return new BayWindow();
			}
			FurnitureItem prop = ProductCatalog.getInstance().loadDefaultItem(type);
			if (null == prop) {
				return null;
			}
			return prop.clone();
		}

		@Override
		public void accept(Object model) {
			if (null == model) {
				ProgressManager.getInstance().applyProgressAsync(progress);
				return;
			}
			try {
				PlaneItem plane = (PlaneItem) model;
				OpeningType type = getFurnitureType(plane);
				FurnitureItem prop = createDefault(type);
				// A null or unnamed default is not registered, and a null one is also ignored by
				// applyModelPlacement.
				FurnitureObjectFactory.getInstance().addObject(prop);
				// Placement renames the model after the item, so the opening is not picked up as
				// unplaced by the next refresh.
				applyModelPlacement(plane, prop);
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			} finally {
				ProgressManager.getInstance().applyProgressAsync(progress);
			}
		}

		public void setProgress(float progress) {
			this.progress = progress;
		}

	}

}
