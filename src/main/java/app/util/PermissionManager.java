/*
 * Singleton that checks camera and photo-storage permissions for the Activity given to
 * setActivity, which must be set before any check. Each check collects the permissions not yet
 * granted. If any are missing it shows a rationale dialog and returns false; otherwise it returns
 * true. Tapping the grant button asks the system with request code 1001 and records in AppSettings
 * that the prompt was shown, so later checks show a toast pointing to system settings instead of
 * the dialog. The grant result arrives through the Activity's permission callback, not here.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;


/**
 * 权限管理器
 */
public class PermissionManager {
	
	private static PermissionManager instance = new PermissionManager();
	
	private Activity activity = null;

	private PermissionManager() {
	}

	/**
	 * Adds CAMERA to list only when it is not already granted.
	 */
	private void collectCameraPermission(List<String> list) {
		if(activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			list.add(Manifest.permission.CAMERA);
		}
	}

	/**
	 * 收集存取权限
	 * @param list
	 */
	private void collectStoragePermissions(List<String> list) {
		// From Android 13 (TIRAMISU) image access is requested as READ_MEDIA_IMAGES. Older
		// versions need both external-storage read and write.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	        if (activity.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
	            list.add(Manifest.permission.READ_MEDIA_IMAGES);
	        }
		} else {
			if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}
	}

	/**
	 * 获取权限中心单例
	 * @return
	 */
	public static PermissionManager getInstance() {
		return instance;
	}

	private void showCameraPermissionRationale(final String[] permissions, String rationale) {
		// Returns silently when nothing is missing or the rationale is blank, so neither a dialog
		// nor a toast appears.
		if(permissions.length <= 0) {
			return;
		}
		if(StringUtils2.getInstance().isBlank(rationale)) {
			return;
		}
		// Once the grant button has been tapped before, the dialog is replaced by this toast,
		// whatever the user chose in the system prompt.
		if(AppSettings.getInstance().isCameraChecked()) {
			ToastUtils.getInstance().showToast("权限已被拒绝，如果需要使用，请在设置中重新开放相机权限");
			return;
		}
        new AlertDialog.Builder(activity)
        .setTitle("权限使用")
        .setMessage(rationale)
        .setPositiveButton("授权", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Camera and album both use request code 1001, so the result callback can tell
				// them apart only by the permission names.
				activity.requestPermissions(permissions, 1001);
				AppSettings.getInstance().setCameraChecked(true);
			}
        })
        .setNegativeButton("取消", null)
        .setCancelable(false)
        .show();
	}

	private void showAlbumPermissionRationale(final String[] permissions, String rationale) {
		if(permissions.length <= 0) {
			return;
		}
		if(StringUtils2.getInstance().isBlank(rationale)) {
			return;
		}
		// Album uses isGalleryChecked here and setGalleryChecked on grant, not the camera flags.
		if(AppSettings.getInstance().isGalleryChecked()) {
			ToastUtils.getInstance().showToast("权限已被拒绝，如果需要使用，请在设置中重新开放照片权限");
			return;
		}
        new AlertDialog.Builder(activity)
        .setTitle("权限使用")
        .setMessage(rationale)
        .setPositiveButton("授权", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.requestPermissions(permissions, 1001);
				AppSettings.getInstance().setGalleryChecked(true);
			}
        })
        .setNegativeButton("取消", null)
        .setCancelable(false)
        .show();
	}

	/**
	 * 释放资源
	 */
	public void releaseResources() {
	}

	/**
	 * 相机权限
	 * 
	 * @return
	 */
	public boolean checkCameraPermission() {
		List<String> list = new ArrayList<String>();
		//collect permissions
		collectCameraPermission(list);
		//check permissions
		String[] permissions = list.toArray(new String[list.size()]);
		// Returns false right after showing the prompt. This call does not wait, so callers must
		// check again after the user responds.
		if(permissions.length > 0) {
			showCameraPermissionRationale(permissions, "打开摄像头，拍照或扫描");
			return false;
		}
		return true;
	}

	/**
	 * check照片权限
	 * 
	 * @return
	 */
	public boolean checkAlbumPermission() {
		List<String> list = new ArrayList<String>();
		//collect permissions
		collectStoragePermissions(list);
		//check permissions
		String[] permissions = list.toArray(new String[list.size()]);
		// As with the camera check, false means a dialog or toast was shown and the caller should
		// try again later.
		if(permissions.length > 0) {
			showAlbumPermissionRationale(permissions, "打开相册，获取图片");
			return false;
		}
		return true;
	}

	/**
	 * 释放资源
	 */
	public void release() {
		releaseResources();
	}

	/**
	 * 设置Activity
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

}
