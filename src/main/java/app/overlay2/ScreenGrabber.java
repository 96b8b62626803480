package app.overlay2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.error.AcsException;
import app.error.ErrorCode;

import app.error.ErrorReporter;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/* File Notes:
 *
 * This class reads the frame buffer of an OpenGL ES surface.
 *
 * captureBitmap() requests a render and waits for a frame; readPixels() has to be called
 * on the render thread, and only copies the pixels when a capture was requested.
 *
 */
public abstract class ScreenGrabber {

  // Members
  private boolean requested = false;
  /**
   * Hands captured frames from the render thread to the thread waiting in captureBitmap.
   */
  private BlockingQueue<Object> frames = new LinkedBlockingQueue<>();

  // --------------------------------------------------------- //
  // File: Abstract Methods                                    //
  // --------------------------------------------------------- //

  protected abstract int getWidth();

  protected abstract int getHeight();

  // --------------------------------------------------------- //
  // File: Callback Methods                                    //
  // --------------------------------------------------------- //

  public void readPixels() {
    try {
      // Check if Requested
      if (!requested) return;
      // Cleared at once, so each request copies at most one frame.
      requested = false;

      // Init
      int width = getWidth();
      int height = getHeight();

      if ((width == 0) || (height == 0)) return;

      // Copy Pixels
      ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);

      GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
      GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

      // Add To Queue
      frames.put(buffer);

    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }
  }

  // --------------------------------------------------------- //
  // File: Public Methods                                      //
  // --------------------------------------------------------- //

  public Bitmap captureBitmap(GLSurfaceView glSurfaceView) {

    try {

      // Render Frame
      frames.clear();
      requested = true;
      glSurfaceView.requestRender();

      // Check Data
      int width = getWidth();
      int height = getHeight();

      if ((width == 0) || (height == 0)) return null;

      // Wait For Data
      ByteBuffer imageBuffer = (ByteBuffer) frames.poll(5, TimeUnit.SECONDS);
      if (imageBuffer == null) throw new AcsException(ErrorCode.ERROR_ACS_SCREEN_CAPTURE);

      // Convert To Bitmap
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      bitmap.copyPixelsFromBuffer(imageBuffer);

      // Create Scaling Matrix
      //
      // The result holds at most 819,200 pixels (1280 x 640); the image is also
      // flipped vertically, as the GL rows start at the bottom.

      float maxScreenSize = 819200.0f;
      float screenSize = (float) (width * height); // 100%

      float diff = (maxScreenSize / screenSize);
      // Scaling by the square root of the area ratio keeps the aspect ratio. For example, 1920 x
      // 1080 = 2,073,600 px gives a scale of 0.63, about 1207 x 679.
      float scale = (diff >= 1.0f) ? 1.0f : (float) (Math.sqrt(diff));

      Matrix matrix = new Matrix();
      matrix.postScale(scale * 1.0f, scale * -1.0f);

      // Create Scaled Bitmap
      return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }

    return null;
  }

  // --------------------------------------------------------- //
  // File: End Of Class: ScreenGrabber                         //
  // --------------------------------------------------------- //
}
