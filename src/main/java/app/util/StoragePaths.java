/*
 * Singleton that builds directory paths as strings. The base is the Activity's app-specific
 * external files directory, so setActivity must run first. The user, house, product and Temp paths
 * each append one segment to it and are null while the base is unavailable. The camera path comes
 * instead from public external storage under DCIM/Camera. Failures are reported to ErrorReporter
 * and yield null; only createBaseDirectory creates anything, and only the base folder.
 */
package app.util;

import android.app.Activity;
import android.os.Environment;

import app.error.ErrorReporter;

import java.io.File;

/**
 * 存储路径
 */
public class StoragePaths {
	
	private static StoragePaths instance = new StoragePaths();
	
	private Activity activity = null;
	
	private String userDirName = "user";
	private String houseDirName = "house";
	private String productDirName = "product";
	private String cameraDirName = "Camera";

	private StoragePaths() {
	}
	
	/**
	 * 获取单例
	 * @return
	 */
	public static StoragePaths getInstance() {
		return instance;
	}

	/**
	 * 获取相机照片目录
	 * "/storage/emulated/0/DCIM/Camera/xxx.png"
	 * @return
	 */
	public String getCameraDirectory() {
		String result = null;
		try {
			File file = Environment.getExternalStorageDirectory();
			if(file == null) {
				return null;
			}
			// The File joins as its path string, so /storage/emulated/0 becomes
			// /storage/emulated/0/DCIM/Camera.
			result = file + File.separator + Environment.DIRECTORY_DCIM + File.separator + cameraDirName;
		} catch(Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		return result;
	}

	/**
	 * 获取默认临时路径
	 * @return
	 */
	public String getTempDirectory() {
		String directory = getBaseDirectory();
		if(directory == null) {
			return null;
		}
		return directory + "/" + "Temp";
	}

	/**
	 * 获取户型图目录
	 * @return
	 */
	public String getHouseDirectory() {
		String directory = getBaseDirectory();
		if(directory == null) {
			return null;
		}
		return directory + "/" + houseDirName;
	}

	/**
	 * 获取保存的图片目录
	 * @return
	 */
	public String getProductDirectory() {
		String directory = getBaseDirectory();
		if(directory == null) {
			return null;
		}
		return directory + "/" + productDirName;
	}

	/**
	 * 获取基础路径
	 * @return
	 */
	public String getBaseDirectory() {
		String result = null;
		try {
			if(activity == null) {
				return null;
			}
			// An empty type name asks for the root of the app's external files area; the call
			// returns null when shared storage is unavailable.
			File directory = activity.getExternalFilesDir("");
			if(directory == null) {
				return null;
			}
			result = directory.getAbsolutePath();
			if(result == null) {
				return null;
			}
		} catch(Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		return result;
	}

	/**
	 * 获取用户目录
	 * @return
	 */
	public String getUserDirectory() {
		String directory = getBaseDirectory();
		if(directory == null) {
			return null;
		}
		return directory + "/" + userDirName;
	}

	/**
	 * 设置Activity
	 * 根据Activity获取路径
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 创建基础目录
	 */
	public void createBaseDirectory() {
		String directory = getBaseDirectory();
		if(directory == null) {
			return;
		}
		File file = new File(directory);
		if(!file.exists()) {
			// mkdirs also creates any missing parent folders.
			file.mkdirs();
		}
	}

}
