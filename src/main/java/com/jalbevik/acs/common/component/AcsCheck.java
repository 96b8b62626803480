/*
 * CompoundButton that paints one of two drawables, picked by isChecked and stretched over its
 * measured size, in place of the standard check box image. setChecked redraws the view and passes
 * the new state to an optional Checkable listener.
 */
package com.jalbevik.acs.common.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.jalbevik.acs.R;

import app.overlay2.Checkable;

/**
 * 自定义CheckBox，CheckBox显示画面只有选中和非选中两种
 *
 */
public class AcsCheck extends CompoundButton {

	// 监听器
	private Checkable listener= null;

	// 选中和非选中的画面
	private Drawable checkedDrawable = null;
	private Drawable uncheckedDrawable = null;
	
	public AcsCheck(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initDrawables();
	}
	
	/**
	 * 初始化画面
	 */
	private void initDrawables(){
		// Both images are loaded once here and reused on every draw; Context.getDrawable(int)
		// needs API level 21.
		checkedDrawable = this.getContext().getDrawable(R.drawable.checked);
		uncheckedDrawable = this.getContext().getDrawable(R.drawable.unchecked);
		// Clearing the button drawable removes the default box, so only the image drawn in onDraw
		// is visible.
		this.setButtonDrawable(null); 
		this.setClickable(true);
		this.setFocusable(true);
	}
	
	public Checkable getListener() {
		return listener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The superclass draws first, so the state image is painted on top of any background or
		// text.
		super.onDraw(canvas);
				
		Drawable drawable = null;
		if (isChecked()) {
			drawable = checkedDrawable;
		} else {
			drawable = uncheckedDrawable;
		}
		
		// The bounds cover the whole measured view, so the image is scaled to the view, not to its
		// intrinsic size.
		drawable.setBounds(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
		drawable.draw(canvas);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// 触发重新绘制
		this.invalidate();
		// The listener is told on every call, including calls that set the same state again.
		if(null != listener){
			listener.setChecked(checked);
		}
	}

	public void setListener(Checkable listener) {
		this.listener = listener;
	}

}
