/*
 * AcsImageView, so flings still work, that strokes a rectangle around its clip bounds after the
 * image is drawn. The border starts transparent and 0 wide. setFocusBorder and setNormalBorder
 * switch between two DrawConstants colors at width 5 and redraw the view.
 */
package com.jalbevik.acs.common.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.floorplan.DrawConstants;

/**
 * 自定义ImageView，支持加框
 *
 */
@SuppressLint("DrawAllocation")
public class AcsImageViewWithBorder extends AcsImageView {
	// 边框颜色 缺省透明
	private int borderColor = Color.TRANSPARENT;
	// 边框宽度定义
	private int borderWidth = 0;

	public AcsImageViewWithBorder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 画框 */
	public void setFocusBorder() {
		setColor(DrawConstants.ACCENT_ORANGE);
		setBorderWidth(5);
		this.invalidate();
	}

	/** 还原 */
	public void setNormalBorder() {
		setColor(DrawConstants.MID_GRAY);
		setBorderWidth(5);
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Right and bottom are exclusive in Rect, so one is taken off each to put the far edges on
		// the last pixel inside.
		Rect rect = canvas.getClipBounds();

		rect.bottom--;
		rect.right--;

		Paint mPaint = new Paint();
		mPaint.setColor(borderColor);
		mPaint.setStyle(Paint.Style.STROKE);
		// The stroke is centred on the rectangle's edges, so part of it falls outside the clip; at
		// width 5 only about half of it shows.
		mPaint.setStrokeWidth(borderWidth);
		canvas.drawRect(rect, mPaint);
	}

	/**
	 * Neither setter invalidates the view, so the change appears on the next redraw.
	 */
	public void setBorderWidth(int width) {
		this.borderWidth = width;
	}

	public void setColor(int color) {
		this.borderColor = color;
	}
}
