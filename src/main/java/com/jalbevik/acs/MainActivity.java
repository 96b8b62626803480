/*
 * Startup screen that gets the app ready, then hands over to the main screen. onCreate shows the
 * agreement dialog if the user has not agreed, then sets the layout. onPostInit, once agreement
 * exists, logs the memory classes, restarts the progress bar and runs the update check. If there
 * is no newer version, or the update dialog is cancelled, startWorker starts the worker thread and
 * queues MSG_START. The worker's initialize logs in, loads the product catalog, the house modules
 * and the SelsaLioFactory store while feeding the progress bar, then queues MSG_OPEN_NEXT, which
 * opens D3Activity and finishes this activity. The static sInitRunning flag is shared by all
 * instances, so only one initialization runs at a time and onDestroy can tell when a load is still
 * running.
 */
package com.jalbevik.acs;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jalbevik.acs.common.component.progress.AcsProgressAndroidBar;
import com.jalbevik.acs.common.component.progress.BaseItem;
import com.jalbevik.acs.d3.D3Activity;

import app.account.AgreementManager;
import app.account.LoginManager;
import app.overlay2.MainOverlayActivity;
import app.floorplan.ActivityKind;
import app.selsalio.SelsaLioFactory;
import app.house.HouseModuleLoader;
import app.house.ProductCatalog;
import app.error.ErrorReporter;
import app.progress.UpdateManager;
import app.util.AppInfo;
import app.util.ProgressManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 主活动，用于处理程序初始化，之后由此活动进入主功能界面
 */
@SuppressLint({ "InflateParams", "NewApi" })
public class MainActivity extends MainOverlayActivity {

	// 初始化是否执行中
	private static boolean sInitRunning = false;

	/**
	 * 工作线程消息：开始初始化 / 进入主界面
	 */
	protected static final Integer MSG_START = 0;
	// Both messages are Integer objects and the worker matches them with equals, so any Integer
	// with the same value is handled the same way.
	protected static final Integer MSG_OPEN_NEXT = 1;

