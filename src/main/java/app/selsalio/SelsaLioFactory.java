/*
 * Turns stored floor-plan data into a 3D house scene and writes that scene back, sending its
 * routed load and save methods to HouseDesignCache or HouseStore according to the shared
 * dataSource field. Public request methods only enqueue Task objects. One worker thread takes them
 * in order, waits for the activity's GL surface, and runs a cloud load, a local rebuild or a
 * cloud-then-local save. Cloud and stored loads fill FlatRoomLayout, FlatCeilingStore and
 * RulerManager before createHouse builds a corner map, floors, roofs, ceilings and walls and then
 * rebuilds the renderers. The synchronized load, save and reset methods exclude one another, and
 * the volatile loading flag lets other threads see when work is in progress.
 */
package app.selsalio;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.account.LoginManager;
import app.acs.webview.AcsD3WebView;
import app.acs.webview.SceneRenderer;
import app.ceiling.CeilingObject;
import app.ceiling.CeilingRegion;
import app.ceiling.CeilingTemplate;
import app.ceiling.WallRecord;
import app.ceiling.GroundRenderer;
import app.ceiling.MainFloorContainer;
import app.ceiling.PointTriple;
import app.ceiling.RoofGroup;
import app.ceiling.RoofRenderer;
import app.ceiling.ShadowFloor;
import app.ceiling.WallManager;
import app.crop.LampRegistry;
import app.crop.AttachableRegistry;
import app.crop.MeshData;
import app.crop.ObjectRefresher;
import app.crop.RulerManager;
import app.crop.WallFinder;
import app.crop.WallRenderer;
import app.crop.WealthBox;
import app.error.AcsException;
import app.error.ErrorCode;
import app.floorplan.DrawConstants;
import app.floorplan.LoadMode;
import app.floorplan.NamedImage;
import app.floorplan.Point3D;
import app.floorplan.StorageType;
import app.floorplan.SurfaceType;
import app.furniture.FurnitureObjectFactory;
import app.geometry.FlatCeilingStore;
import app.geometry.FlatRoomLayout;
import app.geometry.ImageQuadManager;
import app.geometry.LineHandler;
import app.geometry.LineSegment;
import app.geometry.Polygon;
import app.geometry.RulerController;
import app.house.HouseStore;
import app.house.ObjModelCache;
import app.house.design.HouseDesignCache;
import app.error.ErrorReporter;
import app.progress.UpdateManager;
import app.util.AppInfo;
import app.util.BitmapUtil;
import app.util.EventTracker;
import app.util.GeometryHelper;
import app.util.ListUtils;
import app.util.ProgressManager;

import com.jalbevik.acs.common.component.progress.CircleProgress;
import com.jalbevik.acs.common.component.progress.ProgressView;
import com.jalbevik.acs.common.vo.load.AcsClientVO;
import com.jalbevik.acs.common.vo.load.AcsD3Bitmaps;
import com.jalbevik.acs.common.vo.load.AcsObjectProperty;
import com.jalbevik.acs.common.vo.load.AcsReqHouseVO;
import com.jalbevik.acs.common.vo.load.AcsRspHouseVO;
import com.jalbevik.acs.common.vo.load.AcsStoreBlueprint;
import com.jalbevik.acs.common.vo.load.AcsStoreCeiling;
import com.jalbevik.acs.common.vo.load.AcsStoreRoom;
import com.jalbevik.acs.common.vo.load.AcsStoreRulerD2;
import com.jalbevik.acs.common.vo.load.AcsStoreRulerD3;
import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.d3.D3Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 3D 房屋加载工厂。
 *
 * <p>根据数据源 (CLOUD/STORAGE) 从服务器或本地存储加载完整的 3D 房屋模型，
 * 包括房间、墙体、屋顶、天花板和家具。
 * 同时支持将 3D 房屋数据保存到服务器或本地存储。
 *
 * <p>内部使用后台工作线程执行加载/保存任务。
 */
@SuppressLint("HandlerLeak")
public class SelsaLioFactory {
	/**
	 * Created eagerly when the class initialises. The private constructor starts the worker
	 * thread, so the queue is already being served by the time getInstance returns.
	 */
	private static SelsaLioFactory instance = new SelsaLioFactory();

	/**
	 * The worker reads this before every task to wait for GL readiness. It is also used for
	 * requestGlRender, the progress view, the version lookup and the update dialog. While it is
	 * null, the worker does not wait and no render request is made.
	 */
	private D3Activity activity = null;

	/**
	 * Selects HouseDesignCache for CLOUD and HouseStore for STORAGE in the routed methods below.
	 * Each load and save overwrites it, so after a save task, which ends in saveHouseLocal, it is
	 * left at STORAGE.
	 */
	private StorageType dataSource = StorageType.STORAGE;

	/**
	 * loadHouse and loadFromStore set this to LOAD; any other value comes only through
	 * setLoadStateValue.
	 */
	private LoadMode loadState = LoadMode.LOAD;

	/**
	 * Volatile so that isLoading and checkNotLoading, called on other threads, see the worker's
	 * writes. Each load or save path sets it while working and clears it in its finally block.
	 */
	private volatile boolean loading = false;

	/**
	 * Only ever set to true, by requestCloudLoad and requestHouseSave, and exposed through
	 * isReload.
	 */
	private boolean reload = true;

	/**
	 * Holds the payload of the last save task, or the design read by loadFromStore. saveHouseLocal
	 * overwrites its id before storing it.
	 */
	private AcsReqHouseVO houseVO = null;
	/**
	 * Reference images filled by loadBitmaps, loadFromStore or the setters, and written out by
	 * uploadBitmaps under the names HouseD2.jpg and HouseD3.jpg.
	 */
	private Bitmap bitmapD2 = null;
	private Bitmap bitmapD3 = null;

	/**
	 * An unbounded LinkedBlockingQueue, so put in the request methods does not wait for space. The
	 * worker's take blocks until a task arrives, which gives first-in, first-out processing on a
	 * single thread.
	 */
	private BlockingQueue<Object> taskQueue = new LinkedBlockingQueue<Object>();

