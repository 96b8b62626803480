/*
 * Singleton that drives one ProgressView from any thread. Public calls post messages to a Handler
 * on the main looper (0 lays out, 1 hides, 4 sets the value, 5 applies progress), and the handler
 * runs the matching private method there, reporting any exception to ErrorReporter. The view's
 * position comes from the static screen and cutout sizes, D3Activity's content layout margins and
 * the bar size from MenuController. A running flag, set by show and cleared by hide, lets restart
 * either repeat show or reset the target progress to 0.
 */
package app.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

import app.error.ErrorReporter;
import app.overlay.MenuController;
import app.overlay2.MainOverlayActivity;
import com.jalbevik.acs.common.component.progress.ProgressView;
import com.jalbevik.acs.d3.D3Activity;

/**
 * 进度管理器
 * 
 * 依托于D3Activity
 */
@SuppressLint("HandlerLeak")
public class ProgressManager {
	
	private static ProgressManager instance = new ProgressManager();
	
	/**
	 * True between show and hide; only restart reads it.
	 */
	private boolean running = false;
	private ProgressView progressView = null;
	//目标进度
	private float targetProgress = 0;
	
	
	/**
	 * Each UI change funnels through here, so the view is touched only on the main thread; unknown
	 * codes are ignored.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void dispatchMessage(Message message) {
			try {
				switch (message.what) {
				case 0:
					ProgressManager.this.layoutProgressView();
					break;
				case 1:
					ProgressManager.this.hideProgressView();
					break;
				case 4:
					// obj holds the boxed Float put there by the async setters.
					ProgressManager.this.applyProgressValue((Float) message.obj);
					break;
				case 5:
					ProgressManager.this.applyProgress((Float) message.obj);
					break;
				}
			} catch(Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
	};

	
	private ProgressManager() {
	}
	
	/**
	 * 获取单例
	 * @return
	 */
	public static ProgressManager getInstance() {
		return instance;
	}
	
	/**
	 * 应用进度
	 * @param value
	 */
	private void applyProgress(float value) {
		if(progressView == null) {
			return;
		}
		progressView.applyProgress(value);
	}

	private void hideProgressView() {
		if(progressView == null) {
			return;
		}
        progressView.hide();
	}

	/**
	 * 应用进度
	 * UI线程中调用
	 */
	private void applyProgressValue(float value) {
		if(progressView == null) {
			return;
		}
		progressView.setProgressValue(value);
	}
	
	/**
	 * 设置进度的位置
	 * UI线程中调用
	 */
	private void layoutProgressView() {
		if(progressView == null) {
			return;
		}
		if(D3Activity.contentLayout == null) {
			return;
		}
		int x = 0;
		int y = 0;
		//窗口在mainoverlay中的绝对偏移值
		int overlayBias = MainOverlayActivity.cutoutSize;
		//竖屏
		if(MainOverlayActivity.screenHeight > MainOverlayActivity.screenWidth) {
			// Portrait: x centres on the screen width; y centres on screen height plus top margin
			// plus cutout size, minus the bar height. With height 2000, margin 0, cutout 100, bar
			// 200, width 1000 and getMaringCenterLen 50, x = 450 and y = 1900/2 - 50 = 900.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) D3Activity.contentLayout.getLayoutParams();
			int effectHeight = MenuController.getInstance().getBarHeight();
			int innerValue = MainOverlayActivity.screenHeight + layoutParams.topMargin + overlayBias - effectHeight;
			int space = (int) progressView.getMaringCenterLen();
			x = MainOverlayActivity.screenWidth / 2 - space;
			y = innerValue / 2 - space;
		} else {
			// Landscape: the same centring, but along x, over width plus left margin minus toolbar
			// width and cutout size.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) D3Activity.contentLayout.getLayoutParams();
			int toolbarWidth = MenuController.getInstance().getBarWidth();
			int innerValue = MainOverlayActivity.screenWidth + layoutParams.leftMargin - toolbarWidth - overlayBias;
			int space = (int) progressView.getMaringCenterLen();
			x = innerValue / 2 - space;
			y = MainOverlayActivity.screenHeight / 2 - space;
		}
		progressView.setLocation(x, y);
	}

	/**
	 * 删除进度条
	 */
	public void destroyProgressView() {
		try {
			if(progressView == null) {
				return;
			}
			progressView.destroy();
		} catch(Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 获取当前进度
	 * @return
	 */
	public float getCurrentProgress() {
		if(progressView == null) {
			return 0;
		}
		return progressView.getProgressValue();
	}

	/**
	 * 获取目标进度
	 * @return
	 */
	public float getTargetProgress() {
		return targetProgress;
	}

	/**
	 * 获取剩余进度
	 * @return
	 */
	public float getRemainingProgress() {
		// Target minus the shown value; with no view the current value counts as 0, so a target of
		// 80 gives 80.
		return targetProgress - getCurrentProgress();
	}

	/**
	 * 重新开始
	 */
	public void restart() {
		// When running, re-posts the layout message; otherwise only the target is cleared.
		if(running) {
			show();
		} else {
			targetProgress = 0;
		}
	}

	/**
	 * 按屏幕宽度更新X值
	 */
	public void updateOffsetX(int screenWidth) {
		try {
			if(progressView == null) {
				return;
			}
			int x = screenWidth;
			int barWidth = MenuController.getInstance().getBarWidth();
			// The integer division happens before the offset is subtracted: width 1080, bar 120
			// and offset 60 give 960/2 - 60 = 420.
			x = (int) ((x - barWidth) / 2 - progressView.getMaringCenterLen());
			progressView.setLocationX(x);
		} catch(Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 按屏幕高度更新Y值
	 * 
	 * @param screenHeight
	 *            屏幕高度
	 */
	public void updateOffsetY(int screenHeight) {
		try {
			if(progressView == null) {
				return;
			}
			// Adds the cutout size before subtracting the bar height and halving, matching the
			// portrait layout.
			int y = screenHeight + MainOverlayActivity.cutoutSize;
			int height = MenuController.getInstance().getBarHeight();
			y = (int) ((y - height) / 2 - progressView.getMaringCenterLen());
			progressView.setLocationY(y);
		} catch(Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 异步应用进度
	 */
	public void applyProgressAsync(float value) {
		Message message = new Message();
		message.what = 5;
		// Boxed to Float here and unboxed by the handler.
		message.obj = value;
		handler.sendMessage(message);
	}

	/**
	 * 隐藏进度
	 */
	public void hide() {
		// Cleared before the hide message runs, so restart sees the stopped state at once.
		running = false;
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}

	/**
	 * 异步设置进度值
	 * @param value
	 */
	public void setProgressValueAsync(float value) {
		Message message = new Message();
		message.what = 4;
		message.obj = value;
		handler.sendMessage(message);
	}


	/**
	 * 显示进度
	 */
	public void show() {
		Message message = new Message();
		message.what = 0;
		handler.sendMessage(message);
		// Set after posting; the layout itself happens later on the main thread.
		running = true;
	}

	/**
	 * 设置进度条
	 * @param progressView
	 */
	public void setProgressView(ProgressView progressView) {
		// Hides the previous view directly, not through the handler, before the new one replaces
		// it.
		hideProgressView();
		this.progressView = progressView;
	}

	/**
	 * 设置目标进度
	 * @param targetProgress
	 */
	public void setTargetProgress(float targetProgress) {
		this.targetProgress = targetProgress;
	}


}
