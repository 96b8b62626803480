/*
 * Scans a QR code from the camera preview. onCreate shows a SurfaceView and asks for camera
 * permission if needed. The camera opens only once the surface exists and the permission is
 * granted, whichever comes last. Each preview frame is decoded as greyscale: the first successful
 * decode releases the camera and finishes with the text, and frames without a code are skipped.
 * Surface and activity teardown both release the camera, so it is not held after the screen goes
 * away.
 */
package com.jalbevik.acs.common.component.qrcode.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import app.error.ErrorReporter;

/**
 * 二维码扫描：相机预览帧由 zxing 的 QRCodeReader 识别，识别出的文本放在 "result" 中返回（RESULT_OK）；
 * 没有相机或没有相机权限时返回 RESULT_CANCELED。
 */
@SuppressWarnings("deprecation")
public class AcsScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView preview = null;
	private Camera camera = null;
	private boolean surfaceReady = false;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no camera at all, the activity ends at once as cancelled, before any view is set.
		if (Camera.getNumberOfCameras() == 0) {
			finishWith(null);
			return;
		}
		preview = new SurfaceView(this);
		setContentView(preview);
		preview.getHolder().addCallback(this);
		// When permission is already granted nothing is requested here, and surfaceCreated opens
		// the camera instead.
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, as when the request is interrupted, counts as a denial and
		// cancels.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			finishWith(null);
		}
	}

	// 打开相机并开始预览；表面尚未就绪时由 surfaceCreated 再打开
	private void openCamera() {
		// The guards make the order of calls irrelevant. Both the permission result and
		// surfaceCreated call this, and only the call that finds both conditions met opens camera
		// 0, once.
		if (camera != null || !surfaceReady || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			camera = Camera.open(0);
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(0, info);
			// The display rotation index times 90 gives degrees. For example, sensor orientation
			// 90 with the display at 0 gives (90 - 0 + 360) % 360 = 90.
			int rotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
			camera.setDisplayOrientation((info.orientation - rotation + 360) % 360);
			camera.setPreviewDisplay(preview.getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			finishWith(null);
		}
	}

	private void releaseCamera() {
		if (camera == null) {
			return;
		}
		// The callback is removed before stopping, so no more frames reach onPreviewFrame after
		// release.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	// 返回识别结果；null 表示取消
	private void finishWith(String text) {
		releaseCamera();
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra("result", text);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		try {
			Camera.Size size = cam.getParameters().getPreviewSize();
			// The whole preview frame is the scan area, read as its luminance bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// finishWith releases the camera, so no later frame is decoded after a hit.
			finishWith(text);
		} catch (NotFoundException | ChecksumException | FormatException e) {
			// 本帧没有可识别的二维码，等待下一帧
		} catch (Exception e) {
			// Other failures are reported, but the scanner keeps running and tries the next frame.
			ErrorReporter.getInstance().report(e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag stops a later permission result from opening the camera on a surface
		// that no longer exists.
		surfaceReady = false;
		releaseCamera();
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}
}
