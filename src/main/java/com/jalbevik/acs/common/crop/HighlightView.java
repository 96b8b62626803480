/*
 * Holds a crop rectangle in image coordinates and the matrix that maps it to the screen.
 * invalidate recomputes the on-screen drawRect from them, so it must follow every change to the
 * crop rectangle. Touch handling has two steps. getHit classifies a screen point as an edge set, a
 * move or nothing. handleMotion then applies finger motion for that result in image units, keeping
 * the frame inside the image and at least MIN_SIZE on each side. draw dims the area outside the
 * frame, outlines it and adds handles when focused; subclasses change the frame's shape through
 * clipOutFrame and drawOutline.
 */
package com.jalbevik.acs.common.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * 截取框：图片坐标中的截取矩形，经matrix映射为屏幕上的drawRect；框外变暗，拖动边可改变大小。
 */
public class HighlightView {

	public enum HighlightMode {
		None, Move, Grow
	}

	// getHit的结果，可组合
	public static final int GROW_NONE = 1;
	public static final int GROW_LEFT = 2;
	public static final int GROW_RIGHT = 4;
	public static final int GROW_TOP = 8;
	public static final int GROW_BOTTOM = 16;
	public static final int MOVE = 32;

	// 截取框的最小边长（图片坐标）
	private static final float MIN_SIZE = 25f;

	// 屏幕上的截取框
	public Rect drawRect = new Rect();
	// 图片坐标到屏幕坐标
	public Matrix matrix = new Matrix();

	protected View viewContext;
	// 图片坐标中的截取框
	protected RectF cropRect = new RectF();
	private boolean maintainAspectRatio = false;
	// 图片坐标中的图片边界
	private RectF imageRect = new RectF();
	private HighlightMode mode = HighlightMode.None;
	private boolean focused = false;

	protected Paint outsidePaint = new Paint();
	protected Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 触摸边的容差（像素）
	private float hitTolerance;

	public HighlightView(View context) {
		viewContext = context;
		float density = context.getResources().getDisplayMetrics().density;
		hitTolerance = 20f * density;
		outsidePaint.setColor(Color.argb(128, 0, 0, 0));
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(2f * density);
		outlinePaint.setColor(Color.WHITE);
		handlePaint.setColor(Color.WHITE);
	}

