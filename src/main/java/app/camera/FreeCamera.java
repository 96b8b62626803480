/*
 * Moves a first-person camera at a set eye height through the floor plan. rotate turns the view
 * around the eye by pitch and yaw, with pitch clamped, and move and zoom shift eye and target
 * together by the same horizontal vector. Each move is first checked against the room footprints
 * and doors from MainFloorContainer and FurnitureObjectFactory. reset or setHeight must give start
 * and end values before rotate, move or applyView do anything.
 */
package app.camera;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.util.List;

import app.acs.webview.SceneRenderer;
import app.ceiling.MainFloorContainer;
import app.ceiling.ModelObject;
import app.crop.RulerManager;
import app.furniture.FurnitureObjectFactory;
import app.furniture.WallFurniture;
import app.floorplan.Point3D;
import app.util.GeometryHelper;

/**
 * Uses the inherited start as the eye and end as the look-at point; pitch follows the vertical
 * turn in radians so it can be clamped.
 */
public class FreeCamera extends CameraBase {

	/**
	 * 围绕target的上下旋转因子
	 */
	private float pitch = 0;

	/**
	 * 上次旋转因子
	 */
	private float lastPitch = 0;

	/**
	 * 步长
	 */
	private final float step = 0.04f;

	/**
	 * A door is returned only if both points lie within half of its box width of its
	 * centre, measured on the floor plane that the points lie on.
	 */
	private WallFurniture findBlockingObject(AcsVector3f start, AcsVector3f end) {
		if (start == null) {
			return null;
		}
		if (end == null) {
			return null;
		}
		List<WallFurniture> doors = FurnitureObjectFactory.getInstance()
				.getDoors();
		for (WallFurniture item : doors) {
			if (item == null) {
				continue;
			}
			// Half the door's width is the reach around its centre.
			float width = item.item.getWidth() * 0.5f;
			AcsVector3f position = item.item.getCenter();
			// The centre's y is set to the start height, so distance3D measures only the
			// horizontal gap on that plane.
			position.y = start.y;
			float distance = GeometryHelper.getInstance().distance3D(position,
					start);
			if (distance > width) {
				continue;
			}
			distance = GeometryHelper.getInstance().distance3D(position, end);
			if (!(distance <= width)) {
				continue;
			}
			return item;
		}
		return null;
	}

