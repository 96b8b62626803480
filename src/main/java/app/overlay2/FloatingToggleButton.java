/*
 * Draws a transparent button, icon above label, and adds it straight to the activity's
 * WindowManager as its own overlay window. The shown flag gates every window call. moveTo before
 * show only stores the position, and removal runs once per show. Clicks, turnOn and turnOff change
 * toggledOn and then call applyState, which repaints only while switching is enabled.
 */
package app.overlay2;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import app.error.ErrorReporter;
import app.floorplan.DrawConstants;
import app.util.DeviceInfo;

/**
 * Toggle button shown as its own window overlay: an icon above a label. A click flips the on state
 * and, while switching is enabled, swaps the icon and the text colour.
 */
@SuppressLint("AppCompatCustomView")
public class FloatingToggleButton extends Button implements View.OnClickListener {

  // Button size in px, set by MainOverlayActivity once the display metrics are read
  public static int defaultWidth = 0;
  /**
   * These are static and copied in the constructor, so a button built before they are set keeps 0
   * for width, height, myWidth and myHeight.
   */
  public static int defaultHeight = 0;

  // Fields
  protected MainOverlayActivity activity = null;
  protected WindowManager windowManager = null;

  protected int posX = 0;
  protected int posY = 0;
  // The size under two names
  protected int width = 0;
  protected int height = 0;
  /**
   * addToWindow and the getters use myWidth and myHeight.
   */
  protected int myWidth = 0;
  protected int myHeight = 0;

  protected boolean toggledOn = false;
  /**
   * When false, toggledOn still flips, but the icon and colour stay as they were until a later
   * change made with switching enabled.
   */
  protected boolean switchEnabled = true;

  protected Drawable onDrawable = null;
  protected Drawable offDrawable = null;
  protected int textColorClosed = DrawConstants.WHITE_OPAQUE;
  protected int textColorOpen = DrawConstants.GOLD;

  // Members
  private WindowManager.LayoutParams params = null;
  /**
   * True only from a successful addView until the next removal.
   */
  private boolean shown = false;

  // --------------------------------------------------------- //
  // File: Constructors                                        //
  // --------------------------------------------------------- //

  public FloatingToggleButton(MainOverlayActivity activity, int x, int y, int offIcon, int onIcon, String label) {
    this(activity, x, y, offIcon, onIcon, label, DrawConstants.WHITE_OPAQUE);
  }

  public FloatingToggleButton(MainOverlayActivity activity, int x, int y, int offIcon, int onIcon, String label, int textColor) {
    super(activity);
    this.activity = activity;
    this.posX = x;
    this.posY = y;
    this.width = this.myWidth = defaultWidth;
    this.height = this.myHeight = defaultHeight;
    this.textColorClosed = textColor;
    // With a null activity, windowManager stays null, so addToWindow, both removals and
    // updateLayout return at once.
    if (activity == null) return;

    windowManager = activity.getWindowManager();
    offDrawable = loadIcon(offIcon);
    onDrawable = loadIcon(onIcon);

    setText(label);
    setTextSize(11);
    setTextColor(textColorClosed);
    // The icon sits in the top slot. setCompoundDrawables uses the drawable's current bounds,
    // which is why loadIcon sets them.
    setCompoundDrawables(null, offDrawable, null, null);
    setGravity(Gravity.CENTER);
    setPadding(0, 0, 0, 0);
    setBackgroundColor(Color.TRANSPARENT);
    setOnClickListener(this);
  }

  // --------------------------------------------------------- //
  // File: Private Methods                                     //
  // --------------------------------------------------------- //

  private Drawable loadIcon(int id) {
    // Example: a minimum width of 45 gives bounds width (int)(45 * 0.9) = 40, because the cast
    // truncates 40.5.
    Drawable icon = activity.getDrawable(id);
    if (icon != null) {
      // Drawn at 90% of its natural size
      icon.setBounds(0, 0, (int) (icon.getMinimumWidth() * 0.9F), (int) (icon.getMinimumHeight() * 0.9F));
    }
    return icon;
  }

  private void applyState() {
    if (!switchEnabled) return;
    setCompoundDrawables(null, toggledOn ? onDrawable : offDrawable, null, null);
    setTextColor(toggledOn ? textColorOpen : textColorClosed);
  }

  private void updateLayout() {
    // Before the first show, params is null, so only posX and posY change, and addToWindow picks
    // them up later.
    if (!shown || params == null || windowManager == null) return;
    params.x = posX;
    params.y = posY;
    windowManager.updateViewLayout(this, params);
  }

  // --------------------------------------------------------- //
  // File: Public Methods                                      //
  // --------------------------------------------------------- //

  public void show() {
    addToWindow();
  }

  public void addToWindow() {
    // Repeat calls while shown are ignored
    if (shown || windowManager == null) return;
    try {
      // The size is fixed when the window is added. If addView throws, shown stays false, so a
      // later show tries again.
      params = DeviceInfo.getInstance().createOverlayParams(posX, posY, myWidth, myHeight);
      windowManager.addView(this, params);
      shown = true;
    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }
  }

  public void hide() {
    removeFromWindow();
  }

  public void removeFromWindow() {
    if (!shown || windowManager == null) return;
    // shown is cleared first, so the button counts as hidden even if removeView throws.
    shown = false;
    windowManager.removeView(this);
  }

  public void removeImmediately() {
    if (!shown || windowManager == null) return;
    shown = false;
    windowManager.removeViewImmediate(this);
  }

  public void moveTo(int x, int y) {
    posX = x;
    posY = y;
    updateLayout();
  }

  public void moveToX(int x) {
    moveTo(x, posY);
  }

  public void moveToY(int y) {
    moveTo(posX, y);
  }

  public void turnOn() {
    if (toggledOn) return;
    toggledOn = true;
    applyState();
  }

  public void turnOff() {
    if (!toggledOn) return;
    toggledOn = false;
    applyState();
  }

  public boolean isOn() {
    return toggledOn;
  }

  public void setSwitchEnable(boolean enabled) {
    this.switchEnabled = enabled;
  }

  public int getPosX() {
    return posX;
  }

  public int getPosY() {
    return posY;
  }

  public int getMyWidth() {
    return myWidth;
  }

  public int getMyHeight() {
    return myHeight;
  }

  @Override
  public void onClick(View v) {
    // The flip happens even with switching disabled; only the repaint is skipped.
    toggledOn = !toggledOn;
    applyState();
  }
}
