/*
 * A crop frame that dims everything outside an oval fitted to the frame rectangle and outlines
 * that oval. It reuses the base class's hit testing and resizing unchanged, so handles stay on the
 * rectangle's sides.
 */
package com.jalbevik.acs.common.crop;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * 圆形截取框：框外变暗的部分和边线都是圆。
 */
public class CircleHighlightView extends HighlightView {

	public CircleHighlightView(View context) {
		super(context);
	}

	@Override
	protected void clipOutFrame(Canvas canvas) {
		Path path = new Path();
		path.addOval(new RectF(drawRect), Path.Direction.CW);
		canvas.clipOutPath(path);
	}

	@Override
	protected void drawOutline(Canvas canvas) {
		canvas.drawOval(new RectF(drawRect), outlinePaint);
	}
}
