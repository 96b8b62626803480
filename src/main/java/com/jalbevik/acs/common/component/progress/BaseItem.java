/*
 * Callback that receives the clamped percentage each time a progress view's value is set.
 */
package com.jalbevik.acs.common.component.progress;

/**
 * 进度变化的监听器：每次进度变化时收到新的百分比。
 */
public interface BaseItem {

	void onChanged(float value);
}
