/*
 * Draws a SeekBar turned a quarter turn so that it runs from bottom to top, and shows it as its
 * own overlay window. onMeasure and onSizeChanged swap width and height for the parent class, and
 * onDraw rotates the canvas to match, so the parent's horizontal layout appears vertical on
 * screen. A touch changes the value only if it starts on the thumb. showAt adds the window,
 * updateY moves it and removeFromWindow takes it down; the shown flag pairs each add with one
 * removal.
 */
package app.overlay2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.SeekBar;

import app.util.BitmapUtil;
import app.util.DeviceInfo;

import app.error.ErrorReporter;

/* File Notes:
 *
 * This class is a SeekBar that is drawn vertically and shown as a window
 * overlay. The slider thumb can be grabbed and dragged.
 *
 *
 */
@SuppressLint("AppCompatCustomView")
public class VerticalSeekBar extends SeekBar {

  // Members
  protected WindowManager windowManager = null;
  protected WindowManager.LayoutParams layoutParams = null;

  protected boolean dragging = false;
  protected boolean shown = false;

  protected int buttonWidth = 0; // This object is rotated, so height/width is uncertain.
  protected int buttonHeight = 0;

  /**
   * Window position last set by showAt, updateY or the setters. getCenterX and getCenterY read it;
   * the setters change it without moving the window.
   */
  protected int positionX = 0;
  protected int positionY = 0;

  private Activity activity;

  // --------------------------------------------------------- //
  // File: Constructor                                         //
  // --------------------------------------------------------- //

  public VerticalSeekBar(Activity context, int width, int height) {
    super(context);

    activity = context;
    windowManager = activity.getWindowManager();

    // The given size is scaled by DeviceInfo before it is stored, so the getters and the window
    // both use the scaled values.
    buttonWidth = DeviceInfo.getInstance().scaleDimen(width);
    buttonHeight = DeviceInfo.getInstance().scaleDimen(height);
  }

  // --------------------------------------------------------- //
  // File: Private Methods                                     //
  // --------------------------------------------------------- //

  private void addToWindow(WindowManager windowManager, int x, int y) {

    if (windowManager == null) return;

    layoutParams = DeviceInfo.getInstance().createOverlayParams(x, y, buttonWidth, buttonHeight);
    windowManager.addView(this, layoutParams);
  }

  private boolean isTouchOnThumb(float x, float y) {

    // Because the bar is drawn rotated, the distance from the bottom edge runs along the unrotated
    // track and the touch x runs across it. The two are therefore swapped when tested against the
    // thumb bounds, which are widened by 50 pixels at each end along the track.
    float progress = Math.abs(y - getHeight());

    Rect rect = getThumb().getBounds();
    if (rect == null) return false;

    rect = new Rect(rect.left - 50, rect.top, rect.right + 50, rect.bottom);

    return rect.contains((int) progress, (int) x);
  }

  private void updatePosition(int x, int y) {
    try {

      if (windowManager == null) return;
      if (!shown) return;

      if (layoutParams == null) return;

      layoutParams.x = x;
      layoutParams.y = y;

      windowManager.updateViewLayout(this, layoutParams);

    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }
  }

  // --------------------------------------------------------- //
  // File: Public Methods                                      //
  // --------------------------------------------------------- //

  public void removeFromWindow() {
    if (!shown) return;
    shown = false;

    if (windowManager == null) return;

    windowManager.removeView(this);
  }

  public void setThumbImage(int idBmp, int width, int height) {
    if (activity == null) return;

    Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), idBmp);
    // If resize returns null, the current thumb is kept. A thumb offset of 0 lets the thumb extend
    // no further than the track.
    bitmap = BitmapUtil.getInstance().resize(bitmap, width, height);

    if (bitmap == null) return;

    Drawable drawable = new BitmapDrawable(activity.getResources(), bitmap);

    this.setThumb(drawable);
    this.setThumbOffset(0);

    this.setClickable(false);
  }

  public void showAt(int x, int y) {
    if (shown) return;
    shown = true;

    positionX = x;
    positionY = y;

    addToWindow(windowManager, x, y);
  }

  public void updateY(int y) {

    // x is taken from the current window params, so only the vertical position changes, and only
    // while the window is shown.
    if (layoutParams == null) return;

    positionY = y;
    updatePosition(layoutParams.x, positionY);
  }

  // --------------------------------------------------------- //
  // File: Getters/Setters                                     //
  // --------------------------------------------------------- //

  public int getButtonHeight() {
    return buttonHeight;
  }

  public int getButtonWidth() {
    return buttonWidth;
  }

  public float getCenterX() {
    // Integer division rounds half the size down before the sum becomes a float: position 10 with
    // width 45 gives 10 + 22 = 32.0.
    return getPositionX() + (getButtonWidth() / 2);
  }

  public float getCenterY() {
    return getPositionY() + (getButtonHeight() / 2);
  }

  public int getPositionX() {
    return positionX;
  }

  public int getPositionY() {
    return positionY;
  }

  // --------------------------------------------------------- //
  // File: Override Methods                                    //
  // --------------------------------------------------------- //

  /** This method rotates the seek bar */
  @Override
  protected void onDraw(Canvas c) {
    // Rotating by -90 degrees turns the parent's left-to-right drawing upward, and translating by
    // -getHeight() brings it back into the visible area.
    c.rotate(-90);
    c.translate(-getHeight(), 0);

    super.onDraw(c);
  }

  @Override
  protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The parent measures with the width and height constraints swapped, and its result is swapped
    // back, so the view's measured height is the track length.
    super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(h, w, oldh, oldw);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) return false;

    float x = event.getX();
    float y = event.getY();

    int action = event.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        dragging = isTouchOnThumb(x, y);
        break;

      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_UP:

        if (dragging) {
          // Progress comes from the touch height: the top gives max and the bottom gives 0. With
          // max 100 and height 400, y = 100 gives 100 - 25 = 75.
          setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));

          onSizeChanged(getWidth(), getHeight(), 0, 0);
        }

        break;

      case MotionEvent.ACTION_CANCEL:
        break;
    }

    // Every event is consumed while the bar is enabled, including touches that did not start on
    // the thumb. dragging stays as the last ACTION_DOWN set it.
    return true;
  }

  // --------------------------------------------------------- //
  // File: Setters                                             //
  // --------------------------------------------------------- //

  public void setPositionX(int positionX) {
    this.positionX = positionX;
  }

  public void setPositionY(int positionY) {
    this.positionY = positionY;
  }

  @Override
  public synchronized void setProgress(int progress) {
    super.setProgress(progress);
    onSizeChanged(getWidth(), getHeight(), 0, 0);
  }

  public void setProgressBarWidth(int width) {
    // Because the bar is rotated, the parent's height limits set the thickness that appears as
    // width on screen.
    setMinHeight(width);
    setMaxHeight(width);
  }

  // --------------------------------------------------------- //
  // File: End Of Class: VerticalSeekBar                       //
  // --------------------------------------------------------- //
}
