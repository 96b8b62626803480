/*
 * A horizontal ProgressBar that implements ProgressView by keeping its own float percentage,
 * clamping each new value to 0–100 before showing it and passing it to an optional BaseItem
 * listener. Position calls do nothing because the layout places the bar, and hiding is posted to
 * the main thread.
 */
package com.jalbevik.acs.common.component.progress;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * 启动界面的水平进度条（布局resource_main），每次进度变化时通知监听器。
 */
public class AcsProgressAndroidBar extends ProgressBar implements ProgressView {

	// 进度变化监听器
	private BaseItem listener = null;
	// 当前进度
	private float value = 0;

	public AcsProgressAndroidBar(Context context, AttributeSet attrs) {
		// Forces the horizontal style and a maximum of 100, so the clamped percentage maps
		// directly onto the bar's integer progress.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}

	public void setChangedListener(BaseItem listener) {
		this.listener = listener;
	}

	@Override
	public void applyProgress(float value) {
		// Adds to the stored value, so 40 plus 70 is clamped to 100 by setProgressValue.
		setProgressValue(this.value + value);
	}

	@Override
	public void setProgressValue(float value) {
		this.value = Math.max(0, Math.min(100, value));
		// The bar shows the truncated integer, so 42.7 displays as 42, while the listener gets the
		// full float.
		setProgress((int) this.value);
		if (listener != null) {
			listener.onChanged(this.value);
		}
	}

	@Override
	public float getProgressValue() {
		return value;
	}

	@Override
	public float getMaringCenterLen() {
		return getWidth() / 2f;
	}

	// 位置由布局决定
	@Override
	public void setLocation(int x, int y) {
	}

	@Override
	public void setLocationX(int x) {
	}

	@Override
	public void setLocationY(int y) {
	}

	@Override
	public void hide() {
		// Posting to the main looper lets hide be called from any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void destroy() {
		// Only drops the listener; the view stays attached and visible.
		listener = null;
	}
}