	// 后台工作线程，串行处理加载/保存任务。
	private Thread worker = new Thread(new Runnable() {
		// Polls every 100 ms until the activity reports that GL is ready, with no timeout. An
		// interrupt during sleep is reported and polling continues.
		private void waitForGlReady() {
			if (activity == null) {
				return;
			}

			while (true) {
				if (activity.isGlReady()) {
					break;
				} else {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						ErrorReporter.getInstance().report(e);
					}
				}
			}
		}

		@Override
		public void run() {
			// Loops for the life of the process. Any exception from a task is reported and the
			// next task is taken; this includes a ClassCastException from a non-Task entry or a
			// wrong payload type.
			Thread.currentThread().setName("Thread_AcsSelsaLioFactory");
			while (true) {
				try {
					Task task = (Task) taskQueue.take();
					if (task == null) {
						continue;
					}

					// GL readiness is awaited before the type is examined, so even an unknown type
					// code waits. Codes other than 0, 1 and 2 are then dropped.
					waitForGlReady();
					if (task.getType() == 0) {
						loadLocalHouse();
					} else if (task.getType() == 1) {
						// requestCloudLoad stores the id as a boxed Long, which matches this cast.
						Long houseId = (Long) task.getPayload();
						loadHouse(houseId.longValue());
					} else if (task.getType() == 2) {
						// The payload is kept in the shared houseVO field so that saveHouseLocal
						// can stamp the id on it and getHouse can return it. The cloud save runs
						// first, then the local save with the same id, and that second save leaves
						// dataSource at STORAGE.
						houseVO = (AcsReqHouseVO) task.getPayload();
						if (houseVO != null) {
							saveHouseToCloud(houseVO.getId());
							saveHouseLocal(houseVO.getId());
						}
					}
				} catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}
		}
	});

	private SelsaLioFactory() {
		try {
			// The thread object already exists here because field initialisers run before the
			// constructor body.
			worker.start();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	private Bitmap rotateIfPortrait(Bitmap source) {
		if (source == null) {
			return null;
		}

		// Only a portrait image, narrower than it is tall, is turned by 270 degrees. For example,
		// 600x800 is rotated, while 800x600 and square images are returned unchanged. A null
		// source yields null.
		int width = source.getWidth();
		int height = source.getHeight();
		if (width < height) {
			BitmapUtil util = BitmapUtil.getInstance();
			return util.rotate(source, (float) 270);
		} else {
			return source;
		}
	}

	/**
	 * 获取工厂单例实例。
	 *
	 * @return SelsaLioFactory 实例
	 */
	public static SelsaLioFactory getInstance() {
		return instance;
	}

	/**
	 * 转换线段的起点和终点。
	 *
	 * <p>使用 RulerManager 的 shrink 方法转换线段起点和终点。
	 *
	 * @param segment 源线段
	 * @return 转换后的 LineSegment，源为 null 时返回 null
	 */
	private LineSegment mapSegment(LineSegment segment) {
		if (segment == null) {
			return null;
		}

		// Both endpoints go through RulerManager.shrink. computeVertices passes this result to the
		// FlatRoomLayout check and to wallOffset, but still builds the quad from the unconverted
		// segment.
		RulerManager manager = RulerManager.getInstance();
		Point3D start = manager.shrink(segment.getStart());
		Point3D end = manager.shrink(segment.getEnd());
		return new LineSegment(start, end);
	}

	/**
	 * 查找某一点在多边形列表中的相邻点。
	 *
	 * <p>遍历所有多边形，找到该点所在的顶点，返回前后两个顶点。
	 * 用于构建角落排列的拓扑信息。
	 *
	 * @param corner 查询点
	 * @param rooms 多边形列表
	 * @return 相邻点列表 (前驱 + 后继)
	 */
	private List<Point3D> findNeighborPoints(Point3D corner, List<Polygon> rooms) {
		// For every room that contains the corner, collects the vertices before and after it in
		// that room's combined outline. addIfAbsent keeps a neighbour shared by two rooms only
		// once. The returned list is mutable, and buildWallMap appends wall neighbours to it.
		List<Point3D> neighbors = new ArrayList<Point3D>();

		if (corner == null) {
			return neighbors;
		}

		if (rooms == null) {
			return neighbors;
		}

		for (int i = 0; i < rooms.size(); ++i) {
			Polygon room = rooms.get(i);

			RulerManager manager = RulerManager.getInstance();
			List<Point3D> points = manager.combineAll(room.getPointList());

			for (int j = 0; j < points.size(); ++j) {
				Point3D point = points.get(j);
				if (point.equals(corner)) {
					// Adding the size before subtracting keeps the modulo non-negative. For a
					// 4-point outline and j = 0, k = 4, so p = 3 (the last vertex) and q = 1.
					int k = j + points.size();
					int p = (k - 1) % points.size();
					int q = (k + 1) % points.size();
					ListUtils utils = ListUtils.getInstance();
					Point3D begin = points.get(p);
					utils.addIfAbsent(neighbors, begin);
					Point3D end = points.get(q);
					utils.addIfAbsent(neighbors, end);
				}
			}
		}

		return neighbors;
	}

	/**
	 * 查找某一点在线段列表中的相邻点。
	 *
	 * <p>遍历所有线段，找到包含该点的线段，返回其后继端点。
	 * 用于构建墙体角落排列的拓扑信息。
	 *
	 * @param corner 查询点
	 * @param wallLines 线段列表
	 * @return 相邻点列表
	 */
	private List<Point3D> findWallNeighborPoints(Point3D corner, List<LineSegment> wallLines) {
		// Wall line endpoints are converted with enlargeAll, the same conversion buildWallMap and
		// createFreeWalls apply. This means matches compare points in one space.
		List<Point3D> neighbors = new ArrayList<Point3D>();

		if (corner == null) {
			return neighbors;
		}

		if (wallLines == null) {
			return neighbors;
		}

		for (int i = 0; i < wallLines.size(); ++i) {
			LineSegment wallLine = wallLines.get(i);
			List<Point3D> points = wallLine.toList();

			RulerManager manager = RulerManager.getInstance();
			points = manager.enlargeAll(points);
			for (int j = 0; j < points.size(); ++j) {
				Point3D point = points.get(j);
				if (point.equals(corner)) {
					// Takes the next point cyclically. For a two-point line this is the other
					// endpoint: j = 0 gives index 1 and j = 1 gives index 0.
					int k = j + 1;
					int n = k % points.size();
					Point3D begin = points.get(n);
					ListUtils utils = ListUtils.getInstance();
					utils.addIfAbsent(neighbors, begin);
				}
			}
		}

		return neighbors;
	}

	/**
	 * 构建多边形外边界和标注线段组成的边线列表。
	 *
	 * <p>对于多边形，检查每条边是否为共享边，非共享边加入边列表。
	 * 对于标注线段，使用 RulerManager 的 enlarge 方法转换端点。
	 *
	 * @param rooms 多边形列表
	 * @param wallLines 标注线段列表
	 * @return 边线段列表
	 */
	private List<LineSegment> buildEdges(List<Polygon> rooms, List<LineSegment> wallLines) {
		// Builds the list that buildWallMap calls all. computeVertices uses it to decide whether
		// an edge gets one wider side. It holds outline edges of rooms that are not child rooms
		// and are not shared by two rooms, plus every wall line.
		List<LineSegment> edges = new ArrayList<LineSegment>();

		for (Polygon room : rooms) {
			FlatRoomLayout helper = FlatRoomLayout.getInstance();
			boolean share = helper.isChildRoom(room);
			if (share) {
				continue;
			}

			// Duplicate vertices are removed first so that a repeated point cannot form a
			// zero-length edge. Rooms left with fewer than two distinct points contribute nothing.
			List<Point3D> distinct = new ArrayList<Point3D>();
			List<Point3D> points = room.getPoints();
			for (Point3D point : points) {
				ListUtils utils = ListUtils.getInstance();
				utils.addIfAbsent(distinct, point);
			}

			int i = 0;
			int j = 0;
			int size = distinct.size();
			if (size < 2) {
				continue;
			}

			RulerManager manager = RulerManager.getInstance();
			List<Point3D> combine = manager.combineAll(distinct);
			for (i = 0; i < size; ++i) {
				Point3D begin = distinct.get(i);
				j = (i + 1) % size;
				Point3D end = distinct.get(j);
				// Sharing is tested on the raw room points, but the stored edge is taken from the
				// combined points at the same indices. This requires combineAll to keep the order
				// and count of its input.
				if (!isSharedEdge(begin, end, rooms)) {
					Point3D Begin = combine.get(i);
					Point3D End = combine.get(j);
					LineSegment edge = new LineSegment(Begin, End);
					edges.add(edge);
				}
			}
		}

		for (LineSegment wallLine : wallLines) {
			RulerManager manager3 = RulerManager.getInstance();
			Point3D start = manager3.enlarge(wallLine.getStart());

			RulerManager manager4 = RulerManager.getInstance();
			Point3D end = manager4.enlarge(wallLine.getEnd());

			LineSegment edge = new LineSegment(start, end);
			edges.add(edge);
		}

		return edges;
	}

	/**
	 * 构建墙角拓扑映射表。
	 *
	 * <p>为每个墙角点计算其到相邻边线的交点，生成三点组
	 * (start, middle, end) 用于墙体的轮廓定义。
	 *
	 * @param rooms 多边形列表
	 * @param wallLines 标注线段列表
	 * @return 点到 PointTriple 列表的映射
	 */
	private Map<Point3D, List<PointTriple>> buildWallMap(
			List<Polygon> rooms, List<LineSegment> wallLines) {
		// Maps each corner point P to PointTriples, one per neighbouring point Q. The triple whose
		// start is Q holds the two corner points for the wall from P to Q. Room vertices are
		// handled first, with neighbours from both room outlines and wall lines; wall line
		// endpoints not yet keyed follow. An already keyed point is skipped, so its first
		// computation wins.
		Map<Point3D, List<PointTriple>> corners =
				new HashMap<Point3D, List<PointTriple>>();

		if (rooms == null) {
			return corners;
		}

		// all holds the non-shared outline edges plus wall lines (from buildEdges), and edges
		// holds every room edge plus wall lines (from collectAllEdges). Both are passed on to
		// computeVertices in the order edges, all.
		List<LineSegment> all = buildEdges(rooms, wallLines);
		List<LineSegment> edges = collectAllEdges(rooms, wallLines);
		if (edges.size() <= 0) {
			return corners;
		}

		for (int i = 0; i < rooms.size(); ++i) {
			Polygon room = rooms.get(i);

			RulerManager manager1 = RulerManager.getInstance();
			List<Point3D> points = manager1.combineAll(room.getPointList());

			if (points.size() <= 1) {
				continue;
			}

			for (int j = 0; j < points.size(); ++j) {
				Point3D corner = points.get(j);

				List<PointTriple> pc = corners.get(corner);
				if (pc != null) {
					continue;
				}

				List<Point3D> neighbors = findNeighborPoints(corner, rooms);
				List<Point3D> wallNeighbors = findWallNeighborPoints(corner, wallLines);
				neighbors.addAll(wallNeighbors);

				pc = buildCornerList(corner, neighbors, edges, all);
				corners.put(corner, pc);
			}
		}

		if (wallLines == null) {
			return corners;
		}

		for (int i = 0; i < wallLines.size(); ++i) {
			LineSegment wallLine = wallLines.get(i);

			List<Point3D> points = wallLine.toList();
			RulerManager manager2 = RulerManager.getInstance();
			points = manager2.enlargeAll(points);

			if (points.size() <= 1) {
				continue;
			}

			for (int j = 0; j < points.size(); ++j) {
				Point3D corner = points.get(j);
				List<PointTriple> pc = corners.get(corner);
				if (pc != null) {
					continue;
				}

				List<PointTriple> triples = new ArrayList<PointTriple>();
				List<Point3D> wallNeighbors = findWallNeighborPoints(corner, wallLines);
				// A wall endpoint met by more than one wall line is handled like a room corner,
				// using intersections between adjacent directions. An endpoint of a single wall
				// line gets one triple taken straight from that line's quad through buildCorner.
				if (wallNeighbors.size() > 1) {
					triples = buildCornerList(corner, wallNeighbors, edges, all);
				} else {
					int k = j + 1;
					// Adding the size keeps the index in range, and for a two-point line it picks
					// the other endpoint. For example, j = 1 gives (2 + 2) % 2 = 0.
					int n = (k + points.size()) % (points.size());
					Point3D other = points.get(n);
					PointTriple triple = buildCorner(corner, other, edges, all);
					triples.add(triple);
				}

				corners.put(corner, triples);
			}
		}

		return corners;
	}

	/**
	 * 检查线段是否在线列表中（基于 equals 比较）。
	 *
	 * @param target 目标线段
	 * @param edges 线列表
	 * @return true 如果找到相同的线段
	 */
	private boolean containsEdge(LineSegment target, List<LineSegment> edges) {
		// computeVertices uses this against the buildEdges list. A null target answers false, but
		// the list itself must not be null.
		if (target == null) {
			return false;
		}

		boolean result = false;
		for (LineSegment edge : edges) {
			if (target.equals(edge)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * 检查线段是否在线列表中（基于端点顺序相等性）。
	 *
	 * @param target 目标线段
	 * @param edges 线列表
	 * @return true 如果找到按顺序相等的线段
	 */
	private boolean containsOverlappingEdge(LineSegment target, List<LineSegment> edges) {
		// Uses equalsInOrder rather than equals. computeVertices checks it against the
		// collectAllEdges list to choose which side of the quad is widened.
		if (target == null) {
			return false;
		}

		boolean result = false;
		for (LineSegment edge : edges) {
			if (target.equalsInOrder(edge)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * 判断两点之间的边是否被多个多边形共享。
	 *
	 * @param begin 起点
	 * @param end 终点
	 * @param rooms 多边形列表
	 * @return true 如果该边被多个多边形共享
	 */
	private boolean isSharedEdge(Point3D begin, Point3D end, List<Polygon> rooms) {
		// Stops at the second room that has an edge between the two points. One match returns
		// false and two return true, so with a single room the answer is always false.
		boolean result = false;
		int count = 0;
		for (Polygon room : rooms) {
			if (room.hasEdgeBetween(begin, end)) {
				if (++count < 2) {
					continue;
				}
				result = true;
				break;
			}
		}

		return result;
	}

	// 加载房屋的 2D 和 3D 参考图到内存。
	private void loadBitmaps() {
		// A null bundle leaves both fields unchanged, and a missing image leaves its own field
		// unchanged. resetAll does not clear these bitmaps, so a previous house's image can
		// remain.
		HouseDesignCache cache = HouseDesignCache.getInstance();
		AcsD3Bitmaps bitmaps = cache.loadDetailBitmaps();
		if (bitmaps == null) {
			return;
		}

		NamedImage bmpD2 = bitmaps.getBitmap("HouseD2.jpg");
		if (bmpD2 != null) {
			bitmapD2 = bmpD2.getBitmap();
		}

		NamedImage bmpD3 = bitmaps.getBitmap("HouseD3.jpg");
		if (bmpD3 != null) {
			bitmapD3 = bmpD3.getBitmap();
		}
	}

	// 从云端加载完整的 3D 房屋模型，包括房间、墙体、屋顶、天花板和家具。
	private synchronized void loadHouse(long houseId) {
		try {
			// This early return still passes through the finally block, which clears loading,
			// requests a render and hides the progress view.
			if (loading) {
				return;
			}

			dataSource = StorageType.CLOUD;
			// The scene, furniture, lamp and attachable registries and the local store are cleared
			// even when houseId is not positive. In that case nothing is loaded and the scene
			// stays empty.
			resetAll();

			HouseStore.getInstance().clearStorage();
			HouseDesignCache.getInstance().setHouseId(houseId);

			if (houseId > 0) {
				loading = true;
				loadState = LoadMode.LOAD;

				CircleProgress circleProgress = createProgressDialog();
				ProgressManager.getInstance().setProgressView(circleProgress);
				ProgressManager.getInstance().setProgressValueAsync(0);
				ProgressManager.getInstance().show();

				// begin times the whole load and time1 times each stage. Each track call receives
				// a stage name and that stage's start value.
				long begin = EventTracker.getInstance().getValue();

				long time1 = EventTracker.getInstance().getValue();
				loadBitmaps();

				// The stages that fill FlatRoomLayout, FlatCeilingStore and RulerManager must run
				// before createHouse. createHouse reads rooms, wall lines and ceiling rooms from
				// them and converts every point through RulerManager.
				ProgressManager.getInstance().setProgressValueAsync(2.0f);
				ImageQuadManager.getInstance().loadBlueprint();
				RulerController.getInstance().load();
				EventTracker.getInstance().track("AcsD2Ruler", time1);

				time1 = EventTracker.getInstance().getValue();
				ProgressManager.getInstance().setProgressValueAsync(4.0f);
				RulerManager.getInstance().loadScale();
				EventTracker.getInstance().track("AcsD3Ruler", time1);

				time1 = EventTracker.getInstance().getValue();
				ProgressManager.getInstance().setProgressValueAsync(6.0f);
				FlatRoomLayout.getInstance().loadRoom();
				EventTracker.getInstance().track("AcsD2FlatRooms", time1);

				time1 = EventTracker.getInstance().getValue();
				ProgressManager.getInstance().setProgressValueAsync(8.0f);
				FlatCeilingStore.getInstance().reload();
				EventTracker.getInstance().track("AcsD2FlatCeilings", time1);

				time1 = EventTracker.getInstance().getValue();
				ProgressManager.getInstance().setTargetProgress(10.0f);
				// createHouse throws when there are neither rooms nor wall lines. The catch below
				// then reports it, and all later stages are skipped.
				createHouse();
				EventTracker.getInstance().track("createHouse", time1);

				time1 = EventTracker.getInstance().getValue();
				ProgressManager.getInstance().setTargetProgress(15.0f);
				// Runs after createHouse, which has just registered the floor, roof, ceiling and
				// wall entries in these containers.
				MainFloorContainer.getInstance().reloadFloors();
				EventTracker.getInstance().track("AcsD3FloorFactory", time1);

				time1 = EventTracker.getInstance().getValue();
				ProgressManager.getInstance().setTargetProgress(18.0f);
				WallManager.getInstance().reloadTextures();
				EventTracker.getInstance().track("AcsD3WallFactory", time1);

				time1 = EventTracker.getInstance().getValue();
				ProgressManager.getInstance().setTargetProgress(20.0f);
				RoofGroup.getInstance().reloadFloors();
				EventTracker.getInstance().track("AcsD3RoofFactory", time1);

				time1 = EventTracker.getInstance().getValue();
				ProgressManager.getInstance().setTargetProgress(22.0f);
				CeilingTemplate.getInstance().reloadFloors();
				EventTracker.getInstance().track("AcsD3CeilingFactory", time1);

				time1 = EventTracker.getInstance().getValue();
				// The progress target jumps from 22 to 99 around the furniture load, the last
				// large stage. The value 100 is set only after lamps and ConfigStore are
				// refreshed.
				ProgressManager.getInstance().setTargetProgress(99.0f);
				FurnitureObjectFactory.getInstance().loadAll();
				EventTracker.getInstance().track("AcsD3ObjectFactory", time1);

				LampRegistry.getInstance().refreshAll();
				ConfigStore.getInstance().reload();

				ProgressManager.getInstance().setProgressValueAsync(100);
				EventTracker.getInstance().track("loadFromStore", begin);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		} finally {
			loading = false;
			if (activity != null) {
				activity.requestGlRender();
			}
			ProgressManager.getInstance().hide();
		}
	}

	// 检查应用是否为最新版本，若否则弹出更新对话框。
	private boolean promptIfOutdated(String currentVersion) {
		// Returns true only when a remote version exists and compareVersions ranks it above the
		// current one. In that case the update dialog is shown and requestHouseSave queues
		// nothing. A missing current or remote version counts as up to date.
		if (currentVersion == null) {
			return false;
		}

		UpdateManager manager = UpdateManager.getInstance();
		String latestVersion = manager.getRemoteVersion();
		if (latestVersion == null) {
			return false;
		}

		manager = UpdateManager.getInstance();
		int compare = manager.compareVersions(latestVersion, currentVersion);
		if (compare <= 0) {
			return false;
		}

		manager = UpdateManager.getInstance();
		// The cancel listener does nothing, so cancelling the dialog does not resume the save.
		manager.setCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
			}
		});

		manager = UpdateManager.getInstance();
		manager.showUpdateDialog(activity, currentVersion, latestVersion, true);

		return true;
	}

	// 去重线段列表，同一方向只保留一条，并按方向角排序。
	private List<LineSegment> dedupeEdges(List<LineSegment> edges) {
		// Keys are the exact Float direction angles from GeometryHelper, so two segments keep
		// separate entries unless their angles are bit-for-bit equal. On a tie, the later segment
		// replaces the earlier one. The result follows the order sortFloats returns, and
		// buildCornerList walks around the corner in that order.
		List<LineSegment> result = new ArrayList<LineSegment>();
		Map<Float, LineSegment> corners = new HashMap<Float, LineSegment>();
		for (LineSegment edge : edges) {
			Point3D start = edge.getStart();
			Point3D end = edge.getEnd();
			GeometryHelper helper = GeometryHelper.getInstance();
			Float f = helper.getDirectionAngle(start, end);
			corners.put(f, edge);
		}

		Set<Float> keys = corners.keySet();
		Float[] angles = keys.toArray(new Float[] {});
		angles = GeometryHelper.getInstance().sortFloats(angles);
		for (Float key : angles) {
			LineSegment edge = corners.get(key);
			result.add(edge);
		}

		return result;
	}

	// 获取客户端版本信息并按数据源保存，记录房屋 ID 和客户端版本。
	private void uploadClientVO(long houseId) {
		// Nothing is saved without a version name. The target follows the dataSource the caller
		// set: HouseStore for STORAGE, HouseDesignCache for any other value.
		try {
			AppInfo info = AppInfo.getInstance();
			String version = info.getVersionName(activity);
			if (version == null) {
				return;
			}

			AcsClientVO clientVO = new AcsClientVO(version, houseId);
			if (dataSource == StorageType.STORAGE) {
				HouseStore.getInstance().saveClientInfo(clientVO);
			} else {
				HouseDesignCache.getInstance().saveClientInfo(clientVO);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	// 从本地存储加载 3D 房屋模型。
	private synchronized void loadLocalHouse() {
		try {
			// Unlike loadHouse, this neither tests loading nor loads anything into FlatRoomLayout
			// or FlatCeilingStore. createHouse therefore rebuilds from whatever they already hold.
			// Only resetLocal runs, so furniture, lamps and attachables are not cleared.
			loading = true;
			dataSource = StorageType.STORAGE;
			resetLocal();

			CircleProgress circleProgress = createProgressDialog();
			ProgressManager.getInstance().setProgressView(circleProgress);

			ProgressManager.getInstance().setProgressValueAsync(0);
			ProgressManager.getInstance().show();

			createHouse();

			ProgressManager.getInstance().setTargetProgress(10.0f);
			MainFloorContainer.getInstance().loadFromServer();

			ProgressManager.getInstance().setTargetProgress(15.0f);
			WallManager.getInstance().loadTextures();

			ProgressManager.getInstance().setTargetProgress(18.0f);
			RoofGroup.getInstance().loadFromServer();

			ProgressManager.getInstance().setTargetProgress(20.0f);
			CeilingTemplate.getInstance().loadFromServer();

			FurnitureObjectFactory.getInstance().refresh();

			LampRegistry.getInstance().refreshAll();

			// Ends by saving the rebuilt house locally with id -1. saveHouseLocal clears loading
			// in its own finally, and the finally below clears it again.
			saveHouseLocal(-1);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		} finally {
			loading = false;
			if (activity != null) {
				activity.requestGlRender();
			}
			ProgressManager.getInstance().hide();
		}
	}

	// 为每条独立墙线创建墙体对象。
	private void createFreeWalls(List<LineSegment> wallLines, Map<Point3D, List<PointTriple>> corners) {
		// value is half of the remaining progress, read before the loop and applied once after it.
		// The step is therefore taken even when some lines are skipped.
		if (wallLines == null) {
			return;
		}

		int total = wallLines.size();
		if (total <= 0) {
			return;
		}

		ProgressManager manager = ProgressManager.getInstance();
		float value = manager.getRemainingProgress();
		value = value * 0.5f;
		for (int i = 0; i < total; ++i) {
			LineSegment wallLine = wallLines.get(i);

			List<Point3D> points = wallLine.toList();

			RulerManager manager3 = RulerManager.getInstance();
			points = manager3.enlargeAll(points);

			if (points.size() > 1) {
				FlatRoomLayout helper = FlatRoomLayout.getInstance();
				// The owning floor is found by the room name at the wall line's midpoint. This
				// lookup relies on createRooms having already added the named ShadowFloor nodes.
				Point3D midpoint = wallLine.getMidpoint();
				String description = helper.roomNameAt(midpoint);

				String floorName = ShadowFloor.toFloorName(description);

				MainFloorContainer container = MainFloorContainer.getInstance();
				ShadowFloor floor = (ShadowFloor) container.getNode(floorName);

				Point3D Begin = points.get(0);
				// A null endpoint ends the whole loop, not just this line, so later wall lines get
				// no walls. The progress step after the loop is still applied.
				if (Begin == null) {
					break;
				}

				Point3D End = points.get(1);
				if (End == null) {
					break;
				}

				LineSegment edge = new LineSegment(Begin, End);

				// Free walls are labelled with the prefix a, and WallRecord receives an extra true
				// argument, unlike the room walls built in createRooms.
				description = LineHandler.createLabel("a", edge);
				float[] coords = getWallCoords(edge, corners);

				// getWallCoords returns an empty array when either endpoint lacks a matching
				// triple or a triple lacks a point, so such lines produce no wall.
				if (coords.length < 12) {
					continue;
				}
				WallRecord panel = new WallRecord(edge, coords, description, floor, true);

				WallManager.getInstance().addWall(panel);
			}
		}

		ProgressManager.getInstance().applyProgressAsync(value);
	}

	// 为每个房间多边形创建天花板区域。
	private void createCeilings() {
		// Must run after createRooms. Regions are added only to CeilingObject nodes already
		// registered in CeilingTemplate, and a ceiling room whose name finds no node is skipped.
		// Ceiling rooms come from FlatCeilingStore, not FlatRoomLayout.
		List<Polygon> rooms = FlatCeilingStore.getInstance().getRooms();
		if (rooms == null) {
			return;
		}

		int total = rooms.size();
		if (total <= 0) {
			return;
		}

		for (int i = 0; i < total; ++i) {
			Polygon room = rooms.get(i);

			RulerManager manager = RulerManager.getInstance();
			List<Point3D> combinedPoints = manager.combineAll(room.getPointList());

			if (combinedPoints.size() <= 1) {
				continue;
			}

			FlatRoomLayout helper = FlatRoomLayout.getInstance();
			List<Point3D> points = room.getPointList();

			String description = helper.findRoomNameFor(points);
			CeilingTemplate template = CeilingTemplate.getInstance();
			description = CeilingObject.withCeilingSuffix(description);
			CeilingObject ceiling = (CeilingObject) template.getNode(description);
			if (ceiling != null) {
				// The region receives the ceiling's current base height, together with the ceiling
				// room's name and label.
				float value = ceiling.getBaseHeight();

				description = room.getName();
				String name = room.getLabel();
				ceiling.addRegion(new CeilingRegion(description, combinedPoints, value, name));
			}
		}
	}

	// 将 2D 和 3D 位图图片按数据源保存到本地或云端。
	private void uploadBitmaps() {
		try {
			List<NamedImage> bitmaps = new ArrayList<NamedImage>();
			// The rotated getters are used, so portrait images are stored turned by 270 degrees,
			// and a null field produces a NamedImage holding null. The two names match the ones
			// loadBitmaps reads back.
			Bitmap bitmapD2 = getBitmapD2Rotated();
			Bitmap bitmapD3 = getBitmapD3Rotated();
			bitmaps.add(new NamedImage("HouseD2.jpg", bitmapD2));
			bitmaps.add(new NamedImage("HouseD3.jpg", bitmapD3));
			AcsD3Bitmaps acsD3Bitmaps = new AcsD3Bitmaps(bitmaps);
			if (dataSource == StorageType.STORAGE) {
				HouseStore.getInstance().saveDetailBitmaps(acsD3Bitmaps);
			} else {
				HouseDesignCache.getInstance().saveDetailBitmaps(acsD3Bitmaps);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	// 创建并配置圆形进度条，设置颜色、半径和字体大小。
	private CircleProgress createProgressDialog() {
		// A new view is built for every load or save run and handed to ProgressManager. It uses
		// whatever activity is set at that moment.
		CircleProgress progressDialog = new CircleProgress(activity);
		progressDialog.setFillMode(0);
		progressDialog.setCircleRadius((80));
		progressDialog.setReachedBarColor(Color.argb(255, 34, 98, 219));
		progressDialog.setUnreachedBarColor(Color.argb(255, 204, 204, 204));
		progressDialog.setTextColor(DrawConstants.BLACK_OPAQUE);
		progressDialog.setTextSize((50));
		progressDialog.setProgressTextVisibility(CircleProgress.TextVisibility.Visible);
		return progressDialog;
	}

	// 将房屋设计保存到云端服务器。
	private synchronized void saveHouseToCloud(long houseId) {
		try {
			// Auto-login is attempted before the loading check whenever no web session exists. It
			// therefore runs even if the save is then abandoned.
			AcsD3WebView webView = AcsD3WebView.getInstance();
			if (webView.getSessionId() == null) {
				LoginManager.getInstance().autoLogin();
			}

			if (loading) {
				return;
			}

			loading = true;
			// dataSource is set to CLOUD first, so any call into this class's routed load and save
			// methods during the run reaches HouseDesignCache.
			dataSource = StorageType.CLOUD;

			HouseDesignCache designCache = HouseDesignCache.getInstance();
			CircleProgress circleProgress = createProgressDialog();
			ProgressManager.getInstance().setProgressView(circleProgress);

			ProgressManager.getInstance().show();
			ProgressManager.getInstance().setProgressValueAsync(0);
			designCache.setHouseId(houseId);
			// deleteHouse is called before anything is uploaded. An exception in any later step is
			// reported and the remaining steps are skipped.
			designCache.deleteHouse(houseId);

			ProgressManager.getInstance().setProgressValueAsync(2.0f);
			uploadClientVO(houseId);

			ProgressManager.getInstance().setProgressValueAsync(4.0f);
			uploadBitmaps();

			ProgressManager.getInstance().setProgressValueAsync(6.0f);
			ImageQuadManager.getInstance().saveBlueprint();

			ProgressManager.getInstance().setProgressValueAsync(8.0f);
			RulerController.getInstance().save();

			ProgressManager.getInstance().setProgressValueAsync(10.0f);
			RulerManager.getInstance().saveScale();

			ProgressManager.getInstance().setProgressValueAsync(15.0f);
			FlatRoomLayout.getInstance().saveRoom();

			ProgressManager.getInstance().setProgressValueAsync(20.0f);
			FlatCeilingStore.getInstance().saveCeiling();

			ProgressManager.getInstance().setProgressValueAsync(25.0f);
			MainFloorContainer.getInstance().saveAll();

			ProgressManager.getInstance().setProgressValueAsync(30.0f);
			WallManager.getInstance().saveProperties();

			ProgressManager.getInstance().setProgressValueAsync(35.0f);
			RoofGroup.getInstance().saveAll();

			ProgressManager.getInstance().setProgressValueAsync(40.0f);
			CeilingTemplate.getInstance().saveAll();

			ProgressManager.getInstance().setProgressValueAsync(45.0f);
			FurnitureObjectFactory.getInstance().saveObjectStates();

			ProgressManager.getInstance().setProgressValueAsync(100);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		} finally {
			loading = false;
			if (activity != null) {
				activity.requestGlRender();
			}
			ProgressManager.getInstance().hide();
		}
	}

	// 为每个房间多边形创建 ShadowFloor 地面及其屋顶、天花板和墙体。
	private void createRooms(List<Polygon> rooms, List<LineSegment> wallLines, Map<Point3D, List<PointTriple>> corners) {
		// For each room with at least two combined points and a name, one ShadowFloor, one
		// RoofRenderer and one CeilingObject are registered under the room name. A wall is then
		// added for each edge of the closed outline.
		if (rooms == null) {
			return;
		}

		int total = rooms.size();
		if (total <= 0) {
			return;
		}

		for (int i = 0; i < total; ++i) {
			Polygon room = rooms.get(i);

			RulerManager manager = RulerManager.getInstance();
			List<Point3D> combinedPoints = manager.combineAll(room.getPointList());

			if (combinedPoints.size() <= 1) {
				continue;
			}

			String description = room.getName();
			if (description == null) {
				continue;
			}

			ShadowFloor floor = new ShadowFloor(description, combinedPoints, room);

			MainFloorContainer container = MainFloorContainer.getInstance();
			container.addNode(floor);

			RoofRenderer roof = new RoofRenderer(description, floor);

			RoofGroup roofGroup = RoofGroup.getInstance();
			roofGroup.addNode(roof);

			CeilingObject ceiling = new CeilingObject(description, floor);

			CeilingTemplate template = CeilingTemplate.getInstance();
			template.addNode(ceiling);

			for (int j = 0, k = combinedPoints.size(); j < k; ++j) {
				Point3D Begin = combinedPoints.get(j);
				Point3D End = combinedPoints.get((j + 1) % k);

				if ((Begin == null) || (End == null)) {
					continue;
				}

				// For k points, j = k - 1 pairs the last point with the first. Equal consecutive
				// points would form a zero-length edge, so they are skipped.
				if (Begin.equals(End)) {
					continue;
				}

				LineSegment edge = new LineSegment(Begin, End);

				String label = LineHandler.createLabel(description, edge);
				// The edge uses the same combined points as the room pass in buildWallMap, so its
				// endpoints match keys in corners.
				float[] points = getWallCoords(edge, corners);

				if (points.length < 12) {
					continue;
				}

				WallRecord panel = new WallRecord(edge, points, label, floor);

				WallManager.getInstance().addWall(panel);
			}
		}
	}

	// 将所有房屋数据保存到本地存储。
	private synchronized void saveHouseLocal(long houseId) {
		try {
			// Neither tests nor sets loading, yet clears it in finally. It switches dataSource to
			// STORAGE until another load or save changes it. The houseVO id is overwritten before
			// saveDesign, so a call from loadLocalHouse stores it with -1.
			dataSource = StorageType.STORAGE;

			HouseDesignCache designCache = HouseDesignCache.getInstance();
			designCache.setHouseId(houseId);

			if (houseVO != null) {
				houseVO.setId(houseId);
				HouseStore.getInstance().saveDesign(houseVO);
			}

			uploadClientVO(houseId);

			uploadBitmaps();

			ImageQuadManager.getInstance().saveBlueprint();

			RulerController.getInstance().save();

			RulerManager.getInstance().saveScale();

			FlatRoomLayout.getInstance().saveRoom();

			FlatCeilingStore.getInstance().saveCeiling();

			MainFloorContainer.getInstance().saveAll();

			WallManager.getInstance().saveProperties();

			RoofGroup.getInstance().saveAll();

			CeilingTemplate.getInstance().saveAll();

			FurnitureObjectFactory.getInstance().saveObjectStates();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		} finally {
			loading = false;
		}
	}

	// 在角落列表中按点查找匹配的 PointTriple。
	private PointTriple findCornerByPoint(Point3D point, List<PointTriple> corners) {
		// Returns the first triple whose start equals the point, or null if there is none. The
		// list must not be null.
		if (point == null) {
			return null;
		}

		PointTriple result = null;
		for (PointTriple triple : corners) {
			if (point.equals(triple.getStart())) {
				result = triple;
				break;
			}
		}

		return result;
	}

	// 构建单段线段终点处的角落三点组。
	private PointTriple buildCorner(Point3D begin, Point3D end, List<LineSegment> edges, List<LineSegment> all) {
		// Used for a wall line endpoint with a single neighbour. The quad of the segment from the
		// corner to end supplies corners 0 and 3 as the triple's middle and end, and the other
		// endpoint becomes its start. The quad's x and y become the x and z of a Point3D at height
		// 0.
		LineSegment edge = new LineSegment(begin, end);

		AcsVector3f[] corners = computeVertices(edge, edges, all);
		AcsVector3f a = corners[0];
		AcsVector3f b = corners[3];

		Point3D N1 = new Point3D(a.getX(), 0.0f, a.getY());
		Point3D N2 = new Point3D(b.getX(), 0.0f, b.getY());

		PointTriple result = new PointTriple();
		result.setStart(end);
		result.setMiddle(N1);
		result.setEnd(N2);

		return result;
	}

	// 构建从基准点到多个相邻点的角落对列表，通过相邻线段求交计算角部拓扑。
	private List<PointTriple> buildCornerList(Point3D point,
											  List<Point3D> neighbors,
											  List<LineSegment> edges, List<LineSegment> all) {
		// Walks the neighbour directions in sorted order and intersects each direction's side line
		// through quad corners 0 and 1 with the next direction's line through corners 3 and 2.
		// With directions d0, d1 and d2, the pairs are (d0,d1), (d1,d2) and (d2,d0). Each pair
		// sets the middle of the first direction's triple and the end of the second's, so d0 gets
		// its middle from (d0,d1) and its end from (d2,d0). A single direction is paired with
		// itself.
		List<PointTriple> corners = new ArrayList<PointTriple>();

		if (point == null) {
			return corners;
		}

		List<LineSegment> directions = new ArrayList<LineSegment>();
		for (Point3D neighbor : neighbors) {
			LineSegment direction = new LineSegment(point, neighbor);
			directions.add(direction);
		}

		directions = dedupeEdges(directions);

		int i = 0;
		int j = 0;
		for (i = 0, j = directions.size(); i < j; ++i) {
			LineSegment Begin = directions.get(i);
			LineSegment End = directions.get((i + 1) % j);

			AcsVector3f[] BeginCorners = computeVertices(Begin, edges, all);
			AcsVector3f[] EndCorners = computeVertices(End, edges, all);

			AcsVector3f a = BeginCorners[0];
			AcsVector3f b = BeginCorners[1];
			AcsVector3f c = EndCorners[3];
			AcsVector3f d = EndCorners[2];

			GeometryHelper helper = GeometryHelper.getInstance();
			a = helper.intersectLines(a, b, c, d);
			// When intersectLines gives null, this pair's triples are not updated. getWallCoords
			// later rejects any triple whose middle or end is still null.
			if (a == null) {
				continue;
			}

			Point3D N = new Point3D(a.getX(), 0.0f, a.getY());

			// An existing triple for the neighbour is reused, so the two pairs that touch one
			// direction fill its middle and its end on the same object. findCornerByPoint returns
			// the first entry, which is that object.
			PointTriple midpoint = findCornerByPoint(Begin.getEnd(), corners);
			if (midpoint == null) {
				midpoint = new PointTriple();
			}

			midpoint.setStart(Begin.getEnd());
			midpoint.setMiddle(N);
			corners.add(midpoint);

			midpoint = findCornerByPoint(End.getEnd(), corners);
			if (midpoint == null) {
				midpoint = new PointTriple();
			}

			midpoint.setStart(End.getEnd());
			midpoint.setEnd(N);
			corners.add(midpoint);
		}

		return corners;
	}

	// 根据墙角拓扑映射，获取某线段所在墙面的四个角坐标。
	private float[] getWallCoords(LineSegment edge, Map<Point3D, List<PointTriple>> corners) {
		// Takes the triple stored under the edge's start whose start is the edge's end, and the
		// triple stored under the edge's end whose start is the edge's start. The four points are
		// written as x, z, 0 in the order start.middle, end.end, end.middle, start.end. Any
		// missing triple or point yields an empty array.
		float[] points = new float[] {};

		if (edge == null) {
			return points;
		}

		List<PointTriple> startTriples = corners.get(edge.getStart());
		PointTriple startTriple = findCornerByPoint(edge.getEnd(), startTriples);
		if (startTriple == null) {
			return points;
		}

		List<PointTriple> endTriples = corners.get(edge.getEnd());
		PointTriple endTriple = findCornerByPoint(edge.getStart(), endTriples);
		if (endTriple == null) {
			return points;
		}

		Point3D begin1 = startTriple.getMiddle();
		if (begin1 == null) {
			return points;
		}

		Point3D begin2 = startTriple.getEnd();
		if (begin2 == null) {
			return points;
		}

		Point3D end2 = endTriple.getMiddle();
		if (end2 == null) {
			return points;
		}

		Point3D end1 = endTriple.getEnd();
		if (end1 == null) {
			return points;
		}

		points = new float[] {
				begin1.getX(), begin1.getZ(), 0,
				end1.getX(), end1.getZ(), 0,
				end2.getX(), end2.getZ(), 0,
				begin2.getX(), begin2.getZ(), 0
		};

		return points;
	}

	// 收集所有边线（包括多边形边界和标注线段），用于墙体顶点计算。
	private List<LineSegment> collectAllEdges(List<Polygon> rooms, List<LineSegment> wallLines) {
		// Includes every room, with shared edges and child rooms, and closes each outline by
		// appending its first point. For example, a 4-point room becomes 5 points and yields 4
		// edges. Wall lines are added afterwards, converted with enlarge.
		List<LineSegment> all = new ArrayList<LineSegment>();

		for (int i = 0, j = rooms.size(); i < j; ++i) {
			List<Point3D> points = rooms.get(i).getPoints();
			if (points.size() > 1) {
				RulerManager manager = RulerManager.getInstance();

				List<Point3D> combinedPoints = manager.combineAll(points);
				combinedPoints.add(combinedPoints.get(0));

				int s = combinedPoints.size();

				for (int k = 0; k < s - 1; ++k) {
					Point3D begin = combinedPoints.get(k);
					Point3D end = combinedPoints.get(k + 1);
					LineSegment edge = new LineSegment(begin, end);
					all.add(edge);
				}
			}
		}

		for (LineSegment wallLine : wallLines) {
			RulerManager manager = RulerManager.getInstance();
			Point3D Begin = manager.enlarge(wallLine.getStart());

			RulerManager manager1 = RulerManager.getInstance();
			Point3D End = manager1.enlarge(wallLine.getEnd());

			LineSegment edge = new LineSegment(Begin, End);
			all.add(edge);
		}

		return all;
	}

	// 计算墙体线段的 4 个角点坐标。
	private AcsVector3f[] computeVertices(LineSegment edge, List<LineSegment> edges, List<LineSegment> all) {
		if (edge == null) {
			return null;
		}

		// Here edges is the collectAllEdges list and all is the buildEdges list. A segment that
		// FlatRoomLayout reports as a wall segment, tested in shrink-converted form, gets one
		// offset from wallOffset. Any other segment gets the symmetric half-width quad, which is
		// widened on one side only when the edge is also in all.
		LineSegment mapped = mapSegment(edge);

		FlatRoomLayout helper = FlatRoomLayout.getInstance();
		boolean sameSide = helper.isWallSegment(mapped);
		if (sameSide) {
			float value = wallOffset(mapped);
			return edge.getQuadCorners(value);
		}

		RulerManager manager = RulerManager.getInstance();
		float half = manager.getWallInWidth();
		// For an edge that is not shared, both sides start at half of getWallInWidth. For example, with
		// getWallInWidth 0.2, each side is offset by 0.1.
		half = half * 0.5f;
		float left = half;
		AcsVector3f[] corners = edge.getQuadCorners(left);

		boolean in = containsEdge(edge, all);
		if (!in) {
			return corners;
		}

		float depth = manager.getWallOutWidth();
		// One side is widened to getWallOutWidth minus half of getWallInWidth. For example, with getWallOutWidth 0.3
		// and getWallInWidth 0.2, one side sits at 0.1 and the other at 0.2.
		float right = depth - left;
		AcsVector3f[] rights = edge.getQuadCorners(right);

		in = containsOverlappingEdge(edge, edges);
		if (in) {
			// An in-order match in the full edge list widens corners 2 and 3; otherwise corners 0
			// and 1 are widened.
			corners[3] = rights[3];
			corners[2] = rights[2];
		} else {
			corners[0] = rights[0];
			corners[1] = rights[1];
		}

		return corners;
	}

	// 计算墙体线段的偏移量，边界线与其他线取值不同。
	private float wallOffset(LineSegment edge) {
		// Receives the segment after mapSegment, the same one isWallSegment tested, and returns
		// the single offset that computeVertices passes to getQuadCorners.
		RulerManager manager = RulerManager.getInstance();
		float height = manager.getWallInWidth();

		FlatRoomLayout helper = FlatRoomLayout.getInstance();
		// Border lines get half the height, and other shared lines get getWallOutWidth minus half the
		// height. With height 0.2 and depth 0.3 these give 0.1 and 0.2.
		boolean panel = helper.isBorderLine(edge);
		if (panel) {
			float value = height;
			value = value * 0.5f;
			return value;
		}

		return manager.getWallOutWidth() - (height * 0.5f);
	}

	public void release() {

	}

	/**
	 * 设置 2D 位图。
	 *
	 * @param bitmap 2D 图像
	 */
	public void setBitmapD2(Bitmap bitmap) {
		// Replaces the image that uploadBitmaps will save. No rotation happens until a rotated
		// getter is called.
		bitmapD2 = bitmap;
	}

	/**
	 * 设置 3D 位图。
	 *
	 * @param bitmap 3D 图像
	 */
	public void setBitmapD3(Bitmap bitmap) {
		bitmapD3 = bitmap;
	}

	/**
	 * 获取 2D 位图 (竖向时旋转)。
	 *
	 * @return 旋转后的 Bitmap
	 */
	public Bitmap getBitmapD2Rotated() {
		return rotateIfPortrait(bitmapD2);
	}

	/**
	 * 获取 3D 位图 (竖向时旋转)。
	 *
	 * @return 旋转后的 Bitmap
	 */
	public Bitmap getBitmapD3Rotated() {
		return rotateIfPortrait(bitmapD3);
	}

	/**
	 * 设置加载状态。
	 *
	 * @param value 加载模式
	 */
	public void setLoadStateValue(LoadMode value) {
		loadState = value;
	}

	/**
	 * 获取当前房屋 VO。
	 *
	 * @return 房屋请求 VO
	 */
	public AcsReqHouseVO getHouse() {
		// Null until a save task runs or loadFromStore reads a design; loadFromStore may itself
		// store null.
		return houseVO;
	}

	/**
	 * 是否需要重新加载。
	 *
	 * @return true 如果需要重新加载
	 */
	public boolean isReload() {
		return reload;
	}

	/**
	 * 获取加载状态。
	 *
	 * @return 加载模式
	 */
	public LoadMode getLoadState() {
		return loadState;
	}

	/**
	 * 设置 Activity 引用。
	 *
	 * @param activity D3 Activity 实例
	 */
	public void setActivity(D3Activity activity) {
		try {
			// The worker reads this field before every task, so a new activity changes GL waiting
			// and render requests from the next task onward.
			this.activity = activity;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 是否正在加载中。
	 *
	 * @return true 如果正在加载
	 */
	public boolean isLoading() {
		return loading;
	}

	/**
	 * 获取蓝图数据。
	 *
	 * @return 蓝图 DO，失败时返回 null
	 */
	public AcsStoreBlueprint getBlueprint() {
		AcsStoreBlueprint result = null;

		try {
			// Only CLOUD and STORAGE are handled here. Any other source value, or an exception,
			// returns null.
			if (dataSource == StorageType.CLOUD) {
				HouseDesignCache cache = HouseDesignCache.getInstance();
				result = cache.loadBlueprint();
			} else if (dataSource == StorageType.STORAGE) {
				HouseStore store = HouseStore.getInstance();
				result = store.loadBlueprint();
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

		return result;
	}

	/**
	 * 获取天花板数据。
	 *
	 * @return 天花板 DO，失败时返回 null
	 */
	public AcsStoreCeiling getCeiling() {
		AcsStoreCeiling result = null;

		try {
			// Unlike getBlueprint, any source other than CLOUD reads from HouseStore.
			if (dataSource == StorageType.CLOUD) {
				HouseDesignCache cache = HouseDesignCache.getInstance();
				result = cache.loadCeiling();
			} else {
				HouseStore store = HouseStore.getInstance();
				result = store.loadCeiling();
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

		return result;
	}

	/**
	 * 获取房间布局数据。
	 *
	 * @return 房间 DO，失败时返回 null
	 */
	public AcsStoreRoom getRoom() {
		AcsStoreRoom result = null;

		try {
			if (dataSource == StorageType.CLOUD) {
				HouseDesignCache cache = HouseDesignCache.getInstance();
				result = cache.loadRoom();
			} else if (dataSource == StorageType.STORAGE) {
				HouseStore store = HouseStore.getInstance();
				result = store.loadRoom();
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

		return result;
	}

	/**
	 * 获取 2D 标尺数据。
	 *
	 * @return 标尺 D2 DO，失败时返回 null
	 */
	public AcsStoreRulerD2 getRulerD2() {
		AcsStoreRulerD2 result = null;

		try {
			if (dataSource == StorageType.CLOUD) {
				HouseDesignCache cache = HouseDesignCache.getInstance();
				result = cache.loadRulerD2();
			} else if (dataSource == StorageType.STORAGE) {
				HouseStore store = HouseStore.getInstance();
				result = store.loadRulerD2();
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

		return result;
	}

	/**
	 * 根据家具属性获取 3D 渲染网格列表。
	 *
	 * @param object 家具属性 DO
	 * @return Mesh 数据列表
	 */
	public List<MeshData> loadMeshes(AcsObjectProperty object) {
		List<MeshData> result = new ArrayList<MeshData>();

		try {
			// Starts from an empty list, so an exception in the lookup returns that empty list.
			if (dataSource == StorageType.CLOUD) {
				HouseDesignCache cache = HouseDesignCache.getInstance();
				result = cache.loadD3Objects(object);
			} else {
				HouseStore store = HouseStore.getInstance();
				result = store.buildRenderMeshes(object);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

		return result;
	}

	/**
	 * 获取家具的前视图图片。
	 *
	 * @param object 家具属性 DO
	 * @return 前视图 Bitmap，失败时返回 null
	 */
	public Bitmap getProductBitmap(AcsObjectProperty object) {
		if (object == null) {
			return null;
		}

		Bitmap bitmap = null;

		try {
			// In local mode, HouseStore is skipped and the front image comes from ObjModelCache by
			// product id.
			if (dataSource == StorageType.CLOUD) {
				HouseDesignCache cache = HouseDesignCache.getInstance();
				bitmap = cache.getProductBitmap(object);
			} else if (dataSource == StorageType.STORAGE) {
				long productId = object.getProductId();
				bitmap = ObjModelCache.getInstance().getFrontImage(productId);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

		return bitmap;
	}

	/**
	 * 按表面类型获取家具属性列表。
	 *
	 * @param type 表面类型过滤
	 * @return 家具属性列表
	 */
	public List<AcsObjectProperty> listProperties(SurfaceType type) {
		List<AcsObjectProperty> result = new ArrayList<AcsObjectProperty>();

		try {
			// An exception or an unhandled source value leaves the initial empty list.
			if (dataSource == StorageType.CLOUD) {
				HouseDesignCache cache = HouseDesignCache.getInstance();
				result = cache.loadObjectProperties(type);
			} else if (dataSource == StorageType.STORAGE) {
				HouseStore store = HouseStore.getInstance();
				result = store.loadObjects(type);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

		return result;
	}

	/**
	 * 获取 3D 标尺数据。
	 *
	 * @return 标尺 D3 DO，失败时返回 null
	 */
	public AcsStoreRulerD3 getRulerD3() {
		AcsStoreRulerD3 result = null;

		try {
			if (dataSource == StorageType.CLOUD) {
				HouseDesignCache cache = HouseDesignCache.getInstance();
				result = cache.loadRulerD3();
			} else if (dataSource == StorageType.STORAGE) {
				HouseStore store = HouseStore.getInstance();
				result = store.loadRulerD3();
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

		return result;
	}

	/**
	 * 按名称和表面类型获取图片。
	 *
	 * @param name 图片名称
	 * @param type 表面类型
	 * @return 命名图片 DO，失败时返回 null
	 */
	public NamedImage getPicture(String name, SurfaceType type) {
		NamedImage result = null;

		try {
			if (dataSource == StorageType.CLOUD) {
				HouseDesignCache store = HouseDesignCache.getInstance();
				result = store.loadBitmap(name, type);
			} else {
				HouseStore handler = HouseStore.getInstance();
				result = handler.loadMap(name, type);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

		return result;
	}

	/**
	 * 从本地存储同步加载房屋模型。
	 *
	 * <p>读取房屋数据与参考图，并依次构建标尺、房间、天花板、墙体、屋顶和家具。
	 *
	 * @param progressView 进度视图
	 * @return 房屋 ID，-1 表示未加载
	 */
	public synchronized long loadFromStore(ProgressView progressView) {
		// Runs on the caller's thread, not the worker, and waits while any synchronized load, save
		// or reset holds the lock. Returns the stored house id. It returns -1 when already
		// loading, when no house is stored, or when an exception occurs before the id is read.
		long houseId = -1;
		try {
			if (loading) {
				return houseId;
			}

			dataSource = StorageType.STORAGE;
			ProgressManager.getInstance().setProgressValueAsync(0);
			resetLocal();

			ProgressManager.getInstance().setProgressValueAsync(10);

			loading = true;
			loadState = LoadMode.LOAD;

			long begin = EventTracker.getInstance().getValue();

			long time1 = EventTracker.getInstance().getValue();
			// The saved design goes into houseVO even when no house record exists; in that case
			// nothing else is loaded.
			houseVO = HouseStore.getInstance().loadDesign();
			AcsRspHouseVO acsHouseVO = HouseStore.getInstance().loadHouse();

			ProgressManager.getInstance().setProgressValueAsync(12.0f);
			if (acsHouseVO != null) {
				houseId = acsHouseVO.getId();
				HouseDesignCache.getInstance().setHouseId(houseId);

				// The bitmaps come from the stored house record here, whereas loadHouse reads them
				// from HouseDesignCache.
				bitmapD2 = acsHouseVO.getBmpHouseD2();
				bitmapD3 = acsHouseVO.getBmpHouseD3();

				ProgressManager.getInstance().setProgressValueAsync(16.0f);
				ImageQuadManager.getInstance().loadBlueprint();
				RulerController.getInstance().load();
				EventTracker.getInstance().track("AcsD2Ruler", time1);

				time1 = EventTracker.getInstance().getValue();
				ProgressManager.getInstance().setProgressValueAsync(18.0f);
				RulerManager.getInstance().loadScale();
				EventTracker.getInstance().track("AcsD3Ruler", time1);

				time1 = EventTracker.getInstance().getValue();
				ProgressManager.getInstance().setProgressValueAsync(20.0f);
				FlatRoomLayout.getInstance().loadRoom();
				EventTracker.getInstance().track("AcsD2FlatRooms", time1);

				time1 = EventTracker.getInstance().getValue();
				ProgressManager.getInstance().setProgressValueAsync(22.0f);
				FlatCeilingStore.getInstance().reload();
				EventTracker.getInstance().track("AcsD2FlatCeilings", time1);

				time1 = EventTracker.getInstance().getValue();
				// The stage order matches loadHouse, with the progress scale shifted so that
				// createHouse starts at 28 instead of 10.
				ProgressManager.getInstance().setTargetProgress(28.0f);
				createHouse();
				EventTracker.getInstance().track("createHouse", time1);

				time1 = EventTracker.getInstance().getValue();
				ProgressManager.getInstance().setTargetProgress(32.0f);
				MainFloorContainer.getInstance().reloadFloors();
				EventTracker.getInstance().track("AcsD3FloorFactory", time1);

				time1 = EventTracker.getInstance().getValue();
				ProgressManager.getInstance().setTargetProgress(36.0f);
				WallManager.getInstance().reloadTextures();
				EventTracker.getInstance().track("AcsD3WallFactory", time1);

				time1 = EventTracker.getInstance().getValue();
				ProgressManager.getInstance().setTargetProgress(40.0f);
				RoofGroup.getInstance().reloadFloors();
				EventTracker.getInstance().track("AcsD3RoofFactory", time1);

				time1 = EventTracker.getInstance().getValue();
				ProgressManager.getInstance().setTargetProgress(42.0f);
				CeilingTemplate.getInstance().reloadFloors();
				EventTracker.getInstance().track("AcsD3CeilingFactory", time1);

				time1 = EventTracker.getInstance().getValue();
				ProgressManager.getInstance().setTargetProgress(99.0f);
				FurnitureObjectFactory.getInstance().loadAll();
				EventTracker.getInstance().track("AcsD3ObjectFactory", time1);

				LampRegistry.getInstance().refreshAll();
				ConfigStore.getInstance().reload();

				ProgressManager.getInstance().setProgressValueAsync(100);
				EventTracker.getInstance().track("loadFromStore", begin);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		} finally {
			loading = false;
			if (activity != null) {
				activity.requestGlRender();
			}
			ProgressManager.getInstance().hide();
		}

		return houseId;
	}

	/**
	 * 请求从本地存储加载。
	 */
	public void requestLocalLoad() {
		try {
			// Only enqueues the task. The worker later runs loadLocalHouse after waiting for GL
			// readiness.
			Task task = new Task(0);
			taskQueue.put(task);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 请求从云端加载。
	 *
	 * @param houseId 房屋 ID
	 */
	public void requestCloudLoad(long houseId) {
		try {
			// The long id is boxed to Long for the payload, and the worker unboxes it. A
			// non-positive id still resets the scene on the worker.
			reload = true;
			Task task = new Task(1);
			task.setPayload(houseId);
			taskQueue.put(task);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 请求保存房屋到云端和本地；若需要更新应用则只弹出更新对话框。
	 *
	 * @param houseVO 完整的房屋请求 VO
	 */
	public void requestHouseSave(AcsReqHouseVO houseVO) {
		// All checks run on the calling thread before anything is queued. A null design, a missing
		// version name or an outdated app each end the request, the last one after showing the
		// update dialog.
		if (houseVO == null) {
			return;
		}

		try {
			AppInfo info = AppInfo.getInstance();
			String version = info.getVersionName(activity);
			if (version == null) {
				return;
			}

			boolean outdated = promptIfOutdated(version);
			if (outdated) {
				return;
			}

			reload = true;
			Task task = new Task(2);
			task.setPayload(houseVO);
			taskQueue.put(task);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 检查是否正在加载中，是则抛出异常。
	 *
	 * @throws AcsException 当正在加载时
	 */
	public void checkNotLoading() throws AcsException {
		// Reads the volatile flag, so the answer reflects the worker's state at the moment of the
		// call.
		if (loading) {
			throw new AcsException(ErrorCode.ERROR_ACS_LOADING);
		}
	}

	/**
	 * 保存蓝图数据。
	 *
	 * @param store 蓝图 DO
	 */
	public void saveBlueprint(AcsStoreBlueprint store) {
		try {
			// Routes on dataSource at the time of the call: STORAGE goes to HouseStore and every
			// other value to HouseDesignCache. The other save methods below follow the same rule.
			if (dataSource == StorageType.STORAGE) {
				HouseStore store2 = HouseStore.getInstance();
				store2.saveBlueprint(store);
			} else {
				HouseDesignCache store2 = HouseDesignCache.getInstance();
				store2.saveBlueprint(store);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 重置所有内存数据，包括对象刷新、设置重置、场景清空和相机重置。
	 */
	public synchronized void resetAll() {
		// Clears everything resetLocal clears, plus ObjectRefresher floods and the lamp, furniture
		// and attachable registries. loadHouse calls it before a cloud load.
		ObjectRefresher helper = ObjectRefresher.getInstance();
		helper.clearAllFloods();

		LampRegistry settings = LampRegistry.getInstance();
		settings.clear();

		MainFloorContainer container = MainFloorContainer.getInstance();
		container.reset();

		WallManager holder = WallManager.getInstance();
		holder.clearWalls();

		CeilingTemplate holder2 = CeilingTemplate.getInstance();
		holder2.reset();

		RoofGroup holder3 = RoofGroup.getInstance();
		holder3.reset();

		WallFinder helper3 = WallFinder.getInstance();
		helper3.clear();

		FurnitureObjectFactory factory6 = FurnitureObjectFactory.getInstance();
		factory6.clear();

		AttachableRegistry factory7 = AttachableRegistry.getInstance();
		factory7.clear();

		WealthBox box = WealthBox.getInstance();
		box.clearItems();

		SceneRenderer.resetCamera();
	}

	/**
	 * 保存天花板数据。
	 *
	 * @param store 天花板 DO
	 */
	public void saveCeiling(AcsStoreCeiling store) {
		try {
			if (dataSource == StorageType.STORAGE) {
				HouseStore store2 = HouseStore.getInstance();
				store2.saveCeiling(store);
			} else {
				HouseDesignCache store2 = HouseDesignCache.getInstance();
				store2.saveCeiling(store);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 重置内存中的地面、墙体、天花板、屋顶等场景数据并重置相机。
	 */
	public synchronized void resetLocal() {
		// Leaves ObjectRefresher, LampRegistry, FurnitureObjectFactory and AttachableRegistry
		// untouched. loadLocalHouse and loadFromStore use this lighter reset.
		MainFloorContainer container = MainFloorContainer.getInstance();
		container.reset();

		WallManager holder = WallManager.getInstance();
		holder.clearWalls();

		CeilingTemplate holder2 = CeilingTemplate.getInstance();
		holder2.reset();

		RoofGroup holder3 = RoofGroup.getInstance();
		holder3.reset();

		WallFinder helper3 = WallFinder.getInstance();
		helper3.clear();

		WealthBox box = WealthBox.getInstance();
		box.clearItems();

		SceneRenderer.resetCamera();
	}

	/**
	 * 保存房间数据。
	 *
	 * @param store 房间 DO
	 */
	public void saveRoom(AcsStoreRoom store) {
		try {
			if (dataSource == StorageType.STORAGE) {
				HouseStore store2 = HouseStore.getInstance();
				store2.saveRoom(store);
			} else {
				HouseDesignCache store2 = HouseDesignCache.getInstance();
				store2.saveRoom(store);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 保存 2D 标尺数据。
	 *
	 * @param store 标尺 D2 DO
	 */
	public void saveRulerD2(AcsStoreRulerD2 store) {
		try {
			if (dataSource == StorageType.STORAGE) {
				HouseStore store2 = HouseStore.getInstance();
				store2.saveRulerD2(store);
			} else {
				HouseDesignCache store2 = HouseDesignCache.getInstance();
				store2.saveRulerD2(store);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 保存家具属性图片。
	 *
	 * <p>根据数据源将属性配置和对应的图片保存到云端或本地存储。
	 *
	 * @param property 属性 DO
	 * @param images 命名图片列表
	 */
	public void savePropertyImages(AcsObjectProperty property, List<NamedImage> images) {
		try {
			if (dataSource == StorageType.STORAGE) {
				HouseStore store2 = HouseStore.getInstance();
				store2.saveObjectProperty(property, images);
			} else {
				HouseDesignCache store2 = HouseDesignCache.getInstance();
				store2.saveObjectAndMaps(property, images);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 保存 3D 标尺数据。
	 *
	 * @param store 标尺 D3 DO
	 */
	public void saveRulerD3(AcsStoreRulerD3 store) {
		try {
			if (dataSource == StorageType.STORAGE) {
				HouseStore store2 = HouseStore.getInstance();
				store2.saveRulerD3(store);
			} else {
				HouseDesignCache store2 = HouseDesignCache.getInstance();
				store2.saveRulerD3(store);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 核心方法：从 D2 平面定义构建完整的 3D 房屋模型。
	 *
	 * <p>依次创建房间地面、墙体、屋顶和天花板，并重建地面与墙体渲染。
	 */
	public void createHouse() throws AcsException {
		// Both lists must be non-null, and at least one must be non-empty. value is half of the
		// remaining progress, read before building and applied twice: once after the walls and
		// once after the ceilings.
		List<Polygon> rooms = FlatRoomLayout.getInstance().getRooms();
		List<LineSegment> wallLines = FlatRoomLayout.getInstance().getWallLines();
		if ((rooms.size() <= 0) && (wallLines.size() <= 0)) {
			throw new AcsException(ErrorCode.ERROR_ACS_HOUSE_DETAIL_NOT_EXIST);
		}

		ProgressManager manager = ProgressManager.getInstance();
		float value = manager.getRemainingProgress();
		value = value * 0.5f;

		// Order matters here. The corner map must exist before any wall is made. createRooms
		// registers the floors and ceilings that createFreeWalls and createCeilings look up.
		// WallManager.updateAll runs only once every wall has been added.
		Map<Point3D, List<PointTriple>> corners = buildWallMap(rooms, wallLines);

		createRooms(rooms, wallLines, corners);

		createFreeWalls(wallLines, corners);

		WallManager wallManager = WallManager.getInstance();
		wallManager.updateAll();
		ProgressManager.getInstance().applyProgressAsync(value);

		createCeilings();
		ProgressManager.getInstance().applyProgressAsync(value);

		// The ground and wall renderers are rebuilt last, after all floors, ceilings and walls are
		// in place.
		GroundRenderer groundRenderer = GroundRenderer.getInstance();
		groundRenderer.rebuild();

		WallRenderer wall = WallRenderer.getInstance();
		wall.rebuild();
	}

	/**
	 * A unit of work for the worker. Type 0 is a local rebuild, 1 is a cloud load with a Long id
	 * payload, and 2 is a cloud-then-local save with an AcsReqHouseVO payload. As an inner class,
	 * each instance holds a reference to the factory.
	 */
	public class Task {
		private int type;
		private Object payload = null;

		public Task(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		public Object getPayload() {
			return payload;
		}

		public void setPayload(Object payload) {
			this.payload = payload;
		}
	}
}
