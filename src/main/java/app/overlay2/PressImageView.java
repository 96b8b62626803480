/*
 * Shows one bitmap as a tappable thumbnail in a LinearLayout row and keeps the OrientedBox passed
 * in, so a listener can read it back from the view it receives. Every touch goes to a
 * GestureDetector, which tells single from double taps and calls the matching PressListener
 * method. The highlight changes only when setPressDown is called.
 */
package app.overlay2;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.collision.OrientedBox;
import app.error.ErrorReporter;
import app.floorplan.DrawConstants;

/**
 * Thumbnail of one search result (OverlayManager's strip): a tap calls onPress, a double tap
 * onDoubleTap; a pressed thumbnail is highlighted.
 */
@SuppressLint("AppCompatCustomView")
public class PressImageView extends ImageView {

  public interface PressListener {
    void onPress(PressImageView view);

    void onDoubleTap(PressImageView view);
  }

  // Members
  private OrientedBox obb = null;
  private PressListener listener = null;
  private GestureDetector gestures = null;

  public PressImageView(MainOverlayActivity activity, OrientedBox obb, Bitmap bitmap, String name) {
    super(activity);
    this.obb = obb;
    setImageBitmap(bitmap);
    setContentDescription(name);
    setScaleType(ScaleType.CENTER_INSIDE);
    setAdjustViewBounds(true);
    // The 5 px padding leaves a border where the highlight background shows around the bitmap.
    setPadding(5, 5, 5, 5);
    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    gestures = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        return true;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        // Fires only after the double-tap timeout, so a double tap calls onDoubleTap alone and
        // never onPress.
        if (listener != null) listener.onPress(PressImageView.this);
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        if (listener != null) listener.onDoubleTap(PressImageView.this);
        return true;
      }
    });
  }

  public void setListener(PressListener listener) {
    this.listener = listener;
  }

  public void setPressDown(boolean pressed) {
    // Only paints the background and stores no pressed state; callers must clear it themselves.
    setBackgroundColor(pressed ? DrawConstants.GOLD : DrawConstants.TRANSPARENT);
  }

  public OrientedBox getObb() {
    return obb;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    try {
      gestures.onTouchEvent(event);
    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }
    // Returns true even when the detector throws, so this view always consumes the touch.
    return true;
  }
}
