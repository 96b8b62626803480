/*
 * Pairs a bitmap with a clockwise rotation in degrees. It reports width, height and a drawing
 * matrix as if the rotation had been applied, so callers can lay out a sideways photo without
 * rotating its pixels.
 */
package com.jalbevik.acs.common.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 位图及其旋转角度（EXIF），宽高按旋转后计算。
 */
public class BitmapHolder {

	private Bitmap bitmap;
	// 旋转角度，90的倍数
	private int rotation;

	public BitmapHolder(Bitmap bitmap, int rotation) {
		this.bitmap = bitmap;
		// Reduced modulo 360, so 450 is stored as 90.
		this.rotation = rotation % 360;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getRotation() {
		return rotation;
	}

	// 宽高是否互换
	private boolean isSideways() {
		// 90 and 270 swap width and height; 0 and 180 do not.
		return (rotation / 90) % 2 != 0;
	}

	public int getWidth() {
		if (bitmap == null) {
			return 0;
		}
		return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
	}

	public int getHeight() {
		if (bitmap == null) {
			return 0;
		}
		return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
	}

	/**
	 * 把位图绕中心旋转，并移回到以(0,0)为左上角的旋转后范围内
	 */
	public Matrix getRotateMatrix() {
		Matrix matrix = new Matrix();
		if (bitmap != null && rotation != 0) {
			matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
			matrix.postRotate(rotation);
			// Example: a 400x300 bitmap at 90 degrees is centred on the origin and rotated. It is
			// then shifted by (150, 200), half its rotated 300x400 size, so its top-left lands at
			// (0,0).
			matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		}
		return matrix;
	}

	public void recycle() {
		if (bitmap != null) {
			// After recycle, the holder reports a size of 0 and gives an identity matrix.
			bitmap.recycle();
			bitmap = null;
		}
	}
}
