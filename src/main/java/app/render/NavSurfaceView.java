/*
 * A View whose drawing is delegated to the ArrowOverlay singleton. requestRender uses
 * postInvalidate, so any thread may ask for a redraw.
 */
package app.render;

import android.graphics.Canvas;
import android.view.View;

import com.jalbevik.acs.d3.D3Activity;

import app.error.ErrorReporter;

/**
 * 户型导航视图：自由相机模式下的小地图（OverlayViewManager 把它作为窗口加上去）。
 */
public class NavSurfaceView extends View {

	public NavSurfaceView(D3Activity activity) {
		super(activity);
	}

	// 重绘（任意线程）
	public void requestRender() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			ArrowOverlay.getInstance().draw(canvas, getWidth(), getHeight());
		} catch (Exception e) {
			// Reported, so a drawing error does not propagate.
			ErrorReporter.getInstance().report(e);
		}
	}
}