	public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
		// Copies all three inputs, so later changes to the caller's objects do not move the frame.
		this.matrix = new Matrix(m);
		this.cropRect = new RectF(cropRect);
		this.imageRect = new RectF(imageRect);
		this.maintainAspectRatio = maintainAspectRatio;
		invalidate();
	}

	public void setFocus(boolean focused) {
		this.focused = focused;
	}

	public boolean hasFocus() {
		return focused;
	}

	public void setMode(HighlightMode mode) {
		if (mode != this.mode) {
			this.mode = mode;
			viewContext.invalidate();
		}
	}

	// 重新计算屏幕上的截取框
	public void invalidate() {
		RectF r = new RectF(cropRect);
		matrix.mapRect(r);
		// Rounded to whole pixels; hit testing and drawing both use this integer rectangle.
		drawRect = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	public int getHit(float x, float y) {
		Rect r = drawRect;
		// An edge counts only when the point also lies within the tolerance band along it. A point
		// far above the frame but in line with the left edge is therefore not a left hit.
		boolean inVertical = (y >= r.top - hitTolerance) && (y < r.bottom + hitTolerance);
		boolean inHorizontal = (x >= r.left - hitTolerance) && (x < r.right + hitTolerance);
		int hit = GROW_NONE;
		if (Math.abs(r.left - x) < hitTolerance && inVertical) {
			hit |= GROW_LEFT;
		}
		if (Math.abs(r.right - x) < hitTolerance && inVertical) {
			hit |= GROW_RIGHT;
		}
		if (Math.abs(r.top - y) < hitTolerance && inHorizontal) {
			hit |= GROW_TOP;
		}
		if (Math.abs(r.bottom - y) < hitTolerance && inHorizontal) {
			hit |= GROW_BOTTOM;
		}
		// Only points inside the frame and clear of every edge band move it.
		if (hit == GROW_NONE && r.contains((int) x, (int) y)) {
			hit = MOVE;
		}
		return hit;
	}

	/**
	 * Moves the grabbed edges by the finger's screen motion; with keepRatio the other side follows
	 * around the centre so the frame keeps its shape.
	 */
	public void handleMotion(int edge, float dx, float dy, boolean keepRatio) {
		// A collapsed frame would make the scale conversion divide by zero, so the motion is
		// ignored.
		if (drawRect.width() <= 0 || drawRect.height() <= 0) {
			return;
		}
		// 屏幕位移换算为图片坐标
		dx *= cropRect.width() / drawRect.width();
		dy *= cropRect.height() / drawRect.height();
		RectF r = new RectF(cropRect);
		if (edge == MOVE) {
			r.offset(dx, dy);
			// After the offset, the frame is pushed back inside the image on each side without
			// changing its size.
			r.offset(Math.max(0, imageRect.left - r.left), Math.max(0, imageRect.top - r.top));
			r.offset(Math.min(0, imageRect.right - r.right), Math.min(0, imageRect.bottom - r.bottom));
		} else {
			// Decides which dimension the aspect lock follows: any left or right grab drives the
			// height, and a pure top or bottom grab drives the width.
			boolean horizontal = (edge & (GROW_LEFT | GROW_RIGHT)) != 0;
			if ((edge & GROW_LEFT) != 0) {
				r.left = Math.max(imageRect.left, r.left + dx);
			}
			if ((edge & GROW_RIGHT) != 0) {
				r.right = Math.min(imageRect.right, r.right + dx);
			}
			if ((edge & GROW_TOP) != 0) {
				r.top = Math.max(imageRect.top, r.top + dy);
			}
			if ((edge & GROW_BOTTOM) != 0) {
				r.bottom = Math.min(imageRect.bottom, r.bottom + dy);
			}
			if (keepRatio || maintainAspectRatio) {
				// The ratio comes from the frame before this motion, and the adjusted side is
				// re-centred on the old centre. With ratio 2 and a new width of 300, the height
				// becomes 150 around the old centre Y.
				float ratio = cropRect.width() / cropRect.height();
				if (horizontal) {
					float half = r.width() / ratio / 2f;
					float centerY = cropRect.centerY();
					r.top = centerY - half;
					r.bottom = centerY + half;
				} else {
					float half = r.height() * ratio / 2f;
					float centerX = cropRect.centerX();
					r.left = centerX - half;
					r.right = centerX + half;
				}
				// If keeping the shape would push the frame outside the image, the whole motion is
				// dropped.
				if (!imageRect.contains(r)) {
					return;
				}
			}
		}
		// A change that would shrink either side below MIN_SIZE is dropped entirely, not clamped.
		if (r.width() < MIN_SIZE || r.height() < MIN_SIZE) {
			return;
		}
		// The screen rectangle is updated first and the host view redrawn after, keeping drawRect
		// in step with cropRect.
		cropRect.set(r);
		invalidate();
		viewContext.invalidate();
	}

	public Rect getCropRect() {
		// Casting truncates toward zero, so 10.9 becomes 10.
		return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
	}

	public Rect getScaledCropRect(float scale) {
		// Each side is multiplied before truncating, so scale 4 turns a left of 25.3 into 101.
		return new Rect((int) (cropRect.left * scale), (int) (cropRect.top * scale),
				(int) (cropRect.right * scale), (int) (cropRect.bottom * scale));
	}

	public void draw(Canvas canvas) {
		canvas.save();
		// Saving before clipping lets restore undo the clip, so the outline and handles drawn next
		// are not clipped away.
		clipOutFrame(canvas);
		canvas.drawRect(0, 0, viewContext.getWidth(), viewContext.getHeight(), outsidePaint);
		canvas.restore();
		drawOutline(canvas);
		// Handles sit at the midpoints of the four sides and are hidden while the whole frame is
		// being moved.
		if (focused && mode != HighlightMode.Move) {
			float radius = hitTolerance / 3f;
			canvas.drawCircle(drawRect.left, drawRect.exactCenterY(), radius, handlePaint);
			canvas.drawCircle(drawRect.right, drawRect.exactCenterY(), radius, handlePaint);
			canvas.drawCircle(drawRect.exactCenterX(), drawRect.top, radius, handlePaint);
			canvas.drawCircle(drawRect.exactCenterX(), drawRect.bottom, radius, handlePaint);
		}
	}

	protected void clipOutFrame(Canvas canvas) {
		canvas.clipOutRect(drawRect);
	}

	protected void drawOutline(Canvas canvas) {
		canvas.drawRect(drawRect, outlinePaint);
	}
}