	/**
	 * 所有流程均在工作线程中依次执行
	 */
	private BlockingQueue<Object> messageQueue = new LinkedBlockingQueue<Object>();
	// The only consumer of messageQueue; messages run one at a time in arrival order, so the
	// MSG_OPEN_NEXT queued by initialize is handled only after initialize returns. The loop exits
	// when the thread is interrupted, and any other exception from one message is reported before
	// it waits for the next.
	private Thread workerThread = new Thread(new Runnable() {
		public void run() {
			Thread.currentThread().setName("Thread_MainActivity");
			while (true) {
				try {
					// take blocks until a message is queued; the cast relies on the only put calls
					// here, which queue MSG_START and MSG_OPEN_NEXT.
					Integer what = (Integer) messageQueue.take();
					if (MSG_START.equals(what)) {
						initialize();
					} else if (MSG_OPEN_NEXT.equals(what)) {
						openD3Activity();
					}
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}
		}
	});

	/**
	 * 设置进度条，及其下端状态栏
	 * 
	 * @return
	 */
	private AcsProgressAndroidBar setupProgressBar() {
		// Runs on the worker thread, from initialize; the views come from the layout set in
		// onCreate, and a failure here throws out of initialize, which reports it.
		AcsProgressAndroidBar progressBar = (AcsProgressAndroidBar) findViewById(R.id.id_resource_main_progress_bar);
		final TextView statusText = (TextView) findViewById(R.id.id_resource_main_progress_status);
		progressBar.setChangedListener(new BaseItem() {
			@Override
			public void onChanged(float value) {
				// The cast truncates toward zero, so a value of 42.7 is shown as "42%".
				statusText.setText("正在初始化  " + (int) value + "%");
			}
		});
		return progressBar;
	}

	/**
	 * 检查运行环境
	 * @return boolean
	 */
	private boolean checkEnvironment() {
		// Returns true unconditionally, so onCreate always goes on to the agreement check.
		return true;
	}

	/**
	 * 更新检查流程
	 */
	private void startUpdateFlow() {
		try {
			// True means the update dialog is showing; the worker is then started only from the
			// dialog's cancel listener, not here.
			if (checkUpdate()) {
				return;
			}
			startWorker();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 程序初始化，在工作线程中执行
	 */
	private void initialize() {
		// Records whether this call set sInitRunning, so the catch clears the flag only for the
		// run that set it and never for another instance's run.
		boolean ownsInit = false;
		try {
			// 进度条及其下端状态栏显示
			AcsProgressAndroidBar progressBar = setupProgressBar();
			// 设置进度条管理器及其实现
			ProgressManager.getInstance().setProgressView(progressBar);
			// The progress view is swapped to this activity's bar even when another run is active;
			// that call then returns without queuing MSG_OPEN_NEXT.
			if (sInitRunning) {
				return;
			}
			sInitRunning = true;
			ownsInit = true;

			// 自动登陆
			LoginManager.getInstance().autoLogin();

			// 加载产品目录
			ProductCatalog.getInstance().loadAll();

			// 加载模块管理器
			HouseModuleLoader.getInstance().loadAll();

			// 加载户型集
			SelsaLioFactory.getInstance().loadFromStore(progressBar);

			// Cleared before MSG_OPEN_NEXT is queued, so when openD3Activity finishes this
			// activity, onDestroy sees no load running and interrupts the worker.
			sInitRunning = false;

			// 继续转入主界面
			messageQueue.put(MSG_OPEN_NEXT);
		} catch (Exception e) {
			if (ownsInit) {
				sInitRunning = false;
			}
			// After a failure MSG_OPEN_NEXT is never queued, so the activity stays on the progress
			// screen.
			ErrorReporter.getInstance().report(e);
		}
	}

	// 检测更新 
	private boolean checkUpdate() {
		// Returns false, letting the worker start at once, when either version is null or the
		// remote version does not compare greater (compareVersions result zero or less). It
		// returns true only once the dialog is shown.
		String currentVersion = AppInfo.getInstance().getVersionName(this);
		if (null == currentVersion) {
			return false;
		}

		String serverVersion = UpdateManager.getInstance().getRemoteVersion();
		if (null == serverVersion) {
			return false;
		}

		// 版本比较
		if (UpdateManager.getInstance().compareVersions(serverVersion,
				currentVersion) <= 0) {
			return false;
		}

		// 发现新版本，提示用户更新
		UpdateManager.getInstance().setCancelListener(
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog continues startup with the installed version.
						startWorker();
					}
				});
		UpdateManager.getInstance().showUpdateDialog(this, currentVersion,
				serverVersion, true);

		return true;
	}


	// 启动工作线程 
	private void startWorker() {
		try {
			// A Thread can be started only once; a second start throws
			// IllegalThreadStateException, which the catch reports, and MSG_START is then not
			// queued.
			workerThread.start();
			// The queue holds the message, so it is handled even if the worker has not reached
			// take yet.
			messageQueue.put(MSG_START);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	// 转入主功能界面 
	private void openD3Activity() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, D3Activity.class);
			intent.putExtra("AcsEntryEnum", ActivityKind.MAIN_ACTIVITY.getCode());
			startActivity(intent);
			// Finishing removes this startup screen, so going back from D3Activity does not return
			// here.
			finish();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 当相应控件已经显示后（调用过onCreate），用于执行初始化相关操作
	 */
	@Override
	protected void onPostInit() {
		try {
			super.onPostInit();

			// Without agreement nothing further in startup begins from this call.
			if (!AgreementManager.getInstance().hasAgreed()) {
				return;
			}

			// 获取应用程序可用内存
			ActivityManager manager = (ActivityManager) this
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Both values are in megabytes and are only logged.
			int minMemory = manager.getMemoryClass(); // 获得标准内存值
			int maxMemory = manager.getLargeMemoryClass(); // 获得大数量内存值
			ErrorReporter.getInstance().log(
					"minMemory=" + minMemory + ", " + "maxMemory=" + maxMemory);

			// 重启进度条
			ProgressManager.getInstance().restart();

			// 启动更新检查流程
			startUpdateFlow();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 系统回调，从别的活动返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// 安装新版APK
			if (requestCode == UpdateManager.installRequestCode) {
				// Installation runs only for the install request code with RESULT_OK; every other
				// result is ignored.
				if (RESULT_OK == resultCode) {
					UpdateManager.getInstance().installApk(this);
				}
			}

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 创建活动，初始化UI，绑定UI资源
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// 1. 检查运行环境
			if (!checkEnvironment()) {
				return;
			}

			// 2. 确认“用户协议”
			if (!AgreementManager.getInstance().hasAgreed()) {
				// The dialog is shown without waiting for an answer; setContentView still runs
				// below.
				AgreementManager.getInstance().showAgreementDialog();
			}

			// This layout supplies the progress bar and status text that setupProgressBar looks
			// up.
			setContentView(R.layout.resource_main);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	@Override
	protected void onDestroy() {
		ProgressManager.getInstance().destroyProgressView();
		// A worker still loading is left to finish, so that it opens the next screen.
		if (!sInitRunning) {
			workerThread.interrupt();
		}
		super.onDestroy();
	}

}
