/*
 * Shows a floating 3D button on the 2D drawing screen and, on click, hands the switch to a
 * background worker that prepares shared state and launches the 3D activity. show() replaces any
 * earlier button, stores the activity and clears the request flag, and the button's click queues
 * one token only while that flag is false. The worker is started once, when the singleton is
 * built, and blocks on the queue. It runs switchToD3 for each token and clears the flag again if
 * the switch throws, so the user can retry.
 */
package app.overlay4;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import app.crop.RulerManager;
import app.selsalio.SelsaLioFactory;
import app.floorplan.ActivityKind;
import app.floorplan.DrawConstants;
import app.floorplan.LoadMode;
import app.geometry.FlatRoomLayout;
import app.geometry.FlatCeilingStore;
import app.geometry.RulerController;
import app.geometry.ShapeAligner;
import app.geometry.WallShader;
import app.overlay2.FloatingToggleButton;
import app.error.ErrorReporter;

import com.jalbevik.acs.R;
import com.jalbevik.acs.d2.D2Activity;
import com.jalbevik.acs.d2.opengl.view.AcsD2OpenglView;
import com.jalbevik.acs.d3.D3Activity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/** 2D图切换到3D图 */
@SuppressLint("HandlerLeak")
public class D2ToD3Switcher {
	/** 唯一实例 */
	private static D2ToD3Switcher instance = new D2ToD3Switcher();
	/** 任务队列 */
	private BlockingQueue<Object> taskQueue = new LinkedBlockingQueue<Object>();
	/** 是否已请求切换 */
	private final AtomicBoolean switchRequested = new AtomicBoolean(false);
	/** 线程 */
	private Thread worker = new Thread(new Runnable() {
		@Override
		public void run() {
			Thread.currentThread().setName("Thread_AcsD2ToD3Button");
			// Loops for the life of the process; a failed switch is reported and the thread goes
			// back to waiting for the next token.
			while (true) {
				try {
					taskQueue.take();
					switchToD3();
				} catch (Exception e) {
					ErrorReporter.getInstance().report(e);
					switchRequested.set(false);
				}
			}
		}
	});
	/** 漂浮按钮 */
	private D2ToD3Switcher.D3ButtonPopup popup = null;
	/** 活动 */
	private D2Activity activity = null;

	/**
	 * 跳转到3D界面
	 */
	private void switchToD3() {
		// Alignment runs first so the bitmap capture and the store refreshes that follow see the
		// aligned shapes.
		ShapeAligner.getInstance().alignSelection();

		AcsD2OpenglView glView = activity.getGlView();
		Bitmap bitmap = WallShader.getInstance().captureBitmap(glView);
		SelsaLioFactory.getInstance().setBitmapD2(bitmap);
		
		// 同步比例尺缩放
		float latestScale = RulerController.getInstance().getScale();
		RulerManager.getInstance().setScale(latestScale);
		FlatCeilingStore.getInstance().refreshChanges();
		
		FlatRoomLayout.getInstance().refreshChanges();

		// Editing stops only after the bitmap has been taken from the GL view.
		glView.stopEditing();
		// 刷新3d界面
		SelsaLioFactory.getInstance().setLoadStateValue(LoadMode.CREATE);
		
		Intent intent = new Intent();
		intent.setClass(activity, D3Activity.class);
		// Passes the 2D activity's kind code under the AcsEntryEnum key for D3Activity.
		intent.putExtra("AcsEntryEnum", ActivityKind.D2_ACTIVITY.getCode());
		activity.startActivity(intent);
		activity.finish();
	}

	/** 获得实例 */
	public static D2ToD3Switcher getInstance() {
		return instance;
	}

	public void show(D2Activity activity, int anchorX, int offsetX, int anchorY, int offsetY) {
		dismiss();
		this.activity = activity;
		switchRequested.set(false);
		// Example: anchorX 1000, offsetX 80, anchorY 40, offsetY 20 place the button at (920, 60);
		// the x offset moves it left and the y offset moves it down.
		popup = new D3ButtonPopup(activity, anchorX - offsetX, anchorY + offsetY);
		popup.show();
	}

	/** 关闭漂浮按钮 */
	public void dismiss() {
		if (popup != null) {
			popup.removeImmediately();
			popup = null;
		}
	}

	/** 私有构造方法 */
	private D2ToD3Switcher() {
		worker.start();
	}

	private class D3ButtonPopup extends FloatingToggleButton {
		public D3ButtonPopup(D2Activity activity, int posX, int posY) {
			super(activity, posX, posY, R.drawable.btn_3d, R.drawable.btn_3d_touched, "立体图", DrawConstants.BLACK_OPAQUE);
		}

		@Override
		public void onClick(View view) {
			try {
				super.onClick(view);
				// The queue is unbounded, so put never blocks. Only the first click after show
				// queues a switch.
				if (switchRequested.compareAndSet(false, true)) {
					taskQueue.put("");
				}
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}

	}

}
