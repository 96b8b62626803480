/*
 * Collects crop settings in a Bundle under fixed keys: the source image, an optional output Uri
 * and an optional 1:1 aspect. The setters can be chained. It also starts a system image picker
 * whose result comes back under REQUEST_PICK.
 */
package com.jalbevik.acs.common.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.error.ErrorReporter;

/**
 * 裁剪参数（源图、输出、比例），CropImageView.loadImage读取；以及从相册选图（请求码9162）。
 */
public class CropOptions {

	public static final int REQUEST_PICK = 9162;

	public Bundle extras = new Bundle();

	public CropOptions(Uri source) {
		extras.putParcelable("source", source);
	}

	public CropOptions setOutput(Uri output) {
		extras.putParcelable("EXTRA_OUTPUT", output);
		return this;
	}

	// 固定为正方形
	public CropOptions setFixedAspect(boolean fixed) {
		// Removing both keys leaves no aspect set, so the frame stays free-form.
		if (fixed) {
			extras.putInt("aspect_x", 1);
			extras.putInt("aspect_y", 1);
		} else {
			extras.remove("aspect_x");
			extras.remove("aspect_y");
		}
		return this;
	}

	// 结果在onActivityResult中，请求码9162
	public static void pickImage(Activity activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
			activity.startActivityForResult(intent, REQUEST_PICK);
		} catch (Exception e) {
			// If the picker cannot be started, for example when no app handles the intent, the
			// error is reported and no result reaches onActivityResult.
			ErrorReporter.getInstance().report(e);
		}
	}
}
