/*
 * ImageView that passes every touch to a GestureDetector and turns horizontal flings into
 * LifecycleCallback calls. Exceptions while drawing are ignored, exceptions while handling touch
 * are reported, and every touch event is consumed.
 */
package com.jalbevik.acs.common.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.overlay2.LifecycleCallback;

import app.error.ErrorReporter;

/**
 * 自定进ImageView，实现图片的显示和手势的监听
 */
@SuppressLint({ "ClickableViewAccessibility", "AppCompatCustomView" })
public class AcsImageView extends ImageView{

	// 手势监听
	private GestureDetector gestureDetector = null;

	// 手势触发的回调
	private LifecycleCallback actionListener=null;
	
	public AcsImageView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new SwipeGestureListener());
	}
	public AcsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new SwipeGestureListener());
	}

	/** 手势监听器 */
	private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// With no listener the fling is still consumed.
			if(null==actionListener){
				return true;
			}
			// 左-右手势
			float offset=e2.getX() - e1.getX();
			// The 120-pixel limit is exclusive in both directions.
			if(offset > 120) {
				actionListener.onEnd();
			}
			// 右-左手势
			else if (offset < -120) {
				actionListener.onBegin();
			}
			return true;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return true;

		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		try{
			super.onDraw(canvas);
		}catch(Exception exception){
			// 忽略绘制异常
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
			// 先交由父类处理
            super.onTouchEvent(event);
            
			// 执行手势动作
            gestureDetector.onTouchEvent(event);
		} catch(Exception exception) {
			ErrorReporter.getInstance().report(exception);
		}

        // Returning true for every event, DOWN included, keeps the MOVE and UP events coming, and
        // the GestureDetector needs them to detect a fling.
        return true;
	}
	
	public LifecycleCallback getActionListener() {
		return actionListener;
	}
	
	public void setActionListener(LifecycleCallback actionListener) {
		this.actionListener = actionListener;
	}

}
