package app.overlay2;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Lets the window resize when the soft keyboard opens (the web panel's input fields of D3Activity).
 */
public class SoftKeyboardResizer {

  public static void attach(Activity activity) {
    if (activity == null) return;
    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }
}
