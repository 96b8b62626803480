/*
 * Shows an image view as its own window overlay through the activity's WindowManager, and removes
 * it again. The constructor sets the background resource and stores the size. showAt adds the view
 * with layout params that DeviceInfo builds from the position and that size; dismiss or
 * dismissImmediately removes it. The shown flag pairs each add with one removal, so repeated
 * showAt or dismiss calls are ignored.
 */
package app.overlay2;

import android.app.Activity;
import android.view.WindowManager;

import com.jalbevik.acs.common.component.AcsImageView;

import app.util.DeviceInfo;

public class FloatingView extends AcsImageView {

  // Fields
  protected Activity activity = null;
  protected WindowManager windowManager = null;

  /**
   * Window size in pixels, stored as passed without scaling. It is read only when the overlay is
   * added, so a change through setWidth or setHeight takes effect at the next showAt.
   */
  protected int width = 0;
  protected int height = 0;

  // Members
  private boolean shown = false;
  private int positionX = 0;
  private int positionY = 0;

  // --------------------------------------------------------- //
  // File: Constructors                                        //
  // --------------------------------------------------------- //

  public FloatingView(Activity context, int idBmp, int width, int height) {
    super(context);

    this.setBackgroundResource(idBmp);

    activity = context;
    windowManager = activity.getWindowManager();

    this.width = width;
    this.height = height;
  }

  // --------------------------------------------------------- //
  // File: Private Methods                                     //
  // --------------------------------------------------------- //

  private void addOverlay(WindowManager windowManager, int x, int y) {

    if (windowManager == null) return;

    WindowManager.LayoutParams params = DeviceInfo.getInstance().createOverlayParams(x, y, width, height);
    windowManager.addView(this, params);
  }

  private void removeOverlay(WindowManager windowManager) {

    if (windowManager == null) return;

    windowManager.removeView(this);
  }

  // --------------------------------------------------------- //
  // File: Public Methods                                      //
  // --------------------------------------------------------- //

  public void dismissImmediately() {
    // shown is cleared before the null check, so with no window manager the view still counts as
    // dismissed. removeViewImmediate removes the window synchronously, unlike the removeView used
    // by dismiss.
    if (!shown) return;
    shown = false;

    if (windowManager == null) return;

    windowManager.removeViewImmediate(this);
  }

  public void dismiss() {
    if (!shown) return;
    shown = false;

    removeOverlay(windowManager);
  }

  public void showAt(int x, int y) {
    // With no window manager, shown is still set and nothing is added, so later showAt calls
    // return early until a dismiss.
    if (shown) return;
    shown = true;

    positionX = x;
    positionY = y;

    addOverlay(windowManager, x, y);
  }

  // --------------------------------------------------------- //
  // File: Getters/Setters                                     //
  // --------------------------------------------------------- //

  public int getH() {
    return height;
  }

  public int getW() {
    return width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  // --------------------------------------------------------- //
  // File: End Of Class: FloatingView                          //
  // --------------------------------------------------------- //
}
