/*
 * A circular progress indicator shown as its own window through WindowManager. The first
 * setLocation adds the view as an overlay sized to the circle plus its stroke, later calls move
 * it, and destroy removes it. The shown flag ties these three steps together. setProgressValue
 * clamps the percentage and requests a redraw, and onDraw paints a full background circle, then an
 * arc starting at the top whose sweep is that share of 360 degrees, then optional centred text.
 */
package com.jalbevik.acs.common.component.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import app.error.ErrorReporter;
import app.util.DeviceInfo;

/**
 * 圆形进度，作为窗口浮在三维界面上：底色圆环上画出已完成的弧和百分比文字。
 */
public class CircleProgress extends View implements ProgressView {

	public enum TextVisibility {
		Visible, Invisible
	}

	// 0为圆环，其他为扇形
	private int fillMode = 0;
	private int circleRadius = 80;
	private int reachedBarColor = Color.BLUE;
	private int unreachedBarColor = Color.LTGRAY;
	private int textColor = Color.BLACK;
	private float textSize = 40;
	private boolean textVisible = true;
	// 当前进度
	private float value = 0;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams params = null;
	private boolean shown = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	public CircleProgress(Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public void setFillMode(int fillMode) {
		this.fillMode = fillMode;
	}

	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
	}

	public void setReachedBarColor(int color) {
		this.reachedBarColor = color;
	}

	public void setUnreachedBarColor(int color) {
		this.unreachedBarColor = color;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setProgressTextVisibility(TextVisibility visibility) {
		this.textVisible = visibility == TextVisibility.Visible;
	}

	// 窗口边长
	private int getSize() {
		// With the default radius of 80 the stroke is 16, so the window is 2*80 + 2*16 = 192
		// pixels square.
		return 2 * circleRadius + 2 * getStrokeWidth();
	}

	private int getStrokeWidth() {
		// One fifth of the radius but never below 4 pixels: radius 80 gives 16, and radius 10
		// gives 4.
		return Math.max(4, circleRadius / 5);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int stroke = getStrokeWidth();
		float half = getSize() / 2f;
		// The oval is centred in the window and leaves one stroke width of margin on each side, so
		// the ring's stroke is not clipped.
		RectF oval = new RectF(half - circleRadius, half - circleRadius, half + circleRadius, half + circleRadius);
		boolean ring = fillMode == 0;
		paint.setStyle(ring ? Paint.Style.STROKE : Paint.Style.FILL);
		paint.setStrokeWidth(stroke);
		paint.setColor(unreachedBarColor);
		canvas.drawOval(oval, paint);
		paint.setColor(reachedBarColor);
		// Starts at -90 degrees, the top, and sweeps clockwise, so 25% gives 90 degrees. In fill
		// mode the arc joins the centre and draws a pie slice.
		canvas.drawArc(oval, -90, 360 * value / 100f, !ring, paint);
		if (textVisible) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			String text = (int) value + "%";
			// Shifting the baseline by half of ascent plus descent centres the text vertically on
			// the circle.
			canvas.drawText(text, half, half - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public void applyProgress(float value) {
		setProgressValue(this.value + value);
	}

	@Override
	public void setProgressValue(float value) {
		this.value = Math.max(0, Math.min(100, value));
		// postInvalidate lets the value be set from any thread; the redraw itself runs on the UI
		// thread.
		postInvalidate();
	}

	@Override
	public float getProgressValue() {
		return value;
	}

	@Override
	public float getMaringCenterLen() {
		// Half the window side, 96 for the default radius, which callers can use to put the
		// window's centre on a point.
		return getSize() / 2f;
	}

	@Override
	public void setLocation(int x, int y) {
		if (windowManager == null) {
			return;
		}
		if (!shown) {
			// The first call creates overlay params at x,y with the square size and attaches the
			// view. Later calls only move it.
			params = DeviceInfo.getInstance().createOverlayParams(x, y, getSize(), getSize());
			windowManager.addView(this, params);
			shown = true;
			return;
		}
		params.x = x;
		params.y = y;
		windowManager.updateViewLayout(this, params);
	}

	@Override
	public void setLocationX(int x) {
		// params is null until the window has been shown, so single-axis moves are ignored before
		// the first setLocation.
		if (shown) {
			setLocation(x, params.y);
		}
	}

	@Override
	public void setLocationY(int y) {
		if (shown) {
			setLocation(params.x, y);
		}
	}

	// 任意线程调用，在界面线程中移除窗口
	@Override
	public void hide() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				destroy();
			}
		});
	}

	@Override
	public void destroy() {
		if (!shown) {
			return;
		}
		// The flag is cleared before removal, so a second destroy or a later hide does nothing
		// even if removal throws.
		shown = false;
		try {
			windowManager.removeViewImmediate(this);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
}
