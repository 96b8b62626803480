/*
 * Progress can be set outright or increased. Location calls take the top-left corner, and
 * getMaringCenterLen gives the offset from that corner to the centre.
 */
package com.jalbevik.acs.common.component.progress;

/**
 * 进度视图，由ProgressManager驱动：启动界面的进度条和三维界面的圆形进度。
 * 进度为百分比（0-100）。
 */
public interface ProgressView {

	// 增加进度
	void applyProgress(float value);

	void setProgressValue(float value);

	float getProgressValue();

	// 中心到左上角的距离（尺寸的一半）
	float getMaringCenterLen();

	void setLocation(int x, int y);

	void setLocationX(int x);

	void setLocationY(int y);

	// 隐藏（任意线程）
	void hide();

	void destroy();
}
