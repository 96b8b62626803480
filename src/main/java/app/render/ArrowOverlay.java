/*
 * Draws a minimap: the stored bitmap stretched over the canvas, then a red triangle at the free
 * camera's start, pointing toward its end. The map extent is the X/Z bounding box of every node's
 * bottom footprint in MainFloorContainer, recomputed on each draw. The camera position, offset by
 * SceneRenderer values, is mapped linearly into that box.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

import app.acs.webview.SceneRenderer;
import app.camera.CameraBase;
import app.camera.CameraManager;
import app.ceiling.MainFloorContainer;
import app.ceiling.ModelObject;
import app.floorplan.Point3D;

/**
 * 小地图：画出底图，再按自由相机的位置和朝向画出箭头（房屋所有楼层的范围铺满小地图）。
 */
public class ArrowOverlay {

	private static ArrowOverlay instance = new ArrowOverlay();

	// 小地图底图
	private Bitmap bitmap = null;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ArrowOverlay() {
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
	}

	public static ArrowOverlay getInstance() {
		return instance;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void draw(Canvas canvas, int width, int height) {
		if (bitmap != null) {
			// A null source rect takes the whole bitmap, scaled to width by height without keeping
			// its aspect ratio.
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
		}
		CameraBase camera = CameraManager.getInstance().getFreeCamera();
		AcsVector3f start = camera.getStart();
		AcsVector3f end = camera.getEnd();
		if (start == null || end == null) {
			return;
		}
		// 房屋范围（场景坐标，同FreeCamera）
		float minX = Float.MAX_VALUE, minZ = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
		for (ModelObject item : MainFloorContainer.getInstance().getNodes()) {
			for (Point3D p : item.getBottomFootprint()) {
				minX = Math.min(minX, p.getX());
				maxX = Math.max(maxX, p.getX());
				minZ = Math.min(minZ, p.getZ());
				maxZ = Math.max(maxZ, p.getZ());
			}
		}
		// Also catches the case of no nodes or points, where min stays at MAX_VALUE, and a
		// zero-width or zero-depth box, which would divide by zero.
		if (minX >= maxX || minZ >= maxZ) {
			return;
		}
		// Example: minX 0, maxX 10, width 200, start.x 3, panX 0 gives x = 3 / 10 * 200 = 60.
		// Nothing clamps the result.
		float x = (start.x - SceneRenderer.panX - minX) / (maxX - minX) * width;
		float y = (start.z - SceneRenderer.zoom - minZ) / (maxZ - minZ) * height;
		// Zero degrees points along +X, the direction the path's tip faces before rotating.
		float angle = (float) Math.toDegrees(Math.atan2(end.z - start.z, end.x - start.x));
		// Arrow size follows the view height: 24 px for a 288 px tall view.
		float size = height / 12f;
		Path arrow = new Path();
		arrow.moveTo(size, 0);
		arrow.lineTo(-size * 0.6f, size * 0.6f);
		arrow.lineTo(-size * 0.6f, -size * 0.6f);
		arrow.close();
		// save and restore keep the translate and rotate from affecting later drawing on this
		// canvas.
		canvas.save();
		canvas.translate(x, y);
		canvas.rotate(angle);
		canvas.drawPath(arrow, paint);
		canvas.restore();
	}
}
