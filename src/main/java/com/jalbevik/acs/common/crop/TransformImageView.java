/*
 * An ImageView drawn through a matrix with two parts. baseMatrix fits the bitmap into the view,
 * centred and scaled up no more than 3 times, and suppMatrix carries the user's pan and zoom on
 * top. Each change recomputes displayMatrix as base followed by supp and passes it to the view. A
 * bitmap loaded before the view has a width waits for the next layout, so the fit uses real view
 * dimensions. The holder's rotation is part of the base matrix; getUnrotatedMatrix builds the same
 * fit without it.
 */
package com.jalbevik.acs.common.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可平移缩放的图片视图，CropImageView的基类。图片矩阵 = 基础矩阵（按视图大小居中适配）× 附加矩阵（平移缩放）。
 */
@SuppressLint("AppCompatCustomView")
public class TransformImageView extends ImageView {

	// 适配视图的矩阵
	protected Matrix baseMatrix = new Matrix();
	// 平移缩放的矩阵
	protected Matrix suppMatrix = new Matrix();
	// 两者之积
	protected Matrix displayMatrix = new Matrix();
	// 装载图片时的图片矩阵
	protected Matrix initMatrix = new Matrix();
	// 当前显示的位图
	protected BitmapHolder bitmapDisplayed = new BitmapHolder(null, 0);

	// 视图尚未布局时，布局后再装载
	private Runnable onLayoutRunnable = null;

	public TransformImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The runnable is cleared before it runs so it fires only once, and a new deferral set
		// while it runs is kept.
		Runnable r = onLayoutRunnable;
		if (r != null) {
			onLayoutRunnable = null;
			r.run();
		}
	}

	public void clear() {
		setImageBitmapResetBase(null, true);
	}

	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		setImageRotateBitmapResetBase(new BitmapHolder(bitmap, 0), resetSupp);
	}

	public void setImageRotateBitmapResetBase(final BitmapHolder bitmap, final boolean resetSupp) {
		if (getWidth() <= 0) {
			// Only the latest deferred load is kept; an earlier one still waiting for layout is
			// replaced.
			onLayoutRunnable = new Runnable() {
				@Override
				public void run() {
					setImageRotateBitmapResetBase(bitmap, resetSupp);
				}
			};
			return;
		}
		bitmapDisplayed = bitmap;
		if (bitmap.getBitmap() != null) {
			// baseMatrix is rebuilt for each bitmap, while suppMatrix is kept unless resetSupp is
			// set, so pan and zoom can survive a bitmap swap.
			getProperBaseMatrix(bitmap, baseMatrix, true);
		} else {
			baseMatrix.reset();
		}
		setImageBitmap(bitmap.getBitmap());
		if (resetSupp) {
			suppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
	}

	// 居中且整图可见，放大不超过3倍
	private void getProperBaseMatrix(BitmapHolder bitmap, Matrix matrix, boolean includeRotation) {
		matrix.reset();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		// Example: a 1000x500 bitmap in a 500x800 view gives min(0.5, 1.6) = 0.5. It is shown at
		// 500x250 and offset by (0, 275).
		float scale = Math.min(Math.min(viewWidth / w, 3f), Math.min(viewHeight / h, 3f));
		if (includeRotation) {
			// The rotation is applied first, so scaling and centring use the rotated width and
			// height.
			matrix.postConcat(bitmap.getRotateMatrix());
		}
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
	}

	protected Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	// 不含旋转的图片矩阵（截取框用）
	public Matrix getUnrotatedMatrix() {
		Matrix unrotated = new Matrix();
		// The fit still uses the holder's rotated width and height; only the rotation step is left
		// out.
		getProperBaseMatrix(bitmapDisplayed, unrotated, false);
		unrotated.postConcat(suppMatrix);
		return unrotated;
	}

	// 图片小于视图时居中，否则贴边
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = bitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return;
		}
		// The bitmap's raw size is mapped through the full display matrix, so rotation is
		// included.
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
		float dy = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
		postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	private float centerDelta(float start, float end, int viewSize) {
		float size = end - start;
		if (size < viewSize) {
			// Example: an image 300 wide starting at 50 in a 500-wide view moves by (500-300)/2 -
			// 50 = 50, ending at 100.
			return (viewSize - size) / 2f - start;
		}
		// An image larger than the view is pulled so that no gap shows at its start or end edge.
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	public float getScaleNew() {
		return getSuppScale();
	}

	private float getSuppScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// Reads only the x scale, which is the zoom factor while supp holds just uniform scales
		// and translations.
		return values[Matrix.MSCALE_X];
	}

	protected void postTranslate(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
	}

	// 平移当前图片
	protected void panBy(float dx, float dy) {
		postTranslate(dx, dy);
		// Applies the same shift to the view's current matrix directly, instead of recomputing it
		// from base and supp.
		Matrix matrix = new Matrix(getImageMatrix());
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	protected void zoomTo(float scale, float centerX, float centerY) {
		// Dividing by the current scale makes the argument absolute: going from 2 to 3 posts a
		// factor of 1.5 about the given point.
		float delta = scale / getSuppScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		// Re-centring afterwards closes gaps that zooming out opens.
		center(true, true);
	}
}