	/**
	 * Returns the first floor node whose bottom footprint contains loc, in the order getNodes
	 * gives, or null if none does.
	 */
	private ModelObject findRegion(Point3D loc) {
		if (loc == null) {
			return null;
		}
		MainFloorContainer container = MainFloorContainer.getInstance();
		List<ModelObject> nodes = container.getNodes();
		for (ModelObject item : nodes) {
			List<Point3D> nodes1 = item.getBottomFootprint();
			boolean inside = GeometryHelper.getInstance()
					.isPointInPolygonPoints(loc, nodes1);
			if (inside) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 判断相机是否移动
	 */
	private boolean canMove(AcsVector3f vector) {
		// Takes off the scene pan offsets that follow added, so the point can be compared with
		// footprint coordinates; the local start hides the field from here on.
		float x1 = start.x - SceneRenderer.panX;
		float z1 = start.z - SceneRenderer.zoom;
		Point3D start = new Point3D(x1, 0, z1);

		float x2 = x1 + vector.x;
		float z2 = z1 + vector.z;
		Point3D end = new Point3D(x2, 0, z2);

		// The wall's inner width is the clearance a destination must keep from every footprint
		// edge.
		float radius = RulerManager.getInstance().getWallInWidth();

		WallFurniture result = findBlockingObject(start.toVector3f(),
				end.toVector3f());

		// A path whose two ends both lie near the same door is allowed without the room checks,
		// which lets the camera pass through doorways.
		if (result != null) {
			return true;
		}

		// A start outside every footprint blocks all moves.
		ModelObject source = findRegion(start);
		if (source == null) {
			return false;
		}
		List<Point3D> root = source.getBottomFootprint();
		boolean inside = GeometryHelper.getInstance().isPointInPolygonPoints(
				end, root);
		if (!inside) {
			return false;
		}
		// The modulo joins the last vertex back to the first, so the closing edge is checked as
		// well.
		int size = root.size();
		for (int i = 0; i < size; i++) {
			Point3D p1 = root.get(i);
			Point3D p2 = root.get((i + 1) % size);
			float distance=GeometryHelper.getInstance()
					.getPointToSegmentDistance(p1.toVector3f(), p2.toVector3f(), end.toVector3f());
			if(distance<radius){
				return false;
			}
		}
		return true;
	}

	public FreeCamera() {
		super();
	}

	/**
	 * Rotates the view vector end−start by radians about the axis (u,v,w) with the axis-angle
	 * rotation matrix, then puts end back at start plus the result. The eye stays fixed and the
	 * view length is kept only if the axis is a unit vector.
	 */
	private void rotateTarget(float radians, float u, float v, float w) {
		AcsVector3f result = new AcsVector3f();
		AcsVector3f target = end.minus(start);

		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);
		float oneMinusCos = 1 - cos;
		result.x = (cos + oneMinusCos * u * u) * target.x + (oneMinusCos * u * v - w * sin)
				* target.y + (oneMinusCos * u * w + v * sin) * target.z;
		result.y = (oneMinusCos * u * v + w * sin) * target.x + (cos + oneMinusCos * v * v)
				* target.y + (oneMinusCos * v * w - u * sin) * target.z;
		result.z = (oneMinusCos * u * w - v * sin) * target.x + (oneMinusCos * v * w + u * sin)
				* target.y + (cos + oneMinusCos * w * w) * target.z;
		end = start.add(result);
	}

	/**
	 * 旋转
	 */
	public synchronized void rotate(float deltaX, float deltaY) {
		if (end == null) {
			return;
		}
		if (deltaX == 0 && deltaY == 0) {
			return;
		}

		// 800 px of drag is one radian. pitch accumulates the vertical turn, clamped to ±1 rad.
		deltaY /= 800.0f;
		deltaX /= 800.0f;
		// lastPitch lets a clamped step turn only the part left before the limit.
		lastPitch = pitch;
		pitch += deltaY;
		if (pitch > 1) {
			pitch = 1;
			// At the upper clamp, only the remaining 1−lastPitch is turned.
			if (lastPitch != 1) {
				// The cross product of the view direction and up is the horizontal right axis;
				// normalising it keeps the rotation from scaling the view vector.
				AcsVector3f wDirection2 = end.minus(start)
						.crossProduct(up);
				wDirection2.normalize();
				rotateTarget(1 - lastPitch, wDirection2.x,
						wDirection2.y, wDirection2.z);
			}
		} else if (pitch < -1) {
			// Lower clamp, same as the upper one: with lastPitch -0.95 the turn is -0.05.
			pitch = -1;
			if (lastPitch != -1) {
				AcsVector3f wDirection2 = end.minus(start)
						.crossProduct(up);
				wDirection2.normalize();
				rotateTarget(-1 - lastPitch, wDirection2.x, wDirection2.y, wDirection2.z);
			}
		} else {
			AcsVector3f wDirection2 = end.minus(start)
					.crossProduct(up);
			wDirection2.normalize();
			rotateTarget(deltaY, wDirection2.x, wDirection2.y, wDirection2.z);
		}

		// Yaw turns about the world vertical axis, so it does not change pitch.
		AcsVector3f upDirection = new AcsVector3f(0, 1, 0);
		rotateTarget(deltaX, upDirection.x, upDirection.y, upDirection.z);
	}

	/**
	 * 缩放
	 */
	public synchronized void zoom(float y, float toY) {
		// The drag distance becomes a forward move, checked by canMove like any other move.
		float delta;
		delta = (toY - y);
		move(0, delta);
	}

	/**
	 * 设置相机高度
	 */
	public synchronized void setHeight(float height) {
		// 相机位置
		if (start != null) {
			start.setY(height);
		}
		// 视点
		if (end != null) {
			end.setY(height);
		}
		// Putting eye and target at one height makes the view level, so the pitch count starts
		// again at zero.
		pitch = 0;
	}

	/**
	 * 重置相机位置
	 */
	public synchronized void reset(float x, float y, float z) {
		// Replacing an x of 0 with 1 keeps start from lying on end (0,y,0) when z is also 0.
		if (x == 0) {
			x = 1f;
		}
		start = new AcsVector3f(x, y, z);
		// The target sits on the vertical axis at eye height, so the view starts level.
		end = new AcsVector3f(0, y, 0);
		pitch = 0;
	}

	/**
	 * 应用视角
	 */
	public synchronized void applyView() {
		if (start == null) {
			return;
		}
		if (end == null) {
			return;
		}
		// 调用此方法来设置摄像机
		SceneRenderer.matrixState.setCamera(start.x, start.y, start.z, end.x,
				end.y, end.z, up.x, up.y, up.z);
		// 获取当前屏幕长宽比
		float ratio = (float) SceneRenderer.viewportWidth
				/ SceneRenderer.viewportHeight;
		// The near plane is 2·sBefore and the far plane is 500. In portrait the half-height grows
		// so the horizontal half-width stays at 0.001: with ratio 0.5, x is ±0.001, y is ±0.002
		// and near is 0.004.
		float sBefore = 0.001f;
		if (ratio < 1) {
			sBefore = 0.001f / ratio;
		}
		SceneRenderer.matrixState.setProjectionFrustum(-sBefore * ratio,
				sBefore * ratio, -sBefore, sBefore, sBefore * 2, 500);
	}

	/**
	 * 移动
	 */
	public synchronized void move(float deltaX, float deltaY) {
		if (end == null) {
			return;
		}
		if (start == null) {
			return;
		}

		// deltaY moves along the view direction and deltaX across it. Dividing by the full 3D
		// length makes the horizontal step shorter when the view is tilted.
		AcsVector3f target = end.minus(start);
		float module = target.module();
		deltaY *= step;
		deltaX *= step;

		// For target (0,0,-5), deltaY 10 becomes 0.4 after the step scale and gives (0,0,-0.4);
		// deltaX 10 instead gives (-0.4,0,0).
		float cosx = target.x * deltaY / module;
		float cosz = deltaY * target.z / module;
		cosx += target.z * deltaX / module;
		cosz += -target.x * deltaX / module;

		AcsVector3f position = new AcsVector3f(cosx, 0, cosz);
		// The move is checked before either point changes, and eye and target are shifted together
		// so the view direction is kept.
		boolean can = canMove(position);
		if (!can) {
			return;
		}

		start.addMyself(position);
		end.addMyself(position);
	}

}
