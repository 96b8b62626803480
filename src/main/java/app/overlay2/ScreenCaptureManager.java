package app.overlay2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.jalbevik.acs.app.AcsScreenService;

import app.dialog.ScreenshotEditor;

import app.error.ErrorReporter;

import java.nio.ByteBuffer;

@SuppressLint("SimpleDateFormat")
public class ScreenCaptureManager {

  // Constants
  private static ScreenCaptureManager instance = new ScreenCaptureManager();

  // Members
  private MainOverlayActivity activity = null;
  private MediaProjectionManager projectionManager = null;

  // --------------------------------------------------------- //
  // File: Constructors                                        //
  // --------------------------------------------------------- //

  private ScreenCaptureManager() {}

  // --------------------------------------------------------- //
  // File: Private Methods                                     //
  // --------------------------------------------------------- //

  @SuppressLint("WrongConstant")
  private Bitmap acquireBitmap(MediaProjection mediaProjection) {

    if (mediaProjection == null) {
      // Stop Capture
      if (mediaProjection != null) {
        mediaProjection.stop();
      }

      return null;
    }

    // Create Objects
    Image image = null;
    ImageReader imageReader = null;
    VirtualDisplay virtualDisplay = null;

    Bitmap bmp = null;

    try {
      DisplayMetrics metrics = new DisplayMetrics();

      Display display = activity.getWindowManager().getDefaultDisplay();
      display.getMetrics(metrics);

      // Create Data
      int width = metrics.widthPixels;
      int height = metrics.heightPixels;
      int dpi = metrics.densityDpi;

      // Holds at most two images. acquireLatestImage below takes the newest and drops older ones.
      imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
      virtualDisplay = mediaProjection.createVirtualDisplay("屏幕捕捉", width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);

      // Allow Time For Capture
      Thread.sleep(500);

      // The 500 ms sleep gives the virtual display time to deliver a frame. If none has arrived
      // the method returns null, and the finally block still releases everything.
      image = imageReader.acquireLatestImage();

      if (image == null) return null;

      // Read Bitmap
      Image.Plane[] planes = image.getPlanes();
      ByteBuffer bufferContent = planes[0].getBuffer();

      int pixelStride = planes[0].getPixelStride();
      int rowStride = planes[0].getRowStride();

      // Rows may be padded past the visible width, so the bitmap is widened by the padding to let
      // the buffer copy row for row. For example, width 1080, pixel stride 4 and row stride 4352
      // give (4352 - 4320) / 4 = 8, so the bitmap is 1088 wide.
      int rowPadding = (rowStride - pixelStride * width) / pixelStride;
      bmp = Bitmap.createBitmap(width + rowPadding, height, Bitmap.Config.ARGB_8888);
      bmp.copyPixelsFromBuffer(bufferContent);

    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);

    } finally {
      // Close Everything
      if (image != null) image.close();
      if (imageReader != null) imageReader.close();
      if (virtualDisplay != null) virtualDisplay.release();

      // The projection is stopped on every path, so each MediaProjection yields a single capture.
      mediaProjection.stop();
    }

    return bmp;
  }

  // --------------------------------------------------------- //
  // File: Public Methods                                      //
  // --------------------------------------------------------- //

  public static ScreenCaptureManager getInstance() {
    return instance;
  }

  /**
   * Starts A Service For Screen Capture
   *
   * @param resultCode An integer holding the user requested result code
   * @param data An intent with the result data from the user prompt
   */
  public void startCaptureService(int resultCode, Intent data) {

    try {
      // The extras "code" and "data" carry the permission result to the service, and both sides
      // must use these names.
      Intent intent = new Intent(activity, AcsScreenService.class);
      intent.putExtra("code", resultCode);
      intent.putExtra("data", data);

      activity.startForegroundService(intent);

    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }
  }

  /**
   * Capture Screen Image.
   *
   * @param mediaProjection the valid mediaProjection object.
   */
  public void captureScreen(MediaProjection mediaProjection) {
    try {
      // bitmap is null when capture failed, and it is passed to the editor as is.
      final Bitmap bitmap = acquireBitmap(mediaProjection);

      // Show Screen Shot Editor
      ScreenshotEditor editor = new ScreenshotEditor(this.activity, true);
      editor.showEditor(bitmap);

    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }
  }

  /**
   * Request ScreenCapture Permission
   *
   * @param activity the Activity used to request the permission and to receive the result
   * @param requestCode Request Code for the Activity
   */
  public void requestPermission(MainOverlayActivity activity, int requestCode) {

    // Get projection manager from the activity
    this.activity = activity;

    // activity is only set here. startCaptureService, captureScreen and acquireBitmap all use it,
    // so this must run first.
    if (this.activity == null) return;

    projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

    Intent captureIntent = projectionManager.createScreenCaptureIntent();
    // The result arrives in the activity's onActivityResult under requestCode.
    this.activity.startActivityForResult(captureIntent, requestCode);
  }

  // --------------------------------------------------------- //
  // File: End Of Class: ScreenCaptureManager                  //
  // --------------------------------------------------------- //
}
